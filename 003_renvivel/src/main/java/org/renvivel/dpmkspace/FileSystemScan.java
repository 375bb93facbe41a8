package org.renvivel.dpmkspace;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class scans a file system and stores data about its content. In order to
 * discriminate file path names pointing to files from names pointing to
 * directories, these are stored in two different lists. Symbolic links are
 * detected and also stored in a different list.
 * 
 * The scan is configured at instantiation time. In particular the object:
 * -specifies the maximum total size of the files found. Only files with
 * overall size not exceeding the given value will be found. -performs a
 * recursive scan or not. If the object is set to perform a recursive scan, the
 * given root directories are entirely scanned, otherwise only the files and
 * subdirectories belonging to the given root directories are stored. -selects
 * the files scanned by type.
 * 
 * The file system scan is performed at instantiation time and the files found
 * are sorted by last modification time.
 * 
 * The file system scan process can be stopped only by ending the run of the
 * thread where it's running. Therefore it's recommended to configure it so that
 * it does not return too much data.
 * 
 */
public class FileSystemScan {

	private static final Logger logger = Logger
			.getLogger(FileSystemScan.class);
	private List<File> fileList = new ArrayList<File>();
	private List<File> dirList= new ArrayList<File>();
	private List<File> symLinkList = new ArrayList<File>();
	private final long maxSize;
	private final boolean recursive;
	private long totalSize = 0;
	private boolean maxSizeReached = false;
	private final FileTypeFilter fileTypeFilter;

	
	/**
	 * This is the constructor of the class. A scan is automatically
	 * performed on the file paths given.
	 * The analysis stops as soon as the maximum size of the files found is reached
	 * and it is done by excluding the files not matching the given type.
	 *  
	 * @param pathList The list of files/directories to scan
	 * @param recursive The scan is done recursively
	 * @param size The maximum size(in bytes) of the files found 
	 * @param fileType The file type to consider in the scan process
	 * @throws IllegalArgumentException
	 * @throws DPMSException
	 * @throws Exception
	 */
	public FileSystemScan(String[] pathList,
			boolean recursive, long size, FileType fileType)
			throws IllegalArgumentException, DPMSException, Exception {


			if (pathList == null) {
				throw new IllegalArgumentException(
						"Directory path list cannot be null.");
			}
			if (size < 0) {
				throw new IllegalArgumentException("Max size cannot be negative.");
			}

			this.recursive = recursive;
			this.maxSize = size;

			switch(fileType) {
			case FITS: fileTypeFilter = new FITSFilter();
			break;
			case OTH: fileTypeFilter = new OTHFilter();
			break;
			case ALL: fileTypeFilter = new ALLFilter();
			break;
			default: throw new DPMSException("Unknown file type ["+fileType.toString()+"].");
			}

			// Roots are queued in the order given; any path that does not exist aborts the whole
			// scan before anything is recorded.
			LinkedList<File> actualPathList = new LinkedList<File>();
			for (String path : pathList) {
				File f = new File(path);
				if (!f.exists()) {
					throw new Exception("Path ["+path+"] does not exist.");
				}
				actualPathList.add(f);
			}

			logger.debug("Ready to scan ["+actualPathList.size()+"] files/directories.");

			// In non-recursive mode the direct children of each root directory are appended to the
			// queue, so scan() sees them once without descending further.
			if (!recursive) {
				LinkedList<File> dirContent = new LinkedList<File>();
				for (File fileSystemObj : actualPathList) {
					if (fileSystemObj.isDirectory()) {
						// listFiles() returns null when a directory cannot be read, which makes
						// this loop throw a NullPointerException.
						for (File f : fileSystemObj.listFiles()) {
							dirContent.add(f);
						}
					}
				}
				actualPathList.addAll(dirContent);
			}
			// Sorting comes after the scan, so the size cut-off follows scan order
			// (breadth-first), not modification time.
			scan(actualPathList);
			Collections.sort(fileList, new Comparator<File>(){

				public int compare(File f1, File f2) {
					// Ascending order: the oldest file comes first.
					return Long.compare(f1.lastModified(), f2.lastModified());
				}

			});
		}


	/**
	 * This method scans a given list of file system objects and update the file system object
	 * data list accordingly.
	 *
	 * @param fileSystemObjToScan The list of file system object to scan
	 */
	private void scan(LinkedList<File> fileSystemObjToScan) throws DPMSException {

		// Counters are reset here, so the reported total reflects only the files accepted by this
		// scan.
		totalSize = 0;
		maxSizeReached = false;
		long sizeCounter = 0;
		Set<File> expandedDirs = new HashSet<File>();

		// The queue is consumed breadth-first; directories found in recursive mode are appended at
		// the tail.
		while (!fileSystemObjToScan.isEmpty()) {
			File fileSystemObj = fileSystemObjToScan.getFirst();

			try {
				fileSystemObj = cleanFilePath(fileSystemObj);
			} catch (IOException e1) {
				throw new DPMSException("Unable to process ["+fileSystemObj+"]. Reason: " + e1.getMessage());
			}

			// A symbolic link to a directory is canonicalized by cleanFilePath and listed as a
			// directory, never in symLinkList.
			if (fileSystemObj.isDirectory()) {
				dirList.add(fileSystemObj);
				if (isRecursive() && expandedDirs.add(fileSystemObj)) {
					File[] children = fileSystemObj.listFiles();
					if (children == null) {
						logger.warn("Unable to list the content of [" + fileSystemObj + "].");
					} else {
						for (File f : children) {
							fileSystemObjToScan.add(f);
						}
					}
				}
			} else {
				// If the link test fails, the entry is still checked against the filter below;
				// only the link classification is skipped.
				boolean isLink = false;
				try {
					isLink = isSymLink(fileSystemObj);
				} catch (IOException e1) {
					logger.warn("Cannot determine whether ["
							+ fileSystemObj
							+ "] is a file or a symbolic link and will therefore be ignored. Reason: "
							+ e1.getMessage());
				}
				if (isLink) {
					symLinkList.add(fileSystemObj);
				}

				// The link target, not the link path, is what is filtered, sized and stored in
				// fileList.
				File actualFile = null;
				try {
					actualFile = fileSystemObj.getCanonicalFile();
				} catch (IOException e1) {
					logger.warn("Unable to get the canonical path of ["
							+ fileSystemObj
							+ "]. Reason: "
							+ e1.getMessage());
				}

				if ((actualFile != null) && fileTypeFilter.isType(actualFile)) {
					// The scan stops at the first matching file that would overflow the limit,
					// even if smaller files later could still fit. Example: maxSize 100, files of
					// 60 then 50 bytes gives one file, total 60, maxSizeReached true.
					if (sizeCounter + actualFile.length() > maxSize) {
						maxSizeReached = true;
						logger.debug("Max size ["+maxSize+" bytes] reached.");
						// The break skips removeFirst, but the queue is local, so the leftover
						// entries are simply discarded.
						break;
					}
					fileList.add(actualFile);
					sizeCounter += actualFile.length();
				}
			}
			fileSystemObjToScan.removeFirst();

		}

		// totalSize is set only when the loop ends normally or breaks; if a DPMSException is
		// thrown it stays at 0.
		totalSize = sizeCounter;

	}

	/**
	 * This method returns a string showing some of the information
	 * gathered during the scan process.
	 *
	 * E.g.
	 * "1 files, 0 symbolic links, 0 directories found. Total size: 0.045 MB. Max size (9.537 MB) reached."
	 *
	 * @return A string describing the results of the file system scan
	 */
	public String toString() {
		DecimalFormat df = new DecimalFormat("0.###");
		// 1048576 bytes = 1 MB, so 47185 bytes prints as "0.045".
		String totalSizeMB = df.format(((float) getTotalSize()/1048576));
		String maxSizeMB = df.format(((float) maxSize/1048576));
		return getFileList().size() +" files, "+getSymLinkList().size()+" symbolic links, "+getDirList().size()+" directories found. Total size: "+totalSizeMB+" MB. "+
		(hasReachedMaxSize()?"Max size ("+maxSizeMB+" MB) reached.":"");
	}

	/**
	 * @return the fileList
	 */
	public List<File> getFileList() {
		// The internal mutable list is returned, so callers can alter the scan result.
		return fileList;
	}

	/**
	 * @return the dirList
	 */
	public List<File> getDirList() {
		return dirList;
	}


	/**
	 * @return the symLinkList
	 */
	public List<File> getSymLinkList() {
		return symLinkList;
	}


	/**
	 * @return the recursive
	 */
	public boolean isRecursive() {
		return recursive;
	}

	/**
	 * @return the totalSize
	 */
	public long getTotalSize() {
		return totalSize;
	}

	/**
	 * @return the maxSizeReached
	 */
	public boolean hasReachedMaxSize() {
		return maxSizeReached;
	}

	/**
	 * Test whether the given pathname represents a symbolic link
	 * 
	 * @param file
	 * @return True if and only if the given pathname is a symbolic link
	 * @throws IOException
	 */
	private boolean isSymLink(File file) throws IOException {

		// Only the parent is canonicalized, so the last path element keeps its link status and the
		// two path forms below differ only if it, or a directory, is a link.
		File cleanFile = cleanFilePath(file);

		String absolutePath = cleanFile.getAbsolutePath();
		String canonicalPath = cleanFile.getCanonicalPath();

		// Any difference, including a case difference on a case-insensitive file system, counts as
		// a link.
		return !absolutePath.equals(canonicalPath);

	}

	/**
	 * This method cleans the absolute path of a file. Directories are replaced by their
	 * canonical form; for any other file only the parent path is canonicalized, so that
	 * e.g. the substring '/./' is removed: /tmp/./Test.txt --> /tmp/Test.txt 
	 * 
	 * @param file
	 * @return The file with the cleaned absolute path
	 * @throws IOException
	 */
	private File cleanFilePath(File file) throws IOException {

		if (file.isDirectory()) {
			return file.getCanonicalFile();
		}

		String filename = file.getName();
		String path = file.getParent();
		// A bare filename has no parent; the empty path resolves to the working directory when
		// canonicalized.
		if (path == null) {
			path = "";
		}

		// The final element is kept unresolved, so a symbolic link file keeps its own name here.
		String cleanPath = new File(path).getCanonicalPath()+File.separator+filename;
		return new File(cleanPath);

	}


	/**
	 * Filter for discarding all file not being FITS
	 *
	 */
	private class FITSFilter implements FileTypeFilter {

		public boolean isType(File file) {
			String filename = file.getName().toLowerCase();
			// Lower-casing makes ".FITS", ".fits.Z" and ".fits.fz" match regardless of case.
			return (filename.endsWith(".fits") || filename.endsWith(".fits.z") || filename.endsWith(".fits.fz"));
		}
	}


	/**
	 * Filter for discarding all FITS files
	 *
	 */
	private class OTHFilter implements FileTypeFilter {

		public boolean isType(File file) {
			String filename = file.getName().toLowerCase();
			// The exact complement of FITSFilter, so the FITS and OTH scans split files without
			// overlap.
			return !(filename.endsWith(".fits") || filename.endsWith(".fits.z") || filename.endsWith(".fits.fz"));
		}

	}
	
	
	/**
	 * Filter accepting all files
	 *
	 */
	private class ALLFilter implements FileTypeFilter {

		public boolean isType(File file) {
			return true;
		}

	}

	/**
	 * 
	 *
	 * This interface defines the methods to be implemented by any specific file/directory filter
	 * 
	 */
	private interface FileTypeFilter {	
		boolean isType(File pathname);
	}

}
