/*
 * Writes one audit record through AuditToDB, reads it back by date range from the database set on
 * DBdataHelper's shared instance, and checks that a failing read yields null.
 */
package org.renvivel.ohs.phase2.apps.ot.configreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.persistence.DBdataHelper;

/**
 * The OT's audit trail: records written to the obrep2 audit table (database stand-in) are read
 * back by date range.
 */
public class AuditToDBTest {

    /**
     * The helper is a singleton, so each test points it at the database and the connection is
     * reset afterwards.
     */
    @Before
    public void connect() {
        DBdataHelper.getInstance().initializeConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "ot", "ot");
    }

    @After
    public void disconnect() {
        DBdataHelper.getInstance().initializeConnection(null, null, null);
    }

    @Test
    public void recordIsReportedWithinItsDateRange() {
        AuditToDB audit = new AuditToDB();
        // One millisecond on either side of the write, so the range brackets the record's time.
        Date before = new Date(System.currentTimeMillis() - 1);
        audit.record("Push-pull factor", "OT", "nightastro", "queue P99 factor 2 set by O'Neil");
        Date after = new Date(System.currentTimeMillis() + 1);

        String[][] rows = audit.reportByDate(before, after);
        // Columns 1 to 4 hold the four recorded values; column 0 is not checked.
        assertEquals(1, rows.length);
        assertEquals("Push-pull factor", rows[0][1]);
        assertEquals("OT", rows[0][2]);
        assertEquals("nightastro", rows[0][3]);
        assertEquals("queue P99 factor 2 set by O'Neil", rows[0][4]);

        // a range that ends before the record finds nothing
        assertEquals(0, audit.reportByDate(new Date(0), new Date(before.getTime() - 60000)).length);
    }

    @Test
    public void reportIsNullWhenTheDatabaseCannotBeRead() {
        // A failure to read gives null, not an empty array.
        DBdataHelper.getInstance().initializeConnection("jdbc:sybase:Tds:localhost:4100/noauditdb", "ot", "ot");
        assertNull(new AuditToDB().reportByDate(new Date(0), new Date()));
    }
}
