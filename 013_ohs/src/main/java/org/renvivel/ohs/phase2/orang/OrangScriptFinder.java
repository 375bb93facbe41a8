package org.renvivel.ohs.phase2.orang;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * <code>OrangScriptFinder</code> is responsible for locating
 * scripts that define the available ranking algorithms.
*/
public class OrangScriptFinder {
    protected static Logger stdlog_ =
            Logger.getLogger(OrangScriptFinder.class);

    /**
     * The filter selecting the candidate orang script files
     */
    private FilenameFilter orangFileFilter_ = new FilenameFilter() {
        // Called once per directory entry. The extensions are read from the interpreter manager on
        // every call, so interpreters registered after this finder was built are still matched.
        public boolean accept(File dir, String name) {
            String[] fileExtensions = OrangScriptingBox.getSupportedScriptExtensionsImpl();
            File f = new File(dir.getAbsolutePath(), name);
            // A candidate script must satisfy the following conditions:
            // 1) its name starts with "orang"
            // 2) it's not a directory
            // 3) its extension is one of the supported extensions
            boolean rc = name.startsWith(OrangScriptingBox.orangScriptPrefix) &&
                    f.isFile();
            if (rc) {
                int i;
                // Stops at the first matching extension. With extensions {"tcl"}, "orangFoo.tcl"
                // stops at i = 0 and is accepted. "orangFoo.txt" runs to i = 1, which equals the
                // length, and is rejected.
                for (i = 0; i < fileExtensions.length; i++) {
                    if (name.endsWith("." + fileExtensions[i])) {
                        break;
                    }
                }
                rc = (i != fileExtensions.length);
                return rc;
            }
            return rc;
        }
    };

    /**
     * Returns an array of all the orang scripts in the script
     * directory, sorted by name. The orang scripts are the ones beginning
     * with the particular string and having one of the supported
     * extensions; the selection is done by orangFileFilter_.
     */
    private File[] findScripts(String scriptsDirPath) throws OrangScriptException {
        // A null path is an error. A path that is not a directory only yields an empty array.
        if (scriptsDirPath == null) {
            throw new OrangScriptException("Orang scripts directory not initialized");
        }
        String[] files;
        File[] scripts = new File[0];
        File scriptsDir = new File(scriptsDirPath);
        stdlog_.debug("ORANG: Searching for scripts in: " + scriptsDir.toString());
        if (scriptsDir.isDirectory()) {
            files = scriptsDir.list(orangFileFilter_);
            // Sorting by name fixes which file findScript returns when two scripts map to the same
            // algorithm name: the first in sorted order wins.
            files = TextUtils.sort(files);
            scripts = new File[files.length];
            // Append to scripts directory the file separator
            // since now filenames don't have the path prepended.
            for (int i = 0; i < files.length; i++) {
                // list() returns bare names, so the directory path is prefixed again.
                scripts[i] = new File(scriptsDir.getAbsolutePath() +
                        File.separator +
                        files[i]);
            }
        } else {
            stdlog_.debug("ORANG: Could not find scripts.");
        }
        return scripts;
    }

    /**
     * Returns an array of names of available scripts (without
     * prefix et cetera).
     */
    public String[] findNames(String scriptsDirPath) throws OrangScriptException {
        File[] files = findScripts(scriptsDirPath);
        String[] res = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            String name = removePrefixExt(files[i].getName());
            res[i] = name;
        }
        return res;
    }

    /**
     * Returns the file object (text script) in the scripts directory
     * corresponding to the supplied algorithm name.
     *
     * @param algorithmName String algorithm name
     * @return File the script file or <i>null</i> if not found
     * @throws OrangScriptException Thrown if the scripts directory is not set
     */
    public File findScript(String algorithmName, String scriptsDirPath) throws OrangScriptException {
        File[] availableScripts = findScripts(scriptsDirPath);
        for (int i = 0; i < availableScripts.length; i++) {
            File file = availableScripts[i];
            String name = file.getName();
            // Obtain the algorithm name from filename
            if (algorithmName.equals(removePrefixExt(name))) {
                return file;
            }
        }
        return null;
    }

    /**
     * Removes the prefix and the script extension (".xyz") from a file
     * name.
     */
    private String removePrefixExt(String name) {
        String prefix = OrangScriptingBox.orangScriptPrefix;
        String[] fileExtensions = OrangScriptingBox.getSupportedScriptExtensionsImpl();
            // Get substring from the end of prefix string to the
            // beginning of the extension
        String res = name.substring(prefix.length());
        for (int i = 0; i < fileExtensions.length; i++) {
            String ext = fileExtensions[i];
            if (res.endsWith(ext)) {
                // Extension length + 1 for the "."
                res = res.substring(0, res.length() - ext.length() - 1);
            }
        }
        return res;
    }
}
