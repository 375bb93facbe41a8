/*
 * Filename filter that accepts a name only when it ends with a fixed extension, the form File.list
 * and File.listFiles expect.
 */
package org.renvivel.util.filesystem;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that end with a given extension.
 */
public class FileExtensionFilter implements FilenameFilter
{
    /** The extension, as given (e.g. ".tr"). */
    private final String fileExtension;

    /**
     * @param fileExtension the extension the accepted names end with
     * @exception NullPointerException if fileExtension is null
     */
    public FileExtensionFilter(final String fileExtension)
    {
        // Rejecting null here means accept never has to check the extension.
        if (fileExtension == null) {
            throw new NullPointerException("FileExtensionFilter - fileExtension must not be null.");
        }
        this.fileExtension = fileExtension;
    }

    /** @return the extension the accepted names end with. */
    public String getFileExtension()
    {
        return fileExtension;
    }

    /**
     * @param dir the directory of the file (not used, may be null)
     * @param name the name of the file
     * @return true if the name ends with the extension
     */
    public boolean accept(final File dir, final String name)
    {
        // endsWith is case-sensitive and matches the text only. With ".tr", "a.tr" is accepted,
        // but "a.TR" and "a.trq" are not. A null name is refused instead of throwing, and the
        // directory is never looked at.
        return name != null && name.endsWith(fileExtension);
    }
}
