/*
 * Runs the distribution for period 66 against a database on localhost port 4100. It then reads the
 * rated rows directly through JDBC and compares them as user/run/pr_flag strings, ordered by run.
 */
package org.renvivel.ohs.phrs.viewpro;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * ViewPro's OPC distribution (ProgDistributionManagerImpl -referees): each programme of a subpanel
 * goes to a referee of that subpanel who is none of its applicants, stored as the runs' primary
 * rating. The stand-in's opc63 rows of 015: Rossi (MR, subpanel 1) is a Co-I of 066.A-0001.
 */
public class ProgDistributionManagerImplTest {

    @Test(timeout = 30000)
    public void refereesGetTheProgrammesOfTheirSubpanelButNotTheirOwn() throws Exception {
        PhrsBusinessObjectSql.setConnectionParams("localhost", "4100", "phrs", "phrs");
        new ProgDistributionManagerImpl().distributeAllToReferees(66);

        Connection c = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/opc63", "phrs", "phrs");
        try {
            ResultSet rs = c.createStatement().executeQuery(
                "SELECT user_id, run_id, pr_flag FROM opc63..rated ORDER BY run_id");
            List rows = new ArrayList();
            while (rs.next())
                rows.add(rs.getInt(1) + "/" + rs.getInt(2) + "/" + rs.getInt(3));
            // Each run gets exactly one rated row, and that row is primary: run 21 goes to user
            // 106 and run 31 to user 105.
            assertEquals("[106/21/1, 105/31/1]", rows.toString());
        } finally {
            Statement st = c.createStatement();
            // Clears every row of the rated table whatever the outcome, so the next run of the
            // test starts from an empty table.
            st.executeUpdate("DELETE FROM opc63..rated");
            c.close();
        }
    }
}
