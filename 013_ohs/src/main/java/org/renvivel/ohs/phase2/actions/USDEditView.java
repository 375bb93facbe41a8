/*
 * A single reusable window for viewing and editing the user support details of one observing run:
 * summary labels and flags at the top, then constraint sets, special remarks and an abstract in
 * the middle, and the support log with an entry box and Add, Save and Cancel buttons at the
 * bottom. Callers get the window from getInstance and load a run with init, which stores the run
 * and its details and lets setObject fill the widgets and attach focus listeners. isEdited
 * compares the widgets against the stored details object, and that comparison drives the title
 * marker, the save step and the close and cancel prompts. Saving appends any pending log entry,
 * copies the widget values back into the details object and writes it through the database layer
 * under the run's id.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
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
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ConstraintSetDTO;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.USDReadmeDatails;
import org.renvivel.ohs.dfs.USGLog;
import org.renvivel.ohs.persistence.dbase.phase2.USDFileDBIO;

/**
 * This class provides an operatioanl utility to view and edit the USD details of an
 * ObservingRun
 **/

public class USDEditView extends JFrame {

    private Logger stdlog_ = Logger.getLogger(USDEditView.class);
    private JScrollPane pane_;
    /**
     * Root panel inside the scroll pane; it also serves as the focus listener for the editable
     * fields, so losing focus from one of them refreshes the title marker.
     */
    private MainPanel mainPanel_ = new MainPanel();

    private JPanel northPanel = new JPanel();
    private JPanel southPanel = new JPanel();
    private JPanel centerPanel = new JPanel();

    /**
     * Run and details currently shown; init sets both and closing or cancelling clears both, so
     * they are null while no run is loaded.
     */
    private ObservingRun obsRun_;

    /**
     * Components that currently carry mainPanel_ as a focus listener, kept so the next setObject
     * can detach them before attaching again and no field ends up with the listener twice.
     */
    private Vector components_ = new Vector();

    private USDReadmeDatails usdReadmeDetails_;

    private JTextField specialRemarks = new JTextField();

    private JTextArea constraintSetText;

    private JTextArea mtsAbstract;

    private JTextArea usgLogText = new JTextArea();

    private JTextArea usgLogItem = new JTextArea();

    private JButton saveButton = new JButton("Save");

    private JButton addItemButton = new JButton(
            "Add Support Log Item");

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
     * Set when a log item has been appended to the details object since the last successful write;
     * it keeps isEdited true even after the entry box has been cleared.
     */
    private boolean logEdited = false;


    /**
     * Shared instance handed out by getInstance.
     */
    private static USDEditView usgEditView;

    /**
     * Method getInstance
     *
     *
     * @return USDEditView
     *
     */

    public static USDEditView getInstance() {
        // Created lazily on the first call; every later call returns the same window, so showing
        // another run reuses it through init.
        if (usgEditView == null) {
            usgEditView = new USDEditView();
        }

        return usgEditView;
    }

    /**
     * Constructor USDEditView
     *
     *
     * @throws HeadlessException
     *
     */

    private USDEditView() throws HeadlessException {
        // Each of the three panels gets its own GridBagLayout, but one GridBagConstraints object
        // is reused for all of them, so its gridy keeps counting up from panel to panel and later
        // panels start at a high row index.
        mainPanel_.setLayout(new BorderLayout());
        pane_ = new JScrollPane(mainPanel_);
        getContentPane().add(pane_);
        Insets insets = new Insets(4,
                4,
                4,
                4);


        northPanel.setLayout(new GridBagLayout());
        northPanel.setBorder(new EmptyBorder(insets));

        centerPanel.setLayout(new GridBagLayout());
        centerPanel.setBorder(new EmptyBorder(insets));

        southPanel.setLayout(new GridBagLayout());
        southPanel.setBorder(new EmptyBorder(insets));

        mainPanel_.add("North",
                northPanel);
        mainPanel_.add("Center",
                centerPanel);
        mainPanel_.add("South",
                southPanel);


        // The actions are registered only as listeners, so their AbstractAction names are never
        // shown; the button labels come from the JButton constructors.
        saveButton.addActionListener(new SaveUSDFileAction());
        addItemButton.addActionListener(new AddLogItemAction());
        cancelButton.addActionListener(new CancelAction());


        JMenuBar mb = new JMenuBar();

        String menuName = "File";
        JMenu menu = new JMenu(menuName);


        JMenuItem close = new JMenuItem("Close");
        // Ctrl+W takes the same close path as the menu item.
        close.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
                ActionEvent.CTRL_MASK,
                false));
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeUSDEdit();
            }
        });
        // The frame must not hide itself on the window decoration's close; the listener below
        // sends that through closeUSDEdit so unsaved changes get the same confirmation as the
        // Close menu item.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        WindowAdapter wl = new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                closeUSDEdit();
            }
        };
        addWindowListener(wl);



        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;

        // Fills the north panel and leaves gbc at gridx 0, one row past the last flag, with
        // HORIZONTAL fill, which the center panel rows then inherit.
        addSummaryInfo(gbc);


        menu.add(close);
        mb.add(menu);
        setJMenuBar(mb);


        JLabel label = new JLabel("Constraint Sets");
        centerPanel.add(label,
                gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        gbc.weightx = 1;

        // Read-only: constraint sets are rendered by setObject and never written back.
        constraintSetText = new JTextArea(3,
                70);
        constraintSetText.setWrapStyleWord(true);
        constraintSetText.setLineWrap(true);
        constraintSetText.setEditable(false);

        JScrollPane pane = new JScrollPane(constraintSetText);
        centerPanel.add(pane,
                gbc);

        gbc.weightx = 0;
        gbc.gridy++;

        gbc.weightx = 0;
        label = new JLabel("Special Remarks");

        centerPanel.add(label,
                gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        gbc.weightx = 1;

        // Single-line field whose text is compared and saved as the special comments.
        centerPanel.add(specialRemarks,
                gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        gbc.weightx = 0;

        label = new JLabel("MTS Abstract");

        centerPanel.add(label,
                gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 1;

        // Editable, and unlike the constraint text it is part of the edit check and is copied back
        // by assignData.
        mtsAbstract = new JTextArea(8,
                70);
        mtsAbstract.setWrapStyleWord(true);
        mtsAbstract.setLineWrap(true);


        JScrollPane paneMTS = new JScrollPane(mtsAbstract);
        centerPanel.add(paneMTS,
                gbc);

        gbc.weightx = 0;
        gbc.gridy++;

        gbc.weightx = 0;
        label = new JLabel("Support Log");

        southPanel.add(label,
                gbc);
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 1;
        // Read-only view of the whole log; new entries go through usgLogItem and appendLogItem,
        // which rebuilds this area.
        usgLogText = new JTextArea(8,
                70);
        usgLogText.setWrapStyleWord(true);
        usgLogText.setLineWrap(true);
        usgLogText.setEditable(false);
        pane = new JScrollPane(usgLogText);
        southPanel.add(pane,
                gbc);

        gbc.weightx = 0;
        gbc.gridy++;
        gbc.weightx = 0;
        // An empty label fills one row between the log view and the entry box.
        label = new JLabel("");

        southPanel.add(label,
                gbc);
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 1;
        // Entry box for the next log item; any non-empty text here counts as an unsaved change.
        usgLogItem = new JTextArea(4,
                70);
        usgLogItem.setWrapStyleWord(true);
        usgLogItem.setLineWrap(true);

        pane = new JScrollPane(usgLogItem);
        southPanel.add(pane,
                gbc);

        gbc.weightx = 0;
        gbc.gridy++;
        gbc.weightx = 0;
        gbc.gridx = 0;

        // Add, Save and Cancel sit side by side in columns 0, 1 and 2 of the same row.
        southPanel.add(addItemButton,
                gbc);

        gbc.gridx++;
        gbc.weightx = 0;

        southPanel.add(saveButton,
                gbc);

        gbc.gridx++;
        gbc.weightx = 0;

        southPanel.add(cancelButton,
                gbc);

        gbc.gridx++;
        gbc.weightx = 0;

    }

    /**
     * Method closeUSDEdit
     *
     */

    private void closeUSDEdit() {
        // With changes, askSaveQuestion warns that they will be lost; YES drops the run and
        // details and hides the window, any other answer keeps the window open with the edits
        // intact. Nothing is written here.
        if (isEdited()) {
            int answer = askSaveQuestion();

            if (answer != JOptionPane.YES_OPTION) {
                return;
            }

            obsRun_ = null;
            usdReadmeDetails_ = null;
            this.setVisible(false);
        } else {
            usdReadmeDetails_ = null;
            obsRun_ = null;
            this.setVisible(false);
        }
    }


    /**
     * Method init
     *
     *
     * @param obsRun
     * @param readmeDetails
     *
     */

    public void init(ObservingRun obsRun,
                     USDReadmeDatails readmeDetails) {
        // The save offer appears only when a run with a different id is loaded while the current
        // one has changes; YES writes the current run before it is replaced, NO drops its edits.
        // Loading the same id again skips the prompt and setObject reloads the fields from
        // readmeDetails. Checking obsRun_ first also covers usdReadmeDetails_, which isEdited
        // reads, because the two are set and cleared together.
        if ((obsRun_ != null) && (obsRun_.getId() != obsRun.getId()) &&
                isEdited()) {
            String message = "USD File for " + obsRun_.getProgId() +
                    "' is open and modified. " +
                    " Do you sish to save this before continuing ?";
            int answer = JOptionPane.showConfirmDialog(null,
                    message,
                    "Save",
                    JOptionPane.YES_NO_OPTION);

            if (answer == JOptionPane.YES_OPTION) {
                saveData();
            }
        }

        // Both fields must be set before setObject, which reads obsRun_ and usdReadmeDetails_ as
        // well as its parameter.
        obsRun_ = obsRun;
        usdReadmeDetails_ = readmeDetails;
        setObject(readmeDetails);
        repaint();
        this.setVisible(true);
        pack();

    }

    /**
     * Method addSummaryInfo
     *
     *
     * @param gbc
     *
     */

    private void addSummaryInfo(GridBagConstraints gbc) {

        // Rows are label/value pairs: column 0 holds the caption with weightx 0, column 1 the
        // value with weightx 1 so it takes the spare width; each row resets gridx to 0 and
        // advances gridy.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;

        JLabel label = new JLabel("Observing Run : ");
        northPanel.add(label,
                gbc);
        gbc.gridx++;
        gbc.weightx = 1;
        northPanel.add(progIdLabel,
                gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        gbc.weightx = 0;
        label = new JLabel("Principal Investigator Name : ");
        northPanel.add(label,
                gbc);
        gbc.gridx++;
        gbc.weightx = 1;
        northPanel.add(piLabel,
                gbc);


        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        label = new JLabel("USD Review State : ");
        northPanel.add(label,
                gbc);
        gbc.gridx++;
        gbc.weightx = 1;
        // Replaces the combo created at declaration; its entries are the display strings of
        // statusValues, which setObject, isEdited and assignData map to and from the stored status
        // key.
        reviewState = new JComboBox(USDReadmeDatails.statusValues.valuesAsStrings());
        northPanel.add(reviewState,
                gbc);

        gbc.gridy++;
        gbc.weightx = 0;
        gbc.gridx = 0;
        label = new JLabel("USD Responsible : ");
        northPanel.add(label,
                gbc);
        gbc.gridx++;
        gbc.weightx = 1;
        northPanel.add(reviewResponsible,
                gbc);


        gbc.gridy++;
        gbc.weightx = 0;
        gbc.gridx = 0;
        label = new JLabel("PREIMAGING : ");
        northPanel.add(label,
                gbc);
        gbc.gridx++;
        gbc.weightx = 1;
        northPanel.add(isPreImgBox,
                gbc);
        // The pre-imaging and Chilean flags are shown but disabled, so they only reflect the
        // loaded details; isEdited and assignData still read them, which writes back the same
        // values.
        isPreImgBox.setEnabled(false);


        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        label = new JLabel("CHILEAN : ");
        northPanel.add(label,
                gbc);
        gbc.gridx++;
        gbc.weightx = 1;
        northPanel.add(isChileanBox,
                gbc);
        isChileanBox.setEnabled(false);


        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        // The remaining flag rows use fill NONE with a fixed 40x20 preferred size, so these
        // checkboxes keep a small box instead of stretching across column 1.
        gbc.fill = GridBagConstraints.NONE;
        label = new JLabel("SPECIAL CALIBRATIONS : ");
        northPanel.add(label,
                gbc);
        gbc.gridx++;
        gbc.weightx = 1;
        northPanel.add(isSpecialCalBox,
                gbc);

        isSpecialCalBox.setPreferredSize(new Dimension(40,
                20));



        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        label = new JLabel("TIME-CRITICAL : ");
        northPanel.add(label,
                gbc);
        gbc.gridx++;
        gbc.weightx = 1;
        northPanel.add(isTimeCritBox,
                gbc);

        isTimeCritBox.setPreferredSize(new Dimension(40,
                20));


        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        label = new JLabel("CARRYOVER : ");
        northPanel.add(label,
                gbc);
        gbc.gridx++;
        gbc.weightx = 1;
        northPanel.add(isCarryOverBox,
                gbc);

        isCarryOverBox.setPreferredSize(new Dimension(40,
                20));

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        // Restores HORIZONTAL fill for the center panel rows that reuse this gbc.
        gbc.fill = GridBagConstraints.HORIZONTAL;
    }

    /**
     * Expects obsRun_ and usdReadmeDetails_ to be set already; when called from init the parameter
     * and the field are the same object. Listeners are detached first so repeated loads into the
     * single window do not stack another mainPanel_ listener on each field.
     */
    public void setObject(USDReadmeDatails usdReadmeDetails) {
        removeAllFocusListeners();
        piLabel.setText(obsRun_.getPIName());
        progIdLabel.setText(obsRun_.getProgId());
        // statusValues turns the stored review status into its display string; the trimmed string
        // is selected in the combo, and a non-editable combo keeps its old selection if the string
        // matches no entry.
        String status = (String) USDReadmeDatails.statusValues.get(usdReadmeDetails_.getReviewStatus());

        reviewState.setSelectedItem(status.trim());
        components_.addElement(reviewState);
        specialRemarks.setText(usdReadmeDetails_.getSpecialComments());
        components_.addElement(specialRemarks);
        reviewResponsible.setText(usdReadmeDetails_.getUsdStaffName());
        components_.addElement(reviewResponsible);
        isTimeCritBox.setSelected(usdReadmeDetails.isTimeCritical());
        components_.addElement(isTimeCritBox);
        isChileanBox.setSelected(usdReadmeDetails.isChilean());
        components_.addElement(isChileanBox);
        isCarryOverBox.setSelected(usdReadmeDetails.isCarryOver());
        components_.addElement(isCarryOverBox);
        isSpecialCalBox.setSelected(usdReadmeDetails.isSpecialCal());
        components_.addElement(isSpecialCalBox);
        isPreImgBox.setSelected(usdReadmeDetails.isPreImaging());
        components_.addElement(isPreImgBox);
        stdlog_.debug("NTS ABSTRACT " + usdReadmeDetails.getMtsAbstract());
        mtsAbstract.setText(usdReadmeDetails.getMtsAbstract());
        components_.addElement(mtsAbstract);
        components_.addElement(usgLogItem);

        // Attaches mainPanel_ to every registered component, the entry box included.
        for (int i = 0; i < components_.size();
             i++) {
            addFocusListenerMPanel((JComponent) components_.elementAt(i));
        }

        // Entries are shown in array order as an ISO date line, the message and a blank line, the
        // same format setLog uses; two entries give date, text, blank, date, text, blank.
        USGLog[] logs = usdReadmeDetails.getUsgLog();

        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < logs.length;
             i++) {
            buf.append(Convert.longToISODate(logs[i].getLogTime()) + "\n");
            buf.append(logs[i].getLogMessage() + "\n\n");
        }

        String text = buf.toString();

        usgLogText.setText(buf.toString());
        // Moves the caret to the start so the scroll pane shows the top of the text.
        usgLogText.setCaretPosition(0);

        ConstraintSetDTO[] dtos = usdReadmeDetails.getCsDtos();
        buf = new StringBuffer();

        // A header plus one line per constraint set, with values separated by fixed runs of spaces
        // rather than padded columns, so a wide value shifts the values after it.
        buf.append("Airmass Sky Transparency Seeing FLI Moon Distance OB Count\n");

        for (int i = 0; i < dtos.length;
             i++) {
            buf.append(dtos[i].getAirmass() + "     ");
            buf.append("      " + dtos[i].getSkyTransparency() + "        ");
            buf.append(dtos[i].getSeeing() + "   ");
            buf.append(dtos[i].getFractionalLunarIllumination() + "      ");
            buf.append(dtos[i].getMoonAngularDistance() + "         ");
            buf.append(dtos[i].getCount() + "      ");
            buf.append("\n");
        }

        constraintSetText.setText(buf.toString());
        constraintSetText.setCaretPosition(0);

        // Plain title without the " **" marker; the no-argument setTitle uses a different prefix
        // and replaces this on the first permanent focus loss or successful save.
        setTitle("USD File " + obsRun_.getProgId());
    }

    /**
     * Method addFocusListenerMPanel
     *
     *
     * @param comp
     *
     */

    private void addFocusListenerMPanel(JComponent comp) {
        comp.addFocusListener(this.mainPanel_);
    }

    /**
     * Method removeAllFocusListeners
     *
     */

    private void removeAllFocusListeners() {
        // Detaches the shared listener from every registered component and empties the list, which
        // setObject then refills.
        for (int i = 0; i < components_.size();
             i++) {
            JComponent comp = (JComponent) components_.elementAt(i);
            comp.removeFocusListener(mainPanel_);
        }

        components_.removeAllElements();
    }

    public void setTitle() {
        // Adds " **" while isEdited reports unsaved changes; a run must be loaded, because both
        // the check and the title read obsRun_ and usdReadmeDetails_.
        if (isEdited()) {
            super.setTitle("User Support File " + obsRun_.getProgId() + " **");
        } else {
            super.setTitle("User Support File " + obsRun_.getProgId());
        }
    }

    /**
     * Method isEdited
     *
     *
     * @return boolean
     *
     */

    public boolean isEdited() {
        // check if changed
        // check Switches

        if (isTimeCritBox.isSelected() != usdReadmeDetails_.isTimeCritical()) {
            return true;
        }

        // Checks end at the first difference; flags are compared first, then the texts, the review
        // state and the log.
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


        // Texts are compared exactly with equals, so added or removed whitespace counts as a
        // change, and a stored null never equals the text and also counts as one.
        String abstractText = mtsAbstract.getText();

        if (abstractText == null) {
            abstractText = "";
        }

        if (!abstractText.equals(usdReadmeDetails_.getMtsAbstract())) {
            return true;
        }


        String specialRemarksStr = specialRemarks.getText();

        if (specialRemarksStr == null) {
            specialRemarksStr = "";
        }

        if (!specialRemarksStr.equals(usdReadmeDetails_.getSpecialComments())) {
            return true;
        }


        String selectedItem = (String) reviewState.getSelectedItem();
        stdlog_.debug("Selected Item = " + selectedItem);

        // The combo's display string is mapped back to its key and compared as a string with the
        // stored status.
        String currentReviewState = USDReadmeDatails.statusValues.getKeyFromObjectAsString(selectedItem);
        if (!currentReviewState.equals(usdReadmeDetails_.getReviewStatus())) {
            return true;
        }


        // A pending entry in usgLogItem or an appended but unwritten log item counts as a change;
        // after Add the box is empty but logEdited is true, so this returns true until a write
        // succeeds.
        if (!logEdited && usgLogItem.getText().length() <= 0) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Method saveData
     *
     */

    private void saveData() {
        // Does nothing without changes. The pending entry is appended before assignData and the
        // write so it becomes part of the stored log; after a successful write the details match
        // the widgets and the entry box is empty, so once logEdited is cleared isEdited is false
        // and setTitle drops the marker.
        try {
            if (isEdited()) {
                appendLogItem();
                assignData();

                USDFileDBIO.write(usdReadmeDetails_,
                        obsRun_.getId());
                // logEdited is cleared only after the write succeeds; on an ObjectIOException it
                // is set, so the window stays marked as edited, and the error is shown.
                logEdited = false;
                setTitle();
            }
        } catch (ObjectIOException e) {
            logEdited = true;
            ErrorMessages.announceIOError(this,
                    e);

            return;
        }
    }

    /**
     * Method askSaveQuestion
     *
     *
     * @return int
     *
     */

    public int askSaveQuestion() {
        // Asks whether unsaved changes may be discarded: YES means the caller drops them, while NO
        // or closing the dialog returns another value, which callers treat as keep editing. The
        // dialog has no parent frame.
        String message = "USD File for " + obsRun_.getProgId() +
                "' was modified. \nAll changes will be lost." +
                " Are you sure?";
        int answer = JOptionPane.showConfirmDialog(null,
                message,
                "Revert",
                JOptionPane.YES_NO_OPTION);

        return answer;
    }

    /**
     * Method assignData
     *
     */

    public void assignData() {
        // Copies every widget value into usdReadmeDetails_ without writing it anywhere; null texts
        // become empty strings and the combo's display string is converted back to the status key.
        usdReadmeDetails_.setTimeCritical(isTimeCritBox.isSelected());
        usdReadmeDetails_.setChilean(isChileanBox.isSelected());
        usdReadmeDetails_.setCarryOver(isCarryOverBox.isSelected());
        usdReadmeDetails_.setSpecialCal(isSpecialCalBox.isSelected());
        usdReadmeDetails_.setTimeCritical(isTimeCritBox.isSelected());
        usdReadmeDetails_.setPreImaging(isPreImgBox.isSelected());

        String abstractText = mtsAbstract.getText();

        if (abstractText == null) {
            abstractText = "";
        }

        usdReadmeDetails_.setMtsAbstract(abstractText);

        String selectedItem = (String) reviewState.getSelectedItem();
        stdlog_.debug("Selected Item = " + selectedItem);
        usdReadmeDetails_.setReviewStatus(USDReadmeDatails.statusValues.getKeyFromObjectAsString(selectedItem));


        String specialComments = specialRemarks.getText();

        if (specialComments == null) {
            specialComments = "";
        }

        stdlog_.debug("Spec Comments " + specialComments);
        usdReadmeDetails_.setSpecialComments(specialComments);
    }

    /**
     * Method appendLogItem
     *
     */

    private void appendLogItem() {
        // An empty entry box makes this a no-op and leaves logEdited as it was. Otherwise the
        // stored array is copied into a Vector, the new item stamped with the current time goes at
        // the end, the view is rebuilt and the grown array is put back into the details object
        // only. Two stored entries plus the new one give a three-element array.
        String logItemText = usgLogItem.getText();

        if (logItemText.length() <= 0) {
            return;
        }

        // Cleared first because setLog only appends.
        usgLogText.setText("");

        USGLog[] usgLog = usdReadmeDetails_.getUsgLog();

        Vector log = new Vector();

        for (int i = 0; i < usgLog.length;
             i++) {
            log.addElement(usgLog[i]);
        }

        // Must run before usgLogItem is cleared at the end, since createLogItem reads its text
        // from there.
        USGLog newLog = createLogItem();
        log.addElement(newLog);
        System.out.println("Log Siyze" + log.size());
        setLog(log);
        logEdited = true;

        USGLog[] newLogArray = new USGLog[log.size()];
        log.copyInto(newLogArray);
        usdReadmeDetails_.setUsgLog(newLogArray);
        usgLogItem.setText("");
    }

    /**
     * Method createLogItem
     *
     *
     * @return USGLog
     *
     */

    private USGLog createLogItem() {
        // Builds an entry from the entry box text as it stands, stamped with
        // Convert.getCurrentTime().
        USGLog newLog = new USGLog();
        newLog.setLogMessage(usgLogItem.getText());
        newLog.setLogTime(Convert.getCurrentTime());

        return newLog;
    }

    /**
     * Method setLog
     *
     *
     * @param log
     *
     */

    private void setLog(Vector log) {
        // Appends each entry in the same format as setObject, relying on the caller having cleared
        // the area; the loop variable hides the usgLogItem field, so the entry box is not touched
        // here.
        for (int i = 0; i < log.size();
             i++) {
            USGLog usgLogItem = (USGLog) log.elementAt(i);
            usgLogText.append(Convert.longToISODate(usgLogItem.getLogTime()) + "\n");
            usgLogText.append(usgLogItem.getLogMessage() + "\n\n");
        }
    }


    /**
     * Class MainPanel
     *
     *
     */

    private class MainPanel extends JPanel implements FocusListener {

        /**
         * Method focusGained
         *
         *
         * @param event
         *
         */

        public void focusGained(FocusEvent event) {
        }

        /**
         * Method focusLost
         *
         *
         * @param event
         *
         */

        public void focusLost(FocusEvent event) {
            // Temporary losses, such as focus moving to another window, are ignored; only a
            // permanent move to another component refreshes the title.
            if (event.isTemporary()) {
                return;
            }

            setTitle();
        }
    }


    /**
     * Class CancelAction
     *
     *
     */

    private class CancelAction extends AbstractAction {

        /**
         * Constructor CancelAction
         *
         *
         */

        public CancelAction() {
            super("Cancel");
        }

        /**
         * Method actionPerformed
         *
         *
         * @param event
         *
         */

        public void actionPerformed(ActionEvent event) {
            // Same rule as closeUSDEdit: with changes, only a YES to the discard question clears
            // the run and hides the window, and nothing is saved.
            if (isEdited()) {
                int answer = askSaveQuestion();

                if (answer != JOptionPane.YES_OPTION) {
                    return;
                }

                obsRun_ = null;
                usdReadmeDetails_ = null;
                setVisible(false);
            } else {
                obsRun_ = null;
                usdReadmeDetails_ = null;
                setVisible(false);
            }
        }
    }


    /**
     * Class AddLogItemAction
     *
     *
     */

    private class AddLogItemAction extends AbstractAction {

        /**
         * Constructor AddLogItemAction
         *
         *
         */

        public AddLogItemAction() {
            super("Add Log History Item");
        }

        /**
         * Method actionPerformed
         *
         *
         * @param event
         *
         */

        public void actionPerformed(ActionEvent event) {
            // Only updates the details object and the log view; Save is still needed to write it,
            // and logEdited keeps the window marked as edited until then.
            appendLogItem();
        }
    }

    /**
     * Class SaveUSDFileAction
     *
     *
     */

    private class SaveUSDFileAction extends AbstractAction {

        /**
         * Constructor SaveUSDFileAction
         *
         *
         */

        public SaveUSDFileAction() {
            super("Save");
        }

        /**
         * Method actionPerformed
         *
         *
         * @param event
         *
         */

        public void actionPerformed(ActionEvent event) {
            // The wait cursor spans the whole save, including the error path in saveData, which
            // reports the error and returns normally, so the cursor is reset afterwards.
            Utilities.waitCursor(USDEditView.this);

            saveData();

            Utilities.normalCursor(USDEditView.this);
        }
    }
}
