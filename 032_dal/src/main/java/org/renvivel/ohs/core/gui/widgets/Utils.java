/*
 * Strips characters from a name that are not allowed in file names.
 */
package org.renvivel.ohs.core.gui.widgets;

/**
 * Helpers for the names of the files the exports write.
 */
public class Utils {

    /** The characters reserved in Windows file names. */
    private static final String UNSUPPORTED_FILE_NAME_CHARS = "\\/:*?\"<>|";

    /**
     * @param name an object's name
     * @return the name without the characters a file name may not hold
     */
    public static String removeUnsupportedFileNameChars(String name) {
        StringBuilder res = new StringBuilder();
        // Each of the nine listed characters is dropped and all others are kept in order, so
        // "a/b:c" becomes "abc". A name made only of listed characters gives an empty string.
        for (char c : name.toCharArray()) {
            if (UNSUPPORTED_FILE_NAME_CHARS.indexOf(c) < 0) {
                res.append(c);
            }
        }
        return res.toString();
    }
}
