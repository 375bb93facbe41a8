/*
 * Runs the subpanel distribution for period 64, then reads each period-64 programme's stored
 * subpanel straight from the database in id order. It expects the two panel-B programmes to have
 * received subpanels 1 and 2. The finally block sets those subpanels back to NULL so that the test
 * can run again.
 */
package org.renvivel.ohs.phrs;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * OpcSubpanel's main: the UT programmes of period 64 of each panel are given the OPC subpanels in
 * turn and stored (the stand-in's opc63 rows of 015: 064.B-0005 and 064.B-0006, panel B).
 */
public class OpcSubpanelTest {

    @Test(timeout = 30000)
    public void theProgrammesOfAPanelGetTheSubpanelsInTurn() throws Exception {
        PhrsBusinessObjectSql.setConnectionParams("localhost", "4100", "phrs", "phrs");
        OpcSubpanel.distributeToOpcSubpanels(64, true);
        Connection c = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/opc63", "phrs", "phrs");
        try {
            ResultSet rs = c.createStatement().executeQuery(
                "SELECT proposalID, opc_subpanel FROM opc63..obs_programmes WHERE period = 64 ORDER BY id");
            // Each row becomes "proposalID:subpanel ", for example "064.B-0005:1 ", so one string
            // compare checks both the order and the values.
            StringBuffer got = new StringBuffer();
            while (rs.next())
                got.append(rs.getString(1)).append(':').append(rs.getInt(2)).append(' ');
            assertEquals("064.B-0005:1 064.B-0006:2 ", got.toString());
        } finally {
            c.createStatement().executeUpdate("UPDATE opc63..obs_programmes SET opc_subpanel = NULL WHERE period = 64");
            c.close();
        }
    }
}
