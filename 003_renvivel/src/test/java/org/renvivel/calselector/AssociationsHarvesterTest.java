/*
 * Checks that AssociationsHarvester builds association information from association block files in
 * a temporary folder. ab() writes each block as tab-separated lines, and harvester() points a
 * harvester at sci for science blocks and at cal for calibration blocks, writing its results to
 * out in FILE mode. One test runs the whole harvest and reads the XML written for the science
 * frame. The other calls process for single blocks and checks completeness, the messages, and that
 * a block without a science frame yields null.
 */
package org.renvivel.calselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.calselector.domain.AHOutputMode;
import org.renvivel.calselector.domain.AssociationInformation;

/**
 * Associations read from association blocks: a science AB with the calibration AB its MCALIB
 * line names; the messages of an incomplete AB come from its .alog.
 */
public class AssociationsHarvesterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each line is ended by a newline. FileUtils creates missing parent folders, so a nested path
     * such as a night subfolder of cal needs no mkdirs.
     */
    private File ab(String dir, String name, String... lines) throws Exception {
        File f = new File(folder.getRoot(), dir + "/" + name);
        StringBuilder s = new StringBuilder();
        for (String line : lines)
            s.append(line).append('\n');
        FileUtils.writeStringToFile(f, s.toString());
        return f;
    }

    /**
     * Builds a fresh harvester on each call, with every folder under the temporary root; out is
     * created first so the harvester writes into an existing folder.
     */
    private AssociationsHarvester harvester() {
        File sci = new File(folder.getRoot(), "sci");
        File out = new File(folder.getRoot(), "out");
        out.mkdirs();
        return new AssociationsHarvester(Collections.singletonList(sci), new File(folder.getRoot(), "cal"), null, null,
            out.getPath(), AHOutputMode.FILE, false, new ArrayList<String>());
    }

    @Test
    public void aScienceAbGathersTheFramesOfTheCalibrationAbsItNames() throws Exception {
        // The MCALIB line's last field names the calibration block by file name only; the
        // harvester has to find it under cal, here in a night subfolder.
        ab("sci", "TEST.2010-03-01T01:00:00.000.ab", "RECIPE\tsci",
            "RAWFILE\t/raw/TEST.2010-03-01T01:00:00.000.fits\tSCIENCE_IMG",
            "MCALIB\tREAL\t/calib/2010-02-28/MB.fits\tMASTER_BIAS\tTEST.2010-02-28T19:00:00.000_tpl.ab",
            "COMPLETENESS\tCOMPLETE");
        ab("cal/2010-02-28", "TEST.2010-02-28T19:00:00.000_tpl.ab", "RECIPE\tbias",
            "RAWFILE\t/raw/TEST.2010-02-28T19:00:00.000.fits\tBIAS",
            "RAWFILE\t/raw/TEST.2010-02-28T19:01:00.000.fits\tBIAS", "COMPLETENESS\tCOMPLETE");
        assertEquals(0, harvester().process());
        // One XML file is written per science frame, named by its frame id plus .xml.
        String xml = FileUtils.readFileToString(new File(folder.getRoot(), "out/TEST.2010-03-01T01:00:00.000.xml"));
        assertTrue(xml, xml.contains("complete=\"true\" type=\"BIAS\""));
        // This frame appears only in the calibration AB, so the harvester must read that block's
        // RAWFILE lines and not just the MCALIB line.
        assertTrue(xml, xml.contains("TEST.2010-02-28T19:01:00.000"));
    }

    @Test
    public void anIncompleteAbTellsWhatIsMissing() throws Exception {
        File f = ab("sci", "TEST.2010-03-01T02:00:00.000.ab", "RECIPE\tsci",
            "RAWFILE\t/raw/TEST.2010-03-01T02:00:00.000.fits\tSCIENCE_IMG", "COMPLETENESS\tINCOMPLETE");
        // The .alog sits beside the AB with the same base name; its tab-led line gives the
        // category and the requested and found counts that become the message checked below.
        FileUtils.writeStringToFile(new File(f.getParentFile(), "TEST.2010-03-01T02:00:00.000.alog"),
            "\tFLAT\tRequested: 1. Found: 0.\n");
        AssociationInformation info = harvester().process("TEST.2010-03-01T02:00:00.000", f, true);
        assertFalse(info.isComplete());
        assertEquals("[Missing FLAT for TEST.2010-03-01T02:00:00.000: requested 1, found 0]",
            info.getMessages().toString());
        // A block whose only raw file is a BIAS is not a science AB, so process returns null
        // instead of information.
        File bias = ab("sci", "B.ab", "RAWFILE\t/raw/TEST.2010-02-28T19:00:00.000.fits\tBIAS");
        assertNull("not a science AB", harvester().process("B", bias, true));
    }
}
