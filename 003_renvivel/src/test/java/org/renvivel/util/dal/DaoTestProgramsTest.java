/*
 * Runs two DAO test programs through their main methods against a live database and checks what
 * they leave behind. Each test seeds rows over a plain JDBC connection from connect and then calls
 * main. The first test reads the table back through the same statement. The second captures what
 * the program prints on standard output and counts the lines.
 */
package org.renvivel.util.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * The DAO test programs of util.dal, started from their main on the databases they name
 * (tempdb..mdfiles, ngastst1..ngas_files_safe), over the Sybase stand-in.
 */
public class DaoTestProgramsTest {

    /**
     * Loads the driver class by name before asking DriverManager for a connection, so that the
     * driver has registered itself. Each test opens its own connection and closes it as its last
     * step.
     */
    private static Connection connect() throws Exception {
        Class.forName("com.sybase.jdbc2.jdbc.SybDriver");
        return DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/ngastst1", "ngas", "ngas");
    }

    @Test
    public void mdFileProgramDeletesItsRow() throws Exception {
        Connection c = connect();
        Statement s = c.createStatement();
        s.executeUpdate("insert into tempdb..mdfiles (diskname, file_id) values ('diskname', 'file_id')");
        // A second row with the same disk name shows whether the program deletes only the row
        // whose file_id is 'file_id', rather than every row for the disk.
        s.executeUpdate("insert into tempdb..mdfiles (diskname, file_id) values ('diskname', 'other_id')");

        MdFileDAOSyb.main(new String[0]);

        // Exactly one row must remain for the disk, and it must be the other_id row.
        ResultSet rs = s.executeQuery("select file_id from tempdb..mdfiles where diskname = 'diskname'");
        assertTrue(rs.next());
        assertEquals("other_id", rs.getString(1));
        assertTrue(!rs.next());
        c.close();
    }

    @Test
    public void ngasFileSafeProgramListsTheFileByIdAndVersion() throws Exception {
        Connection c = connect();
        Statement s = c.createStatement();
        s.executeUpdate("insert into ngastst1..ngas_files_safe (file_id, file_version) values ('prova', 2)");
        s.executeUpdate("insert into ngastst1..ngas_files_safe (file_id, file_version) values ('prova', 1)");

        // System.out is swapped for a buffer with autoflush so the program's printed lines are
        // captured. The finally block restores the original stream even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            NgasFileSafeDAOSyb.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Trimming drops the trailing newline before splitting. Blank output would still give one
        // element, not zero, because "".split returns a one-element array.
        String[] lines = buf.toString().trim().split("\n");
        // version 2 by id and version, then by id alone (version 1 only)
        assertEquals(2, lines.length);
        c.close();
    }
}
