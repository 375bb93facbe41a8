/*
 * Stores a choice from the config's allowed values as plain text. A compulsory attribute counts as
 * empty when it is blank or holds "ND". Only compulsory attributes have their value checked
 * against the allowed list; optional ones pass verify() with any content. The tooltip lists the
 * allowed values except "ND".
 */
package org.renvivel.ohs.instruments;

/**
 * 
 * This attribute represents a list of possible states/entries. This list is currently unbounded and
 * is treated as a string.
 * 
 */
public class ReadmeMultiStateBooleanList extends ReadmeAttribute {

    
    private static final long serialVersionUID = -4378250031958139901L;
    
    /**
     * A marker value that isCompulsory() treats the same as no value when the attribute is
     * compulsory.
     */
    private static final String NOT_DEFINED = "ND";
    public static final String DB_TYPE = "M";

    /**
     * Creates the attribute from its config.
     * @param readmeConfig
     */
    public ReadmeMultiStateBooleanList(InstrumentConstraintConfig readmeConfig) {
        super(readmeConfig);
    }

    public String verify() {

        boolean found = false;
        
        String value = getValue();
        // Read before the compulsory checks, so the metadata must supply an allowed-values array
        // even when verify() returns early.
        String[] allowedValues = this.getReadmeConfig().getMetaData().getAllowedValues();
        
        if (!isCompulsory()) {
            return ReadmeAttribute.VERIFY_EMPTY;
        }
        // Optional attributes return OK without the list lookup, so a value that is not in the
        // list still passes.
        if (!getReadmeConfig().isCompulsory()) {
            return ReadmeAttribute.VERIFY_OK;
        } else {
            // This is a compulsory attribute...
            // test to see if the contained value matches one of the predefined values..
            for (int i = 0; i < allowedValues.length; i++) {
                // Compares the trimmed value exactly and with case. "Yes" does not match "yes".
                if (allowedValues[i].equals(value)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return ReadmeAttribute.VERIFY_INVALID;
            } else {
                return ReadmeAttribute.VERIFY_OK;
            }
        }
    }

    public Object getRawValue() {
        return this.getValue();
    }

    public boolean isCompulsory() {
        InstrumentConstraintConfig config = getReadmeConfig();
        String value = getValue();
        if (config.isCompulsory()) {
            // For a compulsory attribute, "ND" fails just like a blank value, so verify() reports
            // VERIFY_EMPTY rather than checking the list.
            if (!hasValue() || value.equals(NOT_DEFINED) ) {
                return false;
            }
        }
        return true;

    }

    public static String getDBType() {
        return DB_TYPE;
    }

    public String getToolTipText() {
        InstrumentConstraintMetaData metaData = this.getReadmeConfig().getMetaData();
        String[] list = this.getReadmeConfig().getMetaData().getAllowedValues();
        StringBuffer r=new StringBuffer();
        for (int i = 0; i < list.length; i++) {
            String string = list[i];
            // "ND" entries are left out of the tooltip. The ":" separator depends only on array
            // position, so it follows every kept entry except the one at the last index.
            if(!string.equals(NOT_DEFINED)){
                r.append(string);
                if(i>=0&&i<list.length-1) {
                    r.append(":");
                }
            }
        }
        String txt = "Enter value from list:- " + r.toString();
        return txt;
    }

}
