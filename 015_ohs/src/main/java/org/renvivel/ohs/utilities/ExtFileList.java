package org.renvivel.ohs.utilities;

import java.io.File;
import java.io.FilenameFilter;

/**
 * This class provide methods for
 * retrieving the String array containing the
 * list of files in a directory that end with a given extension,
 * the File class objects for those
 * files in the form of File array,
 * file handle for a file name in the directory.
 */
public class ExtFileList {

 /**
	 * FileName filter for extensions
	 */
  private class   ExtensionFilenameFilter implements FilenameFilter {

        private String extension_;

        public ExtensionFilenameFilter(String extension)
        {
          this.extension_ = extension;
        }

	/**
	 * accept method accepts a file name
	 * and filters out those names which
	 * don't end with the extension
	 * @return boolean
	 */
        public boolean accept(File dir, String name) {
            if(name.endsWith(extension_)) {
                return true;
            } else {
                return false;
            }
        }
    }


     /**
	 * String array for storing the list of file Names
	 */
     private String[] fileList_;


     /**
	 * File object for the directory being listed
	 */
     private File dir_;

     /**
	 * Constructor:
	 * constructs the File object for the directory
	 * checks for its type using the isDirectory()
	 * list() returns the array of matching file names
	 */
    public ExtFileList(String fileName, String filterExt) throws IllegalArgumentException
    {

        ExtensionFilenameFilter df = new ExtensionFilenameFilter(filterExt);

        dir_  = new File(fileName);

        if(dir_.isDirectory() == false) {
            throw new IllegalArgumentException("No Such Directory "+ fileName);
        }

        fileList_ = dir_.list(df);
    }


    /**
    @return    true if the list of files is empty,
                          false if the no: of files > 0
    */
	public boolean isEmpty() {
		boolean flag = false;

		if(fileList_.length <= 0) {
			flag = true;
		}
		return flag;
	}

    /**
     * @param    fileName name of the specific file
     * @return   File object handle for accessing the specific file
     */
	public File getFileHandle(String fileName) {
		File fileHandle = null;
		File tmpHandle = new File(dir_.getAbsolutePath()+File.separator+fileName);
		boolean flag = exists(fileName);
		if(tmpHandle.exists() && flag) {
			fileHandle = tmpHandle;
		}

		return fileHandle;
	}

    /**
	 * exists returns true if the fileName passed
	 * as an argument is present in fileList_
	 * @param fileName name of the specific file
	 * @return  boolean
	 */
	public boolean exists(String fileName) {
		boolean flag = false;
		for(int i = 0;i<fileList_.length;i++) {
			if(fileName.equals(fileList_[i])) {
				flag = true;
			}
		}
		return flag;
	}
	/**
	 * returns the file list
	 */
	public String[] getFileList() {
		return this.fileList_;
     }


    /**
	 * getFileHandles() returns the array of File objects for
	 * the listed files
	 */
	public java.io.File[] getFileHandles() {
		if(isEmpty()) {
			return new java.io.File[0];
		} else {
			java.io.File[] arFiles = new java.io.File[fileList_.length];

			for(int i = 0;i<fileList_.length;i++) {
				arFiles[i] = new java.io.File(dir_.getAbsolutePath()+File.separator+fileList_[i]);
			}
			return arFiles;
		}
	}
}
