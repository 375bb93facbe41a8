package org.renvivel.ohs.p2pp.gui.performer;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.SecurityCheckException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.CheckInOutServiceClient;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.performer.SchedJXTreeActionPerformer;
import org.renvivel.ohs.p2pp.app.P2PPApplicationDescriptor;

/**
 * Performer used by the interactor to take action when the 'submit observing run' action has been selected.
 * It submits the selected observing run and shows a message to the user that the USD has been notified.
 *
 */
public class SubmitObsRunActionPerformer extends SchedJXTreeActionPerformer
						   implements ServerDependentPerformer{


    /** The log4j logger*/
    private static final Logger LOG = Logger.getLogger(CheckInReadmeActionPerformer.class);
    private CheckInOutServiceClient checkInOutService; 
    /**
     * Starts true so the action is enabled until a caller reports the server state.
     */
    private boolean isServerReachable = true;
    
    /**
     * Constructor.
     */
    public SubmitObsRunActionPerformer() {
    }

    /**
     * @see org.renvivel.ohs.gui.performer.ActionPerformer#perform()
     */
    public Object perform()  {

	SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) this.getInteractor();
	try {
	    
	    // obtain the selected observing run
	    SchedRep selectedSchedRep = super.getSelectedSchedRep();
	    
	    // submit the run to a remote service that will notify the USD and update the house keeping table.
	    String applicationId = P2PPApplicationDescriptor.getAppName()+" "+P2PPApplicationDescriptor.getAppVersion();
	    // The id passed to the service is the application name and version joined by one space,
	    // for example "P2PP 3.2".
	    checkInOutService.submitRun(selectedSchedRep.getObsRun().getId(), applicationId);
	    
	    // Display a message to indicate successful execution of the action.
	    interactor.showTitledMessage("Submit Observing Run", "USD has been notified that you have submitted your phase 2 material.");
	    
	} catch (SecurityCheckException e) {
	    interactor.displayErrorMessage("Security check error: "+e.getMessage());
	} catch (ServiceException e) {
	    interactor.displayErrorMessage(e.getMessage());
	    
	} catch (Throwable e) {
		 ErrorHandler.handleThrowable(e);
	}
	return null;
    }

    /**
     * @see org.renvivel.ohs.gui.performer.ActionPerformer#canPerform(List<String>)
     */
    public boolean canPerform(List<String> canPerformReasons) {

	// The selection is read before the server flag is checked, so a lookup failure is logged and
	// leaves the list as it was, enabling the action if the list was empty.
	try {
	    SchedRep selectedSchedRep = super.getSelectedSchedRep();
	    if (!isServerReachable) {
		canPerformReasons.add("p2pp server is not reachable");
	    } else if (selectedSchedRep == null) {
	    	canPerformReasons.add("nothing has been selected");
	    }
	} catch (ServiceException e) {
	    LOG.error(e,e);
	}
	return canPerformReasons.isEmpty();
    }



    public void setCheckInOutService(CheckInOutServiceClient checkInOutService) {
        this.checkInOutService = checkInOutService;
    }

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.p2pp.gui.performer.ServerDependentPerformer#setServerReachable(boolean)
	 */
	@Override
	public void setServerReachable(boolean isServerReachable) {
	    this.isServerReachable = isServerReachable;
	}
    
    
    
}
