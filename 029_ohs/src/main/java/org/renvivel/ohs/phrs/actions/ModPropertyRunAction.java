package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.persistence.PhrsObjectManager;

/**
 *  Changes the properties of a group of selected runs
 */
public abstract class ModPropertyRunAction extends ActionSuperclass {

    private final static String rcsid = "$Id: ModPropertyRunAction.java,v 1.11 2003/07/03 08:49:49 jdoe Exp $";

    private static Category stdlog_ = Category.getInstance(ModPropertyRunAction.class);


    /**
     *  Parent of this
     */
    private JFrame parentFrame_;

    /**
     *  The view we are editing
     */
    private DbbView view_;

    /**
     *  Period
     */
    int period_;

    /**
     *  Message shown with confirm dialog
     */
    protected String  confirmMsg_;


    /**
     * Ask the user to confirm the change
     *
     *@param  run            to be modified
     *
     */
    protected int modRunDataDialog(ObsRun run) {

        int result = JOptionPane.showConfirmDialog(null,  confirmMsg_, "Confirmation", JOptionPane.YES_NO_OPTION);

        return result;
    }


    /**
     *  Implementation of the modify run properties
     *
     *@param  e  Action event
     */
    public void actionPerformedImpl(ActionEvent e) {

        PhrsObjectManager om = PhrsObjectManager.getObjectManager();

        // Check if the run id column is among the view-columns...
       if (view_.getTable().getColIdFromName("RunidHide") == -1) {
            JOptionPane.showMessageDialog(parentFrame_, "Selected Colums-Run box \n must be selected for this operation");
            return;
        }


        // The select run we have
            int [] idx = view_.getSelectedRows();

            // Same empty selection check as for programmes: an empty selection or one past the
            // last row is rejected.
            if (idx == null || idx.length == 0 || idx[0] > view_.getRows()) {
                JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
                return;
            }

            Cursor cursor = parentFrame_.getCursor();
            parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            Integer id = null;
            ObsRun run = null;

            try {
               // RunId

               id = (Integer) view_.getValueAt(idx[0], "RunidHide");

               run = (ObsRun) om.getBusObjNoRecursive(id.longValue(), ObsRun.class);
                // Ask for confirmation once, showing the first run
                   int dialogResult = modRunDataDialog(run);

                if (dialogResult == JOptionPane.YES_OPTION) {


                    // Runs are changed and stored one by one; an exception stops the loop and
                    // leaves earlier runs stored, then the view is refreshed and the user told.
                    for (int i = 0; i < idx.length; i++) {

                       id = (Integer) view_.getValueAt(idx[i], "RunidHide");

                        stdlog_.debug("Run id " + id.longValue());

                        run = (ObsRun) om.getBusObjNoRecursive(id.longValue(), ObsRun.class);

                        // Modify the selected run and store it
                          changeValue(run);

                          om.putBusObjNoRecursive(run);
                        }

                      // Asks the view to run its query again so it shows the stored changes.
                      endOfAction();
                }

            } catch (Exception ex) {
               // error for this one
               stdlog_.error("ObsRun " + id + " not retrieved", ex);
               endOfAction();
               JOptionPane.showMessageDialog(parentFrame_, "Run " + id + " could not be loaded or stored.\n"
                       + "Runs processed before it may already be changed.");

            } finally {
               parentFrame_.setCursor(cursor);
            }
    }

    /**
     * Change value of the edited runs. To be implemented by subclasses
     *
     * @param run run to be changed
     */
    protected  abstract void changeValue(ObsRun run);


    /**
     *  Notify View class that the action has ended, to maintain synchronization
     *  with the database
     */
    public void endOfAction() {
          view_.fireDbbQueryStartedAction();
    }


    /**
     *  Constructor for the ModPropertyRunAction object
     *
     *@param  parentFrame  Parent for the frame
     *@param  view         The view we are editing
     *@param  actionName   Name of the action
     */
    public ModPropertyRunAction(JFrame parentFrame, DbbView view, String actionName) {

        super(parentFrame, actionName);
        initFields();
        parentFrame_ = parentFrame;
        view_ = view;

    }


    /**
     *  All initialisations go here
     */
    private final void initFields() {

        // period_ starts at 0 and is not written again anywhere else in this class.
        this.period_ = 0;
        confirmMsg_ = "Confirm change of property \n for selected runs?";

    }
}
