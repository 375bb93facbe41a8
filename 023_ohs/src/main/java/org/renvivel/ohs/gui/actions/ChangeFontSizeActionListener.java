/*
 * Changes the font size of every registered window, shared by all listener instances through one
 * static set. Each instance is fixed to one FontChange: BIGGER and SMALLER shift fonts by
 * FONT_STEP_SIZE points through ApplicationUtilities.changeFont, and RESET reapplies fonts and a
 * table row height captured when that instance was built. Windows must be registered before a
 * change reaches them.
 */
package org.renvivel.ohs.gui.actions;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.renvivel.ohs.core.gui.ApplicationUtilities;

public class ChangeFontSizeActionListener implements ActionListener {

    public enum FontChange {
        SMALLER("SMALLER"), BIGGER("BIGGER"), RESET("RESET");

        private String code;

        // the to string method for the enum

        public String toString() {
            return code;
        }

        private FontChange(String s) {
            code = s;
        }
    };

    /**
     * Static, so registrations made through any instance are seen by all; as a HashSet it holds
     * each window once and iterates in no fixed order.
     */
    private static Set<Window> mainFrameList = new HashSet<Window>();

    public static void registerFrame(Window frame) {
        if (mainFrameList != null && !mainFrameList.contains(frame)) {
            mainFrameList.add(frame);
        }
    }

    public static void unregisterFrame(Window frame) {
        if (mainFrameList != null && mainFrameList.contains(frame)) {
            mainFrameList.remove(frame);
        }
    }

    // size limits

    private static final float MIN_FONT_SIZE = 9;

    private static final float MAX_FONT_SIZE = 20;

    // Number of font points to change by.

    private static final int FONT_STEP_SIZE = 2;

    // What type of action this listener represents

    private FontChange type;

    private HashMap<String, Font> fonts;

    /**
     * height of the table row
     */
    private int rowHeight;

    /**
     * Only a RESET instance captures a snapshot; BIGGER and SMALLER instances leave fonts null and
     * rowHeight at 0, which they never read.
     */
    public ChangeFontSizeActionListener(FontChange fc) {
        type = fc;
        if (fc.equals(FontChange.RESET)) {
            // The reset will use the smallest font for each
            // control type
            fonts = new HashMap<String, Font>();
            UIDefaults defaults = UIManager.getDefaults();

            Enumeration<Object> keys = defaults.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                // Keeps every UIDefaults entry whose key ends in ".font", stored under the key's
                // string form, as it stands at construction time, so later resizing does not
                // change what RESET restores.
                if (String.valueOf(key).endsWith(".font")) {
                    Font f = defaults.getFont(key);
                    Font existing = fonts.get(key);
                    if (existing == null || f.getSize() < existing.getSize()) {
                        fonts.put(String.valueOf(key), f);
                    }
                }
            }

            // A new JTable reports its default row height, which is passed with the fonts so rows
            // are restored along with the text size.
            JTable table = new JTable();
            rowHeight = table.getRowHeight();
        }
    }

    public void actionPerformed(ActionEvent ae) {

        // stop at the size limits
        if ((UIManager.getDefaults().getFont("Label.font").getSize() <= MIN_FONT_SIZE) && (type == FontChange.SMALLER)) {
            return;
        }
        if ((UIManager.getDefaults().getFont("Label.font").getSize() >= MAX_FONT_SIZE) && (type == FontChange.BIGGER)) {
            return;
        }

        if (type == FontChange.BIGGER) {
            for (Window frame : mainFrameList) {
                ApplicationUtilities.changeFont(FONT_STEP_SIZE, frame, null);
            }
        }
        else if (type == FontChange.SMALLER) {
            for (Window frame : mainFrameList) {
                // The same step with a negative sign shrinks fonts by 2 points per window.
                ApplicationUtilities.changeFont(-FONT_STEP_SIZE, frame, null);
            }
        }

        else {
            // Reached only by a RESET instance, the one kind whose constructor filled fonts and
            // rowHeight.
            for (Window frame : mainFrameList) {
                ApplicationUtilities.setFont(fonts, frame, rowHeight);
            }
        }

    }
}
