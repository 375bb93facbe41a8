/*
 * Opens a dialog for the observation block behind the selected tree node. perform shows the wait
 * cursor and treats the selected node as an OB node. It loads that node's ObsBlock by id through
 * the OB service, then shows an ObsBlockDialog titled with the OB's item name over the active
 * window. The finally block restores the normal cursor whether or not this succeeds.
 */
package org.renvivel.ohs.p2pp.gui.performer;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.performer.SchedJXTreeActionPerformer;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.p2pp.gui.springrc.ObsBlockDialog;
import org.springframework.richclient.application.Application;

public class ViewOBActionPerformer extends SchedJXTreeActionPerformer {
    /**
     * @see org.renvivel.ohs.gui.performer.ActionPerformer#perform()
     */
    public Object perform() {
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) this.getInteractor();
        try {
            interactor.waitCursor();
            // The cast expects an OB node; any other node type throws ClassCastException, which is
            // not caught here and leaves the method after the cursor is reset.
            JXTreeNodeObsBlock node = (JXTreeNodeObsBlock) interactor.getSelectedNode();
            ObsBlockNode o = (ObsBlockNode) node.getSchedEdge().getSchedNode();
            ObsBlock ob = getObsBlockService().findById(o.getObId());
            ObsBlockDialog obsBlockDialog = new ObsBlockDialog(ob);
            obsBlockDialog.setParentComponent(Application.instance().getActiveWindow().getControl());
            obsBlockDialog.showDialog(ob.getItemName());

        } catch (ServiceException e) {
            e.printStackTrace();
        } finally {
            interactor.normalCursor();
        }

        return null;
    }

}
