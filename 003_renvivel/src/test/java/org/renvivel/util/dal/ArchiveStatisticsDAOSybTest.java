/*
 * Seeds four primary-archive rows and one secondary-archive row, then checks that fromPAToSA(40)
 * returns only the file that is both recent and missing from the secondary archive. The
 * sybase.h2.url property is set for the run and restored in finally, whether or not it had a value
 * before.
 */
package org.renvivel.util.dal;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The files of the primary archive not yet in the secondary one (ArchiveStatisticsDAOSyb.fromPAToSA):
 * "nfs.file_id = NULL" of the outer join and the 'dd MMM yyyy' date of the day the window opens, over
 * the Sybase stand-in with the column names in the case the query gives them (as its README command).
 */
public class ArchiveStatisticsDAOSybTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the seeding connection closes, so
     * the DAO sees the rows. DATABASE_TO_UPPER=FALSE keeps identifiers in the case given.
     */
    private static final String H2_URL =
        "jdbc:h2:mem:archivestatistics;MODE=MSSQLServer;DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";

    @Test
    public void listsTheRecentPrimaryArchiveFilesTheSecondaryLacks() throws Exception {
        String old = System.getProperty("sybase.h2.url");
        System.setProperty("sybase.h2.url", H2_URL);
        try {
            Class.forName("com.sybase.jdbc2.jdbc.SybDriver");
            Connection c = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/sara", "stats", "stats");
            Statement s = c.createStatement();
            // 3 days old falls inside the 40-day window; the 50-day-old row falls outside it.
            Timestamp recent = new Timestamp(System.currentTimeMillis() - 3 * 86400000L);
            Timestamp old50 = new Timestamp(System.currentTimeMillis() - 50 * 86400000L);
            // Timestamp.toString fills the quoted value in the 'yyyy-mm-dd hh:mm:ss.f' form.
            String insert = "insert into sara..pa_files values ('%s', '%s', 100)";
            s.executeUpdate(String.format(insert, "INS.MISSING", recent));
            s.executeUpdate(String.format(insert, "INS.SAFE", recent));
            s.executeUpdate(String.format(insert, "INS.OLD", old50));
            // This row is recent and has no secondary-archive row, yet it is not expected in the
            // single-row result.
            s.executeUpdate(String.format(insert, "INS_SPLIT", recent));
            s.executeUpdate("insert into ngas..ngas_files_safe (file_id, file_version) values ('INS.SAFE', 1)");
            c.close();

            ArchiveStatisticsDAO dao = new ArchiveStatisticsDAOSyb("localhost:4100", "stats", "stats",
                "observations..data_products", "sara..dts_files", "sara..dts_files_pastage", "sara..pa_files",
                "ngas..ngas_files_safe", "sara..transfer_requests", "sara..usb_disk_files");
            List<Map<String, String>> missing = dao.fromPAToSA(40);
            assertEquals(1, missing.size());
            // INS.SAFE is excluded by its secondary-archive row, and INS.OLD by its age.
            assertEquals("INS.MISSING", missing.get(0).get("file_id"));
        } finally {
            // A property that was unset before is cleared rather than set to null, which
            // System.setProperty would reject.
            if (old == null)
                System.clearProperty("sybase.h2.url");
            else
                System.setProperty("sybase.h2.url", old);
        }
    }
}
