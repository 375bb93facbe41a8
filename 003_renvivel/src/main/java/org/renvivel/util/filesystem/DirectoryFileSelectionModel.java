/*
 * Turns the stored paths into a flat list of path strings: each directory becomes its entries
 * joined to its path with the platform separator, one level deep, while any other path, even one
 * that does not exist, passes through unchanged and null entries are skipped.
 */
package org.renvivel.util.filesystem;

import java.io.File;
import java.util.Vector;

/**
 * File selection model built from a list of paths. Directories are expanded
 * into the files they contain, any other path is taken as it is.
 */
public class DirectoryFileSelectionModel extends FileSelectionModel
{
	private String[]	dirs	= null;

	public DirectoryFileSelectionModel()
	{
		super();
		dirs	=	new String[0];
	}

	public DirectoryFileSelectionModel(String[] dirlist)
	{
		super();
		dirs = dirlist;
	}

	public DirectoryFileSelectionModel(String filePath)
	{
		super();
		dirs = new String[1];
		dirs[0] = filePath;
	}

	public String[] getDirs()
	{
		return dirs;
	}

	@Override
	public Vector getFileList()
	{
		return getComponentFiles();
	}

	private Vector getComponentFiles()
	{
		Vector rc = new Vector();

		// A null array, possible through the array constructor, yields an empty list.
		if (dirs == null)
			return rc;

		for (int i = 0; i < dirs.length; i++)
		{
			String[] files = null;

			if (dirs[i] != null)
			{

				File dir = new File(dirs[i]);

				if (dir.isDirectory())
				{
					try
					{
						files = dir.list();
					} catch (SecurityException e)
					{
						System.out.println(e.toString());
					}

					// A refused or failed listing only prints a message, so that directory
					// silently adds nothing.
					if (files == null)
						System.out.println("No files found under: " + dirs[i]);
					else
					{
						for (int x = 0; x < files.length; x++)
						{
							// For example, directory "in" holding "a.txt" gives "in/a.txt" on
							// Unix.
							rc.addElement(dir.getPath() + java.io.File.separator + files[x]);
						}
					}
				}
				else
				{
					rc.addElement(dirs[i]);
				}
			}
		}
		return rc;
	}

}
