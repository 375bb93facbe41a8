package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

/**
 * Refresh the target data for selected Observation Block entries.
 * If a block is currently checked-in it will be left untouched.
 *
 */
public class RefreshTargetDataAction extends ActionSuperclass {

    private ObjectContainer folderView_;
    private Media device_;

    /**
     * A buffer collecting the outcome of the refresh for each object,
     * shown to the user when the action completes.
     */
    protected StringBuffer msgLog_ = null;


    /**
     * Instantiate the action.
     * @param device The media the selected objects are read from.
     * @param folderView The container for the selected objects.
     */
    public RefreshTargetDataAction(Media device,
                                   ObjectContainer folderView) {
        super((JComponent) folderView,
              "Refresh Object Target Data");
        device_ = device;
        folderView_ = folderView;
    }

    /**
	 * Event handler. It is called by the Swing system when this action
     * executes.
     */
    public void actionPerformedImpl(ActionEvent evt) {
        Long[] idLongs = folderView_.getAllSelected();

        // An empty selection stops here with an error dialog, so no progress window or summary
        // dialog is ever shown.
        if (idLongs.length == 0) {
            JOptionPane.showMessageDialog(
                folderView_.getTopLevelAncestor(),
                new Object[] {
                    "There is no selected object to display.",
                    "Which object should be displayed?"},
                    "Nothing selected", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The refresh runs one step per selected id through the automaton, which calls
        // startOfAction, then performStep for each index, then endOfAction.
        new IncrementalActionAutomaton(new IncrementalRefresh(idLongs),
                (JFrame) folderView_.getTopLevelAncestor(),
                "Refreshing...");
    }


    /**
     * An inner class - executes the refresh for each selected object.
     */
    public class IncrementalRefresh implements IncrementalAction {

    private ObjectManager objMgr =  ObjectManager.getObjectManager();

    /**
     * The identifiers of selected objects.
     */
        private Long[] idLongs_;
        private Class objType_;

        /**
         * Instantiate.
         * @param ids The identifiers of objects to be refreshed
         */
        public IncrementalRefresh(Long[] ids) {
            idLongs_ = ids;
        }

        /**
         * Return number of not-null selected identifiers remaining.
         * @param counter Points to the current identifier.
         * @return Number of not-null identifiers after and includ current one.
         */
        public int getNumStepsRemaining(int counter) {
            // Counts only the non-null ids from counter onward, matching performStep, which skips
            // null entries; for ids {5, null, 7} and counter 0 this gives 2.
            return ObjUtils.howManyNotNull(idLongs_, counter);
        }

        public void startOfAction() {
            // The log is recreated on every run, so the summary only lists objects from the
            // current refresh.
            RefreshTargetDataAction.this.msgLog_ = new StringBuffer();

            RefreshTargetDataAction.this.msgLog_.append("\nTarget Data Refresh\n");
            RefreshTargetDataAction.this.msgLog_.append("------------------- \n");
        }

        public void endOfAction() {
            // Shows the whole log collected by doRefresh, including the header written in
            // startOfAction.
            JOptionPane.showMessageDialog(MainWindow.getPrincipalWindow(),
                RefreshTargetDataAction.this.msgLog_.toString(),
                    "Refresh Complete",
                JOptionPane.PLAIN_MESSAGE);

        }

        public void performStep(int counter) {
            if (idLongs_[counter] != null) {
                doRefresh(idLongs_[counter]);
            }
        }

        /**
         * Do the actual refresh of an object.
         * @param id The identifier of object to be refreshed.
         */
        public void doRefresh(Long id) {
            BusinessObject bo;

            try {
                Persistence objMgr = Persistence.getInstance();
                // The class is looked up from the id itself, so objects that are not Observation
                // Blocks are read but otherwise left alone and get no log line.
                Class objType = Config.getCfg().getClassFromId(id);
                bo = (BusinessObject) objMgr.getBusObj(device_, id, objType);

                if (objType.equals(ObservationBlock.class)) {
                    ObservationBlock obsBlock = (ObservationBlock) bo;

                    String obsName = "";
                    try {
                        // A block with no observing run ends the refresh of this object with a
                        // dialog, and nothing is logged for it.
                        obsName = ((ObservationBlock) bo).getObsRun().getName();
                    } catch (NullPointerException e) {
                        // We reach here because the ObsBlock does not join to a recorded obs run.
                        ErrorMessages.announceNoObject(folderView_.getTopLevelAncestor(), e);
                        return;
                    }

                    String obsId = bo.getName();
                    TemplateSignature tsig = null;

                    // Checked-in blocks are never modified; they only get a log line saying so.
                    if (!obsBlock.isCheckedIn()) {
                        if ((tsig = obsBlock.getTemplateSignature()) != null) {
                            // Only acquisition templates carry target data; other template types
                            // are skipped without a log entry.
                            if (tsig.getTemplateType().equals("acquisition")) {
                                Parameter[] plist = tsig.getParamList();
                                for (int i = 0; i < plist.length; i++) {
                                    // The cast below depends on every parameter of type
                                    // "paramfile" being a ParamFileParameter.
                                    if (plist[i].getType().equals("paramfile")) {

                                        ParamFileParameter pfp = (ParamFileParameter) plist[i];
                                        // Target and constraint set are updated in separate try
                                        // blocks, so a failure in one still lets the other, and
                                        // any later paramfile, be applied.
                                        try {
                                            obsBlock.getTarget().updateFromParamFileParameter(pfp);
                                        } catch (Exception e) {
                                            String name = pfp.getParameterName();
                                            String msg = "Error while refreshing paramfile\n" +
                                            name + ":\n" + e.getMessage() + "\nTarget info was not updated.";
                                            // Do not terminate immediately, as there could be more targets
                                            JOptionPane.showMessageDialog(MainWindow.getPrincipalWindow(), msg,
                                                    "Error in paramfile", JOptionPane.ERROR_MESSAGE);
                                        }
                                        try {
                                            ConstraintSet cs = obsBlock.getConstraintSet();
                                            // Blocks without a constraint set only have their
                                            // target refreshed.
                                            if (cs != null) {
                                                cs.updateFromParamFileParameter(pfp);
                                            }
                                        } catch (Exception e) {
                                            String name = pfp.getParameterName();
                                            String msg = "Error while refreshing paramfile\n" +
                                            name + ":\n" + e.getMessage() + "\nConstraint Set info was not updated.";
                                            JOptionPane.showMessageDialog(MainWindow.getPrincipalWindow(), msg,
                                                    "Error in paramfile", JOptionPane.ERROR_MESSAGE);
                                        }
                                    }
                                }
                                // The success line is written even when a paramfile update failed;
                                // those failures were reported in their own dialogs.
                                msgLog_.append("\n" + obsName + " / " + obsId + " - Refresh successfully\n");
                            }
                        } else {
                            msgLog_.append("\n" + obsName + " / " + obsId + " -  No Target Data found\n");
                        }
                    } else {
                        msgLog_.append("\n" + obsName + " / " + obsId + " - Cannot refresh a checked-in Obs Block\n");
                    }
                }
            } catch (ObjectNotFoundException e) {
                // Read failures are announced per object, and the automaton moves on to the next
                // id.
                ErrorMessages.announceNoObject(folderView_.getTopLevelAncestor(), e);
            } catch (ObjectIOException e) {
                ErrorMessages.announceIOError(folderView_.getTopLevelAncestor(),e);
            }

        }
    }

}
