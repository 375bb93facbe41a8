package org.renvivel.ohs.core.utilities;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A class that represents a filtered list of files in the specified directory and containing the specified file extension.
 */
public class ExtFileList {
   private String[] fileList_;
   private File dir_;

   private class ExtensionFilenameFilter implements FilenameFilter{
	private String extension_;

	public ExtensionFilenameFilter( String extension ){
	    extension_ = extension;
	}

	public boolean accept( File dir, String name ) {
	    if( name.endsWith( extension_ ) )
		return true;
	    else
		return false;
	}
    }

    public ExtFileList( String directory, String extension) throws IllegalArgumentException {
	ExtensionFilenameFilter filter = new ExtensionFilenameFilter( extension );
	dir_ = new File( directory );
	if(! dir_.isDirectory() )
	    throw new IllegalArgumentException( "No Such Directory " + directory);
	fileList_ = dir_.list( filter );
    }

    /**
     * Checks whether the filtered file list is empty
     *
     * @return true if empty, false otherwise
     */
    public boolean isEmpty(){

	if( fileList_.length <= 0 )
	    return true;
	else
	    return false;

    }

    /**
     * Gets filehandle of a file on the filtered list
     *
     * @return filehandle of the list item, null if file isn't listed or was not written to disk
     */
    public File getFileHandle( String filename ){

	String absPath = dir_.getAbsolutePath() + File.separator + filename;
	File f = new File( absPath );
	boolean inList = exists( filename );
	if( f.exists() && inList ){
	    return f;
	} else {
	    return (File) null;
	}
    }

    /**
     * Checks whether a list item exists
     *
     * @return true if the name is on the filtered list, false otherwise
     */
    public boolean exists( String filename ){

	boolean inList = false;

	for(int i = 0; i < fileList_.length; i++ ){

	    if( filename.equals( fileList_[i] ) )
		inList = true;

	}

	return inList;
    }

    /**
     * Returns the filtered list.
     *
     * @return String array of the list items.
     */
    public String[] getFileList(){

	return fileList_;
    }

    /**
     * Returns a filehandle array of the list items
     *
     * @return File array
     */
    public File[] getFileHandles(){

	if( isEmpty() )
	    return new File[0];

	File[] flist = new File[fileList_.length];

	for(int i = 0; i < fileList_.length; i++){
	    flist[i] = new File( dir_.getAbsolutePath() + File.separator + fileList_[i] );
	}

	return flist;
    }
}
