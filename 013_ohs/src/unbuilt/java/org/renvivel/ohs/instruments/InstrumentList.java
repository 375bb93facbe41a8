package org.renvivel.ohs.instruments;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The instrument list is a global list of the instrument data.
 * It is a singleton class.
 */
public class InstrumentList { 
    private static final String rcsid =
        "$Id: InstrumentList.java,v 1.40 2005/11/17 12:26:18 jdoe Exp $";

    /**
     * When this is null, create() falls back to DefaultInstrumentListFactory. It is read only when
     * a new list is built, so it must be set before the first setup or reload to take effect.
     */
    private static InstrumentListFactory ilFactory_ = null;

    public static final String defaultISF = "default.isf";

    /**
     * The Class object is looked up once through classForName and cached in instrumentListClass
     * for later use.
     */
    private static Logger stdlog_ =
        Logger.getLogger((InstrumentList.instrumentListClass == null) ? (InstrumentList.instrumentListClass = classForName("org.renvivel.ohs.instruments.InstrumentList")) : InstrumentList.instrumentListClass);
    /**
     * Stays null until a setupInstrumentList call builds the list. resetInstrumentList sets it
     * back to null.
     */
    private static InstrumentList instance_ = null;
    private Hashtable instrumentList_ = new Hashtable();
    /**
     * Holds names of instruments that are ignored because of
     * invalid versions.
     */
    private List ignoredInstruments_ = new ArrayList();

    /**
     * Static and written only by the three-argument setup, and only when no instance exists. A
     * reset does not clear it.
     */
    private static boolean singleIPMode_ = false;

    protected InstrumentList() {}

    /**
     *  Static Factory method to return a reference to the single instance of this class.
     * @return  InstrumentList instance.
     */
    public static InstrumentList getInstance() {
        // Returns null before any setup and again after resetInstrumentList.
        return instance_;
    }

    /**
     *  This method is thread safe.  Only one instance of InstrumentList
     *  can exist.
     *
     * @param singleIPMode  True is Single IP Mode is set
     * @param instDir Directory from which all instrument packages are loaded
     * @param ipCacheDir directory from which cached instruments are loaded
     * @return The InstrumentList instance
     * @throws InstrumentException  Thrown if instance cannot be created..
     */
    public synchronized static InstrumentList setupInstrumentList(boolean singleIPMode,
      String instDir, String ipCacheDir) throws InstrumentException {
        // Only the first call builds the list. Later calls return the existing instance and ignore
        // all arguments, including singleIPMode.
        if (instance_ == null) {
            singleIPMode_ = singleIPMode;

            // Null or empty directory names are dropped. If both are dropped, an instance is still
            // created, with no instruments in it.
            Vector instDirVector = new Vector();
            if ((instDir != null) && (instDir.length() > 0)) {
                instDirVector.addElement(instDir);
            }
            if ((ipCacheDir != null) && (ipCacheDir.length() > 0)) {
                instDirVector.addElement(ipCacheDir);
            }
            //Get it back as an array
            String[] instDirs = new String[instDirVector.size()];
            instDirVector.copyInto(instDirs);
            // instDir is scanned before ipCacheDir. A name/version pair found in both throws from
            // putInstrument and stops loading.
            setupInstrumentList(instDirs, ".isf");
        }
        return instance_;
    }

    /**
     * Reload entire instrument list
     * @param singleIPMode  True is Single IP Mode is set
     * @param instDir Directory from which all instrument packages are loaded
     * @param ipCacheDir directory from which cached instruments are loaded     
     * @throws InstrumentException
     */
    public static void reloadInstrumentList(boolean singleIPMode, String instDir, String ipCacheDir)
        throws InstrumentException {
        // The reset must come first; otherwise setup sees an existing instance and returns it
        // unchanged.
        resetInstrumentList();
        setupInstrumentList(singleIPMode, instDir, ipCacheDir);
    }

    /**
     * Force a complete reset of the instruments list
     *
     */
    public static void resetInstrumentList() {
        // The next setup builds a fresh list. References obtained earlier keep pointing at the old
        // instance.
        instance_ = null;
    }

    /**
     *  This method is thread safe.  Only one instance of InstrumentList
     *  can exist.
     *
     * @param instrumentDirectory directory from which the instrument list is
     *        constructed
     * @param instrumentExtension extension of files to load
     * @return The InstrumentList instance
     * @throws InstrumentException Thrown if instance cannot be created
     */
    public synchronized static InstrumentList setupInstrumentList(
                                                                  String instrumentDirectory,
                                                                  String instrumentExtension)
        throws InstrumentException {
        // Arguments are ignored once an instance exists, and single IP mode keeps its current
        // value.
        if (instance_ == null) {
            String[] instDirs = new String[1];
            instDirs[0] = instrumentDirectory;
            setupInstrumentList(instDirs, instrumentExtension);
        }
        return instance_;
    }

    /**
     * Creates a new instance of instrument list from a-lot of directories.
     * Sets  {@link InstrumentList#instance_} to this instance and returns it.
     *
     * @param instDirs directories from which the instrument list is
     *        constructed
     * @param instrumentExtension extension of files to load
     * @return The InstrumentList instance
     * @throws InstrumentException Thrown if instance cannot be created
     */
   private synchronized static InstrumentList setupInstrumentList(
                                                                  String[] instDirs,
                                                                  String instrumentExtension)
        throws InstrumentException {

        try {
            if (instance_ == null) {

                stdlog_.debug("MIPS InstrumentList getInstance(dirs, ext)");
                // Filled while loading and made the singleton only once loading has succeeded.
                InstrumentList newInstance = create();

                stdlog_.debug("Instrument directories listed: " + instDirs.length);
                String mode = singleIPMode_ ? "Single IP Mode" : "Multiple IP Mode";

                // create a hashtable for the different dir entry.
                // this is used to make sure that we only
                // load instument packages from different
                // directories and not duplicate entries.
                // in which case the same IP will be loaded
                // for different directories.
                Hashtable dirMap = new Hashtable();
                for (int idx = 0; idx < instDirs.length; idx++) {
                    String instrumentDirectory = instDirs[idx];
                    // get the cannonixcal path for directory so that we can avoid rereading it
                    File instDir = new File(instrumentDirectory);
                    // Canonical paths make "ips" and "./ips" the same key, so each real directory
                    // is scanned only once. getCanonicalPath can throw IOException, which is
                    // wrapped below.
                    String fullPath = instDir.getCanonicalPath();
                    Object exists = dirMap.get(fullPath);
                    if (exists == null) {
                        dirMap.put(fullPath, instDir);

                        stdlog_.debug("Instrument directory[" + idx + "]: "+ instrumentDirectory + 
                                      ", Using IP Versioning, " + mode);
                        String[] fileList = new File(instrumentDirectory).list();
                        if (fileList == null) {
                            stdlog_.warn("Instrument directory cannot be listed: " + instrumentDirectory);
                            fileList = new String[0];
                        }
                        for (int i = 0; i < fileList.length; i++) {
                            File instrDir =new File(instrumentDirectory + 
                                                     File.separator + fileList[i]);

                            // create IP ojbect only if ISF file is present!
                            if (instrDir.isDirectory() ) {
                                // pick out defualt directory and create instrument.
                                File isfFile = new File(instrDir,defaultISF);
                                // Plain files, and subdirectories without default.isf, are skipped
                                // without a log entry.
                                if (isfFile.exists()) {
                                    Instrument inst = null; 
                                    // Any subdirectory whose name contains "VIMOS"
                                    // (case-sensitive) becomes a MaskInstrument.
                                    if ( fileList[i].indexOf("VIMOS") != -1 ) {
                                        inst = new MaskInstrument(instrDir.getPath(),
                                                isfFile.getPath());
                                    }
                                    else {
                                        inst = new Instrument(instrDir.getPath(),
                                                isfFile.getPath());
                                    }

                                    //Merge into instrument list only if version is valid. 
                                    //ignore the instrument otherwise
                                    if (inst.hasValidVersion()) {
                                        stdlog_.debug(
                                                      "Adding Instrument " 
                                                      + inst.getInstrumentName()
                                                      + " Version "
                                                      + inst.getVersion());
                                        // A duplicate name/version throws here and aborts the
                                        // whole load. The index file is initialised only after the
                                        // instrument is in the list.
                                        newInstance.putInstrument(inst);

                                        inst.initIndexFile();
                                    }
                                    else {
                                        // Only the name is recorded, so two ignored packages with
                                        // the same name give two entries.
                                        newInstance.ignoredInstruments_.add(
                                                                          inst.getInstrumentName());
                                        stdlog_.debug(
                                                      "Instrument Package "
                                                      + inst.getInstrumentName()
                                                      + " has an illegal version ("
                                                      + inst.getVersion()
                                                      + ") and will be ignored.");
                                    }
                                }
                            }
                            
                        }
                    }
                }
                instance_ = newInstance;
            }
        }
        catch (IllegalArgumentException e) {
            // Only IllegalArgumentException and IOException are wrapped; other runtime exceptions
            // pass through unchanged.
            throw new InstrumentException(e);
        }
        catch (java.io.IOException e) {
            throw new InstrumentException(e);
        }
        return instance_;
    }

    /**
     * Put the instrument object into the IP list.
     * @throws InstrumentException
     */
    public void putInstrument(Instrument inst)
        throws InstrumentException {

        // Two-level table: instrument name, then version key, then Instrument.
        Hashtable ipSet = (Hashtable) instrumentList_.get(inst.getInstrumentName());
        if (ipSet == null) {
          ipSet = new Hashtable();
          instrumentList_.put(inst.getInstrumentName(), ipSet);
        }
        // The version key is Float.toString of the version number, e.g. 2 becomes "2.0". Every
        // lookup must build the key the same way or it will not match.
        Object exists = ipSet.get((new Float(inst.getVersionNumber())).toString());
        if (exists != null) {
          // throw exception to say that the name/version combination exists already
          Instrument currentIP = getInstrument(inst.getInstrumentName(), inst.getVersionNumber());
          throw new InstrumentException("Instrument Package "
                                        + inst.getInstrumentName()
                                        + " version "
                                        + inst.getVersion()
                                        + " exists multiple times in the Instrument List"
                                        + "\n"
                                        + "     "
                                        + inst.getTSFDirectory()
                                        + "\n"
                                        + "     "
                                        + currentIP.getTSFDirectory());
        }
        ipSet.put((new Float(inst.getVersionNumber())).toString(), inst);
    }

    /**
     * Get instrument by name and version.
     *
     * @param inst  Name of instrument
     * @param version  Version of instrument, negative for the highest version
     * @return  The instrument object associated with the name
     */
    public Instrument getInstrument(String inst, float version) {
        //If version is -1  or  In single IP mode return the instrument that has the largest version no
        //i.e if both v 2.00 and 3.00 exist return 3.00.
        stdlog_.debug("MIPS GetInstrument: " + inst + " version: " + version);
        Instrument rc = null;
        Hashtable ipSet = (Hashtable) instrumentList_.get(inst);
        if (ipSet != null) {
          // A negative version, or single IP mode, selects the highest version regardless of the
          // version asked for. With 2.0 and 3.0 loaded, 3.0 is returned.
          if( (version < 0) || isInSingleIPMode() ) {
            Enumeration e = ipSet.elements();
            while (e.hasMoreElements()) {
              Instrument i = (Instrument) e.nextElement();
              if (rc == null) {
                rc = i;
              }
              else if (rc.getVersionNumber() < i.getVersionNumber()) {
                rc = i;
                }
            }
          }
          else {
            // Exact key match only: 2.0 finds "2.0", but 2.01 finds nothing and returns null.
            rc = (Instrument) ipSet.get((new Float(version)).toString());
          }
        }

        if( rc == null ) {
            stdlog_.debug("MIPS GetInstrument: rc == null");
        }
        else {
            stdlog_.debug("MIPS GetInstrument: rc != null");
        }

        return rc;
    }


    /**
     * Return the instrument based on the directory
     *
     * @param dirPath the Directory to search for the instrument
     * @return  The instrument object associated with the name
     */
    public Instrument findInstrumentByDirectory(File dirPath) {
        
      // dirPath is compared as given against both the raw and the canonical TSF directory. It is
      // not canonicalised itself.
      Instrument[] insts = getInstrumentList();
      Instrument rc = null;
      if ( insts != null ) {
          for (int i =0; i < insts.length; i++) {
            File tsfDir = new File(insts[i].getTSFDirectory());
            
            File cannonicalPath = null;
            
            try {
                // If canonicalisation fails, only the raw path is compared.
                cannonicalPath = new File(tsfDir.getCanonicalPath());
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            
            // The first match wins. Enumeration order of the Hashtable is unspecified.
            if ( tsfDir.equals(dirPath) || ((cannonicalPath != null) && cannonicalPath.equals(dirPath)) ) {
              rc = insts[i];
              break;
            }
                
          }
      }
 
      return rc; 
    }

    /**
     * Remove an instrument from an instrument list
     * @return the removed instrument (null if no instrument found)
     */
    public Instrument removeInstrument(String inst, float version) {
        Instrument rc = null;
        Hashtable ipSet = (Hashtable) instrumentList_.get(inst);
        if (ipSet != null) {
            rc = (Instrument)ipSet.remove((new Float(version)).toString());
            // Empty version tables are dropped so that every name key keeps at least one version.
            // getTelescopeNames relies on this.
            if( ipSet.size() == 0 ) {
                instrumentList_.remove(inst);
            }
        }
        return rc;
    }

    public Instrument getInstrument(String inst) {
        return getInstrument(inst, -1);
    }

    public static boolean isInSingleIPMode() {
        return singleIPMode_;
    }

    /**
     * Get all date from the instrument list
     *
     * @return  An array of all instruments in the list
     */
    public Instrument[] getInstrumentList() {
        Instrument[] rc = null;

        // Returns null when no instance has been set up, and an empty array when one exists but
        // holds no instruments.
        if ((instance_ != null) && (instrumentList_ != null)) {
          // get all instruments from the set
          Vector instruments = new Vector();
          Enumeration e = instrumentList_.elements();
          while (e.hasMoreElements()) {
            Hashtable ipSet = (Hashtable)e.nextElement();
            Enumeration i = ipSet.elements();
            while (i.hasMoreElements()) {
              instruments.addElement(i.nextElement());
            }
          }

          rc = new Instrument[instruments.size()];
          for (int i = 0; i < instruments.size(); i++) {
            rc[i] = (Instrument) instruments.elementAt(i);
          }
        }
        return rc;
    }

    /**
     * Determine whether or not an instrument exists
     *
     * @param instrumentName the name of the instrument to check for
     * @return True if the instrument exists, false otherwise
     */
    public boolean instrumentExists(String instrumentName) {
        return instrumentExists(instrumentName, -1);
    }

    /**
     * Determine whether or not the given named instrument with a given version
     * exists.
     * <br>
     * When running in Multiple IP Mode, return true if the instrument with
     * this version exists.  When running in Single IP Mode, the version is
     * ignored and true is returned if any instrument of this name is
     * available.
     *
     * @param instrumentName the name of the instrument to check for
     * @param version the version of the instrument or -1 if any version
     * @return True if the instrument exists, false otherwise
     */
    public boolean instrumentExists(String instrumentName, float version) {
        return getInstrument(instrumentName, version) != null;
    }

    /**
     * Return an array listing the names of the instruments registered in
     * the instrument list.
     *
     * @return Array of strings
     */
    public String[] getInstrumentNames() {
        // Order follows the Hashtable keys and is unspecified.
        String[] instNames = new String[instrumentList_.size()];
        Enumeration keys = instrumentList_.keys();
        for (int i = 0; i < instrumentList_.size(); i++) {
            instNames[i] = (String) keys.nextElement();
        }
        return instNames;
    }

    
    /**
     * Return an array listing the telesope names of the of the instruments 
     * registered in the instrument list.  Each telescope name is listed only 
     * once.
     *
     * @return Array of strings
     */
    public String[] getTelescopeNames() {
        Enumeration keys = instrumentList_.keys();
        Vector telVec = new Vector();
        for (int i = 0; i < instrumentList_.size(); i++) {
            String name = (String)keys.nextElement();
            // Uses the telescope of the highest version of each name. Names are deduplicated in
            // first-seen order.
            String telescopeName = getInstrument(name).getTelescopeName();
            if (!telVec.contains(telescopeName)) {
                telVec.addElement(telescopeName);
            }
        }
        
        String[] telescopeNames = new String[telVec.size()];
        telVec.copyInto(telescopeNames);
        return telescopeNames;
    }
    

    /**
     * Insert an instrument into the list, replacing any instrument with the
     * same name and version. The index file of the instrument is
     * initialised before it is put into the list.
     *
     * @param inst  The instrument to be inserted
     * @throws IOException  Thorwn if problem accessing file repository
     * @throws InstrumentException Thrown if problem accessing instrument object
     */
    public void insertInstrument(Instrument inst)
        throws IOException, InstrumentException {

        // Removing first keeps putInstrument from throwing on an existing name/version. If
        // initIndexFile throws, the old entry is already gone and the new one is not added.
        removeInstrument(inst.getInstrumentName(), inst.getVersionNumber());
        inst.initIndexFile();
        putInstrument(inst);
    }

    private static InstrumentList create() {
        InstrumentList rc;
        if (ilFactory_ != null) {
            stdlog_.debug("Creating InstrumentList from Custom Factory.");
            rc = ilFactory_.getInstrumentList();
        }
        else {
            stdlog_.debug("Creating InstrumentList from Default Factory.");
            rc = new DefaultInstrumentListFactory().getInstrumentList();
        }
        return rc;
    }

    public static void setInstrumentListFactory(InstrumentListFactory ilf) {
        InstrumentList.ilFactory_ = ilf;
    }

    public static InstrumentListFactory getInstrumentListFactory() {
        return ilFactory_;
    }

  /**
   * @return list with names of ignored instruments. Each element is a String
   * with instrument name.
   */
  public List getIgnoredInstruments() {
    // Returns the held list itself, so changes made by the caller appear here.
    return ignoredInstruments_;
  }

  /**
   * Set Ignored Instruments.
   * @param ignoredInstruments The ignoredInstruments_ to set
   */
  public void setIgnoredInstruments_(List ignoredInstruments) {
    ignoredInstruments_ = ignoredInstruments;
  }

  static Class instrumentListClass;

/**
 * ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError so that this can be
 * called from a static field initialiser.
 */
static Class classForName(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError( e.getMessage());
	}
}

}
