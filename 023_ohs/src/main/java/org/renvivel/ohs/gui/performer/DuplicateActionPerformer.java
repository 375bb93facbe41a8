/*
 * Duplicates the selected root nodes of the scheduling tree table by combining two configured
 * performers. A copier copies the whole selection once, and a paster runs once per node. perform
 * first rejects selections that contain a run folder, span several runs or have a locked parent.
 * It then swaps the paster's interactor for a SchedJXTreeTableContextDelegate that wraps the real
 * context, so each paste handles a single node. Progress advances once per node, and the loop
 * stops when the user cancels. The finally block restores the paster's real interactor and
 * completes the progress, even when validation fails or an exception is thrown.
 */
package org.renvivel.ohs.gui.performer;

import java.util.Set;

import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableContext;

public class DuplicateActionPerformer extends SchedJXTreeActionPerformer {
        
        /**
         * Must be set before perform; its interactor supplies the selection that is duplicated.
         */
        private CopyActionPerformer copier;
        /**
         * Must be set before perform or canPerform; it is temporarily pointed at a delegate
         * context during perform.
         */
        private SchedJXTreeActionPerformer paster;

        @Override
        public Object perform() {
                // The real context is kept so it can be restored in the finally block and used for
                // warnings and progress.
                SchedJXTreeTableContext realInteractor = (SchedJXTreeTableContext) paster.getInteractor();
                SchedJXTreeTableContextDelegate newInteractor = new SchedJXTreeTableContextDelegate(realInteractor);
                try{

                        JXTreeNodeSchedNode [] selectedRootNodes = ((SchedJXTreeTableContext)this.copier.getInteractor()).getSelectedRootNodes();
                        
                        // The progress maximum equals the number of root nodes, and each paste
                        // adds one notch. It starts before validation, so the finally block also
                        // closes it when the method returns FALSE.
                        realInteractor.startLongRunningTask("duplicating", 0, selectedRootNodes.length);
                        
                        String validationError = getPreconiditionViolations(selectedRootNodes);
                        if(validationError != null){
                                realInteractor.displayTitledWarning("Invalid operation", validationError);
                                return Boolean.FALSE;
                        }

                        // The copier runs once for the whole selection; the per-node work happens
                        // in the paste loop.
                        this.copier.perform();
                        
                        this.paster.setInteractor(newInteractor);
                        for( int i=0; i<selectedRootNodes.length; i++){
                                // The delegate reports this node as the one to copy, so each paste
                                // handles exactly one root node.
                                newInteractor.setNodeToBeCopied(selectedRootNodes[i]);
                                this.paster.perform();
                                realInteractor.notchUpProgress(1.0);
                                // Cancellation is checked after each paste, so the node in
                                // progress is always finished before the loop stops.
                                if(realInteractor.isOperationCancelled() ) break;
                        }
                }finally{
                        // Restoring the real interactor here means later uses of the paster,
                        // including canPerform, see the real context again.
                        this.paster.setInteractor(realInteractor);
                        realInteractor.setProgressComplete();
                }
                
                return Boolean.TRUE;
        }
        
        /**
         * Returns the message for the first rule broken, or null when the selection is valid; a
         * null or empty selection also yields null. For each node in turn it checks that the node
         * is not a run folder, that it belongs to the same run as the first node, and that its
         * parent is unlocked. The run folder set comes from this performer's own interactor.
         */
        private String getPreconiditionViolations(JXTreeNodeSchedNode [] selectedNodes){
                SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) this.getInteractor();
                
                Set<JXTreeNodeSchedNode> schedRepNodes = interactor.getSchedRepNodes();

                String errorMessage = null;
                
                if(selectedNodes != null && selectedNodes.length > 0){
                        // The first node's run id is the reference; for run ids 5, 5, 7 the third
                        // node stops the loop with "Can't duplicate across runs".
                        Integer firstNodesSchedRep  = selectedNodes[0].getSchedEdge().getSchedNode().getSchedRepId();
                        for( JXTreeNodeSchedNode nextSelectedRootNode: selectedNodes){
                                if( schedRepNodes.contains(nextSelectedRootNode)){
                                        errorMessage =  "Can't duplicate an observing run folder";
                                        break;
                                }
                                
                                if( ! firstNodesSchedRep.equals(nextSelectedRootNode.getSchedEdge().getSchedNode().getSchedRepId() ) ){
                                        errorMessage = "Can't duplicate across runs";
                                        break;
                                }
                                
                                if( nextSelectedRootNode.getParent().isLocked() ){
                                        errorMessage = "Can't duplicate when the parent node is locked.";
                                        break;
                                }
                                
                        }
                }

                return errorMessage;
        }

        @Override
        public boolean canPerform() {
                // The selection here comes from the paster's interactor, while perform reads it
                // from the copier's interactor.
                JXTreeNodeSchedNode [] selectedNodes = ((SchedJXTreeTableInteractor)paster.getInteractor()).getSelectedRootNodes();
                return this.getPreconiditionViolations(selectedNodes) == null;
        }

        public void setCopier(CopyActionPerformer copier) {
                this.copier = copier;
        }
        
        public void setPaster(SchedJXTreeActionPerformer paster) {
                this.paster = paster;
        }

}
