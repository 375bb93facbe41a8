/*
 * Shows one observing run's USD readme details in a single shared window, lets the user edit
 * flags, remarks, abstract and review state, add support-log entries, and writes the result back
 * through USDFileDBIO. init stores the run and details in fields and then calls setObject to fill
 * the widgets. isEdited compares the widgets with those stored details, assignData copies the
 * widgets into them, and saveData runs both before writing. The Close menu item, the Cancel button
 * and init all go through isEdited, askSaveQuestion and saveData. Closing clears the run and
 * details, so init must run again before the window is used.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase2.USDFileDBIO;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.USDReadmeDatails;
import org.renvivel.ohs.dfs.USGLog;

/**
 * Window for editing the USD readme details of an observing run.
 */
public class USDEditView extends JFrame {
    /**
     * log4j logger.
     */
    private Logger stdlog_ = Logger.getLogger(USDEditView.class);

    private JScrollPane pane_;
    private JPanel mainPanel_ = new JPanel();
    private JPanel northPanel = new JPanel();
    private JPanel southPanel = new JPanel();
    private JPanel centerPanel = new JPanel();
    /**
     * Run whose details are shown; set by init and cleared to null when the window closes.
     * setObject, askSaveQuestion and saveData read it, so they need init to have run first.
     */
    private ObservingRun obsRun_;
    /**
     * Details object the widgets are compared with and written into. assignData and
     * AddLogItemAction change it in place, so it holds unsaved edits until saveData writes it.
     */
    private USDReadmeDatails usdReadmeDetails_;

    private JTextField specialRemarks = new JTextField();
    private JTextArea mtsAbstract = new JTextArea();
    private JTextArea usgLogText = new JTextArea();
    private JTextArea usgLogItem = new JTextArea();

    private JButton saveButton = new JButton("Save");
    private JButton addItemButton = new JButton("Add Log Item");

    private JCheckBox isPreImgBox = new JCheckBox();
    private JCheckBox isTimeCritBox = new JCheckBox();
    private JCheckBox isCarryOverBox = new JCheckBox();
    private JCheckBox isSpecialCalBox = new JCheckBox();
    private JCheckBox isChileanBox = new JCheckBox();
    private JButton cancelButton = new JButton("Cancel");
    private JLabel progIdLabel = new JLabel();
    private JLabel piLabel = new JLabel();

    private JComboBox reviewState = new JComboBox();
    private JLabel reviewResponsible = new JLabel();
    /**
     * Set when a log entry is added or a write fails, so isEdited reports a change even when every
     * widget matches the stored details.
     */
    private boolean logEdited = false;

    /**
     * Single shared window, created lazily by getInstance and reused for every run.
     */
    private static USDEditView usgEditView;

    /**
     * Get the class instance.
     */
    public static USDEditView getInstance() {
        // The first call runs the constructor, which also makes the window visible. Later calls
        // return the same window with whatever run it last held.
        if (usgEditView == null) {
            usgEditView = new USDEditView();
        }
        return usgEditView;
    }


    /**
     * Builds the edit window and its widgets.
     */
    private USDEditView() throws HeadlessException {
        mainPanel_.setLayout(new BorderLayout());
        this.pane_ = new JScrollPane(mainPanel_);
        getContentPane().add(pane_);

        Insets insets = new Insets(4, 4, 4, 4);
        northPanel.setLayout(new GridBagLayout());
        northPanel.setBorder(new EmptyBorder(insets));
        centerPanel.setLayout(new GridBagLayout());
        centerPanel.setBorder(new EmptyBorder(insets));
        southPanel.setLayout(new GridBagLayout());
        southPanel.setBorder(new EmptyBorder(insets));

        mainPanel_.add("North", northPanel);
        mainPanel_.add("Center", centerPanel);
        mainPanel_.add("South", southPanel);

        // Each button action holds a reference to this window and calls its methods or fields
        // directly.
        saveButton.addActionListener(new SaveUSDFileAction(this));
        addItemButton.addActionListener(new AddLogItemAction(this));
        cancelButton.addActionListener(new CancelAction(this));

        JMenuBar menuBar = new JMenuBar();

        JMenu fileMenu = new JMenu("File");
        JMenuItem closeMenuItem = new JMenuItem("Close");

        closeMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                        KeyEvent.VK_W, Event.CTRL_MASK, false));
        closeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Same close logic as CancelAction. Any answer other than YES, including
                // dismissing the dialog, leaves the window open with its edits.
                if (isEdited()) {
                    int ok = askSaveQuestion();
                    // User wants to continue
                    if (ok == JOptionPane.YES_OPTION) {
                        // A YES answer to the revert prompt still saves, so the dialog wording and
                        // the behaviour disagree; keep both in mind before changing either.
                        // Clearing the run and details means any later isEdited or setObject call
                        // fails until init supplies new ones; a failed save keeps the window open.
                        if (saveData()) {
                            obsRun_ = null;
                            usdReadmeDetails_ = null;
                            setVisible(false);
                        }
                    }
                } else {
                    // With nothing changed, the window closes without a dialog.
                    usdReadmeDetails_ = null;
                    obsRun_ = null;
                    setVisible(false);
                }
            }
        });

        // One constraints object is reused for all three panels. The fill and anchor that
        // addSummaryInfo sets apply to every later widget, and row numbers carry on from the north
        // panel.
        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.WEST;
        addSummaryInfo(c);

        fileMenu.add(closeMenuItem);
        menuBar.add(fileMenu);
        setJMenuBar(menuBar);

        JLabel specCommentLabel = new JLabel("Special Remarks");
        centerPanel.add(specCommentLabel, c);
        c.gridx = 0;
        c.gridy++;
        c.weightx = 1.0;
        centerPanel.add(specialRemarks, c);

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.0;
        JLabel mtsAbstractLabel = new JLabel("MTS Abstract");
        centerPanel.add(mtsAbstractLabel, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 1.0;
        // The field's first instance is replaced by a sized, word-wrapping area. This must happen
        // before setObject or isEdited reads the field, which the constructor order ensures.
        mtsAbstract = new JTextArea(8, 70);
        mtsAbstract.setWrapStyleWord(true);
        mtsAbstract.setLineWrap(true);
        JScrollPane mtsAbstractPane = new JScrollPane(mtsAbstract);
        centerPanel.add(mtsAbstractPane, c);

        c.weightx = 0.0;
        c.gridy++;
        c.weightx = 0.0;
        JLabel supportLogLabel = new JLabel("Support Log");
        southPanel.add(supportLogLabel, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 1.0;
        // Read-only view of the log. Entries change only through AddLogItemAction, which rebuilds
        // this text.
        usgLogText = new JTextArea(8, 70);
        usgLogText.setWrapStyleWord(true);
        usgLogText.setLineWrap(true);
        usgLogText.setEditable(false);
        JScrollPane usgLogPane = new JScrollPane(usgLogText);
        southPanel.add(usgLogPane, c);

        c.weightx = 0.0;
        c.gridy++;
        c.weightx = 0.0;
        JLabel usgLogItemLabel = new JLabel("");
        southPanel.add(usgLogItemLabel, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 1.0;
        // Input area for the next log entry; AddLogItemAction reads it and clears it.
        usgLogItem = new JTextArea(4, 70);
        usgLogItem.setWrapStyleWord(true);
        usgLogItem.setLineWrap(true);
        JScrollPane usgLogItemPane = new JScrollPane(usgLogItem);
        southPanel.add(usgLogItemPane, c);

        c.weightx = 0.0;
        c.gridy++;
        c.weightx = 0.0;
        c.gridx = 0;
        southPanel.add(addItemButton, c);
        c.gridx++;
        c.weightx = 0.0;
        southPanel.add(saveButton, c);
        c.gridx++;
        c.weightx = 0.0;
        southPanel.add(cancelButton, c);
        c.gridx++;
        c.weightx = 0.0;
        this.repaint();
        // The window is shown before pack sizes it to the preferred sizes of its panels.
        setVisible(true);
        this.pack();
    }


    /**
     * Loads a run and its details into the window and shows it. The save prompt only appears when
     * another run is already loaded, its id differs and isEdited reports a change. The run and
     * details are replaced whatever the answer, and even if saveData fails, so unsaved edits to
     * the previous run are then dropped.
     */
    public void init(ObservingRun theRun, USDReadmeDatails details) {
        if (obsRun_ != null && obsRun_.getId() != theRun.getId() && isEdited()) {
            int ok = JOptionPane.showConfirmDialog(null,
                        "USD File for " + obsRun_.getProgId()
                + "' is open and modified. "
                + " Do you sish to save this before continuing ?",
                "Save",
                JOptionPane.YES_NO_OPTION);

            // User wants to continue
            if (ok == JOptionPane.YES_OPTION) {
                saveData();
            }
        }
        // The fields must be set before setObject, because setObject reads the run and the stored
        // review status, remarks and staff name from the fields rather than from its argument.
        this.obsRun_ = theRun;
        this.usdReadmeDetails_ = details;
        setObject(details);
        setVisible(true);
    }


    /**
     * Fills the north panel with a two-column grid of titles and values, one row per item. Each
     * row resets gridx to 0, and weightx 1.0 on the value column lets it take the extra width.
     */
    private void addSummaryInfo(GridBagConstraints c) {
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;

        JLabel progIdTitleLabel = new JLabel("Observing Run : ");
        northPanel.add(progIdTitleLabel, c);

        c.gridx++;
        c.weightx = 1.0;
        northPanel.add(progIdLabel, c);

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.0;
        JLabel piTitleLabel = new JLabel("Principal Investigator Name : ");
        northPanel.add(piTitleLabel, c);

        c.gridx++;
        c.weightx = 1.0;
        northPanel.add(piLabel, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        JLabel reviewStateTitleLabel = new JLabel("USG Review State : ");
        northPanel.add(reviewStateTitleLabel, c);

        c.gridx++;
        c.weightx = 1.0;
        // The combo is replaced with one listing the status display strings. setObject selects by
        // the trimmed display string, and isEdited and assignData map the selected string back to
        // a key, so the item text must match statusValues.
        reviewState =
                   new JComboBox(USDReadmeDatails.statusValues.valuesAsStrings());
        northPanel.add(reviewState, c);

        c.gridy++;
        c.weightx = 0.0;
        c.gridx = 0;
        JLabel reviewResponsibleTitleLabel = new JLabel("USG Responsible : ");
        northPanel.add(reviewResponsibleTitleLabel, c);

        c.gridx++;
        c.weightx = 1.0;
        northPanel.add(reviewResponsible, c);

        c.gridy++;
        c.weightx = 0.0;
        c.gridx = 0;
        JLabel isPreImgTitleLabel = new JLabel("PREIMAGING : ");
        northPanel.add(isPreImgTitleLabel, c);

        c.gridx++;
        c.weightx = 1.0;
        northPanel.add(isPreImgBox, c);
        // Preimaging is shown but not editable. assignData still writes the box state back, which
        // equals what setObject loaded.
        isPreImgBox.setEnabled(false);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        JLabel isChileanTitleLabel = new JLabel("CHILEAN : ");
        northPanel.add(isChileanTitleLabel, c);

        c.gridx++;
        c.weightx = 1.0;
        northPanel.add(isChileanBox, c);
        // Chilean is display-only in the same way as preimaging.
        isChileanBox.setEnabled(false);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        JLabel isSpecialCalTitleLabel =
                   new JLabel("SPECIAL CALIBRATIONS : ");
        northPanel.add(isSpecialCalTitleLabel, c);

        c.gridx++;
        c.weightx = 1.0;
        northPanel.add(isSpecialCalBox, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        JLabel isTimeCritTitleLabel = new JLabel("TIME-CRITICAL : ");
        northPanel.add(isTimeCritTitleLabel, c);

        c.gridx++;
        c.weightx = 1.0;
        northPanel.add(isTimeCritBox, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        JLabel isCarryoverTitleLabel = new JLabel("CARRYOVER : ");
        northPanel.add(isCarryoverTitleLabel, c);

        c.gridx++;
        c.weightx = 1.0;
        northPanel.add(isCarryOverBox, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
    }


    /**
     * Copies the stored run and details into the widgets. The review status key is looked up in
     * statusValues, and the matching display string is trimmed and selected. A key with no entry
     * there gives null, and trim then throws.
     */
    public void setObject(USDReadmeDatails detail) {
        piLabel.setText(obsRun_.getPIName());
        progIdLabel.setText(obsRun_.getProgId());

        String state
                   = (String)USDReadmeDatails.statusValues.get(usdReadmeDetails_.getReviewStatus());
        //set as selected
        reviewState.setSelectedItem(state.trim());

        specialRemarks.setText(usdReadmeDetails_.getSpecialComments());
        reviewResponsible.setText(usdReadmeDetails_.getUsdStaffName());

        // Checkboxes
        isTimeCritBox.setSelected(detail.isTimeCritical());
        isChileanBox.setSelected(detail.isChilean());
        isCarryOverBox.setSelected(detail.isCarryOver());
        isSpecialCalBox.setSelected(detail.isSpecialCal());
        isPreImgBox.setSelected(detail.isPreImaging());

        // Logs the abstract at debug level before it is put into the text area.
        stdlog_.debug("NTS ABSTRACT " + detail.getMtsAbstract());
        mtsAbstract.setText(detail.getMtsAbstract());

        // Each log entry becomes two lines, the ISO form of its time and then its message. For
        // example, two entries give four lines.
        USGLog[] usgLog = detail.getUsgLog();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < usgLog.length; i++) {
            buffer.append(Convert.longToISODate(usgLog[i].getLogTime()) + "\n");
            buffer.append(usgLog[i].getLogMessage() + "\n");
        }
        String logText = buffer.toString();
        usgLogText.setText(buffer.toString());
        // Moves the caret to the start so the oldest entry is shown rather than the end of the
        // text.
        usgLogText.setCaretPosition(0);
    }

    /**
     * Returns true at the first difference between the widgets and the stored details: the flags,
     * then the abstract, then the remarks, then the review state, then logEdited. For example, a
     * ticked time-critical box against a stored false returns true without checking anything else.
     */
    public boolean isEdited() {
        if (isTimeCritBox.isSelected() != usdReadmeDetails_.isTimeCritical()) {
            return true;
        }

        if (isChileanBox.isSelected() != usdReadmeDetails_.isChilean()) {
            return true;
        }

        if (isCarryOverBox.isSelected() != usdReadmeDetails_.isCarryOver()) {
            return true;
        }

        if (isSpecialCalBox.isSelected() != usdReadmeDetails_.isSpecialCal()) {
            return true;
        }

        if (isPreImgBox.isSelected() != usdReadmeDetails_.isPreImaging()) {
            return true;
        }

        // A null widget text is treated as empty, so an empty area equals a stored empty string. A
        // stored null still counts as changed.
        String abs = mtsAbstract.getText();
        if (abs == null) {
            abs = "";
        }

        if (!abs.equals(usdReadmeDetails_.getMtsAbstract())) {
            return true;
        }

        String regRemark = specialRemarks.getText();
        if (regRemark == null) {
            regRemark = "";
        }

        if (!regRemark.equals(usdReadmeDetails_.getSpecialComments()))
         {
            return true;
        }

        String selectedItem = (String)reviewState.getSelectedItem();
        stdlog_.debug("Selected Item = " + selectedItem);
        // The selected display string is mapped back to its key and compared with the stored key,
        // not the text.
        if (!USDReadmeDatails.statusValues.getKeyFromObjectAsString(
                   selectedItem).equals(usdReadmeDetails_.getReviewStatus())) {
            return true;
        }

        if (logEdited) {
            return true;
        }

        return false;
    }


    /**
     * Writes only when isEdited reports a change; I/O failures are shown to the user instead of
     * propagating; false is returned after a failed write so callers keep the window open.
     */
    private boolean saveData() {
        try {
            if (isEdited()) {
                assignData();
                USDFileDBIO.write(usdReadmeDetails_, obsRun_.getId());
            }
        } catch (ObjectIOException ioe) {
            // Marks the window as changed so a later close or cancel asks again instead of closing
            // silently.
            logEdited = true;
            ErrorMessages.announceIOError(this, ioe);
            return false;
        }
        return true;
    }

    /**
     * Returns YES_OPTION or NO_OPTION, or CLOSED_OPTION if the dialog is dismissed. Callers only
     * act on YES_OPTION.
     */
    public int askSaveQuestion() {
        int ok = JOptionPane.showConfirmDialog(null,
                   "USG File for " + obsRun_.getProgId()
                   + "' was modified. \n"
                   + "All changes will be lost."
                   + " Are you sure?",
                   "Revert",
                   JOptionPane.YES_NO_OPTION);
        return ok;
    }


    /**
     * Updates the readme details based on the widgets.
     */
    public void assignData() {
        usdReadmeDetails_.setTimeCritical(isTimeCritBox.isSelected());

        usdReadmeDetails_.setChilean(isChileanBox.isSelected());

        usdReadmeDetails_.setCarryOver(isCarryOverBox.isSelected());

        usdReadmeDetails_.setSpecialCal(isSpecialCalBox.isSelected());

        usdReadmeDetails_.setTimeCritical(isTimeCritBox.isSelected());

        usdReadmeDetails_.setPreImaging(isPreImgBox.isSelected());

        String abs = mtsAbstract.getText();
        if (abs == null) {
            abs = "";
        }
        usdReadmeDetails_.setMtsAbstract(abs);

        String selectedItem = (String)reviewState.getSelectedItem();
        stdlog_.debug("Selected Item = " + selectedItem);
        usdReadmeDetails_.setReviewStatus(USDReadmeDatails.statusValues.
                   getKeyFromObjectAsString(selectedItem));
        String regRemark = specialRemarks.getText();
        if (regRemark == null) {
            regRemark = "";
        }
        stdlog_.debug("Spec Comments " + regRemark);

        usdReadmeDetails_.setSpecialComments(regRemark);

    }

    /**
     * Cancel button handler. It follows the same rule as the Close menu item: close at once when
     * nothing changed; otherwise close only after a YES answer and a successful save.
     */
    private static class CancelAction extends AbstractAction {
        private final USDEditView editView;

        public CancelAction(USDEditView aView) {
            super("Cancel");
            this.editView = aView;
        }

        public void actionPerformed(java.awt.event.ActionEvent e) {
            if (editView.isEdited()) {
                int ok = editView.askSaveQuestion();
                //User wants to continue
                if (ok == JOptionPane.YES_OPTION) {
                    if (editView.saveData()) {
                        editView.obsRun_ = null;
                        editView.usdReadmeDetails_ = null;
                        editView.setVisible(false);
                    }
                }
            } else {
                editView.obsRun_ = null;
                editView.usdReadmeDetails_ = null;
                editView.setVisible(false);
            }
        }
    }

    /**
     * Adds the typed text as a new log entry stamped with the current time. Empty text still adds
     * an entry.
     */
    private static class AddLogItemAction extends AbstractAction {
        private final USDEditView editView;

        public AddLogItemAction(USDEditView aView) {
            super("Add Log History Item");
            this.editView = aView;
        }

        public void actionPerformed(java.awt.event.ActionEvent e) {
            // The log view is cleared first because setLog appends to it.
            editView.usgLogText.setText("");
            USGLog[] usgLog = editView.usdReadmeDetails_.getUsgLog();
            Vector usgLogVector = new Vector();
            // The existing array is copied into a Vector so the new entry can be appended. For
            // example, two stored entries plus the new one give a three-element array.
            for (int i = 0; i < usgLog.length; i++) {
                usgLogVector.addElement(usgLog[i]);
            }
            USGLog logItem = new USGLog();
            logItem.setLogMessage(editView.usgLogItem.getText());
            logItem.setLogTime(Convert.getCurrentTime());
            usgLogVector.addElement(logItem);
            setLog(usgLogVector);
            // The entry goes straight into the stored details, and this flag makes isEdited report
            // the change even though no widget differs.
            editView.logEdited = true;
            //Make array
            USGLog[] newUsgLog = new USGLog[usgLogVector.size()];
            usgLogVector.copyInto(newUsgLog);
            editView.usdReadmeDetails_.setUsgLog(newUsgLog);
            editView.usgLogItem.setText("");
        }

        /**
         * Appends each entry in the same two-line time-then-message form that setObject uses, so
         * the view looks the same after adding.
         */
        private void setLog(Vector logs) {
            for (int i = 0; i < logs.size(); i++) {
                USGLog aLogItem = (USGLog)logs.elementAt(i);
                editView.usgLogText.append(
                           org.renvivel.ohs.core.utilities.Convert.longToISODate(
                                      aLogItem.getLogTime()) + "\n");
                editView.usgLogText.append(aLogItem.getLogMessage() + "\n");
            }
        }


    }


    /**
     * Save button handler. It writes without closing the window; when the write fails, saveData
     * shows the error.
     */
    private static class SaveUSDFileAction extends AbstractAction {
        private final USDEditView editView;

        public SaveUSDFileAction(USDEditView aView) {
            super("Save");
            this.editView = aView;
        }

        public void actionPerformed(java.awt.event.ActionEvent e) {
            editView.saveData();
        }
    }
}
