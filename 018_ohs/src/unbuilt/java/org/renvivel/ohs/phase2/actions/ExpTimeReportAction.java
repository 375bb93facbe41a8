/*
 * Builds a plain-text report of exposure and execution times for the selected objects, or for all
 * objects in a container, and shows it in one window shared by every instance. actionPerformedImpl
 * collects and de-duplicates the ids, then passes an IncrementalReport to
 * IncrementalActionAutomaton. IncrementalReport keeps its text in buf and its running totals in
 * fields. startOfAction writes the header, each performStep adds one row or one
 * failed-verification entry, and endOfAction appends the totals and displays the window. The steps
 * share those fields, so they only make sense in that order within one run.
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
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.Convert;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * This action allow you to generate a report for exposure time of observing blocks.
 *
 */
public class ExpTimeReportAction extends ActionSuperclass {

    /**
     * amount of padding after id
     */
    private static final int ID_PADDING = 9;

    /**
     * amount of padding of exposure time
     */
    private static final int EXTIME_PADDING = 15;

    /**
     * amount of padding of heading
     */
    private static final int HDING_PADDING = 59;

    /**
     * amount of padding of ob run id
     */
    private static final int OBSRUN_ID_PADDING = 14;

    /**
     * window showing the report text
     */
    private static TextDisplayWidget fileMenu_ = new TextDisplayWidget("Execution Time Report");

    /** 
     * pointer to this containers gui
     */
    protected ObjectContainer folderView_;

    /** 
     * flag indicating if this is a folder
     */
    protected boolean folder_;

    /** 
     * Constructor.
     */
    public ExpTimeReportAction(ObjectContainer folderView, boolean folder, String label) {
        // The container is cast to JComponent for the superclass, so a container that is not a
        // JComponent fails here with ClassCastException.
        super((JComponent)folderView, label);
        folderView_ = folderView;
        folder_ = folder;
    }

    /** 
     * Standard ActionListener implementation.
     */
    public void actionPerformedImpl(ActionEvent e) {

        Long[] idLongs = null;

        // A folder action reports every object in the container; otherwise only the current
        // selection is used.
        if (!folder_) {
            idLongs = folderView_.getAllSelected();
        }
        else {
            idLongs = folderView_.getAll();
        }

        // The id array is passed through ObjUtils.uniqueOccurrences and the result is cast back to
        // Long[], so that call must return a Long[] array.
        idLongs = (Long[])ObjUtils.uniqueOccurrences(idLongs);

        // With a null or empty id list no report is started, and the user sees an error dialog
        // instead.
        if (idLongs != null && idLongs.length > 0) {
            // The top-level ancestor is cast to JFrame to parent the progress handling, so the
            // container must sit inside a JFrame.
            new IncrementalActionAutomaton(new IncrementalReport(idLongs), (JFrame)folderView_.getTopLevelAncestor(), "Reports...");
        }
        else {
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[]{"There are no selected business objects", " ", "You must first select business objects to report on."}, "Nothing selected", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * This class provides the mechanism for incrementing a report through
     * a number of exposure time steps.
     */
    public class IncrementalReport implements IncrementalAction {

        /**
         * ids of objects to report
         */
        private Long[] idLongs_;

        /**
         * type of object to report
         */
        private Class objType_;

        /**
         * storage medium of the current object
         */
        private Media device_;

        /**
         * total exposure time
         */
        private int totExpTime_;

        /**
         * total execution time
         */
        private int totExecTime_;

        /**
         * how many object processed
         */
        private int numProcessed_;

        /**
         * how many objects failed verify
         */
        private int failedVerify_;
        
        /**
         * objects that fail verification
         */
        private Vector failedOBs_;

        /**
         * a temporary storage buffer
         */
        StringBuffer buf = new StringBuffer();

        /**
         * Constructor.
         */
        public IncrementalReport(Long[] ids) {
            this.idLongs_ = ids;
        }

        /**
         * Count how many steps remain from this point.
         * @param index The index from when counting should commence.
         */
        public int getNumStepsRemaining(int index) {
            // Counts only non-null ids from index onward; performStep ignores null slots, so this
            // count matches the steps that do work.
            return ObjUtils.howManyNotNull(idLongs_, index);
        }

        /**
         * Get everthing ready to go.
         */
        public void startOfAction() {
            // A new Vector collects the failed-verification fragments for this run; endOfAction
            // prints them after the main table.
            failedOBs_ = new Vector();
            failedOBs_.removeAllElements();
            // The report window is static and shared, so it is emptied and hidden here and only
            // shown again once endOfAction has the finished text.
            fileMenu_.clearTextArea();
            fileMenu_.setVisible(false);

            // Totals and counters are reset so that sums from an earlier run are not carried over.
            totExpTime_ = 0;
            totExecTime_ = 0;
            numProcessed_ = 0;
            failedVerify_ = 0;
            
            // The header carries the current UT time, followed by column headings that the padding
            // constants in doExpTime line up with.
            buf.append("OB Execution Time Report (" + TextUtils.currentISODateTime() + "(UT))\n");
            buf.append("==================================================\n");
            buf.append("\n");
            buf.append(  "  Programme Id        Id | OB Name                           Exposure Time       Execution Time\n");
            buf.append(  " --------------   --------------------------------           -------------       --------------\n");
        }

        /**
         * Clean up and write report.
         */
        public void endOfAction() {

            // The totals line is written only when at least one row reached the main table.
            if (numProcessed_ > 0) {
                
                String expTime = Convert.secToHHMMSS(totExpTime_);
                String execTime = Convert.secToHHMMSS(totExecTime_);
         
                buf.append("\n");
                // 59 spaces push the underline under the exposure and execution time columns.
                for (int i = 0; i < HDING_PADDING; i++) {
                    buf.append(" ");
                }
                buf.append("  -------------       --------------\n");
                // "  Totals" is 8 characters; 48 spaces (59 - 11) and the two spaces after them
                // give 58 columns before the right-aligned exposure total.
                buf.append("  Totals");

                for (int i = 0; i < HDING_PADDING - 11; i++) {
                    buf.append(" ");
                }

                buf.append("  ");
                // Each total is right-aligned in a 15-character field, so a 12-character time
                // string gets 3 leading spaces.
                for (int i=0; i < EXTIME_PADDING - expTime.length(); i++) {
                    buf.append(" ");
                }
                buf.append(expTime + "     ");

                for (int i=0; i < EXTIME_PADDING - execTime.length(); i++) {
                    buf.append(" ");
                }
                buf.append(execTime +"\n");
            }

            // Objects that failed verify() are listed after the table, as the fragments collected
            // for them in doExpTime.
            if (failedVerify_ > 0) {
                buf.append("\n\n==================================================\n");
                buf.append("\n" + failedVerify_ + " Failed Verification\n");

                if (failedOBs_.size() > 0) {
                    buf.append("\n");
                    
                    for(int i = 0; i < failedOBs_.size(); i ++) {
                        buf.append(failedOBs_.elementAt(i));
                    }
                }
            }

            // The table holds no rows when every id was skipped, failed verification or raised an
            // error.
            if (numProcessed_ <=0) {
                buf.append("\nUnable to report on any of the selected ob's\n");
            }
            buf.append("\n\n==================================================\n");
            
            // The finished text replaces the window content, and the window opens at a fixed 725
            // by 400 size.
            fileMenu_.setTextArea(buf.toString());
            fileMenu_.setSize(new Dimension( 725, 400 ));
            fileMenu_.setVisible(true);
        }

        /**
         * The number of the step to preform here.
         * @param step The index of this step in an array of objects (hopefully sorted)
         */
        public void performStep(int step) {
            // Null slots in the id array produce no row and change no counter.
            if ((idLongs_[ step ]) != null) {
                doExpTime(idLongs_[ step ].longValue());
            }
        }

        /**
         * Construct actual string to display.
        
         * @param idl id of the object to report on
         */

        public void doExpTime(long idl) {
            
        
            String max = "";
            long id = 0;
            try {

                // Work out what type of object we are using.
                device_ =
                    Config.getCfg().getMediaFromId(idl);

                // The media found for the id and this class together tell getBusObj where to load
                // the object from and what type to load.
                objType_ =
                    Config.getCfg().getClassFromId(idl);

                BusinessObject temp = null;

                // If loading throws one of the exceptions caught at the end, the object is
                // announced in a dialog and skipped, and numProcessed_ is not increased.
                temp = (BusinessObject)ObjectManager.getObjectManager().getBusObj(device_,
                                                                                  idl,
                                                                                  objType_);
              // Only calibration blocks have a run and times to report; other objects are skipped.
              if (!(temp instanceof CalibrationBlock))
                return;

              int max2 = 0;
              int maxNameLength = 0;
              
              // The programme id is the part of the run name before the first '/'; for example
              // "ABC/1" gives "ABC". A name with no '/' makes substring throw
              // StringIndexOutOfBoundsException, which the RuntimeException handler prints and
              // rethrows.
              String id2 = ( (CalibrationBlock) temp).getObsRun().getName();
              
              String id3 = id2.substring(0,(id2.indexOf('/')));
              
              int numZeros2 = 14 - id3.length();
              
              long idNumber = temp.getDbaseId();
              
        if (temp instanceof CalibrationBlock) {

          // A non-empty string from verify() counts as a failure. The object is then listed in
          // failedOBs_ instead of buf and is left out of the totals and of numProcessed_.
          if (!(((CalibrationBlock) temp).verify().equals("")))  {

          failedOBs_.addElement(" ");
          failedOBs_.addElement(id3);
          failedOBs_.addElement("  ");

          // The id is right-aligned in 9 columns; for example id 1234 gets 5 spaces, and id 0 gets
          // 9 spaces.
          if ( idNumber != 0 ) {
                  
              int a = new Long(idNumber).toString().length();
              
              numZeros2 = 9 - a;
          }
          else {
              numZeros2 = 9;
          }

          for (int i = 0; i < numZeros2; i++) {
            failedOBs_.addElement(" ");
          }

          // database ids are shown as they are, other ids are mapped to table ids
          if (idNumber != 0) {
              // Ids from the database medium are shown unchanged; ids from other media are
              // converted through uniqueToTableId before they are printed.
              if (device_.equals(Media.DBASE))
                  idNumber = temp.getDbaseId();
              else
                  idNumber = Config.getCfg().uniqueToTableId(temp.getDbaseId());
          }    
          failedOBs_.addElement((new Long( idNumber )).toString());
          failedOBs_.addElement("  ");
          failedOBs_.addElement(temp.getName());
          failedOBs_.addElement("\n");
          
          failedVerify_++;
          return;
          }
        }
        
        // The programme id is right-aligned in 14 columns; an id of 14 characters or more gets no
        // padding.
        for (int i = 0; i < OBSRUN_ID_PADDING - id3.length() ; i ++) {
            buf.append(" ");
        }

        buf.append(id3);
        buf.append("  ");
        
        if ( idNumber != 0 ) {
              
            int a = new Long(idNumber).toString().length();
            
            // For media other than the database, the padding is computed as if the id had two
            // fewer digits; a 10-digit id therefore gets 9 - 8 = 1 space.
            if (!(device_.equals(Media.DBASE))) {
                a = a - 2;
            }
            numZeros2 = ID_PADDING - a;
        }
        else {
            numZeros2 = ID_PADDING;
        }

          for (int i = 0; i < numZeros2; i++) {
            buf.append(" ");
          }

          // A zero id prints nothing, so the id column holds only its 9 padding spaces.
          if (idNumber != 0) {
              if (device_.equals(Media.DBASE))
                  idNumber = temp.getDbaseId();
              else
                  idNumber = Config.getCfg().uniqueToTableId(temp.getDbaseId());
              buf.append((new Long( idNumber )).toString());
          }
          buf.append(" ");

        String result = null;
        int numZeros = 0;
        // Names are cut to the configured maximum length, or padded up to it, so the time columns
        // stay aligned.
        maxNameLength = Config.getCfg().getMaxNameLength();
        if (temp.getName().length() > maxNameLength) {
          result = temp.getName().substring(0, maxNameLength);
        }
        else {
          result = temp.getName();
        }
            
        buf.append(result);
            
        // A name exactly at the maximum length, or one that was cut, gets no trailing spaces.
        if (temp.getName().length() < maxNameLength) {
            numZeros = maxNameLength - result.length();
        }

          for (int i = 0; i < numZeros; i++) {
            buf.append(" ");
          }
        
        // The execution time is cast to int here and used both for this row and for the total.
        int totalExecTime = (int)((CalibrationBlock)temp).getExecTime();

        if (temp instanceof CalibrationBlock) {

          String expTime = Convert.secToHHMMSS((int)((CalibrationBlock)temp).getExpTime());
         
          for (int i=0; i < EXTIME_PADDING - expTime.length(); i++) {
            buf.append(" ");
          }
           buf.append(expTime);
          buf.append("     ");

             // Only values from 0 to 86399 seconds (less than one day) are formatted; any other
             // value is shown as the fixed text "-23:59:59.000".
             if (totalExecTime >= 0 && totalExecTime <= 24*3600-1){
              result = Convert.secToHHMMSS(totalExecTime);
            }
            else {
              result = "-23:59:59.000";
            }
            
            for (int i=0; i < EXTIME_PADDING - result.length(); i++) {
            buf.append(" ");
          }
            buf.append(result);    

          }

        buf.append("\n");

        if (temp instanceof CalibrationBlock) {
            
        // The exposure time is always added to its total. An out-of-range execution time subtracts
        // 86399 from its total, which matches the negative value shown in the row.
        totExpTime_ = totExpTime_ + ((int)((CalibrationBlock)temp).getExpTime());

        if (totalExecTime >= 0 && totalExecTime <= 24*3600-1){
          totExecTime_ = totExecTime_ + totalExecTime;
        }
        else
          totExecTime_ = totExecTime_ - (24*3600-1);

        }

            // Only objects written as table rows are counted; this count decides whether
            // endOfAction prints totals.
            numProcessed_ ++;

          }
          catch (ObjectNotFoundException onfe) {
            // Missing objects and I/O errors are reported in a dialog, and processing then moves
            // on to the next step.
            ErrorMessages.announceNoObject((JFrame)folderView_.getTopLevelAncestor(), onfe);
          }
          catch (ObjectIOException moe) {
            ErrorMessages.announceIOError((JFrame)folderView_.getTopLevelAncestor(), moe);
          }
        catch (RuntimeException e) {
          e.printStackTrace();
          throw e;
        }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
    }

}
