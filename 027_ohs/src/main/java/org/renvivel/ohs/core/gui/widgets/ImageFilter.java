/*
 * Decides from the file name alone, never the content, what counts as an image. ImageFileView and
 * ImagePreview call the same getImageType, so the filter, the type label and the thumbnail agree
 * on what an image is.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.io.File;
import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows directories and image files (JPEG, GIF, PNG, TIFF).
 */
public class ImageFilter extends FileFilter {

    /**
     * Returns the lower-case extension of a file name, or null if it has none.
     */
    static String getExtension(File f) {
        String name = f.getName();
        int i = name.lastIndexOf('.');
        // i > 0 gives names starting with a dot, such as ".png", no extension, and the upper bound
        // gives none to names ending in a dot, such as "photo.".
        if (i > 0 && i < name.length() - 1) {
            // Lower-casing lets "IMG.JPG" match the checks below.
            return name.substring(i + 1).toLowerCase();
        }
        return null;
    }

    /**
     * Returns the image type named by the file's extension, or null if it is no image.
     */
    static String getImageType(File f) {
        String ext = getExtension(f);
        if (ext == null) {
            return null;
        }
        if (ext.equals("jpg") || ext.equals("jpeg")) {
            return "JPEG";
        }
        if (ext.equals("gif")) {
            return "GIF";
        }
        if (ext.equals("png")) {
            return "PNG";
        }
        if (ext.equals("tif") || ext.equals("tiff")) {
            return "TIFF";
        }
        return null;
    }

    public boolean accept(File f) {
        // Directories are always accepted so the user can still move through folders.
        return f.isDirectory() || getImageType(f) != null;
    }

    public String getDescription() {
        return "Images (jpg, gif, png, tif)";
    }
}
