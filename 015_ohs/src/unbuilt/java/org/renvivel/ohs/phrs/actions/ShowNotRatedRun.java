package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.GetCycleUI;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Asks for a cycle and panels, then lists the runs of each selected panel that are not rated, in a
 * text window.
 */
public class ShowNotRatedRun extends ActionSuperclass {

    //
    // Declarations
    //

    private JFrame parentFrame_;

    /**
     * Filled by getPanelsViaDialog; getDataFromDb reads the selection from these boxes, so it must
     * run only after a successful dialog.
     */
    private JCheckBox[] panelBoxes_;

    private String cycle_;
    // for logging
    private static Category stdlog_ = Category.getInstance(org.renvivel.ohs.phrs.actions.ShowNotRatedRun.class);

    // ============================
//
// Constructor
//

    /**
     *
     * Creates an instance of ShowNotRatedRun action
     *
     * @param parentFrame: the parent frame
     *
     * @param label action label
     */
    public ShowNotRatedRun(JFrame parentFrame, String label) {
        super(parentFrame, label);
        parentFrame_ = parentFrame;
    }

    public void actionPerformedImpl(ActionEvent event) {

        int nCopied = 0;
        final Cursor saveCursor = parentFrame_.getCursor();
        // The wait cursor is restored in the finally block, even when a database read fails.
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        final PhrsObjectManager objMgr = PhrsObjectManager.getObjectManager();
        try {

            // Runs the report only when a cycle was chosen and the panel dialog was confirmed with
            // OK.
            if (getPanelsViaDialog()) {
                getDataFromDb();
            }

        } catch (ObjectIOException e) {
            // Failures are only logged, so the user sees no window and no error message.
            stdlog_.error("Wrong selection of panel values", e);
        } catch (ObjectNotFoundException e) {
            stdlog_.error("Wrong selection of panel values", e);
        } finally {
            parentFrame_.setCursor(saveCursor);
        }

    }

    protected void getDataFromDb() throws ObjectIOException, ObjectNotFoundException {

        PhrsObjectManager objMgr = PhrsObjectManager.getObjectManager();
        StringBuffer text = new StringBuffer();

        text.append("Runs not rated: " + "cycle " + cycle_ + "\n\n");

        // Header columns are padded to fixed widths; for example "\"Tel\"" is five characters and
        // gets seven blanks to reach twelve.
        text.append(setStringLength("\"RunID\"", 15));
        text.append(setStringLength("\"Panel\"", 12));
        text.append(setStringLength("\"OPC Subpanel\"", 16));
        text.append(setStringLength("\"Tel\"", 12));
        text.append(setStringLength("\"Inst\"", 14));
        text.append(setStringLength("\"Referee\"", 12));
        text.append(setStringLength("\"Referee email\"", 30));


        text.append(" \n");
        text.append("--------------------------------------------");
        text.append("----------------------------------------");
        text.append("--------------------------\n");
        for (int panelI = 0; panelI < panelBoxes_.length; panelI++) {

            if (panelBoxes_[panelI].isSelected()) {

                String panel = panelBoxes_[panelI].getText();

                text.append("Panel: " + panel + "\n\n");

                // Each returned row is printed as one line, unchanged; only the header above is
                // padded, so the rows line up with it only when the query already formats them
                // that way.
                String[] notRatedRuns = DBdataHelper.readStringArray(Phase1SelectStmt.selRunNotRated(cycle_, panel));

                for (int runI = 0; runI < notRatedRuns.length; runI++) {

                    text.append(notRatedRuns[runI]);
                    text.append("\n");
                }
            }
        }

        // The report is shown once, after all selected panels have been read.
        TextDisplayWidget textDisplayWidget = new TextDisplayWidget("Referee distribution in cycle: " + cycle_);
        textDisplayWidget.setTextArea(text.toString());
        textDisplayWidget.setSize(new Dimension(600, 400));
        textDisplayWidget.setVisible(true);

        stdlog_.debug(text.toString());
    }

    // ===========================================
//
// Utility methods
//

    /**
     * Set the length of String. If String is longer than cutOff length, then the
     * String is trunked at cutOff position, otherwise it is completed with blanks
     * up to the cutOff length.
     *
     * @param num the input number
     * @param cutOff the output String length
     *
     * @return the trunked String
     */

    private String setStringLength(long num, int cutOff) {

        // Formats the number in decimal, then pads or cuts it like the String overload.
        return setStringLength(String.valueOf(num), cutOff);
    }

    /**
     * Set the length of String. If String is longer than cutOff length, then the
     * String is trunked at cutOff position, otherwise it is completed with blanks
     * up to the cutOff length.
     *
     * @param num the input number
     * @param cutOff the output String length
     *
     * @return the trunked String
     */

    private String setStringLength(int num, int cutOff) {

        return setStringLength(String.valueOf(num), cutOff);
    }

    /**
     * Set the length of String. If String is longer than cutOff length, then the
     * String is trunked at cutOff position, otherwise it is completed with blanks
     * up to the cutOff length.
     *
     * @param boolNum the input value, written as "yes" or "no"
     * @param cutOff the output String length
     *
     * @return the trunked String
     */

    private String setStringLength(boolean boolNum, int cutOff) {

        // Booleans become "yes" or "no" before padding.
        String trueOrFalse = null;
        if (boolNum) {
            trueOrFalse = "yes";
        } else {
            trueOrFalse = "no";
        }

        return setStringLength(trueOrFalse, cutOff);
    }

    /**
     * Set the length of String. If String is longer than strLenth, then the
     * String is trunked at strLenth position, otherwise it is completed with blanks
     * up to the strLenth length.
     *
     * @param parName the input String
     * @param strLenth the output String length
     *
     * @return the trunked String
     */

    private String setStringLength(String parName, int strLenth) {

        StringBuffer result = new StringBuffer();

        // Check the correctness of the arguments
        if (strLenth > 0) {

            // First get the parname String length
            int parNameLength = 0;
            // A null input counts as length zero, so the result is strLenth blanks.
            if (parName != null) {
                parNameLength = parName.length();
            }

            // Add parName substring from pos 0 to strLenth, or whole parName
            if (strLenth < parNameLength) {

                // Input longer than the width is cut; for example "\"Referee email\"" with width
                // 10 gives "\"Referee e".
                result.append(parName.substring(0, strLenth));

            } else {

                result.append(parName);
            }

            // Then, if strLenth is bigger than parName length, add blanks
            int blanks = strLenth - parNameLength;

            for (int i = 0; i < blanks; i++) {
                result.append(" ");
            }
        }
        // A zero or negative width returns an empty string.
        return result.toString();
    }


    /**
     * Pops up the first dialog to get the panels name
     */
    public boolean getPanelsViaDialog() throws ObjectIOException, ObjectNotFoundException {

        // Get the value
        cycle_ = GetCycleUI.getCycleViaDialog(parentFrame_);

        boolean allowedUse = false;

        if (cycle_ != null) { // User pressed OK

            // Build up the dialog
            JPanel panel = new JPanel();
            panel.setBorder(new EtchedBorder());

            // One check box per panel of the chosen cycle; an empty result leaves the dialog
            // without boxes and the report with headers only.
            String[] items = DBdataHelper.readStringArray(Phase1SelectStmt.selAllPanels(cycle_));

            panelBoxes_ = new JCheckBox[items.length];

            for (int i = 0; i < items.length; i++) {

                panelBoxes_[i] = new JCheckBox(items[i]);
                panel.add(panelBoxes_[i]);
            }

            SimpleInputDialog infoDialog = new SimpleInputDialog(parentFrame_,
                    "Panels for cycle " + cycle_, "Select panel: ",
                    null,
                    new Component[]{panel});

            // show blocks until the dialog is closed, so the choice read next is final.
            infoDialog.show();

            int answer = infoDialog.getUserChoice();

            // Only OK enables the report; cancelling or closing the dialog returns false.
            if (answer == JOptionPane.OK_OPTION) {

                allowedUse = true;

            }

        }
        return allowedUse;

    }

}
