/*
 * Fills in a target's name, coordinates and equinox, and checks the string extractValueFromTarget
 * returns for each keyword.
 */
package org.renvivel.ohs.dal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.renvivel.ohs.domain.phase2.TargetPackage;

/**
 * The OBD takes the target's values for the TEL.TARG keywords; other parameters and values the
 * target lacks keep the parameter's own.
 */
public class PafObdUtilsTest {

    @Test
    public void targetKeywordsTakeTheTargetsValues() {
        TargetPackage target = new TargetPackage();
        target.setItemName("NGC 253");
        // Coordinates are kept in thousandths of an arcsecond: 15 × 3600 × 1000 is 15 degrees,
        // which the RA keyword shows as hhmmss.sss, 010000.000.
        target.setRa(Integer.valueOf(15 * 3600 * 1000)); // 15 degrees = 1 hour
        target.setDec(Integer.valueOf(-(25 * 3600 * 1000 + 17 * 60 * 1000 + 18 * 1000)));
        target.setEquinox("J2000");
        assertEquals("010000.000", PafObdUtils.extractValueFromTarget(target, "TEL.TARG.ALPHA"));
        assertEquals("-251718.000", PafObdUtils.extractValueFromTarget(target, "TEL.TARG.DELTA"));
        // The equinox loses its leading letter.
        assertEquals("2000", PafObdUtils.extractValueFromTarget(target, "TEL.TARG.EQUINOX"));
        assertEquals("NGC 253", PafObdUtils.extractValueFromTarget(target, "TEL.TARG.NAME"));
        // The proper motion is never set and still comes back as 0.0, while a keyword outside
        // TEL.TARG gives null.
        assertEquals("0.0", PafObdUtils.extractValueFromTarget(target, "TEL.TARG.PMA"));
        assertNull(PafObdUtils.extractValueFromTarget(target, "DET.WIN1.UIT1"));
    }
}
