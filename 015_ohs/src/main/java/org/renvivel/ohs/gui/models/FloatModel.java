/*
 * Accepts one signed decimal number with an optional exponent, including partial input such as
 * "1.5e-".
 */
package org.renvivel.ohs.gui.models;

public class FloatModel extends InputMaskModel {
    public final static String floatPattern_= 
        "-?\\d*(\\.\\d*)?([eE][+-]?\\d*)?"; 

    public FloatModel() {
        super(floatPattern_);
    }
}
