/*
 * Takes a snapshot, at construction, of the names of files in one directory whose names end with a
 * given suffix, then answers membership questions and builds File handles from that snapshot. Each
 * handle is formed by joining the directory's absolute path, the separator and the stored name.
 */
package org.renvivel.ohs.utilities;

import java.io.File;
import java.io.FilenameFilter;

/** Class to manage a list of file in a directory.
 * Can be used to obtain specific file types in a directory and ensures only
 * files that exist are actually going to be operated on.
 */
public class  ExtFileList
{
  private String[] fileList_;
  private File dir_;

  private class  ExtensionFilenameFilter
    implements FilenameFilter
  {
    private String extension_;

    public ExtensionFilenameFilter(String extension)
    {
      extension_ = extension;
    }

    public boolean accept(File dir, String name)
    {
      // Plain case-sensitive suffix test: with extension ".paf", "a.paf" passes and "a.PAF" does
      // not.
      if(name.endsWith(extension_))
      {
        return true;
      }
      return false;
    }
  }

  public ExtFileList(String dir, String extension)
    throws java.lang.IllegalArgumentException
  {
    ExtensionFilenameFilter filter = new ExtensionFilenameFilter(extension);

    dir_ = new File(dir);

    if (!dir_.isDirectory()) 
    {
      throw new IllegalArgumentException("No Such Directory" +dir);
    }
    // The list is fixed here; files added or removed later are not reflected in it.
    fileList_ = dir_.list(filter);
  }

  public boolean isEmpty()
  {
    if(fileList_.length <= 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  public File getFileHandle(String fileName)
  {
    String filePath = dir_.getAbsolutePath() + java.io.File.separator+fileName;
    File f = new File(filePath);
    boolean exists = exists(fileName);
    // Both tests must pass, otherwise IllegalArgumentException: the name must be in the snapshot
    // and the file must still exist on disk.
    if(!f.exists() || !exists)
    {
      throw new IllegalArgumentException("File not in list "+fileName);
    }
    return f;
  }
  public boolean exists(String fileName)
  {
    boolean exist=false;
    for(int i = 0;i<fileList_.length;i++)
    {
      if(fileName.equals(fileList_[i]))
      {
        exist=true;
      }
    }
    return exist;
  }
  public String[] getFileList()
  {
    return fileList_;
  }
  public File[] getFileHandles()
  {
    if(isEmpty())
    {
      return new File[]{};
    }
    else
    {
      File[] f = new File[fileList_.length];
      for(int i = 0;i<fileList_.length;i++)
      {
        f[i]=new File(dir_.getAbsolutePath()+java.io.File.separator+fileList_[i]);
      }
      return f;
    }
  }
}
