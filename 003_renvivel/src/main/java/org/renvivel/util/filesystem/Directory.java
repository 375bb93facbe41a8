/*
 * Immutable record of one directory a program needs: its path, a label for log messages, whether
 * it must exist and whether it may be created. The fields are package-private so that
 * FileSystemOperations can read them directly.
 */
package org.renvivel.util.filesystem;

import java.io.File;

/**
 * A directory a program needs, as checked (and created where allowed) by
 * {@link FileSystemOperations#checkForDirectories(Directory[])}.
 */
public class Directory
{
    /** The path of the directory. */
    final File path;

    /** What the directory is for, shown in log messages; may be null. */
    final String logText;

    /** true if the directory must be there. */
    final boolean isRequired;

    /** true if the directory may be created when missing. */
    final boolean createDir;

    /**
     * @param path the path of the directory
     * @param logText what the directory is for, shown in log messages
     * @param isRequired true if the directory must be there
     * @param createDir true if the directory may be created when missing
     */
    public Directory(final File path, final String logText, final boolean isRequired,
                     final boolean createDir)
    {
        // The path is stored without a null check and the File reference is kept as given.
        // Checking, creating and logging are all left to the code that reads these fields.
        this.path = path;
        this.logText = logText;
        this.isRequired = isRequired;
        this.createDir = createDir;
    }
}
