/*
 * Reads, writes, replaces and deletes the time_intervals rows that share one ti_id, mapping each
 * row to a TimeInterval's start, end and preference fields. Every method works through a Statement
 * supplied by the caller and builds its SQL by appending numbers into strings. The SELECT
 * qualifies the table with the database name loaded once in the static block, while inserts and
 * deletes use the bare table name and so resolve against the connection's current database. update
 * runs delete and then write, so the stored list is wholly replaced.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.util.Vector;

import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.persistence.Config;

/**
 * The TimeIntervalDBIO class has methods to read and write time interval information
 */

public class TimeIntervalDBIO {

    private static org.apache.log4j.Category stdlog_ = org.apache.log4j.Category.getInstance(TimeIntervalDBIO.class);
    private static String obrepDbName = null;

    static {
        // Resolved once at class load from the configuration for the ObservationBlock suffix, and
        // reused by every read.
        obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());
    }

    public static TimeInterval[] read(java.sql.Statement stmt, long ti_id)
            throws org.renvivel.ohs.utilities.ObjectIOException, IOException,
            java.sql.SQLException {
        Vector tis = new Vector();
        java.sql.ResultSet rs = null;
        // ti_index is not selected, so the array holds rows in whatever order the result set
        // returns them.
        String tiQuery =
                new StringBuffer("SELECT ").append(obrepDbName).append("..time_intervals.start_interval AS tiStartInterval,").append(obrepDbName).append("..time_intervals.end_interval AS tiEndInterval,").append(obrepDbName).append("..time_intervals.preference as tiPreference FROM ").append(obrepDbName).append("..time_intervals WHERE ").append(obrepDbName).append("..time_intervals.ti_id = ").append(ti_id).toString();

        stdlog_.debug(tiQuery);

        rs = stmt.executeQuery(tiQuery);

        while (rs.next()) {

            TimeInterval ti = new TimeInterval();
            ti.startTime = rs.getInt("tiStartInterval");
            ti.endTime = rs.getInt("tiEndInterval");
            ti.preference = rs.getInt("tiPreference");
            tis.addElement(ti);
        } /* end while more recs */
        rs.close();

        // With no matching rows this yields a zero-length array, not null.
        TimeInterval tiarray[] = new TimeInterval[tis.size()];
        tis.copyInto(tiarray);
        return tiarray;
    }

    public static void write(java.sql.Statement stmt, long ti_id, TimeInterval[] tis)
            throws java.sql.SQLException {
        StringBuffer sqlBuf = new StringBuffer();

        for (int ix = 0; ix < tis.length; ix++) {
            sqlBuf.setLength(0);

            sqlBuf.append(ti_id);
            sqlBuf.append(",");
            // The array position becomes ti_index, so the third element is stored with ti_index 2.
            sqlBuf.append(ix);
            sqlBuf.append(",");
            sqlBuf.append(tis[ix].startTime);
            sqlBuf.append(",");
            sqlBuf.append(tis[ix].endTime);
            sqlBuf.append(",");
            sqlBuf.append(tis[ix].preference);
            String tiQry = new StringBuffer("INSERT INTO time_intervals (ti_id, ti_index,start_interval,end_interval,preference) VALUES (").append(sqlBuf).append(')').toString();
            stdlog_.debug(tiQry);
            stmt.executeUpdate(tiQry);

        }

    }

    public static void update(java.sql.Statement stmt, long ti_id, TimeInterval ti[])
            throws java.sql.SQLException {
        // Deleting first keeps the write from adding a second set of rows with the same ti_index
        // values.
        delete(stmt, ti_id);
        write(stmt, ti_id, ti);
    }

    public static void delete(java.sql.Statement stmt, long ti_id)
            throws java.sql.SQLException {
        String del =
                new StringBuffer("DELETE FROM time_intervals WHERE ti_id = ").append(ti_id).toString();

        stdlog_.debug(del);

        stmt.executeUpdate(del);
    }
}
