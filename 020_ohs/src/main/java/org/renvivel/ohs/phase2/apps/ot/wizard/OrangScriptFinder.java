package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.orang.OrangScriptException;

/**
 * Lists the script files in a directory whose names start with the orang prefix and end in a
 * supported extension. The algorithm name of a script is its file name with the prefix and
 * extension removed.
 */
public class OrangScriptFinder {

    protected Logger stdlog_ = org.apache.log4j.Logger.getLogger(OrangScriptFinder.class);

    // Filter matching orangXXX.yyy in orang scripts directory
    private FilenameFilter orangFileFilter_ = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            // Extensions are read on every call, so interpreters registered later are picked up on
            // the next search.
            String[] fileExtensions = OrangScriptingBox.getSupportedScriptExtensionsImpl();

            // Only regular files are accepted, directories are skipped
            File f = new File(dir.getAbsolutePath(), name);
            // The prefix test is case-sensitive: "OrangTop.tcl" is not accepted.
            boolean rc = name.startsWith(OrangScriptingBox.orangScriptPrefix) &&
                    f.isFile();
            if (rc) {
                int i = 0;
                // The dot is part of the test, so for extension "tcl" the name "orangTop.tcl"
                // matches but "orangToptcl" does not.
                while (i < fileExtensions.length && !name.endsWith("." + fileExtensions[i])) {
                    i++;
                }
                rc = i != fileExtensions.length;
            }
            return rc;
        }
    };


    /**
     * Finds all the scripts in the scripts folder
     * @return - File []; empty if no scripts found
     */
    private File[] findScripts(String scriptsDirPath) throws OrangScriptException {
        if (scriptsDirPath == null) {
            throw new OrangScriptException("Orang scripts directory not initialized");
        }

        // A missing directory gives an empty array rather than an exception; only a null path
        // throws.
        File[] scripts = new File[0];
        File scriptsDir = new File(scriptsDirPath);

        stdlog_.debug("ORANG: Searching for scripts in: " + scriptsDir.toString());

        if (scriptsDir.isDirectory()) {
            // Sorted so that the script order, and with it the first match in findScript, does not
            // depend on the file system's listing order.
            String[] files = TextUtils.sort(scriptsDir.list(orangFileFilter_));
            scripts = new File[files.length];
            for (int i = 0; i < files.length; i++) {
                scripts[i] = new File(scriptsDir.getAbsolutePath() + File.separator + files[i]);
            }
        } else {
            stdlog_.debug("ORANG: Could not find scripts.");
        }
        return scripts;
    }

    /**
     * Find the scripts with sanitized names (without prefix and extension)
     *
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
     * Find the script for this algorithm name
     *
     * @param algorithmName
     * @throws OrangScriptException
     * @return the File object of the found script, null if not found.
     */
    public File findScript(String algorithmName, String scriptsDirPath) throws OrangScriptException {
        File[] availableScripts = findScripts(scriptsDirPath);

        for (int i = 0; i < availableScripts.length; i++) {
            File file = availableScripts[i];
            String name = file.getName();

            // Remove prefix and extension
            if (algorithmName.equals(removePrefixExt(name))) {
                return file;
            }
        }
        return null;
    }


    /**
     * Remove the prefix (orangXXX) and extension (.yyy).
     * @param name the script file name
     * @return the name without prefix and extension
     */
    private String removePrefixExt(String name) {
        String prefix = OrangScriptingBox.orangScriptPrefix;
        String[] fileExtensions = OrangScriptingBox.getSupportedScriptExtensionsImpl();

        // Get rid of the ORANG prefix
        String res = name.substring(prefix.length());

        // Get rid of the file extensions
        for (int i = 0; i < fileExtensions.length; i++) {
            String ext = fileExtensions[i];
            if (res.endsWith(ext)) {
                // The extra -1 also removes the dot. Example: "orangTop.tcl" becomes "Top.tcl"
                // after the prefix is removed and "Top" here.
                res = res.substring(0, res.length() - ext.length() - 1);
            }
        }

        return res;
    }


}
