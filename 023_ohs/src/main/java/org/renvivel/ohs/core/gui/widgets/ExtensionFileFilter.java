package org.renvivel.ohs.core.gui.widgets;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter accepting directories and the files whose name ends in one of the given
 * extensions (given without the dot, matched whatever their case).
 */
public class ExtensionFileFilter extends FileFilter {

    private final String[] extensions;

    private final String description;

    public ExtensionFileFilter(String extension, String description) {
        this(new String[] {extension}, description);
    }

    public ExtensionFileFilter(String[] extensions, String description) {
        this.extensions = extensions;
        StringBuffer buf = new StringBuffer(description).append(" (");
        for (int i = 0; i < extensions.length; i++) {
            buf.append(i == 0 ? "*." : ", *.").append(extensions[i]);
        }
        this.description = buf.append(")").toString();
    }

    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase();
        for (int i = 0; i < extensions.length; i++) {
            if (name.endsWith("." + extensions[i].toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
        return description;
    }
}
