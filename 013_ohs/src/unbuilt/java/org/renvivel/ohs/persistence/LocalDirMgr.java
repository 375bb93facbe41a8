package org.renvivel.ohs.persistence;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;

/**
 * An implementation of StorageManager where storage is local.
 */

public class LocalDirMgr
        implements StorageManager {
	private static Logger stdlog_ = Logger.getLogger(LocalDirMgr.class);


	public final static String DIRNAME_SUFFIX = "dir";
	public final static String NEWFILE_SUFFIX = "new";
	public final static String OLDFILE_SUFFIX = "old";

	/**
	 * Counts in units of 10 seconds, so each 10-second start window gives a separate id range for
	 * getNewId.
	 */
	final long creationTime_ = ( System.currentTimeMillis() / 10000);

	private File localStoreRoot_;
	
	protected String subtreeDir_;    
	private File subtreeDirFile_;
	private DirectoryNode rootNode_;

	private int idCounter = 0;
	
	/**
	 * Static and never reset: set by any instance that had to create its root, so cacheDirsCreated
	 * stays true from then on.
	 */
	private static boolean notify_mkdir_pop_up=false;

	private int userId_;

        /** Have image and and result cache directories been created? */
        public static boolean cacheDirsCreated() { return(notify_mkdir_pop_up); }

	/** Class handles the "physical" layer of local storage. */
	public LocalDirMgr(String localRootDir, int userId)
	throws ObjectIOException
	{
		localStoreRoot_ = new File(localRootDir);
		if (!localStoreRoot_.exists()) {
			// OS file & dir creation
			notify_mkdir_pop_up=true;
			localStoreRoot_.mkdirs(); 
		}
		setUserId(userId);
	}


	/** @param userId Create tree dedicated to userId. */
	public void setUserId(int userId)
	throws ObjectIOException
	{
		// The null check lets the first call go through even when userId equals the initial 0.
		if (userId == userId_  && subtreeDirFile_ != null) { return; }
	
		userId_ = userId;

		subtreeDirFile_ = new File(localStoreRoot_, userId_ + "." + DIRNAME_SUFFIX);
		// Each user change starts an empty tree, which initialise() then rebuilds from this user's
		// directory.
		rootNode_ = new DirectoryNode(-1L);
		subtreeDir_ = subtreeDirFile_.getAbsolutePath();

                // The cache directory is only checked outside operations mode
                if(! Config.getCfg().isOperationsModeId(userId_)) {
			if (!subtreeDirFile_.exists()) {
                            // OS file & dir creation
                            subtreeDirFile_.mkdirs();
			}
			
			if (!subtreeDirFile_.exists() ||
			    !subtreeDirFile_.isDirectory()) {
				throw new ObjectIOException("Cannot create local cache directory:\n" +
							    subtreeDir_);
			}
			
			if (!subtreeDirFile_.canWrite()) {
				throw new ObjectIOException("Cannot write to local cache directory:\n" +
							    subtreeDir_);
			}
                }
		
		// Runs on every user change, so interrupted writes in that user's directory are repaired
		// before use.
		initialise();
	}

	/** Get the user id. */
	public int getUserId() { return userId_;}
	
	/** Get a representation of a file location. */
	public DirectoryNode getRoot() { return rootNode_; }

	/** Template signatures are not verified at this level. */
	public String[] verifyTemplateSignatures(TemplateVersionInfo[] tsList)
	{   
		return new String[0];
	}
	
	/** Get the media for the current StorageManager type. */
	public Media getMedia() { return Media.LOCAL; }

	/** Fake up sequential ids based on system date/time. 
	@param objType Used to populate the id suffix.
	@param baseId If non-zero then use this as the prototype.
	@return A new (never used) id.
	*/
	public synchronized long getNewId(Class objType, long baseId)
	{
		Config cfg = Config.getCfg();
		
		if (baseId != 0) {
			return cfg.tableToUniqueId(cfg.uniqueToTableId(baseId), objType);
		} else {
			// Local ids are negative, which makes file names start with "L". Example:
			// creationTime_ 170000000 and counter 1 give -1700000001.
			long id = -(10 * creationTime_ + (++idCounter));
			return cfg.tableToUniqueId(id, objType);
		}
	}

	/** Login is not verified at this level. */
	public boolean loginUser(String password)
	{
		return true;
	}
	
	/** 
	 * See if the id identifies a valid object.
	 * @param id The id which is being searched for.
	 * @return The node where the object exists on the directory.
	 * @exception ObjectNotFoundException if the object is not found.
	 */

	public DirectoryNode find(long id, Class objType)
	throws ObjectNotFoundException
	{
		final Long myId = new Long(id);
		   
		Enumeration e = getRoot().nodes();
		DirectoryNode n;
		File f;

		// The first node whose directory holds a file for this id and class is returned.
		while (e.hasMoreElements()) {
			n = (DirectoryNode)e.nextElement();
			f = new Filename(n, id, objType).getFile();

			if (f.exists()) { return n; }
		}
		
		// Negative (local) ids are reported as 0 in the message.
		if (id < 0) {
			throw new ObjectNotFoundException("no such object: 0");    
		} else {
			throw new ObjectNotFoundException("no such object: " + id);
		}
	}

	/** Locate the directory containing run data for the specifed id. */
	public String locateRunPath(long id, Class objType)
	throws ObjectNotFoundException
	{
		final Long myId = new Long(id);
		   
		Enumeration e = getRoot().nodes();
		DirectoryNode n;
		File f;

		while (e.hasMoreElements()) {
			n = (DirectoryNode)e.nextElement();
			f = new Filename(n, id, objType).getFile();
			if (f.exists()) { return f.getParentFile().getAbsolutePath(); }
		}
		
		if (id < 0) {
			throw new ObjectNotFoundException("no such object: 0");    
		} else {
			throw new ObjectNotFoundException("no such object: " + id);
		}
	}
	
	/** Reads the serialized unpacked object stored on disk.
	 * @param node the directory containing the object.
	 * @param id the id of the object to be read. 
	 * @param objType the class of the object to be read.
	 * @return the unpacked object
	 */
	public StorageManager.UnpackedStorableObject read(DirectoryNode node, long id, Class objType)
	throws ObjectIOException
	{
		File f = new Filename(node, id, objType).getFile();
		ObjectInputStream reader = null;
		StorageManager.UnpackedStorableObject obj;

		try {
			InputStream fis = new FileInputStream(f.getAbsolutePath());
			reader = new ObjectInputStream(new BufferedInputStream(fis));
			obj = (StorageManager.UnpackedStorableObject)reader.readObject();
		} catch (IOException e) {
			throw new ObjectIOException(e);
		} catch (ClassNotFoundException e2) {
			throw new ObjectIOException(e2);
		} finally {
			try {
				if (reader != null) { reader.close(); }
			} catch (IOException e3) {
				throw new ObjectIOException(e3);
			}
		}

		return obj;
	}

	/** Write a serialized version of obj to disk. */
	public void write(DirectoryNode node, long id, Class objType, StorageManager.UnpackedStorableObject obj)
	throws ObjectIOException
	{
		// Write protocol: new data goes to "<name>.new", the current file becomes "<name>.old",
		// then ".new" becomes the current file. recoverLocalStorage repairs any state left by a
		// crash between these steps.
		final File f = new Filename(node, id, objType).getFile();
		final Filename oldfname = new Filename(node, id, objType);
		final Filename newfname = new Filename(node, id, objType);
		final File oldf, newf;
		ObjectOutputStream writer = null;

		oldfname.setBackupVersion(true);
		oldf = oldfname.getFile();
		newfname.setNewVersion(true);
		newf = newfname.getFile();

		try {
			OutputStream fos = new FileOutputStream(newf.getAbsolutePath());
			writer = new ObjectOutputStream(new BufferedOutputStream(fos));

			writer.writeObject(obj);	
			// Must close before renaming so the data is flushed. Setting it to null stops finally
			// from closing it again.
			writer.close(); writer = null; // resource swap

			// Done with the old version
			oldf.delete();
			
			// If a crash happens here, only ".old" and ".new" exist and recovery installs ".new".
			// If it happens after the next line, recovery drops ".old". A ".new" without ".old" is
			// ignored and gets overwritten on the next write.
			f.renameTo(oldf);
			if (!newf.renameTo(f)) {
				throw new ObjectIOException("Cannot install new version: " + f.getAbsolutePath());
			}
			oldf.delete();
								
		} catch (IOException e) {
			e.printStackTrace();
			throw new ObjectIOException(e);
		} finally {
			try {
				if (writer != null) { writer.close(); }
			} catch (IOException e2) {
				throw new ObjectIOException(e2);
			}
		}
	}

	/** Write a serialized version of obj to disk. */
    public void update(DirectoryNode node, long id, Class objType, StorageManager.UnpackedStorableObject obj)
    throws ObjectIOException
    {
        write(node, id, objType, obj);
    }
	
	/** Delete the object. */
	public void delete(DirectoryNode node, long id, Class objType)
	{
		final File f = new Filename(node, id, objType).getFile();
		f.delete();
	}
    
	/** Move the object from fromNode to toNode. */
	public void move(long id, Class objType, DirectoryNode fromNode, DirectoryNode toNode)
	throws ObjectIOException
	{
		final File fromFile = new Filename(fromNode, id, objType).getFile();
		final File toFile = new Filename(toNode, id, objType).getFile();
		
		// A move that fails keeps the object at its old place and raises an error.
		if (!fromFile.renameTo(toFile)) { 
			throw new ObjectIOException("Cannot move object") ; 
		}
	}
	
	/** Populate the directory tree. */
	public void initialise()
	throws ObjectIOException
	{
		// The tree must exist first, because recovery walks its nodes.
		buildDirectoryTree();
		recoverLocalStorage();
	}
	
	private void buildDirectoryTree()
	{
		FilenameFilter dirFilter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return (name.endsWith(DIRNAME_SUFFIX));
			}
		};
		
		// The stack holds pairs, File pushed before node, so each pop gives the node and then its
		// directory.
		Stack toDo = new Stack();
		toDo.push(subtreeDirFile_);
		toDo.push(getRoot());
			
		File nodeFile;
		DirectoryNode node, top;
			
		while (!toDo.isEmpty()) {
			node = (DirectoryNode)toDo.pop();
			nodeFile = (File)toDo.pop();
			String[] subDirs = nodeFile.list(dirFilter);
				
			if (subDirs == null) { continue; }
				
			long id;
			for (int j = 0;j < subDirs.length; ++j) {
				// Parses names such as "G7.dir" into id 7.
				id = new Filename(node, subDirs[j]).getId();
				if (!node.hasSubdir(id)) {
					node.mkdir(id);
				}
				top = (DirectoryNode)node.getDirectory(id);
				toDo.push(new Filename(top).getFile());
				toDo.push(top);
			}
		}
	}
	
	private void recoverLocalStorage()
	throws ObjectIOException
	{
		Enumeration e = getRoot().nodes();
		DirectoryNode node;
		
		while (e.hasMoreElements()) {
			node = (DirectoryNode)e.nextElement();
			File dir = new Filename(node).getFile();
			// Null when the directory is missing, and that node is skipped.
			String dirList[] = dir.list();

			debug("Recovering:" + dir);

			if (dirList == null) {
				continue;
			}

			String fname;

			Filename oldfilename;
			for (int j = 0;j < dirList.length; ++j) {
				fname = dirList[j];
				try {
					oldfilename = new Filename(node, dirList[j]);
				} catch (IllegalArgumentException ex) {
					// IllegalArgumentException also covers NumberFormatException from names whose
					// id part is not numeric.
					continue;  // swallow; not an object file
				}

				debug("Checking:" + fname);
				
				// getSuffix reports "old" for backup copies only. Those are the only files
				// recovery acts on.
				final String suffix = oldfilename.getSuffix();
				if (suffix.equals(OLDFILE_SUFFIX)) { // is old version. Get "new" and new version & restore.
					final Filename baseFn = new Filename(oldfilename);
					final Filename newFn = new Filename(oldfilename);

					baseFn.setBackupVersion(false);
					newFn.setBackupVersion(false);
					newFn.setNewVersion(true);

					final File oldf = oldfilename.getFile();
					final File baseFile = baseFn.getFile();

					// Determine recovery state.
					debug("node:" + node);
					debug("fname:" + fname);
					debug("base:" + baseFn);
					debug("base file:" + baseFn.getFile());
					debug("old:" + oldfilename);
					debug("old file:" + oldfilename.getFile());
					debug("new:" + newFn);
					debug("new file:" + newFn.getFile());
					if (baseFile.exists()) { // base file present, the old version is not needed.
						debug("base file exists:" + baseFile);
						// Any failed delete or rename aborts initialise with ObjectIOException.
						checkOk(oldf.delete(), "deleting"); // discard old file
					} else { // base not present. get installed file.
						final File newf = newFn.getFile();

						if (newf.exists()) {
							debug("installing new file:" + newf);
							checkOk(newf.renameTo(baseFile), "renaming"); // get installed new file
							checkOk(oldf.delete(), "deleting"); // discard old file
						} else {
							debug("reverting to oldf:" + oldf);
							checkOk(oldf.renameTo(baseFile), "renaming"); // use old "backup"
						}
					}
				}
			}
		}
	}

	private void checkOk(boolean succeeded, String description)
	throws ObjectIOException
	{
		if (!succeeded) {
			throw new ObjectIOException("recovering: error while " + description);
		}
	}


	/** Create a directory.
	 * @param node the parent of the new directory.
	 * @param id the id of the new directory.
	 * @return whether the directory was created.
	 */
	public boolean createDirectory(DirectoryNode node, long id)
	{
		// The tree entry is added first and removed again if the directory cannot be made on disk,
		// so the tree never lists a directory that does not exist.
		if (node.mkdir(id)) {
			DirectoryNode newNode = node.getDirectory(id);
			File dirFile = new Filename(newNode).getFile();
			if (dirFile.mkdir()) {
				return true;
			} else {
                //Sanity: remove from directory tree if we couldn't create in filesystem
                node.rmdir(id);
			}
		}

        return false;
    }
	
	/**
	 * Move a directory and it's contents.
	 * @param fromNode the directory to move.
	 * @param toNode the directory where the directory to be moved should be put.
	 * @return whether the directory was moved.
	 */

	public boolean moveDirectory(DirectoryNode fromNode, DirectoryNode toNode)
	throws ObjectIOException, ObjectNotFoundException
	{
		File fromDir = new Filename(fromNode).getFile();
		// The moved directory keeps its own name, e.g. "G5.dir", under the target directory.
		File toDir = new Filename(toNode, new Filename(fromNode).getFilename()).getFile();

		if (!fromDir.exists()) {
			throw new ObjectNotFoundException("Not found: " + fromDir.getAbsolutePath());
		}

		// The tree is updated only after the disk rename succeeds.
		if (fromDir.renameTo(toDir)) {
			fromNode.moveDirectory(toNode);
			return true;
		}

		return false;
	}
	
	/**
	 * Delete a directory.
	 * @param node the directory to be deleted
	 * @return whether the directory was deleted.
	 */

	public boolean deleteDirectory(DirectoryNode node)
	{
		File dirFile = new Filename(node).getFile();

		// File.delete removes only empty directories. Because of the short circuit, the tree entry
		// stays when the disk delete fails.
		return dirFile.delete() && node.getParent().rmdir(node.getId());
	}
	
	/**
	 * Get a list of the objects in a specified directory.
	 * @param node the directory to be listed.
	 * @return summaries of the user level objects in the specified directory.
	 */
	public Summary[] listObjects(DirectoryNode node)
	{
		File dirFile = new Filename(node).getFile();
		String filenames[] = dirFile.list();

		Config cfg = Config.getCfg();
                
        int numObjects=0;
        if (filenames == null) { return new Summary[0]; }

        Summary[] sum = new Summary[filenames.length];

		for (int i = 0;i < filenames.length; ++i) {
			try { // swallow illegal filename format exceptions from files that are not objects
				Filename fn = new Filename(node, filenames[i]);
				// Pending copies report "new" or "old" here, so they are looked up under that
				// suffix, not the object's.
				Class cls = cfg.getClassForFileSuffix(fn.getSuffix());
			
				if (cls != null && cfg.isUserLevel(cls)) {
					Summary info = new Summary();
					sum[numObjects] = info;
					info.setId(fn.getId());
					info.setObjectClass(cls);
					numObjects++; 
                } 
	        } catch (IllegalArgumentException e) {  
				// swallow; not an object file
			}    
        }
                //Return an array with exactly the same number of elements as valid objects.
                if (numObjects != filenames.length) {
                        Summary[] pruned = new Summary[numObjects];
                        for (int i=0; i<pruned.length; i++) {
                                pruned[i] = sum[i];
                        }
                        return pruned;
                } else {

                        return sum;
                }


	}
	
	/** Verify multiple objects. */
	public boolean verifyObject(StorageManager.MultiObjSpec[] moi)
	throws ObjectIOException
	{
		throw new ObjectIOException("verifyObject: Not implemented for local storage");
	}
	
	/** Download an instrument package. Not implemented for local storage. */
	public byte[] downloadInstrumentPackage(String instrument, float version)
	throws ObjectIOException
	{
		throw new ObjectIOException("downloadInstrumentPackage: not implemented for local storage.");
	}
	
	/** Fetch the finding charts for an OB. */
	public FindingChart[] populateFindingCharts(long boId)
	throws ObjectIOException
	{
		throw new ObjectIOException("populateFindingCharts: not implemented for local storage.");
	}

	public void checkInReadme(ObservingRun obsRun) 
	throws ObjectIOException
	{
		throw new ObjectIOException("checkInReadme: not implemented for local storage.");
	}

	public String checkOutReadme(ObservingRun obsRun) 
	throws ObjectIOException
	{
		throw new ObjectIOException("checkOutReadme: not implemented for local storage.");
	}

	/**
	 * New multiple objects into storage.
	 *
	 * @exception ObjectIOException.
	 */

	public void checkIn(StorageManager.MultiObjSpec[] moi)
	throws ObjectIOException
	{
		throw new ObjectIOException("CheckIn: Not implemented for local storage");
	}

	/**
	 * Read multiple objects. Not implemented for local storage.
	 * @exception ObjectIOException.
	 */

	public void checkOut(StorageManager.IdType[] reads)
	throws ObjectNotFoundException, ObjectIOException
	{
		throw new ObjectIOException("CheckOut: Not implemented for local storage");
	}

	
	/**
	 * Store multiple objects.
	 * @exception ObjectIOException.
	 */
	
	public void multiStore(StorageManager.MultiObjSpec[] mos)
	throws ObjectIOException
	{
		// Objects are stored one at a time. A failure leaves the earlier ones already written.
		for (int j = 0;j < mos.length; ++j) {
			StorageManager.MultiObjSpec m = mos[j];
			if (m.isNew()) {
				write(m.dir, m.obj.getObject().getId(), m.getCls(), m.obj);
			} else {
				update(m.dir, m.obj.getObject().getId(), m.getCls(), m.obj);
			}
		}
	}
	
	private void debug(String msg)
	{
	}
	
	public String toString() {
		return "LocalDirMgr[subtreeDir=" + subtreeDir_ + ",rootNode=" + getRoot() + "]";	
	}
	
    /** Notify the USD that an OB is ready for execution. */
    public void usdSubmit(ObservingRun obsRun)
    throws ObjectIOException
    {
        throw new ObjectIOException("usdSubmit: not implemented for local storage.");
    }

    /** Not implemented for local storage. */
    public Readme populateReadmeFile(ObservingRun obsRun) throws ObjectIOException {
    	throw new ObjectIOException("populateReadmeFile is not implemented for local storage");
    }
    
	/** Sets a status value for a run in the storage. */
    public void setReadmeFileStatus(String status, long runId) throws ObjectIOException {
    	throw new ObjectIOException("Not implemented for local storage");
    }

    public Readme populateReadmeFileReplicate(ObservingRun obsRun) throws ObjectIOException {
    	throw new ObjectIOException("Not implemented for local storage");
    }

	/**
	 *  Encapsulates the naming of the files and directories in local storage.
	 */
	public class Filename {
	private long id_; // full_numeric_id.
	private String suffix_;

	private DirectoryNode parent_;

	private boolean isNewVersion_;
	private boolean isBackupVersion_;
		
		public Filename(Filename fn) {
			id_ = fn.id_;
			suffix_ = fn.suffix_;
			parent_ = fn.parent_;
			isNewVersion_ = fn.isNewVersion_;
			isBackupVersion_ = fn.isBackupVersion_;
		}

		/** Most of the time we'll be persisting the business object directly.
		 *  Here we construct a representation of its storage location.
		 * @param id The unique id of this business object.
		 */
		public Filename(DirectoryNode parent, long id, Class cls) {
			parent_ = parent;
			id_ = id;
			suffix_ = BusinessObject.getSuffix(cls);
		}

		/** Represents the (OS) fs file containing one directory of a tree in the unique id space. */
		public Filename(DirectoryNode dir) {
			parent_ = dir.getParent();
			id_ = dir.getId();
			suffix_ = DIRNAME_SUFFIX;
		}

		/** Parse a filename regarded as belonging to this directory. Each entity belongs to a given tree. 
		 * @param filename The filename represented as a string. May include namespace prefixes.
		 */
		public Filename(DirectoryNode parent, String filename) {
			parent_ = parent;
			// Any first character other than 'L' counts as positive.
			int sign = filename.charAt(0) == 'L' ? -1 : 1;

			debug("orig filename = " + filename);

			suffix_ = getSuffixOf(filename);
			// Only one trailing ".old" or ".new" is stripped. Example: "L42.x.old" gives backup,
			// suffix "x", id -42.
			if (suffix_.equals(OLDFILE_SUFFIX)) {
				isBackupVersion_ = true;
				debug("in OLD case, filename becomes: " + filename);
				filename = withoutSuffix(filename);
				suffix_ = getSuffixOf(filename);
			} else if (suffix_.equals(NEWFILE_SUFFIX)) {
				isNewVersion_ = true;
				filename = withoutSuffix(filename);
				debug("in NEW case, filename becomes: " + filename);
				suffix_ = getSuffixOf(filename);
			}
			final String prefix = withoutSuffix(filename);
			
			debug("prefix = " + prefix);
			debug("suffix = " + suffix_);
			debug("filename = " + filename);
			// A non-numeric id throws NumberFormatException, which callers catch as
			// IllegalArgumentException.
			id_ = sign * (new Long(prefix.substring(1))).longValue();
		}

		public DirectoryNode getParent() { return parent_; }
	        
		public long getId() { return id_; }

		/** Append version information so we can graceful recover from a write failure. */
		public String getSuffix() {
			if (isNewVersion_) { return NEWFILE_SUFFIX; }
			if (isBackupVersion_) { return OLDFILE_SUFFIX; }

			return suffix_;
		}

		/** Returns the file in which the object is stored.
		 * The path is built below the user's local storage directory
		 * from the directories between the parent and the root.
		 */
		public File getFile() {
			// A null parent means this names the user's subtree directory itself.
			if (parent_ == null) { // file is the directory
				return new File(subtreeDir_);
			} else {
				final Stack stk = new Stack();
				final StringBuffer sb = new StringBuffer();
				DirectoryNode dir = parent_;
				// The root node adds no path element. Names are collected innermost first and
				// popped so the outermost comes first, e.g. root→G5.dir→L3.dir gives
				// subtreeDir/G5.dir/L3.dir/name.
				while (dir.getParent() != null) { // null implies last node on OS fs
					stk.push(makeFilename(dir.getId(), DIRNAME_SUFFIX)); 
					dir = dir.getParent();
				}
				sb.append(subtreeDir_);
				while (!stk.isEmpty()) {
					sb.append(File.separator);
					sb.append(stk.pop());
				}
				return new File(sb.toString(), getFilename());
			}
		}

		/**
		 * Unlike getSuffix, this keeps the object suffix and appends ".new" or ".old".
		 */
		public String getFilename() {
			if (parent_ == null) {
				throw new IllegalArgumentException("Cannot get name of root");
			}
	        
			String filename = makeFilename(id_, suffix_);
	    	
			if (isNewVersion_) {
				filename = filename + "." + NEWFILE_SUFFIX;
			} else if (isBackupVersion_) {
				filename = filename + "." + OLDFILE_SUFFIX;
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

		/** Returns the file part of the filename. */
		public String getBaseName() {
			if (parent_ == null) {
				throw new IllegalArgumentException("Cannot get name of root");
			}
			return makeFilename(id_, suffix_);
		}

		private String getSuffixOf(String filename) {
			final int lastDotIndex = filename.lastIndexOf('.');
			return (lastDotIndex >= 0 ? filename.substring(lastDotIndex + 1) : "");
		}

		private String withoutSuffix(String filename) {
			final int lastDotIndex = filename.lastIndexOf('.');
			return (lastDotIndex >= 0 ? filename.substring(0, lastDotIndex) : filename);
		}

		private String makeFilename(long id, String suff) {
			return (id < 0 ? "L" : "G") + 
				Math.abs(id) + "." + suff;
		}

		public String toString() {
			String params = "id=" + id_ + ", suffix=" + suffix_ + ", parent=" + parent_;
			if (isNewVersion_) {
				params = params + ",isNew";
			}
			if (isBackupVersion_) {
				params = params + ",isBackup";
			}

			return "Filename[" + params + "]";
		}
	}
}
