/*
 * Adds a component to a container with grid bag constraints by filling one shared static
 * constraints object with position, span, integer weights, fill and anchor before each add.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;

class GridBagAdder {
    /**
     * Shared by every call; fields that add does not set, such as insets, are never changed here.
     */
    static GridBagConstraints cons = new GridBagConstraints();

    public static void add(final Container cont, final Component comp,
                           final int gridx, final int gridy, final int gridwidth,
                           final int gridheight, final int wx, final int wy, final int fill,
                           final int anchor) {
        cons.gridx = gridx;
        cons.gridy = gridy;
        cons.gridwidth = gridwidth;
        cons.gridheight = gridheight;
        cons.weightx = wx;
        cons.weighty = wy;
        cons.fill = fill;
        cons.anchor = anchor;
        cont.add(comp, cons);
    }
}
