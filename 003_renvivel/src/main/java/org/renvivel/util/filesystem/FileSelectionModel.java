package org.renvivel.util.filesystem;

import java.util.Vector;

/**
 * A selection of files, as a list of their paths.
 */
public abstract class FileSelectionModel
{
	/**
	 * @return the paths (Strings) of the selected files
	 */
	public abstract Vector getFileList();
}
