package org.renvivel.ohs.instruments;

/**
 * A class for holding meta information for a particular database column, such
 * as its label, PAF keyword, foreign key and allowed values, as read from the
 * instrument configuration.
 */
public class InstrumentConstraintConfig {

    private String label;

    private String dbColumn;

    /**
     * "None" is kept when the configuration gives no PAF keyword.
     */
    private String pafKeyword = "None";

    private InstrumentConstraintMetaData metaData;

    private String name;

    private String fkColumn;

    private String fkTable;

    private boolean property = false;

    private boolean compulsory = false;

    /**
     * Fallback that getSuperType returns when neither a special type nor the base type decides,
     * e.g. a string column with no allowed values and maxLength 0.
     */
    private String superType = "text";

    /**
     * Creates a config with empty meta data.
     */
    public InstrumentConstraintConfig() {
        // Starts with non-null meta data, so getBaseType and getSuperType can be called before any
        // meta data is set.
        metaData = new InstrumentConstraintMetaData();
    }

    public String getDbColumn() {
        return dbColumn;
    }

    public void setDbColumn(String dbColumn) {
        this.dbColumn = dbColumn;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public InstrumentConstraintMetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(InstrumentConstraintMetaData metaData) {
        this.metaData = metaData;
    }

    public String getPafKeyword() {
        return pafKeyword;
    }

    public void setPafKeyword(String pafKeyword) {
        this.pafKeyword = pafKeyword;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("PAF KEYWORD" + this.getPafKeyword());
        buffer.append(" LABEL " + this.getLabel());
        buffer.append("Db Column " + this.getDbColumn() + "\n");
        buffer.append("Meta Info" + this.getMetaData().toString() + "\n");

        return buffer.toString();
    }

    // hide the metadata from the project access API
    public String getBaseType() {
        return this.metaData.getBaseType();
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getFkColumn() {
        return fkColumn;
    }

    public String getFkTable() {
        return fkTable;
    }

    public void setFkColumn(String aFkColumn) {
        this.fkColumn = aFkColumn;
    }

    public void setFkTable(String aFkTable) {
        this.fkTable = aFkTable;
    }

    /**
     * @return true if fk table and column are both specified
     */
    public boolean hasFCConstraint() {
        // An empty string counts the same as an unset value for either the table or the column.
        if (this.fkColumn != null && this.fkColumn.length() > 0 && this.fkTable != null
                && this.fkTable.length() > 0) {
            return true;
        }
        return false;
    }

    public String getSuperType() {
        // The order of the checks matters. The three explicitly set special types win, then the
        // integer, float and multilist base types, then allowed values, then length. For example,
        // a string column with allowed values and maxLength 200 gives "keywordlist", not
        // "largetext".
        int maxLength = this.metaData.getMaxLength();
        // explicitly set special types win, then the type is derived from the
        // base type, the allowed values and the maximum length

        if (superType.equals("emailAddressType")) {
            return "emailAddressType";
        }
        if (superType.equals("ThreeStateBooleanType")) {
            return "ThreeStateBooleanType";
        }
        if (superType.equals("FourStateBooleanType")) {
            return "FourStateBooleanType";
        }

        if (this.getBaseType().equals("integer")) {
            return "integer";
        }
        if (this.getBaseType().equals("float")) {
            return "float";
        }
        if (this.getBaseType().equals("multilist")) {
            return "keywordlist";
        }
        if (this.getBaseType().equals("string") && this.getMetaData().getAllowedValues().length > 0) {
            return "keywordlist";
        }

        // The limit is 120: maxLength 121 gives "largetext", and 120 gives "normaltext".
        if (this.getBaseType().equals("string") && maxLength > 120) {
            return "largetext";
        }
        // A maxLength of 0 means no length is known, so such a string falls through to the stored
        // super type.
        if (this.getBaseType().equals("string") && maxLength <= 120 && maxLength > 0) {
            return "normaltext";
        }
        return superType;
    }

    public void setSuperType(String superType) {
        this.superType = superType;
    }

    /**
     * @return property
     */
    public boolean isProperty() {
        return property;
    }

    /**
     * Sets the property.
     * 
     * @param property The property to set
     */
    public void setProperty(boolean property) {
        this.property = property;
    }

    public boolean isCompulsory() {
        return compulsory;
    }

    public void setCompulsory(boolean compulsory) {
        this.compulsory = compulsory;
    }
}
