/*
 * Serves as a file chooser accessory. The constructor registers it as a property listener on the
 * chooser. Each directory or selection change rebuilds the thumbnail from the file path and
 * repaints, and painting draws the thumbnail centred. paintComponent also loads the thumbnail
 * lazily when none is held. Only files that ImageFilter names as images are loaded.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * File chooser accessory that shows a thumbnail of the selected image file.
 */
public class ImagePreview extends JComponent implements PropertyChangeListener {

    /**
     * Side of the thumbnail box in pixels; the preferred size adds 10 to it.
     */
    private static final int SIZE = 90;

    private ImageIcon thumbnail_ = null;
    private File file_ = null;

    public ImagePreview(JFileChooser fc) {
        setPreferredSize(new Dimension(SIZE + 10, SIZE + 10));
        fc.addPropertyChangeListener(this);
    }

    private void loadImage() {
        thumbnail_ = null;
        if (file_ == null || ImageFilter.getImageType(file_) == null) {
            return;
        }
        ImageIcon icon = new ImageIcon(file_.getPath());
        // Images within 90 by 90 are shown at their own size; only larger ones shrink.
        if (icon.getIconWidth() > SIZE || icon.getIconHeight() > SIZE) {
            // Scaled to fit the box, keeping the aspect ratio.
            if (icon.getIconWidth() >= icon.getIconHeight()) {
                // A -1 height makes getScaledInstance keep the aspect ratio, so a 300x150 image
                // becomes 90x45.
                icon = new ImageIcon(icon.getImage().getScaledInstance(SIZE, -1, Image.SCALE_DEFAULT));
            } else {
                icon = new ImageIcon(icon.getImage().getScaledInstance(-1, SIZE, Image.SCALE_DEFAULT));
            }
        }
        thumbnail_ = icon;
    }

    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();
        if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
            // A new directory clears the selection, so the old thumbnail disappears.
            file_ = null;
        } else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
            file_ = (File) e.getNewValue();
        } else {
            // Other chooser properties keep the current thumbnail and cause no repaint.
            return;
        }
        loadImage();
        repaint();
    }

    protected void paintComponent(Graphics g) {
        if (thumbnail_ == null) {
            // With no image selected this load runs again on every paint and keeps giving null.
            loadImage();
        }
        if (thumbnail_ != null) {
            // Clamping at 0 pins the image's top-left corner inside the component when the image
            // is larger than the component.
            int x = Math.max(getWidth() / 2 - thumbnail_.getIconWidth() / 2, 0);
            int y = Math.max(getHeight() / 2 - thumbnail_.getIconHeight() / 2, 0);
            thumbnail_.paintIcon(this, g, x, y);
        }
    }
}
