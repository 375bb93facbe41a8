package org.renvivel.ohs.p2pp.gui.performer;

import org.apache.log4j.Logger;
import org.renvivel.ohs.domain.phase2.EphemerisFile;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.UiUtils;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.performer.SchedJXTreeActionPerformer;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;

/**
 * Performer that displays an ephemeris file associated to an OB in a text dialog. This is the 
 * performer called by the P2PP interactor when the ViewEphemeris action is selected.
 * It will obtain and display the ephemeris file data associated with the ob that has been selected.
 *
 */
public class ViewEphemerisFileActionPerformer extends SchedJXTreeActionPerformer{
	
	
	/** The log4j logger*/
    private static Logger LOG=Logger.getLogger(ViewEphemerisFileActionPerformer.class);

	/**
	 * Constructor.
	 */
	public ViewEphemerisFileActionPerformer() {
	}

	
	
	/**
	 * @see org.renvivel.ohs.gui.performer.ActionPerformer#perform()
	 */
	public Object perform() {

		SchedJXTreeTableInteractor interactor=(SchedJXTreeTableInteractor)getInteractor();
		try {
			
			// obtain the selected ob node
            ObsBlockNode obNode=interactor.getSelectedObsBlockNode();
            // obtain the ob
            ObsBlock ob=getObsBlockService().findById(obNode.getObId());
            // display the ephemeris file in a pop up dialogue
            if(ob!=null) {
            	EphemerisFile ef=ob.getEphemerisFile();
            	// ef is used without a null check, so an OB with no ephemeris file object would
            	// throw here; that exception is logged and passed to the error handler.
            	if(ef.getFileData()!=null) {
            		interactor.displayTextDialog(ef.getFileName(),ef.getFileData());	
            	} else {
            		interactor.displayTitledWarning("No Ephemeris file","There is no Ephemeris file attached to this OB");
            		// The text dialog is hidden so an earlier file is not left on screen next to
            		// the warning.
            		UiUtils.hideTextDialog();
            	}
            	
            }
            
        } catch (Throwable e) {
        	 LOG.error(e,e);ErrorHandler.handleThrowable(e);
        }
		return null;
	}


	/* (non-Javadoc)
	 * @see org.renvivel.ohs.gui.performer.SchedJXTreeActionPerformer#canPerform()
	 */
	public boolean canPerform() {
				
		SchedJXTreeTableInteractor interactor=(SchedJXTreeTableInteractor)getInteractor();
		JXTreeNodeSchedNode[] nodes=interactor.getSelectedNodes();
		// Enable this only if a Ob is selected that has an ephemeris file
		if(nodes==null || nodes.length!=1) return false;
		if(areObsObsBlockType(nodes)) {
			JXTreeNodeObsBlock obNode=(JXTreeNodeObsBlock) nodes[0];
			SummaryObsBlock summary=obNode.getSummaryObsBlock();
			if(summary.getEphemerisFile()!=null && summary.getEphemerisFile().length()>0) return true;
		}
		return false;
	}

}
