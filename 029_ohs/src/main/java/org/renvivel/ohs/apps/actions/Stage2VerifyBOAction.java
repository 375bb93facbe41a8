/*
 * Verifies the business objects in a folder view. actionPerformedImpl collects the selected ids,
 * or all ids when the action was built for a whole folder, removes duplicates, and hands them to
 * an IncrementalVerify that an IncrementalActionAutomaton drives one object per step. Each step
 * loads the object, checks that it has a name and that its own verify() passes, and runs a
 * P2PPEvmExecutor check for CalibrationBlocks when the EVM is configured. The inner class shares
 * msgLog, the counters and finished_ with the outer action, and startOfAction must run before any
 * step because it creates msgLog.
 */
package org.renvivel.ohs.apps.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.evm.EVMExecutor;
import org.renvivel.ohs.evm.P2PPEvmExecutor;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.TextUtils;

/** 
* This action will verify the argument BusinessObjects and if 
* possible, will also verify at the template signature level ("Stage 2").  
* The BOs to verify are held within the folder dbases view.  
*/
public class Stage2VerifyBOAction extends ActionSuperclass {

  protected ObjectContainer folderView_;
  private Media device_;
  protected TemplateSignatureFactory ts_;
  /**
   * Reset on each run; only a failed stage 2 check increments numErrs, so name and basic-verify
   * failures are logged but not counted anywhere.
   */
  protected int numErrs;
  protected int numGood;
  /**
   * Set once the last index has been stepped, after which getNumStepsRemaining reports 0 and
   * performStep does nothing.
   */
  private boolean finished_=false;
  protected boolean folder_;
  protected StringBuffer msgLog;

  

  /**
   * Static, so every instance writes to the same log window; each run clears and hides it before
   * showing it again at the end.
   */
  protected static TextDisplayWidget reportLog_ =
      new TextDisplayWidget( "Verification Message Log" );

  public static final String SEPARATOR = "\n" 
    + "..................................................";

  public Stage2VerifyBOAction(ObjectContainer folderView, boolean folder,
                              String name)
  {
    super( (JComponent) folderView, name );
    folderView_=folderView;
    folder_=folder;
  }


  public void actionPerformedImpl( ActionEvent e )
  {

    // get a subset or all OBs from the folder as Long (the Key Classes)
    Long[] selectedOb = null;
    numErrs = 0;
    numGood = 0;
    ObjectManager.getObjectManager();

    //check that the folder view has some OB
    if(!folder_){   // if not folder, get selected BOs
      selectedOb = folderView_.getAllSelected();
    } else {      // if folder, get all the contained BOs
      selectedOb = folderView_.getAll();
    }
    
    // Duplicate ids are collapsed so that each object is verified and counted once.
    selectedOb = (Long[])ObjUtils.uniqueOccurrences(selectedOb);

    if(selectedOb == null || selectedOb.length == 0) {
      JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), 
        new Object[] {"There are no selected Business Objects ",
          "Which object should be verified?" },"Nothing selected",
          JOptionPane.ERROR_MESSAGE);
      return;
    }

    // verify the objects one step at a time
    IncrementalAction incrac = new IncrementalVerify(selectedOb);
    IncrementalActionAutomaton incracuto = 
      new IncrementalActionAutomaton(incrac, 
          (JFrame) folderView_.getTopLevelAncestor(), "Verifying ...");

  }



  public class IncrementalVerify implements IncrementalAction {

    private ObjectManager objMgr = ObjectManager.getObjectManager();
    private Long[] idLongs_;
    private Class objType_;


    public IncrementalVerify(Long[] selectedOb) {
      idLongs_=selectedOb;
    }

    /**
     * While not finished, the count is the number of ids minus the steps done; for example, 5 ids
     * with 2 steps done leaves 3.
     */
    public int getNumStepsRemaining(int stepsCompleted) {
      int a=0;
      if(!finished_){
        a=idLongs_.length - stepsCompleted;
      }
      return a;
    }


    /**
     * The factory's error lists are static, so they are emptied here; otherwise errors from a
     * previous run would block ids at the errorList check and reappear in the final message.
     */
    public void startOfAction() {
      finished_=false;
      /* init error vector before starting all over again */
      TemplateSignatureFactory.errorList.removeAllElements();    
      TemplateSignatureFactory.errorListMsg.removeAllElements();    
      msgLog=new StringBuffer();
      reportLog_.clearTextArea();
      reportLog_.setVisible(false);

      // form the header of the message log
      setReportHeader();
    }

    
    public void endOfAction() {
      showFinalMsg();
    }


    public void performStep(int n) {
      if(!finished_){
        doVerify(idLongs_[n]);
      }
      // n is the index into idLongs_, so stepping the last index marks the run finished.
      if((n+1)==idLongs_.length) {
        finished_=true;
      }
    }


    public void doVerify(Long id) {
      try {
        device_ = Config.getCfg().getMediaFromId(id);
        objType_= Config.getCfg().getClassFromId(id);
        BusinessObject busObj = 
          (BusinessObject) objMgr.getBusObj(device_, id, objType_); 
        long dbaseId;

        // The displayed id comes straight from DBASE objects; otherwise a non-zero dbaseId is
        // mapped with uniqueToTableId, a zero falls back to getId(), and any negative result is
        // shown as 0.
        if(device_.equals(Media.DBASE)) {
	      dbaseId=busObj.getDbaseId();
        }
        else{
   	      dbaseId = ((busObj.getDbaseId() != 0) ? Config.getCfg()
		            .uniqueToTableId(busObj.getDbaseId()) : busObj.getId());
   	      if(dbaseId < 0){ dbaseId = 0; };
        }
      
        String idText = String.valueOf(dbaseId);
	 
        // Ids already in the factory's errorList are skipped entirely, with no log line and no
        // count.
        if( !(TemplateSignatureFactory.errorList.contains(new Long(dbaseId))))
        {
          // Right-aligns the id in 10 columns; for example, "42" gets 8 spaces, and ids longer
          // than 10 get none because the loop never runs.
          int padding = 10 - idText.length();
          msgLog.append("\n ");
          for( int j = 0; j < padding; j++){ msgLog.append(" "); }
          msgLog.append(dbaseId);
          
          // Pads the name to 28 columns to line up with the header; a null name counts as length 0
          // and is printed as "null".
          padding = 28 - ((busObj.getName() == null) ? 0 : busObj.getName().length());
          for( int j = 0; j < padding; j++){ msgLog.append(" "); }
          msgLog.append( busObj.getName() + " : ");

          // we require that all the objects must have a named set
	  // before going on to verify
          if( busObj.getName() == null || busObj.getName().trim().length() == 0){
	    msgLog.append("FAILED");
	    msgLog.append("\n");
	    msgLog.append("Name field cannot be blank");
	    msgLog.append(SEPARATOR);
	    return;
	  }

          // basic verification of the object
          if(busObj.verify().length() > 0){
	    msgLog.append("FAILED");
	    msgLog.append(busObj.verify());
	    msgLog.append(SEPARATOR);
	    return;
	  }

	  String resultString = new String();
	  StringBuffer evmInfoMsg = new StringBuffer();
	  boolean valid = false;
	  boolean runVerify = false;
	  StringBuffer errorMsg = new StringBuffer();
	  StringBuffer evmCommTracker = new StringBuffer();
	  
	  // Only CalibrationBlocks get stage 2 checks, and only when the EVM is configured. Other
	  // objects that pass basic checks are logged as OK and counted.
	  if (busObj instanceof CalibrationBlock && 
			  P2PPEvmExecutor.evmConfigured()){
	  	runVerify = true;
	  	P2PPEvmExecutor evmExec = P2PPEvmExecutor.getInstance();
	  	// When the executor failed to initialize, valid stays false, so the object is logged
	  	// FAILED with the status string and counted as an error.
	  	if (! ((EVMExecutor)evmExec).isInitialized()){
	  		resultString = "\n Stage 2 Verification not performed," + 
	  	                     " verification module failed to initialize: " + 
	  	                     ((EVMExecutor)evmExec).getStatusString();
	  	} 
	  	else
	  	{
	  	    valid = evmExec.verify((CalibrationBlock)busObj, errorMsg, 
	  		  						evmInfoMsg, evmCommTracker);
	  	    resultString = "\n\n" + errorMsg.toString().trim() + "\n";
	  	}
	  	if(evmInfoMsg.length() > 0){
	  	  msgLog.append("\n" + evmInfoMsg.toString().trim() + "\n");
	  	}
	  	if (! valid){
	  		// failed verify
	  		msgLog.append("FAILED");
	  		msgLog.append(resultString.toString());
	  		numErrs++;
	  		
	  	}
	  	else{
	  		// obj verified ok 
	  		msgLog.append("OK");
	  		msgLog.append(resultString.toString());
	  		numGood++;
	  	}
	  		// Any EVM communication trace is appended after the separator, beneath the object's
	  		// result.
	  		msgLog.append(SEPARATOR);	
	    	if (evmCommTracker.length() > 0)
	    		msgLog.append(evmCommTracker.toString());
	  }
	  else{
	  		// Objects that are not CalibrationBlocks, and all objects when no EVM is configured,
	  		// pass on the basic checks alone.
	  		msgLog.append("OK");
	  		msgLog.append(SEPARATOR);
	  		numGood++;
	  }
	}
        }
	catch (ObjectNotFoundException one){
		one.printStackTrace();
	  	ErrorMessages.announceNoObject(null,one);
	}
	catch (ObjectIOException io){
	    ErrorMessages.announceIOError(null, io);
	}
  
      }


    public void showFinalMsg() {
      // Errors collected by the factory during the run are appended after the per-object entries.
      if( TemplateSignatureFactory.errorList.size() > 0 ){
	msgLog.append("\n\n");
	for( int i = 0; i < TemplateSignatureFactory.errorList.size(); i++){
	  msgLog.append(TemplateSignatureFactory.errorList.elementAt(i));
	}
      }
      msgLog.append("\n");
      msgLog.append("\n\n " + numGood + " OB(s) verified without error.");
      reportLog_.setTextArea( msgLog.toString() );
      reportLog_.setSize( new Dimension( 700, 300 ) );
      reportLog_.setVisible( true );
    } // showFinalMsg()


    /**
     * The column headings match the 10-column id and 28-column name padding used in doVerify.
     */
    public void setReportHeader() {
      msgLog.append( "VERIFICATION MESSAGE LOG "+
                     TextUtils.currentISODateTime() + "(UT)\n" );
      msgLog.append("==================================================\n\n");
      msgLog.append("     ID                      OB Name | Result\n");
      msgLog.append("-------------          ----------------------------");
    } // setReportHeader()

  } // IncrementalVerify

} // Stage2VerifyBOAction
