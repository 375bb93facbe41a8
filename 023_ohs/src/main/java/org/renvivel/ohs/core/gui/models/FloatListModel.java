package org.renvivel.ohs.core.gui.models;

/**
 * Document model whose text is a list of float values separated by spaces: the model of
 * org.renvivel.ohs.gui.models.FloatListModel under the core package.
 */
public class FloatListModel extends org.renvivel.ohs.gui.models.FloatListModel {

    private static final long serialVersionUID = 1L;

    /**
     * @return true if the text is one or more float values separated by white space
     */
    public static boolean isFloatListModel(String text) {
        String trimmed = text.trim();
        if (trimmed.length() == 0) {
            return false;
        }
        String[] values = trimmed.split("\\s+");
        for (int i = 0; i < values.length; i++) {
            if (!FloatModel.isFloatModel(values[i])) {
                return false;
            }
        }
        return true;
    }
}
