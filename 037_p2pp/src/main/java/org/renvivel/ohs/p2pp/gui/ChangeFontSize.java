package org.renvivel.ohs.p2pp.gui;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.renvivel.ohs.core.gui.ApplicationUtilities;

/**
 * Command used to make the fonts bigger or smaller in the registered windows
 */
public class ChangeFontSize {

    public enum FontChange {
        SMALLER("SMALLER"), BIGGER("BIGGER"), RESET("RESET");

        @Override
        public String toString() {
            return code;
        }

        /**
         * Private ctor for enumerated values.
         * 
         * @param typeCode the type code
         */
        private FontChange(String typeCode) {
            code = typeCode;
        }

        private String code;
    }

    // The windows used to display font changes
    //
    private static Set<Window> mainFrameList = new HashSet<Window>();

    /**
     * Bounds are checked against Label.font only, before a step, so sizes can end one step past
     * them, for example 40 + 2 = 42.
     */
    private static final float MIN_FONT_SIZE = 9f;
    private static final float MAX_FONT_SIZE = 40f;

    /**
     * Each BIGGER or SMALLER action shifts sizes by 2 points.
     */
    private static final int FONT_STEP_SIZE = 2;

    private FontChange type;

    /** HashMap to hold the default fonts */
    private static HashMap<String, Font> fonts;

    /** The current table row height */
    private static int rowHeight;

    public static void registerFrame(Window mainFrame) {
        if ((mainFrameList != null) && !mainFrameList.contains(mainFrame)) {
            mainFrameList.add(mainFrame);
        }
    }

    public static void unregisterFrame(Window mainFrame) {
        if ((mainFrameList != null) && mainFrameList.contains(mainFrame)) {
            mainFrameList.remove(mainFrame);
        }
    }

    /**
     * Constructor
     * <p>
     * Alter the font sizes in the registered windows. There are three ways in
     * which this can be done, either smaller, bigger or back to the default.
     * 
     * @param type Font size change type (bigger, smaller or back to default)
     */
    public ChangeFontSize(FontChange type) {
        this.type = type;

        // copy the default fonts from the look and feel under which ohsGUI is
        // running into a hashmap, once
        if (fonts == null) {
            // The defaults are captured once, by the first instance, and used by every later
            // RESET.
            fonts = new HashMap<String, Font>();
            UIDefaults defaults = UIManager.getDefaults();

            // Iterate over the defaults
            for (Enumeration<Object> keys = defaults.keys(); keys
                    .hasMoreElements();) {
                Object key = keys.nextElement();

                if (String.valueOf(key).endsWith(".font")) {
                    Font f = defaults.getFont(key);

                    // Pick the smallest size for each key
                    Font existing = fonts.get(key);
                    // Only the smallest font is kept per key, and a later key with an equal size
                    // does not replace it.
                    if ((existing != null) && (f.getSize() >= existing.getSize())) {
                        continue;
                    }
                    fonts.put(String.valueOf(key), f);
                }
            }

            JTable table = new JTable();
            // Row height of a fresh JTable, captured with the fonts and restored on RESET.
            rowHeight = table.getRowHeight();
        }
    }

    /**
     * Change the font size of all the components in the registered windows
     * <p>
     * Note: this does not affect popup dialogs
     * 
     * @param e ActionEvent (from keyboard or mouse)
     */
    public void actionPerformed(ActionEvent e) {
        if (UIManager.getDefaults().getFont("Label.font").getSize() <= MIN_FONT_SIZE
                && type == FontChange.SMALLER)
            return;
        if (UIManager.getDefaults().getFont("Label.font").getSize() >= MAX_FONT_SIZE
                && type == FontChange.BIGGER)
            return;

        // The counter gives each window its own index in the changeFont calls.
        int i = 0;
        if (type == FontChange.BIGGER) 
            for (Window frame : mainFrameList) 
                ApplicationUtilities.changeFont(FONT_STEP_SIZE, frame, null, i++);
        
        else if (type == FontChange.SMALLER) 
          for (Window frame : mainFrameList)  
          ApplicationUtilities.changeFont(-FONT_STEP_SIZE, frame, null, i++);
        
        else 
            for (Window frame : mainFrameList) 
                ApplicationUtilities.setFont(fonts, frame, rowHeight);
        
    }
}
