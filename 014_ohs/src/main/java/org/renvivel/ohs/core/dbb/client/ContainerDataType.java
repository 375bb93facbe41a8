/*
 * Maps the one-letter container codes stored in the database to icon labels shown in JTable cells,
 * and maps them back. The constructor fills static arrays and two static maps, so every instance
 * shares them and each new construction replaces the icons that all instances use. Until one
 * instance is built, the arrays hold nulls and the maps are empty. Rendering takes a code, picks
 * its label and colors it for the row it is drawn in.
 */
package org.renvivel.ohs.core.dbb.client;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

public class ContainerDataType implements ImageDbbData {

    /*
     * Database values of the container types
     */
    private static final String GROUP_DB = "G";

    private static final String TIME_LINK_DB = "T";

    private static final String CONCATENATION_DB = "C";

    /*
     * Corresponding icons, in order, each entry of DATA_VALUES corresponds to
     * the entry value ICONS
     */
    private static final String[] DATA_VALUES = new String[3];

    private static final Icon[] ICONS = new Icon[3];

    // maps between database values and their display labels
    static HashMap<String, JLabel> mapDataToDisplay = new HashMap<String, JLabel>();

    static HashMap<JLabel, String> mapDisplayToData = new HashMap<JLabel, String>();

    private static JLabel compDefault;

    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_ = "-----------";

    /**
     * Selected cells take the table's selection colors. Otherwise even rows take the look-and-feel
     * alternate row color and odd rows take white, so row 0 is tinted and row 1 is white.
     */
    public void fillColor(JTable t, JLabel l, boolean isSelected, int row) {
        if (isSelected) {
            l.setBackground(t.getSelectionBackground());
            l.setForeground(t.getSelectionForeground());
        } else {
            Color alternate = UIManager.getColor("Table.alternateRowColor");
            if (row % 2 == 0) {
                l.setBackground(alternate);
            } else {
                l.setBackground(Color.WHITE);
            }
            l.setForeground(t.getForeground());
        }
    }

    public ContainerDataType(Icon timeLink, Icon group, Icon concatenation) {
        DATA_VALUES[0] = TIME_LINK_DB;
        DATA_VALUES[1] = GROUP_DB;
        DATA_VALUES[2] = CONCATENATION_DB;
        ICONS[0] = timeLink;
        ICONS[1] = group;
        ICONS[2] = concatenation;

        // Index i pairs DATA_VALUES[i] with ICONS[i]. The label's name holds the code, which the
        // conversions below read back.
        for (int i = 0; i < DATA_VALUES.length; i++) {
            JLabel button = new JLabel(ICONS[i]);
            button.setName(DATA_VALUES[i]);
            button.setOpaque(true);
            mapDataToDisplay.put(DATA_VALUES[i], button);
            mapDisplayToData.put(button, DATA_VALUES[i]);
        }

        // This empty label is shown for any code that has no label.
        compDefault = new JLabel("");
        compDefault.setOpaque(true);
    }

    public static String[] getDatabaseValues() {
        return DATA_VALUES;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.core.dbb.client.DbbDataType#getDataTypeLength()
     */
    public int getDataTypeLength() {
        // The eleven-character placeholder sets the display length.
        return DEFAULT_.length();       
    }
    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.core.dbb.client.DbbDataType#getDataType()
     */
    public Class<?> getDataType() {
        return String.class;
    }

    public Class<?> getDatabaseType() {
        return String.class;
    }

    public String fromDatabaseData(Object obj) {
        // The label's name is the code itself, so a known code such as "G" comes back unchanged,
        // while an unknown code or null gives null.
        JLabel button = mapDataToDisplay.get(obj);
        if (button == null) {
            return null;
        }
        return button.getName();
    }

    public Object toDatabaseData(String obj) {
        // This is a linear search over the labels by name; a null or unknown name gives null.
        for (Map.Entry<JLabel, String> entry : mapDisplayToData.entrySet()) {
            if (obj != null && obj.equals(entry.getKey().getName())) {
                return entry.getValue();
            }
        }
        return null;

    }

    public Component fromDatabaseDisplay(Object obj, JTable table,
            boolean isSelected, int row) {
        // The same shared label is returned for every cell with that code, so its colors are reset
        // on each call before it is painted.
        JLabel comp = mapDataToDisplay.get(obj);
        if (comp == null) {
            comp = compDefault;
        }
        fillColor(table, comp, isSelected, row);
        comp.setOpaque(true);
        return comp;
    }


}
