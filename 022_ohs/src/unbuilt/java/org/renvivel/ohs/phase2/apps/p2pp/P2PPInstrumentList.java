package org.renvivel.ohs.phase2.apps.p2pp;

import java.io.File;

import org.apache.log4j.Category;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentException;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.utilities.ObjectIOException;

public class P2PPInstrumentList extends InstrumentList {
    private String ipCacheDir_ = null;
    /**
     * The logger's class is resolved lazily through loadClass and cached in
     * p2ppInstrumentListClass, so the name string must match this class exactly or class
     * initialization fails with NoClassDefFoundError.
     */
    private static Category stdlog_ = Category.getInstance(P2PPInstrumentList.p2ppInstrumentListClass == null ? P2PPInstrumentList.p2ppInstrumentListClass = loadClass("org.renvivel.ohs.phase2.apps.p2pp.P2PPInstrumentList") : P2PPInstrumentList.p2ppInstrumentListClass);
    static Class p2ppInstrumentListClass;
    
    /** The constructor.
     * @param ipCacheDir The directory containing the instrument packages
     */
    protected P2PPInstrumentList(String ipCacheDir) {
        super();
        ipCacheDir_ = ipCacheDir;
        // A null or empty directory is normalized to null; any other value is stored as an
        // absolute path, so later use does not depend on the working directory.
        if((null != ipCacheDir_) && (ipCacheDir_.length() > 0)) {
            File f = new File(ipCacheDir_);
            ipCacheDir_ = f.getAbsolutePath();
        } else {
            ipCacheDir_ = null;
        }
    }
    
    /** Returns the requested Instrument (IP) object, looking it up in
     * the map of names to objects. This method has been oveerloaded for 
     *  P2PP, so if an IP is requested that is not already in the
     * IP cache, the DBServer will be used to download that IP to the cache.
     */
    public Instrument getInstrument(String instCode, float version) {
        // Only a cache miss triggers a server download; a hit returns without contacting the
        // database.
        Instrument inst = super.getInstrument(instCode, version);
        if(inst == null) {
            // If it is not there, try to download it from the server
            // if it exists on the server it will be downloaded, otherwise the
            // user is out of luck.
            stdlog_.debug("Downloading IP " + instCode + " v" + version);
            try {
                if(Persistence.getInstance().downloadInstrumentPackage(instCode,version)) {
                    // The whole list is reloaded after a download and the lookup repeated on the
                    // fresh singleton, because this instance was built before the new package
                    // existed on disk.
                    InstrumentList.reloadInstrumentList();
                    inst = InstrumentList.getInstance().getInstrument(instCode, version);
                } else {
                    
                    stdlog_.debug("IP not downloaded: " + instCode + " v" + version);
                }
            } catch (InstrumentException ex) {
                stdlog_.error("Failed to reload IPs", ex);
                // Reload or download failures are logged and reported to the caller as null, the
                // same result as an unknown package.
                inst = null;
            }catch(ObjectIOException e) {
                stdlog_.error("Failed to download IP", e);
                inst = null;
            }
        }
        
        return inst;
    }
    
    /**
     * Throws NoClassDefFoundError rather than a checked exception so it can be used inside static
     * field initializers.
     */
    static Class loadClass(String className) {
        
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException ex) {
          throw new NoClassDefFoundError(ex.getMessage());
        }
      }
}
