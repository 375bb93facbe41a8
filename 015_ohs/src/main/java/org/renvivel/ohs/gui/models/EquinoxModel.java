/*
 * Limits equinox input to an optional B or J prefix, up to four digits and up to two decimals,
 * such as "J2000.25".
 */
package org.renvivel.ohs.gui.models;

/**
 * Document Model for enforcing valid equinox value in equatorial coordinates.
 */

public class EquinoxModel extends InputMaskModel {
    
    private static final String legalValuesPattern_ = "(([BJ])?\\d{0,2}\\d{0,2}(\\.\\d{0,2})?)?";

    public EquinoxModel() {
        super(legalValuesPattern_);
    }

}
