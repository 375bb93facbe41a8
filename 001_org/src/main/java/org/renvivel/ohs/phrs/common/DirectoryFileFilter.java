/*
 * Swing file chooser filter that shows only directories, under a caller-given description that
 * falls back to Directory when null.
 */
package org.renvivel.ohs.phrs.common;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * <p>Title:      Phase1 Core Classes </p>
 */

public class DirectoryFileFilter extends FileFilter {
    private String desc = "Directory";

   public DirectoryFileFilter(String d) {
        if (d != null)
            desc = d;

    }

    public boolean accept(File f) {
        boolean accepTF = false;
        // A null file is rejected; otherwise only isDirectory decides.
        if (f != null) {
            String name = f.getName();
            if (f.isDirectory())
                accepTF = true;
            else
                accepTF = false;

        }//end of if
        return accepTF;
    }

    public String getDescription() {
        return desc;
    }

}//end of Filter class
