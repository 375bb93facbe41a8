package org.renvivel.ohs.core.gui.models;

/**
 * Document model whose text is a float value: the model of org.renvivel.ohs.gui.models.FloatModel
 * under the core package, with the checks of a value's text.
 */
public class FloatModel extends org.renvivel.ohs.gui.models.FloatModel {

    private static final long serialVersionUID = 1L;

    /**
     * @return true if the text is a value this model accepts
     */
    public static boolean isFloatModel(String text) {
        return text.matches(floatPattern_);
    }

    /**
     * Drops the redundant leading zeros of each number of the text ("007.50" gives "7.50", "00.5"
     * gives "0.5"); a zero alone or before the decimal point stays, and the rest is kept as it is.
     */
    public static String trimLeadingZero(String text) {
        return text.replaceAll("(?<![\\d.eE])0+(?=\\d)", "");
    }
}
