/*
 * Checks that the OT's target classes load from its shipped config, and how a class line with a
 * broken tooltip is read. The first test swaps in a fresh AppConfig pointed at the test config
 * directory. It then loads the classes into Target's static list and, in finally, restores both
 * the previous AppConfig and the previous class list, so later tests see the global state they
 * had. The second test writes a two-line temp file and parses it straight into vectors the test
 * owns, so no global state is touched.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.Test;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.OHSApplication;

/**
 * The OT reads its targets' classes from config/objClass.dat at start; without them no target (so no
 * whole OB: the visibility plot) can be read.
 */
public class OTTargetClassesTest {

    @Test
    public void shippedConfigGivesTheTargetClasses() throws Exception {
        AppConfig saved = AppConfig.getAppConfig();
        String[] savedClasses = Target.getObjectClassValues();
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        // The standard keys are set from the directory that holds ot-db.cf, the same test config
        // directory the class file is read from.
        cfg.setStandardOHSKeys(new File(getClass().getResource("/phase2/ot/config/ot-db.cf").toURI()).getParent());
        try {
            OHSApplication.initialiseTargetObjectClass();
            // Seven classes are expected, with Galaxy at index 2; trim() drops any padding kept in
            // the stored value, as the padded lines in the next test show.
            assertEquals(7, Target.getObjectClassValues().length);
            assertEquals("Galaxy", Target.getObjectClassValues()[2].trim());
        } finally {
            AppConfig.setAppConfig(saved);
            Target.setObjectClassValues(savedClasses);
        }
    }

    /** A class line whose tooltip has lost its closing quote gives an empty tooltip; the file is still read. */
    @Test
    public void aTooltipMissingItsClosingQuoteIsEmpty() throws Exception {
        File file = File.createTempFile("objClass", ".dat");
        FileWriter out = new FileWriter(file);
        out.write("OBJECT.CLASS:Star                \"Star\n");
        out.write("OBJECT.CLASS:Galaxy              \"Galaxy\"\n");
        out.close();
        try {
            Vector<String> classes = new Vector<String>();
            Vector<String> tooltips = new Vector<String>();
            // Classes and tooltips are appended to the two vectors in the same order, so index i
            // of one matches index i of the other.
            OHSApplication.initTargetClassifications(file, classes, tooltips);
            assertEquals(2, classes.size());
            assertEquals("Star", classes.get(0).trim());
            assertEquals("", tooltips.get(0));
            assertEquals("Galaxy", tooltips.get(1));
        } finally {
            // The temp file is removed even when an assertion fails.
            file.delete();
        }
    }
}
