package org.renvivel.ohs.core.gui.models;

/**
 * InputModel for a username, accepting only alphanumeric characters.
 * 
 */
public class UsernameInputModel extends InputMaskModel {

    /**
     * Anchored with * so the empty string matches; only ASCII letters and digits pass.
     */
    private static final String legalValuesPattern_ = "^[a-zA-Z0-9]*$";

    public UsernameInputModel() {
        super(legalValuesPattern_);
    }

}
