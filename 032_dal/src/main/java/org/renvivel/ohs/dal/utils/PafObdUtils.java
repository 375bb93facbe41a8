/*
 * Maps a template parameter name to the text an OBD should carry for it, read from a
 * TargetPackage. Callers get null when the name is not one of the TEL.TARG keywords handled here
 * or the target lacks the value, and then keep the parameter's own value. Everything is static and
 * holds no state.
 */
package org.renvivel.ohs.dal.utils;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.domain.phase2.TargetPackage;

/**
 * Helpers for writing observation blocks as PAF/OBD text.
 */
public class PafObdUtils {

    /**
     * Private, so the class, which holds only static helpers, is never instantiated.
     */
    private PafObdUtils() {
    }

    /**
     * The value an OBD takes for a template parameter from the block's target package: the
     * target's coordinates (RA as HHMMSS.sss, Dec as DDMMSS.sss, from milliarcseconds), equinox
     * (without a leading letter, so "J2000" gives "2000"), epoch, proper motions, colour,
     * magnitude, name and differential velocities, under their TEL.TARG keywords.
     *
     * @return the target's value, or null when the parameter is no target keyword or the target
     *         does not hold the value, so the parameter keeps its own
     */
    public static String extractValueFromTarget(TargetPackage target, String parameterName) {
        // Either argument null yields null at once, before any equals call on parameterName.
        if (target == null || parameterName == null) {
            return null;
        }
        String value = null;
        // Matching is exact and case-sensitive, so "tel.targ.ra" falls through every branch and
        // the method returns null.
        if (parameterName.equals("TEL.TARG.ALPHA") || parameterName.equals("TEL.TARG.RA")) {
            if (target.getRa() != null) {
                // longValue drops any fraction of the stored milliarcseconds before conversion,
                // and trim strips any surrounding blanks from the converted text.
                value = Convert.milliarcsecToHHMMSSNoColon(target.getRa().longValue()).trim();
            }
        } else if (parameterName.equals("TEL.TARG.DELTA") || parameterName.equals("TEL.TARG.DEC")) {
            if (target.getDec() != null) {
                value = Convert.milliarcsecToDDMMSSNoColon(target.getDec().longValue()).trim();
            }
        } else if (parameterName.equals("TEL.TARG.EQUINOX")) {
            value = target.getEquinox();
            // Only one leading letter is removed: "J2000" gives "2000" and "2000" stays as is. The
            // length check returns an empty string unchanged.
            if (value != null && value.length() > 0 && Character.isLetter(value.charAt(0))) {
                value = value.substring(1);
            }
        } else if (parameterName.equals("TEL.TARG.EPOCH")) {
            value = toText(target.getEpoch());
        } else if (parameterName.equals("TEL.TARG.PROPRA") || parameterName.equals("TEL.TARG.PMA")) {
            value = toText(target.getPropra());
        } else if (parameterName.equals("TEL.TARG.PROPDEC") || parameterName.equals("TEL.TARG.PMD")) {
            value = toText(target.getPropdec());
        } else if (parameterName.equals("TEL.TARG.COLOR")) {
            value = String.valueOf(target.getColor());
        } else if (parameterName.equals("TEL.TARG.MAG")) {
            value = String.valueOf(target.getMag());
        } else if (parameterName.equals("TEL.TARG.NAME")) {
            value = target.getItemName();
        } else if (parameterName.equals("TEL.TARG.ADDVELALPHA")) {
            value = toText(target.getDiffra());
        } else if (parameterName.equals("TEL.TARG.ADDVELDELTA")) {
            value = toText(target.getDiffdec());
        }
        return value;
    }

    /**
     * Keeps a missing number as null rather than the text "null" that String.valueOf would give
     * for a null object.
     */
    private static String toText(Double value) {
        return value == null ? null : String.valueOf(value);
    }
}
