/*
 * Holds application-wide settings on top of OHSConfig's key/value tree. setStandardOHSKeys seeds
 * the defaults, and the typed getters read keys back as strings, integers, booleans or paths
 * passed through prependBase. setupDbDirectConfig loads a PAF file under a sub-configuration
 * prefix, and the credential and URL helpers read keys under that prefix, trying an ".ENCRYPTED."
 * key before the plain one. The shared instance is held by OHSConfig's static instance. Per-class
 * ObjConfig entries live in a Hashtable stored under PERSISTENCE.OBJCFG, and leaves of the
 * USER.OVERRIDE sub-config can be copied into the main tree.
 */
package org.renvivel.ohs.persistence;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.DefaultGTreeModel;
import org.renvivel.ohs.core.utilities.DefaultGTreePath;
import org.renvivel.ohs.core.utilities.Encrypt;
import org.renvivel.ohs.core.utilities.GTreeNode;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjConfig;
import org.renvivel.ohs.core.utilities.PafFile;

public class AppConfig extends OHSConfig {
	/**
	 * Class objects are found by name through loadClass and cached here; each stays null until its
	 * first use.
	 */
	static Class appConfigClass, observationBlockClass, calibrationBlockClass;

	/**
	 * The conditional fills appConfigClass on first use, so the logger is keyed by this class
	 * without a compile-time class literal.
	 */
	protected static Logger stdlog_ = Logger.getLogger(appConfigClass == null ? appConfigClass = loadClass("org.renvivel.ohs.persistence.AppConfig") : appConfigClass);

	public AppConfig() throws IOException{
 	}

	public void setStandardOHSKeys(String cDir){
		// The home directory defaults to the user.home system property, and the app server start
		// flag defaults to false.
		setStandardOHSKeys(cDir, System.getProperty("user.home"), false);
	}

	public void setStandardOHSKeys(String cDir, boolean startAppServer){
		setStandardOHSKeys(cDir, System.getProperty("user.home"), startAppServer);
	}

	public void setStandardOHSKeys(String cDir, String hDir){
		setStandardOHSKeys(cDir, hDir, false);
	}

	/**
	 * Relative names such as "instruments", "cache" and "logs/appserver.log" are made absolute
	 * against the process working directory at the moment this runs.
	 */
	public void setStandardOHSKeys(String cDir, String hDir, boolean startAppServer){ 
		setValue("DIR.CONFIG", cDir);
		setValue("DIR.HOME", hDir);
		setValue("DIR.BASE", System.getProperty("user.dir"));

		setValue("APPSERVER.START", startAppServer);
		setValue("INSTRUMENTS.FOLDER", new File("instruments").getAbsolutePath());
		setValue("IMPEX.FOLDER", new File("impex").getAbsolutePath());
		setValue("FC.FOLDER", new File(System.getProperty("user.dir")).getAbsolutePath());
		setValue("CACHE.FOLDER", new File("cache").getAbsolutePath());
		setValue("DUMP.DIRECTORY", new File(System.getProperty("user.dir")).getAbsolutePath());
		setValue("PARAMFILE.FOLDER", new File(System.getProperty("user.dir")).getAbsolutePath());
		setValue("PAF.DIRECTORY", new File(System.getProperty("user.home")).getAbsolutePath());
		setValue("APPSERVER.LOG", new File("logs/appserver.log").getAbsolutePath());

		// Read back through getPersistenceMaxNameLength and getPersistenceMaxTextLength.
		setValue("PERSISTENCE.NAME.LEN", 32);
		setValue("PERSISTENCE.TEXT.LEN", 240);

		setValue("ENGINEERINGMODE.CLONING", false);

		setValue("FC.NOTES.ENABLED", false);
		setValue("README.P2PP.ENABLED", true);
		setValue("FC.SCALED.ENABLED", false);

		// Numeric and flag values are stored as strings here and converted later by the getters
		// through getInteger or getBoolean.
		setValue("INSTRUMENTS.IPVERSIONING.STARTPERIOD", "71");
		setValue("INSTRUMENTS.IPVERSIONING", "y");

		// The default of "4" matches the fallback that getMaxFindingCharts uses when this value
		// does not parse.
		setValue("MAX.FINDING.CHARTS", "4");
		setValue("MAX.FINDING.CHARTSSIZE", "1000000");
		setValue("OBSERVATORY.LONG", "1.228768");
		setValue("OBSERVATORY.LAT", "-0.429802");
	}

	/**
	 * Returns null rather than throwing when the shared instance is missing or is some other
	 * OHSConfig subclass, since instanceof is false for both.
	 */
	public static AppConfig getAppConfig(){
     
		OHSConfig cfg = OHSConfig.getInstance();
		AppConfig rc = null;
		if(cfg instanceof AppConfig)
			rc = (AppConfig)cfg;
		return rc;
	}
	
	/**
	 * Replaces the shared instance that getAppConfig reads back.
	 */
	public static void setAppConfig(AppConfig cfg){
		OHSConfig.setInstance(cfg);
	}

	public void setVersion(String v){
		// A null version is ignored, so any earlier VERSION value is kept.
		if(v != null)
			setValue("VERSION", v);
	}

	public String getVersion(){
		return getValue("VERSION");
	}

	public int getPersistenceMaxNameLength() {
 		return getInteger("PERSISTENCE.NAME.LEN");
	}

	public int getPersistenceMaxTextLength() {
 		return getInteger("PERSISTENCE.TEXT.LEN");
	}

	public double getLongitude(){
		// Double.valueOf throws NumberFormatException when the stored text is not a number; the
		// value is returned as stored, with no unit conversion.
		return Double.valueOf(getValue("OBSERVATORY.LONG")).doubleValue();
	}

	public double getLatitude(){
		return Double.valueOf(getValue("OBSERVATORY.LAT")).doubleValue();
	}

   public void setSuperUserEntitled(boolean isActive){
      setValue("USER.SUPERUSER.ENTITLED", isActive);
   }
	public boolean isSuperUserEntitled(){
		return getBoolean("USER.SUPERUSER.ENTITLED");
	}
	
	public boolean isIPVersioningEnabled(){
		return getBoolean("INSTRUMENTS.IPVERSIONING");
	}

	public boolean isIPVersioningSingleIPMode(){
		return getBoolean("INSTRUMENTS.IPVERSIONING.SINGLEIPMODE");
	}

	public int getIPVersionStartPeriod(){
		return getInteger("INSTRUMENTS.IPVERSIONING.STARTPERIOD");
	}

	/**
	 * If the stored value fails to parse, the catch assigns 4, so the initial -1 is never
	 * returned.
	 */
	public int getMaxFindingCharts() { // num of finding charts that can be added to an OB
		int max = -1;
		try {
			max = getInteger("MAX.FINDING.CHARTS");
		}
		catch(NumberFormatException e){
			max = 4;
		}
		  
		return max;
	}

	public int getMaxFindingChartSize() { // size, in bytes, for each Finding Chart file
 		return getInteger("MAX.FINDING.CHARTSSIZE");
	}

	public String getIPVersionIPCache(){
		return prependBase("INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER");

	}

	public boolean getIPVersioningAutodownloadIPEnabled(){
		return getBoolean("INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD");
	}

	public boolean isReadmeEnabled(){
		return getBoolean("README.P2PP.ENABLED");
	}

	public void setCcsActive(boolean is){
		setValue("CCS.ACTIVE", is); 
	}

	public boolean isCcsActive(){ 
		return getBoolean("CCS.ACTIVE");
	}

	public void setEngModeClone(boolean is){
		setValue("ENGINEERINGMODE.CLONING", is); 
	}

	public boolean isCloneModeId(){
		return getBoolean("ENGINEERINGMODE.CLONING");
	}

	public boolean shouldUseAppServer(){
		// Any non-empty P2PP.SERVER.URL selects the app server; hasConnectInfo then stops
		// requiring a user name and password.
		return getValue("P2PP.SERVER.URL").length()>0;
	}

	public String getAppServerUrl(){
		return getValue("P2PP.SERVER.URL");
	}

	public boolean getCCSEnabled(){
		return getBoolean("CCS.CONNECTION.ENABLED");
	}

	public boolean getFCNotesEnabled(){
		return getBoolean("FC.NOTES.ENABLED");
	}

	public boolean getUSGNotesEnabled(){
		return getBoolean("USD.ENABLED");
	}
	
	public boolean isFCScaled(){
		return getBoolean("FC.SCALED.ENABLED");
	}

	public String getCCSServer(){
		return getValue("CCS.OHS.SERVER.NAME");
	}
	
	public String getDbUserName() {
		// The empty prefix makes the looked-up keys begin with a dot, for example
		// ".DATABASE.USERID".
		return getUserName("");
	}

	public String getDbPassword() {
		return getPassword("");
	}

	public String getDbServer() {
		return getServer("");
	}

	public String getUrl(String key) {
		return getUrl("", key);
	}

	public String getDbName(String key){
		return getDbName("", key);
	}

	public Class[] getDisplayedObjectTypes(){
		// The array order is fixed: observation blocks first, then calibration blocks. loadClass
		// throws NoClassDefFoundError if either class is absent.
		return new Class[] {observationBlockClass == null ? observationBlockClass = loadClass("org.renvivel.ohs.dfs.ObservationBlock") : observationBlockClass,
			                calibrationBlockClass == null ? calibrationBlockClass = loadClass("org.renvivel.ohs.dfs.CalibrationBlock") : calibrationBlockClass
		};
	}

	public boolean hasConnectInfo(){
		return hasConnectInfo("");
	}

	/**
	 * The entry is stored under oc.key; getObjCfg(Class) looks entries up by Class, so that key
	 * must be the Class object for the entry to be found.
	 */
	public void putObjCfg(ObjConfig oc){
		Hashtable objCfg = getObjCfg();
		if(objCfg != null){
			objCfg.put(oc.key, oc);
		}
		else{
			throw new IllegalArgumentException("ObjCfg at PERSISTENCE.OBJCFG not found");
		}
	}

	public Hashtable getObjCfg(){
		// An empty table is created and stored on first access, so entries put into it later stay
		// part of this configuration.
		Hashtable objCfg = (Hashtable)get("PERSISTENCE.OBJCFG");
		if(objCfg == null){
			objCfg = new Hashtable();
			set("PERSISTENCE.OBJCFG", objCfg);
		}
		return objCfg;
	}

	public ObjConfig getObjCfg(Class objType){
		ObjConfig oc;
		Hashtable objCfg = getObjCfg();
		// An unregistered type raises IllegalArgumentException, which folderColumnNames,
		// folderColumnProperties and isEditableProperty pass on to their callers.
		if(objCfg != null && (oc = (ObjConfig)objCfg.get(objType)) != null)
			return oc;
		else
			throw new IllegalArgumentException("getObjCfg: " + objType);
	}

	public String[] folderColumnNames(Class objType){  
		return getObjCfg(objType).columnNames;
	}

	public String[] folderColumnProperties(Class objType){ 
		return getObjCfg(objType).propertyNames;
	}

	/**
	 * The match is exact and case-sensitive; a null editableProperties array means no property is
	 * editable.
	 */
	public boolean isEditableProperty(Class cls, String fieldName){ 
		String[] editableFields;
		editableFields = getObjCfg(cls).editableProperties;
		if(editableFields!= null){
			for(int j = 0; j < editableFields.length; j++){
				if(editableFields[j].equals(fieldName))
					return true;
			}
		}
		return false;
	}

	public boolean hasDbCfg(){
		return getDbCfg().exists();
	}

	public File getDbCfg(){
		// The file name is the application short name in lower case plus "-db.cf"; a short name
		// "P2PP" gives "p2pp-db.cf" in the config directory.
		String filename = new String(OHSApplication.getShortName() + "-db.cf").toLowerCase();
		return new File(getConfigDir() + File.separator + filename);
	}

	public boolean dbCfgCanRead(){
		return getDbCfg().canRead();
	}

	public boolean getStartAppServer(){ 
		return getBoolean("APPSERVER.START");  
	}

	public String getOptionDir() { 
		return prependBase("OPTIONS.FOLDER");
	}

	public String getInstrumDir() { // Folder with instruments and placeholders
		return prependBase("INSTRUMENTS.FOLDER");
	}

	public String getExpDir() {
		return prependBase("IMPEX.FOLDER") ;
	}

	public String getFcDir() {
		return prependBase("FC.FOLDER");
	}

	public String getSmtpName(){ 
		return getValue("MAIL.SMTP.HOST");
	}	

	public String getP2PPSubmit(){
		return getValue("P2PP.SUBMIT");
	}

	public String getCacheDir() {
		return prependBase("CACHE.FOLDER");
	}

	public String getDumpDir() {
		return prependBase("DUMP.DIRECTORY");
	}

	public String getPafDirectory() {
		return prependBase("PAF.DIRECTORY");
	}

	public String getAppServerName(){
		return getValue("APPSERVER.NAME"); 
	}

	public String getAppServerPort(){
		return getValue("APPSERVER.PORT"); 
	}

	public String getAppServerHttpProxyHost(){
		return getValue("APPSERVER.HTTPPROXYHOST"); 
	}

	public String getAppServerHttpProxyPort(){
		return getValue("APPSERVER.HTTPPROXYPORT"); 
	}

	public String getAppServerDataPort(){
		return getValue("APPSERVER.DATAPORT"); 
	}

	public String getAppServerLog(){
		return prependBase("APPSERVER.LOG"); 
	}

	public String getParameterDir() {
		return prependBase("PARAMFILE.FOLDER"); 
	}

	public String getPropertyValue(String s) {
		stdlog_.info("apps.AppConfig  VALUE for: " + s + " :: " + getValue(s));
		return (getValue(s));
	}

	/**
	 * The id ranges split as follows: 10 and below is operations, above 50000 is engineering, and
	 * 11 to 50000 is visitor when CCS is active and standard otherwise. For any id, exactly one of
	 * these four predicates holds.
	 */
	public boolean isOperationsModeId(int uid) {
		return uid <= 10;
	}

	public boolean isEngineeringModeId(int uid) {
		return uid > 50000;
	}

	public boolean isVisitorModeId(int uid) {
		return !isOperationsModeId(uid) && !isEngineeringModeId(uid) && isCcsActive();
	}

	public boolean isStandardModeId(int uid) {
		return !isOperationsModeId(uid) && !isEngineeringModeId(uid) && !isCcsActive();
	}

	public void setHomeDir(String new_home_dir) {
		setValue("DIR.HOME",new_home_dir);
	}

	/**
	 * When f is given, its name is recorded under subCfg.CFGFILE, a parse error aborts the call,
	 * and the parsed data is merged under subCfg. Afterwards each non-empty encrypted user id or
	 * password must decrypt, or loading fails.
	 */
	public void setupDbDirectConfig(String subCfg, File f) throws IOException{
		if(f != null) {
			setValue(subCfg + ".CFGFILE", f.getName());
			PafFile pafFile = new PafFile(f.getAbsolutePath());
			if(pafFile.compileError())
				throw new IOException("File " + f.getName() + " : " + pafFile.getCompileErrorMsg());
			addPafData(pafFile, subCfg);
		}
		String userName = getValue(subCfg + ".ENCRYPTED." + "DATABASE.USERID");
		if(userName.length() > 0 && decrypt(userName) == null)
				throw new IOException("Encrypted key ENCRYPTED.DATABASE.USERID  in config file " + f.getName() + " is corrupted. ");
		String password = getValue(subCfg + ".ENCRYPTED." + "DATABASE.PASSWORD");
		if(password.length() > 0 && decrypt(password) == null)
				throw new IOException("Encrypted key ENCRYPTED.DATABASE.PASSWORD  in config file " + f.getName() + " is corrupted. ");
	}

	/**
	 * An IllegalArgumentException from Encrypt.deCrypt becomes null, and callers read null as an
	 * undecodable value.
	 */
	private static String decrypt(String val){
		String rc = null;
		try{
			rc = Encrypt.deCrypt(val);
		}catch (IllegalArgumentException e) {
			rc = null;
		}
		return rc;
	}

	/**
	 * For subCfg "DB", this tries DB.ENCRYPTED.DATABASE.USERID first and falls back to
	 * DB.DATABASE.USERID when that key is empty or does not decrypt. It returns null only if both
	 * are empty or unusable.
	 */
	protected String getUserName(String subCfg) {
		String userKey = "DATABASE.USERID";
		String rc = getValue(subCfg + ".ENCRYPTED." + userKey);
		if(rc.length() > 0)
			rc = decrypt(rc);
		else
			rc = null;
		if(rc == null){
			rc = getValue(subCfg + "." + userKey);
			if(rc.length() == 0)
				rc = null;
		}
		return rc;
	}

	/**
	 * The password uses the same order as getUserName: the encrypted key first, then the plain
	 * key, and null when neither yields a value.
	 */
	protected String getPassword(String subCfg) {
		String pwKey = "DATABASE.PASSWORD";
		String rc = getValue(subCfg + ".ENCRYPTED." + pwKey);
		if(rc.length() > 0)
			rc = decrypt(rc);
		else
			rc = null;
		if(rc == null){
			rc = getValue(subCfg + "." + pwKey);
			if(rc.length() == 0)
				rc = null;
		}
		return rc;
	}

	/**
	 * A database name resolving to "obs" with server "host:4100" yields
	 * "jdbc:sybase:Tds:host:4100/obs". An empty or unresolved name gives null.
	 */
	protected String getUrl(String subCfg, String key) {
		String rc = getDbName(subCfg, key);
		if(rc != null && rc.length() > 0){
			String server = getServer(subCfg);
			rc = "jdbc:sybase:Tds:" + server + "/" + rc;
		}
		else
			rc = null;
		return rc;
	}

	/**
	 * The lookup takes two steps. For key "main", DB.DATABASE.MAIN (or its encrypted form) holds a
	 * key name such as "OBSDB", and the value of DB.OBSDB is returned. A null key returns the
	 * empty string.
	 */
	protected String getDbName(String subCfg, String key) {
		String rc = "";
		if(key != null){
			key = "DATABASE." + key.toUpperCase();
			rc = getValue(subCfg + "." + key);
			if (rc.length() == 0)
				rc = decrypt(getValue(subCfg + ".ENCRYPTED." + key));
			if (rc != null && rc.length() > 0) {
				rc = getValue(subCfg + "." + rc);
			}
		}
		return rc;
	}

	/**
	 * An empty server value is turned into null.
	 */
	protected String getServer(String subCfg) {
		String rc = getValue(subCfg + ".DATABASE.SERVER"); 
		if (rc.length() == 0)
			rc = null;
		return rc;
	}

	/**
	 * Connection info counts as present when three things hold. Credentials must resolve unless
	 * the app server is used, a subCfg.DATABASE node must exist, and every child other than SERVER
	 * must resolve to a URL.
	 */
	public boolean hasConnectInfo(String subCfg){
		if(!shouldUseAppServer() && (getUserName(subCfg) == null || getPassword(subCfg) == null))
			return false;
		GTreeNode busObj = getNode(subCfg + ".DATABASE");
		if(busObj == null)
			return false;
		Enumeration e = busObj.getChildren();
		while(e.hasMoreElements()){
			GTreeNode child = (GTreeNode)e.nextElement();
			// every entry must be the server or resolve to a database URL
			if(!child.getName().equals("SERVER") && getUrl(subCfg, child.getName()) == null)
				return false;
		}
		// At least two children are needed, for example SERVER plus one database entry.
		if(busObj != null && busObj.getChildCount() >= 2)
			return true;
		else
			return false;
	}

	/**
	 * Nothing happens when no USER.OVERRIDE sub-config exists.
	 */
	public void processOverrides(){
		OHSConfig overrideConfig = getSubConfig("USER.OVERRIDE");
		if(overrideConfig != null)
			processOverrides(overrideConfig.getTree().getRoot(), (DefaultGTreeModel)overrideConfig.getTree());
	}

	/**
	 * The walk is depth-first, and leaves named FOLDER are skipped. For every other leaf, the
	 * override tree's root is dropped from its path, so a path such as root, DIR, HOME writes to
	 * DIR.HOME in tree_.
	 */
	private void processOverrides(GTreeNode node, DefaultGTreeModel overrideConfig){ 
		if(!node.isLeaf()){
			Enumeration children = node.getChildren();
			while(children.hasMoreElements())
				processOverrides((GTreeNode)children.nextElement(), overrideConfig);
		}
		else{
			if(!node.getName().equals("FOLDER")){
				GTreeNode[] overridePathNodes = overrideConfig.getPathToRoot(node);
				// The root is never copied, so a path one node long becomes an empty array.
				GTreeNode[] pathNodes = new GTreeNode[overridePathNodes.length - 1]; // the first node is always root
				System.arraycopy(overridePathNodes, 1, pathNodes, 0, pathNodes.length);
				DefaultGTreePath path = new DefaultGTreePath(pathNodes);
				setValue(tree_, path, node.getValue());
			}
		}
	}

	/**
	 * Keys are read from index 1 upward and the loop stops at the first empty value. With .1 and
	 * .3 set but .2 empty, only the value at .1 is returned.
	 */
	public Vector getInstrumentsWithVMCheckInOk() {
		Vector rc = new Vector();
		int idx = 1;
		String key;
		String val;
		while(true){
			key ="INSTRUMENTS.VMCHECKINOK." + idx;
			val = getValue(key);
			if(val.length() > 0){
				rc.addElement(val);
				idx++;
			}
			else
				break;
		}
		return rc;
	}

	/**
	 * The list is built the same way from INSTRUMENTS.SIDEREALTIME.n keys, stopping at the first
	 * gap.
	 */
	public Vector getInstrumentsWithST() {
		Vector rc = new Vector();
		int idx = 1;
		String key;
		String val;
		while(true){
			key ="INSTRUMENTS.SIDEREALTIME." + idx;
			val = getValue(key);
			if(val.length() > 0){
				rc.addElement(val);
				idx++;
			}
			else
				break;
		}
		return rc;
	}

	/**
	 * The list is built from CHECKSUM.DISABLED.n keys, starting at 1 and stopping at the first
	 * empty value.
	 */
	public Vector getAllowNoCheckSum() {
		Vector rc = new Vector();
		int idx = 1;
		String key;
		String val;
		while(true){
			key ="CHECKSUM.DISABLED." + idx;
			val = getValue(key);
			if(val.length() > 0){
				rc.addElement(val);
				idx++;
			}
			else
				break;
		}
		return rc;	
	}

	/**
	 * The name is compared case-insensitively against the VMCHECKINOK list; a null or empty name
	 * gives false.
	 */
	public boolean canCheckInVMOBs(String instName) {
		boolean rc = false;
		if(instName != null && instName.length() != 0){
			// if instrument has VM check in return true else return false
			Vector list = getInstrumentsWithVMCheckInOk();
			Enumeration e = list.elements();
			while(e.hasMoreElements()){
				String inst = (String)e.nextElement();
				if(instName.equalsIgnoreCase(inst)){
					rc = true;
					break;
				}
			}
		}
		return rc;
	}

	/**
	 * Matching is case-insensitive, as in canCheckInVMOBs; a null or empty name gives false.
	 */
	public boolean hasSTTime(String instName) { //INSTRUMENTS.SIDEREALTIME.x 
		boolean rc = false;
		if(instName != null && instName.length() != 0){
			// if instrument has sidereal time return true, else return false 
			Vector list = getInstrumentsWithST();
			Enumeration e = list.elements();
			while(e.hasMoreElements()){
				String inst = (String)e.nextElement();
				if(instName.equalsIgnoreCase(inst)){
					rc = true;
					break;
				}
			}
		}
		return rc;
 }

	/**
	 * The checked ClassNotFoundException is rethrown as NoClassDefFoundError, so the static
	 * initializer and the expressions that call this need no try block.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);                               
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());              
		}
	}
}
