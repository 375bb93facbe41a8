/*
 * Runs CalSelectorDisk.main end to end on a temporary tree. setUpFolders writes header files and
 * gzip-compressed raw frames per night, a programme list, an OCA rules file, and a properties file
 * pointing at all of them; main is given only that properties path. The results are read from the
 * destination folder, the local mirror and the calib database tables. The second test gives the
 * database an empty password so the recording step cannot connect, and checks that delivery still
 * happens.
 */
package org.renvivel.calselectordisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CalSelectorDisk on header folders: the science frames of the ToO programme get their
 * calibrations by the OCA rules, are gathered with them, handed on to the destination and
 * recorded in the associations tables.
 */
public class CalSelectorDiskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File dir;

    /**
     * Each header card is padded to 80 characters by %-80s and followed by the platform line
     * separator. The raw frame of the same name, with .Z, holds gzip data of "frame " plus the
     * original file name, so a delivered file's content shows its source.
     */
    private void frame(String night, String ts, String orig, String prog, String catg, String type,
                       String filt) throws Exception {
        String[] cards = { "SIMPLE  =                    T", "INSTRUME= 'TEST'", "MJD-OBS = 55256.0",
            "ORIGFILE= '" + orig + "'", "HIERARCH ESO OBS PROG ID = '" + prog + "'",
            "HIERARCH ESO DPR CATG = '" + catg + "'", "HIERARCH ESO DPR TYPE = '" + type + "'",
            "HIERARCH ESO INS FILT = '" + filt + "'", "HIERARCH ESO TPL START = '" + ts + "'", "END" };
        StringBuilder sb = new StringBuilder();
        for (String c : cards)
            sb.append(String.format("%-80s%n", c));
        FileUtils.writeStringToFile(new File(dir, "headers/" + night + "/TEST." + ts + ".000.hdr"),
            sb.toString());
        File raw = new File(dir, "raw/" + night + "/TEST." + ts + ".000.Z");
        raw.getParentFile().mkdirs();
        OutputStream out = new GZIPOutputStream(new FileOutputStream(raw));
        out.write(("frame " + orig).getBytes("US-ASCII"));
        out.close();
    }

    private void setUpFolders(String password) throws Exception {
        dir = folder.getRoot();
        // Science frames: two of the listed programme, with filters R and V, and one of another
        // programme that must not be delivered. Calibrations: two biases and an R flat on the
        // night before, and a V flat on an earlier night.
        frame("2010-03-01", "2010-03-01T01:00:00", "SCI_R.fits", "080.A-0001", "SCIENCE", "OBJECT", "R");
        frame("2010-03-01", "2010-03-01T02:00:00", "SCI_V.fits", "080.A-0001", "SCIENCE", "OBJECT", "V");
        frame("2010-03-01", "2010-03-01T03:00:00", "SCI_X.fits", "081.B-0002", "SCIENCE", "OBJECT", "R");
        frame("2010-02-28", "2010-02-28T20:00:00", "BIAS1.fits", "60.A-9001", "CALIB", "BIAS", "FREE");
        frame("2010-02-28", "2010-02-28T20:05:00", "BIAS2.fits", "60.A-9001", "CALIB", "BIAS", "FREE");
        frame("2010-02-28", "2010-02-28T21:00:00", "FLAT_R.fits", "60.A-9001", "CALIB", "FLAT", "R");
        // a flat of the filter V, but outside the search period of the calibrations
        frame("2010-02-20", "2010-02-20T21:00:00", "FLAT_V.fits", "60.A-9001", "CALIB", "FLAT", "V");
        // Maps a programme id to a name; that name becomes the top folder of the delivery path.
        FileUtils.writeStringToFile(new File(dir, "too.txt"), "080.A-0001 prog1\n");
        // Frames are classified by DPR.CATG and DPR.TYPE, and science frames are grouped by
        // TPL.START. Each group takes exactly two biases and exactly one flat whose filter equals
        // the science frame's.
        FileUtils.writeStringToFile(new File(dir, "test.oca"),
            "if DPR.CATG == \"SCIENCE\" then { DO.CATG = \"SCIENCE_IMG\"; }\n"
            + "if DPR.CATG == \"CALIB\" and DPR.TYPE == \"BIAS\" then { DO.CATG = \"BIAS\"; }\n"
            + "if DPR.CATG == \"CALIB\" and DPR.TYPE == \"FLAT\" then { DO.CATG = \"FLAT\"; }\n"
            + "select execute(SCI) from inputFiles where DO.CATG == \"SCIENCE_IMG\" group by TPL.START;\n"
            + "action SCI { minRet = 2; maxRet = 2; select file as BIAS from calibFiles where DO.CATG == \"BIAS\";\n"
            + " minRet = 1; maxRet = 1; select file as FLAT from calibFiles where DO.CATG == \"FLAT\""
            + " and INS.FILT == inputFile.INS.FILT; }\n");
        // The mirror, destination and working folders must exist before main runs.
        for (String d : new String[] { "mirror", "ftp", "work" })
            new File(dir, d).mkdir();
        String p = dir.getAbsolutePath();
        // The calibration search period is set per instrument (TEST:3), which leaves the V flat
        // out. The copy command has $SRC and $DST placeholders.
        FileUtils.writeStringToFile(new File(dir, "csd.properties"),
            "csd.directories.header=" + p + "/headers\n" + "csd.directories.raw=" + p + "/raw\n"
            + "csd.directories.localmirror=" + p + "/mirror\n" + "csd.directories.destination=" + p + "/ftp\n"
            + "csd.copy.to.ftp.command=cp -r $SRC $DST\n" + "csd.too.programs.file=" + p + "/too.txt\n"
            + "csd.abbuilder.working.directory=" + p + "/work\n" + "csd.abbuilder.oca.rules.directory=" + p + "\n"
            + "csd.abbuilder.oca.rules.files=TEST:test.oca\n" + "csd.calib.files.search.period=TEST:3\n"
            + "csd.raw.files.search.period=2\n" + "csd.raw.files.search.latest=false\n"
            + "csd.raw.files.search.starting.point=2010-03-02\n" + "csd.check.received.fits.file=true\n"
            + "csd.database.url=jdbc:sybase:Tds:localhost:4100/calib\n" + "csd.database.username=sa\n"
            + "csd.database.password=" + password + "\n"
            + "csd.database.table.associations=calib..associations\n"
            + "csd.database.table.associated_files=calib..associated_files\n");
    }

    /**
     * Lists every delivered file as "parent folder/name" and sorts them, so the comparison does
     * not depend on listing order.
     */
    private List<String> delivered() {
        List<String> files = new ArrayList<String>();
        for (File f : FileUtils.listFiles(new File(dir, "ftp"), null, true))
            files.add(f.getParentFile().getName() + "/" + f.getName());
        Collections.sort(files);
        return files;
    }

    @Test
    public void deliversTheProgrammesFramesWithTheirCalibrationsAndRecordsThem() throws Exception {
        setUpFolders("secret");
        CalSelectorDisk.main(new String[] { "-c", new File(dir, "csd.properties").getPath() });

        // Only the listed programme's frames and their calibrations arrive. SCI_X and the V flat
        // do not, and the biases shared by both science frames arrive once.
        assertEquals("[CALIB/BIAS1.fits, CALIB/BIAS2.fits, CALIB/FLAT_R.fits, SCIENCE/SCI_R.fits, SCIENCE/SCI_V.fits]",
            delivered().toString());
        // A delivered frame is uncompressed and renamed to its ORIGFILE, under programme name,
        // programme id, instrument, night and category folders.
        assertEquals("frame SCI_R.fits", FileUtils.readFileToString(
            new File(dir, "ftp/prog1/080.A-0001/TEST/2010-03-01/SCIENCE/SCI_R.fits")));
        // The local mirror is empty after the run.
        assertEquals(0, new File(dir, "mirror").list().length);

        Connection c = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/calib", "sa", "secret");
        try {
            // Only this run's rows are selected, by the temporary folder prefix of their science
            // file paths. They are ordered so the R frame's rows come before the V frame's.
            ResultSet rs = c.createStatement().executeQuery("select calib_file, calib_type from calib..associated_files"
                + " where science_file like '" + dir.getAbsolutePath() + "%' order by science_file, calib_file");
            List<String> rows = new ArrayList<String>();
            while (rs.next())
                rows.add(new File(rs.getString(1)).getName().substring(5, 21) + " " + rs.getString(2));
            // the R frame: two biases and its flat; the V frame: the biases only (its flat is too old)
            assertEquals("[2010-02-28T20:00 BIAS, 2010-02-28T20:05 BIAS, 2010-02-28T21:00 FLAT,"
                + " 2010-02-28T20:00 BIAS, 2010-02-28T20:05 BIAS]", rows.toString());
        } finally {
            c.close();
        }
    }

    @Test
    public void stillDeliversWhenTheAssociationsCannotBeRecorded() throws Exception {
        // an empty password: no connection to the database
        setUpFolders("");
        CalSelectorDisk.main(new String[] { "-c", new File(dir, "csd.properties").getPath() });
        // Delivery does not depend on the database step.
        assertTrue(delivered().toString(), delivered().contains("SCIENCE/SCI_R.fits"));
        assertTrue(delivered().toString(), delivered().contains("SCIENCE/SCI_V.fits"));
    }
}
