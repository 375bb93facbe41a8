/*
 * Extends the instrument list so that a lookup that finds nothing fetches the package from the
 * database into a local cache directory, reloads the list and looks again. getInstrument first
 * asks the superclass; on a miss it calls downloadInstrumentPackage, which opens an extra pool
 * connection, writes the package under the cache directory and reports success. When no cache
 * directory is set, no download is tried and only instruments already known to the superclass are
 * returned.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentException;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.ConnectionPool;

/**
 * Download IPs on demand.
 * 
 */
public class DBInstrumentList extends InstrumentList {
    private String ipCacheDir_ = null;
    /** Handle to logging mechanism. */
    private static Category stdlog_ =
        Category.getInstance(DBInstrumentList.class);

  /** Constructor is called by factory. */
  protected DBInstrumentList(String ipCacheDir) {
      ipCacheDir_ = ipCacheDir ;
      // A null or empty directory becomes null, which turns downloading off; otherwise it is kept
      // as an absolute path, so a relative name is resolved against the working directory at
      // construction time.
      if(ipCacheDir_ != null && ipCacheDir_.length() > 0) {
          ipCacheDir_ = new File(ipCacheDir_).getAbsolutePath();
      }
      else {
          ipCacheDir_ = null;
      }
  }

  /** Get an instrument and download if necessary. */
    public Instrument getInstrument(String name,
                                    float version) {
        Instrument instrument = super.getInstrument(name ,version);
        if (instrument == null) {
            stdlog_.debug("Download in DBInstrumentList.getInstrument().");
            // Try Download; negative versions are downloaded as version 0.
            float downloadVersion = version;
            if (downloadVersion<0.0f) {
                downloadVersion = 0.0f;
            }
            boolean downloaded = downloadInstrumentPackage(name, downloadVersion);
            if (downloaded) {
                try {
                    InstrumentList.reloadInstrumentList();
                }catch (InstrumentException e) {
                    instrument = null;
                }
                // The second lookup goes through InstrumentList.getInstance() after the reload and
                // uses the requested version, not the clamped one, so a request for version -1
                // downloads version 0 but then looks up -1.
                instrument = InstrumentList.getInstance().getInstrument(name,version);
            }
        }
        stdlog_.debug("Exit DBInstrumentList.getInstrument().");
        return instrument;
    }
    
    /** Attempts to download an IP. */
    private boolean downloadInstrumentPackage(String name,
                                              float version) {
        boolean downloaded = false;
        // If no cache dir has been set only use defaults.
        if (ipCacheDir_ != null) {
            Connection newConnection = null;
            try {
                Config cfg = Config.getCfg();
                newConnection = ConnectionPool.getPool()
                    .openExtraPoolConnection(cfg.getUrl(ObservationBlock.getSuffix()));
                InstrumentPackageDBIO.getIP(name, version, ipCacheDir_,
                                            true, newConnection);
                // Closing here and nulling the reference keeps the finally block from closing the
                // same connection twice; downloaded becomes true only when getIP returns without
                // an IOException or SQLException.
                newConnection.close();
                newConnection = null;
                downloaded = true;
            } catch (IOException e) {
                stdlog_.error("Failed downloading IP: " + e.toString(), e);
                downloaded = false;
            } catch (SQLException e) {
                stdlog_.error("SQL Error downloading IP: " + e.toString(), e);
                downloaded = false;
            } finally {
                if (newConnection != null) {
                    try {
                        newConnection.close();
                    } catch (SQLException e) {
                        stdlog_.error("Failed closing IP DB connection: "
                                      + e.toString(), e);
                    }
                }
            }
        }
        return downloaded;
    }
}
