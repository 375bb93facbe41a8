/*
 * Overwrites the stored image data of finding charts with the contents of one image file. main
 * reads database settings from db.cf and loads dummy_finding_chart.jpg from the working directory.
 * It computes the file's CRC-32 and places the bytes and checksum in a single FindingChart. It
 * then reads finding chart ids, one per line, from the file named on the command line and passes
 * each id with that same chart to updateFindingChartContents over one pooled connection.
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

/**
 * A utility to update the data in the finding_charts data column.
 */
public class UpdateFCS
{ 
  /**
   * Updates the contents of a finding chart.
   */
  public static  void updateFindingChartContents(Connection conn,long fcId, FindingChart fcChart) 
                                                throws ObjectIOException,SQLException {
    
    // The four placeholders are filled in order: image bytes, checksum, modification time and the
    // id of the row to change; an id that matches no row changes nothing.
    String updText = "UPDATE finding_charts set fc_data = ?," +
                        "fc_checksum = ?,last_mod_date = ? where fc_id = ?";
                          
    ByteArrayInputStream instream = new ByteArrayInputStream(fcChart.getFcData());
    PreparedStatement stmt = conn.prepareStatement(updText);
    // For a ByteArrayInputStream, available() returns the bytes not yet read, so the full length
    // of the chart data is passed as the stream length.
    stmt.setBinaryStream(1,instream,instream.available());
      
    stmt.setLong(2,fcChart.getCheckSum());
    stmt.setLong(3,Convert.getCurrentTime());
    stmt.setLong(4,fcId);
    
    // No commit is issued here, so whether the update is kept depends on the commit mode of the
    // caller's connection.
    stmt.execute();
    stmt.close();
    
  }
  
  public static void main(String[] args) {
    
            
    Properties properties = new Properties();
        try
        {
            // If db.cf cannot be read, the trace is printed and execution continues, so the three
            // settings below are null.
            properties.load(new FileInputStream("db.cf"));
        } catch (IOException e)
        {
            e.printStackTrace();
        }
   String url = properties.getProperty("DBASE.URL");
   String password = properties.getProperty("DBASE.PASSWORD");
   String user = properties.getProperty("DBASE.USER");
   
   System.out.println("URL " + url);
   // The password itself is never printed
   System.out.println("Password " + (password == null ? null : "********"));
   System.out.println("User " +user);
   System.out.println("Fc IDs length " + args.length);
    
   // Exactly one argument is accepted; any other count prints a message and exits with status 0.
   if (args.length != 1) {
     System.out.println("Please specify fc_id file name in command line");
     System.exit(0);
   }
   
   
   File fcIdList = new File(args[0]);
   if (!fcIdList.exists()) {
     System.out.println("List of finding chartt ids file does not exist");
     System.exit(0);
   }
   
   // Get the jpeg and copy in the bytes into the finding chart object
   File f = new File("dummy_finding_chart.jpg");
    if (!f.exists()) {
     System.out.println("JPEG does not exist.");
     System.exit(0);
    }
    try {
    byte[] bData = FileIOUtils.readBinaryFile(f.getAbsolutePath());
      
    FindingChart fc = new FindingChart();
    // The checksum is the CRC-32 of the whole file, a value from 0 to 4294967295 held in a long;
    // it is computed once and stored with every chart updated.
    CRC32 rc = new CRC32();
    rc.update(bData);
    fc.setFcData(bData);
    fc.setCheckSum(rc.getValue());
    System.out.println("Binary Data Length " + bData.length);
    System.out.println("Checksum " + rc.getValue());
  
    LineNumberReader reader = new LineNumberReader(new FileReader(fcIdList.getAbsolutePath()));
   
    
    Connection con = ConnectionPool.getPool().acquireConnection(url,user,password);
    
    // Each line must hold one decimal id, with surrounding spaces allowed; for example a line " 42
    // " updates the row with fc_id 42.
    while (reader.ready()) {
     String s = reader.readLine().trim();
     long fcId = new Long(s).longValue();
     System.out.println("Processing finding chart " + fcId);
       
     // The same FindingChart is passed for every id, so each listed row receives identical bytes
     // and checksum.
     UpdateFCS.updateFindingChartContents(con,fcId,fc);
     
    }
    ConnectionPool.getPool().releaseConnection(con);
    
  
    } catch (IOException e) {
      // An IOException from reading either the image or the id list ends the program here with
      // status 0.
      System.out.println("Error Reading jpeg file exiting application");
      System.exit(0);
    } catch (SQLException e){
      e.printStackTrace();
    } catch (ObjectIOException e) {
      e.printStackTrace();
    }
  }

}
