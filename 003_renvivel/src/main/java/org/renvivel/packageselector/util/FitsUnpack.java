package org.renvivel.packageselector.util;

import java.io.File;
import java.util.List;

import org.renvivel.util.misc.SystemCommand;

/**
 * Runs the external fitsunpack tool in the archive's own directory so the extracted files land
 * beside it.
 */
public class FitsUnpack {
    public static void unpack(String filename, List<String> containedFiles, boolean delete)
    throws Exception {
        File fitsFile = new File(filename);
        SystemCommand cmd = new SystemCommand("fitsunpack " + fitsFile.getName());
        cmd.setWorkingDirectory(fitsFile.getParentFile());
        // Extracted files are only checked when the tool exits with 0; a non-zero exit raises an
        // exception.
        if (cmd.execute() == 0) {
            for (String auxFilename : containedFiles) {
                File auxFile = new File(fitsFile.getParent() + System.getProperty("file.separator") + auxFilename);
                if (!auxFile.exists()) {
                    throw new Exception("Missing file [" + auxFilename
                            + "] in archive [" + filename + "]");
                }
            }
        } else {
            throw new Exception("Unable to unpack archive [" + filename + "]");
        }
        // Deletion happens only after a successful unpack, and only when delete is true.
        if (delete && !fitsFile.delete()) {
            throw new Exception("Unable to delete " + filename);
        }
    }

}
