/*
 * Builds a plain-text report of exposure and execution times for business objects of a folder
 * view. actionPerformedImpl collects the ids and hands them to an IncrementalActionAutomaton with
 * an IncrementalReport, which has startOfAction, performStep and endOfAction. Each step loads one
 * object as a CalibrationBlock. It then either adds the object to a failure list, or computes its
 * execution time, appends a fixed-width row to the report buffer and adds to the running totals.
 * endOfAction appends the totals and both failure lists and shows the text in one window that all
 * instances of the action share.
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

/**
 * ExpTimeReportAction.<br>
 *  Produces a report of the exposure times and execution times 
 *  for the selected OB's, displaying the results to the screen,
 *  followed by totals and the lists of OBs that failed verification
 *  or whose execution time could not be calculated.
 * 
 */


public class ExpTimeReportAction extends ActionSuperclass {

    /**
     * Column widths in characters: ID_PADDING right-aligns the id, EXTIME_PADDING each time value,
     * OBSRUN_ID_PADDING the programme id, and HDING_PADDING indents the rule above the totals.
     */
    private static final int ID_PADDING         = 9;
    private static final int EXTIME_PADDING     = 15;
    private static final int HDING_PADDING      = 59;
    private static final int OBSRUN_ID_PADDING  = 14;

    /**
     * Static, so all instances reuse one report window; startOfAction clears and hides it, and
     * endOfAction refills and shows it.
     */
    private static TextDisplayWidget fileMenu_ =
        new TextDisplayWidget("Execution Time Report");

    protected ObjectContainer folderView_;
    /**
     * True reports on every item in the view, false only on the selected ones.
     */
    protected boolean folder_;



    /**
     * Alternative constructor. <br>
     * 
     * @param  folderView     folder view to query business objects.
     * @param  folder         if true report on all items, otherwise on the selected ones.
     * @param  name           name of this action.
     *
     * @post  folderView is set
     *        folder is set
     */
    public 
        ExpTimeReportAction(ObjectContainer folderView, boolean folder, String name) {

        super((JComponent)folderView,name);
        folderView_ = folderView;
        folder_ = folder;
    }




    public void actionPerformedImpl(ActionEvent evt) {

      

        Long idLongs[] = null;
        if(!folder_) {
            // fetch the selected items
            idLongs = folderView_.getAllSelected();
        } else {
            // fetch all the items
            idLongs = folderView_.getAll();
        }
        idLongs = (Long[])ObjUtils.uniqueOccurrences(idLongs);


        // A null result and an empty one both end the action with an error dialog and no report.
        if(idLongs==null || idLongs.length<=0){
            JOptionPane.showMessageDialog(
              folderView_.getTopLevelAncestor(),
              new Object[]{
                "There are no selected business objects"," ",
                "You must first select business objects to report on."
              },
              "Nothing selected",
              JOptionPane.ERROR_MESSAGE
            );
            return;
        }

    
        // The top-level ancestor of the view must be a JFrame, otherwise this cast throws
        // ClassCastException before any report work starts.
        new IncrementalActionAutomaton( 
            new IncrementalReport(idLongs),
            (JFrame)folderView_.getTopLevelAncestor(),
            "Reports..."
        );

  }
              


    public class IncrementalReport
        implements IncrementalAction {
      /**
       * Array of Longs used for the report
       */
      private Long idLongs_[];

      /**
       * Media and class of the object in the current step; doExpTime sets them, and getOBId reads
       * device_, so getOBId is only meaningful after doExpTime has set it for the same id.
       */
      private Class objType_;

      private Media device_;

      /**
       * Running totals in seconds, summed as int, over the OBs that got a full report row.
       */
      private int  totExpTime_;
      private int  totExecTime_;
      private int  numProcessed_;
      /**
       * Counts OBs whose verify() text was non-empty; failedOBs_ holds their rows as separate
       * string fragments that endOfAction concatenates.
       */
      private int  failedVerify_;

      private Vector failedOBs_;
      /**
       * One StringBuffer row per OB whose execution time could not be calculated; endOfAction
       * casts the elements back to StringBuffer.
       */
      private Vector failedExecScriptOBs_;

      /**
       * Created with each IncrementalReport and only appended to, so a new action run starts from
       * an empty buffer.
       */
      StringBuffer buf = new StringBuffer();


      /**
       * Construct an IncrementalReport from the array of Longs to report on.<br>
       *<br>
       * @param  idLongs     Longs of id's to report.<br>
       *     
       * @post   The object is created,ready to report on the input Longs.<br>
       */
      public IncrementalReport(Long idLongs[]) {
          this.idLongs_ = idLongs;
      }




    /**
     * Cross Action Counter.<br>
     *<br>   
     * @param  counter    steps performed before this.
     * @return number of remaining steps.<br>
     */
    public int getNumStepsRemaining(int counter) {
      return ObjUtils.howManyNotNull(idLongs_, counter);
     
    }
    
    
    
    public void startOfAction()
      {
      

      // Resets all per-run state; performStep and endOfAction need this to have run first, or the
      // Vectors are still null.
      failedOBs_ = new Vector();
      failedExecScriptOBs_ = new Vector();

      fileMenu_.clearTextArea();
      fileMenu_.setVisible(false);

      totExpTime_ = 0 ;
      totExecTime_ = 0;
      numProcessed_ = 0;
      failedVerify_=0;
      
      buf.append("OB Execution Time Report ("+TextUtils.currentISODateTime()+"(UT))\n");
      buf.append("==================================================\n");
      buf.append("\n");
     
      buf.append("  Programme Id        Id | OB Name                           Exposure Time       Execution Time\n");
      
      buf.append(" --------------   --------------------------------           -------------       --------------\n");

    }
    
    
    
    public void endOfAction()
      {
      
      // The totals block appears only when at least one OB got a full row.
      if (numProcessed_ > 0) {
        String expTotal = Convert.secToHHMMSS(totExpTime_);
        String execTotal = Convert.secToHHMMSS(totExecTime_);
        buf.append("\n");

        for (int i = 0; i<HDING_PADDING; i++) {buf.append(" ");}
        buf.append("  -------------       --------------\n");

        buf.append("  Totals");

        for (int i = 0; i<HDING_PADDING-11; i++) {buf.append(" ");}
        buf.append("  ");
        // Each total is right-aligned in EXTIME_PADDING columns like the row values; a total of 8
        // characters gets 7 leading spaces.
        for (int i = 0; i<(EXTIME_PADDING-expTotal.length()); i++) {buf.append(" ");}
        buf.append(expTotal+"     ");
        for (int i = 0; i<(EXTIME_PADDING-execTotal.length()); i++) {buf.append(" ");}
        buf.append(execTotal+"\n");
      }
      
      // Verification failures are listed in their own section after a rule line.
      if(failedVerify_>0){
      
      buf.append("\n\n==================================================\n");
      
      

        buf.append("\n"+failedVerify_+" Failed Verification\n");

        if (failedOBs_.size()>0) {
          buf.append("\n");
          for (int i = 0; i<failedOBs_.size(); i++) {
            buf.append((String)failedOBs_.elementAt(i));
          }
        }
      }


      // OBs with no execution time calculation or a failed calculation form the second failure
      // section.
      int failedExecScr = failedExecScriptOBs_.size();
      if(failedExecScr>0){
      
      buf.append("\n\n==================================================\n");
      

        buf.append("\n"+failedExecScr+
          " OBs required Execution Time Scripts that were missing or contained errors\n");

        if (failedExecScr>0) {
          buf.append("\n");
          for (int i = 0; i<failedExecScr; i++) {
            buf.append((StringBuffer)failedExecScriptOBs_.elementAt(i));
          }
        }
      }
      
      // Printed whenever no row was completed, even when the failure sections above list OBs.
      if (numProcessed_ <= 0) {
        buf.append("\nUnable to report on any of the selected ob's\n");
      }

      buf.append("\n\n==================================================\n");
      
      fileMenu_.setTextArea(buf.toString());
      // The window is resized to a fixed 725 by 400 each time it is shown.
      fileMenu_.setSize(new Dimension(725, 400));
      fileMenu_.setVisible(true);
    }
    
    
    
    public void performStep(int counter)
      {
               
        // Null ids are skipped, so they produce no row and count toward nothing.
        if (idLongs_[counter] != null) doExpTime(idLongs_[counter]);

    }
    
    
    public void doExpTime(long id) {
      
      String failedOBsName       = "";
      boolean noExecTimeAvailable = false;

      long obid                  = 0;
      
      try {
        
        // Storage media and class come from the id, and the object is loaded from that media as
        // that class.
        device_ = Config.getCfg().getMediaFromId(id);
        objType_ = Config.getCfg().getClassFromId(id);
        ObjectManager objMgr = ObjectManager.getObjectManager();
        
        CalibrationBlock obj = (CalibrationBlock) objMgr.getBusObj(device_,id,objType_);
        
        int i = 0;
        int padlen = 0;
          
        String obsName = obj.getObsRun().getName();
        // The programme id is the run name up to the first '/'; a name without '/' makes substring
        // throw, and the RuntimeException handler prints and rethrows it.
        String obsId = obsName.substring(0, obsName.indexOf('/'));
        // Leading spaces that right-align the programme id; a 9-character id gives 14 - 9 = 5
        // spaces.
        padlen = (OBSRUN_ID_PADDING-(obsId.length()));
        long dbaseId = obj.getDbaseId();
        /*
         * See if we can calculate execution time. The two things we need
         * are: A plugin allowing for the calculation and the required
         * execution time scripts.
         */
        if(EvmExecutorImpl.evmConfigured()) {
          EvmExecutorImpl evm = EvmExecutorImpl.getInstance(); 
          Instrument inst = InstrumentList.getInstance().
            getInstrument(obj.getOd().getInstrument(),
                            obj.fetchIPVersionFromOd());
          // With EVM configured and initialized, an instrument without exec time calculation is a
          // failure; if EVM is configured but not initialized, the OB goes on to verification.
          if (evm.isInitialized()) {
            if (!inst.hasExecTimeCalc()) {
              noExecTimeAvailable = true;
            }
          }
        } else {
          noExecTimeAvailable = true;
        }

        // These OBs skip verification, and they are not counted in failedVerify_ even when they
        // would fail it.
        if (noExecTimeAvailable) {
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

        // A non-empty verify() result means failure; the row is stored as fragments with the id
        // right-aligned by getOBId's padding.
        if (obj.verify().length() > 0) {
          failedOBs_.addElement(" ");
          failedOBs_.addElement(obsId);
          failedOBs_.addElement("  ");
          
          padlen = getPadLen(dbaseId);
          obid = getOBId(obid, padlen, dbaseId);
          failedOBs_.addElement(new Long(obid).toString());
          
          failedOBs_.addElement("  ");
          failedOBs_.addElement(obj.getName());
          failedOBs_.addElement("\n");
          failedVerify_++;
          return;
        }

        /*
         * Let's get on with the show and try to
         * calculate the execution time of the OB.
         */

        try {
          EvmExecutorImpl evm = EvmExecutorImpl.getInstance(); 
          // An EVMException here puts the OB in the execution-script failure list instead of the
          // report.
          evm.calculateETCS(obj);
          
          obj.setExecTimeUpToDate(true);
          
        } catch(EVMException e) {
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


        /*
         * If we've got this far, then OB has calculated execution time
         * and is verified.
         */
        for (i = 0; i<padlen; i++) {buf.append(" ");}
        // padlen still holds the value from the programme id length, because only the failure
        // paths overwrite it before this point.
        buf.append(obsId);
        buf.append("  ");
        
        // Example: dbaseId 12345 from DBASE gives 9 - 5 = 4 spaces, from other media 6; a zero id
        // gives 9 spaces and no id printed.
        padlen = 0;                                                                   
        if (dbaseId != 0) {
          padlen = (ID_PADDING - (new Long(dbaseId).toString().length()));
          if (!(device_.equals(Media.DBASE))) padlen+=2;
        } else {
          padlen = ID_PADDING;
        }

        // Pad out the id column.
        for (i = 0; i<padlen; i++) {buf.append(" ");}
        
        if (dbaseId != 0) {
          obid = 0L;
          if (device_.equals(Media.DBASE)) {
            obid = dbaseId;
          } else {
            // Ids from media other than DBASE are converted with uniqueToTableId before printing.
            obid = Config.getCfg().uniqueToTableId(dbaseId);
          }
          buf.append(new Long(obid).toString());
        } 

        buf.append(" ");
        String name = null;
        
        padlen = 0;
        // Names longer than the configured maximum are cut to it, and shorter names are padded to
        // it, so the time columns line up.
        int nameLen = Config.getCfg().getMaxNameLength();
        if (obj.getName().length() > nameLen) {
          name = obj.getName().substring(0, nameLen);
        } else {
          name = obj.getName();
        }

        buf.append(name);
        if (obj.getName().length() < nameLen) {
          padlen = nameLen -name.length();
        }
        for (i=0; i<padlen; i++) {
          buf.append(" ");
        }

        int execTime = obj.getExecutionTime();

        String xTime = Convert.secToHHMMSS(obj.getExposureTime());
        for (i = 0; i<(EXTIME_PADDING-xTime.length()); i++) {buf.append(" ");}
        buf.append(xTime);
        buf.append("     ");
        // An execution time outside 0 to 86399 seconds (23:59:59) is shown as a fixed negative
        // placeholder instead of being converted.
        if ((execTime >= 0) && (execTime <= 86399)) {
          xTime = Convert.secToHHMMSS(execTime);
        } else {
          xTime = "-23:59:59.000";
        }
        for (i = 0; i<(EXTIME_PADDING-xTime.length()); i++) {buf.append(" ");}
        buf.append(xTime);
        
        buf.append("\n");

        totExpTime_ += obj.getExposureTime();
        
        if ((execTime >= 0) && (execTime <= 86399)) {
          totExecTime_ += execTime;
        } else {
          // Such out-of-range times subtract 86399 from the total, matching the negative
          // placeholder in the row.
          totExecTime_ += (0-86399);
        }
        numProcessed_++;
 
        }
        catch(ObjectNotFoundException e) {
          ErrorMessages.announceNoObject(
            (JFrame)folderView_.getTopLevelAncestor(),e
          );
        }
        catch(ObjectIOException e) {
          ErrorMessages.announceIOError(
            (JFrame)folderView_.getTopLevelAncestor(),e
          );
        }
        catch(RuntimeException e) {
          // Runtime errors are printed and rethrown to the caller of performStep.
          e.printStackTrace();
          throw e;
        }
         catch(Exception e) {
          // Other checked exceptions are printed and swallowed, so the report carries on without
          // this OB.
          e.printStackTrace();
      }
    }




    /**
     * Example: dbaseId 42 gives 9 - 2 = 7; zero gives the full 9.
     */
    public int getPadLen(long dbaseId) {
      int padlen;
      if (dbaseId != 0) {padlen = (ID_PADDING-(new Long(dbaseId).toString().length()));
      } else {padlen = ID_PADDING;}
      return padlen;
    }




    /**
     * Appends padlen single-space entries to failedOBs_, then returns dbaseId, or its table id for
     * media other than DBASE; when dbaseId is zero the obid argument is returned unchanged.
     */
    public long getOBId(long obid, int padlen, long dbaseId) {
      for (int i = 0; i<padlen; i++) {failedOBs_.addElement(" ");}
      if (dbaseId != 0) {
        obid = 0L;
        if (device_.equals(Media.DBASE)) {obid = dbaseId;
        } else {obid = Config.getCfg().uniqueToTableId(dbaseId);}
      }
      return obid;
    }
    
    
    }

    
}
