package org.renvivel.ohs.gui.widgets;

/**
 * The file chooser's filter of one file extension, under the older widgets package (joined: it is
 * the core widgets' filter).
 */
public class ExtensionFileFilter extends org.renvivel.ohs.core.gui.widgets.ExtensionFileFilter {

    public ExtensionFileFilter(String extension, String description) {
        super(extension, description);
    }
}
