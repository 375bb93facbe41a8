/*
 * Handles one BOB event for one OB. run records an audit entry, then manageEvent loads the OB,
 * maps the event type text to an OB status, shows it in the status bar and applies updates for
 * ABORTED, EXECUTED and STARTED. Aborted and executed OBs may open a night-report dialog, which
 * the inner StartReport runs later on the Swing event thread. The static canOpenReport flag and
 * startReport reference are shared by all instances so that only one such dialog is started at a
 * time. StartReport resets both when its report finishes or fails.
 */
package org.renvivel.ohs.phase2.apps.ot.icdVcs;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.CalendarWrapper;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.Mask;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.actions.CreateNightReportPerformer;
import org.renvivel.ohs.phase2.apps.ot.configreport.AuditInterface;
import org.renvivel.ohs.phase2.apps.ot.gui.OT;
import org.renvivel.ohs.phase2.apps.ot.interactor.CreateNightAbortConcInteractorGui;
import org.renvivel.ohs.phase2.apps.ot.interactor.CreateNightReportInteractorGui;
import org.renvivel.ohs.phase2.apps.ot.interactor.ObReportData;
import org.renvivel.ohs.phase2.apps.ot.wizard.StructuredMsg;
import org.springframework.context.MessageSource;
import org.springframework.richclient.application.Application;

public class ProcessOBEvents implements	Runnable{
	
	private static Logger LOG = Logger.getLogger(ProcessOBEvents.class);

	private String when; 
	private String  BOBEventType;
	private long obId;
	/**
	 * Shared by all instances. Only startNightReport sets it, never the concatenation path, and
	 * StartReport.run clears it, so non-null means a single-OB report was queued and has not yet
	 * finished.
	 */
	private static StartReport startReport;
	/**
	 * True while no report dialog is pending. It is set to false under its own lock before a
	 * StartReport is queued, and back to true in StartReport's finally block.
	 */
	private  static Boolean canOpenReport = new Boolean(true);//we don't create too  many report dialog gui...
	
	
	/**
	 * Runnable passed to SwingUtilities.invokeLater. It builds a CreateNightReportPerformer for
	 * the OB and runs it, and the interactor type depends on whether a concatenation was aborted.
	 */
	private final class StartReport implements Runnable
	{		
		private ObsBlock ob;
		private Concatenation concatenationAborted = null ;// to identify concatenation that have been aborted in a concatenation chain
		/**
		 * Assigned only in the single-OB branch of run, which is the only path that refreshReport
		 * is reached from.
		 */
		private CreateNightReportInteractorGui interactor;
		
		public StartReport(ObsBlock ob, ProcessOBEvents currentObj,Concatenation concatenationAborted)
		{
			this.ob = ob;
			this.concatenationAborted = concatenationAborted;
		}
		public StartReport(ObsBlock ob, ProcessOBEvents currentObj)
		{
			this.ob = ob;
		}
		
		public void run() {
			 
			try{	
				LOG.warn("openReport  runnable ************************************");
				
				// With an aborted concatenation, the abort interactor gets the whole concatenation
				// plus this OB's id. Otherwise the plain interactor gets a one-element id list
				// holding just this OB.
				if(concatenationAborted!= null){// if concatenation was aborted then extract the obs executed before and report on them as if finished 
					CreateNightReportPerformer performer = new CreateNightReportPerformer();
					CreateNightAbortConcInteractorGui interactor =  new  CreateNightAbortConcInteractorGui();
					interactor.setConcatenation(this.concatenationAborted);
					performer.setInteractor(interactor);
					performer.setPhase2Service(QueueManager.getObController().getPhase2Service());
					interactor.setObId(ob.getObId());
					LOG.warn("openReport  before perform ************************************");					
					performer.perform();
				} else{
					CreateNightReportPerformer performer = new CreateNightReportPerformer();
					interactor =  new  CreateNightReportInteractorGui();				
					performer.setInteractor(interactor);
					performer.setPhase2Service(QueueManager.getObController().getPhase2Service());
					Integer[] obIdList = new Integer[1];
					obIdList[0] = ob.getObId();				
					interactor.setObIdList(obIdList);
					LOG.warn("openReport  before perform 1 ************************************");					
					performer.perform();
				}
			}catch(Exception ex){
				LOG.warn("", ex);
				Thread.interrupted();
			} finally{
				// Runs whether perform succeeds or throws. A failed report therefore cannot leave
				// canOpenReport false, which would block every later automatic report.
				synchronized(ProcessOBEvents.canOpenReport){
					ProcessOBEvents.canOpenReport = true;
					ProcessOBEvents.startReport = null;
				}
				
			}
			
		}
		/**
		 * Called by startNightReport while this report is still pending. It updates the existing
		 * dialog's status message and propagate panel instead of opening a second dialog, and
		 * ignores both arguments.
		 */
		public void refreshReport(ObsBlock ob, ProcessOBEvents processOBEvents) {
			interactor.updateReportStatusMessage();
			interactor.enablePropagatePanel();			
		}

	}
		
	/**
	 * BOBEventType is the raw event type text later mapped by OBStatus.bobStatusToObsBlockStatus.
	 * when is the event time as an ISO date string, and may be null or empty.
	 */
	public ProcessOBEvents(long obId,String BOBEventType, String when){
		this.BOBEventType = BOBEventType;
		this.obId = obId;
		this.when =  when;
	}
	
	public void run() {
		LOG.debug("run ProcessOBEvents");
		// The audit entry is written before processing, so it is recorded even when manageEvent
		// throws. Any exception from manageEvent is only logged.
		QueueManager.getAudit().record(AuditInterface.AuditCategory.OB_EVENTS_CATEGORY.getName(), String.valueOf(obId));
		try {			
			manageEvent();
		} catch (Exception ex) {
			LOG.warn("", ex);			 
			Thread.interrupted();
		} 
				
	}
	
	/**
	 * Updates the status of the OB in the message bar;
	 * if obId is not found a warning message is displayed instead.
	 * @param newStatus status to update
	 * @param obId to update
	 * @param notFound true if obId was not found
	 */
	public void updateStatusBarMessage(OBStatus.Status newStatus,long obId, boolean notFound) {
		// The text comes from the application MessageSource with two parameters: the
		// String.valueOf form of the status, and the id padded to at least three digits. obId 7
		// gives "007" while 1234 stays "1234", and a null status shows as "null".
		MessageSource msgSrc = (MessageSource)Application.services().getService(MessageSource.class);
		String messageKey = "eventMessage";
		int severity = StructuredMsg.SEVERITY_INFO;
		if (notFound){
			messageKey = "eventMessage.noOBId";
			severity = StructuredMsg.SEVERITY_WARN;
		}
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(String.valueOf(newStatus));
		NumberFormat formatter = new DecimalFormat("000");
		paramList.add(formatter.format(obId));
		final String messageStr = msgSrc.getMessage(messageKey, paramList.toArray(new Object[paramList.size()]), Locale.getDefault());
		StructuredMsg msg = new StructuredMsg(messageStr, severity);
		QueueManager.getOT().getObDetailView().setBarValue(msg);
		
	}

	public void  manageEvent() throws ServiceException, ObjectIOException, ParseException
	{		

		LOG.info("run ");
		// The autopromptOnExec preference, true by default, decides whether aborted or executed
		// OBs open a night report automatically.
		Boolean autopromtOfReport = OT.getPrefs().getBoolean("autopromptOnExec", true);
		ObsBlock ob = QueueManager.getObController().loadOBLight((int)obId);
        OBStatus.Status status = OBStatus.bobStatusToObsBlockStatus(BOBEventType);
        
        // The status bar is updated before the null-status check, so an unrecognized event type
        // still shows a message. An unknown OB id shows the warning variant and stops here.
        if(ob == null){
			updateStatusBarMessage(status,obId,true);

    		return;
        }else{
			updateStatusBarMessage(status, obId, false);
        }
        
        	LOG.warn("run***************************** " + obId);

        if(status == null){
        	LOG.warn("Message not recognized:" + BOBEventType+ " status mapped to null");
        	return;
        }
        ob.setStatus(status);
		// Computed once because every notifyUpdateOBStatus call below uses this same event time.
		Date time =generateEventTime(when);
		
		// An aborted OB gets grade X, is saved and listeners are notified. With autoprompt on, an
		// OB whose parent is a Concatenation gets one concatenation report instead of a single-OB
		// report.
		if(status.equals(org.renvivel.ohs.core.utilities.OBStatus.Status.ABORTED) )
		{	           
			ob.setObsGrade("X");
            QueueManager.getObController().updateObLight(ob);
            LOG.debug("run ProcessOBEvents  aborted");
            QueueManager.notifyUpdateOBStatus(ob.getObId(), status.toString(),time);	
            LOG.warn("run ProcessOBEvents  aborted************************************");	            
       		
    		if(autopromtOfReport )
    		{
    			//in case OB being part of a concatenation, check where in the chain to initiate phase II, only 1 report created for the chain
    			SchedNode parent = QueueManager.getObController().loadParent(ob.getObId());
    			if(parent!= null &&  parent instanceof Concatenation )
    			{
    				LOG.warn("run concatenation  aborted************************************");
    				startNightConcatentation(ob,(Concatenation)parent);
    				return;
    			}		            		
    			LOG.warn("run NOT concatenation OB  aborted************************************");
            	startNightReport(ob);
           }
		}else if(status.equals(org.renvivel.ohs.core.utilities.OBStatus.Status.EXECUTED) )
		{	
   			// An executed OB leaves the execution sequence, gets grade "?" and is saved, audited
   			// and notified. Then every one of its masks has its execution count raised.
   			QueueManager.deleteOBFromExecSequence((int)obId);
			ob.setObsGrade("?");
            QueueManager.getObController().updateObLight(ob);
            QueueManager.getAudit().record(AuditInterface.AuditCategory.NOTIFY_OB_UPDATE_CATEGORY.getName(), String.valueOf(ob.getStatus()));
            QueueManager.notifyUpdateOBStatus(ob.getObId(), ob.getStatus().toString(),time);
            SchedRep schedRep = QueueManager.getObController().getPhase2Service().findSchedRepLight(ob.getSchedRepId());
            
            addMaskInfoOBs( ob);

            // The isEngineeringOB branch takes precedence, so such OBs never open a night report
            // even with autoprompt on.
            if( isEngineeringOB(schedRep) )
            {
            	taskForEngineeringOB( schedRep, ob, time);
           	            	
            }
		    else if(autopromtOfReport )
           {
            	startNightReport(ob);
           }
		}
		else if(status.equals(org.renvivel.ohs.core.utilities.OBStatus.Status.STARTED) )
		{
			// With no event time, when is replaced by the ISO form of time, which
			// generateEventTime set to the current calendar time. That value is then turned into
			// the stored start time.
			if (when == null || when.trim().length() == 0)
				when = Convert.dateToIsoDate(time);
			long startedTime = Convert.ISOdateToLong(when);
			ob.setStartedTime(startedTime);
            QueueManager.getObController().updateObLight(ob);
            QueueManager.notifyUpdateOBStatus(ob.getObId(), ob.getStatus().toString(),time);
		}
		else		
		{
			// Any other mapped status is set on the OB but not saved in this branch. Listeners are
			// still notified with it.
			LOG.warn("Message not recognized:" + BOBEventType);
            QueueManager.notifyUpdateOBStatus(ob.getObId(), ob.getStatus().toString(),time);
		}
	}

	/**
	 * Loads every mask attached to the OB and saves each one with its execution count raised by
	 * one, so a count of 2 becomes 3. An OB with no masks changes nothing.
	 */
	private void addMaskInfoOBs(ObsBlock ob) throws ServiceException
	{
        //update mask information here
         Map<Integer,Mask> maskMap = QueueManager.getObController().getPhase2Service().loadMasks(ob);
         Collection<Mask> masks = maskMap.values();
         for(Mask mask : masks)
        {
                mask.setExecCount(mask.getExecCount().intValue()+1);
                QueueManager.getObController().getPhase2Service().updateMask(mask);
        }		
	}

	private boolean isEngineeringOB(SchedRep schedRep)
	{
		// True when the programme id contains the literal "60.A-" anywhere, not only at the start.
		boolean isEngineeringOB = schedRep.getProgid().contains("60.A-");
		return isEngineeringOB;
	}
	
	/**
	 * Overrides the EXECUTED status just saved: the OB becomes MUST_REPEAT with grade X and is
	 * saved again. Listeners get report data carrying grade X and an internal comment naming the
	 * programme id.
	 */
	private void taskForEngineeringOB(SchedRep schedRep, ObsBlock ob, Date time) throws ServiceException
	{
		ob.setStatus(OBStatus.Status.MUST_REPEAT);
		ob.setObsGrade("X");
        QueueManager.getObController().updateObLight(ob);
		
		ObReportData obData = new ObReportData();
		obData.setGrade("X");
		obData.setInternalComment("Automatic classification to (M)ust repeat for Observatory Program Id:"+ schedRep.getProgid());
		
        QueueManager.notifyUpdateOBStatus(ob.getObId(), ob.getStatus().toString(),obData,time);
		
	}
	
	/**
	 * Parses the ISO event time, falling back to the current calendar time when when is null,
	 * empty or fails to parse; the fallback after a parse failure is logged as a warning.
	 */
	private synchronized Date generateEventTime(String when)
	{
		Date time = null;
		if(when==null || when.length()==0){
			time = CalendarWrapper.getCalendarTime();
			LOG.info("time entry empty. used system time");
		} else{				
			try
			{
				time =  CalendarWrapper.generateDateFromISODate(when);
			}
			catch (ParseException pe)
			{
				time =  CalendarWrapper.getCalendarTime();
				LOG.warn("time could not be retrieved from the BOB infrastructure. used system time");
			}			
		}
		return time;
	}
	
	
	// different node type belonging into a concatentation  message rceived by the Event Listener.
	private void startNightConcatentation(ObsBlock ob,  Concatenation concat)
	{
        // Starts a concatenation report only if no report is pending, and drops the event
        // otherwise. It leaves startReport null, so later events cannot refresh this dialog
        // through refreshReport.
        synchronized(canOpenReport)
        {
                if(canOpenReport)
                {
            		LOG.warn("openReport concat************************************");
                        canOpenReport = false;
                        SwingUtilities.invokeLater(new StartReport(ob, this, concat));
                }
        }
	}
		       					
    private void startNightReport(ObsBlock ob) throws ServiceException
    {
    	
        // If no report is pending, it records and queues a single-OB report. Otherwise, when a
        // single-OB report is pending and this OB's parent is a Concatenation, the pending dialog
        // is refreshed. In every other case the event opens nothing.
        synchronized(canOpenReport)
        {
                if(canOpenReport)
                {
                        canOpenReport = false;
                        startReport =new StartReport(ob, this);
                        SwingUtilities.invokeLater(startReport);
                }
                else
                {
                    SchedNode parent = QueueManager.getObController().loadParent(ob.getObId());
                    
                    if(startReport!= null &&  parent!= null &&  parent instanceof Concatenation )
                    {
                    	startReport.refreshReport(ob, this);
                    }
                }
        }
    }
    
}
