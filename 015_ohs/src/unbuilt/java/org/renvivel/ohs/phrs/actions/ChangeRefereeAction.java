/*
 * Lets the user reassign the primary and secondary referees of the runs selected in a DbbView.
 * actionPerformedImpl first calls checkAndSetDefRefValues, which checks that the selected
 * programmes share their panel details and fills prRef_, refList_, refActiveList_ and refIdHash_
 * from the first run. getNewRefInfoViaDialog then builds buttons from those fields and shows them
 * in a dialog. If the user confirms, setNewReferees is called once per run and turns the button
 * states into one statement string. The calls must happen in that order, because each step reads
 * fields set by the one before, and the single dialog choice is applied to every selected run.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.DBdataHelper;

/**
* Action for changing the primary and secondary referees of the selected runs.
*/
public class ChangeRefereeAction extends ActionSuperclass {

    private JFrame parentFrame_;
    private DbbView view_;
    /**
     * Acronym of the first selected run's primary referee; its radio button starts selected.
     */
    private String prRef_;
    /**
     * Acronyms active on the first run; their check boxes start checked.
     */
    private String[] refActiveList_;
    /**
     * All referee acronyms assigned to the first run; index i here, in prRefButton_ and in
     * refButton_ always refers to the same referee.
     */
    private String[] refList_;
    /**
     * One radio button and one check box per entry of refList_, rebuilt on each dialog; refGroup_
     * lets at most one radio button be selected.
     */
    JRadioButton[] prRefButton_;
    JCheckBox[] refButton_;
    ButtonGroup refGroup_;
    /**
     * Acronym to referee id, so setNewReferees can turn button labels back into ids; a later put
     * for the same acronym replaces the earlier id.
     */
    Hashtable refIdHash_;

    private static Category stdlog_ = Category.getInstance(ChangeRefereeAction.class);


    /**
    * Constructor.
    * @param parent The parent Frame, used for dialogs that should ideally appear over its centre.
    * @param view DbbView reference holding the selected runs.
    * @param menuItemTitle The MainMenuEvent menu item specification.
    * The title of the menu item causing the event, used for
    * determining the type of feedback to be provided to the user.
    */
    public ChangeRefereeAction(JFrame parent, DbbView view, String menuItemTitle) {
        super(parent, menuItemTitle);
        parentFrame_ = parent;
        view_ = view;
        refIdHash_ = new Hashtable();
    }

    public void actionPerformedImpl(ActionEvent event) {
        // The wait cursor is restored in the finally block, so it comes back even when a database
        // read throws.
        Cursor savedCursor = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        PhrsObjectManager.getObjectManager();
        long id = -1;
        boolean done = false;
        int[] theRows = view_.getSelectedRows();
        stdlog_.debug("ChangeRef action");
        try {
            // The dialog opens only when rows are selected, the programmes match and the first run
            // has exactly one primary referee.
            if ((theRows == null) || (theRows.length == 0) || (theRows[0] > view_.getRows())) {
               JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
            } else {
                if ( checkAndSetDefRefValues(theRows)) {
                 done = getNewRefInfoViaDialog();
              }
            }
            // done stays false on cancel or on a failed check, so nothing is written; otherwise
            // each run id is read from the "RunidHide" column as an Integer and gets its own
            // update.
            if (done) {
                for ( int i = 0; i < theRows.length; i++) {
                    id = ((Integer)view_.getValueAt(theRows[i], "RunidHide")).longValue();
                    stdlog_.debug(" run id " + id);
          		    setNewReferees(id);
                }
            }
        } catch (ObjectIOException ex) {
            stdlog_.error("Wrong selection of  values", ex);
        } catch (ObjectNotFoundException ex) {
            stdlog_.error("Wrong selection of  values", ex);
        } finally {
            parentFrame_.setCursor(savedCursor);
        }
        endOfAction();
    }

    // Checks if selected programmes have matching panel, subpanel and opc
    // info and reads the referee data of the first selected run.
    private boolean checkAndSetDefRefValues(int[] theRows)
                                      throws ObjectIOException, ObjectNotFoundException {
        boolean proceed = true;
        PhrsObjectManager objMgr = PhrsObjectManager.getObjectManager();
        ObsProgramme progFirst = null;
        ObsProgramme progNext = null;
        progFirst = (ObsProgramme) objMgr.getBusObjNoRecursive(((Integer)view_.getValueAt(theRows[0],
                    "DB ID")).longValue(), ObsProgramme.class);
        for (int i = 1; i < theRows.length; i++) {
            progNext = (ObsProgramme) objMgr.getBusObjNoRecursive(((Integer)view_.getValueAt(theRows[i],
                        "DB ID")).longValue(), ObsProgramme.class);
            // Every programme is compared with the first one, and the loop stops at the first
            // mismatch: with rows A, B and C where B differs from A, C is never loaded. Panel and
            // subpanel are compared with equals, and the OPC subpanel with !=.
            if ((!progFirst.getPanel().equals(progNext.getPanel()))
                      || (!progFirst.getSubpanel().equals(progNext.getSubpanel()))
                      || (progFirst.getOpcSubpanel() != progNext.getOpcSubpanel())) {
                proceed = false;
                String errString = "Panels info in programme " + progFirst.getId()
                              + " and programme " + progNext.getId() + " are different.";
                JOptionPane.showMessageDialog(parentFrame_, errString);
                stdlog_.warn(errString);
                break;

            }
        }

        if (proceed) {
            // Validity of information confirmed, set the values
            // get primary referee
            // get only one primary referee
            Integer runId = (Integer)view_.getValueAt(theRows[0], "RunidHide");
            String[] prReferees = DBdataHelper.readStringArray(Phase1SelectStmt.selPrimaryReferee(runId.longValue()));
            // Zero or several primary referees stops the action; two rows, for example, give the
            // message "... are 2 should be 1".
            if (prReferees.length != 1) {
                String errString = "Number referees in run:"+runId.longValue() +" are "+prReferees.length+" should be 1 ";
                JOptionPane.showMessageDialog(parentFrame_, errString);
                stdlog_.warn(errString);
                proceed =false;
                return proceed;
            } else {
                prRef_ = prReferees[0];
            }
            // get all referees assigned to the run
            refList_ = DBdataHelper.readStringArray(Phase1SelectStmt.selAllRefereeAcronym(runId.intValue()));
            // Only the first id returned for each acronym is kept in refIdHash_.
            for (int i = 0; i < refList_.length; i++){
                int[] refId = DBdataHelper.readIntArray(Phase1SelectStmt.selRefereeId(runId.intValue(), refList_[i]));
                refIdHash_.put(refList_[i],new Integer(refId[0]));
            }
            // get active referees
            refActiveList_ = DBdataHelper.readStringArray(Phase1SelectStmt.selActiveReferee(runId.intValue()));
        }

        return proceed;
    }


    // Get new referee setting via a dialog
    public boolean getNewRefInfoViaDialog() throws ObjectIOException, ObjectNotFoundException {
        boolean ok = false;
        // Needs a prior successful checkAndSetDefRefValues so that refList_, refActiveList_ and
        // prRef_ are filled.
        prRefButton_ =new JRadioButton[refList_.length];
        refButton_ = new JCheckBox[refList_.length];
        Container refPr = new JPanel();
        Container refPa = new JPanel();
        refGroup_ =new ButtonGroup();
        for (int i = 0; i < refList_.length; i++) {
            refButton_[i] = new JCheckBox(refList_[i]);
            refButton_[i].setSelected(false);
            // A check box starts checked when its acronym appears in the active list.
            for (int k=0; k < refActiveList_.length; k++) {
                if (refActiveList_[k].equals(refList_[i])) {
                    refButton_[i].setSelected(true);
                    break;
                }
            }
            prRefButton_[i] = new JRadioButton(refList_[i]);
            prRefButton_[i].setSelected(false);
            // The current primary's radio button is preselected and its check box cleared, so the
            // primary does not also show as a secondary.
            if (prRef_.equals(refList_[i])) {
                prRefButton_[i].setSelected(true);
                 for(int k= 0; k< refButton_.length; k++) {
                    if (prRefButton_[i].getText().equals(refButton_[i].getText())) {
                        refButton_[i].setSelected(false);
                    }
                 }
            }
            refPr.add(prRefButton_[i]);
            refPa.add(refButton_[i]);
            refGroup_.add(prRefButton_[i]);
        }
        // Listeners are attached only after every button exists, because each listener scans the
        // full arrays.
        for (int i = 0; i < prRefButton_.length; i++) {
            prRefButton_[i].addActionListener( new PrRefSelectListener(refButton_,refGroup_));
        }
        for (int i = 0; i < refButton_.length; i++) {
            refButton_[i].addActionListener( new RefSelectListener(refButton_,refGroup_));
        }
        // Construct the fields for the next dialoq
        JPanel prPaPanel = new JPanel();
        prPaPanel.setLayout(new BoxLayout(prPaPanel, BoxLayout.Y_AXIS));
        prPaPanel.setBorder(new EtchedBorder());
        prPaPanel.add(new JLabel("Primary Referee"));
        prPaPanel.add(refPr);
        prPaPanel.add(new JLabel("Secondary Referees"));
        prPaPanel.add(refPa);
        SimpleInputDialog prPaDialog = new SimpleInputDialog(parentFrame_, "Enter ", "Enter new data: ",
                                         null, new Component[] {prPaPanel});
        prPaDialog.show();
        int userChoice = prPaDialog.getUserChoice();
        // Only choice 0 counts as confirmation; any other value returns false and nothing is
        // written.
        if (userChoice == 0 ) {
            ok = true;
        }
        return ok;
    }

    public void setNewReferees(long runId) throws ObjectIOException, ObjectNotFoundException {

        // The string holds delRated, then one updateActiveReferee per checked box, then
        // updatePrimaryReferee, then COMMIT, separated by newlines and sent in a single execUpdate
        // call.
        StringBuffer prResStmt = new StringBuffer();
        prResStmt.append(Phase1SelectStmt.delRated(runId));
        prResStmt.append(" \n ");
        for (int i = 0; i < refButton_.length; i++) {
             if (refButton_[i].isSelected()) {
                 stdlog_.debug("ref acronym " + refButton_[i].getText());
                 // The check box label is the acronym, mapped to its referee id through
                 // refIdHash_.
                 prResStmt.append(Phase1SelectStmt.updateActiveReferee(runId, ((Integer)refIdHash_.get(refButton_[i].getText())).longValue()));
                 prResStmt.append(" \n ");
             }
        }
        // refGroup_ allows one selected radio button at most, so the loop yields the single
        // primary acronym.
        String primaryRef = "";
        for (Enumeration e =refGroup_.getElements(); e.hasMoreElements();){
            JRadioButton radioBu = (JRadioButton) e.nextElement();
            if (radioBu.isSelected()) {
                primaryRef = radioBu.getText();
            }
        }
        prResStmt.append(Phase1SelectStmt.updatePrimaryReferee(runId, ((Integer)refIdHash_.get(primaryRef)).longValue()));
        prResStmt.append(" \n ");
        prResStmt.append(" COMMIT ");

        stdlog_.debug(prResStmt.toString());

        DBdataHelper.execUpdate(prResStmt.toString());
    }


    // sets necessary data, e.g used to set up view
    public void endOfAction() {
        // Runs after every action, whether or not anything was written, and notifies the view
        // through fireDbbQueryStartedAction.
        view_.fireDbbQueryStartedAction();
    }

    /**
     * When a radio button is clicked, finds the selected primary in the group and unchecks the
     * check box with the same acronym, so no referee is both primary and secondary.
     */
    public class PrRefSelectListener implements ActionListener {
       JCheckBox[] referees_;
       ButtonGroup prRefGroup_;

       public PrRefSelectListener(JCheckBox[] referees, ButtonGroup prRefGroup) {
            referees_ = referees;
            prRefGroup_ = prRefGroup;
        }
        public void actionPerformed(ActionEvent e) {
            String primaryRef = "";
            for (Enumeration f =prRefGroup_.getElements(); f.hasMoreElements();){
                JRadioButton radioBu = (JRadioButton) f.nextElement();
                if (radioBu.isSelected()) {
                    primaryRef = radioBu.getText();
                }
             }
            for (int i= 0; i < referees_.length; i++) {
                if (referees_[i].getText().equals(primaryRef)) {
                    referees_[i].setSelected(false);
                }
            }
        }
    }

    /**
     * Same logic for check box clicks: if the primary is "AB" and the user ticks the "AB" box, the
     * box is unticked again at once.
     */
    public class RefSelectListener implements ActionListener {
       JCheckBox[] referees_;
       ButtonGroup prRefGroup_;

       public RefSelectListener(JCheckBox[] referees, ButtonGroup prRefGroup) {
            referees_ = referees;
            prRefGroup_ = prRefGroup;
        }
        public void actionPerformed(ActionEvent e) {
            String primaryRef = "";
            for (Enumeration f =prRefGroup_.getElements(); f.hasMoreElements();){
                JRadioButton radioBu = (JRadioButton) f.nextElement();
                if (radioBu.isSelected()) {
                    primaryRef = radioBu.getText();
                }
            }
            for (int i= 0; i < referees_.length; i++) {
                if (referees_[i].getText().equals(primaryRef)) {
                    referees_[i].setSelected(false);
                }
            }
        }
    }
}
