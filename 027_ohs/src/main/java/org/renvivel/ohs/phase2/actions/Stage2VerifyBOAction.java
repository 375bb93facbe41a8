/*
 * Verifies business objects drawn from an object container, either the selected entries or the
 * whole folder, and shows a text report of the results in one shared report window.
 * actionPerformedImpl gathers the ids and hands an IncrementalVerify to an
 * IncrementalActionAutomaton, which walks through them one step at a time. The inner class shares
 * the outer fields msgLog, numErrs, numGood, finished_ and device_. startOfAction must run before
 * any step, because it creates msgLog. Each step appends one row per object, and endOfAction
 * appends the totals and shows the window.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.evm.EvmExecutorImpl;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * A Swing action whose verification work is done incrementally by the inner IncrementalVerify
 * class.
 */
public class Stage2VerifyBOAction extends ActionSuperclass {

  private static final long serialVersionUID = 1L;

  /**
   * Supplies the ids to verify and the parent window for dialogs and the progress automaton.
   */
  protected ObjectContainer folderView_;
  /**
   * device to verify against
   */
  private Media device_;

  /**
   * true if the whole folder is to be operated on, false if only the
   * selected items are
   */
  protected boolean folder_;

  /**
   * this is the report
   */
  protected StringBuffer msgLog = null;

  /**
   * Static, so every instance writes into the same window, built once in the static block; each
   * run clears and refills it.
   */
  protected static TextDisplayWidget reportLog_;

  /**
   * Reset at the start of each run, incremented in doVerify and printed as totals by showFinalMsg.
   */
  protected int numErrs = 0;
  protected int numGood = 0;

  /**
   * controls whether process should be finished or not - will be set TRUE when
   * the last id of the list has been processed
   */
  private boolean finished_;

  /**
   * Written after each object's entry to divide the rows of the report.
   */
  public final static String SEPARATOR = "\n..................................................";

  static {
    reportLog_ = new TextDisplayWidget("Verification Message Log");
  }

  /**
   * The container's top-level ancestor is cast to JFrame, so it must be a JFrame when this
   * constructor is used.
   */
  public Stage2VerifyBOAction( ObjectContainer folderView, boolean folder, String name) {
    super( (JFrame)folderView.getTopLevelAncestor(), name );
    folderView_ = folderView;
    folder_ = folder;
  }
  
  public Stage2VerifyBOAction( ObjectContainer folderView, JComponent comp, boolean folder, String name) {
    super( comp, name );
    folderView_ = folderView;
    folder_ = folder;
  }

  /* 
   * Assumptions:
   *   folderView_ has been set
   *   folder_ has been set to true if whole folder is to be operated on, if false
   *   only selected items will be operated on
   * 
   * populates reportLog_ with the verification report
   */
  public void actionPerformedImpl( ActionEvent evt ) {

    Long[] idLongs = null;

    // initialize error and successful verification counts
    numErrs = 0;
    numGood = 0;

    // folder_ decides whether the ids come from the selected entries only or from every entry.
    if (! folder_ ) {
      // get array of references to all selected, By Default
      // this will set get the OBs marked by mouse clicks
      idLongs = folderView_.getAllSelected();
    } else {
      // get ALL references, regardless of select state
      idLongs = folderView_.getAll();
    }

    // The id list passes through ObjUtils.uniqueOccurrences and is cast back to Long[]; the check
    // below covers a null result as well as an empty one.
    idLongs = (Long[])ObjUtils.uniqueOccurrences( idLongs );

    // With no ids, a dialog is shown instead and no report is produced.
    if ( idLongs != null && idLongs.length != 0 ) {

      new IncrementalActionAutomaton( new IncrementalVerify( idLongs),
          (JFrame)folderView_.getTopLevelAncestor(),
          "Verifying ..."
      );
    } else {
      JOptionPane.showMessageDialog( folderView_.getTopLevelAncestor(),
          new Object[] {"There are no selected Business Objects ",
              "Which object should be verified?"},
              "Nothing selected",
              JOptionPane.OK_OPTION );
    }

  }


  public class IncrementalVerify implements IncrementalAction {

    private ObjectManager objMgr = ObjectManager.getObjectManager();

    /**
     * list of ids for (Phase 2) OBs selected for verification operation
     */
    private Long[] idLongs_;

    /**
     * type of the business objects
     */
    private Class objType_;


    public IncrementalVerify( Long[] ids) {
      idLongs_ = ids;
    }

    /**
     * Reports the ids still to process, for example 5 ids at counter 2 gives 3; once finished_ is
     * set it returns 0.
     */
    public int getNumStepsRemaining( int counter ) {
      int rc = 0;
      if ( ! finished_ ) {
        rc = idLongs_.length - counter;
      }
      return rc;
    }

    /**
     * Hides the widget while it is cleared, then starts a fresh log with the header.
     */
    public void startOfAction() {
      finished_ = false;
      msgLog = new StringBuffer();
      
      reportLog_.clearTextArea();
      reportLog_.setVisible(false);
      
      setReportHeader();
      
    }

    public void endOfAction() {
      showFinalMsg();
    }


    /**
     * counter indexes idLongs_; for 3 ids, step 2 sets finished_, after which further calls verify
     * nothing.
     */
    public void performStep( int counter )  {

      if ( ! finished_ ) {
        doVerify( idLongs_[counter] );
      }

      if ( counter+1 == idLongs_.length ) {
        finished_ = true;
      }
    }


    /**
     * Looks up the media and class for the id, loads the object, writes its row prefix and then a
     * single result.
     */
    public void doVerify(Long id) {
      try {

        device_ = Config.getCfg().getMediaFromId(id);
        objType_ = Config.getCfg().getClassFromId(id);

        BusinessObject bo = (BusinessObject)objMgr.getBusObj( device_, id,
            objType_ );

        long idNum;

        // The id shown is the database id for DBASE. Otherwise it is the table id converted from a
        // nonzero database id, or else bo.getId(). A negative value is shown as 0.
        if ( device_.equals(Media.DBASE) ) {
          idNum = bo.getDbaseId();
        } else {
          idNum = (bo.getDbaseId()!=0L)?Config.getCfg().uniqueToTableId(bo.getDbaseId()):bo.getId();

          if ( idNum < 0L ) {
            idNum = 0L;
          }
        }

		// Right-aligns the id in 10 columns, so id 42 gets 8 spaces. Names longer than 28
		// characters get no padding, and a null name prints as "null".
		String idNumber = "" + idNum;
		msgLog.append( "\n " );
		for ( int i = 0; i < (10 - idNumber.length()); i++ ) {
		  msgLog.append( " " );
		}
		msgLog.append( idNum );

		int nameLength = ( bo.getName() == null ) ? 0 : bo.getName().length();
		for ( int i = 0; i < (28 - nameLength); i++ ) {
		  msgLog.append( " " );
		}
		msgLog.append( bo.getName() + " : " );
        // A blank name fails before verify() is called, is counted as an error and ends this
        // object's entry.
        if ( bo.getName() == null || bo.getName().trim().length() == 0 ) {
          msgLog.append( "FAILED" );
          msgLog.append( "\n" );
          msgLog.append( "Name field cannot be blank" );
          msgLog.append( SEPARATOR );
          numErrs++;
          return;
        }
        // A non-empty string from verify() means failure; verify() is called a second time to get
        // the text for the log.
        if ( bo.verify().length() > 0 ) {
          msgLog.append( "FAILED" );
          msgLog.append( bo.verify() );
          msgLog.append( SEPARATOR );
          numErrs++;
          return;
        }

        String stage2VerifErrors = new String();
        StringBuffer header = new StringBuffer();
        StringBuffer footer = new StringBuffer();
        StringBuffer report = new StringBuffer();

        // Only calibration blocks get the stage-2 check, and only when the EVM is configured; any
        // other object that passed verify() is reported OK.
        if ( bo instanceof CalibrationBlock && EvmExecutorImpl.evmConfigured() ) {
          boolean verifyPassed = true;
          EvmExecutorImpl evm = EvmExecutorImpl.getInstance();
          // An uninitialized executor counts as a failure, with its status string as the reason.
          if ( ! evm.isInitialized() ) {
            stage2VerifErrors = "\n Stage 2 Verification not performed, verification module failed to initialize: "
              + evm.getStatusString();
            verifyPassed = false;
          } else {
            // evm.verify fills the report, header and footer buffers and returns whether the block
            // passed.
            verifyPassed = evm.verify( (CalibrationBlock)bo, report, header, footer );
            stage2VerifErrors = "\n\n" + report.toString().trim() + "\n";
          }
          // The header goes after the row's name prefix and before the result word.
          if ( header.length() > 0 ) {
            msgLog.append( "\n" + header.toString().trim() + "\n" );
          }
          if ( ! verifyPassed ) {
            msgLog.append( "FAILED" );
            msgLog.append( stage2VerifErrors.toString() );
            numErrs++;
          } else {
            msgLog.append( "OK" );
            msgLog.append( stage2VerifErrors.toString() );
            numGood++;
          }
          msgLog.append( SEPARATOR );
          // The footer follows the separator, so it sits between this entry and the next.
          if ( footer.length() > 0 ) {
            msgLog.append( footer.toString() );
          }
        } else {
          msgLog.append( "OK" );
          msgLog.append( SEPARATOR );
          numGood++;
        }


      } catch ( ObjectNotFoundException e ) {
        e.printStackTrace();
        ErrorMessages.announceNoObject( null, e );
      } catch ( ObjectIOException e ) {
        ErrorMessages.announceIOError( null, e );
      }
    }


    /**
     * Appends the error and success totals, then shows the report at 700 by 300 pixels.
     */
    public void showFinalMsg() {
      
      msgLog.append( "\n" );
      msgLog.append( "\n\n " + numErrs + " OB(s) have verification errors.");
      msgLog.append( "\n " + numGood + " OB(s) verified succesfully.");
      
      reportLog_.setTextArea(msgLog.toString());
      reportLog_.setSize( new Dimension(700, 300) );
      reportLog_.setVisible(true);
      
    }
    
    /**
     * The column headings line up with the padded id and name fields written by doVerify.
     */
    public void setReportHeader() {
      msgLog.append("VERIFICATION MESSAGE LOG " + TextUtils.currentISODateTime() + "(UT)\n");
      msgLog.append("==================================================\n\n");
      msgLog.append("     ID                      OB Name | Result\n");
      msgLog.append("-------------          ----------------------------");
    }
  }



}
