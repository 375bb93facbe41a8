/*
 * Instrument list that fetches missing instrument packages on demand. When the inherited lookup
 * finds nothing, it asks Persistence to download the package, reloads the list with the stored
 * mode, instrument directory and cache directory, and repeats the lookup. A failed download or
 * reload is logged and yields null.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.io.File;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentException;
import org.renvivel.ohs.instruments.InstrumentList;

public class P2PPInstrumentList extends InstrumentList {

    // directory to save IP cache in
    private String ipCacheDir_ = null;
    // IP mode and instrument directory the list is reloaded with
    private boolean ipMode_;
    private String instDir_ = null;

    /**
     * Only this constructor sets ipMode_ and instDir_. Through the other one they stay false and
     * null, and reloads use those values.
     */
    protected P2PPInstrumentList(boolean ipMode, String instDir, String ipCacheDir) {
	this(ipCacheDir);
	ipMode_ = ipMode;
	instDir_ = instDir;
    }


    /**
     * A null or empty cache directory is stored as null. Any other value is made absolute, so
     * "cache" resolves against the working directory.
     */
    protected P2PPInstrumentList(String ipCacheDir) {
	this.ipCacheDir_ = ipCacheDir;

	// resolve download directory
	if (ipCacheDir_ == null || ipCacheDir_.length() <= 0)
	{
	    ipCacheDir_ = null;
	    
	}
	else
	{
		
	    File ipCacheDirFile = new File(ipCacheDir_);
	    ipCacheDir_ = ipCacheDirFile.getAbsolutePath();
	}


    }

    public Instrument getInstrument(String iCode, float version) {
	Instrument inst = super.getInstrument(iCode, version);
	if (inst == null) {
	    stdlog_.debug("Downloading IP "+iCode+" v"+version);
	    try {
		if (Persistence.getInstance().downloadInstrumentPackage(iCode, version)) {
		    reloadInstrumentList(ipMode_, instDir_, ipCacheDir_);
		    // After the reload the lookup goes through InstrumentList.getInstance(), not through
		    // this object. If that lookup still misses, null is returned.
		    inst = InstrumentList.getInstance().getInstrument(iCode, version);
		} else {
		    stdlog_.debug("IP not downloaded: "+iCode+" v"+version);
		}
	    } catch (InstrumentException ie) {
		stdlog_.error("Failed to reload IPs", ie);
		inst = null;
	    } catch (ObjectIOException oe) {
		stdlog_.error("Failed to download IP", oe);
		inst = null;
	    }
	}
	return inst;
    }

    private static Logger stdlog_ = Logger.getLogger(P2PPInstrumentList.class);
      
}
