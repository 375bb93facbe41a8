package org.renvivel.ohs.gui.widgets;

/**
 * The older package's name for {@link org.renvivel.ohs.core.gui.widgets.ImageFilter}.
 */
public class ImageFilter extends org.renvivel.ohs.core.gui.widgets.ImageFilter {
}
