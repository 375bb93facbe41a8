/*
 * Command-line entry point that loads settings from the arguments and then ingests one package. It
 * first stops with exit status -1 unless both the package root and the acquisition date are set.
 * It then drives one PackageIngester in this order: connect, name the tables and id procedure, set
 * the text-size limit and the report extensions, and ingest for the configured run id and
 * instrument. The ingest result becomes the exit status, and any exception is logged and exits
 * with -1.
 */
package org.renvivel.packageselector;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.log4j.Logger;
import org.renvivel.packageselector.util.PackageIngester;

public class pkgIngest
{

  static final Logger logger = Logger.getLogger(pkgIngest.class);
  
  /**
   * @param args
   */
  public static void main(String[] args) {
    
    final PSConfiguration config = new PSConfiguration();
    
    try {
      
      // Any exception from reading the arguments lands in the catch below and exits with -1 before
      // the database is touched.
      config.initConfig(args);
      
      //check if required parameters have been set by the user
      String propValue = config.getString("ps.ingest.package.root"); 
      // The literal string "NULL" is the value treated as not set. A null return would throw on
      // equals and also end in the catch with -1.
      if (propValue.equals("NULL")) {
        logger.fatal("pkgIngest::main - Missing required parameter -p|--package-root");
        System.exit(-1);
      }
      
      propValue = config.getString("ps.ingest.acquire.date");
      if (propValue.equals("NULL")) {
          logger.fatal("pkgIngest::main - Missing required parameter -a|--acq-date");
          System.exit(-1);
        }
      
      final PackageIngester pi = new PackageIngester();
      
      // Connect to the DB
      pi.connect(config.getString("ps.database.url"), 
                 config.getString("ps.database.username"),
                 config.getString("ps.database.password"));
      
      // Configure table and column names
      pi.configureTables(config.getString("ps.database.table.packageinfo"),
                         config.getString("ps.database.table.packagereports"),
                         config.getString("ps.database.table.packagefiles"),
                         config.getString("ps.database.table.obs.dataproducts"),
                         config.getString("ps.database.table.calib.dataproducts"),
                         config.getString("ps.database.table.packageauxfiles"),
                         config.getString("ps.database.table.ngasfiles"),
                         config.getString("ps.database.unique.id.procedure"));

      // Configure maximum text size
      pi.setMaxTextSize(config.getInteger("ps.database.max.textsize"));

      // Files of the package other than the headers are ingested as reports when their extension is listed
      pi.setAllowedExtensionsForReports(new HashSet<String>(Arrays.asList(config.getString("ps.ingest.report.extensions").split(","))));
      
      // Ingest package
      int result = pi.ingest(config.getString("ps.run.id"),
                              config.getString("ps.instrument"),
                              config.getString("ps.ingest.package.root"),
                              config.getString("ps.ingest.acquire.date"));
      
      // Zero is read as success, but whatever ingest returns is passed unchanged to System.exit,
      // so callers see the ingester's own code.
      if (result == 0) 
        logger.info("pkgIngest::main - Successfully ingested run_id " 
                    + config.getString("ps.run.id"));
      else
        logger.error("pkgIngest::main - Problems found ingesting run_id " 
              + config.getString("ps.run.id"));
      
      System.exit(result);
        
    } 
    catch (Exception e) 
    {
      // Only the message is logged, without a stack trace; an exception with no message logs the
      // text null.
      logger.error("pkgIngest::main - " + e.getMessage());
      System.exit(-1);
    }
  }

}
