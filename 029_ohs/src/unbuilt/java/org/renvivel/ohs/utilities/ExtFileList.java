/*
 * Lists, once at construction, the names in a directory that end with a given extension, and
 * answers membership and File-handle queries against that fixed list. getFileHandle returns a File
 * only if the name is in the list and the file still exists now. getFileHandles builds a handle
 * for every listed name without checking that it exists.
 */
package org.renvivel.ohs.utilities;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Class to manage lists of files with special extensions
 */
public class ExtFileList
{
    private String[] fileList_;
    private File dir_;
    
    public boolean isEmpty()
    {
        if (fileList_.length<=0) return true;
        return false;
    }
    
    public File getFileHandle(String name)
    {
        File f = new File(dir_.getAbsolutePath()+File.separator+name);
        boolean exists = exists(name);
        
        if (f.exists() && exists ) return f;
        return null;
    }
    
    public boolean exists(String name)
    {
        boolean k = false;
        for(int n=0; n<fileList_.length; n++)
        {
            if (name.equals(fileList_[n])) k = true;
        }
        return k;
    }
    
    public String[] getFileList()
    {
      return fileList_;  
    }
    
    public File[] getFileHandles()
    {
        if (isEmpty()) return new File[0];
        File[] fileHandles = new File[fileList_.length];
        for(int n=0; n<fileList_.length; n++)
        {
            // Names are stored relative to dir_, so each handle is rebuilt by joining the absolute
            // directory path, File.separator and the name.
            fileHandles[n] = new File(dir_.getAbsolutePath()+File.separator+fileList_[n]);
        }
        return fileHandles;
    }


    
    public ExtFileList(String dir, String extension) throws IllegalArgumentException
    {
        ExtensionFilenameFilter f = new ExtensionFilenameFilter(extension);
        dir_ = new File(dir);
        if (!dir_.isDirectory())
        {
            throw new IllegalArgumentException("No Such Directory "+dir);
        }
        fileList_ = dir_.list(f);
    }
    
    private class ExtensionFilenameFilter implements FilenameFilter
    {

        private String extension_;
        
        /**
         * Matching is a plain suffix test, so extension "txt" accepts both "a.txt" and "atxt". The
         * directory argument is not used.
         */
        public boolean accept(File f, String s)
        {
            if (s.endsWith(extension_)) return true;
            return false;
        }
    
	public ExtensionFilenameFilter(String ext)
	{
		extension_ = ext;
	}        
    }
}
