/*
 * Converts between the integer category stored in the database and the text shown, matching
 * entries by index across the two parallel arrays. A code without a name passes through as its
 * decimal number in both directions: 7 shows as 7, and 7 is stored as 7.
 */
package org.renvivel.ohs.phrs.common;

import org.renvivel.ohs.dbb.client.DbbDataType;

/**
 * The category of an entry of the proposal summary log (proposal_log.category), as ViewPro's
 * message window shows it and offers it in its filter. The writers of the Phase 1 tools log their
 * progress on a summary ("start processing proposal", "end processing proposal") with category 1;
 * no other category is known, and another code shows as its number.
 */
public class ProposalLogCategory implements DbbDataType {

    public static final int INFO_INT = 1;

    public static final String INFO = "info";

    /** The codes of the categories; entries line up by index with summary_array_string. */
    public static final Integer[] summary_array_int = new Integer[] {new Integer(INFO_INT)};

    public static final String[] summary_array_string = new String[] {INFO};

    private static final String DEFAULT_ = "           ";

    public int getDataTypeLength() {
        return DEFAULT_.length();
    }

    public Class getDataType() {
        return String.class;
    }

    public Class getDatabaseType() {
        return Integer.class;
    }

    /**
     * databaseData must be a Number. A linear search turns 1 into info, and any other code becomes
     * its decimal text.
     */
    public String fromDatabaseData(Object databaseData) {
        int code = ((Number) databaseData).intValue();
        for (int i = 0; i < summary_array_int.length; i++) {
            if (summary_array_int[i].intValue() == code) {
                return summary_array_string[i];
            }
        }
        return String.valueOf(code);
    }

    /**
     * info maps back to 1. Any other text is trimmed and parsed, so " 7 " gives 7, and text that
     * is not a number throws NumberFormatException.
     */
    public Object toDatabaseData(String appData) {
        for (int i = 0; i < summary_array_string.length; i++) {
            if (summary_array_string[i].equals(appData)) {
                return summary_array_int[i];
            }
        }
        return new Integer(appData.trim());
    }
}
