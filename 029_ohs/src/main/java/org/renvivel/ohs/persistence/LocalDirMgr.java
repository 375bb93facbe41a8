/*
 * Stores serialized objects as files in a per-user directory below a local cache root, and mirrors
 * the directories found there in a tree of DirectoryNode objects. Setting the user id builds the
 * subtree path, creates and checks it (except for operations-mode ids), then rebuilds the node
 * tree and repairs files left by interrupted writes. The inner Filename class maps a node, id and
 * type suffix to a path and parses names back, and every read, write, move and listing goes
 * through it. Writes go to a ".new" file and are swapped in through an ".old" backup, which
 * startup recovery resolves. Operations that need a remote database throw ObjectIOException.
 */
package org.renvivel.ohs.persistence;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Stack;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.core.utilities.ObjectIOException;

public class LocalDirMgr implements StorageManager {

    private static Category stdlog_;
    public static final String DIRNAME_SUFFIX = "dir";
    public static final String NEWFILE_SUFFIX = "new";
    public static final String OLDFILE_SUFFIX = "old";
	/**
	 * Static, so it is set when any instance had to create the root, is shared by all instances,
	 * and is never reset here.
	 */
	private static boolean notify_mkdir_pop_up = false;

    /** true, if the cache directory did not exist and
     * had to be created. Other classes read this flag
     * to pop up a message.
     */
    public static boolean cacheDirsCreated() {
	return notify_mkdir_pop_up;
    }

    /**
     * Root of the in-memory directory tree; it is replaced by a fresh node with id -1 on each
     * effective setUserId and then filled by buildDirectoryTree.
     */
    private DirectoryNode rootNode_;

    /** Absolute path of the user's subtree in the local storage
     */
    protected String subtreeDir_;

    /**
     * Null until the first setUserId, which lets setUserId tell a first call from a repeat with
     * the same id.
     */
    private File subtreeDirFile_;

    static {
	stdlog_ = Category.getInstance(LocalDirMgr.class);
    }

    /** The location in the local cache of storage "local files"
     */
    private File localStoreRoot_;

    private int userId_;

    /**
     * Creation time in units of ten seconds; together with idCounter it forms the negative local
     * ids handed out by getNewId.
     */
    long creationTime_;
    private int idCounter;

    /**
     * Called only from the constructor, so the id sequence is not restarted when the user changes.
     */
    private void initCreationState() {
	// Dividing by 10000 turns milliseconds into tens of seconds, e.g. 1234567890123 ms becomes
	// 123456789.
	creationTime_ = System.currentTimeMillis() / 10000;
	idCounter = 0;
    }
	
    /**
     * The root is created with mkdirs before setUserId, which then creates and verifies the user
     * subtree below it.
     */
    public LocalDirMgr(String localStoreRoot, int userId) throws ObjectIOException {
	initCreationState();
	localStoreRoot_ = new File(localStoreRoot);
	if ( ! localStoreRoot_.exists() ) {
	    notify_mkdir_pop_up = true;
	    localStoreRoot_.mkdirs();
	}
	setUserId(userId);
    }
	
    public void setUserId(int userId) throws ObjectIOException {

	// Repeated calls with the current id do nothing, so the tree is not rebuilt; the null check
	// makes the first call run even when the id equals the default 0.
	if (userId == userId_ && subtreeDirFile_ != null) return;

	userId_ = userId;
	// The subtree is named "<userId>.dir", e.g. user 42 gets "42.dir" below the root.
	subtreeDirFile_ = new File(localStoreRoot_, userId_ + "." + DIRNAME_SUFFIX);
	rootNode_ = new DirectoryNode(-1);
	
	subtreeDir_ = subtreeDirFile_.getAbsolutePath();

	// For operations-mode ids the directory is neither created nor checked; initialise still runs,
	// and its directory listings return null and are skipped.
	if ( ! Config.getCfg().isOperationsModeId(userId_) ) {
	
	    // make sure the directory exists
	    if ( ! subtreeDirFile_.exists() ) subtreeDirFile_.mkdirs();
	    if ( ! subtreeDirFile_.exists()
		 || ! subtreeDirFile_.isDirectory() ) {
		throw new ObjectIOException("Cannot create local cache directory:\n"
					    +subtreeDir_);	
	    }
	    if ( ! subtreeDirFile_.canWrite() ) {
		throw new ObjectIOException("Cannot write to local cache directory:\n"
					    +subtreeDir_);	
	    }
	}

	// Runs after rootNode_ is replaced, so the tree is rebuilt for the new user.
	initialise();
    }

    public int getUserId() {
	return userId_;
    }

    /** the local cache is kept per account: the account id is the user id here. */
    public void setAccountId(int accountId) throws org.renvivel.ohs.core.utilities.ObjectIOException {
	setUserId(accountId);
    }

    public int getAccountId() {
	return getUserId();
    }

    public void setUserName(String userName) {
	userName_ = userName;
    }

    public String getUserName() {
	return userName_;
    }

    public org.renvivel.ohs.dfs.AccountInfo getAccountInfo(String userName, String password) throws org.renvivel.ohs.core.utilities.ObjectIOException {
	throw new org.renvivel.ohs.core.utilities.ObjectIOException("getAccountInfo: not implemented for local storage.");
    }

    public org.renvivel.ohs.dfs.AccountInfo getAccountInfo(int accountId, String password) throws org.renvivel.ohs.core.utilities.ObjectIOException {
	throw new org.renvivel.ohs.core.utilities.ObjectIOException("getAccountInfo: not implemented for local storage.");
    }

    public void checkInReadme(org.renvivel.ohs.dfs.ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException {
	throw new org.renvivel.ohs.core.utilities.ObjectIOException("checkInReadme: not implemented for local storage.");
    }

    public String checkOutReadme(org.renvivel.ohs.dfs.ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException {
	throw new org.renvivel.ohs.core.utilities.ObjectIOException("checkOutReadme: not implemented for local storage.");
    }

    public void usdSubmit(org.renvivel.ohs.dfs.ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException {
	throw new org.renvivel.ohs.core.utilities.ObjectIOException("usdSubmit: not implemented for local storage.");
    }

    public org.renvivel.ohs.dfs.Readme populateReadmeFile(org.renvivel.ohs.dfs.ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException {
	throw new org.renvivel.ohs.core.utilities.ObjectIOException("populateReadmeFile is not implemented for local storage");
    }

    public org.renvivel.ohs.dfs.Readme populateReadmeFileReplicate(org.renvivel.ohs.dfs.ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException {
	throw new org.renvivel.ohs.core.utilities.ObjectIOException("populateReadmeFileReplicate is not implemented for local storage");
    }

    public void setReadmeFileStatus(String status, long runId) throws org.renvivel.ohs.core.utilities.ObjectIOException {
	throw new org.renvivel.ohs.core.utilities.ObjectIOException("setReadmeFileStatus is not implemented for local storage");
    }

    /** the username of the account whose cache this is. */
    private String userName_ = null;

    public DirectoryNode getRoot() {
	return rootNode_;
    }

    public String[] verifyTemplateSignatures(TemplateVersionInfo[] versinfo){
	// always returns an empty array in LocalDirMgr
	return new String[0];
    }

    public Media getMedia() {
	return Media.LOCAL;
    }

    /**
     * @param obj class of the object
     * @param id a valid id - if 0 then ask for a new id
     */
    public synchronized long getNewId(Class obj, long id) {
	// A nonzero id is passed through Config's unique-to-table and table-to-unique conversions for
	// the class; synchronization keeps increments of idCounter from racing.
	Config cfg = Config.getCfg();
	if ( id != 0 ) {
	    return cfg.tableToUniqueId(cfg.uniqueToTableId(id), obj);
	} else {
	    // A zero id yields a fresh negative table id, e.g. creationTime_ 123456789 and counter 1
	    // give -(1234567890 + 1) = -1234567891.
	    return cfg.tableToUniqueId(-(10 * creationTime_ + (++idCounter)), obj);
	}
    }

    /** Login always succeeds for local storage
     */
    public boolean loginUser(String userLogin) {
	return true;
    }

    /**
     * Find the node with the given unique ID
     * @throws ObjectNotFoundException
     */
    public DirectoryNode find(long id, Class obj) throws ObjectNotFoundException {
	// Takes each node that getRoot().nodes() yields and returns the first whose directory holds
	// the current file for this id and class; the test is made on disk, not in the tree.
	Enumeration nodes = getRoot().nodes();
	Long lid = new Long(id);
	while ( nodes.hasMoreElements() ) {
	    DirectoryNode node = (DirectoryNode) nodes.nextElement();
	    if ( new Filename(node, lid.longValue(), obj).getFile().exists() ) {
		return node;
	    }
	}
	if ( id < 0 ) {
	    throw new ObjectNotFoundException("no such object: 0");
	} else {
	    throw new ObjectNotFoundException("no such object: " + id);
	}
    }

    /**
     * Find the node with the given unique ID and returns associated path name
     * @throws ObjectNotFoundException
     */
    public String locateRunPath(long id, Class obj) 
	    throws ObjectNotFoundException {
    	// Same search as find, but returns the absolute path of the directory holding the file.
    	Enumeration nodes = getRoot().nodes();
    	Long lid = new Long(id);
    	while ( nodes.hasMoreElements() ) {
    	    DirectoryNode node = (DirectoryNode) nodes.nextElement();
    	    File file = new Filename(node, lid.longValue(), obj).getFile();
    	    if ( file.exists() ) {
    		return file.getParentFile().getAbsolutePath();
    	    }
    	}
    	if ( id < 0 ) {
    	    throw new ObjectNotFoundException("no such object: 0");
    	} else {
    	    throw new ObjectNotFoundException("no such object: " + id);
    	}
    }

    /**
     * Deserializes one object from the current file, not the ".new" or ".old" one. I/O and
     * class-not-found errors are wrapped in ObjectIOException, and the stream is closed in all
     * cases.
     */
    public UnpackedStorableObject read(DirectoryNode node, long id, Class obj) throws ObjectIOException {
	Filename ref = new Filename(node, id, obj);
	File fc = ref.getFile();
	UnpackedStorableObject obj_ = null;
	ObjectInputStream ois = null;
	try {
	    FileInputStream fis = new FileInputStream(fc.getAbsolutePath());
	    ois = new ObjectInputStream(new BufferedInputStream(fis));
	    obj_ = (UnpackedStorableObject) ois.readObject();
	} catch ( IOException e ) { 
	    throw new ObjectIOException( e );
	} catch ( ClassNotFoundException e ) { 
	    throw new ObjectIOException( e );
	} finally {
	    try {
		if ( ois != null ) ois.close();
	    } catch ( IOException e ) {
		throw new ObjectIOException( e );
	    }
	}
	return obj_;
    }

    /**
     * Writes "<name>.new", deletes any stale "<name>.old", renames the current file to ".old",
     * renames ".new" into place and then deletes ".old". If the process stops between steps,
     * recoverLocalStorage resolves the leftovers during the next initialise.
     */
    public void write(DirectoryNode node, long id, Class obj, UnpackedStorableObject data) throws ObjectIOException {
	Filename currentRef = new Filename(node, id, obj);
	Filename oldRef = new Filename(node, id, obj);
	Filename newRef = new Filename(node, id, obj);
	ObjectOutputStream oos = null;
	oldRef.setBackupVersion(true);
	File fOld = oldRef.getFile();
	newRef.setNewVersion(true);
	File fNew = newRef.getFile();
	try {
	    FileOutputStream fos = new FileOutputStream(fNew.getAbsolutePath());
	    oos = new ObjectOutputStream(new BufferedOutputStream(fos));
	    oos.writeObject(data);
	    // Closing before the renames flushes the data into the file; setting the reference to null
	    // stops finally from closing it again.
	    oos.close();
	    oos = null;
	    // swap the new file in, keeping the current one
	    // as a backup until the swap is done
	    fOld.delete();
	    // On a first write no current file exists, so this rename returns false and is ignored.
	    currentRef.getFile().renameTo(fOld);
	    // If this fails, ".old" and ".new" both remain, and the next recovery installs ".new" as
	    // the current file.
	    if ( ! fNew.renameTo(currentRef.getFile()) ) {
		throw new ObjectIOException("Cannot install new version: " + currentRef.getFile().getAbsolutePath());
	    }
	    fOld.delete();
	} catch ( IOException e ) { 
	    e.printStackTrace();
	    throw new ObjectIOException( e );
	} finally {
	    try {
		if ( oos != null ) oos.close();
	    } catch ( IOException e ) {
		throw new ObjectIOException( e );
	    }
	}
    }

    public void update(DirectoryNode node, long id, Class obj, UnpackedStorableObject data) throws ObjectIOException {
	write(node, id, obj, data);
    }

    public void delete(DirectoryNode node, long id, Class obj) {
	new Filename(node, id, obj).getFile().delete();
    }

    /**
     * Renames only the current version of the object's file from src's directory to dest's; a
     * false from renameTo, e.g. for a missing source, throws.
     */
    public void move(long id, Class obj, DirectoryNode src, DirectoryNode dest) throws ObjectIOException {
	File srcFile = new Filename(src, id, obj).getFile();
	File destFile = new Filename(dest, id, obj).getFile();
	if ( ! srcFile.renameTo(destFile) ) {
	    throw new ObjectIOException("Cannot move object");
	}
    }

    /**
     * The tree must be built first, because recovery walks its nodes.
     */
    public void initialise() throws ObjectIOException {
	buildDirectoryTree();
	recoverLocalStorage();
    }

    /**
     * Rebuilds the tree of directory nodes from the
     * directories found below the user's subtree.
     */
    private final void buildDirectoryTree() {
	FilenameFilter filter = new FilenameFilter() { 
		public final boolean accept(File dir, String name) {
		    return (name.endsWith(DIRNAME_SUFFIX));
		}
	    };
	// Depth-first walk with an explicit stack of pairs: each directory File is pushed before its
	// node, so each iteration pops the node first and then its File.
	Stack s = new Stack();
	String filelist[];
	s.push(subtreeDirFile_);
	s.push(getRoot());
	while ( ! s.isEmpty() ) {
	    DirectoryNode node = (DirectoryNode) s.pop();
	    File f = (File) s.pop();
	    filelist = f.list(filter);
	    // File.list returns null for a missing or unreadable directory, which is skipped.
	    if (filelist == null) continue;
	    for (int i = 0; i < filelist.length; ++i) {
		// A name such as "L5.dir" is parsed back to id -5, and "G12.dir" to id 12.
		long id=new Filename(node, filelist[i]).getId();
		boolean roger = node.hasSubdir(id);	
		if ( ! roger ) {
		    node.mkdir(id);
		}
		// The child's path is rebuilt from node ids, which yields the directory just listed, so
		// the walk continues into it.
		Filename childFilename = new Filename(node.getDirectory(id));
		s.push(childFilename.getFile());
		s.push(node.getDirectory(id));
	    }
	}
    }

    /** 
     * Cleans up backup files left over from an interrupted write.
     * Errors are propagated directly through an ObjectIOException,
     * so that the calling process can catch them.
     */
    private final void recoverLocalStorage() throws ObjectIOException {
	// Handles each ".old" file in one of three ways. If the current file exists, the backup is
	// deleted. Otherwise, if a ".new" file exists, it becomes current and the backup is deleted.
	// Otherwise the backup is restored as current. A failed delete or rename throws through
	// checkOk and stops recovery.
	Enumeration nodes = getRoot().nodes();
	while ( nodes.hasMoreElements() ) {
	    DirectoryNode node = (DirectoryNode) nodes.nextElement();
	    File dirf = new Filename(node).getFile();
	    String list[] = dirf.list();
	    debug("Recovering:" + dirf);
	    if (list == null) continue;
	    for (int i = 0; i < list.length; ++i) {
		// test whether to affect the entry
		String fname=list[i];
		Filename f;
		try {
		    // Names that do not parse are skipped; e.g. "notes.txt" leaves "otes" as the number
		    // and throws NumberFormatException, a subclass of IllegalArgumentException.
		    f = new Filename(node, list[i]);
		} catch ( IllegalArgumentException e ) {
		    continue;
		}
		debug("Checking:" + fname);
		// A parsed backup such as "G12.<suffix>.old" reports "old" here because its backup flag is
		// set.
		if ( !f.getSuffix().equals(OLDFILE_SUFFIX) ) continue;
		// Copies keep node, id and type suffix. base clears the backup flag to name the current
		// file, and currentf sets the new flag to name the ".new" file.
		Filename base = new Filename(f);
		Filename currentf = new Filename(f);
		base.setBackupVersion(false);
		currentf.setBackupVersion(false);
		currentf.setNewVersion(true);
		File fOld = f.getFile();
		File fBase = base.getFile();

		debug("node:" + node);
		debug("fname:" + fname);
		debug("base:" + base);
		debug("base file:" + base.getFile());
		debug("old:" + f);
		debug("old file:" + f.getFile());
		debug("new:" + currentf);
		debug("new file:" + currentf.getFile());

		// rule nb1: when base and old exist, remove the old one
		if ( fBase.exists() ) {
		    debug("base file exists:" + fBase);
		    checkOk(fOld.delete(), "deleting");
		} else {
		    File fCurrent = currentf.getFile();
		    if ( fCurrent.exists() ) {
			debug("installing new file:" + fCurrent);
			checkOk(fCurrent.renameTo(fBase), "renaming");
			checkOk(fOld.delete(), "deleting");
		    } else {
			debug("reverting to oldf:" + fOld);
			checkOk(fOld.renameTo(fBase), "renaming");
		    }
		}
	    }
	}
    }

    /**
     * Turns a false result from File.delete or renameTo into an exception naming the step.
     */
    private final void checkOk(boolean result, String text)
	throws ObjectIOException {
	if ( ! result ) {
	    throw new ObjectIOException("recovering: error while " + text);
	}
    }

    /**
     * Create a directory for the given node
     */
    public boolean createDirectory(DirectoryNode node, long id) {
	// The tree entry is made first and removed again if the disk mkdir fails, so tree and disk
	// stay in step; false is also returned when node.mkdir refuses.
	if ( node.mkdir(id) ) {
	    Filename filename = new Filename(node.getDirectory(id));
	    if ( filename.getFile().mkdir() ) return true;
	    node.rmdir(id);
	}
	return false;
    }

    /**
     * Move a local directory
     */
    public boolean moveDirectory(DirectoryNode srcnode, DirectoryNode dstnode) throws ObjectIOException, ObjectNotFoundException {
	File f1 = new Filename(srcnode).getFile();
	// The target is the source's own "G<id>.dir" or "L<id>.dir" name placed under dstnode's
	// directory.
	File f2 = new Filename(dstnode, new Filename(srcnode).getFilename()).getFile();
	if ( ! f1.exists() ) {
	    throw new ObjectNotFoundException("Not found: "+f1.getAbsolutePath());
	}
	// The tree is changed only after the rename on disk succeeds.
	if ( f1.renameTo(f2) ) {
	    srcnode.moveDirectory(dstnode);
	    return true;
	}
	return false;
    }

    /**
     *  Delete a directory
     */	
    public boolean deleteDirectory(DirectoryNode node) {
	// File.delete removes only an empty directory, and the && means the tree entry is removed only
	// after the disk delete succeeds.
	File filename = new Filename(node).getFile();
	return filename.delete() && node.getParent().rmdir(node.getId()) ?
	    true : false;
    }

    /**
     *  List a directory
     */
    public Summary[] listObjects(DirectoryNode node) {		
	// Only entries whose suffix maps to a user-level class are kept; ".new" and ".old" files
	// report "new" or "old" as their suffix and subdirectories report "dir". Each Summary holds
	// just id and class.
	String filelist[] = new Filename(node).getFile().list();
	Config cfg = Config.getCfg();
	if ( filelist == null ) {
	    return new Summary[0];
	}
	Summary summaries[] = new Summary[filelist.length];
	int j = 0;
	for ( int i = 0; i < filelist.length; ++i ) {
	    try {
		Filename filename
		    = new Filename(node, filelist[i]);
		Class obj = cfg.getClassForFileSuffix(filename.getSuffix());
		if ( obj == null || ! cfg.isUserLevel(obj) ) continue;
		Summary summary = new Summary();
		summaries[j] = summary;
		summary.setId(filename.getId());
		summary.setObjectClass(obj);
		++j;
	    } catch ( IllegalArgumentException e ) {
		// skip entries whose names cannot be parsed
	    }
	}
	Summary results[] = new Summary[j];
	// Trims the array to the matches, e.g. 5 entries with 3 matches give a result of length 3.
	System.arraycopy(summaries, 0, results, 0, j);		
	return results;
    }

    public boolean verifyObject(MultiObjSpec checkOuts[]) throws ObjectIOException {
	throw new ObjectIOException("verifyObject: Not implemented for local storage");
    }
    
    public byte[] downloadInstrumentPackage(String instrument, float version) throws ObjectIOException {
	throw new ObjectIOException("downloadInstrumentPackage: not implemented for local storage.");
    }

    public FindingChart[] populateFindingCharts(long obid) throws ObjectIOException {
	throw new ObjectIOException("populateFindingCharts: not implemented for local storage.");
    }
    
    public void checkIn(MultiObjSpec checkIns[]) throws ObjectIOException {
	throw new ObjectIOException("CheckIn: Not implemented for local storage");
    }
	
    public void checkOut(IdType checkOuts[]) throws ObjectNotFoundException, ObjectIOException {
	throw new ObjectIOException("CheckOut: Not implemented for local storage");
    }

    public void multiStore(MultiObjSpec stores[]) throws ObjectIOException {
	// Both branches end in the same write; a failure stops the loop, and the objects already
	// written stay stored.
	for ( int i = 0; i < stores.length; ++i ) {
	    MultiObjSpec mo = stores[i];
	    if ( mo.isNew() ) {
		write(mo.dir, mo.obj.getObject().getId(), mo.getCls(), mo.obj);
	    } else {	    
		update(mo.dir, mo.obj.getObject().getId(), mo.getCls(), mo.obj);
	    }
	}
    }

    // debug output is disabled
    private final void debug(String text) {
    }

    public String toString() {
	return "LocalDirMgr[subtreeDir=" + subtreeDir_
	    + ",rootNode=" + getRoot() + "]";
    }

    /**
     * Names an object or directory file relative to the user subtree: "G<id>.<suffix>" for
     * positive ids or "L<abs id>.<suffix>" for negative ones, with ".new" or ".old" appended when
     * those flags are set.
     */
    public class Filename {

	private long id_;
	private String suffix_;
	private DirectoryNode parent_;
	private boolean isNewVersion_;
	private boolean isBackupVersion_;

	public DirectoryNode getParent() {
	    return parent_;
	}

	public long getId() {
	    return id_;
	}

	public String getSuffix() {
	    // The new flag wins over the backup flag, the same precedence as in getFilename.
	    if ( isNewVersion_ ) return NEWFILE_SUFFIX;
	    if ( isBackupVersion_ ) return OLDFILE_SUFFIX;
	    return suffix_;
	}

	/**
	 * A null parent means the subtree root itself. Otherwise ancestor directory names are stacked
	 * up to the parentless root node, whose own name is not added, and popped to build the path
	 * top-down; e.g. object 7 in node 3 under the root gives "<subtree>/G3.dir/G7.<suffix>".
	 */
	public File getFile() {
	    if ( parent_ == null ) return new File(subtreeDir_);
	    Stack s = new Stack();
	    StringBuffer sb = new StringBuffer();
	    DirectoryNode node = parent_;
	    while ( node.getParent() != null ) {
		s.push(makeFilename(node.getId(), DIRNAME_SUFFIX));
		node = node.getParent();
	    }
	    sb.append(subtreeDir_);
	    while ( ! s.isEmpty() ) {
		sb.append(File.separator); sb.append(s.pop());
	    }
	    return new File(sb.toString(), getFilename());
	}

	public String getFilename() {
	    if ( parent_ == null ) {
		throw new IllegalArgumentException("Cannot get name of root");
	    }
	    String filenm = makeFilename(id_, suffix_);
	    if ( isNewVersion_ ) {
		filenm += "." + NEWFILE_SUFFIX;
	    } else
		if ( isBackupVersion_ ){
		    filenm += "." + OLDFILE_SUFFIX;
		}
	    return filenm;
	}

	public void setBackupVersion(boolean yn) {
	    isBackupVersion_ = yn;
	}

	public boolean getBackupVersion() {
	    return isBackupVersion_;
	}

	public void setNewVersion(boolean yn) {
	    isNewVersion_ = yn;
	}

	public boolean getNewVersion() {
	    return isNewVersion_;
	}

	public String getBaseName() {
	    if ( parent_ == null ) {
		throw new IllegalArgumentException("Cannot get name of root");
	    }
	    return makeFilename(id_, suffix_);
	}

	// Utility to get file suffix
	private String getSuffixOf(String fname) {
	    String suffix;
	    int idx = fname.lastIndexOf('.');
	    if (idx >= 0)
		suffix = fname.substring(idx+1);
	    else
		suffix = "";
	    return suffix;
	}

	// Utility to remove file suffix
	private String withoutSuffix(String full) {
	    String suffix;
	    // Strips only the last dot part, e.g. "G7.x.new" becomes "G7.x".
	    int idx = full.lastIndexOf('.');
	    if (idx >= 0)
		suffix = full.substring(0, idx);
	    else
		suffix = full;
	    return suffix;
	}

	// Utility
	private String makeFilename(long id, String suffix) {
	    // E.g. id -5 with suffix "dir" gives "L5.dir", and id 0 gives "G0.dir".
	    char tag = (id < 0) ? 'L' : 'G';
	    return new StringBuffer().append(tag)
		.append(Math.abs(id))
		.append('.').append(suffix)
		.toString();
	}

	public String toString() {
	    String desc = "id=" + id_
		+", suffix=" + suffix_
		+", parent=" + parent_;
	    if ( isNewVersion_ ) desc += ",isNew";
	    if ( isBackupVersion_ ) desc += ",isBackup";
	    return "Filename[" + desc + "]";
	}

	public Filename(Filename rh) {
	    id_=rh.id_;
	    suffix_=rh.suffix_;
	    parent_=rh.parent_;
	    isNewVersion_=rh.isNewVersion_;
	    isBackupVersion_=rh.isBackupVersion_;
	}

	public Filename(DirectoryNode parent, long id, Class obj) {
	    parent_ = parent;
	    id_ = id;
	    suffix_ = BusinessObject.getSuffix(obj);
	}

	/**
	 * Names the node itself inside its parent; for the tree root the parent is null, so getFile
	 * returns the subtree root.
	 */
	public Filename(DirectoryNode directory) {
	    parent_ = directory.getParent();
	    id_ = directory.getId();
	    suffix_ = DIRNAME_SUFFIX;
	}

	public Filename(DirectoryNode parent, String filename) {
	    parent_ = parent;
	    // Any first letter other than 'L' counts as positive.
	    int sign = (filename.charAt(0) == 'L') ? -1 : 1;
	    debug("orig filename = " + filename);
	    suffix_ = getSuffixOf(filename);
	    // Only one trailing ".old" or ".new" is stripped before the type suffix is read, e.g.
	    // "L12.x.old" sets the backup flag, with suffix "x" and id -12.
	    if ( suffix_.equals(OLDFILE_SUFFIX) ) {
		isBackupVersion_ = true;
		debug("in OLD case, filename becomes: " + filename);
		// we need to remove one more time the suffix
		filename = withoutSuffix(filename);
		suffix_ = getSuffixOf(filename);
	    } else if ( suffix_.equals(NEWFILE_SUFFIX) ) {
		isNewVersion_ = true;
		// we need to remove one more time the suffix
		filename = withoutSuffix(filename);
		debug("in NEW case, filename becomes: " + filename);
		suffix_ = getSuffixOf(filename);
	    }
	    String content = withoutSuffix(filename);
	    debug("prefix = " + content);
	    debug("suffix = " + suffix_);
	    debug("filename = " + filename);
	    // substring(1) drops the tag letter; text that is not a number throws
	    // NumberFormatException.
	    id_ = sign * new Long(content.substring(1)).longValue();
	}
    }
}
