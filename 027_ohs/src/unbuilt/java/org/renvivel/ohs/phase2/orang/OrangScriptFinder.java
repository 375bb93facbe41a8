/*
 * Lists and looks up ranking scripts in one directory. A script is a regular file whose name
 * starts with OrangScriptingBox's prefix and ends with a dot plus an extension reported by the
 * interpreter manager. findScripts collects the matching files in sorted order. findNames and
 * findScript both strip the prefix and extension, so callers see and pass back bare algorithm
 * names.
 */
package org.renvivel.ohs.phase2.orang;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * Encapsulate the algorithms used to list and finding available scripts.
 *
 */
public class OrangScriptFinder {
  protected static Logger stdlog_ = Logger.getLogger(OrangScriptFinder.class);

  /**
   * The extensions are fetched again for each name, so interpreters registered later are taken
   * into account.
   */
  private FilenameFilter orangFileFilter_ = new FilenameFilter() {
      public boolean accept(File dir, String name) {
        String[] fileExtensions = OrangScriptingBox.getSupportedScriptExtensionsImpl();
        File f = new File(dir.getAbsolutePath(), name);
        boolean rc = name.startsWith(OrangScriptingBox.orangScriptPrefix) &&
                     f.isFile();
        if (rc) {
          int i;
          for (i = 0; i < fileExtensions.length; i++) {
            if (name.endsWith("." + fileExtensions[i])) {
              break;
            }
          }
          // The loop breaks on the first matching extension, so i stays below the length only when
          // some extension matched.
          rc = (i != fileExtensions.length);
        }
        return rc;
      }
    };


    /**
     * A null path throws, but a path that is not a directory only logs and returns an empty array.
     */
    private File[] findScripts(String scriptsDirPath) throws OrangScriptException {
      if (scriptsDirPath == null) {
        throw new OrangScriptException("Orang scripts directory not initialized");
      }
      File[] scripts = new File[0];

      File scriptsDir = new File(scriptsDirPath);
      stdlog_.debug("ORANG: Searching for scripts in: " + scriptsDir.toString());

      if (scriptsDir.isDirectory()) {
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
     * Returns the first script, in sorted order, whose stripped name equals algorithmName, or null
     * if none matches. algorithmName must not be null, since equals is called on it.
     */
    public File findScript(String algorithmName,
                           String scriptsDirPath) throws OrangScriptException {
      File[] availableScripts = findScripts(scriptsDirPath);

      for (int i = 0; i < availableScripts.length; i++) {
        File file = availableScripts[i];
        String name = file.getName();
        if (algorithmName.equals(removePrefixExt(name))) {
          return file;
        }
      }
      return null;
    }


    /**
     * For "orangbest.tcl" with extension "tcl", removing the prefix gives "best.tcl", and cutting
     * the extension plus its dot gives "best".
     */
    private String removePrefixExt(String name) {
      String prefix = OrangScriptingBox.orangScriptPrefix;
      String[] fileExtensions = OrangScriptingBox.getSupportedScriptExtensionsImpl();
      String res = name.substring(prefix.length());
      for (int i = 0; i < fileExtensions.length; i++) {
        String ext = fileExtensions[i];
        if (res.endsWith(ext)) {
          res = res.substring(0, res.length() - ext.length() - 1);
        }
      }
      return res;
    }
}
