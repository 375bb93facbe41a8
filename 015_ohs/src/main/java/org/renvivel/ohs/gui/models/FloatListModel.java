/*
 * Accepts a whitespace-separated list of signed decimal numbers with optional exponents, and
 * allows partial forms such as "-" or "1e" while typing.
 */
package org.renvivel.ohs.gui.models;

public class FloatListModel extends InputMaskModel {
    private static final String legalValuesPattern_ = 
     "\\s?-?\\d*(\\.\\d*)?([eE][+-]?\\d*)?(\\s-?\\d*(\\.\\d*)?([eE][+-]?\\d*)?)*\\s*";

    public FloatListModel() {
        super(legalValuesPattern_);
    }
}
