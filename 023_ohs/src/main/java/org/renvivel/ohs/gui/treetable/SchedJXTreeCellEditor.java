/*
 * Tree-table cell editor that only passes the given tree to the SwingX TreeTableCellEditor
 * constructor and adds no behaviour.
 */
package org.renvivel.ohs.gui.treetable;

import javax.swing.JTree;

import org.jdesktop.swingx.treetable.TreeTableCellEditor;

public class SchedJXTreeCellEditor extends TreeTableCellEditor {
	private static final long serialVersionUID = 1L;

	public SchedJXTreeCellEditor(JTree tree) {
    super(tree);
  }
}
