/*
 * Builds a plain-text execution time report for the business objects in a folder view and shows it
 * in one shared text window. The action collects either all or only the selected ids and removes
 * duplicates. It then hands an IncrementalReport to IncrementalActionAutomaton, which calls
 * startOfAction once, performStep for each index while steps remain, and endOfAction at the end.
 * Each step loads one object and reports only calibration blocks, either as a padded row of
 * programme id, id, name, exposure and execution time or as a failed-verification entry. Totals
 * and failures are appended at the end.
 */
package org.renvivel.ohs.apps.actions;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.Convert;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.TextUtils;

public class ExpTimeReportAction extends ActionSuperclass {
	/**
	 * Column widths in characters, used to right-align each field by prepending width minus text
	 * length spaces.
	 */
	private final static int ID_PADDING = 9;
	private final static int EXTIME_PADDING = 15;
	private final static int HDING_PADDING = 59;
	private final static int OBSRUN_ID_PADDING = 14;

	/**
	 * Static, so every instance of this action writes into the same window; each run clears it and
	 * refills it.
	 */
	private static TextDisplayWidget fileMenu_ = new TextDisplayWidget("Execution Time Report");

	protected ObjectContainer folderView_;
	/**
	 * True reports on every object in the view, false only on the selected ones.
	 */
	protected boolean folder_;

	public ExpTimeReportAction(ObjectContainer folderView, boolean folder, String label) {
		// The cast needs the container to be a JComponent at run time; the superclass uses its
		// top-level window for the wait cursor.
		super((JComponent) folderView, label);
		folderView_ = folderView;
		folder_ = folder;
	}

	public void actionPerformedImpl(java.awt.event.ActionEvent ev) {
    Long[] idLongs = null;
    if (!folder_) {
        idLongs = folderView_.getAllSelected();
    } else {
        idLongs = folderView_.getAll();
    }

    // An object selected twice is reported only once.
    idLongs = (Long[]) ObjUtils.uniqueOccurrences(idLongs);

    if (idLongs != null && idLongs.length > 0) {
        // The automaton schedules itself from its constructor, so no reference needs to be kept.
        new IncrementalActionAutomaton(
                new IncrementalReport(idLongs),
                (JFrame) folderView_.getTopLevelAncestor(),
                "Reports...");
    } else {
	    javax.swing.JOptionPane.showMessageDialog(
		    folderView_.getTopLevelAncestor(),
		    new Object[]{"There are no selected business objects",
                    " ",
	        	    "You must first select business objects to report on."},
                "Nothing selected",
                javax.swing.JOptionPane.ERROR_MESSAGE
	    );
    }
}

    /**
     * Holds the state for one report run; the step index passed by the automaton is used directly
     * as an index into idLongs_.
     */
    public class IncrementalReport implements IncrementalAction {
        private Long[] idLongs_;
        private Class objType_;
        private Media device_;

        /**
         * Both totals are in seconds.
         */
        private int totExpTime_;
        private int totExecTime_;

        private int numProcessed_;
        private int failedVerify_;

        /**
         * Collects string fragments for failed objects, written out in order by endOfAction; each
         * failure adds a run of fragments ending in a newline.
         */
        private Vector failedOBs_;

        /**
         * Receives the header in startOfAction, one row per reported object in doExpTime and the
         * totals and failures in endOfAction.
         */
        StringBuffer buf = new StringBuffer();

        public IncrementalReport(Long[] idLongs) {
            idLongs_ = idLongs;
        }


        /**
         * Delegates to ObjUtils.howManyNotNull with the step index; the automaton stops stepping
         * once this returns zero.
         */
        public int getNumStepsRemaining(int index) {
            return ObjUtils.howManyNotNull(idLongs_, index);
        }

        public void startOfAction() {
        // Reset the dialog
            failedOBs_ = new Vector();
            failedOBs_.removeAllElements();

            fileMenu_.clearTextArea();
         	fileMenu_.setVisible(false);

	     	// Counters are reset here, so the totals and counts cover only the current run.
	     	totExpTime_ = 0;
	     	totExecTime_ = 0;
	     	numProcessed_ = 0;
	     	failedVerify_ = 0;

	     	buf.append("OB Execution Time Report (" + TextUtils.currentISODateTime() + "(UT))\n");
	     	buf.append("==================================================\n");
	     	buf.append("\n");
	     	buf.append("  Programme Id        Id | OB Name                           Exposure Time       Execution Time\n");
	     	buf.append(" --------------   --------------------------------           -------------       --------------\n");
        }

        public void endOfAction() {

            // A totals line is written only when at least one row was produced. A total string of
            // 8 characters gets 7 spaces in front, filling the 15-character column.
            if (numProcessed_ > 0)
            {
            	String totExposureTime = Convert.secToHHMMSS(totExpTime_);
            	String totExecutionTime = Convert.secToHHMMSS(totExecTime_);

                buf.append("\n");

                for (int i=0;i<HDING_PADDING;i++)
                    buf.append(" ");
                buf.append("  -------------       --------------\n");

                buf.append("  Totals");

                for (int i=0;i<HDING_PADDING - 11;i++)
                    buf.append(" ");
                buf.append("  ");

                for (int i =0;i< EXTIME_PADDING - totExposureTime.length();i++)
                    buf.append(" ");
                buf.append(totExposureTime + "     ");

                for (int i =0;i< EXTIME_PADDING - totExecutionTime.length();i++)
                    buf.append(" ");
                buf.append(totExecutionTime + "\n");

            }

            if (failedVerify_ > 0)
            {
                buf.append("\n\n==================================================\n");
	        	buf.append("\n" + failedVerify_ + " Failed Verification\n");

                if (failedOBs_.size() > 0)
                {
                    buf.append("\n");

                    for (int i=0;i<failedOBs_.size();i++)
                        buf.append(failedOBs_.elementAt(i));
                }
            }

            // No object produced a row: every id was null, not a calibration block, failed
            // verification or raised an error.
            if (numProcessed_ <= 0)
                buf.append("\nUnable to report on any of the selected ob's\n");


	    	buf.append("\n\n==================================================\n");

	     	// The window is resized to 725 by 400 each time it is shown.
	     	fileMenu_.setTextArea(buf.toString());
	     	fileMenu_.setSize(new Dimension(725,400));
	     	fileMenu_.setVisible(true);

        }

        public void performStep(int counter) {
            // Null entries are skipped, and nothing is counted for them.
            if (idLongs_[counter] != null)
                doExpTime(idLongs_[counter].longValue());
        }


        public void doExpTime (long id)
        {
            long expTime;
            long identifier = 0;
            long oldId;

            try
            {
                // The media and class are derived from the id, and both are needed to fetch the
                // object.
                device_ = Config.getCfg().getMediaFromId(id);
                objType_ = Config.getCfg().getClassFromId(id);
                BusinessObject bob = (BusinessObject)
                    ObjectManager.getObjectManager().getBusObj(device_, id, objType_);

                // Objects that are not calibration blocks return here, so they add no row and no
                // failure and are not counted.
                if (!(bob instanceof CalibrationBlock))
                    return;

                int expTime1;
                int execTime;

                int i,len;

                execTime = 0;

                expTime1 = 0;

                String obsRunName = ((CalibrationBlock)bob).getObsRun().getName();
                // The programme id is the observation run name up to its first slash. A name
                // without a slash makes indexOf return -1, so substring throws, and the
                // RuntimeException handler prints and rethrows it.
                String obsRunId = obsRunName.substring(0,obsRunName.indexOf('/'));
                int obsRunPaddingLen = OBSRUN_ID_PADDING - obsRunId.length();
                long bobId = bob.getDbaseId();

                if (bob instanceof CalibrationBlock)
                {
                    // A non-empty verify result sends the object to the failure list instead of
                    // the table, so it adds nothing to the totals.
                    if (((CalibrationBlock)bob).verify().length() > 0)
                    {
                        failedOBs_.addElement(" ");
                        failedOBs_.addElement(obsRunId);
                        failedOBs_.addElement("  ");

                        // For example, a 5-digit id gets 9 - 5 = 4 spaces; a zero id gets the full
                        // 9.
                        if (bobId != 0)
                            len = ID_PADDING - new Long(bobId).toString().length();
         	            else len = ID_PADDING;

                        for (i =0;i< len;i++)
                    	failedOBs_.addElement(" ");

                        if (bobId != 0) {
                            oldId = 0;

                            if (device_.equals(Media.DBASE))
                                identifier = bobId;
                            else
                                identifier = Config.getCfg().uniqueToTableId(bobId);
                        }

                        // When bobId is zero, identifier keeps its initial 0, so the failure line
                        // shows 0.
                        failedOBs_.addElement(new Long(identifier).toString());
                        failedOBs_.addElement("  ");
                        failedOBs_.addElement(bob.getName());
                        failedOBs_.addElement("\n");

                        failedVerify_++;
                        return;
                    }
                }

                for (i=0;i<obsRunPaddingLen;i++)
                    buf.append(" ");

                buf.append(obsRunId);
                buf.append("  ");

                oldId = 0;

                if (bobId != 0) {
                    len = ID_PADDING - new Long(bobId).toString().length();

                    // The padding is computed from bobId's length, but non-database objects
                    // display the uniqueToTableId result, and these get 2 extra spaces.
                    if (!device_.equals(Media.DBASE))
                        len += 2;
                } else
                    len = ID_PADDING;

                for (i =0;i< len;i++)
                    buf.append(" ");

                if (bobId != 0) {
                    oldId = 0;

                    if (device_.equals(Media.DBASE))
                        identifier = bobId;
                    else
                        identifier = Config.getCfg().uniqueToTableId(bobId);

                    buf.append(new Long(identifier).toString());
                }

                buf.append(" ");

                int remLen = 0;

                String smName = null;

                int maxSz = Config.getCfg().getMaxNameLength();

          		// Names longer than the configured maximum are cut to it; shorter ones are padded
          		// to it. For example, with a maximum of 32, a 20-character name gets 12 spaces.
          		if (bob.getName().length() > maxSz)
          		    smName = bob.getName().substring(0,maxSz);
          		else smName = bob.getName();

          		buf.append(smName);

          		if (bob.getName().length() >= maxSz)
          		    remLen = 0;
          		else
          		    remLen = maxSz - smName.length();

                for (i =0;i<remLen;i++)
                    buf.append(" ");

                execTime = (int)((CalibrationBlock)bob).getExecTime();

            	if (bob instanceof CalibrationBlock)
            	{
            	    expTime = (int)((CalibrationBlock)bob).getExpTime();

            	    String expString = Convert.secToHHMMSS((int)expTime);

                    for (i =0;i< EXTIME_PADDING - expString.length();i++)
                        buf.append(" ");
                    buf.append(expString);

                    buf.append("     ");

                    String execString;

                    // 86399 seconds is 23:59:59. Values outside 0 to 86399 print this fixed string
                    // instead of a converted time.
                    if (execTime < 0 || execTime > 86399) execString = "-23:59:59.000";
                    else execString = Convert.secToHHMMSS(execTime);

                    for (i =0;i< EXTIME_PADDING - execString.length();i++)
                        buf.append(" ");
                    buf.append(execString);

                }
            	buf.append("\n");

                if (bob instanceof CalibrationBlock)
                {
                    totExpTime_+=(int)((CalibrationBlock)bob).getExpTime();

                    // An out-of-range execution time subtracts 86399 from the total instead of
                    // adding.
                    if (execTime < 0 || execTime > 86399) totExecTime_ -= 86399;
                    else totExecTime_ += execTime;
                }

                // Only objects that produced a table row are counted.
                numProcessed_++;
            }
            catch (ObjectNotFoundException onfe)
            {
                // Lookup and IO errors are reported against the folder's window, and the step
                // ends, so the automaton moves on to the next id.
                org.renvivel.ohs.utilities.ErrorMessages.announceNoObject(
                    (JFrame)ExpTimeReportAction.this.folderView_.getTopLevelAncestor(),
                    onfe
                );
            }
            catch(ObjectIOException oie)
            {
                org.renvivel.ohs.utilities.ErrorMessages.announceIOError(
                    (JFrame)ExpTimeReportAction.this.folderView_.getTopLevelAncestor(),
                    oie
                );
            }
            catch (RuntimeException e)
            {
                // Runtime errors propagate out of performStep into the automaton's run method.
                e.printStackTrace();
                throw e;
            }
            catch (Exception e)
            {
                // Other checked exceptions are only printed, and the object is neither reported
                // nor counted.
                e.printStackTrace();
            }
        }
    }
}
