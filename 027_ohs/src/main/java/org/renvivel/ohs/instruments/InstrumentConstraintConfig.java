/*
 * Holds the description of one instrument constraint: database column, label, keyword, name,
 * tooltip, optional foreign-key table and column, and flags for property, compulsory and hidden
 * telescope property. Value limits sit in an InstrumentConstraintMetaData object. The constructor
 * always creates that object, so getBaseType and getSuperType can read it at once unless
 * setMetaData later replaces it. getSuperType combines the stored super type with the metadata's
 * base type, allowed values and maximum length to pick a field kind. The other members only store
 * and return values.
 */
package org.renvivel.ohs.instruments;

public class InstrumentConstraintConfig {
    
    private InstrumentConstraintMetaData metaData;
    private String dbColumn;
    private String label;
    /**
     * Stays "None" until setPafKeyword is called, so an unset keyword reads as "None" rather than
     * null.
     */
    private String pafKeyword = "None" ;
    private String name;
    private String toolTip;
    /**
     * Returned by getSuperType only when none of its rules match, so an unset string constraint
     * with no length limit reports "text".
     */
    private String superType ="text";
    private boolean property = false;
    private boolean compulsory = false;
    private String fkTable;
    private String fkColumn;
    private boolean hideTelProperty = false;
    
    
    public InstrumentConstraintConfig() {
        metaData = new InstrumentConstraintMetaData();
    }

    public String getDbColumn() {
        return this.dbColumn;
    }

    public void setDbColumn(String value) {
            this.dbColumn = value;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String value) {
            this.label = value;
    }

    public InstrumentConstraintMetaData getMetaData() {
        return metaData;
    }
    
    
    public void setMetaData(InstrumentConstraintMetaData data) {
        this.metaData = data;
    }
    
    public String getPafKeyword() {
        return this.pafKeyword;
    }

    public void setPafKeyword(String value) {
            this.pafKeyword = value;
    }
    
    @Override
    public String toString() {
        StringBuffer buf  = new StringBuffer();
        
        buf.append("PAF KEYWORD" + getPafKeyword());
        buf.append(" LABEL " + getLabel());
        buf.append("Db Column "+ getDbColumn() + "\n" );
        buf.append("Meta Info" + getMetaData().toString() + "\n" );
        
        return buf.toString();
    }
    
    /**
     * Delegates to the metadata object, whose base type is null until setBaseType is called on it.
     */
    public String getBaseType() {
        return metaData.getBaseType();
    }

    public String getName() {
        return this.name;
    }

    public void setName(String value) {
            this.name = value;
    }

    public String getFkColumn() {
        return this.fkColumn;
    }
    
    public String getFkTable() {
        return this.fkTable;
    }

    
    public void setFkColumn(String value) {
        this.fkColumn = value;
    }
    
    public void setFkTable(String value) {
        this.fkTable = value;
    }
    
    /**
     * Reports a foreign-key constraint only when both fkColumn and fkTable are non-null and
     * non-empty; with only one of them set the result is false.
     */
    public boolean hasFCConstraint() {
        if ((fkColumn == null) || (fkColumn.length() <= 0))
            return false;
        if ((fkTable == null) || (fkTable.length() <=0))
            return false;
        return true;
    }

    /** 
     * gets type of constraint, derived from the explicit super type,
     * the base type, the allowed values and the maximum length.
     */
    public String getSuperType() {
        // Checks run in a fixed order and the first match wins: the three explicit super types,
        // then base type integer or float, then an explicit "multilist", then the string rules. So
        // superType "multilist" with base type "integer" yields "integer". For a string base type,
        // any allowed values give "keywordlist". Otherwise maxLength 200 gives "largetext", while
        // 120 or 50 give "normaltext". A maxLength of 0 falls through and returns the stored
        // superType, "text" by default.
        int maxLength = metaData.getMaxLength();

        if(superType.equals("emailAddressType")){
            return "emailAddressType"; 
        }else if(superType.equals("ThreeStateBooleanType")){
            return "ThreeStateBooleanType";
        }else if(superType.equals("FourStateBooleanType")){
            return "FourStateBooleanType";
        }else
        if (getBaseType().equals("integer")) {
            return "integer" ;
        }else if (getBaseType().equals("float")) {
            return "float" ;
        }else if (superType.equals("multilist")) {
            return "multilist";
        }else
        if (getBaseType().equals("string") &&
                       getMetaData().getAllowedValues().length > 0) {
        return "keywordlist";
    }else if ((getBaseType().equals("string")) 
        && (maxLength > 120)) {
            return "largetext";
        }else if ((getBaseType().equals("string")) 
                && (maxLength <= 120) && (maxLength > 0)) {
            return "normaltext";
        }else
            return superType;
    }  
    
     /**
      * One of the three special names makes getSuperType return it whatever the metadata says;
      * "multilist" wins only over non-integer, non-float base types; other values come back only
      * when no rule matches.
      */
     public void setSuperType(String value) {
        this.superType = value;
     }

    public boolean isProperty() {
        return property;
    }

    public void setProperty(boolean b) {
        property = b;
    }

    public boolean isCompulsory() {
        return compulsory;
    }

    public void setCompulsory(boolean b) {
        compulsory = b;
    }

    public String getToolTip() {
        // A null tooltip is returned as an empty string.
        if (toolTip == null)
            return "";
        return toolTip;
    }
    
    public void setToolTip(String value) {
        this.toolTip = value;
    }

	public boolean isHideTelProperty() {
		return hideTelProperty;
	}

	public void setHideTelProperty(boolean hideTelProperty) {
		this.hideTelProperty = hideTelProperty;
	}
    
}
