/*
 * Adds the selected OBs and CBs to an execution sequence view after checking each one. The action
 * disables itself and hands the selected unique ids to an IncrementalExecution driven by an
 * IncrementalActionAutomaton; a listener re-enables it when the view's query terminates. The inner
 * class resets its buffers in startOfAction and sorts each id in performStep as duplicate, failed
 * verification, missing, unreadable or accepted. In endOfAction it appends the accepted ids to the
 * view and shows a report of any problems. Calling unsubscribe makes the view drop the listener.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.gui.OTQueueBrowserView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;
import org.renvivel.ohs.phase2.evm.P2PPEvmExecutor;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.TextUtils;

/** 
 * Implements the functionality associated with the FolderView Display frame's <b> Execution Sequence button.
 * An action of this class adds an item to the Execution Sequence. The items can be an OB or a CB.
 */
public class ExecutionSequenceAction extends ActionSuperclass {
    
    private QueueItemsBView dbbQueueItemsView_;
    
    private ObjectContainer folderView_;	

    /**
     * Once true, performStep does nothing and getNumStepsRemaining reports 0.
     */
    private boolean finished_ = false;

    /**
     * Report window shared by all instances; it is cleared before each report is written.
     */
    private static TextDisplayWidget log_ = new TextDisplayWidget("Execution Sequence Report");
    /**
     * Built once when the class is initialized, so every report carries the same timestamp.
     */
    private final static String HEADER = "EXECUTION MESSAGE LOG "+ TextUtils.currentISODateTime()+"(UT)\n" + 
	                                                                 "==================================================\n";
    /**
     * Target view: it receives the accepted ids, answers the duplicate check, and raises the
     * query-terminated event that re-enables this action.
     */
    private OTQueueBrowserView view_;
    private ExecQueryTerminatedListener listener_;


    /**
     * Class constructor. 
     * @param  folderView the FolderView Display frame.
     * @param  title  the action's label as it appears on a button
     */    
    public ExecutionSequenceAction(ObjectContainer folderView, String title, OTQueueBrowserView view) {
        super((JComponent)folderView,title);
	this.folderView_ = folderView;
	this.view_ = view;

	listener_ = new ExecQueryTerminatedListener(this);
	// Registered at construction and kept until unsubscribe is called.
	view_.getView().addQueryTerminatedListener(listener_);

    }
    
    public void actionPerformedImpl(ActionEvent ae)	{
	
	// The action stays disabled until the view's query terminates, except on an empty selection.
	setEnabled(false);

	Long[] ids = folderView_.getAllSelected();

	if (ids == null || ids.length == 0) {

	    JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), 
					  new Object[]{"There are no selected Business Objects ",
						       "Which object should be reported?"}, 
					  "Nothing selected", 
					  JOptionPane.ERROR_MESSAGE);
	    setEnabled(true);
	    return;
	}
	final IncrementalActionAutomaton autom =
	    new IncrementalActionAutomaton(new IncrementalExecution(ids), (JFrame) 
					   folderView_.getTopLevelAncestor(), "Adding to Execution Sequence...");
	
    }


    public void unsubscribe() {

	view_.getView().removeQueryTerminatedListener(listener_);

    }


    private class ExecQueryTerminatedListener implements DbbQueryTerminatedListener {

	private ExecutionSequenceAction action_;

	public ExecQueryTerminatedListener(ExecutionSequenceAction action) {
	    this.action_ = action;
	}
	

	/**
	 * Fires when the view finishes a query, ending the disabled period begun in
	 * actionPerformedImpl.
	 */
	public  void queryTerminatedAction(DbbQueryTerminated qt) {

	    action_.setEnabled(true);

	}

    }




    /**
     * This is a local class implementing the interface IncrementalAction.
     * A <class>IncrementalActionAutomaton</class> is used to drive this 
     * object, in order to remain responsive to user inputs,
     * 
     * @see "IncrementalActionAutomaton, InputBlocker, BlockableEDTAction"
     */
    public class IncrementalExecution implements IncrementalAction {

	private ObjectManager objMgr= ObjectManager.getObjectManager();
	
	private Long[] idLongs_;

	/**
	 * Count of selected ids already present in the view; they are reported by table id.
	 */
	int numDuplicated_ = 0;

	StringBuffer buf_;
	StringBuffer ioErrorBuffer_;
	StringBuffer objNotFoundBuffer_;
	StringBuffer verifyBuffer_;
	
	/**
	 * Accepted unique ids in selection order; the contains check keeps an id selected twice from
	 * being appended twice.
	 */
	Vector setOBIDs_ = new Vector();
	

	public IncrementalExecution(Long[] ids) {
	    this.idLongs_ = ids;
	}
	
	/**
	 * Returns the number of steps remaining after step i,
	 * or 0 once the action is finished.
	 */
	public int getNumStepsRemaining(int i) {
	    
	    // With 5 ids and i = 2, 3 steps remain.
	    int nRemaining = 0;
	    
	    if (!finished_) {
		nRemaining = idLongs_.length - i;
	    }

	    return nRemaining;
	}

	public void startOfAction() {
		    
	    // Resets the counter and buffers so that a report covers only the current run.
	    numDuplicated_= 0;
	    buf_ = new StringBuffer();
	    ioErrorBuffer_ = new StringBuffer();
	    objNotFoundBuffer_ = new StringBuffer();
	    verifyBuffer_ = new StringBuffer();
	    setOBIDs_.removeAllElements();
	}

	public void endOfAction()  {

	    // Unboxes the accepted ids for appendOBs, which is called even when no id was accepted.
	    Long[] a = new Long[setOBIDs_.size()];
	    long[] ids = new long[setOBIDs_.size()];
	    setOBIDs_.copyInto(a);

	    
	    for (int i=0; i < a.length ; i++)
		ids[i] = a[i].longValue();

	    
	    view_.appendOBs(ids);

	    // A report is shown only when at least one id was a duplicate, was missing, was unreadable
	    // or failed verification.
	    boolean boolNonZero = (numDuplicated_ > 0) || (objNotFoundBuffer_.length() > 0) || 
		(verifyBuffer_.length() > 0) || (ioErrorBuffer_.length() > 0);

	    if (boolNonZero) {
		
		log_.clearTextArea();
		
		StringBuffer logBuf = new StringBuffer();
		
		if (numDuplicated_ > 0) {
		    logBuf.append("\n\nThe following OBs/CBs have already been added to the Execution Sequence:\n\n"+buf_.toString()+"\n\n");
		}
		if (ioErrorBuffer_.length() > 0) {
		    logBuf.append("\n\nThe following OBs/CBs have corrupted or missing data \n"+
				  "thus they cannot be added to the Execution Sequence:\n\n"+
				  ioErrorBuffer_.toString() );
		}
		
		if (objNotFoundBuffer_.length() > 0) {
		    
		    logBuf.append("\n\nThe following OBS/CBS no longer exist in the database \n"+
				  "thus they cannot be added to the Execution Sequence:\n\n"+
				  objNotFoundBuffer_.toString() );
		}
		
		if (verifyBuffer_.length() > 0) {
		    logBuf.append("\n\nThe following OBs/CBs failed verification \n"+
				  "thus they cannot be added to the Execution Sequence:\n\n"+
				  verifyBuffer_.toString() );
		}
		
		

		if (logBuf.length() > 0) {
		    log_.setTextArea(HEADER + logBuf.toString());
		    log_.setSize(new Dimension(700, 300));
		    log_.setVisible(true);
		}

	    }

	}

	public void performStep(int ix) {
	    
	    if (!finished_)
		doAppendOBs(idLongs_[ix].longValue());
	}
	

	public void doAppendOBs(long uniqueId)  {

	    int index = -1;

	    // Duplicates are checked against the view here; repeats within the selection itself are
	    // filtered at the setOBIDs_ check.
	    if (view_.containsOB(uniqueId)) {
		numDuplicated_ ++;

		// Every duplicate after the first starts a new line, so table ids 12, 15 and 20 give 12 on
		// the first line, then 15 and 20 each on its own line.
		if (numDuplicated_ >= 2)
		    buf_.append("\n");

		long dbId = Config.getCfg().uniqueToTableId(uniqueId);    
		buf_.append(dbId+ " ");

	    } 
	    else {
		
		Class clazz;
		long tableId = Config.getCfg().uniqueToTableId(uniqueId);

		CalibrationBlock ob;
		
		try {

		    clazz = Config.getCfg().getClassFromId(uniqueId);

		    ObjectManager objMgr = ObjectManager.getObjectManager();
		    objMgr.refreshBusObjRecursive(Media.DBASE, uniqueId, clazz);
		    
		    
		    ob = (CalibrationBlock) objMgr.getBusObj(Media.DBASE, uniqueId, clazz);
		    
		    
		    // A non-empty result from verify means failure: the table id and that text go to the
		    // verification report and the id is not added.
		    String check = ob.verify();
		    
		    
		    if (check.length() > 0) {
			
			verifyBuffer_.append(tableId);
			verifyBuffer_.append(ob.verify());
			
			return;
		    }
		    
		    boolean verifOK = true;
		    
		    String extra = new String();
		    
		    StringBuffer errors = new StringBuffer();
		    StringBuffer technical = new StringBuffer();
		    
		    StringBuffer xenFits = new StringBuffer();
		    
		    // The EVM check runs only when it is configured; if it is configured but not
		    // initialized, the OB fails with an empty detail and is reported as OB/CB followed by
		    // its table id.
		    if (P2PPEvmExecutor.evmConfigured() == true) {
			
			P2PPEvmExecutor exec = P2PPEvmExecutor.getInstance();
			
			if (! exec.isInitialized()) {
			    verifOK = false;

			} else {

			    // This call fills xenFits, whose trimmed text becomes the report detail; the
			    // following call gives the pass or fail result.
			    exec.verify(ob, xenFits, errors, technical);
			    extra = "\n"+ xenFits.toString().trim()+"\n";
			    
			    //----- actual verification 
			    verifOK = exec.verify(ob);
			}
			
			

		    }
		    
		    
		    if (!verifOK) {
			
			verifyBuffer_.append("OB/CB ");
			verifyBuffer_.append(tableId);
			verifyBuffer_.append(extra.toString());
			
			return;
			
			
		    }
		    
		    Long uniqueIdLong = new Long(uniqueId);

		    if (!setOBIDs_.contains(uniqueIdLong) ) {

			
			setOBIDs_.addElement(uniqueIdLong);

		    }
		    
		} catch (ObjectNotFoundException oe) {
		    // A missing object is recorded with its table id and the exception message, one per
		    // line, and is not added.
		    objNotFoundBuffer_.append(tableId+": "+oe.getMessage());
		    objNotFoundBuffer_.append("\n");
		} catch (ObjectIOException ioe) {
		    ioErrorBuffer_.append(tableId+": ");
		    ioErrorBuffer_.append(ioe.getMessage());
		    ioErrorBuffer_.append("\n");
		    return;
		}
	    } // end else (if not already present)
	    
	    
	    
	} // method doAppendOBs
	

    } // Incremental Executuion
    




} // ExecutionSequenceAction
