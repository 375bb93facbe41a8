/*
 * Runs the CalSelector service against a live database. setUp loads the frame tables from
 * test_ist.sql and stores the TEST.oca rules with a validity window. select() then asks a
 * CalSelectorServiceImpl in DYNAMIC_ONLY mode for the calibrations of the given science frames.
 * The tests check which calibration frames are chosen, the messages for incomplete or uncovered
 * frames, how associations are stored in and replaced in the bookkeeping tables, and some Util
 * helpers. All tests share the static JdbcTemplate and whatever rows setUp and earlier tests leave
 * in the database.
 */
package org.renvivel.calselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.calselector.dal.ColumnMetadataDAOImpl;
import org.renvivel.calselector.dal.NightLogsDAOImpl;
import org.renvivel.calselector.dal.OCARulesDAOImpl;
import org.renvivel.calselector.dal.StaticAssociationsDAOImpl;
import org.renvivel.calselector.domain.AssociationInformation;
import org.renvivel.calselector.domain.RulesObject;
import org.renvivel.calselector.service.CalSelectorService;
import org.renvivel.calselector.service.CalSelectorServiceImpl;
import org.renvivel.calselector.util.Util;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Calibrations selected for raw science frames of the example instrument TEST (rules TEST.oca,
 * frames test_ist.sql) through the database reached by its jTDS URL, as the CalSelector does.
 */
public class CalSelectorTest {

    /**
     * Set once in setUp and used by every test and helper.
     */
    private static JdbcTemplate jt;

    @BeforeClass
    public static void setUp() throws Exception {
        DriverManagerDataSource ds = new DriverManagerDataSource("net.sourceforge.jtds.jdbc.Driver",
            "jdbc:jtds:sybase://localhost:4100/obs_metadata", "cs", "cs");
        jt = new JdbcTemplate(ds);
        // Lines starting with -- are removed first (multiline mode makes ^ and $ match at each
        // line), then the script is split on semicolons; blank pieces, such as the one after the
        // last semicolon, are skipped.
        for (String st : resource("test_ist.sql").replaceAll("(?m)^--.*$", "").split(";")) {
            if (st.trim().length() > 0)
                jt.execute(st);
        }
        RulesObject rules = new RulesObject();
        rules.setInstrument("TEST");
        rules.setRules(new StringBuffer(resource("TEST.oca")));
        // Start and stop bound the period in which these rules are found;
        // framesOutsideTheRulesValidity uses a frame later than stop.
        rules.setStart(Timestamp.valueOf("2010-01-01 00:00:00"));
        rules.setStop(Timestamp.valueOf("2011-01-01 00:00:00"));
        new OCARulesDAOImpl(jt).save(rules);
    }

    private static String resource(String name) throws Exception {
        // Reads the named resource under /calselector in the platform charset and closes the
        // stream in finally, even when reading fails.
        InputStream in = CalSelectorTest.class.getResourceAsStream("/calselector/" + name);
        try {
            return IOUtils.toString(in);
        } finally {
            in.close();
        }
    }

    private static Map<String, AssociationInformation> select(String... dpIds) throws Exception {
        // A new service is built on every call, so no service state carries between tests.
        CalSelectorService service = new CalSelectorServiceImpl(CalSelectorService.AssociationMode.DYNAMIC_ONLY,
            new OCARulesDAOImpl(jt), new ColumnMetadataDAOImpl(jt), new NightLogsDAOImpl(jt), jt, false, 4);
        // A sorted set: repeated ids collapse, and the order of the arguments does not matter.
        SortedSet<String> set = new TreeSet<String>();
        for (String dpId : dpIds)
            set.add(dpId);
        return service.rawScience2RawCalib(set);
    }

    /**
     * Collects the frame ids of every association's input files into one list; an id shared by two
     * associations appears twice.
     */
    private static List<String> associated(AssociationInformation info) {
        List<String> files = new ArrayList<String>();
        for (AssociationInformation a : info.getAssociations())
            files.addAll(a.getInputFiles().keySet());
        return files;
    }

    @Test
    public void selectsTheNearestBiasesAndTheFlatOfTheFilter() throws Exception {
        AssociationInformation info = select("TEST.2010-03-01T01:00:00.000").get("TEST.2010-03-01T01:00:00.000");
        assertTrue(info.toString(), info.isComplete());
        List<String> files = associated(info);
        // Four frames are expected: the two biases of the science frame's night and the flat of
        // its filter. The checks below name them and exclude a bias of another night and a flat of
        // another filter.
        assertEquals(files.toString(), 4, files.size());
        assertTrue(files.contains("TEST.2010-02-28T19:00:00.000"));
        assertTrue(files.contains("TEST.2010-02-28T19:02:00.000"));
        assertFalse("bias of another night", files.contains("TEST.2010-02-20T20:00:00.000"));
        assertTrue(files.contains("TEST.2010-02-28T20:00:00.000"));
        assertFalse("flat of another filter", files.contains("TEST.2010-02-28T20:10:00.000"));
    }

    @Test
    public void aMissingCalibrationMakesTheAssociationIncomplete() throws Exception {
        AssociationInformation info = select("TEST.2010-03-01T02:00:00.000").get("TEST.2010-03-01T02:00:00.000");
        assertFalse(info.isComplete());
        // The message gives the category, the science frame id, and the requested and found
        // counts.
        assertEquals("[Missing FLAT for TEST.2010-03-01T02:00:00.000: requested 1, found 0]",
            info.getMessages().toString());
    }

    @Test
    public void framesOutsideTheRulesValidityAreNotAssociated() throws Exception {
        // The row is inserted after the rules' stop and stays in the table for later tests.
        jt.update("INSERT INTO obs_metadata.test_raw VALUES ('TEST.2011-05-01T01:00:00.000', 55682.041667,"
            + " 'SCIENCE', 'OBJECT', 'R', '2011-05-01T00:59:00')");
        AssociationInformation info = select("TEST.2011-05-01T01:00:00.000").get("TEST.2011-05-01T01:00:00.000");
        assertFalse(info.isComplete());
        assertEquals("[No association information found about this file]", info.getMessages().toString());
    }

    @Test
    public void storedAssociationsAreLinkedToTheirFramesByTheNewId() throws Exception {
        // as CalSelector -s does: each frame's raw2assoc row takes the id of its assoc_files row (@@identity)
        jt.update("DELETE FROM bookkeeping..raw2assoc WHERE dp_id LIKE 'TEST.2010-03-01T0%'");
        Map<String, AssociationInformation> infos = select("TEST.2010-03-01T01:00:00.000", "TEST.2010-03-01T02:00:00.000");
        new CalSelectorServiceImpl(CalSelectorService.AssociationMode.DYNAMIC_ONLY, new OCARulesDAOImpl(jt),
            new ColumnMetadataDAOImpl(jt), new NightLogsDAOImpl(jt), jt, false, 4).storeAssociations(infos);
        String query = "SELECT a.complete FROM bookkeeping..assoc_files a, bookkeeping..raw2assoc r"
            + " WHERE r.assoc_id = a.assoc_id AND r.dp_id = ?";
        // complete is 1 for the frame with all calibrations and 0 for the one missing its flat.
        assertEquals(1, jt.queryForInt(query, new Object[] {"TEST.2010-03-01T01:00:00.000"}));
        assertEquals(0, jt.queryForInt(query, new Object[] {"TEST.2010-03-01T02:00:00.000"}));
    }

    @Test
    public void anOverwrittenAssociationReplacesTheOldOne() throws Exception {
        // AssociationsHarvester with output.mode=DB and overwrite=true
        Map<String, AssociationInformation> infos = select("TEST.2010-03-01T01:00:00.000");
        StaticAssociationsDAOImpl dao = new StaticAssociationsDAOImpl(jt);
        dao.save(infos);
        // Saving and then deleteAndSave of the same infos must leave one raw2assoc row and one
        // linked assoc_files row, not two.
        dao.deleteAndSave(infos);
        assertEquals(1, jt.queryForInt("SELECT count(*) FROM bookkeeping..raw2assoc WHERE dp_id = ?",
            new Object[] {"TEST.2010-03-01T01:00:00.000"}));
        assertEquals(1, jt.queryForInt("SELECT count(*) FROM bookkeeping..assoc_files a, bookkeeping..raw2assoc r"
            + " WHERE r.assoc_id = a.assoc_id AND r.dp_id = ?", new Object[] {"TEST.2010-03-01T01:00:00.000"}));
    }

    @Test
    public void nightsRunFromNoonToNoon() throws Exception {
        // A frame at 19:00 and one at 01:00 the next day belong to the same night, while a frame
        // at 13:00 does not: nights are split at noon.
        assertEquals(Util.extractDate("TEST.2010-02-28T19:00:00.000"), Util.extractDate("TEST.2010-03-01T01:00:00.000"));
        assertFalse(Util.extractDate("TEST.2010-03-01T13:00:00.000").equals(Util.extractDate("TEST.2010-03-01T01:00:00.000")));
        // A whole MJD gives midnight UTC of its day, so the expected value is the local-midnight
        // Timestamp minus the default zone's offset at that instant.
        assertEquals(Timestamp.valueOf("2010-03-01 00:00:00").getTime() - java.util.TimeZone.getDefault()
            .getOffset(Timestamp.valueOf("2010-03-01 00:00:00").getTime()), Util.fromMjd(55256.0).getTime());
    }

    @Test
    public void onlyAbsWithAScienceFrameAreScienceAbs() {
        // The SCIENCE_IMG category of the RAWFILE line is what separates these two blocks.
        assertTrue(Util.isScienceAb("RECIPE\tr\nRAWFILE\t/raw/TEST.2010-03-01T01:00:00.000.fits\tSCIENCE_IMG\n"));
        assertFalse(Util.isScienceAb("RECIPE\tr\nRAWFILE\t/raw/TEST.2010-02-28T19:00:00.000.fits\tBIAS\n"));
    }
}
