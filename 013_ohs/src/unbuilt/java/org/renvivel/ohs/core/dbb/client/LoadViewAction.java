package org.renvivel.ohs.core.dbb.client;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.GTreeNode;

/**
 * Applies a saved view (columns, constraints and sort order) to a view.
 */

public class LoadViewAction extends ActionSuperclass {

  private static final String rcsid = "$Id: LoadViewAction.java,v 1.2 2005/09/08 16:31:47 jdoe Exp $";

  private final String NAME_KEY = "name";
  private final String POSITION_KEY = "position";

  /**
   * info related to the content of the columns to load
   */
  GTreeNode colNames_;

  /**
   * info related to the content of the constraint to load
   */
  GTreeNode rowNames_;

  /**
   * info related to the content of the order by to load.
   */
  GTreeNode sortNames_;


  /**
   * the view the settings are applied to.
   */
  DbbView view_;

  /**
   * Construct the action used to load a view.
   * The name of the action will appears in the context menu.
   * @param viewProWin the parent frame
   * @param name the name of the action that appears in the menu
   * @param colNames the saved columns
   * @param rowNames the saved constraints
   * @param sortNames the saved sort order
   * @param view the view the settings are applied to
   */
  public LoadViewAction(final JFrame viewProWin,
    String name, GTreeNode colNames,
	GTreeNode rowNames, GTreeNode sortNames,  DbbView view){

	super(viewProWin, name);
	this.colNames_ = colNames;
    this.rowNames_ = rowNames;
    this.sortNames_ = sortNames;
    this.view_ = view;
  }
  /**
   * Implementation of abstract method in  <base class ActionSuperclass>.
   * For each saved part (columns, constraints, sort order) it builds
   * the panel with the saved widgets and values and sets it on the view.
   */
  public final void actionPerformedImpl(final ActionEvent ev) {

    // The full widget lists give the default position of saved entries that have no position.
    Vector colWidgetsFull = (this.view_.getColumnsPanelFull()).getWidgetList();
    Vector rowWidgetsFull = (this.view_.getRowsPanelFull()).getWidgetList();
    Vector sortWidgetsFull = (this.view_.getSortPanelFull()).getWidgetList();

    // Each part is applied on its own; a null part leaves that panel of the view unchanged.
    if (this.colNames_ != null) {
      ArrayList visibleColsList = gTreeToArrayList(this.colNames_, colWidgetsFull);

      DbbPanel widgetsPanel =  this.view_.getColumnsPanelSubset(visibleColsList);
      widgetsPanel.setValueWidgets(this.colNames_);
      this.view_.setColumnsPanel(widgetsPanel, BorderLayout.NORTH, true, 1, 1);
    }

    if (this.rowNames_ != null) {
      ArrayList visibleRowsList = gTreeToArrayList(this.rowNames_, rowWidgetsFull);

      DbbPanel widgetsPanel =  this.view_.getRowsPanelSubset(visibleRowsList);
      widgetsPanel.setValueWidgets(this.rowNames_);
      this.view_.setWherePanel(widgetsPanel, BorderLayout.NORTH,
                                true, 1, 20);
    }

    if (this.sortNames_ != null) {
      ArrayList visibleSortList = gTreeToArrayList(this.sortNames_, sortWidgetsFull);

      DbbPanel widgetsPanel =  this.view_.getSortPanelSubset(visibleSortList);
      widgetsPanel.setValueWidgets(this.sortNames_);
      this.view_.setSortPanel(widgetsPanel, BorderLayout.WEST,
                                true, 1, 1);
    }
  }

  /**
   * Get the list of panel or widgets to manage sorting the array in the order of the
   * position parameter.
   * This list should contain the widgets in the order they appear.
   */
  private ArrayList gTreeToArrayList(final GTreeNode treenode,
                                     final Vector widgetlistfull) {
    // Builds a map from position to widget name, then reads it in order of positions.
    ArrayList result = new ArrayList();

    // the sorted map is done to get automatically handling the position of the elements by key
    TreeMap map = new TreeMap();

    GTreeNode nextWidget,nameNode, positionNode;
    String name, position;
    Enumeration e = treenode.getChildren();

    while (e.hasMoreElements() ) {

      nextWidget = (GTreeNode) e.nextElement();
      // Every child must have a name child, or getValue fails on null.
      nameNode = nextWidget.getChild(NAME_KEY);
      positionNode = nextWidget.getChild(POSITION_KEY);
      name = nameNode.getValue();

      if (positionNode == null)
        position = this.getDefaultPostion(name, widgetlistfull);
      else
        position = positionNode.getValue();

      // Positions are numeric keys in ascending order; entries sharing a position are all kept.
      Integer key;
      try {
        key = Integer.valueOf(position);
      } catch (NumberFormatException ex) {
        continue;
      }
      if (key.intValue() < 0)
        continue;
      ArrayList names = (ArrayList) map.get(key);
      if (names == null) {
        names = new ArrayList();
        map.put(key, names);
      }
      names.add(name);
    }

    String value, keyPosition;
    // Names are read in ascending order of position; gaps between positions are allowed.
    for (Iterator it = map.values().iterator(); it.hasNext(); ) {
      result.addAll((ArrayList) it.next());
    }
    return result;
  }

  /**
   * When the position parameter is missing means that it should appear at the right position
   * in the vector of default widgets.
   */
  private String getDefaultPostion(final String name, final Vector widgetlist){

    DbbWidget widget;
    String widgetName;
    // "-1" is returned when no widget label matches; such an entry is never read back, because
    // negative positions are skipped.
    String result  = "-1";

    for (int i=0; i < widgetlist.size(); i++) {
      widget = (DbbWidget) widgetlist.get(i);
      // Matching is on the widget's label text, exactly and case-sensitively.
      widgetName = widget.getLabel().getText();
      if ( name.equals(widgetName) ) {
        result = String.valueOf(i);
        break;
      }
    }

    return result;
  }

  private void printList(ArrayList list) {

    // Logs each element with its index at debug level.
    for (int i=0; i < list.size(); i++)
      stdlog_.debug(i + ") " + list.get(i));

  }

  /**
   * Loads a class by name, turning a ClassNotFoundException into a NoClassDefFoundError.
   * @param className the class name
   */
  static Class classForName(final String className) {
    // The checked exception is turned into an error so this can run inside a static field
    // initializer.
    Class theClass = null;
    try {
        theClass = Class.forName(className);
    }
    catch(ClassNotFoundException ex) {
        throw new NoClassDefFoundError(ex.getMessage());
    }
    return theClass;
  }

  static Class classRef_;

  /**
   * classRef_ is filled on first use, and the logger is created once when the class is
   * initialised.
   */
  private static org.apache.log4j.Logger stdlog_ = org.apache.log4j.Logger.getLogger(classRef_ == null ? (classRef_ = classForName("org.renvivel.ohs.core.dbb.client.LoadViewAction")) : classRef_);
}
