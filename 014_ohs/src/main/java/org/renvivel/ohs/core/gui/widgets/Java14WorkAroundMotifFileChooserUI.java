package org.renvivel.ohs.core.gui.widgets;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalFileChooserUI;

/**
 * A file chooser UI that gives access to the list of files it shows, so that
 * SwingFileChooser can read the selected entries from it. The Motif look's chooser UI is no
 * public API, so this one builds on the Metal chooser.
 */
public class Java14WorkAroundMotifFileChooserUI extends MetalFileChooserUI {

    public Java14WorkAroundMotifFileChooserUI(JFileChooser chooser) {
        super(chooser);
    }

    public static ComponentUI createUI(JComponent c) {
        return new Java14WorkAroundMotifFileChooserUI((JFileChooser) c);
    }

    /**
     * @return the list showing the files of the current directory, or null before the UI is
     *         installed
     */
    public JList getFileListComponent() {
        JFileChooser chooser = getFileChooser();
        return chooser == null ? null : findList(chooser);
    }

    private static JList findList(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JList) {
                return (JList) child;
            }
            if (child instanceof Container) {
                JList l = findList((Container) child);
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
