/*
 * Receives each sent image through imageSent and reads it with getImage on the event.
 */
package org.renvivel.ohs.core.gui.widgets.imageviewer;

import java.util.EventListener;

/**
 * Listener to the images a canvas sends (e.g. a new image loaded into it).
 */
public interface ImageSentListener extends EventListener {

    public void imageSent(ImageSentEvent event);
}
