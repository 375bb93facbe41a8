/*
 * Compares two selected observation or calibration blocks of the same type and shows the HTML
 * result in a dialog. The selection is checked in the tree table, both blocks are loaded by id
 * through the ObsBlockService, and that service builds the HTML. A wait cursor is shown while this
 * runs and is restored in the finally block on every path.
 */
package org.renvivel.ohs.gui.performer;

import org.apache.log4j.Logger;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

public class CompareObsBlockActionPerformer extends
        SchedJXTreeActionPerformer {

    private static Logger LOG =
        Logger.getLogger(CompareObsBlockActionPerformer.class);

    public Object perform() {
        SchedJXTreeTableInteractor interactor =
                (SchedJXTreeTableInteractor) getInteractor();
        try {
            interactor.waitCursor();
            JXTreeNodeSchedNode[] selectedNodes = interactor.getSelectedNodes();
            String msg = "Please select two Observation blocks or two Calibration Blocks";
            // Exactly two nodes must be selected; selecting one or three shows the warning and
            // returns null.
            if (selectedNodes.length == 2) {
                for (JXTreeNodeSchedNode node : selectedNodes) {
                    // Both nodes must be block nodes, and the first one that is not ends the
                    // action with the same warning.
                    if (!(node instanceof JXTreeNodeObsBlock)) {
                        interactor.normalCursor();
                        interactor.displayWarning(msg);
                        return null;
                    }
                }
                ObsBlockNode obsBlockNode1 = (ObsBlockNode) ((JXTreeNodeObsBlock) selectedNodes[0]).getSchedEdge().getSchedNode(); 
                ObsBlock ob1 = getObsBlockService().findById(obsBlockNode1.getObId());
                ObsBlockNode obsBlockNode2 = (ObsBlockNode) ((JXTreeNodeObsBlock) selectedNodes[1]).getSchedEdge().getSchedNode(); 
                ObsBlock ob2 = getObsBlockService().findById(obsBlockNode2.getObId());
                
                // Blocks whose types differ, such as one observation and one calibration block,
                // get the warning instead of a comparison.
                if (!ob1.getType().equals(ob2.getType())) {
                    interactor.displayWarning(msg);
                    interactor.normalCursor();
                    return null;
                }

                String html = getObsBlockService().compare(ob1, ob2);
                interactor.displayHTMLDialog("Compare two Observation/Calibration blocks", html);
                return html;
            }
            else {
                interactor.normalCursor();
                interactor.displayWarning(msg);
            }
        } catch (Throwable e) {
            LOG.error(e, e);
            ErrorHandler.handleThrowable(e);
        } finally {
            interactor.normalCursor();
        }
        return null;
    }
}
