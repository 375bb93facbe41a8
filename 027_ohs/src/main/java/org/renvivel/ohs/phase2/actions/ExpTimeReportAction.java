/*
 * Builds a text report of exposure and execution times for the observation blocks in a container,
 * taken from either the selection or the whole folder. The report is shown in one window that
 * every action instance shares. actionPerformedImpl collects the ids and runs an IncrementalReport
 * under IncrementalActionAutomaton. startOfAction writes the header and each performStep calls
 * doExpTime to append a fixed-width row or record a failure. endOfAction then adds the totals and
 * the failure sections and displays the buffer.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.evm.EVMException;
import org.renvivel.ohs.evm.EvmExecutorImpl;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/** This class implements actions to be performed on the observation blocks selected
 * in the User Interface for Execution Time Report
 */
public class ExpTimeReportAction extends ActionSuperclass {

    /** Many display messages pad the OBId. Set this padding. */
    private static final int ID_PADDING = 9;
    
    /** Times (both stored in db and during execution) can be much longer than 24 hours
     * require additional padding.
     */
    private static final int EXTIME_PADDING = 15;
    
    /** The padding for center items on the header */
    private static final int HDING_PADDING = 59;
    
    /** Many display messages pad the Observing Run Id. Set this padding. */
    private static final int OBSRUN_ID_PADDING = 14;

    /** The message window where store the execution time report */
    private static TextDisplayWidget fileMenu_ = new TextDisplayWidget("Execution Time Report");

    /** The container folder */    
    protected ObjectContainer folderView_;
    
    /** Flag set if the action must affect all the items */
    protected boolean folder_;


    /** Constructor.
     * @param folderView    the container folder
     * @param folder    true if the action must affect all the items
     * @param name  the action name
     */
    public ExpTimeReportAction(ObjectContainer folderView, boolean folder, String name) {
        // The container's top-level ancestor must already be a JFrame when the action is built, or
        // this cast throws a ClassCastException.
        super((JFrame)folderView.getTopLevelAncestor(), name );
        folderView_ = folderView;
        folder_ = folder;
    }


    /** Constructor.
     * @param folderView    the container folder
     * @param comp  the parent component
     * @param folder    true if the action must affect all the items
     * @param name  the action name
     */
    public ExpTimeReportAction(ObjectContainer folderView, JComponent comp, boolean folder, 
                                                                        String name) {
        super(comp, name);
        folderView_ = folderView;
        folder_ = folder;
    }


    /** Execute the report request */
    public void actionPerformedImpl(ActionEvent evt) {
        // set up the selection in the viewing object
        Long[] idLongs = null;
        // folder_ chooses between the current selection and every item in the container.
        if(!folder_)// Selection of OBs
            idLongs = folderView_.getAllSelected();
        else // Entire folder
            idLongs = folderView_.getAll();
        // The ids are passed through ObjUtils.uniqueOccurrences and cast back to Long[] before the
        // emptiness check.
        idLongs = (Long[])ObjUtils.uniqueOccurrences(idLongs);
        // With nothing to report, an error dialog is shown instead of the report and no automaton
        // is started.
        if ((idLongs == null) || (idLongs.length <= 0)) {
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                                          new Object[]{"There are no selected business objects"," ",
                                          "You must first select business objects to report on."},
                                          "Nothing selected", JOptionPane.ERROR_MESSAGE);
            return; 
        }
        // The automaton's parent is the container's top-level ancestor, which must be a JFrame.
        new IncrementalActionAutomaton(new IncrementalReport(idLongs), 
                                   (JFrame)folderView_.getTopLevelAncestor(), "Reports...");
    }


    /** IncrementalReport class implement the interface IncrementalAction
     */
    public class IncrementalReport implements IncrementalAction {
    	
        /** The list of the object ids to report on */
        private Long[]     idLongs_;
        
        /** The container obs class */   
        private Class       objType_;
        
        /** The media where the obs are stored */
        private Media       device_;
        
        /** Total exposure time expressed in seconds */
        private int         totExpTime_;
        
        /** Total execution time expressed in seconds */
        private int         totExecTime_;
        
        /** Number of processed objects */
        private int         numProcessed_;
        
        /** Number of failed items */
        private int         failedVerify_;
        
        /** The list of the failed items */
        private Vector<String>  failedOBs_;
        
        /** The list of the failed script items */
        private Vector<StringBuffer>  failedExecScriptOBs_;
    	/**
    	 * Holds the report text for the whole run: the header from startOfAction, one row per
    	 * reported block from doExpTime and the footer from endOfAction. It is never cleared, so
    	 * each run needs a fresh IncrementalReport, which actionPerformedImpl creates.
    	 */
    	StringBuffer buf = new StringBuffer();

	
    	/** Constructor.
    	 * @param idLongs	the list of the object ids to report on
    	 */
        public IncrementalReport(Long[] idLongs) {
            idLongs_ = idLongs;
        }
  		
  		
        /** Returns the number of steps remaining */
        public int getNumStepsRemaining(int counter) {
            // Counts with ObjUtils.howManyNotNull over idLongs_ and the current counter;
            // performStep also skips null ids.
            return ObjUtils.howManyNotNull(idLongs_, counter);
        }
	
        /** Create the report header */
        public void startOfAction() {
                
            // Counters and failure lists are reset here rather than in the constructor, so they
            // cover only this run. The shared window is cleared and hidden so an earlier report is
            // not shown while this one is built.
            failedOBs_ = new Vector<String>();
            failedExecScriptOBs_ = new Vector<StringBuffer>();
            fileMenu_.clearTextArea();
            fileMenu_.setVisible(false);
                
            totExpTime_ = 0;
            totExecTime_ = 0;
            numProcessed_ = 0;
            failedVerify_ = 0;
            buf.append("OB Execution Time Report ("+TextUtils.currentISODateTime()+"(UT))\n");
            buf.append("==================================================\n");
            buf.append("\n");
            // The header columns are fixed text, and the rows written in doExpTime pad their
            // fields to line up under them.
            buf.append("  Programme Id        Id | OB Name                           Exposure Time"
                                                                            +"       Execution Time\n");
            buf.append(" --------------   --------------------------------           -------------"
                                                                            +"       --------------\n");               
        }


        /** Create the report footer */
        public void endOfAction() {
            String expTotal;
            String execTotal;
            int i;
	                
            // The totals line is written only when at least one row was printed. The dash line
            // follows 59 spaces (HDING_PADDING). The Totals line is the 8 characters of '  Totals'
            // plus 48 spaces and 2 more, 58 in all. Each total is then right-aligned in 15
            // characters (EXTIME_PADDING), so a 10-character total gets 5 leading spaces.
            if (numProcessed_ > 0) {
                expTotal = Convert.secToHHMMSS(totExpTime_);
                execTotal = Convert.secToHHMMSS(totExecTime_);
                buf.append("\n");
                for (i = 0; i < HDING_PADDING; i++) // pad
                    buf.append(" ");
                buf.append("  -------------       --------------\n");
                buf.append("  Totals");
                for (i = 0; i < HDING_PADDING-11; i++) // pad
                    buf.append(" ");
                buf.append("  ");
                for (i = 0; i < EXTIME_PADDING-expTotal.length(); i++)
                    buf.append(" ");
                buf.append(expTotal+"     ");
                for (i = 0; i < EXTIME_PADDING-execTotal.length(); i++)
                    buf.append(" ");
                buf.append(execTotal+"\n");
            }
                
            // failedOBs_ holds each failed block's line as separate fragments, so appending them
            // in order rebuilds one line per block.
            if (failedVerify_ > 0) {
                buf.append("\n\n==================================================\n");
                buf.append("\n"+failedVerify_+" Failed Verification\n");
                if (failedOBs_.size() > 0) {
                    buf.append("\n");
                    for (i = 0; i < failedOBs_.size(); i++)
                        buf.append(failedOBs_.elementAt(i));
                }
            }
                
            // Holds one prebuilt line per block that had no execution-time calculator or whose
            // calculation threw EVMException.
            int failedExecScr = failedExecScriptOBs_.size();
            if (failedExecScr > 0) {
                buf.append("\n\n==================================================\n");
                buf.append("\n"+failedExecScr+" OBs required Execution Time Scripts that were missing or contained errors\n");
                if (failedExecScr > 0) {
                    buf.append("\n");
                    for(i=0; i<failedExecScr; i++)
                        buf.append(failedExecScriptOBs_.elementAt(i));
                }
            }
		                
            // Shown when no block produced a row, whether the ids failed to load, failed
            // verification or lacked execution-time scripts.
            if (numProcessed_ <= 0) 
                buf.append("\nUnable to report on any of the selected ob's\n");
		                
            buf.append("\n\n==================================================\n");
	                
            // The shared window is filled, sized to 725 by 400 and shown only once every step has
            // finished.
            fileMenu_.setTextArea(buf.toString());
            fileMenu_.setSize(new java.awt.Dimension(725, 400));
            fileMenu_.setVisible(true);
        }

        /**
         * Null entries in the id array are skipped; the others are unboxed for doExpTime.
         */
        public void performStep(int counter) {
		// retrieve the obs block object
            if (idLongs_[counter] != null)
                doExpTime(idLongs_[counter]);
        }

        /**
         * Loads one block and either appends a report row to buf, adding its times to the totals,
         * or records the block in one of the failure lists. Load and I/O errors are announced and
         * the block is skipped. Runtime exceptions are printed and rethrown to the caller, and any
         * other exception is printed and swallowed.
         */
        public void doExpTime(long id) {
              
            CalibrationBlock obj;
            String failedOBsName = "";
            boolean noExecTimeAvailable = false;
            int i;
            long obid = 0L;

            try {	   
                // Both the media and the class come from the id, so a block outside the database
                // is loaded from its own media. The result must be a CalibrationBlock.
                device_ = Config.getCfg().getMediaFromId(id);
                objType_ = Config.getCfg().getClassFromId(id);
                ObjectManager objMgr = ObjectManager.getObjectManager();
                obj = (CalibrationBlock)objMgr.getBusObj(device_, id, objType_);
                i = 0;
                int padlen = 0;
                String obsName = obj.getObsRun().getName();
                // The run id is the run name up to the first '/'. A name without '/' makes
                // substring throw a StringIndexOutOfBoundsException, which the RuntimeException
                // handler prints and rethrows.
                String obsId = obsName.substring(0, obsName.indexOf('/'));
                // This value pads the run id on the left in the printed row, so a 10-character run
                // id gets 4 spaces. Only the failure branches replace it before it is used.
                padlen = OBSRUN_ID_PADDING - obsId.length();
                long dbaseId = obj.getDbaseId();
                
                //Check if ET1 execution time calculator and Instrument Execution Time calculator
                //are available 
                if (EvmExecutorImpl.evmConfigured()){
                	EvmExecutorImpl evm = EvmExecutorImpl.getInstance();
                	Instrument inst = InstrumentList.getInstance().getInstrument(obj.getOd().getInstrument(), obj.fetchIPVersionFromOd());
                	if( (evm.isInitialized()) && (!inst.hasExecTimeCalc()) )
                		noExecTimeAvailable = true;
                }else{
                	noExecTimeAvailable = true;
                }

                // The block is listed with the execution-time script failures; it is not printed
                // as a row and not counted in the totals.
                if (noExecTimeAvailable) {
                	StringBuffer buf1 = new StringBuffer();
                	buf1.append(" ");
                	buf1.append(obsId);
                	buf1.append("  ");
                	padlen = getPadLen(dbaseId);
                	// getOBId returns the id to show and also appends padlen spaces to failedOBs_.
                	obid = getOBId(obid, padlen, dbaseId);
                	
                	buf1.append(new Long(obid).toString());
                	buf1.append("  ");
                	buf1.append(obj.getName());
                	buf1.append("\n");
                	failedExecScriptOBs_.addElement(buf1);
                }  else if (obj.verify().length() > 0) {
				        // if verify fails 
                    failedOBs_.addElement(" ");
                    failedOBs_.addElement(obsId);
                    failedOBs_.addElement("  ");
                    padlen = getPadLen(dbaseId);
                    obid = getOBId(obid, padlen, dbaseId);
                    
                    failedOBs_.addElement(new Long(obid).toString());	                                     failedOBs_.addElement("  ");
                    failedOBs_.addElement(obj.getName());
                    failedOBs_.addElement("\n");
                    failedVerify_++;
                } else {
                	// calculate the execution times
                	try {
                		EvmExecutorImpl evm = EvmExecutorImpl.getInstance();
                		// The EVM computes the execution times before getExecutionTime is read
                		// below, and the block is then marked as up to date.
                		evm.calculateETCS(obj );

                		obj.setExecTimeUpToDate(true);
                		i=0;
                	} catch (EVMException e) {
                	    // A calculation error files the block with the script failures and returns
                	    // at once, so no row is printed and numProcessed_ stays unchanged.
                	    StringBuffer buf1 = new StringBuffer();
                        buf1.append(" ");
                        buf1.append(obsId);
                        buf1.append("  ");
                        padlen = getPadLen(dbaseId);
                        obid = getOBId(obid, padlen, dbaseId);
                        
                        buf1.append(new Long(obid).toString());
                        buf1.append("  ");
                        buf1.append(obj.getName());
                        buf1.append("\n");
                        failedExecScriptOBs_.addElement(buf1);
                        return;
                	}

                	// print it
                	for (i = 0; i < padlen; i++) // pad front
                		buf.append(" ");
                	buf.append(obsId);
                	buf.append("  ");
                	padlen = 0;
                	// The id column is ID_PADDING (9) minus the id's digit count wide, plus 2 for
                	// blocks not on the database media. For example, database id 12345 gets 4
                	// spaces, and a zero id leaves a blank column of 9 spaces.
                	if (dbaseId != 0) {
                		padlen = ID_PADDING - new Long(dbaseId).toString().length();
                		if (!device_.equals(Media.DBASE))
                			padlen += 2;
                	} else
                		padlen = ID_PADDING;
                	for (i = 0; i < padlen; i++) // pad front
                		buf.append(" ");
                	// Database blocks show their id unchanged; blocks on other media have it
                	// converted with uniqueToTableId.
                	if (dbaseId != 0) {
                		obid = 0;
                		if (device_.equals(Media.DBASE))
                			obid = dbaseId;
                		else
                			obid = Config.getCfg().uniqueToTableId(dbaseId);
                		buf.append(new Long(obid).toString());
                	}

                	buf.append(" ");
                	String name = null;
                	padlen = 0;
                	// Names longer than the configured maximum are cut to that length, and shorter
                	// ones are padded with spaces to exactly that length, keeping the time columns
                	// aligned.
                	int nameLen = Config.getCfg().getMaxNameLength();
                	if (obj.getName().length() > nameLen) 
                		name = obj.getName().substring(0, nameLen);
                	else 
                		name = obj.getName();
                	buf.append(name);
                	if (obj.getName().length() < nameLen)
                		padlen = (nameLen)-name.length();
                	for (i = 0; i < padlen; i++) // pad back
                		buf.append(" ");
                
                	int execTime = obj.getExecutionTime();
                	// Exposure time is formatted and right-aligned in EXTIME_PADDING characters
                	// without any range check.
                	String xTime = Convert.secToHHMMSS(obj.getExposureTime());
					
                	for (i = 0; i < EXTIME_PADDING-xTime.length(); i++)
                		buf.append(" ");
                	buf.append(xTime);
                
                	buf.append("     ");
                	// Execution times below zero or above 86399 seconds (a full day or more) are
                	// shown as the fixed text -23:59:59.000 instead of being formatted.
                	if ((execTime >= 0) && (execTime <= 86399))
                		xTime = Convert.secToHHMMSS(execTime);
                	else
                		xTime = "-23:59:59.000";
                	for (i = 0; i < EXTIME_PADDING-xTime.length(); i++)
                		buf.append(" ");
                	buf.append(xTime); 
                	buf.append("\n");

                	totExpTime_ += obj.getExposureTime();
					
                	// An out-of-range execution time subtracts 86399 from the running total
                	// instead of adding its value, so a total of 100 becomes -86299.
                	if((execTime >= 0) && (execTime <= 86399)) 
                		totExecTime_ += execTime;
                	else
                		totExecTime_ = totExecTime_ - 86399;

                	// Counted only when a row was printed; endOfAction uses this count to decide
                	// whether the totals appear.
                	numProcessed_++;

                }
            }
            catch (ObjectNotFoundException e) {
                ErrorMessages.announceNoObject(folderView_.getTopLevelAncestor(), e);
            }
            catch (ObjectIOException e) {
                ErrorMessages.announceIOError(folderView_.getTopLevelAncestor(), e);
            }catch (RuntimeException e){
            	e.printStackTrace();
            	throw e;
            }
            catch (Exception e){
            	e.printStackTrace();
            }
        }

		  
        /**
         * Gives the id padding width used for failure lines: ID_PADDING minus the digit count of a
         * non-zero id. So 12345 gives 4 and 0 gives 9, and an id of more than 9 digits gives a
         * negative value, which produces no padding.
         */
        public int getPadLen(long dbaseId) {
            int padlen;
            if (dbaseId != 0L)
                padlen = ID_PADDING - new Long(dbaseId).toString().length();
            else
                padlen = ID_PADDING;
            return padlen;
        }
		  

        /**
         * Appends padlen single-space strings to failedOBs_ and returns the id to display. That is
         * the database id itself for Media.DBASE, the uniqueToTableId conversion for other media,
         * or the obid argument unchanged when dbaseId is 0. device_ must already be set by
         * doExpTime.
         */
        public long getOBId(long obid, int padlen, long dbaseId) {
            int i;

            for (i = 0; i < padlen; i++) // pad front
                failedOBs_.addElement(" ");
            if (dbaseId != 0L) {
                obid = 0L;
                if (device_.equals(Media.DBASE))
                    obid = dbaseId;
                else
                    obid = Config.getCfg().uniqueToTableId(dbaseId);
            }
            return obid;
        }
    }
}
