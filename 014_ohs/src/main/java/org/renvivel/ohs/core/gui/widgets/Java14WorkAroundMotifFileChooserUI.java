/*
 * Builds on the Metal chooser UI with two additions. installIcons takes the Metal look's own icons
 * when the current look supplied none. getFileListComponent finds the chooser's file list by
 * searching its component tree. createUI is the static factory that Swing's UI lookup calls, and
 * it requires the component to be a JFileChooser.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.UIDefaults;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalFileChooserUI;
import javax.swing.plaf.metal.MetalLookAndFeel;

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

    /** The Motif look has no file chooser icons; these Metal components take the Metal look's. */
    protected void installIcons(JFileChooser fc) {
        super.installIcons(fc);
        // The directory icon stands for the whole set: when the look supplied it, every inherited
        // icon is kept as it is.
        if (directoryIcon != null) return;
        // A separate MetalLookAndFeel instance is made only to read its defaults; the installed
        // look and feel is not changed.
        UIDefaults metal = new MetalLookAndFeel().getDefaults();
        directoryIcon = metal.getIcon("FileView.directoryIcon");
        fileIcon = metal.getIcon("FileView.fileIcon");
        computerIcon = metal.getIcon("FileView.computerIcon");
        hardDriveIcon = metal.getIcon("FileView.hardDriveIcon");
        floppyDriveIcon = metal.getIcon("FileView.floppyDriveIcon");
        upFolderIcon = metal.getIcon("FileChooser.upFolderIcon");
        homeFolderIcon = metal.getIcon("FileChooser.homeFolderIcon");
        newFolderIcon = metal.getIcon("FileChooser.newFolderIcon");
        listViewIcon = metal.getIcon("FileChooser.listViewIcon");
        detailsViewIcon = metal.getIcon("FileChooser.detailsViewIcon");
    }

    /**
     * @return the list showing the files of the current directory, or null before the UI is
     *         installed
     */
    public JList getFileListComponent() {
        JFileChooser chooser = getFileChooser();
        return chooser == null ? null : findList(chooser);
    }

    /**
     * Searches depth first in child order and returns the first JList met, testing each child
     * before descending into it. Returns null when the tree holds none.
     */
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
