package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;

/**
 *  Changes the properties of a group of selected programmes
 */
public abstract class ModPropertyProgrammeAction extends ActionSuperclass {

    private final static String rcsid = "$Id: ModPropertyProgrammeAction.java,v 1.17 2003/07/03 08:49:49 jdoe Exp $";

    protected static Category stdlog_ = Category.getInstance(ModPropertyProgrammeAction.class);


    /**
     *  Parent of this
     */
    private JFrame parentFrame_;

    /**
     *  The view we are editing
     */
    protected DbbView view_;

    /**
     *  The view of the core.dbb browsers, where the action was made on one
     */
    private org.renvivel.ohs.core.dbb.client.DbbView coreView_;

    /**
     *  Column of the view holding the programme id
     */
    private String progColName_ = "DB ID";

   /**
    *  Message shown with confirm dialog
    */
   protected String  confirmMsg_;


    /**
     * Check if valid rows are selected.
     * If either no rows are selected or the row 0 index is higher than the number of rows
     * a message dialog is shown
     *
     * @return list of index of rows selected. If none return null
     */
    protected int [] getValidRows() {

        int [] idx = coreView_ != null ? coreView_.getSelectedRows() : view_.getSelectedRows();

        // Gives null both for no selection and for a selection starting past the last row; callers
        // must check for null.
        if (idx == null || idx.length == 0 || idx[0] > (coreView_ != null ? coreView_.getRows() : view_.getRows())) {
            JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            return null;
        } else
        return idx;

    }

        /**
         *  Implementation of the program properties change action
         *
         *@param  e  Action event
         */
        public void actionPerformedImpl(ActionEvent e) {

        PhrsObjectManager om = PhrsObjectManager.getObjectManager();


            int [] idx = getValidRows();

            if (idx == null)
            return;

            Cursor cursor = parentFrame_.getCursor();
            parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            Integer id = null;
            ObsProgramme prog = null;

            try {
               // Only the first selected row is loaded before asking, and that object is what the
               // confirm dialog gets.
               id = getProgrammeId(idx[0]);

               prog = retrieveProgramme(id);

                   // Display the first proposal
                   int dialogResult = modProgDataDialog(prog);

                   // Any answer but YES, closing the dialog included, leaves all programmes
                   // unchanged.
                   if (dialogResult == JOptionPane.YES_OPTION) {

                      // Each programme is read again, changed and stored one at a time; an
                      // exception stops the loop, so the programmes stored before it stay changed.
                      for (int i = 0; i < idx.length; i++) {

                           id = getProgrammeId(idx[i]);

                           stdlog_.debug(" DB id " + id.longValue());

                           prog = retrieveProgramme(id);

                           // Modify the selected programme and store it
                           changeValue(prog);
                           if (coreView_ != null)
                               OpcDbaseMgr.getInstance().updateObj(prog, ObsProgramme.class);
                           else
                               om.putBusObjNoRecursive(prog);

                           }
                     // Reached when every programme has been stored; after a failure the view is
                     // refreshed in the catch below.
                     endOfAction();
                }

            } catch (Exception ex) {
               // error for this one
               stdlog_.error("ObsProgramme " + id + " not retrieved", ex);
               JOptionPane.showMessageDialog(parentFrame_, "ObsProgramme " + id + " could not be changed:\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               endOfAction();

            } finally {
               parentFrame_.setCursor(cursor);
            }
    }


    /**
     *  Id of the programme in the given row of the view
     */
    private Integer getProgrammeId(int row) {
        return (Integer) (coreView_ != null ? coreView_.getValueAt(row, progColName_) : view_.getValueAt(row, progColName_));
    }


    /**
     *  Retrieve the programme of the given id
     */
    protected ObsProgramme retrieveProgramme(Integer id) throws ObjectNotFoundException, ObjectIOException {
        return (ObsProgramme) PhrsObjectManager.getObjectManager().getBusObjNoRecursive(id.longValue(), ObsProgramme.class);
    }


    /**
     *  Ask the user to confirm the change
     *
     *@param  prog           to be modified
     *
     */
    protected int modProgDataDialog( ObsProgramme prog) {

        // A null parent centres the dialog on the screen rather than on the frame.
        int result = JOptionPane.showConfirmDialog(null,  confirmMsg_, "Confirmation", JOptionPane.YES_NO_OPTION);

        return result;
    }


    /**
     * Change value of the edited proposal. To be implemented by subclasses
     *
     * @param prog program to be changed
     */
    protected  abstract void changeValue(ObsProgramme prog) throws Exception;


    /**
     *  Notify View class that the action has ended, to maintain synchronization
     *  with the database
     */
    public void endOfAction() {
          if (coreView_ != null)
              coreView_.fireDbbQueryStartedAction();
          else
              view_.fireDbbQueryStartedAction();
    }


    /**
     *  Constructor for the ModPropertyProgrammeAction object
     *
     *@param  parentFrame  Parent for the frame
     *@param  view         The view we are editing
     *@param  actionName   Name of the action
     */
    public ModPropertyProgrammeAction(JFrame parentFrame, DbbView view, String actionName) {

        super(parentFrame, actionName);
        // Runs before the fields are set, so initFields must not use parentFrame_ or view_.
        initFields();
        parentFrame_ = parentFrame;
        view_ = view;

    }


    /**
     *  Constructor for a view of the core.dbb browsers
     *
     *@param  progColName  Column of the view holding the programme id
     */
    public ModPropertyProgrammeAction(JFrame parentFrame, org.renvivel.ohs.core.dbb.client.DbbView view, String actionName, String progColName) {
        this(parentFrame, (DbbView) null, actionName);
        coreView_ = view;
        progColName_ = progColName;
    }


    /**
     *  All initialisations go here
     */
    private final void initFields() {
        // Subclasses can replace this text after the constructor to change the confirmation
        // question.
        confirmMsg_ = "Confirm change of property \n for selected programs?";

    }
}
