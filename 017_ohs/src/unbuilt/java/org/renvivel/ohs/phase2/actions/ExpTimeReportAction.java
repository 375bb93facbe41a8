/*
 * Swing action that builds a fixed-width text report of exposure and execution times for
 * calibration blocks chosen in a container, and shows it in a shared text window.
 * actionPerformedImpl collects the ids, removes duplicates and hands them to an IncrementalReport
 * run by IncrementalActionAutomaton. IncrementalReport implements the IncrementalAction steps.
 * startOfAction resets the counters and writes the header, performStep handles one id, and
 * endOfAction appends totals and failure lists and shows the window. The steps share the report
 * buffer, the counters and the two failure lists held in the inner instance.
 */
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
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.evm.EVMException;
import org.renvivel.ohs.phase2.evm.P2PPEvmExecutor;

public class ExpTimeReportAction extends ActionSuperclass
{
  /**
   * Column widths in characters: the id field, each time column, and the blank run that leads up
   * to the totals.
   */
  private static final int ID_PADDING = 9;
  private static final int EXTIME_PADDING = 15;
  private static final int HDING_PADDING = 59;
  /**
   * Width that the run-name column is right-aligned to.
   */
  private static final int OBSRUN_ID_PADDING = 14;
  /**
   * Static, so one report window is shared by every instance of this action; startOfAction clears
   * and hides it before a new report.
   */
  private static TextDisplayWidget fileMenu_ = new TextDisplayWidget("Execution Time Report");
  protected ObjectContainer folderView_;
  protected boolean         folder_;

  public ExpTimeReportAction(ObjectContainer folderView, boolean folder, String title)
  {
    super((JComponent)folderView, title);
    folderView_ = folderView;
    folder_ = folder;
  }


  public void actionPerformedImpl(ActionEvent e)
  {
    Long[]          selectedObjects = null;

    // folder_ true reports everything in the container; false reports only the selection.
    if( !folder_   ) selectedObjects = folderView_.getAllSelected();
    else            selectedObjects = folderView_.getAll();

    // Duplicates are removed before the steps are counted, so each object is reported once.
    selectedObjects = (Long[])(ObjUtils.uniqueOccurrences(selectedObjects));

    if (selectedObjects != null && selectedObjects.length > 0)
    {
      // The automaton is given the top-level frame as parent; this cast requires the container to
      // sit inside a JFrame.
      new IncrementalActionAutomaton(new IncrementalReport(selectedObjects),
                                     (JFrame)folderView_.getTopLevelAncestor(),
                                     "Reports...");
    }
    else
    {
        JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                                      new Object[] { "There are no selected business objects", " ",
                                                     "You must first select business objects to report on."},
                                     "Nothing selected",
                                      JOptionPane.ERROR_MESSAGE);
    }
  }

  //--------------------------------------------------------
  //  inner class
    public class IncrementalReport implements IncrementalAction
    {

      private Long[]            idLongs_;
      private Class               objType_;
      private Media              device_;
      private int totExpTime_;
      private int totExecTime_;
      private int numProcessed_;
      private int failedVerify_;
      private Vector failedOBs_;
      private Vector failedExecScriptOBs_;
      /**
       * Accumulates the whole report text. A new IncrementalReport is built per action, so each
       * report starts from an empty buffer.
       */
      StringBuffer buf = new StringBuffer();

      public IncrementalReport(Long[] ids)
      {
        idLongs_ = ids;
      }

      // ------------------------------------------------------------
      // IncrementalAction Methods
      // Note that startOfAction and endOfAction are not called if there
      // are no business objects selected for processing
      // ------------------------------------------------------------

      public int getNumStepsRemaining(int step)
      {
        // Step count comes from the non-null ids, matching performStep, which skips null entries.
        return ObjUtils.howManyNotNull(idLongs_, step);
      }


      public void startOfAction()
      {
        failedOBs_ = new Vector();
        failedExecScriptOBs_ = new Vector();
        fileMenu_.clearTextArea();
        fileMenu_.setVisible(false);
        totExpTime_ = 0;
        totExecTime_ = 0;
        numProcessed_ = 0;
        failedVerify_ = 0;
        buf.append("OB Execution Time Report ("+TextUtils.currentISODateTime());
        buf.append("(UT))\n");
        buf.append("==================================================\n");
        buf.append("\n");
        buf.append("  Programme Id        Id | OB Name                           Exposure Time       Execution Time\n");
        buf.append(" --------------   --------------------------------           -------------       --------------\n");
      }

      public void endOfAction()
      {
        // The totals row lines up under the time columns. For example, "  Totals" takes 8
        // characters, then 48 spaces (HDING_PADDING-11) and 2 more follow, and each total is
        // right-aligned in 15 characters. A 10-character time string therefore gets 5 leading
        // spaces.
        if( numProcessed_ > 0 ) {
          String totExpTimeStr = Convert.secToHHMMSS(totExpTime_);
          String totExecTimeStr = Convert.secToHHMMSS(totExecTime_);
          buf.append("\n");
          for(int i=0; i<HDING_PADDING;i++) { buf.append(" "); }
          buf.append("  -------------       --------------\n");
          buf.append("  Totals");
          for(int i=0; i<(HDING_PADDING-11);i++) { buf.append(" "); }
          buf.append("  ");

          for(int i=0; i<( EXTIME_PADDING - totExpTimeStr.length() );i++) { buf.append(" "); }
          buf.append(  totExpTimeStr+"     ");


          for(int i=0; i<( EXTIME_PADDING - totExecTimeStr.length() );i++) { buf.append(" "); }
          buf.append(  totExecTimeStr+"\n");
        }
        // failedOBs_ holds separate string fragments, and appending them in order rebuilds one
        // line per failed OB.
        if( failedVerify_ > 0 )
        {
          buf.append("\n\n==================================================\n");
          buf.append("\n"+failedVerify_+" Failed Verification\n");
          if(failedOBs_.size() >0)
          {
            buf.append("\n");
            for(int i = 0; i < failedOBs_.size(); i++ )
            {
              buf.append( failedOBs_.elementAt(i) );
            }
          }
        }
        // failedExecScriptOBs_ holds one complete StringBuffer line per OB.
        int num = failedExecScriptOBs_.size();
        if( num > 0 )
        {
          buf.append("\n\n==================================================\n");
          buf.append("\n"+num+" OBs required Execution Time Scripts that were missing or contained errors\n");
          if(num > 0)
          {
            buf.append("\n");
            for(int i = 0; i < num; i++ )
            {
              buf.append(  failedExecScriptOBs_.elementAt(i) );
            }
          }
        }
        // Reached when no step produced a table row, including when every id failed.
        if( numProcessed_ <= 0 )
        {
          buf.append(  "\nUnable to report on any of the selected ob's"+"\n");
        }
        buf.append("\n\n==================================================\n");
        fileMenu_.setTextArea(  buf.toString() );
        fileMenu_.setSize(new Dimension(725,400));
        fileMenu_.setVisible(true);

      }


      public void performStep(int index)
      {
        // Null ids are skipped without output, matching getNumStepsRemaining.
        if (idLongs_[index] != null )
        {
          doExpTime(idLongs_[index].longValue() ) ;
        }
      }


      public void doExpTime(long dbaseId)
      {
        String msg = "";
        long dbId = 0;
        boolean missingExecScriptOB = false;
        try{

          // The media and class are resolved from the id before loading. The cast assumes a
          // CalibrationBlock; a ClassCastException is a RuntimeException and is rethrown below.
          device_ = Config.getCfg().getMediaFromId(dbaseId);
          objType_ = Config.getCfg().getClassFromId(dbaseId);
          CalibrationBlock  calBlk = (CalibrationBlock)ObjectManager.getObjectManager().getBusObj(device_, dbaseId, objType_);
          int pad = 0;
          int i=0;
          String obsName = calBlk.getObsRun().getName();
          // The run name is the observation-run name up to the first '/': "ABC.123/x" gives
          // "ABC.123". Without a '/', substring throws a RuntimeException, which is rethrown.
          String rName = obsName.substring(0,obsName.indexOf('/'));
          // Leading spaces that right-align rName in 14 characters; a 7-character name gets 7, and
          // a name longer than 14 gets none.
          pad = OBSRUN_ID_PADDING - rName.length();
          dbId = calBlk.getDbaseId();



          //find out if instrument has a exposure time calc
          if(P2PPEvmExecutor.evmConfigured()){
            P2PPEvmExecutor etcScriptRunner = P2PPEvmExecutor.getInstance();
            Instrument instrument =  InstrumentList.getInstance().
                getInstrument(calBlk.getOd().getInstrument(),
                              calBlk.fetchIPVersionFromOd());

            if(etcScriptRunner.isInitialized() && instrument.hasExecTimeCalc() == false){
              missingExecScriptOB = true;
            }
          }
          else
          {
            missingExecScriptOB = true;
          }


          /*******************************************************************
            Id | OB NamePad

          *******************************************************************/
          if(missingExecScriptOB){
            StringBuffer tmp = new StringBuffer();
            tmp.append(" ");
            //2 spaces after evrything
            tmp.append(rName);
            tmp.append("  ");
            int padLen = this.getPadLen(dbId);
            tmp.append(new Long(getOBId( 0L, padLen, dbId )).toString());
            tmp.append("  ");
            tmp.append(calBlk.getName());
            tmp.append("\n");
            failedExecScriptOBs_.addElement( tmp);
            return;
          }

          // Any non-empty verification text counts as a failure; the OB is listed and left out of
          // the table.
          if( calBlk.verify().length() > 0 )
          {
            failedOBs_.addElement(" ");
            failedOBs_.addElement(rName);
            failedOBs_.addElement("  ");
            int padLen = this.getPadLen(dbId);
            failedOBs_.addElement(new Long(getOBId( 0L, padLen, dbId )).toString());
            failedOBs_.addElement("  ");
            failedOBs_.addElement(  calBlk.getName());
            failedOBs_.addElement("\n");
            failedVerify_ += 1;
            return;
          }

          // Compute the execution time with the ETC scripts
          try
          {

            // Runs the ETC scripts for this block. An EVMException puts the OB in the
            // script-failure list instead of the table.
            P2PPEvmExecutor.getInstance().calculateETCS(calBlk);
            calBlk.setExecTimeUpToDate(true);
          }
          catch (EVMException eEvm)
          {
            StringBuffer tmp = new StringBuffer();
            tmp.append(" ");
            //2 spaces after evrything
            tmp.append(rName);
            tmp.append("  ");
            int padLen = this.getPadLen(dbId);
            tmp.append(new Long(getOBId( 0L, padLen, dbId )).toString());
            tmp.append("  ");
            tmp.append(calBlk.getName());
            tmp.append("\n");
            failedExecScriptOBs_.addElement( tmp);
            return;
          }



          /*******************************************************************
            Id | OB NamePad

          *******************************************************************/
          for(i=0; i<pad; i ++) buf.append(" ");
          buf.append(rName);
          //2 spaces after evrything
          buf.append("  ");

          long id = 0;
          int padLen = 0;
          // The id is right-aligned in ID_PADDING characters, and non-DBASE media get 2 extra
          // spaces. For example, id 12345 gets 4 spaces from DBASE and 6 otherwise. Id 0 prints 9
          // spaces and no number.
          if( dbId != 0)
          {
            padLen = ID_PADDING - new Long(dbId).toString().length();
            if(!device_.equals(device_.DBASE))padLen += 2;
          }
          else padLen = ID_PADDING;

          for( i=0; i<padLen; i++) buf.append(" ");
          if( dbId != 0)
          {
            id = 0;
            // Non-DBASE ids are converted with uniqueToTableId before printing.
            if(device_.equals(Media.DBASE)) id = dbId;
            else id = Config.getCfg().uniqueToTableId(dbId);
            buf.append(new Long(id).toString());
          }
          //dbid is 2 wide in front
          buf.append(" ");
          String dbObNm = null;
          int maxLen = Config.getCfg().getMaxNameLength();
          int namePad = 0;
          // The name column is exactly maxLen wide: longer names are cut, and shorter ones are
          // padded with spaces.
          if( calBlk.getName().length() > maxLen ) dbObNm = calBlk.getName().substring(0,maxLen);
          else dbObNm = calBlk.getName();
          buf.append(dbObNm);
          if( calBlk.getName().length() < maxLen ) namePad = maxLen - dbObNm.length();
          for( i=0; i<namePad; i++) buf.append(" ");

          //  ob name
          /*******************************************************************
            now output times
          *******************************************************************/
          int exTime = calBlk.getExecutionTime();

          String expTimeStr = Convert.secToHHMMSS(calBlk.getExposureTime());
          for( i=0; i<(EXTIME_PADDING - expTimeStr.length()); i++) buf.append(" ");
          buf.append(  expTimeStr+"     ");

          String exeTimeStr = null;
          // Execution times outside 0..86399 seconds, which is one day, print as a fixed negative
          // string. They also subtract 86399 from the execution total instead of adding.
          if( exTime <0 || exTime > 86399 )
          {
            exeTimeStr = "-23:59:59.000";
          }
          else
          {
            exeTimeStr = Convert.secToHHMMSS(exTime);
          }
          for( i=0; i<(EXTIME_PADDING - exeTimeStr.length() ); i++) buf.append(" ");
          buf.append(  exeTimeStr+"\n");
          //  exec time

          totExpTime_ += calBlk.getExposureTime();
          if( exTime <0 || exTime > 86399 )totExecTime_ -= 86399;
          else totExecTime_ += exTime;
          // Only rows that reach the table are counted; endOfAction prints totals only when this
          // count is above zero.
          numProcessed_ += 1;

        }
        catch(ObjectNotFoundException e)
        {
          // Lookup and IO failures are shown in a dialog and the step ends without a row. Runtime
          // exceptions are printed and rethrown, and all other exceptions are only printed.
          ErrorMessages.announceNoObject((JFrame)folderView_.getTopLevelAncestor(), e);
        }
        catch(ObjectIOException ioe)
        {
          ErrorMessages.announceIOError((JFrame)folderView_.getTopLevelAncestor(), ioe);
        }
        catch(RuntimeException re)
        {
          re.printStackTrace();
          throw re;
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }//doExptime

      /**
       * Returns the number of padding spaces needed in front of the given id.
       */
      public int getPadLen(long len)
      {
        int padLen = 0;
        if( len != 0)
        {
          padLen = ID_PADDING - new Long(len).toString().length();
        }
        else padLen = ID_PADDING;

        return padLen;
      }

      /**
       * Adds padLen spaces to the failed OB list and returns the table id
       * for dbId, or id if dbId is 0.
       */
      public long getOBId( long id, int padLen, long dbId)
      {
        int i;
        for( i=0; i<padLen; i++) failedOBs_.addElement(" ");
        if( dbId != 0)
        {
          id = 0;
          if(device_.equals(Media.DBASE)) id = dbId;
          else id = Config.getCfg().uniqueToTableId(dbId);
        }
        return id;

      }


    } // end inner class
  }
