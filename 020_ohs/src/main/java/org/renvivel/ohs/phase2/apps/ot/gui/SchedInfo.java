package org.renvivel.ohs.phase2.apps.ot.gui;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

/**
 * This interface stores the information to display in a schedule view subframe.
 */
public interface SchedInfo
{

  /**
   * Gets the schedule model to display in the panel
   * @return The model to display
   */
  public AbstractTableModel getModel();

  /**
   * Gets the name of this schedule panel
   * @return The panel name
   */
  public String getName();

  /**
   * Gets the icon of this schedule panel
   * @return The panel icon
   */
  public Icon getIcon();

  /**
   * Gets the row of the selected OB in the schedule table.
   * @return The row of the selected schedule node
   */
  public int getSelectedRow();

  /** Sets the name of this panel
   * @param object
   */
  public void setName(String object);

}
