package org.renvivel.util.filesystem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Static helpers that log each outcome and report failure as a false return; only null arguments
 * and, where documented, a bad destination or listing directory are thrown to the caller.
 */
public class FileSystemOperations
{

	/** Logger for this class. */
	static final Logger logger = Logger.getLogger(FileSystemOperations.class);

	/** The name of this class for Logger messages. */
	private static final String classLogName = "FileSystemOperations";

	/**
	 * This function checks the availability of a given list of directories.  If
	 * any do not exist, and the 'create' flag is set to true for the relevant
	 * entry in the array, then this function will create those directories.
	 * 
	 * @param dirs - The list of directories to be checked/created.
	 * @return True if all requested directories were found or were created, and
	 *         false if any of the requested directories were neither found nor
	 *         created.
	 * @throws NullPointerException if dirs is null.
	 */
	public static boolean checkForDirectories(Directory[] dirs) throws NullPointerException
	{
		// Declare the method logger name.
		String methodLogName = String.format("%s::checkForDirectories()",
				FileSystemOperations.classLogName);

		// Log the entry into the method as trace.
		FileSystemOperations.logger.trace(String.format("%s",
				methodLogName));

		if (dirs == null)
		{
			String message = String.format("%s - directories must not be null.",
					methodLogName);
			FileSystemOperations.logger.fatal(message);
			throw new NullPointerException(message);
		}

		boolean allDirsInPlace = true;

		String commonLogText = null;

		// Iterate over the list of directories.
		for (int i = 0 ; i < dirs.length ; i++)
		{
			// Entries that are not required are neither checked nor created and never change the
			// result. A null array element throws a NullPointerException here.
			if (dirs[i].isRequired)
			{
				commonLogText = String.format("%s%s directory [%s]",
						methodLogName,
						(dirs[i].logText == null) ? " -" : " - " + dirs[i].logText,
						dirs[i].path);

				if (FileSystemOperations.requireDirectory(dirs[i].path,
						dirs[i].createDir))
				{
					FileSystemOperations.logger.debug(String.format("%s in place.",
							commonLogText));
				}
				else
				{
					FileSystemOperations.logger.error(String.format("%s not available.",
							commonLogText));
					// The loop continues after a failure so that every required directory is
					// checked, created where allowed, and logged in one pass.
					allDirsInPlace = false;
				}
			}

		}

		return allDirsInPlace;
	}

	/**
	 * This function checks whether a single directory exists. If it does not and
	 * the 'create' flag is set to true then this function will create the
	 * requested directory.
	 * <br><br>
	 * NB if a file (as opposed to a directory) is already present at the given
	 * path, this function will return false.
	 * 
	 * @param path - The directory to be checked/created.
	 * @param createDir - When true the directory will be created if it is not
	 *            present.
	 * @return True if the requested directory was present or was created, and
	 *         false otherwise.
	 * @throws NullPointerException if path is null.
	 */
	public static boolean requireDirectory(File path,
			boolean createDir)
					throws NullPointerException
	{
		// Declare the method logger name.
		String methodLogName = String.format("%s::requireDirectory()",
				FileSystemOperations.classLogName);

		// Log the entry into the method as trace.
		FileSystemOperations.logger.trace(String.format("%s",
				methodLogName));

		if (path == null)
		{
			String message = String.format("%s - path must not be null.",
					methodLogName);
			FileSystemOperations.logger.fatal(message);
			throw new NullPointerException(message);
		}

		try
		{
			// An existing non-directory at the path is reported as a failure and is never
			// replaced, even when createDir is true.
			if (path.exists())
			{
				if (path.isDirectory())
				{
					FileSystemOperations.logger.debug(String.format("%s - existing directory [%s] found.",
							methodLogName,
							path));
					return true;
				}

				FileSystemOperations.logger.error(String.format("%s - a non-directory is already present at path [%s].",
						methodLogName,
						path));

				return false;
			}

			if (createDir)
			{
				// mkdir creates only the last path element, so this returns false when the parent
				// directory does not exist yet.
				if (path.mkdir())
				{
					FileSystemOperations.logger.info(String.format("%s - directory [%s] created.",
							methodLogName,
							path));
					return true;
				}

				FileSystemOperations.logger.error(String.format("%s - directory [%s] could not be created.",
						methodLogName,
						path));
				return false;
			}

			FileSystemOperations.logger.error(String.format("%s - directory [%s] is not present.",
					methodLogName,
					path));
			return false;

		} catch (Exception e)
		{
			FileSystemOperations.logger.error(
					String.format("%s - error [%s] whilst attempting to require directory [%s].",
							methodLogName,
							e.getMessage(),
							path));
			return false;
		}
	}

	/**
	 * @param sourcePaths - A List containing all of the files to be moved.
	 *              Files that are successfully moved will be removed from this
	 *              list, files that fail to be moved will remain.
	 * @param destDir - The File representing the directory to move files into.
	 * @return - True if all files were successfully moved and false if one or more
	 *         files failed to be moved.
	 * @throws IllegalArgumentException if destDir is not a directory.
	 * @throws NullPointerException if either sourcePaths or destDir are null.
	 */
	public static boolean moveAllToDir(List<File> sourcePaths,
			File destDir)
					throws IllegalArgumentException,
					NullPointerException
	{
		// Declare the method logger name.
		String methodLogName = String.format("%s::moveAllToDir()",
				FileSystemOperations.classLogName);

		// Log the entry into the method as trace.
		FileSystemOperations.logger.trace(String.format("%s",
				methodLogName));

		if (sourcePaths == null ||
				destDir == null)
		{
			String message = String.format("%s - sourcePaths%s and destDir [%s] must not be null.",
					methodLogName,
					(sourcePaths == null) ? " [null]" : "",
					destDir);
			FileSystemOperations.logger.fatal(message);

			throw new NullPointerException(message);
		}

		boolean allFilesMoved = true;

		// The list iterator is used so that moved files can be removed while iterating; removing
		// through the list itself would fail with a ConcurrentModificationException. The list must
		// support remove.
		ListIterator<File> fileIterator = sourcePaths.listIterator();
		File currentFile = null;

		while (fileIterator.hasNext())
		{
			currentFile = fileIterator.next();

			// A failed move does not stop the loop, so on return the list holds exactly the files
			// that were not moved, in their original order.
			if (FileSystemOperations.moveToDir(currentFile, destDir))
			{
				fileIterator.remove();
			}
			else
			{
				allFilesMoved = false;
			}
		}

		return allFilesMoved;
	}

	/**
	 * @param sourcePath - The file/directory to be moved to the new directory
	 *            destDir.
	 * @param destDir - The directory to move the file sourcePath into.
	 * @return - True if file was moved and false if file was fail to be moved.
	 * @throws IllegalArgumentException if destDir is not a directory or cannot
	 *             be accessed.
	 * @throws NullPointerException if either sourcePath or destDir are null.
	 */
	public static boolean moveToDir(File sourcePath,
			File destDir)
					throws IllegalArgumentException,
					NullPointerException
	{
		// Declare the method logger name.
		String methodLogName = String.format("%s::moveToDir()",
				FileSystemOperations.classLogName);

		// Log the entry into the method as trace.
		FileSystemOperations.logger.trace(String.format("%s",
				methodLogName));

		String message;

		if (sourcePath == null ||
				destDir == null)
		{
			message = String.format("%s - sourcePath [%s] and destDir [%s] must not be null.",
					methodLogName,
					sourcePath,
					destDir);
			FileSystemOperations.logger.fatal(message);

			throw new NullPointerException(message);
		}

		try
		{

			if (!destDir.isDirectory())
			{
				message = String.format("%s - destDir [%s] is not a directory.",
						methodLogName,
						destDir);
				FileSystemOperations.logger.fatal(message);

				throw new IllegalArgumentException(message);
			}

		} catch (Exception e)
		{
			message = String.format("%s - error [%s] whilst attempting to access destination directory [%s].",
					methodLogName,
					e.getMessage(),
					destDir);
			FileSystemOperations.logger.fatal(message);

			throw new IllegalArgumentException(message);
		}

		// Only the last name element of the source is kept, e.g. "/in/a.fits" moved to "/out"
		// gives "/out/a.fits".
		File destPath = new File(destDir, sourcePath.getName());

		return move(sourcePath, destPath);
	}

	/**
	 * @param sourcePath - The file/directory to be moved to destPath.
	 * @param destPath - The path to move the file sourcePath to.
	 * @return - True if file was moved and false if file was fail to be moved.
	 * @throws NullPointerException if either sourcePath or destPath are null.
	 */
	public static boolean move(File sourcePath,
			File destPath)
					throws NullPointerException
	{
		// Declare the method logger name.
		String methodLogName = String.format("%s::move()",
				FileSystemOperations.classLogName);

		// Log the entry into the method as trace.
		FileSystemOperations.logger.trace(String.format("%s",
				methodLogName));

		if (sourcePath == null ||
				destPath == null)
		{
			String message = String.format("%s - sourcePath [%s] and destPath [%s] must not be null.",
					methodLogName,
					sourcePath,
					destPath);
			FileSystemOperations.logger.fatal(message);

			throw new NullPointerException(message);
		}

		try
		{
			// renameTo gives no reason for failure, and its behaviour on an existing target or
			// across file systems depends on the platform; any such failure is reported as false.
			if (sourcePath.renameTo(destPath))
			{
				FileSystemOperations.logger.debug(String.format("%s - moved [%s] to [%s].",
						methodLogName,
						sourcePath,
						destPath));

				return true;
			}

			FileSystemOperations.logger.error(String.format("%s - unable to move [%s] to [%s].",
					methodLogName,
					sourcePath,
					destPath));

			return false;

		} catch (Exception e)
		{
			FileSystemOperations.logger.error(String.format("%s - error [%s] whilst attempting to move [%s] to [%s].",
					methodLogName,
					e.getMessage(),
					sourcePath,
					destPath));
			return false;
		}
	}

	/**
	 * @param string - The string to be written to the file 'outputFile'.
	 * @param append - When true the output will be appended to the file
	 *            'outputFile', otherwise it will be written over anything already
	 *            in the file.
	 * @param outputFile - The file in which the string 'string' will be written.
	 * @return - True if the string was successfully written to the file
	 *         'outputFile', and false if writing failed.
	 * @throws NullPointerException if either string or outputFile are null.
	 */
	public static boolean writeStringToFile(String string,
			boolean append,
			File outputFile)
					throws NullPointerException
	{
		// Declare the method logger name.
		String methodLogName = String.format("%s::writeStringToFile()",
				FileSystemOperations.classLogName);

		// Log the entry into the method as trace.
		FileSystemOperations.logger.trace(String.format("%s",
				methodLogName));

		if (string == null ||
				outputFile == null)
		{
			String message = String.format("%s - string [%s] and outputFile [%s] must not be null.",
					methodLogName,
					string,
					outputFile);
			FileSystemOperations.logger.fatal(message);

			throw new NullPointerException(message);
		}

		try
		{
			// With append false an existing file is truncated before writing; FileWriter uses the
			// platform default character encoding.
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile,
					append));

			writer.write(string);
			// The writer is closed only when write succeeds; on an exception the catch returns
			// false without closing it.
			writer.close();

			FileSystemOperations.logger.debug(String.format("%s - string successfully written to file [%s].",
					methodLogName,
					outputFile));

			return true;

		} catch (Exception e)
		{
			FileSystemOperations.logger.error(String.format("%s - error [%s] whilst attempting to write to file [%s].",
					methodLogName,
					e.getMessage(),
					outputFile));

			return false;
		}
	}

	/**
	 * Check whether a path exists.
	 * 
	 * @param path - The path to check.
	 * @return - True if path exists, and False if it does not.
	 * @throws NullPointerException if path is null.
	 */
	public static boolean exists(File path)
			throws NullPointerException
	{
		// Declare the method logger name.
		String methodLogName = String.format("%s::exists()",
				FileSystemOperations.classLogName);

		// Log the entry into the method as trace.
		FileSystemOperations.logger.trace(String.format("%s",
				methodLogName));

		if (path == null)
		{
			String message = String.format("%s - path must not be null.",
					methodLogName);
			FileSystemOperations.logger.fatal(message);

			throw new NullPointerException(message);
		}

		try
		{
			// Missing paths and exceptions both give false, so a false result does not prove that
			// the path is absent.
			if (path.exists())
			{
				FileSystemOperations.logger.debug(String.format("%s - [%s] exists.",
						methodLogName,
						path));
				return true;
			}

			FileSystemOperations.logger.debug(String.format("%s - [%s] does not exist.",
					methodLogName,
					path));

			return false;
		} catch (Exception e)
		{
			FileSystemOperations.logger.error(String.format("%s - error [%s] whilst attempting to check whether [%s] exists.",
					methodLogName,
					e.getMessage(),
					path));
			return false;
		}
	}

	/**
	 * Check whether a path represents a normal file which exists on the filesystem.
	 * 
	 * @param path - The path to check.
	 * @return - True if path represents a normal file that exists on the disk, and
	 *         False if it does not.
	 * @throws NullPointerException if path is null.
	 */
	public static boolean isFile(File path)
			throws NullPointerException
	{
		// Declare the method logger name.
		String methodLogName = String.format("%s::isFile()",
				FileSystemOperations.classLogName);

		// Log the entry into the method as trace.
		FileSystemOperations.logger.trace(String.format("%s",
				methodLogName));

		if (path == null)
		{
			String message = String.format("%s - path must not be null.",
					methodLogName);
			FileSystemOperations.logger.fatal(message);

			throw new NullPointerException(message);
		}

		try
		{
			// isFile is false for directories and for paths that do not exist, so one false result
			// covers both cases.
			if (path.isFile())
			{
				FileSystemOperations.logger.debug(String.format("%s - [%s] is a normal file and exists on the disk.",
						methodLogName,
						path));
				return true;
			}

			FileSystemOperations.logger.debug(String.format("%s - [%s] is not a normal file, or does not exist.",
					methodLogName,
					path));

			return false;
		} catch (Exception e)
		{
			FileSystemOperations.logger.error(String.format("%s - error [%s] whilst attempting to check whether [%s] is a normal file and exists on the disk.",
					methodLogName,
					e.getMessage(),
					path));
			return false;
		}
	}

	/**
	 * Check whether a path represents a directory which exists on the filesystem.
	 * 
	 * @param path - The path to check.
	 * @return - True if path represents a directory that exists on the disk, and
	 *         False if it does not.
	 * @throws NullPointerException if path is null.
	 */
	public static boolean isDirectory(File path)
			throws NullPointerException
	{
		// Declare the method logger name.
		String methodLogName = String.format("%s::isDirectory()",
				FileSystemOperations.classLogName);

		// Log the entry into the method as trace.
		FileSystemOperations.logger.trace(String.format("%s",
				methodLogName));

		if (path == null)
		{
			String message = String.format("%s - path must not be null.",
					methodLogName);
			FileSystemOperations.logger.fatal(message);

			throw new NullPointerException(message);
		}

		try
		{
			// A plain file at the path and a missing path are both reported as false here.
			if (path.isDirectory())
			{
				FileSystemOperations.logger.debug(String.format("%s - [%s] is a directory and exists on the disk.",
						methodLogName,
						path));
				return true;
			}

			FileSystemOperations.logger.debug(String.format("%s - [%s] is not a directory, or does not exist.",
					methodLogName,
					path));

			return false;
		} catch (Exception e)
		{
			FileSystemOperations.logger.error(String.format("%s - error [%s] whilst attempting to check whether [%s] is a directory and exists on the disk.",
					methodLogName,
					e.getMessage(),
					path));
			return false;
		}
	}

	/**
	 * List filenames in a given directory.
	 * 
	 * @param path - The directory to be listed.
	 * @param filter - A filter to be applied to the filenames to reduce the number
	 *            of files listed.
	 * @param set - The set of filenames that will hold the files found in the dir
	 *            path.
	 * @return - True if the directory is successfully listed, and false if
	 *         listing failed.
	 * @throws IllegalArgumentException if path is not a directory.
	 * @throws NullPointerException if either path or set are null.
	 */
	public static boolean listFilenamesInDirectory(File path,
			FilenameFilter filter,
			Set<String> set)
					throws IllegalArgumentException,
					NullPointerException
	{
		// Declare the method logger name.
		String methodLogName = String.format("%s::listFilenamesInDirectory()",
				FileSystemOperations.classLogName);

		// Log the entry into the method as trace.
		FileSystemOperations.logger.trace(String.format("%s",
				methodLogName));

		String message;

		if (path == null || set == null)
		{
			message = String.format("%s - path [%s] and set [%s] must not be null.",
					methodLogName,
					path,
					set);
			FileSystemOperations.logger.fatal(message);

			throw new NullPointerException(message);
		}

		try
		{

			if (!path.isDirectory())
			{
				message = String.format("%s - path [%s] is not a directory.",
						methodLogName,
						path);
				FileSystemOperations.logger.fatal(message);

				throw new IllegalArgumentException(message);
			}

		} catch (Exception e)
		{
			message = String.format("%s - error [%s] whilst attempting to access directory [%s].",
					methodLogName,
					e.getMessage(),
					path);
			FileSystemOperations.logger.fatal(message);

			throw new IllegalArgumentException(message);
		}

		String[] filenames = null;

		try
		{
			// A null filter lists every entry in the directory.
			if (filter == null)
			{
				filenames = path.list();
			}
			else
			{
				filenames = path.list(filter);
			}
		} catch (Exception e)
		{
			FileSystemOperations.logger.error(String.format("%s - error [%s] whilst attempting to list contents of directory [%s].",
					methodLogName,
					e.getMessage(),
					path));
			return false;
		}

		// list returns null rather than throwing when the directory cannot be read, so this is a
		// separate failure case with the set left unchanged.
		if (filenames == null)
		{
			FileSystemOperations.logger.error(String.format("%s - unable to list contents of directory [%s].",
					methodLogName,
					path));
			return false;
		}

		FileSystemOperations.logger.debug(String.format("%s - %d %s found in directory [%s].",
				methodLogName,
				filenames.length,
				(filenames.length == 1) ? "file" : "files",
						path));

		// Names are added to the existing contents of the set without clearing it, so repeated
		// calls gather names from several directories and drop duplicate names. Only bare names
		// are added, not full paths.
		for (int i = 0 ; i < filenames.length ; i++)
		{
			set.add(filenames[i]);
		}

		return true;
	}

	/**
	 * Delete the given path.
	 * 
	 * @param path - the path to be deleted.
	 * @return - True if path was successfully deleted, and false if it was not.
	 * @throws NullPointerException if path is null.
	 */
	public static boolean delete(File path)
			throws NullPointerException
	{
		// Declare the method logger name.
		String methodLogName = String.format("%s::delete()",
				FileSystemOperations.classLogName);

		// Log the entry into the method as trace.
		FileSystemOperations.logger.trace(String.format("%s",
				methodLogName));

		if (path == null)
		{
			String message = String.format("%s - path must not be null.",
					methodLogName);
			FileSystemOperations.logger.fatal(message);

			throw new NullPointerException(message);
		}

		try
		{
			// File.delete removes a directory only when it is empty; a non-empty directory gives
			// false here.
			if (path.delete())
			{
				FileSystemOperations.logger.debug(String.format("%s - deleted [%s].",
						methodLogName,
						path));
				return true;
			}

			FileSystemOperations.logger.error(String.format("%s - could not delete [%s].",
					methodLogName,
					path));

			return false;

		} catch (Exception e)
		{
			FileSystemOperations.logger.error(String.format("%s - error [%s] whilst attempting to delete [%s].",
					methodLogName,
					e.getMessage(),
					path));
			return false;
		}
	}
}
