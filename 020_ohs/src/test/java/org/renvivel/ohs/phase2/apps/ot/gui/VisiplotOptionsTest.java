/*
 * Checks the visibility plot settings in three ways. A VisiPlotOptions object is written through
 * VisiplotOptionsHandler into a string and parsed back. A malformed colour line makes reading
 * fail. The plot options panel and the options dialog validate their entries and carry values
 * between the GUI and an options object.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/**
 * The visibility plot's settings: saved to and read back from a settings file, a broken file
 * refused, and the entries the plot options tab accepts.
 */
public class VisiplotOptionsTest {

    @Test
    public void settingsFileKeepsWhatWasSaved() throws Exception {
        // Only some values are set; the assertions below on moon distance, airmass calculation and
        // Dec display check the defaults that survive the round trip.
        VisiPlotOptions opts = new VisiPlotOptions();
        opts.setAirmassValue("1.8");
        opts.getVisicalcOptions().setCalcFli(false);
        opts.getVisicalcOptions().setInterval(5);
        opts.setSunConstraint("-12");
        opts.setSortPlot(VisiplotOptionsHandler.sortBySeeing);
        opts.setReportShowRA(false);
        opts.setSunAreaColor(new Color(1, 2, 3));
        StringWriter out = new StringWriter();
        VisiplotOptionsHandler.writeTo(out, opts);

        // Parses the exact text just written, so every value that was set must come back
        // unchanged.
        VisiPlotOptions read = VisiplotOptionsHandler.readFrom(new StringReader(out.toString()));
        assertEquals("1.8", read.getAirmassValue());
        assertTrue(VisiPlotOptions.isReadFromOB(read.getMoonDistanceValue()));
        assertFalse(read.getVisicalcOptions().calcFli());
        assertTrue(read.getVisicalcOptions().calcAirmass());
        // The interval was set on the visicalc options but is read back through the top-level
        // getter.
        assertEquals(5, read.getInterval());
        assertEquals(-12.0, read.getVisicalcOptions().getSunConstraint(), 0.0);
        assertEquals(VisiplotOptionsHandler.sortBySeeing, read.getSortPlot());
        assertFalse(read.reportShowRA());
        assertTrue(read.reportShowDec());
        assertEquals(new Color(1, 2, 3), read.getSunAreaColor());
    }

    @Test
    public void brokenColourIsRefused() {
        try {
            // A single key line whose value is a quoted name rather than r,g,b numbers.
            VisiplotOptionsHandler.readFrom(new StringReader("VISIPLOT.SUN.AREA.COLOR \"red\"\n"));
            fail("a colour that is no r,g,b triple was read");
        } catch (IOException e) {
            // The IOException message has to name the offending value.
            assertTrue(e.getMessage(), e.getMessage().contains("red"));
        }
    }

    @Test
    public void plotTabChecksItsEntries() {
        PlotOptionsPanel panel = new PlotOptionsPanel(false);
        panel.setStartTime("2020-06-21T22:00:00");
        panel.setEndTime("2020-06-22T10:00:00");
        panel.setAirMassConstraint(true, VisiplotOptionsHandler.useOBValue);
        panel.setSunConstraint(true, "-18");
        // An empty string means that no entry failed.
        assertEquals("", panel.checkEntries());

        // Three faults at once: air mass 3.0 is above 2.5, sun angle -30 is below -25, and the end
        // time comes 30 minutes after the start.
        panel.setAirMassConstraint(true, "3.0");
        panel.setSunConstraint(true, "-30");
        panel.setEndTime("2020-06-21T22:30:00");
        // All the failures come back in one message, so each is checked with contains.
        String msg = panel.checkEntries();
        assertTrue(msg, msg.contains("Air Mass must be a number between 1.0 and 2.5"));
        assertTrue(msg, msg.contains("Sunset angle must be an integer between -25 and 0."));
        assertTrue(msg, msg.contains("at least one hour"));
    }

    @Test
    public void optionsDialogCarriesTheSettingsThroughItsTabs() {
        VPlotOptionsDialog dialog = new VPlotOptionsDialog(null, true, false);
        try {
            VisiPlotOptions opts = new VisiPlotOptions();
            opts.setAirmassValue("1.8");
            opts.getVisicalcOptions().setInterval(30);
            opts.setReportPrinter("lp1");
            opts.setSortPlot(VisiplotOptionsHandler.sortBySeeing);
            opts.setReportShowRA(false);
            opts.setSunAreaColor(new Color(1, 2, 3));
            // Pushes the options into the dialog's tabs, which are then read back into a fresh
            // object.
            dialog.updateGUI(opts);
            assertEquals("", dialog.checkEntries());

            VisiPlotOptions back = new VisiPlotOptions();
            dialog.saveSettingsFromGUI(back);
            assertEquals("1.8", back.getAirmassValue());
            assertEquals(30, back.getInterval());
            assertEquals("lp1", back.getReportPrinter());
            assertEquals(VisiplotOptionsHandler.sortBySeeing, back.getSortPlot());
            assertFalse(back.reportShowRA());
            assertEquals(new Color(1, 2, 3), back.getSunAreaColor());
            // Only updateGUI and saveSettingsFromGUI were called, and the settings are not
            // reported as accepted.
            assertFalse(dialog.getSettingsAccepted());
        } finally {
            // Disposed in finally so a failed assertion does not leave the dialog open.
            dialog.dispose();
        }
    }
}
