/*
 * Extends the default mask browser by adding a Status filter to the where panel, preset to three
 * mask statuses and fired at once so that filter is acted on without user input. The panel widgets
 * live in a static row panel on QueueItemsBView, which this class fills after the parent's rows
 * and then places at the top of the view.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.BorderLayout;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.phase2.apps.ot.gui.OBTreeView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;

public class MaskManQueueBrowser extends DefaultMaskBrowser {

  private static Logger stdlog_ = Logger.getLogger(MaskManQueueBrowser.class);

  public MaskManQueueBrowser(
    Queue newQueue,
    OBTreeView tree,
    MaskExecSequence maskExecSequence,
    MaskQueueView mkView) {

    super(newQueue, tree, maskExecSequence, mkView);
  }
  /**
  * method to define the values of the where panel fields
  */
  public void buildRows() {

    super.buildRows();
    DbbSqlOperator op_in = null;
    // If the operator cannot be built, the error is only logged and op_in stays null when passed
    // to the chunk.
    try {
      op_in = new DbbSqlOperator("in");
    } catch (Exception e) {
      stdlog_.error(e);
    }

    String label_name = "Status";
    String column_name = "mask_status";

    DbbSqlChunk c =
      new DbbSqlChunk(masks_table, column_name, label_name, op_in, String.class);
    Object[] statusValues =
      {
        Mask.NO_MASK,
        Mask.PENDING_MANUFACTURED,
        Mask.MASK_REMANUFACTURE
         };

    // Parallel to statusValues: entry i is the display text for status i.
    String[] statusDispValues =
      {
        Mask.getDisplayStatusValue(Mask.NO_MASK),
        Mask.getDisplayStatusValue(Mask.PENDING_MANUFACTURED),
        Mask.getDisplayStatusValue(Mask.MASK_REMANUFACTURE)
         };

    DbbSelectionList status =
      new DbbSelectionList(label_name, c, statusValues, statusDispValues);
    QueueItemsBView.rowPanel_.addWidget(status);
    // Presets an SQL IN list, a parenthesised, comma-separated set of the three statuses, each
    // escaped and single-quoted.
    status.set(
      "(" +
        "\'" + TextUtils.quoteSqlString(Mask.NO_MASK) + "\'" +
        ",\'" + TextUtils.quoteSqlString(Mask.PENDING_MANUFACTURED) + "\'" +
        ",\'" + TextUtils.quoteSqlString(Mask.MASK_REMANUFACTURE) + "\'" +
        ")");

    status.fireDbbWidgetAction();

    // Runs after super.buildRows, so the panel holds the parent's rows plus the status widget.
    view_.setWherePanel(QueueItemsBView.rowPanel_, BorderLayout.NORTH);
  }
  /**
   * Only delegates.
   */
  public void buildToolBar() {
    super.buildToolBar();
  }
}
