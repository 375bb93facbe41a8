/*
 * Renders a status icon and tooltip in a scheduling tree-table cell, reading the state from the
 * tree node at that row rather than from the cell value. A schedule node's own checked-in,
 * check-in-in-progress or check-out-in-progress status takes priority. Only when it is none of
 * those does an observation-block node's summary status decide, showing the lock for any status
 * other than defined, partially defined or rejected. The three icons are built in setImageSrc, so
 * rendering before that call leaves them null and no icon appears.
 */
package org.renvivel.ohs.gui.treetable;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.TreePath;

import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.springframework.richclient.image.ImageSource;

public class SchedJXTableCellRendererLock extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
private static final String LOCK_ICON = "lock";
  private static final String CHECK_IN_PROGRESS_ICON = "checkInProgress";
  private static final String CHECK_OUT_PROGRESS_ICON = "checkOutProgress";
  private static final String CHECKED_IN_MSG = "Checked-in";
  private static final String CHECK_IN_PROGRESS_MSG = "Check-in in progress";
  private static final String CHECK_OUT_PROGRESS_MSG = "Check-out in progress";
  private ImageSource imageSrc;
  private Icon lockedIcon;
  private Icon checkInIcon;
  private Icon checkOutIcon;
  
  public Component getTableCellRendererComponent(JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column) {
    // The superclass sets the value text and the selection colours; for every row that has a tree
    // path, the icon and tooltip are then overwritten.
    JLabel label = (JLabel) super.getTableCellRendererComponent(table, value,
      isSelected, hasFocus, row, column);
    // The cast means this renderer only works inside a SchedJXTreeTable; any other table throws
    // ClassCastException.
    SchedJXTreeTable jxTable = (SchedJXTreeTable) table;
    TreePath path = jxTable.getPathForRow(row);
    if (path != null) {
      JXTreeNodeSchedNode node = (JXTreeNodeSchedNode) path.getLastPathComponent();
      // Both start as null so that a row matching no case clears the icon and tooltip left on the
      // shared label by the previously rendered row.
      Icon icon = null;
      String msg=null;
      SchedNode.SchedNodeStatus status=node.getSchedEdge().getSchedNode().getStatus();
      if (status.equals(SchedNode.SchedNodeStatus.CHECKED_IN)) {
        icon = lockedIcon;
        msg=CHECKED_IN_MSG;
      }
      else if (status.equals(SchedNode.SchedNodeStatus.CHECK_IN_PROGRESS)) {
        icon = checkInIcon;
        msg=CHECK_IN_PROGRESS_MSG;
      }
      else if (status.equals(SchedNode.SchedNodeStatus.CHECK_OUT_PROGRESS)) {
        icon = checkOutIcon;
        msg=CHECK_OUT_PROGRESS_MSG;
      }
      else if (node instanceof JXTreeNodeObsBlock) {
        JXTreeNodeObsBlock nodeObsBlock = (JXTreeNodeObsBlock) node;
        org.renvivel.ohs.core.utilities.OBStatus.Status obStatus = nodeObsBlock.getSummaryObsBlock().getStatusObj();
        // Any other status, for example one that is neither defined nor rejected, locks the row
        // and uses the status's short description as the tooltip.
        if (!obStatus.equals(OBStatus.Status.DEFINED)
          && !obStatus.equals(OBStatus.Status.PARTIALLY_DEFINED)
          && !obStatus.equals(OBStatus.Status.REJECTED)) {
          icon = lockedIcon;
          msg=OBStatus.getStatusCodeShortDescription(obStatus.toString());
        }
      }
      label.setIcon(icon);
      label.setToolTipText(msg);
    }
    return label;
  }

  public ImageSource getImageSrc() {
    return imageSrc;
  }

  public void setImageSrc(ImageSource imageSrc) {
    this.imageSrc = imageSrc;
    // Each named image is loaded once here, so rendering never goes back to the image source.
    lockedIcon = new ImageIcon(imageSrc.getImage(LOCK_ICON));
    checkInIcon = new ImageIcon(imageSrc.getImage(CHECK_IN_PROGRESS_ICON));
    checkOutIcon = new ImageIcon(imageSrc.getImage(CHECK_OUT_PROGRESS_ICON));
  }
}
