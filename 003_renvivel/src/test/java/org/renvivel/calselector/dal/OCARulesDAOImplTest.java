/*
 * Saves two consecutive FORS2 rules sets through OCARulesDAOImpl and reads them back. Lookup by
 * instrument and time picks the set whose [start, stop) holds the time. A set overlapping a saved
 * one, and a seven-character instrument name, both raise DAOException. Lookup by instrument alone
 * lists every set.
 */
package org.renvivel.calselector.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Timestamp;

import org.junit.Test;
import org.renvivel.calselector.domain.RulesObject;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The rules sets of obs_metadata..oca_rules: found by date within [start, stop), no overlapping
 * sets, no instrument name longer than 6.
 */
public class OCARulesDAOImplTest {

    /**
     * Both bounds are parsed by Timestamp.valueOf, so they must be in yyyy-mm-dd hh:mm:ss form.
     */
    private static RulesObject rules(String start, String stop, String text) {
        RulesObject r = new RulesObject();
        r.setInstrument("FORS2");
        r.setRules(new StringBuffer(text));
        r.setStart(Timestamp.valueOf(start));
        r.setStop(Timestamp.valueOf(stop));
        return r;
    }

    @Test
    public void savesAndFindsRulesByDateAndRefusesOverlaps() throws Exception {
        DriverManagerDataSource ds = new DriverManagerDataSource("com.sybase.jdbc2.jdbc.SybDriver",
            "jdbc:sybase:Tds:localhost:4100/obs_metadata", "cs", "cs");
        OCARulesDAO dao = new OCARulesDAOImpl(new JdbcTemplate(ds));
        dao.save(rules("2010-01-01 00:00:00", "2011-01-01 00:00:00", "if A then { B = 1; }"));
        dao.save(rules("2011-01-01 00:00:00", "2012-01-01 00:00:00", "if C then { D = 2; }"));

        // The instant shared by the two sets belongs to the later one, because stop is exclusive.
        assertEquals("if C then { D = 2; }",
            dao.get("FORS2", Timestamp.valueOf("2011-01-01 00:00:00")).getRules().toString());
        // No set starts at the later set's stop, so nothing is found.
        assertNull(dao.get("FORS2", Timestamp.valueOf("2012-01-01 00:00:00")));
        try {
            dao.save(rules("2010-06-01 00:00:00", "2010-07-01 00:00:00", "x"));
            fail("overlapping rules saved");
        } catch (DAOException e) {
            // expected
        }
        try {
            dao.get("INSTRUM", Timestamp.valueOf("2010-06-01 00:00:00"));
            fail("7-character instrument accepted");
        } catch (DAOException e) {
            // expected
        }
        // The refused overlapping set was not stored, so the count stays at two.
        assertEquals(2, dao.get("FORS2").size());
    }
}
