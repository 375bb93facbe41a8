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
 * The InstrumentList contains the instrument packages found in the
 * instrument directories, registered by instrument name and version.
 */

public class InstrumentList {
    
    
    /**
     * Factory used by create() when the singleton is built; null selects
     * DefaultInstrumentListFactory. Changing it affects only the next creation.
     */
    private static InstrumentListFactory ilFactory_ = null;
    
    /** Name of default instrument setup file */

    public static final String defaultISF = "default.isf";

    /** Get a logging handle */
    private static Logger LOG = Logger.getLogger(InstrumentList.class);
    
    /**
     * The singleton. It stays null until a setupInstrumentList() call and becomes null again after
     * resetInstrumentList().
     */
    private static InstrumentList instance_ = null;

    /** Symbol table for Instrument objects. the InstrumentPackages
        in the InstrumentList are registered in this symbol table
        by name and version. consequently each version of an
        InstrumentPackage is only stored once and may be retrieved
        via this symbol table.
     */
    private Hashtable<String, Hashtable<String, Instrument>> instrumentList_ = new Hashtable<String,Hashtable<String, Instrument>>();
    
    /**
     * Names of packages that were skipped during the scan because of an illegal version. The same
     * name can appear more than once if it was found in several directories.
     */
    private List<String> ignoredInstruments_ = new ArrayList<String>();
    
    /** If true, lookups of an IP always return the latest registered
        version of that IP, whatever version is requested.
    */
    private static boolean singleIPMode_ = false;


    /**
     * Instances come from a factory through create(), not from callers.
     */
    protected InstrumentList() {
    }
  
    /**
     * Returns null until setupInstrumentList() has run, and again after a reset.
     */
    public static synchronized InstrumentList getInstance() {
	return instance_;
    }
    
    /** Set up the singleton instance of this class from the given
        instrument directory and IP cache directory, if it does not
        exist yet.

        Note: the singleIPMode flag is only applied if the singleton
        does not exist yet.

        @param singleIPMode if true, lookups return the most recent
        version of an IP.
        @param instDir name of the directory where the IP's are loaded from.
        @param ipCacheDir name of the IP cache directory, also scanned for IP's.
        @return the singleton instance of this class.
        @exception InstrumentException thrown if there are file io
        errors while loading the config files.
    */

   
    public static synchronized InstrumentList setupInstrumentList(boolean singleIPMode, 
								    String instDir,
								    String ipCacheDir) 
    throws InstrumentException
    {
	
	// Only the first call does anything. Later calls return the existing list and ignore all three
	// arguments, including singleIPMode.
	if (instance_ == null) {
	    // This is set before scanning because getInstrument() reads it during registration. It is
	    // static, so a reset does not clear it and the next setup overwrites it.
	    singleIPMode_ = singleIPMode;
        Vector<String> instDirVector = new Vector<String>();
        // Null or empty paths are dropped. If both are dropped, the list is created with no
        // instruments.
        if(instDir != null && instDir.length() > 0)
            instDirVector.addElement(instDir);
        if(ipCacheDir != null && ipCacheDir.length() > 0)
            instDirVector.addElement(ipCacheDir);
        
        String[] instDirs = new String[instDirVector.size()];
        instDirVector.copyInto(instDirs);
        // The instrument directory is scanned before the cache directory. If the same name and
        // version appear in both, putInstrument() throws and the whole setup fails.
        setupInstrumentList(instDirs, ".isf");
    }


	return instance_;
    }

  
    /** Re-load the instrument list. after this method
        returns successfully, the new instrument list may be 
        accessed via the singleton set up by method 
        <code> setupInstrumentList()) </code>.
    */

  
    public static void reloadInstrumentList(boolean singleIPMode,
					    String instDir,
					    String ipCacheDir)
    throws InstrumentException
    {
	// Between these two calls getInstance() returns null. This method holds no lock across both
	// steps, so other threads can see that gap.
	resetInstrumentList();
	setupInstrumentList(singleIPMode, instDir, ipCacheDir);
    }

    /** Re-load the instrument list from the directories and extension of
        its last setup (a package downloaded into one of them comes in).
    */
    public static void reloadInstrumentList() throws InstrumentException {
	resetInstrumentList();
	setupInstrumentList(setupDirs_, setupExtension_);
    }

    /** The directories and extension the list was last set up from. */
    private static String[] setupDirs_ = new String[0];
    private static String setupExtension_ = ".isf";

    
    /** Reset the instrument list. after this method returns
        the singleton will not be available until it is  set up again
	with method <code> setupInstrumentList() </code>.
    */
  
    public static synchronized void resetInstrumentList() {
	instance_  = null;
    }
    
    
    /**
     * Single-directory variant. Like the others, it does nothing if the singleton already exists,
     * and it leaves singleIPMode_ unchanged.
     */
    public static synchronized InstrumentList setupInstrumentList(String instrumentDirectory,
                                                                  String instrumentExtension)
    throws InstrumentException {
        if (instance_ == null)
        {
            String[] instDirs = new String[1];
            instDirs[0] = instrumentDirectory;
            setupInstrumentList(instDirs, instrumentExtension);
        }
        return instance_;
    }
    
    /** Create an InstrumentList instance by scanning the
        disk directories where the stored IPs are.
        
        The InstrumentList is a singleton and is only created
        and loaded if it does not exist yet.
        
        @exception InstrumentException thrown if there are file io
        errors while loading the config files.
        */
    private static synchronized InstrumentList setupInstrumentList(String[] instDirs, 
                                                                   String instrumentExtension) throws InstrumentException {
        
        boolean scanned = false;
        try {
            if (instance_ == null) {
                LOG.debug("MIPS InstrumentList getInstance(dirs, ext)");
                // Filled while scanning and made the singleton only once the scan has succeeded.
                InstrumentList newInstance = InstrumentList.create();
                setupDirs_ = instDirs;
                setupExtension_ = instrumentExtension;
                LOG.debug("Instrument directories listed: " + instDirs.length);
                String mode = "Multiple IP Mode";
                if (singleIPMode_) {
                    mode = "Single IP Mode";
                }
                // Keyed by canonical path, so one directory given twice, for example once relative
                // and once absolute, is scanned only once.
                Hashtable<String,File> dirMap = new Hashtable<String,File>();
                
                for (int idx = 0; idx < instDirs.length; ++idx) {
                    String instrumentDirectory = instDirs[idx];
                    File instDir = new File(instrumentDirectory);
                    // May throw IOException, which is rethrown below as InstrumentException.
                    String fullPath = instDir.getCanonicalPath();
                    Object exists = dirMap.get(fullPath);
                    if (exists != null)
                        continue;
                    
                    dirMap.put(fullPath, instDir);
                    
                    LOG.debug("Instrument directory["+idx+"]: " + instDir.getAbsolutePath() + ", Using IP Versioning, " + mode);
                    
                    // list() returns null when the path is not a readable directory. That case is
                    // treated as an empty directory.
                    String[] fileList = new File(instrumentDirectory).list();
                
                    if (fileList == null) {
                        fileList = new String[0];
                    }
                    
                    LOG.debug("Instrument file found in " + instDir.getAbsolutePath() + " n.:" + fileList.length );
                    
                    for (int i = 0; i < fileList.length; i++) {
                        File instrDir = new File(instrumentDirectory + File.separator + fileList[i]);
                        LOG.debug("loading instrument config from directory:" +
                                instrDir.getAbsolutePath());
    
                        // Each package is a subdirectory. Plain files in the instrument directory
                        // are skipped.
                        if (!instrDir.isDirectory()) {
                            continue;
                        }
    
                        File isfFile = new File(instrDir, defaultISF);
    
                        if (isfFile.exists()) {
                            Instrument inst = null;
                            // use default mask instrument class for vimos
                            if(fileList[i].indexOf("VIMOS") != -1) {
                                // This is a case-sensitive substring test on the subdirectory
                                // name, so any name containing "VIMOS" gets a MaskInstrument.
                                inst = new MaskInstrument(instrDir.getPath(),
                                        isfFile.getPath());
                            }
                            else {
                                inst = new Instrument(instrDir.getPath(),
                                        isfFile.getPath());
                            }
                                
                            // Packages with an invalid version are not registered. Only their name
                            // is kept in ignoredInstruments_.
                            if(inst.hasValidVersion()) {
                                LOG.debug("Adding Instrument " + inst.getInstrumentName() + " Version " +
                                        inst.getVersion());
                                // An InstrumentException for a duplicate name and version is not
                                // caught here, so it ends the scan of all remaining directories.
                                newInstance.putInstrument(inst);
                                inst.initIndexFile();
                            }
                            else {
                                newInstance.ignoredInstruments_.add(inst.getInstrumentName());
                                LOG.warn("Instrument Package " +
                                        inst.getInstrumentName() + " has an illegal version (" +
                                        inst.getVersion() + ") and will be ignored.");
                            }
                        } else {
                             LOG.warn("no instrument summary file found (" +
                                    isfFile.getAbsolutePath() + ") - ignoring instrument dir");
                            
                        }
    
                    }
                }
                instance_ = newInstance;
            }
            scanned = true;
        } catch (IllegalArgumentException e) {
            // Both IllegalArgumentException and IOException reach callers wrapped as
            // InstrumentException.
            LOG.error("IllegalArgumentException error: ", e);
            throw new InstrumentException(e);
        } catch (IOException e) {
            LOG.error("IOException error: ", e);
            throw new InstrumentException(e);
        } finally {
            if (!scanned) {
                instance_ = null;
            }
        }
        return instance_;
    }
    /** Register an instrument in this InstrumentList. The Instrument
        is registered only if there is no IP with the same name and version
        already in this instrument list.
        
        @param inst the Instrument to register.
        @exception InstrumentException thrown if an instrument
        already exists for the same instrument and version as <code> inst </code>.
        */
    public void putInstrument(Instrument inst) throws InstrumentException {
        // Two-level table: instrument name, then version key, then Instrument.
        Hashtable<String, Instrument> ipSet = instrumentList_.get(inst.getInstrumentName());
        
        if(ipSet == null) {
            ipSet = new Hashtable<String,Instrument>();
            instrumentList_.put(inst.getInstrumentName(), ipSet);
        }
        // The version key is Float.toString of the version number. For example, 1.5f gives "1.5"
        // and 2f gives "2.0". Every lookup and removal must build the key the same way.
        Object exists = ipSet.get((new Float(inst.getVersionNumber())).toString());
        if(exists != null) {
            Instrument currentIP = getInstrument(inst.getInstrumentName(),
                    inst.getVersionNumber());
            throw new InstrumentException("Instrument Package " + inst.getInstrumentName() + " version " + inst.getVersion() +
                 " exists multiple times in the Instrument List\n" +
                 "     " + inst.getTSFDirectory() + "\n" +
                 "     " + currentIP.getTSFDirectory() 
                 );
        }
        else {
            ipSet.put((new Float(inst.getVersionNumber())).toString(), inst);
        }
    }
    
    /** Get a certain version of an IP from this InstrumentList.
        Note: the caller must make sure that the IP really
        exists inside this InstrumentList otherwise a null
        instance may be returned.

        use <code> instrumentExists() </code> to check whether
        an IP exists in this instrument list.
        
        @param inst the instrument (tsf) name.
        @param version the version of the instrument, negative (e.g. -1.0)
        to get the latest registered version.
        @return the Instrument object with the given instrument name and version
        registered in this instrument list, null if <code> inst </code> is not
        registered in this instrument list.
        */
    public synchronized Instrument getInstrument(String inst, float version) {
        Instrument rc = null;
        
        Hashtable<String,Instrument> ipSet = instrumentList_.get(inst);
        
        if(ipSet == null) {
            LOG.warn("\"" + inst + "\" not found in " + instrumentList_.keySet().toString());
        }
        else {
            // A negative version or single IP mode selects the entry with the highest version
            // number. Otherwise the exact key is used.
            if (version < 0.0 || isInSingleIPMode()) {
                Enumeration<Instrument> e = ipSet.elements();
                while (e.hasMoreElements()) {
                    Instrument i = e.nextElement();
                    // The comparison is strict, but keys are unique per version, so two entries
                    // never compare equal.
                    if (rc == null || rc.getVersionNumber() < i.getVersionNumber()) {
                        rc = i;
                    }
                }
            } else {
                rc = ipSet.get((new Float(version)).toString());
            }
        }
        
        if(rc == null) {
            // Also logged on every miss from instrumentExists().
            LOG.warn("instrument " + inst + " " + version + " not found in the filesystem.");
        }
        
        return rc;
    }
    
    /** 
     * Get the Instrument that resides in a given directory.
     * 
     * @param dirPath the file system path of the instrument
     * @return the Instrument registered with that directory, null if none
     */
    public Instrument findInstrumentByDirectory(File dirPath) {
    
        Instrument [] insts = getInstrumentList();
        Instrument rc = null;
        
        if (insts != null)
        {
            for (int i = 0; i < insts.length; i++)
            {
               // The TSF directory is compared both as stored and in canonical form. dirPath
               // itself is compared as given, using File.equals.
               File tsfDir = new File(insts[i].getTSFDirectory());
               File cannonicalPath = null;
               
               try {
				cannonicalPath = new File(tsfDir.getCanonicalPath());
               }
               catch (Exception e) {
				// If canonicalisation fails, only the stored path is compared.
				e.printStackTrace();
               }
               if (tsfDir.equals(dirPath) || (cannonicalPath != null && cannonicalPath.equals(dirPath)))
               {
                   // Hashtable order is unspecified, so if several instruments match, which one is
                   // returned is not fixed.
                   rc = insts[i];
                   break;
               }
                
            }
        }
        
        return rc;
    
        
    }

    
    /** remove an Instrument from this instrument list.
        @return the removed Instrument object with the given instrument name
        and version, null if it is not registered in this instrument list.
        */
    public Instrument removeInstrument(String inst, float version) {
        Instrument rc = null;
        
        Hashtable<String,Instrument> ipSet = instrumentList_.get(inst);
        
        if(ipSet != null) {
            // Removes only the exact version key; single IP mode is not applied here.
            rc =  ipSet.remove((new Float(version)).toString());
            // A name with no versions left is dropped, so getInstrumentNames() lists only names
            // with at least one version.
            if(ipSet.size() == 0) {
                instrumentList_.remove(inst);
            }
        }
        
        return rc;
    }

    /** Get the last version of an instrument package from this InstrumentList.
        @param inst the instrument name.
        @return the Instrument object with the given instrument name registered in this
        instrument list. 
        @ returns null if <code> inst </code> is not register in this
        instrument list.
        */
    public Instrument getInstrument(String inst) {
        // -1.0f selects the latest registered version.
        Instrument instrument = getInstrument(inst, -1.0f);
        
        if(instrument == null) {
            LOG.warn("Instrument " + inst +  " not found in configuration");
        }

        return instrument;
    }
    
    
    /** Query if the instrument list is set up in single ip mode.
        if the instrument list is in single ip mode, then lookups
        always return the latest version of a certain ip name.
        @return true if the instrument list is in single ip mode, false otherwise.
        */
    public static boolean isInSingleIPMode() {
	return singleIPMode_;
    }

    
    /** Get all Instruments that this InstrumentList contains. 
        @return an array with all InstrumentPackages, null if the instrument list
        has not been set up with <code> setupInstrumentList() </code>.
        */
    public Instrument[] getInstrumentList() {
        Instrument[] rc = (Instrument[]) null;
        
        // This tests the static singleton, not this object. Any InstrumentList returns null here
        // while no singleton is set.
        if(instance_ == null || instrumentList_ == null) {
            return rc;
        }
        
        // The result order follows Hashtable enumeration and is unspecified.
        Vector<Instrument> instruments = new Vector<Instrument>();
        Enumeration<Hashtable<String, Instrument>> e = instrumentList_.elements();
        while(e.hasMoreElements()) {
            Hashtable<String, Instrument> ipSet = e.nextElement();
            Enumeration<Instrument> i = ipSet.elements();
            while(i.hasMoreElements()) {
                 instruments.addElement(i.nextElement());
            }
        }
        
        rc = new Instrument [instruments.size()];
        for(int i = 0; i < instruments.size(); i++) {
                rc[i] = instruments.elementAt(i);
            }
        
        return rc;
    
    }
    
    /** Query if an instrument Package exists in this InstrumentList.
        @param instrumentName the instrument name.
        @return true if any version of such an instrument exists, false otherwise.
     */
    
    public boolean instrumentExists(String instrumentName) {
	// -1.0f means any registered version counts.
	return instrumentExists(instrumentName, -1.0f);
    }
    
    
    /** Query if an instrument Package exists in this InstrumentList.
        @param instrumentName the instrument name.
        @param version the version of the instrument, if negative consider 
        any version that is registered.
        @return true if such an instrument exists, false otherwise.
        Note that if this Instrument list is set up for single ip mode  
        (<code> isInSingleIPMode() </code> returns true) then
        the version is ignored and any registered version counts.
     */
    
    public boolean instrumentExists(String instrumentName, float version) {
	if(getInstrument(instrumentName, version) != null) {
	    return true;
	}
	return false;
    }

    
    /** Get all instr. names installed in this instrument list.
        @return the array with instr. names. 
        */

    public String[] getInstrumentNames() {
	// Names are returned in Hashtable key order, which is unspecified.
	String[] instNames = new String [instrumentList_.size()];
	Enumeration<String> keys = instrumentList_.keys();
	for(int i = 0; i < instrumentList_.size(); i++) {
	    instNames[i] = keys.nextElement();
	}


	return instNames;
    }

    
    /** get the names of  all telescopes for which an instrument is 
        installed in this instrument list.
	@return the array with telescope names from this instrument list. 
     */

    public String[] getTelescopeNames() {
	Enumeration<String> keys = instrumentList_.keys();
	Vector<String> telVec = new Vector<String>();
	String name;

	for(int i = 0; i < instrumentList_.size(); i++) {
	    name = keys.nextElement();
        // The telescope is taken from the latest version of each name. Duplicate telescope names
        // are kept once, in first-seen order.
        Instrument instrument = getInstrument(name);
        if(instrument != null) {
            String telescopeName = getInstrument(name).getTelescopeName();
            if(! telVec.contains(telescopeName)) {
                telVec.addElement(telescopeName);            
            }
        }
	    else {
            LOG.error("Instrument package not found" + name);
        }	    
	}

	String[] telescopeNames = new String[telVec.size()];
	telVec.copyInto(telescopeNames);

	return telescopeNames;
    }

    /** Insert and install an Instrument into this instrument list
     */
    public void insertInstrument(Instrument inst) 
    throws IOException, InstrumentException
    {
        // Any entry with the same name and version is removed first, so putInstrument() does not
        // throw for a replacement. If initIndexFile() throws, the old entry is already gone and
        // the new one is not registered.
        removeInstrument(inst.getInstrumentName(),
                inst.getVersionNumber());
        inst.initIndexFile();
        putInstrument(inst);
    }
    
    // 
    // private methods for InstrumentList construction
    ////////////////////////////////////////////////////////////////////////

    /** Create an InstrumentList instance, using the custom factory if
        one is set, the default factory otherwise.
    */
    private static InstrumentList create() {
        
        InstrumentList rc = null;
        
        // A factory must be set before the singleton is first created, or before a reload, to have
        // any effect.
        if(ilFactory_ != null) {
            LOG.debug("Creating InstrumentList from Custom Factory.");
            rc = ilFactory_.getInstrumentList();
        }
        else {
            LOG.debug("Creating InstrumentList from Default Factory.");
            rc = (new DefaultInstrumentListFactory()).getInstrumentList();
        }
        
        return rc;    
    }
    
    /** Set the instrument list factory to be used by this instrument list
    */
    
    public static void setInstrumentListFactory(InstrumentListFactory ilf) {
        ilFactory_ = ilf;
    }
    
    /** get the instrument list factory to be used by this instrument list
    */
    
    public static InstrumentListFactory getInstrumentListFactory() {
        return ilFactory_;
    }

    /**
     * @return the ignoredInstruments
     */
    public List<String> getIgnoredInstruments() {
        // Returns the field itself, so changes made by the caller modify this list.
        return ignoredInstruments_;
    }

    /**
     * @param ignoredInstruments the ignoredInstruments to set
     */
    public void setIgnoredInstruments_(List<String> ignoredInstruments) {
        // Replaces the list; names skipped in a later scan of this object are appended to the new
        // list.
        this.ignoredInstruments_ = ignoredInstruments;
    }
}
