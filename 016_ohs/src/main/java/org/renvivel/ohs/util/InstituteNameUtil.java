/*
 * Reduces institute names to one comparable form, so that spellings differing only in case,
 * punctuation or spacing become equal strings.
 */
package org.renvivel.ohs.util;

import java.util.Locale;

/**
 * Institute names as typed by the investigators, reduced to one form so that two spellings of
 * the same institute compare equal.
 */
public final class InstituteNameUtil {

    private InstituteNameUtil() {
    }

    /**
     * Upper case, without punctuation, with single spaces between words; a missing name gives
     * the empty string.
     */
    public static String simplify(String institute) {
        if (institute == null) {
            return "";
        }
        // Locale.ENGLISH keeps the case mapping the same on every machine. For example, "Univ. of
        // X-Y" becomes "UNIV  OF X Y", and the next line collapses and trims that to "UNIV OF X
        // Y".
        String name = institute.toUpperCase(Locale.ENGLISH).replaceAll("[\\p{Punct}]", " ");
        return name.replaceAll("\\s+", " ").trim();
    }
}
