package org.renvivel.ohs.gui.widgets;

/**
 * The older package's name for {@link org.renvivel.ohs.core.gui.widgets.ImageFileView}.
 */
public class ImageFileView extends org.renvivel.ohs.core.gui.widgets.ImageFileView {
}
