/*
 * Puts a component into a GridBagLayout container by filling one shared constraints object with
 * the given cell, span, weights, fill and anchor.
 */
package org.renvivel.ohs.ot.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;

class GridBagAdder {

  /**
   * Reused by every call; any field not set here keeps its default.
   */
  static GridBagConstraints cons = new GridBagConstraints();

  /**
   * Utility method for adding to a GridBagLayout container
   */
  public static void add(Container cont, Component comp, int gx, int gy, int gw, int gh,
  												int wx, int wy, int fill, int anchor) {
    cons.gridx = gx; cons.gridy = gy;
    cons.gridwidth = gw; cons.gridheight = gh;
    cons.weightx = wx; cons.weighty = wy;
    cons.fill = fill;
    cons.anchor = anchor;
    cont.add(comp,cons);
  }
  
}
