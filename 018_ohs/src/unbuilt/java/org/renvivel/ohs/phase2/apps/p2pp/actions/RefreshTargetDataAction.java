/*
 * Refreshes the Target and Constraint Set of each selected observation block from the paramfile
 * parameters of its acquisition template, then reports the outcome in one summary dialog.
 * actionPerformedImpl gathers the selected ids and hands them to an IncrementalActionAutomaton
 * driving an IncrementalRefresh, whose performStep calls doRefresh once per non-null id. doRefresh
 * loads the object through Persistence and keeps only unchecked-in observation blocks that have an
 * acquisition template, then updates them parameter by parameter. The outer field msgLog_ is
 * shared state: startOfAction recreates it, doRefresh appends one line per block it handles, and
 * endOfAction shows it.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Refresh the Target data associated to an Observation Block.
 * Updates the Target and the Constraint Set of the Observation Block from
 * the paramfiles of its acquisition template.
 * <br><em>Only allowed on UNCHECKED-IN objects !</em>
 */
public class RefreshTargetDataAction extends org.renvivel.ohs.apps.actions.ActionSuperclass {

    /**
     * Storage medium passed to Persistence.getBusObj when each selected block is loaded.
     */
    private Media device_;
    /**
     * Source of the selection and parent for dialogs; it is cast to JComponent, and its top-level
     * ancestor to JFrame, so it must be a component placed inside a JFrame.
     */
    private ObjectContainer folderView_;
    /**
     * Summary text for one refresh run; null until startOfAction creates it, and replaced rather
     * than cleared on each new run.
     */
    protected StringBuffer msgLog_ = null;

    public RefreshTargetDataAction(Media device,
                               ObjectContainer folderView) {
        super((JComponent) folderView, "Refresh Object Target Data");
        device_ = device;
        folderView_ = folderView;
    }

    public void actionPerformedImpl(ActionEvent e) {
        // Ids of every selected object; performStep tolerates null entries and skips them.
        Long[] longProxies = folderView_.getAllSelected();

        // With an empty selection only a warning dialog appears and no automaton is built, so
        // neither startOfAction nor endOfAction runs.
        if (longProxies.length == 0) {
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                                          new Object[] { "There is no selected object to display.",
                                          "Which object should be displayed?"},
                                          "Nothing selected",
                                          JOptionPane.OK_OPTION);
            return;
        }
        // Hands the selected ids to the incremental automaton, parented on the frame that contains
        // the folder view; the new automaton is not stored here.
        new IncrementalActionAutomaton(
            new IncrementalRefresh(longProxies),
            (JFrame) folderView_.getTopLevelAncestor(),
            "Refreshing...");

    }

    /**
     * Step logic for the automaton: step n refreshes the block whose id is idLongs_[n], writing
     * its result line into the outer msgLog_.
     */
    public class IncrementalRefresh
            implements IncrementalAction {
        private ObjectManager objMgr;
        private Long[] idLongs_;
        private Class objType_;

        public IncrementalRefresh(Long[] idLongs) {
            objMgr = ObjectManager.getObjectManager();
            idLongs_ = idLongs;
        }

        /**
         * The remaining work is computed by ObjUtils.howManyNotNull from the id array and the
         * completed step number, not from how many refreshes succeeded.
         */
        public int getNumStepsRemaining( int actualStepCompleted) {
            return (ObjUtils.howManyNotNull(idLongs_, actualStepCompleted));
        }

        /**
         * Starts a fresh log with a heading; it must run before any doRefresh, because doRefresh
         * appends to msgLog_.
         */
        public void startOfAction() {
            msgLog_ = new StringBuffer();
            msgLog_.append("\nTarget Data Refresh\n");
            msgLog_.append("------------------- " + "\n");

        }

        /**
         * Shows the whole log, including refused blocks, in one plain dialog over the principal
         * window; it reads msgLog_, so startOfAction must already have run.
         */
        public void endOfAction() {
            JOptionPane.showMessageDialog(MainWindow.getPrincipalWindow(),
                                          msgLog_.toString(),
                                          "Refresh Complete",
                                          JOptionPane.PLAIN_MESSAGE);
        }

        public void performStep(int step) {
            // A null id is skipped and adds no line to the log.
            if (idLongs_[step]!=null) {
                doRefresh(idLongs_[step]);
            }
        }
        /**
         * Perform the refresh action
         */
        public void doRefresh(Long id) {

            // Load failures are handled by the catches below; objects that are not observation
            // blocks fall through untouched and are not logged.
            try {
                Persistence persist = Persistence.getInstance();
                // The business class is resolved from the id alone through Config, then used both
                // to load the object and to test its type.
                Class businessObjectType = Config.getCfg().getClassFromId(id);
                BusinessObject busObj = (BusinessObject)persist.getBusObj ( device_, id, businessObjectType );

                // Class equality, not instanceof, so only objects whose configured class is
                // exactly ObservationBlock are refreshed; that Class is loaded on first use and
                // cached in observationBlockClass.
                if (businessObjectType.equals(
                        observationBlockClass != null? observationBlockClass
                        : (observationBlockClass = loadClass("org.renvivel.ohs.dfs.ObservationBlock")) )) {

                    ObservationBlock obs = (ObservationBlock)busObj;
                    String activityName = "";
                    // A NullPointerException while reading the run name, for example when
                    // getObsRun returns null, is reported as a missing object and the block is
                    // dropped without a log line.
                    try {
                       activityName = ((ObservationBlock)busObj).getObsRun().getName();
                    }
                    catch (NullPointerException ex) {
                        ErrorMessages.announceNoObject((JFrame) folderView_.getTopLevelAncestor(), ex);
                        return;
                    }
                    String containerName = busObj.getName();

                    TemplateSignature templateSignature = null;
                    Object newRepresentation = null;
                    // Accept only UNCHECKED-IN observation blocks
                    if (!obs.isCheckedIn()) {
                        templateSignature = obs.getTemplateSignature();
                        // A block with no template signature gets the "No Target Data found" line;
                        // the else further down belongs to this null test.
                        if (templateSignature != null) {
                            String templateType = templateSignature.getTemplateType ();
                            // Exact, case-sensitive match; a signature of any other template type
                            // leaves the block unchanged and adds nothing to the log.
                            if ( templateType.equals ("acquisition") ) {
                                // The Target data is available only in the ACQUISITION templates
                                // Get the paramlist associated to this template
                                Parameter[] paramList = templateSignature.getParamList ();
                                //Scan all parameters
                                for ( int i=0; i < paramList.length; i++ ) {
                                    // Is this a paramfile ?
                                    if ( paramList[i].getType().equals ("paramfile") )
                                    {
                                        // Every parameter typed "paramfile" is taken to be a
                                        // ParamFileParameter; the paramfiles are applied one after
                                        // another in list order.
                                        ParamFileParameter parameter =
                                                (ParamFileParameter)paramList[i];
                                        // Update the Target from the data defined in the paramfile

                                        try {
                                            // Failures, including a null Target, are caught per
                                            // parameter: the user sees an error dialog naming the
                                            // paramfile, and work continues with the constraint
                                            // set and the next parameter.
                                            obs.getTarget().updateFromParamFileParameter(parameter);
                                        } catch (Exception ex) {
                                            String paramfileName = parameter.getParameterName ();
                                            String message = "Error while refreshing paramfile\n"+
                                                   paramfileName+":\n" + ex.getMessage() +
                                                    "\nTarget info was not updated.";
                                            JOptionPane.showMessageDialog(MainWindow.getPrincipalWindow(),
                                                                          message,
                                                                          "Error in paramfile",
                                                                          JOptionPane.ERROR_MESSAGE);
                                        }

                                        // If there is a ConstraintSet for this observation, update it
                                        // from the paramfile.
                                        try {
                                            // This runs whether or not the target update above
                                            // failed; a block with no constraint set skips this
                                            // part silently.
                                            ConstraintSet constraints = obs.getConstraintSet();
                                            if (constraints!=null) {
                                                constraints.updateFromParamFileParameter(parameter);
                                        }} catch (Exception ex) {
                                            String paramfileName = parameter.getParameterName ();
                                            String message = "Error while refreshing paramfile\n"+
                                                   paramfileName+":\n" + ex.getMessage() +
                                                    "\nConstraint Set info was not updated.";
                                            JOptionPane.showMessageDialog(MainWindow.getPrincipalWindow(),
                                                                          message,
                                                                          "Error in paramfile",
                                                                          JOptionPane.ERROR_MESSAGE);
                                        }


                                    }
                                }
                                // Written whenever the acquisition branch finishes, even if some
                                // paramfile updates raised error dialogs; for example block "OB1"
                                // in run "R1" logs "R1 / OB1 - Refresh successfully".
                                msgLog_.append ("\n"+activityName + " / " +containerName + " - Refresh successfully\n") ;
                                return;
                            }
                        }
                        else {
                           msgLog_.append ("\n"+activityName + " / " +containerName + " -  No Target Data found\n") ;
                        }
                    }
                    else {
                          // Refusal line for checked-in blocks; their target and constraints are
                          // left untouched.
                          msgLog_.append ("\n"+activityName + " / " +containerName + " - Cannot refresh a checked-in Obs Block\n") ;
                    }
                }

            }

            catch (ObjectNotFoundException badID) {
                // Load failures appear as dialogs over the folder view's top-level window and add
                // nothing to the log.
                ErrorMessages.announceNoObject(folderView_.getTopLevelAncestor(),
                                      badID);
            }
            catch (ObjectIOException ioe) {
                ErrorMessages.announceIOError(folderView_.getTopLevelAncestor(),
                                      ioe);
            }

        }

    }
    /**
     * Lazily filled static cache of the ObservationBlock Class, shared by all instances and set by
     * the first doRefresh that reaches the type test.
     */
    private static Class observationBlockClass;

    /**
     * Loads a class by name and rethrows ClassNotFoundException as the unchecked
     * NoClassDefFoundError, so callers need no checked handler.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
