/*
 * Command-line tool that overwrites the image data of the finding charts listed in a file with the
 * bytes of dummy_finding_chart.jpg. main loads DBASE.URL, DBASE.USER and DBASE.PASSWORD from db.cf
 * in the working directory and computes the CRC32 of the image once. It then calls
 * updateFindingChartContents for each id line over a single pooled connection, and that call also
 * sets last_mod_date to the current time.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;
import java.util.zip.CRC32;

import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.FindingChart;

public class UpdateFCS {

  /**
   * Replaces the data and checksum of the finding chart with the given id.
   */
  public static void updateFindingChartContents(Connection conn, long fcId, FindingChart fcChart)
      throws ObjectIOException,SQLException  {
    String updText = "UPDATE finding_charts set fc_data = ?,fc_checksum = ?,last_mod_date = ? where fc_id = ?";
    ByteArrayInputStream instream = new ByteArrayInputStream(fcChart.getFcData());
    PreparedStatement stmt = conn.prepareStatement(updText);
    // available() on a ByteArrayInputStream counts the unread bytes, here the whole array, so the
    // full chart is bound.
    stmt.setBinaryStream(1, instream,instream.available());
    stmt.setLong(2,fcChart.getCheckSum());
    stmt.setLong(3, Convert.getCurrentTime());
    stmt.setLong(4, fcId);
    stmt.execute();
    stmt.close();
  }

  public static void main(String[] args) {
    // Read the database properties
    Properties properties = new Properties();
    try {
      // If db.cf cannot be read, the error is only printed and the three properties below are then
      // null.
      properties.load(new FileInputStream("db.cf"));
    } catch (IOException e) {
      e.printStackTrace();
    }
    // The database parameters
    String url = properties.getProperty("DBASE.URL");
    String password = properties.getProperty("DBASE.PASSWORD");
    String user = properties.getProperty("DBASE.USER");
    System.out.println("URL " + url);
    System.out.println("Password " + (password != null ? "****" : null));
    System.out.println("User " + user);
    // Check that there is exactly one command line parameter which is the file
    // containing a list of the ids for the FC that need updating
    System.out.println("Fc IDs length " + args.length);
    if (args.length != 1) {
      System.out.println("Please specify fc_id file name in command line");
      // Exits with status 0 even on this usage error.
      System.exit(0);
    }
    File fcIdList = new File(args[0]);
    if (!fcIdList.exists()) {
      System.out.println("List of finding chartt ids file does not exist");
      System.exit(0);
    }
    File f = new File("dummy_finding_chart.jpg");
    if (!f.exists()) {
      System.out.println("JPEG does not exist.");
      System.exit(0);
    }
    try {
      byte[] bData = FileIOUtils.readBinaryFile(f.getAbsolutePath());
      FindingChart fc = new FindingChart();
      // The checksum is the CRC32 of the same bytes that are stored, so fc_checksum matches
      // fc_data on each updated row.
      CRC32 rc = new CRC32();
      rc.update(bData);
      fc.setFcData(bData);
      fc.setCheckSum(rc.getValue());
      System.out.println("Binary Data Length " + bData.length);
      System.out.println("Checksum " + rc.getValue());
      // Set up the stream to read the file
      LineNumberReader reader = new LineNumberReader(new FileReader(fcIdList.getAbsolutePath()));
      Connection con = ConnectionPool.getPool().acquireConnection(url,user,password);
      // Each line must hold one id, with spaces around it allowed. A blank or non-numeric line
      // throws NumberFormatException, which no catch here handles.
      while(reader.ready()) {
        String s = reader.readLine().trim();
        long fcId = new Long(s);
        System.out.println("Processing finding chart " +  fcId);
        // No commit is issued, so each update persists only if the pooled connection is in
        // auto-commit mode.
        updateFindingChartContents(con,fcId,fc);
      }
      ConnectionPool.getPool().releaseConnection(con);
    } catch (IOException e) {
      System.out.println("Error Reading jpeg file exiting application");
      System.exit(0);
    } catch (SQLException e) {
      e.printStackTrace();
    } catch (ObjectIOException e1) {
      e1.printStackTrace();
    }
  }
}
