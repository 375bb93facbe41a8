/*
 * Limits epoch input to up to four digits with an optional single decimal, such as "2000.5".
 */
package org.renvivel.ohs.gui.models;

/**
 * Document Model for enforcing valid epoch value in equatorial coordinates.
 */

public class EpochModel extends InputMaskModel {
    private static final String legalValuesPattern_ = "\\d{0,4}(\\.\\d?)?";

    public EpochModel() {
        super(legalValuesPattern_);
    }

}
