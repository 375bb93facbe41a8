/*
 * Feeds single lines to ImportGtoTargets.parseLine with a mode table in which only UVES exists,
 * offering SLIT and IFU. A good line comes back as its comma-separated fields, a comment line as
 * null, and an unknown mode or a zero exposure time raises GtoTargetImportException with its
 * message.
 */
package org.renvivel.ohs.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

/**
 * The lines of a GTO target file as ImportGtoTargets checks them against the instruments and modes
 * of the manager's cycle.
 */
public class ImportGtoTargetsTest {

    private final ImportGtoTargets importer = new ImportGtoTargets();

    /**
     * A fresh table on each call, keyed by instrument name; the refusal message names the modes in
     * this list's order, SLIT then IFU.
     */
    private Hashtable<String, List<String>> modes() {
        Hashtable<String, List<String>> modes = new Hashtable<String, List<String>>();
        modes.put("UVES", Arrays.asList("SLIT", "IFU"));
        return modes;
    }

    @Test
    public void aLineGivesItsFieldsWithTheFlagsInLowerCase() throws Exception {
        // The two yes/no fields, here No and YES, come back as no and yes; every other field keeps
        // its case.
        String[] values = importer.parseLine(
                "Smith,NGC 253,00:47:33.1,-25:17:18,UVES,SLIT,390nm,600,No,YES,faint", modes());
        assertArrayEquals(new String[] {"Smith", "NGC 253", "00:47:33.1", "-25:17:18", "UVES",
                "SLIT", "390nm", "600", "no", "yes", "faint"}, values);
        assertNull(importer.parseLine("# PI,target,...", modes()));
    }

    @Test
    public void aModeTheInstrumentDoesNotOfferAndAZeroExposureAreRefused() {
        try {
            importer.parseLine("Smith,NGC 253,00:47:33.1,-25:17:18,UVES,ECHELLE,390nm,600,no,no", modes());
            fail("mode accepted");
        } catch (GtoTargetImportException e) {
            assertEquals("Invalid mode ECHELLE Valid modes are: SLIT IFU ", e.getMessage());
        }
        try {
            importer.parseLine("Smith,NGC 253,00:47:33.1,-25:17:18,UVES,IFU,390nm,0,no,no", modes());
            fail("exposure time accepted");
        } catch (GtoTargetImportException e) {
            assertEquals(ImportGtoTargets.INVALID_EXPTIME_ERROR_MSG, e.getMessage());
        }
    }
}
