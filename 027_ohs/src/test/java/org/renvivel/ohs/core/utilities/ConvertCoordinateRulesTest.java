/*
 * Round-trips text through Convert's parsers and formatters, so each accepted form must come back
 * as the canonical sign-padded HH:MM:SS.mmm or DD:MM:SS.mmm. It also feeds malformed or
 * out-of-range text and expects IllegalArgumentException for each.
 */
package org.renvivel.ohs.core.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The coordinate syntax the built Convert reads: [+|-]U[.v], [+|-]U:M[.v],
 * [+|-]U:M:S[.v] (':' or spaces between fields) and 5 or 6 digits without
 * separators; anything else, or a value out of range, is refused.
 */
public class ConvertCoordinateRulesTest {

    @Test
    public void coordinatesAreReadInTheDocumentedForms() {
        assertEquals(" 12:34:56.789", Convert.milliarcsecToHHMMSS(Convert.HHMMSSToMilliarcsec("12:34:56.789")));
        assertEquals(" 12:34:56.789", Convert.milliarcsecToHHMMSS(Convert.HHMMSSToMilliarcsec("12 34 56.789")));
        // Packed digits split from the right, so "+123456.789" reads as 12 h 34 m 56.789 s.
        assertEquals(" 12:34:56.789", Convert.milliarcsecToHHMMSS(Convert.HHMMSSToMilliarcsec("+123456.789")));
        // Five packed digits give a one-digit leading field: 1 h 27 m 23.456 s.
        assertEquals(" 01:27:23.456", Convert.milliarcsecToHHMMSS(Convert.HHMMSSToMilliarcsec("12723.456")));
        // a single field with a fraction is in hours or degrees
        assertEquals(" 01:30:00.000", Convert.milliarcsecToHHMMSS(Convert.HHMMSSToMilliarcsec("1.5")));
        // Surrounding spaces are ignored and a one-digit minutes field is allowed, giving -12
        // degrees 3 minutes.
        assertEquals("-12:03:00.000", Convert.milliarcsecToDDMMSS(Convert.DDMMSSToMilliarcsec("  -12:3 ")));
        // The minus sign survives even when the whole fields are all zero, so the result prints as
        // -00:00:00.001.
        assertEquals("-00:00:00.001", Convert.milliarcsecToDDMMSS(Convert.DDMMSSToMilliarcsec("-0:0:0.001")));
        // Exactly 90 degrees is still inside the declination range.
        assertEquals(" 90:00:00.000", Convert.milliarcsecToDDMMSS(Convert.DDMMSSToMilliarcsec("+900000")));
        // seconds skip the bounds and drop the milliseconds
        assertEquals(108000, Convert.HHMMSSToSec("30:00:00.999"));
    }

    @Test
    public void textOutsideTheFormsOrRangesIsRefused() {
        // Refused text includes three bare digits, a trailing colon, letters, a negative RA, 24
        // hours, 60 minutes and seven packed digits.
        String[] ra = { "123", "12:", "123.456", "abcd", "-12:34:56", "24:00:00", "12:60:00", "1234000.789" };
        for (String s : ra) {
            try {
                Convert.HHMMSSToMilliarcsec(s);
                fail("RA accepted: '" + s + "'");
            } catch (IllegalArgumentException expected) {
            }
        }
        // Refused text includes a trailing colon, three bare digits, values past -90 or 90, 60
        // seconds and seven packed digits.
        String[] dec = { "90:", "-123", "-90:34:56.789", " 91", "12:34:60", "1234567" };
        for (String s : dec) {
            try {
                Convert.DDMMSSToMilliarcsec(s);
                fail("Dec accepted: '" + s + "'");
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
