/*
 * Accepts a file name only when the whole name matches the regular expression compiled once in the
 * constructor; the directory argument is ignored.
 */
package org.renvivel.disktool;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiskFilter implements FilenameFilter {

    private Pattern d_pattern = null;

    public DiskFilter(String pattern) {
        this.d_pattern = Pattern.compile(pattern);
    }

    public boolean accept(File dir, String name) {
        Matcher m = this.d_pattern.matcher(name);
        return m.matches();
    }
}
