/*
 * Command-line entry point that fetches one package. After loading settings from the arguments and
 * requiring a request id, it builds a PackageRetriever from the configured host, port, working and
 * destination directories, request id and release-date flag. It connects the retriever to the
 * database, names its tables and sets the text-size limit. It then calls retrieve with the run id,
 * instrument, a date window and the archive, email and proposal-period settings. Success logs the
 * returned file's absolute path and exits with 0; any exception is logged and exits with -1.
 */
package org.renvivel.packageselector;

import java.io.File;
import java.sql.Timestamp;

import org.apache.log4j.Logger;
import org.renvivel.packageselector.util.PackageRetriever;

/**
 * The Package Retriever class. 
 * 
 */
public class pkgRetrieve
{

  static final Logger logger = Logger.getLogger(pkgRetrieve.class);
  
  /**
   * @param args
   */
  public static void main(String[] args) {
    
    final PSConfiguration config = new PSConfiguration();
    
    try {
      
      config.initConfig(args);
      
      //check if required parameter have been set by the user
      String propValue = config.getString("ps.request.id"); 
      // Only the request id is checked up front, and the literal string "NULL" counts as not set.
      if (propValue.equals("NULL")) {
        logger.fatal("pkRetrieve::main - Missing required parameter --request-id");
        System.exit(-1);
      }
      
      // Configure package retriever
      PackageRetriever pr = new PackageRetriever(config.getString("ps.retrieve.ngas.host"),
                                                 config.getInteger("ps.retrieve.ngas.port"),
                                                 config.getString("ps.retrieve.working.dir"),
                                                 config.getString("ps.retrieve.dest.dir"),
                                                 config.getString("ps.request.id"),
                                                 config.getBoolean("ps.retrieve.update.release.date"));
      
      // Connect to DB
      pr.connect(config.getString("ps.database.url"), 
                 config.getString("ps.database.username"),
                 config.getString("ps.database.password"));
    
    // Configure table and column names
    pr.configureTables(config.getString("ps.database.table.packageinfo"),
                       config.getString("ps.database.table.packagereports"),
                       config.getString("ps.database.table.packagefiles"),
                       config.getString("ps.database.table.obs.dataproducts"),
                       config.getString("ps.database.table.calib.dataproducts"),
                       config.getString("ps.database.table.packageauxfiles"),
                       config.getString("ps.database.table.ngasfiles"),
                       config.getString("ps.database.unique.id.procedure"));
    
    // Configure maximum text size
    pr.setMaxTextSize(config.getInteger("ps.database.max.textsize"));

    // Convert startDate and stopDate strings to Timestamp
    final Timestamp startDate = Timestamp.valueOf(config.getString("ps.view.start.date") + " 00:00:00");
    Timestamp stopDate;
    // The value NOW takes the current time. Any other value is read as yyyy-mm-dd and pinned to
    // midnight, so when the stop value names a day, times later that day fall after stopDate. A
    // value in another format makes Timestamp.valueOf throw IllegalArgumentException, which ends
    // in the catch with -1.
    if (config.getString("ps.view.stop.date").equals("NOW")) {
      stopDate = new Timestamp(System.currentTimeMillis()); 
    } else {
      stopDate = Timestamp.valueOf(config.getString("ps.view.stop.date") + " 00:00:00");
    }
    
    // Retrieve package
    File packageArchive = pr.retrieve(config.getString("ps.run.id"),
                                             config.getString("ps.instrument"),
                                             startDate,
                                             stopDate,
                                             config.getBoolean("ps.retrieve.archive.create"),
                                             config.getBoolean("ps.retrieve.archive.compress"),
                                             config.getString("ps.retrieve.dbcm.email"),
                                             config.getString("ps.retrieve.dbcm.email.subject"),
                                             config.getString("ps.retrieve.prop.period.filename"));

    // Reached only when retrieve returns without throwing; getAbsolutePath resolves a relative
    // returned path against the current working directory.
    logger.info("pkgRetrieve::main - Succesfully retrieved [" + packageArchive.getAbsolutePath() + "]");
    System.exit(0);
        
    } 
    catch (Exception e) 
    {
      // Failures in configuration, database, date parsing and retrieval all end here, with just
      // the exception message logged.
      logger.error("pkgRetrieve::main - " + e.getMessage());
      System.exit(-1);
    }
  }

}
