package org.renvivel.ohs.instruments;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.utilities.ExtFileList;

/**
 * List of the installed Instruments. This class is a singleton and includes
 * methods for getting an instance as well as a method for setting a factory
 * for specialized instances.
 * This class mainly makes use of a Factory {@link InstrumentListFactory}
 * to define it's instances and setupInstrumentList() companion methods.
 */
public class InstrumentList {

    /**
     * Revision-control identifier string; nothing in this class reads it.
     */
    private static final String rcsid = "$Id: InstrumentList.java,v 1.30 2002/11/27 12:15:57 devuser Exp $";

    /**
     * When null, create() falls back to DefaultInstrumentListFactory.
     */
    private static InstrumentListFactory ilFactory_ = null;

    //------------------------------------------------
    //--Standard instrument set-up filename         --
    //------------------------------------------------

    public static final String defaultISF = "default.isf";

    private static Category stdlog_ = Category.getInstance(InstrumentList.class);

    /**
     * Assigned only by setupInstrumentList and cleared by resetInstrumentList, so getInstance()
     * returns null until a setup call has run.
     */
    private static InstrumentList instance_ = null;

    //------------------------------------------------
    //--Hashtable holds installed Instruments where --
    //--the hash key is a string constructed in the --
    //--format          <inst_name>                 --
    //------------------------------------------------

    private Hashtable instrumentList_ = new Hashtable();

    //-------------------------------------------
    //--Array of existing Instrument directories-
    //-------------------------------------------
    private String[] instDirs_;

    /**
     * Protected Constructor
     */
    protected InstrumentList() {
	// singleIPMode_ is static but reassigned here, so every list built by create() re-reads the
	// configuration and the latest value wins over the field initializer.
	singleIPMode_ = AppConfig.getAppConfig().isIPVersioningSingleIPMode();
    }


    /**
     * Return the current InstrumentList object. This call can return null
     * if an instrument list has yet to be created.
     * @return the current instrument list 
     */
    public static InstrumentList getInstance() {
	return instance_;
    }

    /**
     * Create (if necessary) an InstrumentList object. This will use a
     * custom instrument list factory if one has been set using the 
     * setInstrumentListFactory() method, otherwise it will construct 
     * a default List object. NOTE: if an instrument list has been 
     * already been instantiated this will return the current instrument  
     * list. @see reloadInstrumentList()
     * @return the instrument list
     */
    public static synchronized InstrumentList setupInstrumentList() throws InstrumentException {

	if (instance_ == null) {
	    // Search order is instrument directory first, then the IP cache; null or empty settings
	    // are left out, so the array can have fewer than two entries.
	    Vector iplist = new Vector();
	    String s = AppConfig.getAppConfig().getInstrumDir();
	    if(s != null && s.length() > 0) {
		iplist.add(s);
	    }
	    s = AppConfig.getAppConfig().getIPVersionIPCache();
	    if(s != null && s.length() > 0) {
		iplist.add(s);
	    }
	    String[] dirs = new String[iplist.size()];
	    iplist.copyInto(dirs);
	    setupInstrumentList(dirs, ".isf");
	}
	return instance_;
    }

    /**
     * Discards the current list and builds a new InstrumentList from
     * all of the instrument packages found.
     * @see org.renvivel.ohs.instruments.InstrumentList#resetInstrumentList()
     *
     * @throws InstrumentException
     *
     */
    public static void reloadInstrumentList() throws InstrumentException {
	// Reset must come first: setupInstrumentList returns the existing instance without rescanning
	// while instance_ is non-null.
	InstrumentList.resetInstrumentList(); 
	InstrumentList.setupInstrumentList(); 
    }

    public static void resetInstrumentList() {
	// Only the static reference is dropped; callers still holding the old list keep using it.
	if(instance_ != null) {
	    instance_ = null;
	}
    }
 
    /**
     * Setup the InstrumentList. The instrDir string is the full pathname
     * for the directory containing the file. 'instrument file' ext is 
     * the file extension for other instrumentation files.  
     * Normally this extension will be .isf which will be 
     * used if null is passed as the parameter value.  
     * All installed instruments are registered into our
     * Hashtable instrumentList_ indexed by the values of the 
     * Instrument's instName attribute.   
     * If an instrument list has been 
     * already been instantiated this will return the current instrument 
     * list. @see reloadInstrumentList()
     *
     * @param instrDir  full pathname of installed instrument directory 
     * @param ext       extension used by instrument files. 
     *
     * @return the instrument list
     * @throws InstrumentException  
     *
     */
    public static synchronized InstrumentList setupInstrumentList(String instrDir, String ext) throws InstrumentException {
	// instrDir and ext are ignored once an instance exists.
	if (instance_ == null) {
	    String[] dirs = new String[1];
	    dirs[0] = instrDir;
	    setupInstrumentList(dirs, ext);
	}
	return instance_;
    }

    private static boolean singleIPMode_ = false;

    /**
     * Setup the InstrumentList. The dirs array is the full pathname
     * for the directories which contain the instrument packages.
     * 'instrument file' ext is 
     * the file extension for other instrumentation files.  
     * Normally this extension will be .isf which will be 
     * used if null is passed as the parameter value.  
     * All installed instruments are registered into our
     * Hashtable instrumentList_ indexed by the values of the 
     * Instrument's instName attribute.   
     * If an instrument list has been 
     * already been instantiated this will return the current instrument 
     * list. @see reloadInstrumentList()
     *
     * @param instDirs directory root directory 
     * @param ext      extension used by instrument files. 
     *
     * @return the instrument list
     * @throws InstrumentException  
     *
     */
    public static synchronized InstrumentList setupInstrumentList(String[] instDirs, String ext) 
	throws InstrumentException 
    {
	try { 
	    if (instance_ == null) {
		
		// Construct Instrument List from Factory
		stdlog_.debug("MIPS InstrumentList getInstance(dirs, ext)");
		// Filled while scanning and made the singleton only once the scan has succeeded.
		InstrumentList newInstance = create();
		// With IP versioning, each subdirectory that holds a default.isf is one instrument
		// package; ext is not used on this path.
		if(useIPVersioning()) {
		    newInstance.instDirs_ = instDirs;
		    stdlog_.debug("Instrument directories listed: " + 
				  instDirs.length);
		    String mode = "";
		    if(singleIPMode_) {
			mode = "Single IP Mode";
		    } else {
			mode = "Multiple IP Mode";
		    }
		    // Keyed by canonical path so the same directory listed twice (e.g. instrument dir
		    // equal to the IP cache dir) is scanned once; otherwise putInstrument would throw on
		    // its packages as duplicates.
		    Hashtable dirTable = new Hashtable(); 
		    for(int x = 0; x < instDirs.length; ++x) {
			String dir = instDirs[x];
			File f = new File(dir);
			// getCanonicalPath can throw IOException, which is rethrown as InstrumentException
			// below.
			String can = f.getCanonicalPath();
			if(dirTable.get(can) != null) {
			    continue;
			}
			dirTable.put(can, f);
			stdlog_.debug("Instrument directory[" + x + "]: " + 
				      dir + ", Using IP Versioning, " + mode);
			String[] dirList = (new File(dir)).list();
			if(dirList == null) {
			    stdlog_.warn("Instrument directory cannot be listed: " + dir);
			    dirList = new String[0];
			}
			for(int y = 0; y < dirList.length; ++y) {
			    File fd = new File(dir + File.separator + dirList[y]);
			    if(!fd.isDirectory()) {
				continue;
			    }
			    File isf = new File(fd, "default.isf"); 
			    if(isf.exists()) {
				Instrument inst = null;
				// Build the new Instrument object 
				if(dirList[y].indexOf("VIMOS") != -1) {
				    inst = new MaskInstrument(fd.getPath(), isf.getPath());
				} else {
				    inst = new Instrument(fd.getPath(), isf.getPath());
				}
				// Packages with an invalid version are logged and skipped, not treated as an
				// error.
				if(inst.hasValidVersion()) {
				    stdlog_.debug("Adding Instrument " + 
						  inst.getInstrumentName() + 
						  " Version " + inst.getVersion());
				    // Added before initIndexFile, so a package rejected as a duplicate version
				    // never gets its index initialized.
				    newInstance.putInstrument(inst);
				    inst.initIndexFile(); 
				} else {
				    stdlog_.debug("Instrument Package " + 
						  inst.getInstrumentName() +
						  " has an illegal version (" + 
						  inst.getVersion() + 
						  ") and will be ignored.");
				}
			    }
			}
		    }
		} else {
		    // Without versioning only the first directory is scanned; any further entries are
		    // ignored.
		    String instrDir = instDirs[0];
		    stdlog_.debug("Instrument directory: " + instrDir);
		    ExtFileList fl; 
		    // Populate with instrument meta data files.
		    if (ext != null && ext.length() > 0) {
			fl = new ExtFileList(instrDir, ext);
		    }
		    else {
			fl = new ExtFileList(instrDir, ".isf");
		    }
		    if (fl.isEmpty() == false) {
			
			String[] files = fl.getFileList();
			int sep;
			Instrument inst; 
			for (int i = 0; i < files.length; ++i) {
			    // The name drops the extension and is prefixed with the directory, e.g. "/inst" +
			    // "FORS1.isf" gives "/inst/FORS1".
			    sep = files[i].lastIndexOf('.');
			    String instName = instrDir + File.separator + files[i].substring(0,sep);
			    inst = null; 
			    if(files[i].indexOf("VIMOS") != -1) {
				stdlog_.debug("!!!!!!!!!!!! Constructing VIMOS IP");
				inst = new MaskInstrument(instName, instrDir + File.separator + files[i]);
			    } else {
				inst = new Instrument( instName, instrDir + File.separator + files[i]);
			    }
			    newInstance.putInstrument(inst);
			    stdlog_.debug("Adding Instrument: " + inst.getInstrumentName()); 
			    inst.initIndexFile(); 
			}
		    } else {
			// Rethrown below as InstrumentException; instance_ stays unset.
			throw new IllegalArgumentException(" No instruments files in directory " + instrDir);
		    }
		}
		instance_ = newInstance;
	    }
	} catch (IllegalArgumentException iae) {
	    throw new InstrumentException(iae);
	} catch (IOException ioe) {
	    throw new InstrumentException(ioe);
	}
	return instance_;
    }


    /**
     * Add an Instrument object to the Hashtable of installed
     * instruments where the hash key is based upon the values
     * of the name attributes of the Instrument object
     *
     * @param instr Instrument object to add to our Hashtable
     */
    public void putInstrument(Instrument instr) throws InstrumentException {
	// Two-level table: instrument name maps to a table of version key to Instrument.
	Hashtable versionTable = (Hashtable)instrumentList_.get(instr.getInstrumentName());
	if(versionTable == null) {
	    versionTable = new Hashtable();
	    instrumentList_.put(instr.getInstrumentName(), versionTable);
	}
	if(useIPVersioning() == false) {
	    // Without versioning a later package with the same name replaces the earlier one; this is
	    // only logged.
	    if(versionTable.get(NO_IPVERSION_KEY) != null) {
		stdlog_.debug("Instrument Package " + instr.getInstrumentName() + 
			      " found in duplicate and replaced in Instrument List."); 
	    }
	    versionTable.put(NO_IPVERSION_KEY,(Instrument)instr);
	} else {
	    // The version key is Float.toString of the number, e.g. 1.2f gives "1.2"; lookups and
	    // removals must build the key the same way.
	    if(versionTable.get((new Float(instr.getVersionNumber())).toString()) == null) {
		versionTable.put((new Float(instr.getVersionNumber())).toString(),(Instrument)instr);
	    } else {
		// A second package with the same name and version is an error; the message names both
		// directories.
		Instrument dup = 
		    getInstrument(instr.getInstrumentName(), instr.getVersionNumber());
		throw new InstrumentException("Instrument Package " + 
					      instr.getInstrumentName() + 
					      " version " + instr.getVersion() +
					      " exists multiple times in the Instrument List\n" + 
					      "     " + instr.getTSFDirectory() + "\n" +
					      "     " + dup.getTSFDirectory());
	    }
	}
    }


    /**
     * Look up an instrument based on its name and an exact version number.
     * @return null if no such instrument or version is found. 
     */
    public Instrument getInstrument(String name, float version) {
	stdlog_.debug("MIPS GetInstrument: " + name + " version: " + version);
	if(version == -1) {
	    stdlog_.debug("MIPS CHECK THIS CHECK THIS CHECK THIS CHECK THIS CHECK THIS ");
	}
	Instrument rc = null;
	Hashtable versionTable = (Hashtable)instrumentList_.get(name);
	if(versionTable != null) {
	    // Without versioning the version argument is ignored.
	    if(useIPVersioning() == false) {
		rc = (Instrument)versionTable.get(NO_IPVERSION_KEY);
	    } else {
		// A negative version, or single-IP mode, returns the highest version and ignores the
		// requested one.
		if(version < 0 || isInSingleIPMode()) {
		    // Loop thru all of instrument versions and return the highest
		    for(Enumeration e = versionTable.elements(); e.hasMoreElements(); ) {
			Instrument inst = (Instrument)e.nextElement();
			if(rc == null) {
			    rc = inst;
			} else {
			    // Strict comparison: on equal versions the first one enumerated wins, and
			    // Hashtable order is unspecified.
			    if(rc.getVersionNumber() < inst.getVersionNumber()) {
				rc = inst;
			    }
			}
		    }
		} else {
		    rc = (Instrument)versionTable.get((new Float(version)).toString());
		}
	    }
	}
	if(rc == null) {
	    stdlog_.debug("MIPS GetInstrument: rc == null");
	} else {
	    stdlog_.debug("MIPS GetInstrument: rc != null");
	}
	return rc;
    }


    public Instrument findInstrumentByDirectory(File file) {
	Instrument rc = null;
	Instrument[] list = getInstrumentList();
	if(list != null) {
	    for(int x = 0; x < list.length; ++x) {
		File f = new File(list[x].getTSFDirectory());
		// File.equals compares path names as given, not canonical paths; the first match is
		// returned.
		if(f.equals(file)) {
		    return list[x];
		}
	    }
	}
	return rc;
    }
	    
    public Instrument removeInstrument(String name, float version) { 
	Instrument rc = null;
	Hashtable versionTable = (Hashtable)instrumentList_.get(name);
	if(versionTable != null) {
	    if(useIPVersioning()) {
		rc = (Instrument)versionTable.remove((new Float(version)).toString());
	    } else {
		rc = (Instrument)versionTable.remove(NO_IPVERSION_KEY);
	    }
	    // The empty name entry is dropped so getInstrumentNames no longer lists the instrument.
	    if(versionTable.size() == 0) {
		instrumentList_.remove(name);
	    }
	}
	return rc;
    }

    /**
     * Look up an instrument based on its name regardless of version number.
     * @return null if no such instrument is found. 
     */
    public Instrument getInstrument(String name) {
	return getInstrument(name, -1.0F);
    }

    private static int ipVersioning_ = -1;
    public static boolean useIPVersioning() {
	// Read from the configuration once and cached; later configuration changes are not seen.
	if(ipVersioning_ == -1) {
	    if(AppConfig.getAppConfig().isIPVersioningEnabled()) {
		ipVersioning_ = 1;
	    } else {
		ipVersioning_ = 0;
	    }
	}
	return ipVersioning_ == 1;
    }

    public static String getIPCacheDirectory() {
	return AppConfig.getAppConfig().getIPVersionIPCache();
    }

    public static boolean isInSingleIPMode() {
	return singleIPMode_;
    }

    /**
     * Return the array of all installed Instrument objects.
     * @return reference to Instrument array
     */
    public Instrument[] getInstrumentList() {
	Instrument[] rc = null;
	// Checks the static instance, not this object, so this returns null whenever no list has been
	// set up.
	if(instance_ == null || instrumentList_ == null) {
	    return rc;
	}
	Vector instVector = new Vector();
	for(Enumeration e = instrumentList_.elements(); e.hasMoreElements();) {
	    Hashtable versionTable = (Hashtable)e.nextElement();
	    for(Enumeration ee = versionTable.elements(); ee.hasMoreElements();) {
		instVector.addElement(ee.nextElement());
	    }
	}
	rc = new Instrument[instVector.size()];
	for(int x = 0; x < instVector.size(); ++x) {
	    rc[x] = (Instrument)instVector.elementAt(x);
	}
	return rc;
    }

    /**
     * Does an Instrument exist in this list?
     * @param name name of the Instrument to look for.
     * @return true if an instrument with this instrument name exists.
     */
    public boolean instrumentExists(String name) {
	return instrumentExists(name, -1);
    }

    /**
     * Does an Instrument exist in this list with a given version number?
     * @param name name of the Instrument to look for.
     * @param version version number of the Instrument.  Pass in the 
     *        -1 constant to ignore the version value (negative numbers 
     *         are illegal version numbers).
     * @return true if an instrument with this instrument name exists.
     */
    public boolean instrumentExists(String name, float version) {
	return (getInstrument(name, version) != null);
    }

    /**
     * Gets an array containing the names of instruments in the list.
     * @return array containing the names of instruments in the list.
     */
    public String[] getInstrumentNames() {
	// Names come in Hashtable order, which is unordered.
	String[] names = new String[instrumentList_.size()];
	Enumeration e = instrumentList_.keys();
	for (int i = 0; i < instrumentList_.size(); ++i) {
	    names[i] = (String) e.nextElement();
	}
	return names;
    }

    /**
     * Gets an array containing the names of the telescopes of instruments in the list.
     * @return array containing the names of the telescopes in the list. 
     */
    public String[] getTelescopeNames() {
	Enumeration e = instrumentList_.keys();
	Vector telList = new Vector();
	for (int i = 0; i < instrumentList_.size(); ++i) {
	    // Uses the telescope of each instrument's highest version; duplicate telescope names are
	    // listed once.
	    String telname = getInstrument((String)e.nextElement()).getTelescopeName();
	    if(telList.contains(telname) == false) {
		telList.addElement(telname);
	    }
	}
	String[] names = new String[telList.size()];
	telList.copyInto(names);
	return names;
    }

    public void insertInstrument(Instrument inst)
	throws IOException, InstrumentException
    {
	// Removing first lets an instrument with the same name and version be replaced without
	// putInstrument throwing. If initIndexFile throws, the old entry stays removed.
	removeInstrument(inst.getInstrumentName(), inst.getVersionNumber());
	inst.initIndexFile();
	putInstrument(inst);
    }

    // Key used in the version table when IP versioning is disabled.
    private static final String NO_IPVERSION_KEY = "NOVER";

    //-------------------------------------------------------------
    //--Private method to provide Instrumentlist objects          --
    //--via External Factory setup by clients of this singleton. --
    //--Otherwise default object is used                         --
    //-------------------------------------------------------------
    private static InstrumentList create() {
	InstrumentList ins_list;
	// A custom factory, when set, takes precedence over the default one.
	if (ilFactory_!=null) {
	    stdlog_.debug("Creating InstrumentList from Custom Factory.");
	    ins_list = (InstrumentList) ilFactory_.getInstrumentList();
	}
	else {
	    stdlog_.debug("Creating InstrumentList from Default Factory.");
	    ins_list = (InstrumentList) 
		(new DefaultInstrumentListFactory()).getInstrumentList();
	}
	return ins_list;
    }

    //---------------------------------
    //-- method to set custom factory
    //---------------------------------
    public static void setInstrumentListFactory(InstrumentListFactory ilf) {
	// Affects only lists created afterwards; call before setupInstrumentList or follow with
	// reloadInstrumentList.
	ilFactory_=ilf;
    }
 
    public static InstrumentListFactory getInstrumentListFactory() {
	return ilFactory_;
    }

}
