package org.renvivel.ohs.phase2.actions;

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
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.evm.EVMException;
import org.renvivel.ohs.phase2.evm.P2PPEvmExecutor;
import org.renvivel.ohs.utilities.Convert;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.TextUtils;

/**
 *  Action to generate a report of exposure and execution times for each OB.
 *
 */
public class ExpTimeReportAction extends ActionSuperclass
{
    /**
     * Specification for ID field string length.
     */
    private static final int ID_PADDING = 9;
    /**
     * Specification for EXTIME field string length.
     */
    private static final int EXTIME_PADDING = 15;
    /**
     * Specification for HDING field string length.
     */
    private static final int HDING_PADDING = 59;
    /**
     * Specification for OBSRUN_ID field string length.
     */
    private static final int OBSRUN_ID_PADDING = 14;
    
    /**
     * Widget for display messages.
     */
    private static TextDisplayWidget fileMenu_ =
	new TextDisplayWidget("Execution Time Report");
    
    
    /**
     * Container holding the business objects to report on.
     */
    protected ObjectContainer folderView_;
    
    
    /**
     * When true, action is to be performed on all objects in this folder.
     */
    protected boolean folder_;
    
    
    /**
     * Constructor.
     *
     * @param folderView the object container.
     * @param allInFolder true iff action is to be performed over ALL objects in
     *        the object container.
     * @param menuLabel, string to apear on the menu entry.
     */
    public ExpTimeReportAction(ObjectContainer folderView,
			       boolean allInFolder,
			       String menuLabel)
    {
	super((JComponent) folderView, menuLabel);
	folderView_           = folderView;
	folder_               = allInFolder;
    }
    
    
    
    /**
     * Action to be performed when the menu item is selected or
     * when the short cut key (if defined) is pressed when focus
     * is on this component (or any of its children in the GUI) 
     *
     * @param evt the triggering action event.
     */
    public void actionPerformedImpl(ActionEvent evt)
    {
	final Long[] idLongs;
	if (folder_ == false)
	    {
		idLongs                 = folderView_.getAllSelected();
	    }
	else
	    {
		idLongs                 = folderView_.getAll();
	    }
	
	
	// Duplicate ids are dropped so that no OB is reported or totalled twice.
	Long[] idLongs1         = (Long[]) ObjUtils.uniqueOccurrences(idLongs);
	
	
   	// This also covers a null result; the report only starts when there is at least one id.
   	if (idLongs1 == null || idLongs1.length <= 0)
	    {
		// No selection has been made, user needs to be prompted to
		// select business objects before generating a report.
		JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
					      new Object[]{"There are no selected business objects", 
							   " ",
							   "You must first select business objects to report on."},
					      "Nothing selected", 
					      JOptionPane.ERROR_MESSAGE);
		return;
	    }

	// Perform the rest of the action in an incremental manner
	// so that the GUI can still respond to user events.
	new IncrementalActionAutomaton(new IncrementalReport(idLongs1), 
				       (JFrame) folderView_.getTopLevelAncestor(), 
				       "Reports...");
		
	
	
    }
    
    
    /**
     * Helper class used to allow GUI operations to be done in a incremental
     * fashion, so that the GUI can still respond to user events.
     */
    public  class  IncrementalReport implements IncrementalAction 
    {
	/**
	 * Get the number of steps that still need to be performed.
	 *
	 * @param startIndex which identifies the next item to be acted upon
	 *        in the passed array of IDs (see constructor).
	 *
	 * @return the number of steps remaining to be performed.
	 */
	public int getNumStepsRemaining(int startIndex)
	{
	    // performStep skips null entries, so they are not counted as steps.
	    return(ObjUtils.howManyNotNull(idLongs_, startIndex));
	}
	
	
	/**
	 * Attributes used for state management.
	 */
	private Long[]           idLongs_;                     // Business objects.
	private Class 	         objType_;                     // Objects type.
	private Media	         device_;                      // Media type.
	private int 	         totExpTime_;                  // Exposure Time.
	private int 	         totExecTime_;                 // Execution Time.
	private int 	         numProcessed_;                // Number of OBs
	private int 	         failedVerify_;                // Verification 
	// failed.
	private Vector 	         failedOBs_;                   // Failed ob's.
	private Vector 	         failedExecScriptOBs_;         // OB's Failed Script
	
	/**
	 * Accumulates the whole report text. A new IncrementalReport is created for each action, so it
	 * starts empty.
	 */
	StringBuffer           buf = new StringBuffer();
	
	
	/**
	 * Constructor (First step in the automaton).
	 *
	 * @param idLongs, an array of idLong representing the business
	 *        objects (of same type) to be printed.
	 *
	 */
	public IncrementalReport(Long[] idLongs)
	{
	    idLongs_ = idLongs;
	}
	
	
	/**
	 * Second step in the automaton: when starting to process the 
	 * Business Objects, initialise the attributes and exceptions
	 * lists.
	 */
	public void startOfAction()
	{
	    failedOBs_ = new Vector();
	    failedExecScriptOBs_ = new Vector();
	    // The display widget is static and shared by every instance, so it is cleared and hidden
	    // before a new report fills it.
	    fileMenu_.clearTextArea();
	    fileMenu_.setVisible(false);
	    
	    totExpTime_          = 0;
	    totExecTime_         = 0;
	    numProcessed_        = 0;
	    failedVerify_        = 0;
	    
	    buf.append( new StringBuffer().append("OB Execution Time Report (").append(TextUtils.currentISODateTime()).append("(UT))").append("\n").toString() );
	    buf.append("==================================================\n");
	    buf.append("\n");
	    buf.append("  Programme Id        Id | OB Name                           Exposure Time       Execution Time\n");
	    buf.append(" --------------   --------------------------------           -------------       --------------\n");
	}
	
	
	/**
	 * Fourth and Last step in the automaton, finalise the formatting 
	 * for the Report.
	 */
	public void endOfAction()
	{
	    if (numProcessed_ > 0)
		{
		
		    // Add Sum of Exposure and Execution Time with formatting
		    String s = Convert.secToHHMMSS(totExpTime_);
		    String s1 = Convert.secToHHMMSS(totExecTime_);
		
		    buf.append("\n");
		    for(int i = 0; i < HDING_PADDING; i++) buf.append(" ");
		
		    buf.append("  -------------       --------------\n");
		    buf.append("  Totals");
		    for(int i = 0; i < HDING_PADDING - 11; i++) buf.append(" ");
		    buf.append("  ");
		    // Right-aligns each total in EXTIME_PADDING (15) columns; a longer string gets no
		    // padding.
		    for(int i = 0; i < EXTIME_PADDING - s.length(); i++) buf.append(" ");
		    buf.append( new StringBuffer().append(s).append("     ").toString() );
		    for(int i = 0; i < EXTIME_PADDING - s1.length(); i++) buf.append(" ");
		    buf.append( new StringBuffer().append(s1).append("\n").toString() );
		}


	    // Add Verify Failed status
	    if (failedVerify_ > 0)
		{
		    String s2 = "";
		    
		    buf.append("\n");
		    buf.append("\n==================================================\n");
		    buf.append( new StringBuffer().append("\n").append(failedVerify_).append(" Failed Verification\n").toString() );
		    if (failedOBs_.size() > 0)
			{
	   	            buf.append("\n");
			    int i1;
			    for(i1 = 0; i1 < failedOBs_.size(); i1++)
				{
				    s2 = (String)failedOBs_.elementAt(i1);
				    buf.append(s2);
				}
			
			}
		}
	   
	    
	    // The entries are StringBuffers, and appending them adds their text.
	    int i2 = failedExecScriptOBs_.size();
	    if (i2 > 0)
		{
		    buf.append("\n");
		    buf.append("\n==================================================\n");
		    buf.append( new StringBuffer().append("\n").append(i2).append(" OBs required Execution Time Scripts that were missing or contained errors\n").toString() );
		    if (i2 > 0)
			{   
			    buf.append("\n");
			    Object s3 = null;
			    int i4;
			    for(i4 = 0; i4 < i2; i4++)
				{
				    s3 = failedExecScriptOBs_.elementAt(i4);
				    buf.append(s3);
				}
			
			}
		}
	    // This line is appended after the failure lists, so a run where every OB failed ends with
	    // it.
	    if (numProcessed_ <= 0)

		{
		    buf.append("\nUnable to report on any of the selected ob's\n");
		    
		}
	    buf.append("\n");
	    buf.append("\n==================================================\n");
	    fileMenu_.setTextArea(buf.toString());
	    fileMenu_.setSize(new Dimension(725, 400));
	    fileMenu_.setVisible(true);
	}
	

	
	
	
	/**
	 * Third step in the automaton, calculate the total Exposure and 
	 * Execution Time per ob Id.
	 *
	 */
	public void performStep(int idx)
	{
	    if (idLongs_[idx] != null)
		{
		    doExpTime(idLongs_[idx].longValue() );
		}
	}
	
	
	/**
	 * Calculate Exposure and Execution Time per ob Id.
	 *
	 * @param id. The id of the selected ob.
	 */
	public  void doExpTime(long id) 
	{
	    String s = "";
	    boolean flag = false;
	    long obIdInit = (long) 0;

	    // Each OB ends up in exactly one place: the missing-script list, the verification-failure
	    // list, or a report row counted in the totals. Object and IO errors only show a dialog,
	    // and the OB is left out.
	    try
		{
		    device_                 = Config.getCfg().getMediaFromId(id);
		    objType_                = Config.getCfg().getClassFromId(id);
		    CalibrationBlock busObj = (CalibrationBlock) ObjectManager.getObjectManager().getBusObj(device_, id, objType_);
		    int l                   = 0;
		    int i1                  = 0;
		    String s1               = busObj.getObsRun().getName();
		    // The programme id is the run name up to the first character with code 47. A name
		    // without that character makes substring throw, and the exception is rethrown below.
		    String s2               = s1.substring(0, s1.indexOf(47) );
		    // This is negative when the programme id is longer than 14 characters, and then no
		    // padding is added.
		    int j = OBSRUN_ID_PADDING - s2.length();
		    long l1 = busObj.getDbaseId();
		    
		    // Now test to see if the ET calculator is configured
		    if(P2PPEvmExecutor.evmConfigured()) {
			P2PPEvmExecutor etc = P2PPEvmExecutor.getInstance();
			Instrument instrument =  InstrumentList.getInstance().getInstrument(busObj.getOd().getInstrument(), busObj.fetchIPVersionFromOd());
			// The OB goes to the missing-script list when the calculator is not configured, or
			// when it is initialised and the instrument has no execution-time calculator.
			if (!etc.isInitialized() || (instrument.hasExecTimeCalc())) {
			    flag = false;
			}else{
			    flag = true;
			}
		    } else{// ETCS is not configured
			flag = true;
		    }
		    if(flag){
			StringBuffer buffer2 = new StringBuffer();
			buffer2.append(" ");
			buffer2.append(s2);
			buffer2.append("  ");
			obIdInit = getOBId(obIdInit, getPadLen(l1), l1);
			buffer2.append((new Long(obIdInit)).toString());
			buffer2.append("  ");
			buffer2.append(busObj.getName());
			buffer2.append("\n");
			failedExecScriptOBs_.addElement(buffer2);
			return;
		    }
		    // Initiate Verification
		    s = busObj.verify();
		    // Any non-empty text from verify() counts as a failure.
		    if(s.length() > 0)
			{
			    // Each failed OB adds several string entries, which endOfAction concatenates in
			    // order to form one line.
			    failedOBs_.addElement(" ");
			    failedOBs_.addElement(s2);
			    failedOBs_.addElement("  ");
			    obIdInit = getOBId(obIdInit,getPadLen(l1),l1);
			    failedOBs_.addElement( (new Long(obIdInit)).toString() );
			    failedOBs_.addElement("  ");
			    failedOBs_.addElement(busObj.getName() );
			    failedOBs_.addElement("\n");
			    failedVerify_++;
			    return;
			}
		    
		    // Try to calculate Execution Time, if it Fails, report it.
		    try
			{
			    P2PPEvmExecutor.getInstance().calculateETCS(busObj);
			    busObj.setExecTimeUpToDate(true);
			}
		    catch (EVMException evmexception)
			{
			    StringBuffer buffer1 = new StringBuffer();
			    buffer1.append(" ");
			    buffer1.append(s2);
			    buffer1.append("  ");
			    obIdInit = getOBId(obIdInit, getPadLen(l1), l1);
			    buffer1.append( (new Long(obIdInit)).toString() );
			    buffer1.append("  ");
			    buffer1.append(busObj.getName());
			    buffer1.append("\n");
			    failedExecScriptOBs_.addElement(buffer1);
			    return;
			}
		    
		    for(; i1 < j; i1++) buf.append(" ");
			
		    buf.append(s2);
		    buf.append("  ");
		    l = 0;
		    {
			// Example: id 12345 gives 9 - 5 = 4 spaces, or 6 for non-database media. Id 0 leaves
			// the id column blank and pads 9 spaces.
			if(l1 != (long)0){
			    l = ID_PADDING - (new Long(l1)).toString().length();
			    if( !device_.equals(Media.DBASE) ) {
				l = l + 2;
			    }
			}else{
			    l = ID_PADDING;
			}
		    }
		    i1 = 0;
		    for(; i1 < l; i1++) buf.append(" ");
	
		    if(l1 != (long)0) {
			long l3 = (long)0;
			if( device_.equals(Media.DBASE) ){
			    l3 = l1;
			} else{
			    l3 = 
				Config.getCfg().uniqueToTableId(l1);
			}
			buf.append( (new Long(l3)).toString() );
		    }
		    buf.append(" ");
		    s = null;
		    l = 0;
		    int i4 = Config.getCfg().getMaxNameLength();
		    // Names longer than getMaxNameLength are cut, and shorter ones are padded to that
		    // width, so the time columns line up.
		    if(busObj.getName().length() > i4) {
			s = busObj.getName().substring(0, i4);
		    }else{
			s = busObj.getName();
		    }
		    buf.append(s);
		    if( busObj.getName().length() < i4 ){
			l = i4 - s.length() ;
		    }
		    i1 = 0;
	
		    for(; i1 < l; i1++) buf.append(" ");
		    
		    int j4 = busObj.getExecutionTime();
		    String s4 = Convert.secToHHMMSS(busObj.getExposureTime() );
		    i1 = 0;
		    for(; i1 < EXTIME_PADDING - s4.length(); i1++) buf.append(" ");
		    buf.append(s4);
		    buf.append("     ");
		    s4 = "";
		    // Execution times outside one day are shown as -23:59:59
		    if(j4 >= 0 && j4 <= 86399) {
			s4 = Convert.secToHHMMSS(j4);
		    }else{
			s4 = "-23:59:59.000";
		    }
		    i1 = 0;
		    for(; i1 < EXTIME_PADDING - s4.length(); i1++) buf.append(" ");
		    buf.append(s4);
		    buf.append("\n");
		    totExpTime_ += busObj.getExposureTime();
		    // An out-of-range execution time reduces the total by 86399 instead of adding to it;
		    // exposure times are always added unchanged. Example: execution times 3600 and -1 give
		    // a total of 3600 - 86399 = -82799.
		    if(j4 >= 0 && j4 <= 86399) {
			totExecTime_ += j4;
		    } else{
			totExecTime_ -= 86399;
		    }
		    // Only OBs that reach this line count toward numProcessed_, which decides whether the
		    // totals are printed.
		    numProcessed_++;
		}
	    catch (ObjectNotFoundException objectnotfoundexception) {
		ErrorMessages.announceNoObject((JFrame)folderView_.getTopLevelAncestor(), objectnotfoundexception);
		return;
	    }
	    catch (ObjectIOException objectioexception) {
		ErrorMessages.announceIOError((JFrame)folderView_.getTopLevelAncestor(), objectioexception);
		return;
	    }
	    catch (RuntimeException runtimeexception) {
		runtimeexception.printStackTrace();
		throw runtimeexception;
	    }
	    catch (Exception exception) {
		exception.printStackTrace();
	    }
	}
	
	/**
	 * Number of spaces needed to right-align an id in 9 columns: 12345 gives 4, and 0 gives 9. Ids
	 * of 10 or more characters give a negative count, which adds no padding.
	 */
	public int getPadLen(long l){
	    int i;
	    if(l != (long)0){
		i = 9 - (new Long(l)).toString().length();
	    }else{
		i = 9;
	    }
	    return i;
	}
	
	
	/**
	 * Returns the displayed id of l1: l1 itself for database media, otherwise its uniqueToTableId
	 * value. If l1 is 0, l is returned unchanged. Every call also appends i single-space entries
	 * to failedOBs_.
	 */
	public long getOBId(long l, int i, long l1){
	    int j = 0;
	    for( ; j < i; j++) { failedOBs_.addElement(" "); }
	    if(l1 != (long)0)
		{
		    long l2 = (long)0;
		    if(device_.equals(Media.DBASE)){
			l2 = l1;
		    }
		    else{    
			l2 = Config.getCfg().uniqueToTableId(l1);
		    }
		    l = l2;
		    
		}
	    return l;
	}
    }
}
