package org.renvivel.ohs.core.gui.widgets;

import java.io.File;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter accepting directories and the files whose name ends in the given extension
 * (given without the dot, matched whatever its case), in which '*' stands for any characters and
 * '?' for any one character.
 */
public class WildCardExtensionFileFilter extends FileFilter {

    private final Pattern pattern;

    private final String description;

    public WildCardExtensionFileFilter(String extension, String description) {
        StringBuffer regex = new StringBuffer(".*\\.");
        for (int i = 0; i < extension.length(); i++) {
            char c = extension.charAt(i);
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        this.pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
        this.description = description == null ? "*." + extension : description + " (*." + extension + ")";
    }

    public boolean accept(File file) {
        return file.isDirectory() || pattern.matcher(file.getName()).matches();
    }

    public String getDescription() {
        return description;
    }
}
