/*
 * Loads the observable OBs for a set of queues through a Phase2Service and reports progress by
 * delegating to an internal ProgressModelDefault. loadOB resets progress to its minimum and calls
 * load. A ServiceException is turned into an error message, and loadOB then returns null; an
 * ObjectIOException propagates to the caller. load also stores the instrument list from the
 * service result in OTAppConfig. setPhase2Service has to be called before any load.
 */
package org.renvivel.ohs.orang;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.ProgressModel;
import org.renvivel.ohs.core.gui.widgets.ProgressModelDefault;
import org.renvivel.ohs.core.gui.widgets.ProgressModelListener;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.domain.phase2.ObsBlockTargetConstraintInfo;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.util.ObListContainer;

public class OBInfoLoader implements ProgressModel  {
	
    private Phase2Service phase2Service; 
	
	protected static Logger LOG = Logger.getLogger(OBInfoLoader.class);

	/**
	 * Cleared at the start of every load, together with runIndexes_.
	 */
	private Hashtable<Long, Integer> obIndexes_ = new Hashtable<Long, Integer>();
	
	private Hashtable<Long,Vector<Integer>> runIndexes_ = new Hashtable<Long,Vector<Integer>>();
	
	/**
	 * Class that encapsulates data and methods to support background JProgressBars 
	 */
	private ProgressModelDefault progressModel = 
		new ProgressModelDefault(1,5,"Loading OB...");

	

	
	/**
	 * Returns an empty list, not null, when no queues are given; ServiceException and
	 * ObjectIOException propagate to loadOB.
	 */
	protected List<ObsBlockTargetConstraintInfo> load(QueueInfo[] queues) 
	    /*
		 * find all observable OBs in the given queues
		 */
	
		throws ObjectIOException,ServiceException {
		
		clearData();
				
		List<ObsBlockTargetConstraintInfo> obList =
		    new ArrayList<ObsBlockTargetConstraintInfo>();

		// Only the length of this array is used, so the branch depends solely on how many queues
		// were passed.
		String[] queueNames = new String[queues.length];
		
		if (queueNames.length>0) {

			// Asks only for OBs whose status is in the observable status list.
			ObListContainer result = phase2Service.findObsBlockTargetConstraintInfo(
					queues,
			        OBStatus.Status.statusObservableList);

			obList=result.getObList();

			String[] instrumentList = result.getInstrumentList();
						
			// Stored as application-wide state, so every reader of OTAppConfig sees the
			// instruments from the most recent load.
			OTAppConfig.setInstrumentRankList(instrumentList);
			
			// Advances progress by one step after the service call returns.
			setValue(getValue()+1);
			
		} else {

			// An empty queue list is not an error: it triggers a warning, and the empty list
			// created above is returned.
			ErrorMessages.announceWarn("Queue list is empty");

		}

		return obList;

	}

	private void clearData() {

		runIndexes_.clear();
		obIndexes_.clear();

	}
	
	
	public List<ObsBlockTargetConstraintInfo> loadOB(QueueInfo[] queueNames) throws ObjectIOException {

		// Resets progress on each call so listeners see a new run start from the minimum.
		setValue(getMinimum());

		List<ObsBlockTargetConstraintInfo> obContainerList = null;
		
		try {
			
			obContainerList = load(queueNames);
			
		} catch (ServiceException e) {
			
			// The service error is reported to the user, and obContainerList stays null, so
			// callers must handle a null result.
			ErrorMessages.announceError(null, "cannot load obs", e);
			
		}
		
		return obContainerList;


	}

	
	
	/*
	 * Methods to support ProgressModel interface -----------------------------
	 */
	
	@Override
	public int getMaximum() {
		// Each ProgressModel method forwards to progressModel, so listeners registered on this
		// loader see the progress updates made by load and loadOB.
		return progressModel.getMaximum();
	}

	@Override
	public int getMinimum() {
		return progressModel.getMinimum();
	}

	@Override
	public int getValue() {
		return progressModel.getValue();
	}

	@Override
	public void setMaximum(int max) {
		progressModel.setMaximum(max);

		
	}

	@Override
	public void setMinimum(int min) {
		progressModel.setMinimum(min);

		
	}

	@Override
	public void setValue(int value) {
		progressModel.setValue(value);

		
	}

	@Override
	public String getMsg() {
		return progressModel.getMsg();
	}

	@Override
	public void setMsg(String msg) {
		progressModel.setMsg(msg);
		
	}
	
	@Override
	public void addChangeListener(ProgressModelListener l) {
		progressModel.addChangeListener(l);
		
	}

	@Override
	public void removeChangeListener(ProgressModelListener l) {
		progressModel.removeChangeListener(l);
		
	}

	public Phase2Service getPhase2Service() {
        return phase2Service;
    }

    /**
     * Must be set before loadOB, because load calls this service without a null check.
     */
    public void setPhase2Service(Phase2Service phase2Service) {
        this.phase2Service = phase2Service;
    }

	
}
