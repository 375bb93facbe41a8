package org.renvivel.ohs.dfs.phase2;

import java.util.ArrayList;
import java.util.List;

/**
 * ATM constraint values, each with a database code, a label and an Orang label.
 * The static methods give access to the objects and to the lists of codes and labels.
 */
public enum ATM {

    NO_ATM("NATM", "no constraint", "no AO possible") , DEF_PAR("DATM", "default Paranal atmosphere model", "default ATM");

    private String orangLabel ;
    private String code;
    private String label;

    // Constructor
    ATM( String code, String label, String orangLabel) {
	this.code = code;
	this.label = label;
	this.orangLabel = orangLabel;
    }

    /**
     * Get the ATM code.
     */
    public String getCode() {
	return code;
    }

    public String getOrangLabel() {
	return orangLabel;
    }

    public String getLabel() {
	return label;
    }

    /**
     * Get the corresponding ATM object.
     */
    public static ATM getObjByCode(String code) {
	// Linear search over the constants in declaration order; a null or unknown code never throws
	// but falls through to NO_ATM.
	for (ATM value : values()) {
	    if (value.getCode().equals(code)) {
		return value;
	    }
	}
	// Unknown input maps to NO_ATM, so callers cannot tell an unmatched code from a real "NATM".
	return NO_ATM; // default
    }

    /**
     * Get the corresponding object for its Orang label.
     */
    public static ATM getObjByOrangLabel(String orangLabel) {
	// A null argument matches nothing and also yields NO_ATM.
	for (ATM value : values()) {
	    if (value.getOrangLabel().equals(orangLabel)) {
		return value;
	    }
	}
	return NO_ATM; // default
    }

    /**
     * Get the corresponding object for its label.
     */
    public static ATM getObjByLabel(String label) {
	// Matches the label, which is also what toString returns, so a displayed value can be mapped
	// back here.
	for (ATM value : values()) {
	    if (value.getLabel().equals(label)) {
		return value;
	    }
	}
	return NO_ATM; // default
    }

    /**
     * Get the codes in the order of definition.
     */
    public static String[] getATMDbCodes() {
	// The array keeps declaration order, so index i lines up with the same index in the two label
	// arrays.
	List<String> atmCodes = new ArrayList<String>();
	for (ATM value : values()) {
	    atmCodes.add(value.getCode());
	}
	return atmCodes.toArray(new String[atmCodes.size()]);
    }

    /**
     * Get the ATM labels.
     */
    public static String[] getATMViewLabels() {
	List<String> atm_label = new ArrayList<String>();
	for (ATM value : values()) {
	    atm_label.add(value.getLabel());
	}
	return atm_label.toArray(new String[atm_label.size()]);
    }
    
    /**
     * Get the Orang ATM labels.
     */
    public static String[] getATMViewOrangLabels() {
	List<String> atm_label = new ArrayList<String>();
	for (ATM value : values()) {
	    atm_label.add(value.getOrangLabel());
	}
	return atm_label.toArray(new String[atm_label.size()]);
    }

    /**
     * Returns the label rather than the constant name, so valueOf(toString()) does not round-trip;
     * use getObjByLabel instead.
     */
    public String toString() {
	return this.label;
    }

}
