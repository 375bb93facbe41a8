/*
 * Copies stored column, row and sort configuration nodes into the value widgets of three panels
 * when the action fires. The constructor stores each node next to its panel, and
 * actionPerformedImpl pairs them by position: column node to column panel, row to row, sort to
 * sort. Any node may be null, and then its panel keeps its current values.
 */
package org.renvivel.ohs.apps.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.utilities.GTreeNode;

/**
 * An action that sets the value widgets of the column, row and sort panels
 * from the given configuration nodes.
 */
public class ConfigWidgetValuesAction
  extends ActionSuperclass
{
  private final static String rcsid = "$Id: ConfigWidgetValuesAction.java,v 1.3 2003/03/28 14:39:52 devone Exp $";

  private static Category stdlog_ = Category.getInstance(ConfigWidgetValuesAction.class);

  /**
   * Each node is applied only to the panel of the same kind; the pairing is set by the constructor
   * arguments.
   */
  GTreeNode colNames_;
  GTreeNode rowNames_;
  GTreeNode sortNames_;
  DbbPanel  colPanel_;
  DbbPanel  rowPanel_;
  DbbPanel  sortPanel_;

  public final void actionPerformedImpl(ActionEvent event)
  {
    // A null node leaves its paired panel untouched, so a caller can update only some of the
    // panels.
    if (colNames_ != null) {
      colPanel_.setValueWidgets(colNames_);
    }
    if (rowNames_ != null) {
      rowPanel_.setValueWidgets(rowNames_);
    }
    if (sortNames_ != null) {
      sortPanel_.setValueWidgets(sortNames_);
    }
  }

  public ConfigWidgetValuesAction(JFrame parentFrame, 
                                  String name,
                                  GTreeNode colNames, 
                                  GTreeNode rowNames,
                                  GTreeNode sortNames,
                                  DbbPanel  colPanel,
                                  DbbPanel  rowPanel,
                                  DbbPanel  sortPanel)
  {
    super(parentFrame, name);

    colNames_ = colNames;
    rowNames_ = rowNames;
    sortNames_ = sortNames;
    colPanel_ = colPanel;
    rowPanel_ = rowPanel;
    sortPanel_ = sortPanel;
  }
}
