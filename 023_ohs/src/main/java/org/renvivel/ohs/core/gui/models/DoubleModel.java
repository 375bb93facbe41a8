package org.renvivel.ohs.core.gui.models;

/**
 * Document model whose text is a double value (sign, digits, decimals, exponent).
 */
public class DoubleModel extends InputMaskModel {

    private static final long serialVersionUID = 1L;

    public DoubleModel() {
        super(FloatModel.floatPattern_);
    }
}
