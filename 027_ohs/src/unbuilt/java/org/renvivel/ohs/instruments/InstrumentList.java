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
 * The InstrumentList class is a singleton class. That is,
 * only on instance of it can be created. This is to prevent
 * more than one list from being created. The InstrumentList
 * class can be used to access Instrument objects, a list of
 * instrument names or check the existence of an instrument.
 * InstrumentList is normally created at system startup time and an instrument
 * add to the list when it is successfully loaded.
 * 
 * Instruments can be retrieved using the getInstrument method, which is 
 * passed instrument name and version number arguments. A version number of 
 * -1 retrieves the most recent Instrument with that name.
 */
public class InstrumentList {

  private static final String rcsid = "$Id: InstrumentList.java,v 1.42 2006-04-27 10:37:43 devuser Exp $";

  /**
	 * Custom factory used to get a custom list of instruments, i.e. one that is not built
	 * from the default search of available instruments
	 */

  private static InstrumentListFactory ilFactory_ = null;
	
  /** Entry point to the ISF: Instrument Specification File */
  public static final String defaultISF = "default.isf";
	
  private static Logger stdlog_ = Logger.getLogger(InstrumentList.class);

  /** The singleton instance of the InstrumentList */
  private static InstrumentList instance_ = null;

  /**
	 * List of Instrument objects that represents the entire instrument
	 * database.
	 */
  private Hashtable<String, Hashtable<String, Instrument>> instrumentList_ = new Hashtable<String, Hashtable<String, Instrument>>();

  /**
	 * Set of the instruments which are ignored from the InstrumentList
	 */
  private List<String> ignoredInstruments_ = new ArrayList<String>();

  /**
	 * Mode of operation. Single or Multiple.
	 * Default is Multiple, unless specifically set to Single by
	 * setupInstrumentList.
	 */
  private static boolean singleIPMode_ = false;

  /**
	 * This constructor must not be public. The InstrumentList is a singleton
	 * class and to have more than one is not allowed. getInstance must be used
	 * to obtain an instance of the class
	 */
  protected InstrumentList() {
  }

  /**
	 * getInstance is used to return the singleton instance of the InstrumentList
	 * class.
	 *
	 * @return The unique instance of the InstrumentList
	 */
  public static InstrumentList getInstance()
  {
    // Returns null before setupInstrumentList has run and again after resetInstrumentList.
    return instance_;
  }

  /**
	 * setup The InstrumentList using the instrument directory and the
	 * instrument package cache directory.
	 *
	 * @throws InstrumentException An error with the INS configuration
	 *
   */
  synchronized public static InstrumentList setupInstrumentList(boolean singleIPMode,
      String instDir, String ipCacheDir) throws InstrumentException {
    // Once an instance exists, this call's mode and directories have no effect until
    // resetInstrumentList is called.
    if (instance_ == null) {
      singleIPMode_ = singleIPMode;
      Vector<String> instDirVector = new Vector<String>();
      // Null or empty paths are dropped. instDir is loaded before ipCacheDir. If both are empty,
      // the list is created with no instruments.
      if ((instDir != null) && (instDir.length() > 0)) {
        instDirVector.addElement(instDir);
      }
      if ((ipCacheDir != null) && (ipCacheDir.length() > 0)) {
        instDirVector.addElement(ipCacheDir);
      }
      String[] instDirs = new String[instDirVector.size()];
      instDirVector.copyInto(instDirs);
      InstrumentList.setupInstrumentList(instDirs, ".isf");
    }
    return instance_;
  }

  public static void reloadInstrumentList(boolean singleIPMode,
      String instDir, String ipCacheDir) throws InstrumentException {
    // Reset and setup are two separate calls here, and between them getInstance returns null.
    resetInstrumentList();
    setupInstrumentList(singleIPMode, instDir, ipCacheDir);
  }

  /**
   * Resets singleton instance
   */
  public static void resetInstrumentList() {
    // singleIPMode_ keeps its value. Only the boolean overload of setupInstrumentList overwrites
    // it.
    instance_ = null;
  }

  /**
	 * setup the InstumentList using an instrument directory path.
	 *
	 * @param instrumentDirectory The absolute path to the INS.
	 * @param instrumentExtension the instrument extension
	 */
  synchronized public static InstrumentList setupInstrumentList(String instrumentDirectory,
      String instrumentExtension) throws InstrumentException {

    if (instance_ == null) {
      String[] instDirs = new String[1];
      instDirs[0] = instrumentDirectory;
      // This overload leaves singleIPMode_ unchanged.
      InstrumentList.setupInstrumentList(instDirs, instrumentExtension);
    }
    return instance_;
  }

  /**
	 * setup the InstumentList using a list of instrument directory paths. This method is
	 * called by setupInstrumentList.
	 *
	 * @param instDirs The paths to the instrument directories.
	 * @param instrumentExtension the instrument extension
	 */
  synchronized private static InstrumentList setupInstrumentList(String[] instDirs,
      String instrumentExtension) throws InstrumentException {

    try {
      if (instance_ == null) {
        stdlog_.debug("MIPS InstrumentList getInstance(dirs, ext)");
        // Filled while the directories are read and made the singleton only once loading has
        // succeeded.
        InstrumentList newInstance = create();
        stdlog_.debug("Instrument directories listed: " + instDirs.length);

        String mode = singleIPMode_ ? "Single IP Mode" : "Multiple IP Mode";

        // Loop through the instrument directory paths and load them all
        Hashtable<String, File> dirMap = new Hashtable<String, File>();
        for (int idx = 0; idx < instDirs.length; idx++) {
          String instrumentDirectory = instDirs[idx];
          File instDir = new File(instrumentDirectory);
          // Directories are de-duplicated by canonical path, so the same directory named twice,
          // for example through a relative path, loads only once. Without this, putInstrument
          // would throw on the repeated versions.
          String fullPath = instDir.getCanonicalPath();
          
          // Skip a directory if it has already been loaded
          Object exists = dirMap.get(fullPath);
          if (exists != null) {
            continue;
          } else {
            dirMap.put(fullPath, instDir);
          }
          stdlog_.debug("Instrument directory[" + idx + "]: " +
              instrumentDirectory + ", Using IP Versioning, " + mode);

          // Get a list of the subdirectories instrument packages
          String[] fileList = (new File(instrumentDirectory)).list();
          if (fileList == null) {
            stdlog_.warn("Instrument directory cannot be listed: " + instrumentDirectory);
            fileList = new String[0];
          }

          // Now loop trough the files and setup the InstrumentList
          for (int i = 0; i < fileList.length; i++) {
            // Only subdirectories that contain default.isf are loaded; plain files and other
            // directories are skipped.
            File instrDir = new File(instrumentDirectory + File.separator +
                fileList[i]);

            if (instrDir.isDirectory()) {
              // Now check for the existence of a default ISF file
              File isfFile = new File(instrDir, defaultISF);
              if (isfFile.exists()) {
                
                // MIPS, Generate Instrument versions
                Instrument inst = null;
                
                // VIMOS packages are created as MaskInstrument
                if ( fileList[i].indexOf("VIMOS") != -1 ) {
                	// Any package directory whose name contains "VIMOS" (case-sensitive) becomes a
                	// MaskInstrument.
                	inst = new MaskInstrument(instrDir.getPath(), isfFile.getPath());
                }
                // MIPS, Generate Instrument versions
                else{
                	inst = new Instrument(instrDir.getPath(), isfFile.getPath());
                }
                
                // A package with an invalid version is not added. Its name goes to
                // ignoredInstruments_, which InstrumentInitialiser.checkInstrumentsVersion
                // reports.
                if (inst.hasValidVersion()) {
                  stdlog_.debug("Adding Instrument " + inst.getInstrumentName() +
                      " Version " + inst.getVersion());
                  // putInstrument throws when the same name and version appear in two directories,
                  // which ends the whole load.
                  newInstance.putInstrument(inst);
                  // initialize index file if it is out of the date
                  inst.initIndexFile();
                } else {
                  newInstance.ignoredInstruments_.add(inst.getInstrumentName());
                  stdlog_.debug("Instrument Package " +
                      inst.getInstrumentName() + " has an illegal version (" +
                      inst.getVersion() + ") and will be ignored.");
                }
              }
            }
          }
        }
        instance_ = newInstance;
      }
    } catch (IllegalArgumentException e) {
      // Only IllegalArgumentException and IOException are wrapped here. An InstrumentException
      // from putInstrument propagates unchanged.
      InstrumentException exception = new InstrumentException(e);
      throw exception;
    } catch (IOException e1) {
      InstrumentException exception = new InstrumentException(e1);
      throw exception;
    }

    return instance_;
  }

  /**
	 * Put an instrument into the list.
	 *
   * @param inst Input instrument
	 *
	 * @throws InstrumentException If instrument already exists
	 *
   */
  public void putInstrument(Instrument inst)
      throws InstrumentException {
    // The map has two levels: instrument name, then version string, then the instrument.
    Hashtable<String, Instrument> ipSet = instrumentList_.get(inst.getInstrumentName());
    if (ipSet == null) {
      ipSet = new Hashtable<String, Instrument>();
      instrumentList_.put(inst.getInstrumentName(), ipSet);
    }

    // Versions are keyed by Float.toString, so 1f becomes "1.0" and 2.5f becomes "2.5". Every
    // lookup must build its key the same way.
    Object exists = ipSet.get(new Float(inst.getVersionNumber()).toString());
    if (exists != null) {
      Instrument currentIP = getInstrument(inst.getInstrumentName(), inst.getVersionNumber());
      throw new InstrumentException("Instrument Package "
          + inst.getInstrumentName() + " version " + inst.getVersion() + " exists multiple times in the Instrument List\n" +
          "     " + inst.getTSFDirectory() + "\n" +
          "     " + currentIP.getTSFDirectory()
          );
    }
    ipSet.put(new Float(inst.getVersionNumber()).toString(), inst);
  }

  /**
	 * getInstrument is a public interface to the InstrumentList. The instrument
	 * name is passed and a reference to the instrument is returned. The version
	 * number of the instrument must also be passed. A version number of -1.0 will
	 * return the instrument with the highest version number from all available
	 * instrument versions. A null is returned if the instrument name version
	 * number combination is not valid.
	 *
	 * @param  inst    The name of the instrument required.
	 * @param  version The version number of the instrument required. -1.0 will
	 * return the highest version number of the named instrument.
	 *
	 * @return         A reference to the instrument designated by the name and
	 * version number passed.
	 */
  public Instrument getInstrument(String inst, float version) {
    stdlog_.debug("MIPS GetInstrument: " + inst + " version: " + version);
    Instrument rc = null;
    Hashtable ipSet = instrumentList_.get(inst);
    if (ipSet != null) {
      // Instrument package
      // If default version is is set, search for the
      // instrument with the highest version number
      // or simple in the single ip mode.
      // If version number is specified, search for the correct ip
      if ((version < 0) || (isInSingleIPMode())) {
        // A negative version, or single-IP mode, returns the highest version and ignores the
        // version requested. On equal version numbers, the first one enumerated is kept, and
        // Hashtable order is unspecified.
        for (Enumeration e = ipSet.elements(); e.hasMoreElements(); ) {
          Instrument i = (Instrument) e.nextElement();
          // MIPS, Return Highest version number
          if ( (rc == null) || (rc.getVersionNumber() < i.getVersionNumber())) {
            rc = i;
          }
        }
      }
      else {
        // This is an exact key match, so an unknown version returns null rather than the nearest
        // one.
        rc = (Instrument) ipSet.get(new Float(version).toString());
      }
    }

    if (rc == null) {
      stdlog_.debug("MIPS GetInstrument: rc == null");
    }
    else {
      stdlog_.debug("MIPS GetInstrument: rc != null");
    }

    return rc;
  }
  
  /**
   * findInstrumentByDirectory returns an Intrument that is located in the passed
   * directory
   *
   * @param  dirPath the File directory
   *
   * @return         A reference to the Instrument located in the directory
   */
  public Instrument findInstrumentByDirectory(File dirPath)
  {
	  Instrument[] insts = getInstrumentList();
	  Instrument rc = null;	  
	  if (insts != null) {
		  for (int i=0; i<insts.length; i++) {
			  File tsfDir = new File(insts[i].getTSFDirectory());
			  File cannonicalPath = null;
			  try {
				  cannonicalPath = new File(tsfDir.getCanonicalPath());
			  }
			  catch (Exception e) {
				  e.printStackTrace();
			  }

			  // A match is found by either the raw or the canonical TSF path. dirPath is compared
			  // with File.equals, so it must be given in one of those two forms. If
			  // canonicalisation fails, only the raw path is compared.
			  if (tsfDir.equals(dirPath) || 
					  (cannonicalPath != null && cannonicalPath.equals(dirPath))) {
				  rc = insts[i]; 
				  break;
			  }
		  }
	  }
	  return rc;
  }
    

  public Instrument removeInstrument(String inst, float version) {
    Instrument rc = null;
    Hashtable ipSet = instrumentList_.get(inst);
    if (ipSet != null) {
      rc = (Instrument) ipSet.remove(new Float(version).toString());
      // The emptied version map is removed, so the name no longer appears in getInstrumentNames or
      // getTelescopeNames.
      if (ipSet.size() == 0) {
        instrumentList_.remove(inst);
      }
    }
    return rc;
  }

  /**
	 * getInstrument is a public interface to the InstrumentList. The instrument
	 * name is passed and a reference to the instrument is returned. The default
	 * version number will load the latest version of the instrument.
	 *
	 * @param  inst The named instrument required.
	 *
	 * @return      A reference to the instrument designated by the name passed; the
	 * version number used is -1.0, i.e. the highest available version
	 *
	 * @see InstrumentList#getInstrument(String instName, float version)
	 */
  public Instrument getInstrument(String inst) {
    return getInstrument(inst, -1.0f);
  }

  /**
   * Get the mode of the system
   *
   * @return  True if the system is setup for a single Instrument Package. In this
   * case the InstrumentList will ignore the versions of all Instrument Packages.
   *
   */
  public static boolean isInSingleIPMode() {
    return singleIPMode_;
  }

  /**
	 * Return a linear list of Instruments
	 */
  public Instrument[] getInstrumentList() {
    Instrument[] rc = null;

    // This tests the static singleton, not this object. It returns null when no singleton exists
    // and an empty array when no instruments are loaded.
    if ((instance_ != null) && (instrumentList_ != null)) {
      Vector<Instrument> instruments = new Vector<Instrument>();

      for (Enumeration<Hashtable<String, Instrument>> e = instrumentList_.elements(); e.hasMoreElements(); ) {
        Hashtable<String, Instrument> ipSet = e.nextElement();
        for (Enumeration<Instrument> i = ipSet.elements(); i.hasMoreElements(); ) {
          instruments.addElement(i.nextElement());
        }
      }
      // Copy out the linear instrument list
      rc = new Instrument[instruments.size()];

      for (int i = 0; i < instruments.size(); i++) {
        rc[i] = instruments.elementAt(i);
      }
    }

    return rc;
  }

  /**
	 * public interface to determine if an instument exists in the database
	 *
	 * @param  instrumentName The name of the instrument to test
	 *
	 * @return                True if instument of type instrumentName exists,
	 *                        false otherwise.
	 */
  public boolean instrumentExists(String instrumentName) {
    return instrumentExists(instrumentName, -1.0f);
  }

  /**
	 * Check the version of an instrument
	 *
	 * @param  instrumentName Name of the instrument
	 * @param  version        The version of the instrument
	 *
	 * @return                True if the combination of instrument name + version
	 *                        exists in the InstrumentList
	 */
  public boolean instrumentExists(String instrumentName, float version) {
    // In single-IP mode, this returns true for any version as long as the name exists.
    return (getInstrument(instrumentName, version) != null);
  }

  /**
	 * Return a list of the instruments available.
	 */
  public String[] getInstrumentNames() {
    String[] instNames = new String[instrumentList_.size()];

    Enumeration<String> keys = instrumentList_.keys();
    for (int i = 0; i < instrumentList_.size(); i++) {
      instNames[i] = keys.nextElement();
    }

    return instNames;
  }

  /**
	 * Return a list of the telescopes available.
	 */
  public String[] getTelescopeNames() {

    Enumeration<String> keys = instrumentList_.keys();
    Vector<String> telVec = new Vector<String>();

    for (int i = 0; i < instrumentList_.size(); i++) {
      String name = keys.nextElement();
      // Each name contributes only the telescope of its highest version. Duplicate telescopes are
      // dropped, and the order follows Hashtable enumeration.
      String telescopeName = getInstrument(name).getTelescopeName();
      if (!telVec.contains(telescopeName)) {
        telVec.addElement(telescopeName);
      }
    }
    // Create the correct size array of telescope names
    String[] telescopeNames = new String[telVec.size()];
    telVec.copyInto(telescopeNames);

    return telescopeNames;
  }

  /**
   * Insert the Instrument on the List InstrumentList
   */
  public void insertInstrument(Instrument inst) throws IOException, InstrumentException{
    // Removing first stops putInstrument from throwing on an existing name and version. If
    // initIndexFile throws, the old entry is already gone and the new one is not added.
    removeInstrument(inst.getInstrumentName(), inst.getVersionNumber());
    inst.initIndexFile();
    putInstrument(inst);
  }

  private static InstrumentList create() {
    InstrumentList rc;

    // A custom factory only takes effect if it is set before the next setup, because create runs
    // only while instance_ is null.
    if (ilFactory_ != null) {
      stdlog_.debug("Creating InstrumentList from Custom Factory.");
      rc = ilFactory_.getInstrumentList();
    } else {
      stdlog_.debug("Creating InstrumentList from Default Factory.");
      // Use the default factory if no custom factory has been defined
      rc = (new DefaultInstrumentListFactory()).getInstrumentList();
    }
    return rc;
  }

  /**
   * The custom factory to use to build the InstrumentList.
	 * Set with setInstrumentListFactory
   */
  public static void setInstrumentListFactory(InstrumentListFactory ilf){
    ilFactory_ = ilf;
  }

  /**
   * Get the factory that is being used to build the InstrumentList.
   */
  public static InstrumentListFactory getInstrumentListFactory(){
    return ilFactory_;
  }
  
  
  /**
   * Returns a List of the instruments ignored because of an illegal version number
   * @return List
   */
  public List<String> getIgnoredInstruments() {
    // Returns the stored list itself, so changes made by callers affect this instance.
    return ignoredInstruments_;
  }
  
  /**
   * Set's the List of Ingnored instruments
   * @param ignoreName the List of ignored instrument names
   */
  public void setIgnoredInstruments_(List<String> ignoreName) {
    this.ignoredInstruments_ = ignoreName;
  }

  
  
}
