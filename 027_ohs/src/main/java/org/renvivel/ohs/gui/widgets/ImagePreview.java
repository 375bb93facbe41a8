/*
 * Only passes the chooser to the core class, because constructors are not inherited and a subclass
 * must declare its own.
 */
package org.renvivel.ohs.gui.widgets;

import javax.swing.JFileChooser;

/**
 * The older package's name for {@link org.renvivel.ohs.core.gui.widgets.ImagePreview}.
 */
public class ImagePreview extends org.renvivel.ohs.core.gui.widgets.ImagePreview {
    public ImagePreview(JFileChooser fc) {
        super(fc);
    }
}
