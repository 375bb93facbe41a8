/*
 * Labels image files as, for example, "PNG Image", taking the type from ImageFilter so the label
 * and the filter always agree.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.io.File;
import javax.swing.filechooser.FileView;

/**
 * File view for a file chooser that names the type of image files; other files are left to the
 * look and feel.
 */
public class ImageFileView extends FileView {

    public String getTypeDescription(File f) {
        String type = ImageFilter.getImageType(f);
        return type == null ? null : type + " Image";
    }
}
