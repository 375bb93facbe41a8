/*
 * Serializable holder for one entry of a PAF file: its line number, identifier and value, each set
 * and read through plain accessors, with toString printing all three.
 */
package org.renvivel.ohs.core.utilities;

import java.io.Serializable;

/**
 * Class representing a datum in the paf file.
 * 
 */
public class PafData implements Serializable {

    /**
     * A fixed value keeps serialized instances readable across builds, as long as the fields stay
     * the same.
     */
    static final long serialVersionUID = -4899424080046990623L;
    private int lineNumber_;
    private String identifier_;
    private String value_;

	@Override
	public String toString() {
		return "PafData [lineNumber_=" + lineNumber_ + ", identifier_="
				+ identifier_ + ", value_=" + value_ + "]";
	}

    public int getLineNumber() {
        return lineNumber_;
    }

    public String getIdentifier() {
        return identifier_;
    }

    public String getValue() {
        return value_;
    }

    public void setValue(String value) {
        value_ = value;
    }

    public void setIdentifier(String identifier) {
        identifier_ = identifier;
    }

    public void setLineNumber(int lineNumber) {
        lineNumber_ = lineNumber;
    }
    
    /**
     * @return true if a non-empty value is set, otherwise false
     */
    public boolean hasValue() {
    	// Both null and empty text count as no value, while a value made only of spaces counts as
    	// set.
    	if (value_ != null && value_.length()>0) {
    		return true;
    	}
    	return false;
    }

    
}
