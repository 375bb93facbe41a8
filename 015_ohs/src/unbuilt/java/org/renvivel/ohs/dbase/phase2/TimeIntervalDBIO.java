package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectIOException;

/**
 * TimeIntervalDBIO is a factory class that creates and manipulates a list of
 * TimeInterval objects.
 * <p>
 * This class provides methods to write and read TimeInterval objects
 * to and from one table  (time_intervals) on the OBSERVATION
 * REPOSITORY database.
 *
 */
public class TimeIntervalDBIO {


    // get the OBSERVATION REPOSITORY database name
    private static String obrepDbName =
               Config.getCfg().getDbName(ObservationBlock.getSuffix());

    /**
     * Read the persistent data in the DFS database and write it to
     * a new list.
     *
     * @param tiId the time interval identifier.
     * @return The time intervals read from the database.
     */
    public static TimeInterval[] read(Statement sql, long tiId)
           throws ObjectIOException,
           IOException, SQLException {

        // declare vars
        Vector v = new Vector();
        ResultSet rs = null;


        // create str
        String str = "SELECT " +
                 obrepDbName+  "..time_intervals.start_interval AS tiStartInterval," +
                 obrepDbName+ "..time_intervals.end_interval AS tiEndInterval," +
                 obrepDbName+ "..time_intervals.preference as tiPreference" +
                 " FROM"+ " " +
                 obrepDbName+ "..time_intervals"+ 
                 " WHERE"+ " " + 
                 obrepDbName+ "..time_intervals.ti_id = " + tiId;


        // show
        System.out.println(str);


        // execute the query
        rs = sql.executeQuery(str);

        while (rs.next()) {

            TimeInterval timeInterval = new TimeInterval();

            // Columns are read as int and null columns become 0.
            timeInterval.startTime = rs.getInt("tiStartInterval");
            timeInterval.endTime = rs.getInt("tiEndInterval");
            timeInterval.preference = rs.getInt("tiPreference");

            v.addElement(timeInterval);

        }
        // close resultset
        rs.close();


        // create array to hold TimeInterval objects
        TimeInterval[] timeIntervals = new TimeInterval[v.size()];

        // No ORDER BY is used, so the array order follows whatever the database returns, not
        // ti_index.
        v.copyInto(timeIntervals);

        // An identifier with no rows gives an empty array, never null.
        return timeIntervals;
    }


    /**
     * Write the persistent data in the persistent object to the DFS database.
     *
     * @param tiId The time interval identifier.
     * @param timeInterval The List containing the TimeIntervals of the
     * persistent object.
     */
    public static void write(Statement sql, long tiId,
                             TimeInterval[] timeInterval)
           throws SQLException {

        // parametes for string buffer
        StringBuffer sb = new StringBuffer();

        // A null array throws here, after update has already deleted the old rows.
        for (int i = 0; i < timeInterval.length; i++) {

            sb.setLength(0);
            sb.append(tiId);
            sb.append(",");
            // ti_index is the array position, so the stored order follows the array.
            sb.append(i); // serial no
            sb.append(",");
            sb.append(timeInterval[i].startTime);
            sb.append(",");
            sb.append(timeInterval[i].endTime);
            sb.append(",");
            sb.append(timeInterval[i].preference);


            // String for insert
            String str = "INSERT INTO time_intervals (ti_id, ti_index," +
                    "start_interval,end_interval,preference)" +
                    " VALUES (" + sb + ")";

            // display to the user
            System.out.println(str);

            // execute str
            sql.executeUpdate(str);
        }
    }

    /**
     * Update the persistent data in the persistent object.
     * <p>
     * The data is updated to the
     * database by first deleting old List data associated with this
     * time interval identifier, then a new set of List data is written to the
     * database.
     *
     * @param tiId the time interval identifier.
     * @param timeInterval The List of time intervals of the persistent object.
     */
    public static void update(Statement sql, long tiId,
                              TimeInterval[] timeInterval)
           throws SQLException {

        // Delete precedes write so stored intervals are replaced, not appended; a failed write
        // leaves fewer rows than before unless a transaction covers both.
        delete(sql, tiId);
        write(sql, tiId, timeInterval);
    }

    /**
     * Delete the persistent data in the persistent object from the database.
     *
     * @param tiId the time interval identifier.
     */
    public static void delete(Statement sql, long tiId)
           throws SQLException {

        // set the delete statment
        String sqlCmd = "DELETE FROM time_intervals WHERE ti_id = " +
                tiId;

        // display for the user
        System.out.println(sqlCmd);

        // execute delete
        sql.executeUpdate(sqlCmd);
    }
}
