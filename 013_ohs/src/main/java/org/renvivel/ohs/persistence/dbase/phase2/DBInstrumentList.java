package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentException;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.Config;

/**
 * Extends the InstrumentList class with an ability to download an IP package from the database
 * when it is not available locally.
 * 
 */
public class DBInstrumentList extends org.renvivel.ohs.instruments.InstrumentList {
  private String ipCacheDir_= null;
  private String instDir_= null;
  private boolean ipMode_; 
  private String dbUserName_= null;
  private String dbPassword_= null;
  private static Logger stdlog_ = Logger.getLogger(DBInstrumentList.class);
  
  
  /**
   * Create the base instrument list. If the cacheDir is given, that means
   * that instruments will be downloaded from the database and a copy will be
   * made in the cacheDir.
   * @param ipMode IP mode flag used when reloading the instrument list
   * @param ipCacheDir cache directory to store IPs
   * @param instDir Path to the instrument cfg file.
   * @param dbUserName Username to use for database access.
   * @param dbPassword Password to use for database access.
   */
  protected DBInstrumentList(boolean ipMode, String ipCacheDir, String instDir, String dbUserName, String dbPassword) {
    super();
    ipCacheDir_ = ipCacheDir;
    ipMode_= ipMode;
    instDir_=instDir;
    dbUserName_= dbUserName;
    dbPassword_= dbPassword;
    // A null or empty cache directory is stored as null, which turns off database downloads; any
    // other value is fixed as an absolute path at construction time.
    if(ipCacheDir_!= null && ipCacheDir_.length() >0) {
      File f = new File(ipCacheDir_);
      ipCacheDir_= f.getAbsolutePath();
    }
    else
      ipCacheDir_ = null;
  }
  
  
  /**
   * Returns an instrument's meta-data.
   * If the instrument's meta-data was not found locally,
   * an attempt to download the instrument package is then tried from the database
   * @param inst The instrument
   * @param version The version desired.
   * @return the instrument's meta-data
   */
  public Instrument getInstrument(String inst, float version) {
    Instrument rc = super.getInstrument(inst, version);
    
    if ( rc== null) {
      stdlog_.debug("Download in DBInstrumentList.getInstrument().");
      // Negative versions are sent to the download as 0, but the lookup after reloading still uses
      // the caller's original version.
      float v= version;
      if(version < 0)
        v= 0;

      if(downloadInstrumentPackage(inst, v)){
        //reload the list and get the new instrument
        try {
          // The list is reloaded so the package just written to the cache directory is picked up.
          org.renvivel.ohs.instruments.InstrumentList.reloadInstrumentList(ipMode_,instDir_,ipCacheDir_);
        }catch(InstrumentException e) {
          rc= null;
        }

        // The lookup goes through the shared instance after the reload, not through this object.
        rc = org.renvivel.ohs.instruments.InstrumentList.getInstance().getInstrument(inst, version);        
      }
    }
    stdlog_.debug("Exit DBInstrumentList.getInstrument().");
    return rc;
  }

  
  private boolean downloadInstrumentPackage(String instrument, float version) {
    boolean rc= false;
    
    // Returns false without touching the database when no cache directory is set.
    if(ipCacheDir_!= null) {
      Connection con= null;
      try {
        Config cfg= Config.getCfg();
        con= ConnectionPool.getPool().openExtraPoolConnection(cfg.getUrl(ObservationBlock.getSuffix()),dbUserName_,dbPassword_);
        
        InstrumentPackageDBIO.getIP(instrument, version, ipCacheDir_, true, con);
        // The connection is closed and nulled on success so the finally block does not close it a
        // second time.
        con.close();
        con= null;

        rc= true;
      }
      catch(IOException e) {
        stdlog_.error("Failed downloading IP: "+e.toString(),e);
        rc= false;
      }
      catch(SQLException e) {
        stdlog_.error("SQL Error downloading IP: "+e.toString(),e);
        rc= false;
      }
      finally {
        if(con != null) {
          try {
            con.close();
          }catch(SQLException e1) {
            stdlog_.error("Failed closing IP DB connection: "+e1.toString(),e1);
          }
        }
      }
    }

    return rc;
  }
  
}
