/*
 * Keeps serialized storable objects as files in a per-user directory tree on the local disk, and
 * mirrors that tree's subdirectories in DirectoryNode objects. The inner Filename class maps a
 * (directory node, id, class) triple to a path and also parses names read back from disk; every
 * read, write, move and listing goes through it. Setting a user rebuilds the node tree from a disk
 * scan and then repairs half-written files, so the tree must exist before any call that enumerates
 * nodes. Writes go through a ".new" file and a ".old" backup so that the scan can restore one
 * complete version.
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

import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;

public class LocalDirMgr implements StorageManager {
		
	/**
	 * Names one object or directory on disk as a letter, the absolute id, a dot and a type suffix,
	 * optionally followed by ".new" or ".old"; a negative id gives "L" and any other id gives "G",
	 * so id -42 with suffix "xyz" is "L42.xyz".
	 */
	public class Filename {
		
		private long id_;
		/**
		 * Holds the type suffix only; the new and backup flags are kept apart so that getBaseName
		 * can ignore them.
		 */
		private String  suffix_;
		private DirectoryNode parent_;
		private boolean isNewVersion_;
		private boolean isBackupVersion_;
		
		public Filename(Filename copyMe) {
			id_ = copyMe.id_;
			suffix_ = copyMe.suffix_;
			parent_ = copyMe.parent_;
			isNewVersion_ = copyMe.isNewVersion_;
			isBackupVersion_ = copyMe.isBackupVersion_;
		}
		
		public Filename(DirectoryNode parent, long id, Class cls) {
			parent_ = parent;
			id_ = id;
			suffix_ = SimpleStorableObject.getSuffix(cls);
		}
		
		/**
		 * Names a directory node as an entry of its parent, so node 5 under the root becomes
		 * "G5.dir"; for the root itself the parent is null, and getFile then returns the subtree
		 * directory.
		 */
		public Filename(DirectoryNode childDir) {
			parent_ = childDir.getParent();
			id_ = childDir.getId();
			suffix_ = DIRNAME_SUFFIX;
		}
		
		
		/**
		 * Parses a name listed on disk, so "L42.xyz.old" yields a backup flag, suffix "xyz" and id
		 * -42. A non-numeric part after the first letter makes the Long constructor throw
		 * NumberFormatException, an IllegalArgumentException, which the scanning callers catch to
		 * skip foreign files.
		 */
		public Filename(DirectoryNode parent, String dbaseFilename) {
			parent_ = parent;
			
			// first char of file name denotes if this obj was local or global
			int realIdMult = (dbaseFilename.charAt(0) == 'L') ? -1 : 1;
				
			debug("orig filename = "+dbaseFilename);
			
			String objName;
			suffix_ = getSuffixOf(dbaseFilename);
			
			// Only one trailing ".new" or ".old" is peeled off before the type suffix is read.
			if (suffix_.equals(OLDFILE_SUFFIX)) {
				isBackupVersion_ = true;
				debug("in OLD case, filename becomes: "+dbaseFilename);
				dbaseFilename = withoutSuffix(dbaseFilename);
				suffix_ = getSuffixOf(dbaseFilename);
			} else if (suffix_.equals(NEWFILE_SUFFIX)) {
				isNewVersion_ = true;
				dbaseFilename = withoutSuffix(dbaseFilename);
				debug("in NEW case, filename becomes: "+dbaseFilename);
				suffix_ = getSuffixOf(dbaseFilename);
			}
			
			objName = withoutSuffix(dbaseFilename);
			debug("prefix = "+objName);
			
			debug("suffix = "+suffix_);
			debug("filename = "+dbaseFilename);

			// strip leading G or L
			id_ = realIdMult * (new Long(objName.substring(1))).longValue();
		}
		
		public DirectoryNode getParent() {
			return parent_;
		}
		
		public long getId() {
			return id_;
		}
		
		/**
		 * Reports "new" or "old" in place of the type suffix, which is how recovery spots backups;
		 * the type suffix is then hidden from callers.
		 */
		public String getSuffix() {
			if (isNewVersion_)
				return NEWFILE_SUFFIX;
			else if (isBackupVersion_)
				return OLDFILE_SUFFIX;
			else
				return suffix_;
		}
		
		/**
		 * Builds the path from the top down. The loop pushes each ancestor's directory name while
		 * climbing to the root (the node with no parent), and popping reverses the order, so a
		 * file in node 7 under node 5 under the root gets subtreeDir/G5.dir/G7.dir/name.
		 */
		public File getFile() {
			if (parent_ == null)
				return new File(subtreeDir_);
			
			Stack dirNames = new Stack();
			StringBuffer path = new StringBuffer();
			
			DirectoryNode myNode = parent_;
						
			while (myNode.getParent() != null) {
				dirNames.push(makeFilename(myNode.getId(), DIRNAME_SUFFIX));
				myNode = myNode.getParent();
			}
			
			path.append(subtreeDir_);
			while (!dirNames.isEmpty()) {
				path.append(File.separator);
				path.append((String) dirNames.pop());
			}
			
			return new File(path.toString(), getFilename());
		}
		
		/**
		 * Includes the ".new" or ".old" ending; the root has no name of its own, so it throws.
		 */
		public String getFilename() {
			if (parent_ == null) {
				throw new IllegalArgumentException("Cannot get name of root");
			}
			String filename = makeFilename(id_, suffix_);
			if (isNewVersion_) {
				filename = filename + '.' + NEWFILE_SUFFIX;
			} else if (isBackupVersion_) {
				filename = filename + '.' + OLDFILE_SUFFIX;
			}
			return filename;
		}
		
		public void setBackupVersion(boolean isBackup) {
			isBackupVersion_ = isBackup;
		}
		
		public boolean getBackupVersion() {
			return isBackupVersion_;
		}
		
		public void setNewVersion(boolean isNew) {
			isNewVersion_ = isNew;
		}
		
		public boolean getNewVersion() {
			return isNewVersion_;
		}
		
		/**
		 * Same as getFilename but without the ".new" or ".old" ending.
		 */
		public String getBaseName() {
			if (parent_ == null) {
				throw new IllegalArgumentException("Cannot get name of root");
			}
			
			return makeFilename(id_, suffix_);
		}
		
		/**
		 * @return if a string is "xyz.abc", it returns "abc"
		 */
		private String getSuffixOf(String filename) {
			int dotpos = filename.lastIndexOf('.');
			
			if (dotpos >= 0)
				return filename.substring(dotpos + 1);
			else
				return ""; // no suffix
		}
		
		/**
		 * @return if a string is "xyz.abc", it returns "xyz"
		 */
		private String withoutSuffix(String filenameWithSuffix) {
			int dotpos = filenameWithSuffix.lastIndexOf('.');
			
			if (dotpos >= 0)
				return filenameWithSuffix.substring(0, dotpos);
			else
				return filenameWithSuffix; // unchanged
		}
		
		private String makeFilename(long id, String suffix) {
			return (id<0? "L" : "G") + Math.abs(id) + '.' + suffix;
		}
		
		public String toString() {
			String str = "id="+id_+", suffix="+suffix_+", parent="+parent_;
			if (isNewVersion_)
				str += ",isNew";
			if (isBackupVersion_)
				str += ",isBackup";
			return "Filename["+str+"]"; 
		}
	}
	
	/**
	 * Creation time in units of ten seconds, mixed into locally generated ids by getNewId.
	 */
	final long creationTime_ = System.currentTimeMillis() / 10000;

	public static final String DIRNAME_SUFFIX = "dir";
	public static final String NEWFILE_SUFFIX = "new";
	public static final String OLDFILE_SUFFIX = "old";
	
	/**
	 * Shared by all users; each user's subtree is a child directory of it.
	 */
	private File localStoreRoot_;
	protected String subtreeDir_;
	private File subtreeDirFile_;
	private DirectoryNode rootNode_;
	
	
	/**
	 * Counts the ids handed out by this instance; only getNewId changes it, under the instance
	 * lock.
	 */
	private int idCounter = 0;

	/**
	 * Static, so it records whether any instance had to create its root directory; nothing shown
	 * resets it.
	 */
	private static boolean notify_mkdir_pop_up = false;
	
	private int userId_;

	/**
	 * The mkdirs result is not tested here; setUserId then tests the user's subtree and throws if
	 * it is missing or not writable.
	 */
	public LocalDirMgr(String localRootDir, int userId)
		throws ObjectIOException
	{
		localStoreRoot_ = new File(localRootDir);
		
		if (!localStoreRoot_.exists()) {
			notify_mkdir_pop_up = true;
			localStoreRoot_.mkdirs();
		}
		
		setUserId(userId);
	}

	/**
	 * @return true if the local store root directory had to be created
	 */
	public static boolean cacheDirsCreated() {
		return notify_mkdir_pop_up;
	}
	
	public void setUserId(int userId) throws ObjectIOException {
		// Returns early only when the same user is set again after a first setup; subtreeDirFile_
		// is null before the first call, so user 0 is still initialised.
		if (userId == userId_ && subtreeDirFile_ != null)
			return; // nothing to do
		
		userId_ = userId;
		
		// each user gets his/her own subtree
		subtreeDirFile_ = new File(localStoreRoot_,
								   userId_+"."+DIRNAME_SUFFIX);
		
		// create the root with id=-1
		rootNode_ = new DirectoryNode(-1);
		subtreeDir_ = subtreeDirFile_.getAbsolutePath();
		
		// For ids that the configuration marks as operations mode, the directory is neither
		// created nor checked, but the disk scan still runs.
		if (!Config.getCfg().isOperationsModeId(userId_)) {
			if (!subtreeDirFile_.exists()) {
				subtreeDirFile_.mkdirs();             //attempts to create root directory.
			}
			if (!subtreeDirFile_.exists() || !subtreeDirFile_.isDirectory()) {
				throw new ObjectIOException("Cannot create local cache directory:\n"+subtreeDir_);
			}
			if (!subtreeDirFile_.canWrite()) {
				throw new ObjectIOException("Cannot write to local cache directory:\n"+subtreeDir_);
			}
		}
		
		// initialise from a scan of the disk
		initialise();
	}
	

	public int getUserId() {
		return userId_;
	}
	
	/**
	 * When working with local storage, the root directory is private to
	 * the object manager
	 */
	public DirectoryNode getRoot() {
		return rootNode_;
	}
	
	
	public String[] verifyTemplateSignatures(TemplateVersionInfo[] infos) {
		return new String[0];
	}
	
	public Media getMedia() { return Media.LOCAL; }
	
	/**
	 * A nonzero forThisId is passed through the configuration's unique-to-table and
	 * table-to-unique mapping for the class. Otherwise the raw id is negative, giving files the
	 * "L" prefix: with creationTime_ 170000000, the first call gives -(1700000000 + 1) =
	 * -1700000001 and the second gives -1700000002, before tableToUniqueId is applied.
	 */
	public synchronized long getNewId(Class cls, long forThisId) {
		Config cfg = Config.getCfg();
		if (forThisId != 0) {
			// BE REALLY CAREFUL IF YOU GO TO THIS
			return cfg.tableToUniqueId(cfg.uniqueToTableId(forThisId), cls);
		} else {
			long id = -(10*creationTime_ + ++idCounter);
			return cfg.tableToUniqueId(id, cls);	
		}
	}
	
	/**
	 * Accepts any user name.
	 */
	public boolean loginUser(String userName) {
		return true; // nothing to do: local access
	}
	
	/**
	 * Checks each node in the order of the root's nodes() enumeration and returns the first whose
	 * directory holds a file for this id and class. Negative ids are reported as "0" in the
	 * message.
	 */
	public DirectoryNode find(long id, Class cls) throws ObjectNotFoundException {
		Long idL = new Long(id);
		
		for (Enumeration nodes = getRoot().nodes(); nodes.hasMoreElements(); ) {
			DirectoryNode dirNode = (DirectoryNode) nodes.nextElement();
						
			File objFile = new Filename(dirNode, id, cls).getFile();
			
			if (objFile.exists()) {
				return dirNode;
			}
		}
		
		if (id < 0)
			throw new ObjectNotFoundException("no such object: 0");
		else
			throw new ObjectNotFoundException("no such object: "+id);
	}
	
	/**
	 * Deserializes the object file at the node's path. I/O and class-loading errors become
	 * ObjectIOException, and the stream is closed on every path.
	 */
	public UnpackedStorableObject read(DirectoryNode where, long id, Class cls) throws ObjectIOException {
		File objFile = new Filename(where, id, cls).getFile();
		
		ObjectInputStream objStream = null;
		
		try {

			FileInputStream in = new FileInputStream(objFile.getAbsolutePath());
			
			objStream = new ObjectInputStream(new BufferedInputStream(in));
			
			UnpackedStorableObject result = (UnpackedStorableObject) objStream.readObject();
			
			return result;
			
		} catch (IOException ioe) {
			throw new ObjectIOException(ioe);
		} catch (ClassNotFoundException classNotFound) {
			throw new ObjectIOException(classNotFound);
		} finally {
			try {
				if (objStream != null)
					objStream.close();
			} catch (IOException ioe) {
				throw new ObjectIOException(ioe);
			}
		}
	}
	
	/**
	 * Writes the data to X.new first, then deletes any stale X.old, renames an existing X to
	 * X.old, renames X.new to X and finally removes X.old. The result of the first rename is
	 * ignored because X is absent on a first write; if the process stops between the renames,
	 * recoverLocalStorage finds X.old and restores a complete version.
	 */
	public void write(DirectoryNode where, long id, Class cls,
		 UnpackedStorableObject data) throws ObjectIOException {
		File origFile = new Filename(where, id, cls).getFile();
		
		Filename backupFilename = new Filename(where, id, cls);
		Filename newFilename = new Filename(where, id, cls);
		ObjectOutputStream objStream = null;
		
		backupFilename.setBackupVersion(true);
		File backupFile = backupFilename.getFile();
		
		newFilename.setNewVersion(true);
		File newFile = newFilename.getFile();
		
		try
		{
			FileOutputStream out = new FileOutputStream(newFile.getAbsolutePath());
			objStream = new ObjectOutputStream(new BufferedOutputStream(out));
			
			objStream.writeObject(data);
			
			// Closing here flushes the buffered stream before the rename, and nulling it keeps the
			// finally block from closing it again.
			objStream.close();
			objStream = null;
			
			// We may assume newFile is properly formatted, so rename and
			// tidy up.
			
			// remove any stale backup first
			
			backupFile.delete();
			
			// if the orig already exists, move it here
			
			origFile.renameTo(backupFile);
			
			// finally, move the new file to the orig
			
			if (!newFile.renameTo(origFile)) {
				// X.new stays on disk, and X.old still holds the previous version when there was
				// one.
				throw new ObjectIOException("Cannot install new version: " + origFile.getAbsolutePath());
			}
			
			// and clean up
			
			backupFile.delete();
			
		} catch (IOException ioerror) {
			ioerror.printStackTrace();
			throw new ObjectIOException(ioerror);
		} finally {
			
			try {
				if (objStream != null)
					objStream.close();
			} catch (IOException ioe) {
				throw new ObjectIOException(ioe);
			}
		}
	}
	
	/**
	 * Local storage makes no distinction between new and existing objects.
	 */
	public void update(DirectoryNode where, long id, Class cls,
		 UnpackedStorableObject data) throws ObjectIOException {
		write(where, id, cls, data);
	}

	/**
	 * Nothing is done if (DirectoryNode, Id) is not found
	 */
	public void delete(DirectoryNode where, long id, Class cls) {
		// File.delete returns false for a missing file, and that result is ignored.
		File objFile = new Filename(where, id, cls).getFile();
		objFile.delete(); 
	}

	public void move(long objectId, Class cls,
		 DirectoryNode fromDir, DirectoryNode toDir) throws ObjectIOException {
		// Only the object file is renamed between the two node directories; the node tree is not
		// touched.
		boolean okay = new Filename(fromDir, objectId, cls).getFile().
							renameTo(new Filename(toDir, objectId, cls).getFile());
		
		if (!okay) {
			throw new ObjectIOException("Cannot move object");
		}
	}

	/**
	 * Order matters, because recovery enumerates the nodes that buildDirectoryTree adds.
	 */
	public void initialise() throws ObjectIOException {
		buildDirectoryTree();
		recoverLocalStorage();
	}

	/**
	 * Walks depth-first with a stack of (File, node) pairs; each File is pushed before its node so
	 * that each pop takes the node and then its directory. Entries whose names end in "dir" become
	 * child nodes, and a node that already exists is reused. list returns null for a non-directory
	 * or an I/O error, and that branch is skipped.
	 */
	private void buildDirectoryTree() {
		
		FilenameFilter hasDirSuffix = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(DIRNAME_SUFFIX);
			}
		};
		
		Stack fileToVisit = new Stack();
		fileToVisit.push(subtreeDirFile_);
		fileToVisit.push(getRoot());
		
		while (!fileToVisit.isEmpty()) {
			DirectoryNode thisNode = (DirectoryNode) fileToVisit.pop();
			File parentDir = (File) fileToVisit.pop();
			
			String[] children = parentDir.list(hasDirSuffix);
			if (children == null)
				continue;
			
			for (int i=0; i<children.length; i++) {
				// The id comes from parsing the entry name, so "G5.dir" gives 5.
				long id = new Filename(thisNode, children[i]).getId();
				
				if (!thisNode.hasSubdir(id))
					thisNode.mkdir(id);
				
				DirectoryNode child = thisNode.getDirectory(id);
				
				File listableChild = new Filename(child).getFile();
				
				fileToVisit.push(listableChild);
				fileToVisit.push(child);
			}
		}
	}

	private void recoverLocalStorage()
		throws ObjectIOException
	{
		// scan through the disk cache, keeping only the most up-to-date
		// version of each file, giving priority to (1) X (2) X.new (3) X.old
		for (Enumeration nodes = getRoot().nodes(); nodes.hasMoreElements(); ) {
			DirectoryNode dirNode = (DirectoryNode) nodes.nextElement();
			
			// For the root node this is the subtree directory itself. Subdirectory entries parse
			// with suffix "dir" and are passed over like other non-backup files.
			File objFile = new Filename(dirNode).getFile();
			String[] objFileNames = objFile.list();
			debug("Recovering:"+objFile);
			
			if (objFileNames == null)
				continue; // this shouldn't happen
			
			for (int i=0; i<objFileNames.length; i++) {
				String objFileName = objFileNames[i];
				Filename filename;
				try {
					// A name with a non-numeric id throws NumberFormatException, a subclass of
					// IllegalArgumentException, and is skipped.
					filename = new Filename(dirNode, objFileNames[i]);
				} catch (IllegalArgumentException ill) {
					continue; // name doesn't follow the object file pattern
				}
				debug("Checking:"+objFileName);
				
				// Only backups trigger any work; an X.new without a matching X.old is left as it
				// is.
				if (filename.getSuffix().equals(OLDFILE_SUFFIX)) {
					// this is a backup copy, but maybe the original
					// version is still present, in which case we can junk this
					// file
					
					Filename base = new Filename(filename);
					// Names the same object as X.new, the file that may be installed when X is
					// missing.
					Filename noOldNew = new Filename(filename);
					
					base.setBackupVersion(false);
					noOldNew.setBackupVersion(false);
					noOldNew.setNewVersion(true);
					
					File oldF = filename.getFile();
					File baseF = base.getFile();
					
					debug("node:"+dirNode);
					debug("fname:"+objFileName);
					debug("base:"+base);
					debug("base file:"+base.getFile());
					debug("old:"+filename);
					debug("old file:"+filename.getFile());
					debug("new:"+noOldNew);
					debug("new file:"+noOldNew.getFile());
					
					// If X is present, X.old is dropped. If X is missing but X.new is present,
					// X.new is installed as X and X.old is dropped. If neither is present, X.old
					// is renamed back to X. Any failed file operation stops the scan with
					// ObjectIOException through checkOk.
					if (baseF.exists()) {
						debug("base file exists:"+baseF);
						
						// good - base exists, so we can discard the oldf
						boolean removedOldf = oldF.delete();
						
						checkOk(removedOldf, "deleting");
					} else {
						// no base: try renaming X.new to X (i.e install
						// most recent file of those writen). if not possibe,
						// rename oldf back again to original location
						
						File newf = noOldNew.getFile();
						
						if (newf.exists()) {
							debug("installing new file:"+newf);
							boolean renamedNewf = newf.renameTo(baseF);
							checkOk(renamedNewf, "renaming");
							
							boolean removedOldf = oldF.delete();
							checkOk(removedOldf, "deleting");
						} else {
							debug("reverting to oldf:"+oldF);
							boolean renamedOldf = oldF.renameTo(baseF);
							
							checkOk(renamedOldf, "renaming");
						}
					}
				}
			} // end loop over objects in directory node
		} // end loop over directory nodes
	}
	
	/**
	 * Turns the boolean result of a java.io.File operation into an exception naming the action.
	 */
	private void checkOk(boolean okay, String action) throws ObjectIOException {
		if (!okay) {
			throw new ObjectIOException("recovering: error while "+action);
		}
	}
	
	/**
	 * Adds the node to the tree first and removes it again if the directory cannot be made on
	 * disk, so tree and disk stay in step. When parentNode.mkdir reports false, it returns false
	 * without touching the disk.
	 */
	public boolean createDirectory(DirectoryNode parentNode, long newDirId) {
		if (parentNode.mkdir(newDirId)) {
			DirectoryNode newDirNode = parentNode.getDirectory(newDirId);
			
			boolean fileSysDirOk = new Filename(newDirNode).getFile().mkdir();
			
			if (fileSysDirOk) {
				return true;
			} else {
				// undo the tree directory creation
				parentNode.rmdir(newDirId);
				return false;
			}
		}
		return false;
	}
	
	public boolean moveDirectory(DirectoryNode dirToMove, DirectoryNode newParent) throws ObjectIOException, ObjectNotFoundException {
		File currentPath = new Filename(dirToMove).getFile();
		// Reparses the moved directory's name, such as "G5.dir", under the new parent to get the
		// target path.
		File newPath = new Filename(newParent,
									new Filename(dirToMove).getFilename()).getFile();
		
		if (!currentPath.exists()) {
			throw new ObjectNotFoundException("Not found: "+currentPath.getAbsolutePath());
		}
		
		// The tree is updated only after the rename on disk succeeds.
		if (currentPath.renameTo(newPath)) {
			dirToMove.moveDirectory(newParent);
			return true;
		}
		return false;
	}
	
	/**
	 * File.delete removes a directory only when it is empty, so a directory still holding entries
	 * returns false and its node stays in the tree. The method returns true only when both the
	 * disk and the tree removal succeed.
	 */
	public boolean deleteDirectory(DirectoryNode dirToDelete) {
		boolean fileSysOk = new Filename(dirToDelete).getFile().delete();
		
		if (fileSysOk) {
			boolean nodeTreeOk = dirToDelete.getParent().rmdir(dirToDelete.getId());
			
			if (nodeTreeOk)
				return true;
			
		}
		return false;
	}
	
	/**
	 * Builds summaries for files whose suffix maps to a user-level class. It fills the full-size
	 * array from the front, using userLevels as the next free slot, then trims it, so five names
	 * of which three qualify give a result of length three. Names that don't parse are skipped.
	 */
	public Summary[] listObjects(DirectoryNode node) {
		String[] objNames = new Filename(node).getFile().list();
		Config cfg = Config.getCfg();
		int userLevels = 0;
		
		if (objNames == null)
			return new Summary[0];
						
		Summary[] summaries = new Summary[objNames.length];
		
		for (int i=0; i<objNames.length; i++) {
			try {
				Filename filename = new Filename(node, objNames[i]);
				Class cls = cfg.getClassForFileSuffix(filename.getSuffix());
				
				// user-level classes only
				if (cls == null || !cfg.isUserLevel(cls))
					continue;
				
				Summary summary = new Summary();
				summaries[userLevels] = summary;
				
				summary.setId(filename.getId());
				summary.setObjectClass(cls);
				
				userLevels++;
				
			} catch (IllegalArgumentException bad) {
				// objects whose filenames aren't set up correctly
				// are just ignored
			}
		}
		Summary[] result = new Summary[userLevels];
		System.arraycopy(summaries, 0, result, 0, userLevels);
		return result;
	}
	
	/**
	 * Always throws.
	 */
	public void checkIn(MultiObjSpec[] objs) throws ObjectIOException {
		throw new ObjectIOException("CheckIn: Not implemented for local storage");
	}
	
	
	public void checkOut(IdType[] objs) throws ObjectNotFoundException, ObjectIOException {
		throw new ObjectIOException("CheckOut: Not implemented for local storage");
	}
	
	/**
	 * Stops at the first store that fails, and objects stored before it stay written.
	 */
	public void multiStore(MultiObjSpec[] objs) throws ObjectIOException {
		for (int i = 0; i < objs.length; i++) {
			MultiObjSpec spec = objs[i];
			if (spec.isNew) {
				write(spec.dir, spec.obj.getObject().getId(),
					  spec.cls, spec.obj);
			} else {
				update(spec.dir, spec.obj.getObject().getId(),
					   spec.cls, spec.obj);
			}
		}
	}

	/**
	 * Discards its message, so the debug calls in this class have no effect.
	 */
	private void debug(String dbg) {
	}
	
	public String toString() {
		return "LocalDirMgr[subtreeDir="+subtreeDir_+",rootNode="+getRoot()+"]";
	}
}
