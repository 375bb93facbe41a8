/*
 * Carries one buffered image from the sending canvas, which is the event source, to its listeners.
 */
package org.renvivel.ohs.core.gui.widgets.imageviewer;

import java.awt.image.BufferedImage;
import java.util.EventObject;

/**
 * An image sent by a canvas to its ImageSentListeners.
 */
public class ImageSentEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * Transient because BufferedImage is not serializable, so a deserialized event holds a null
     * image.
     */
    private final transient BufferedImage image;

    public ImageSentEvent(Object source, BufferedImage image) {
        super(source);
        this.image = image;
    }

    public BufferedImage getImage() {
        return image;
    }
}
