/*
 * Command-line entry point that prints a package's file tree and size. It loads settings from the
 * arguments, connects a PackageViewer to the database, names its tables and sets the text-size
 * limit. It finds the package for the run id and instrument within a date window and renders it in
 * the configured view mode. It logs the tree and size at debug level, then writes the tree, the
 * archived file count and the size to stdout. Exit status is 0 on success and -1 for any
 * exception.
 */
package org.renvivel.packageselector;

import java.sql.Timestamp;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.renvivel.packageselector.util.PackageViewer;

public class pkgView
{

  static final Logger logger = Logger.getLogger(pkgView.class);
  
  /**
   * @param args
   */
  public static void main(String[] args) {
    
    final PSConfiguration config = new PSConfiguration();
    
    try {
      
      config.initConfig(args);
      
      //initialize package viewer
      final PackageViewer pv = new PackageViewer();
      
      // Connect to the DB
      pv.connect(config.getString("ps.database.url"), 
                 config.getString("ps.database.username"),
                 config.getString("ps.database.password"));
      
      // Configure table and column names
      pv.configureTables(config.getString("ps.database.table.packageinfo"),
          config.getString("ps.database.table.packagereports"),
          config.getString("ps.database.table.packagefiles"),
          config.getString("ps.database.table.obs.dataproducts"),
          config.getString("ps.database.table.calib.dataproducts"),
          config.getString("ps.database.table.packageauxfiles"),
          config.getString("ps.database.table.ngasfiles"),
          config.getString("ps.database.unique.id.procedure"));
      
      // Configure maximum text size
      pv.setMaxTextSize(config.getInteger("ps.database.max.textsize"));
      
      // Convert startDate and stopDate strings to Timestamp
      final Timestamp startDate = Timestamp.valueOf(config.getString("ps.view.start.date") + " 00:00:00");
      final Timestamp stopDate;
      // NOW means the current time. Otherwise the yyyy-mm-dd value is pinned to midnight, and a
      // badly formatted value throws from Timestamp.valueOf into the catch.
      if (config.getString("ps.view.stop.date").equals("NOW")) {
        stopDate = new Timestamp(System.currentTimeMillis()); 
      } else {
        stopDate = Timestamp.valueOf(config.getString("ps.view.stop.date") + " 00:00:00");
      }
      
      //display the package
      final org.renvivel.util.dal.Package pkg = pv.find(config.getString("ps.run.id"),
                                  config.getString("ps.instrument"),
                                  startDate,
                                  stopDate);
      //the next call will build the file tree
      final String tree = pkg.toString(org.renvivel.util.dal.Package.ViewMode.valueOf(config.getString("ps.view.mode"))).toString();
     
      // Extract package size and make it human readable
      final Long pkgSize = pv.getSize(pkg);
      // Bytes are scaled by 1e-9 into decimal gigabytes and formatted with at most two decimals,
      // with the text around #.## kept literally. For example, 1234567890 bytes gives Package size
      // is 1.23GB, while 500000000 gives Package size is .5GB because # allows no leading zero. A
      // null size would throw on longValue.
      final String size = new DecimalFormat("Package size is #.##GB").format(pkgSize.longValue() * 1e-9);
      
      // Log package tree
      logger.debug("pkgView::main - " + tree);
      logger.debug("pkgView::main - " + size);
      
      // Display package tree and size on stdout
      System.out.println(tree);
      System.out.println("----------------------------------------------");
      // Counts the entries of the package's file id collection; the count is printed between the
      // tree and the size.
      System.out.println("Number of archived files: " + pkg.getFileIds().size());
      System.out.println(size);
      
      System.exit(0);
        
    } 
    catch (Exception e) 
    {
      // Errors end here with only the message logged. These include an unknown ps.view.mode name,
      // which makes ViewMode.valueOf throw, and a date in the wrong format.
      logger.error("pkgView::main - " + e.getMessage());
      System.exit(-1);
    }
  }

}
