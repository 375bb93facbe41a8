/*
 * Shows and edits one observing run's user support details in a scrollable window: a summary block
 * with review state, responsible person and category flags, the constraint-set table, special
 * remarks, the abstract, and the support log with a box for a new entry. init loads the run from
 * the database and hands the details to setObject, which fills the widgets and makes the inner
 * panel a focus listener on the editable ones. Each permanent focus loss calls
 * setNotificationEdited, which runs isEdited to compare the widgets with the held details and
 * marks the Save button and title. saveData moves a pending log entry and the widget values into
 * the details and writes them. Both close paths ask before discarding edits and release the run
 * through the action given to addAction.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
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
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.USGLog;
import org.renvivel.ohs.dfs.phase1.ObservingRun;
import org.renvivel.ohs.dfs.phase2.ConstraintSetDTO;
import org.renvivel.ohs.dfs.phase2.USDReadmeDatails;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.USDFileDBIO;

public class USDEditView
{
    /**
     * Used by the abstract and both support log areas; the constraint-set area keeps the default
     * font.
     */
    private static final Font FONT_NOT_PROPORTIONAL = new Font("Monospaced",
                                                               Font.PLAIN,
                                                               12);
    private static final String SAVE_BUTTON_TEXT = "Save";

    /**
     * One frame is reused across init calls; only the two close paths dispose it.
     */
    private JFrame uSDFrame;
    private Logger stdlog_ = Logger.getLogger(USDEditView.class);
    private JScrollPane pane_;

    /**
     * Serves both as the content panel and as the focus listener that refreshes the edited marker.
     */
    private MainPanel mainPanel_ = new MainPanel();
    private JPanel northPanel = new JPanel();
    private JPanel southPanel = new JPanel();
    private JPanel centerPanel = new JPanel();
    /**
     * Run currently shown, set by init and cleared on close; its program id feeds the titles and
     * dialogs.
     */
    private ObservingRun obsRun;

    /**
     * Widgets that currently carry mainPanel_ as focus listener, kept so setObject can detach them
     * before attaching again.
     */
    private Vector components_ = new Vector();
    /**
     * Details being edited; isEdited compares the widgets against them, and assignData and
     * appendLogItem write into them.
     */
    private USDReadmeDatails usdReadmeDetails_;

    private JTextField specialRemarks = new JTextField();
    private JTextArea constraintSetText;
    private JTextArea mtsAbstract;
    /**
     * The constructor replaces this instance with a configured one before anything uses it.
     */
    private JTextArea usgLogText = new JTextArea();
    private JTextArea usgLogItem = new JTextArea();
    private JButton saveButton = new JButton(SAVE_BUTTON_TEXT);
    private JButton addItemButton = new JButton("Add Support Log Item");
    private JCheckBox isPreImgBox = new JCheckBox();
    private JCheckBox isTimeCritBox = new JCheckBox();
    private JCheckBox isCarryOverBox = new JCheckBox();
    private JCheckBox isSpecialCalBox = new JCheckBox();
    private JCheckBox isChileanBox = new JCheckBox();
    private JButton cancelButton = new JButton("Close");
    private JLabel progIdLabel = new JLabel();
    private JLabel piLabel = new JLabel();
    /**
     * addSummaryInfo replaces this with a combo box listing the status display strings.
     */
    private JComboBox reviewState = new JComboBox();
    private JLabel reviewResponsible = new JLabel();
    /**
     * True from the moment a log entry is added until a write succeeds, and set again when a write
     * fails.
     */
    private boolean logEdited = false;
    /**
     * Supplied through addAction and needed by removeObjFromMap.
     */
    private USGEditAction usgEditAction;

    public USDEditView() throws HeadlessException
    {
        uSDFrame = new JFrame();
        // The window's close button must go through closeUSDEdit so unsaved edits can be confirmed
        // before the frame is disposed.
        uSDFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        mainPanel_.setLayout(new BorderLayout());
        pane_ = new JScrollPane(mainPanel_);
        uSDFrame.getContentPane().add(pane_);

        Insets insets = new Insets(4, 4, 4, 4);
        northPanel.setLayout(new GridBagLayout());
        northPanel.setBorder(new EmptyBorder(insets));

        centerPanel.setLayout(new GridBagLayout());
        centerPanel.setBorder(new EmptyBorder(insets));

        southPanel.setLayout(new GridBagLayout());
        southPanel.setBorder(new EmptyBorder(insets));

        // String-constraint form of BorderLayout: summary on top, text areas in the middle, log
        // and buttons at the bottom.
        mainPanel_.add("North", northPanel);
        mainPanel_.add("Center", centerPanel);
        mainPanel_.add("South", southPanel);

        saveButton.addActionListener(new SaveUSDFileAction());
        addItemButton.addActionListener(new AddLogItemAction());
        cancelButton.addActionListener(new CancelAction());

        JMenuBar mb = new JMenuBar();
        String menuName = "File";
        JMenu menu = new JMenu(menuName);
        JMenuItem close = new JMenuItem("Close");
        // Ctrl+W triggers the same close path as the window's close button.
        close.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
                InputEvent.CTRL_MASK,
                false));
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeUSDEdit(true);
            }

        });
        uSDFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeUSDEdit(true);
            }
        });

        // One constraint object serves all three panels; GridBagLayout copies the constraints when
        // a component is added, so later changes do not move components already placed.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        // addSummaryInfo leaves gridy at 9, gridx at 0, weightx at 0 and fill HORIZONTAL. The row
        // count carries on into the center and south panels, whose layouts only size rows that
        // hold components.
        addSummaryInfo(gbc);
        menu.add(close);
        mb.add(menu);
        uSDFrame.setJMenuBar(mb);

        JLabel label = new JLabel("Constraint Sets");
        centerPanel.add(label, gbc);
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.weightx = 1.0;
        // Read-only table of constraint sets, filled by setObject.
        constraintSetText = new JTextArea(3, 70);
        constraintSetText.setWrapStyleWord(true);
        constraintSetText.setLineWrap(true);
        constraintSetText.setEditable(false);
        JScrollPane pane = new JScrollPane(constraintSetText);
        centerPanel.add(pane, gbc);
        //----------------------------------------------------------------
        gbc.weightx = 0.0;
        gbc.gridy++;
        gbc.weightx = 0.0;
        label = new JLabel("Special Remarks");
        centerPanel.add(label, gbc);
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.weightx = 1.0;
        centerPanel.add(specialRemarks, gbc);
        //----------------------------------------------------------------
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.weightx = 0.0;
        label = new JLabel("MTS Abstract");
        centerPanel.add(label, gbc);
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 1.0;
        // Editable abstract; its text is compared by isEdited and copied by assignData.
        mtsAbstract = new JTextArea(8, 70);
        mtsAbstract.setWrapStyleWord(true);
        mtsAbstract.setLineWrap(true);
        mtsAbstract.setFont(FONT_NOT_PROPORTIONAL);
        JScrollPane paneMTS = new JScrollPane(mtsAbstract);
        centerPanel.add(paneMTS, gbc);
        //----------------------------------------------------------------
        gbc.weightx = 0.0;
        gbc.gridy++;
        gbc.weightx = 0.0;
        label = new JLabel("Support Log");
        southPanel.add(label, gbc);
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 1.0;
        // Read-only history, rebuilt by setObject on load and by setLog after an entry is added.
        usgLogText = new JTextArea(8, 70);
        usgLogText.setWrapStyleWord(true);
        usgLogText.setLineWrap(true);
        usgLogText.setFont(FONT_NOT_PROPORTIONAL);
        usgLogText.setEditable(false);
        pane = new JScrollPane(usgLogText);
        southPanel.add(pane, gbc);
        //----------------------------------------------------------------
        gbc.weightx = 0.0;
        gbc.gridy++;
        gbc.weightx = 0.0;
        label = new JLabel("");
        southPanel.add(label, gbc);
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 1.0;
        // Box for a new entry; any non-empty text here makes isEdited report a change.
        usgLogItem = new JTextArea(4, 70);
        usgLogItem.setWrapStyleWord(true);
        usgLogItem.setLineWrap(true);
        usgLogItem.setFont(FONT_NOT_PROPORTIONAL);
        pane = new JScrollPane(usgLogItem);
        southPanel.add(pane, gbc);
        //----------------------------------------------------------------
        gbc.weightx = 0.0;
        gbc.gridy++;
        gbc.weightx = 0.0;
        //----------------------------------------------------------------
        gbc.gridx = 0;
        // The three buttons share one row in consecutive columns.
        southPanel.add(addItemButton, gbc);

        gbc.gridx++;
        gbc.weightx = 0.0;
        southPanel.add(saveButton, gbc);

        gbc.gridx++;
        gbc.weightx = 0.0;
        southPanel.add(cancelButton, gbc);
        gbc.gridx++;
        gbc.weightx = 0.0;
    }

    /**
     * The menu item and the window's close button both pass true, because the frame does nothing
     * on close by itself and nothing else would dispose it. In both cases the run is released from
     * the owning action's map, and the data references are dropped only when the user agrees to
     * close.
     */
    private void closeUSDEdit(boolean dispose) {
        boolean closePanel = true;

        if (isEdited()) {
            int answer = askSaveQuestion();
            if (answer != JOptionPane.OK_OPTION)
                closePanel = false;
        }

        if (closePanel) {
            // This must run before obsRun is cleared, because removeObjFromMap reads the run's id.
            removeObjFromMap();
            usdReadmeDetails_ = null;
            obsRun = null;
            if (dispose)
                uSDFrame.dispose();
        }
    }

    /**
     * Loads the run with the given id and shows the given details, reusing this window even if
     * another run is shown.
     */
    public void init(Integer id, USDReadmeDatails readmeDetails)
    {
        if (obsRun != null) {
            // The question is asked only when a different run is requested while the current one
            // has edits; asking for the same run again refills the fields without asking.
            if (obsRun.getId() != id.intValue() && isEdited()) {
                String message = "USD File for " +
                                 obsRun.getProgId() + "' is open and modified. " +
                                 " Do you wish to save this before continuing ?";
                int answer = JOptionPane.showConfirmDialog(null, message, SAVE_BUTTON_TEXT,
                                                           JOptionPane.YES_NO_OPTION);
                // Answering No carries on, and the unsaved values are overwritten by the new run's
                // details.
                if (answer == JOptionPane.YES_OPTION)
                    saveData();
            }
        }

        // If loading the run fails, the window is left as it was and the new details are not
        // shown.
        try {
            obsRun = (ObservingRun) OpcDbaseMgr.getInstance().getDbObj(id,
                                                                       ObservingRun.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The field must be set before setObject, which reads review state, remarks and staff name
        // from the field but the flags, abstract and logs from the parameter.
        usdReadmeDetails_ = readmeDetails;
        setObject(readmeDetails);
        uSDFrame.repaint();
        uSDFrame.setVisible(true);
        uSDFrame.pack();
    }

    private void addSummaryInfo(GridBagConstraints gbc)
    {
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;

        JLabel label = new JLabel("Observing Run : ");
        northPanel.add(label, gbc);

        gbc.gridx++;
        gbc.weightx = 1.0;
        northPanel.add(progIdLabel, gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        gbc.weightx = 0.0;
        label = new JLabel("Principal Investigator Name : ");
        northPanel.add(label, gbc);
        gbc.gridx++;
        gbc.weightx = 1.0;
        northPanel.add(piLabel, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0.0;
        label = new JLabel("USD Review State : ");
        northPanel.add(label, gbc);
        gbc.gridx++;
        gbc.weightx = 1.0;
        reviewState = new JComboBox(USDReadmeDatails.statusValues.valuesAsStrings());
        northPanel.add(reviewState, gbc);

        gbc.gridy++;
        gbc.weightx = 0.0;
        gbc.gridx = 0;
        label = new JLabel("USD Responsible : ");
        northPanel.add(label, gbc);
        gbc.gridx++;
        gbc.weightx = 1.0;
        northPanel.add(reviewResponsible, gbc);

        gbc.gridy++;
        gbc.weightx = 0.0;
        gbc.gridx = 0;
        label = new JLabel("PREIMAGING : ");
        northPanel.add(label, gbc);
        gbc.gridx++;
        gbc.weightx = 1.0;
        northPanel.add(isPreImgBox, gbc);
        isPreImgBox.setEnabled(false);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0.0;
        label = new JLabel("CHILEAN : ");
        northPanel.add(label, gbc);
        gbc.gridx++;
        gbc.weightx = 1.0;
        northPanel.add(isChileanBox, gbc);
        isChileanBox.setEnabled(false);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        label = new JLabel("SPECIAL CALIBRATIONS : ");
        northPanel.add(label, gbc);
        gbc.gridx++;
        gbc.weightx = 1.0;
        northPanel.add(isSpecialCalBox, gbc);
        isSpecialCalBox.setPreferredSize(new Dimension(40, 20));

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0.0;
        label = new JLabel("TIME-CRITICAL : ");
        northPanel.add(label, gbc);
        gbc.gridx++;
        gbc.weightx = 1.0;
        northPanel.add(isTimeCritBox, gbc);
        isTimeCritBox.setPreferredSize(new Dimension(40, 20));

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0.0;
        label = new JLabel("CARRYOVER : ");
        northPanel.add(label, gbc);
        gbc.gridx++;
        gbc.weightx = 1.0;
        northPanel.add(isCarryOverBox, gbc);
        isCarryOverBox.setPreferredSize(new Dimension(40, 20));

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
    }

    /**
     * Expects obsRun and usdReadmeDetails_ to be set already, as init does; it fills every widget
     * from them and rebuilds the listener list.
     */
    public void setObject(USDReadmeDatails usdReadmeDetails)
    {
        // Detaching first keeps repeated loads from registering mainPanel_ twice on the same
        // component.
        removeAllFocusListeners();

        piLabel.setText(obsRun.getPIName());
        progIdLabel.setText(obsRun.getProgId());

        // Maps the stored status key to its display string; an unknown key yields null and asks
        // for "NO STATE", which a non-editable combo box only selects if that string is in its
        // list.
        String status = (String) USDReadmeDatails.statusValues.get(usdReadmeDetails_.getReviewStatus());
        if (status == null)
            reviewState.setSelectedItem("NO STATE");
        else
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

        // The new-entry box is watched for focus but not cleared, so text typed there stays across
        // loads.
        components_.addElement(usgLogItem);

        // the main panel refreshes the edited marker whenever one of these loses focus
        for (int i = 0; i < components_.size(); i++)
            addFocusListenerMPanel((JComponent) components_.elementAt(i));

        // Each entry becomes an ISO date line, the message and a blank line, the same layout
        // setLog produces.
        USGLog[] logs = usdReadmeDetails.getUsgLog();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < logs.length; i++) {
            buf.append(Convert.longToISODate(logs[i].getLogTime()) + "\n");
            buf.append(logs[i].getLogMessage() + "\n\n");
        }
        usgLogText.setText(buf.toString());
        usgLogText.setCaretPosition(0);

        ConstraintSetDTO[] dtos = usdReadmeDetails.getCsDtos();
        StringBuffer csbuf = new StringBuffer();
        // One header line, then one line per constraint set with fixed runs of spaces between the
        // values.
        csbuf.append("Airmass Sky Transparency Seeing FLI Moon Distance OB Count" +
                     "\n");
        for (int i = 0; i < dtos.length; i++) {
            csbuf.append(dtos[i].getAirmass() + "     ");
            csbuf.
                    append(
                            "      " + dtos[i].getSkyTransparency() + "        ");
            csbuf.append(dtos[i].getSeeing() + "   ");
            csbuf.append(dtos[i].getFractionalLunarIllumination() + "      ");
            csbuf.append(dtos[i].getMoonAngularDistance() + "         ");
            csbuf.append(dtos[i].getCount() + "      ");
            csbuf.append("\n");
        }
        constraintSetText.setText(csbuf.toString());
        constraintSetText.setCaretPosition(0);
        // setNotificationEdited later swaps this for a "User Support File" title.
        uSDFrame.setTitle("USD File " + obsRun.getProgId());
    }

    private void addFocusListenerMPanel(JComponent comp)
    {
        comp.addFocusListener(mainPanel_);
    }

    private void removeAllFocusListeners()
    {
        for (int i = 0; i < components_.size(); i++) {
            JComponent comp = (JComponent) components_.elementAt(i);
            comp.removeFocusListener(mainPanel_);
        }
        components_.removeAllElements();
    }


    /**
     * Example: with a changed flag the button reads "Save**" and the title "User Support File
     * <progId> **"; without changes the button reads " Save " and the star is gone.
     */
    public void setNotificationEdited()
    {
        if (isEdited()) {
            saveButton.setText(SAVE_BUTTON_TEXT + "**");
            uSDFrame.setTitle("User Support File " + obsRun.getProgId() + " **");
        }
        else {
            saveButton.setText(" Save ");
            uSDFrame.setTitle("User Support File " + obsRun.getProgId());
        }
    }

    /**
     * Every check runs even after a difference is found, so each changed field is logged. Stored
     * strings are compared with equals, so a stored null abstract differs from an empty field:
     * "".equals(null) is false.
     */
    public boolean isEdited()
    {
        boolean result = false;

        if (isTimeCritBox.isSelected() != usdReadmeDetails_.isTimeCritical()) {
            stdlog_.info("TimeCritical. current: " + isTimeCritBox.isSelected() +
                         " old: " +
                         usdReadmeDetails_.isTimeCritical());
            result = true;
        }
        if (isChileanBox.isSelected() != usdReadmeDetails_.isChilean()) {
            stdlog_.info("IsChilean. current: " + isChileanBox.isSelected() +
                         " old: " +
                         usdReadmeDetails_.isChilean());
            result = true;
        }
        if (isCarryOverBox.isSelected() != usdReadmeDetails_.isCarryOver()) {
            stdlog_.info("isCarryOver. current: " + isCarryOverBox.isSelected() +
                         " old: " +
                         usdReadmeDetails_.isCarryOver());
            result = true;
        }
        if (isSpecialCalBox.isSelected() != usdReadmeDetails_.isSpecialCal()) {
            stdlog_.info("isSpecialCal. current: " + isSpecialCalBox.isSelected() +
                         " old: " +
                         usdReadmeDetails_.isSpecialCal());
            result = true;
        }
        if (isPreImgBox.isSelected() != usdReadmeDetails_.isPreImaging()) {
            stdlog_.info("isPreImaging. current: " + isPreImgBox.isSelected() +
                         " old: " +
                         usdReadmeDetails_.isPreImaging());
            result = true;
        }
        String abstractText = mtsAbstract.getText();
        if (abstractText == null)
            abstractText = "";
        if (!abstractText.equals(usdReadmeDetails_.getMtsAbstract())) {
            stdlog_.info("abstractText. current: '" + abstractText + "' old: '" +
                         usdReadmeDetails_.getMtsAbstract() +
                         "'");
            result = true;
        }
        String specialRemarksStr = specialRemarks.getText();
        if (specialRemarksStr == null)
            specialRemarksStr = "";
        if (!specialRemarksStr.equals(usdReadmeDetails_.getSpecialComments())) {
            stdlog_.info("specialRemarksStr. current: '" + specialRemarksStr +
                         "' old: '" +
                         usdReadmeDetails_.getSpecialComments() + "'");
            result = true;
        }
        String selectedItem = (String) reviewState.getSelectedItem();
        stdlog_.debug("Selected Item = " + selectedItem);
        // The selected display string is mapped back to its key before comparing with the stored
        // key.
        String currentReviewState = USDReadmeDatails.statusValues.getKey(
                selectedItem);
        if (!currentReviewState.equals(usdReadmeDetails_.getReviewStatus())) {
            stdlog_.info("ReviewStatus. current: '" + currentReviewState + "' old: '" +
                         usdReadmeDetails_.getReviewStatus() + "'");
            result = true;
        }
        // Counts both an entry already added but not yet written and text still waiting in the
        // new-entry box.
        if(logEdited || usgLogItem.getText().length() > 0){
            stdlog_.info("Is logEdited: '" + logEdited + " or is any log added: " + usgLogItem.getText() + "'");
            result = true;
        }
        return result;
    }

    /**
     * Ignores focus gains and only reacts when a watched widget permanently loses focus.
     */
    private class MainPanel extends JPanel implements FocusListener
    {
        private static final long serialVersionUID = 1L;

        public void focusGained(FocusEvent event)
        {
        }

        public void focusLost(FocusEvent event)
        {
            // Temporary losses, such as switching to another window, do not refresh the marker.
            if (event.isTemporary())
                return;
            setNotificationEdited();
        }
    }

    private class SaveUSDFileAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public SaveUSDFileAction()
        {
            super(SAVE_BUTTON_TEXT);
        }

        public void actionPerformed(ActionEvent event)
        {
            // The wait cursor covers the whole save, including any error dialog shown for a failed
            // write.
            Utilities.waitCursor(uSDFrame);
            saveData();
            Utilities.normalCursor(uSDFrame);
        }
    }

    /**
     * Nothing is written when isEdited finds no change. Otherwise the pending entry and the widget
     * values are moved into the details, written under the run's database id, and the marker is
     * refreshed; it then clears because details and widgets match.
     */
    private void saveData(){
        try{
            long runId = obsRun.getDbaseId();
            if (isEdited()) {
                appendLogItem();
                assignData();
                USDFileDBIO.write(usdReadmeDetails_, runId);
                logEdited = false;
                setNotificationEdited();
            }
        } catch(ObjectIOException e){
            // At this point the details already hold the widget values and the new entry, so
            // comparing fields alone would find no change; the flag keeps the window marked as
            // edited.
            logEdited = true;
            ErrorMessages.announceIOError(uSDFrame, e);
        }

    }

    /**
     * Used only as the listener of addItemButton, so the name passed to super does not become the
     * button text.
     */
    private class AddLogItemAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public AddLogItemAction()
        {
            super("Add Log History Item");
        }

        public void actionPerformed(ActionEvent event)
        {
            // The entry is added to the details in memory only; it is written by the next save.
            appendLogItem();
        }
    }

    private class CancelAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public CancelAction()
        {
            super("Close");
        }

        /**
         * Same steps as closeUSDEdit with dispose set, reached from the Close button.
         */
        public void actionPerformed(ActionEvent event)
        {
            boolean closePanel = true;

            if (isEdited()) {
                int answer = askSaveQuestion();
                if (answer != JOptionPane.OK_OPTION)
                    closePanel = false;
            }

            if (closePanel) {
                removeObjFromMap();
                obsRun = null;
                usdReadmeDetails_ = null;
                uSDFrame.dispose();
            }
        }
    }

    /**
     * Asks whether to drop the edits. JOptionPane's YES_OPTION and OK_OPTION are both 0, so Yes
     * lets the callers close, while No or dismissing the dialog keeps the window open.
     */
    public int askSaveQuestion()
    {
        String message = "USD File for " +
                         obsRun.getProgId() + "' was modified. \nAll changes will be lost.";
        message += " Are you sure?";
        int answer = JOptionPane.showConfirmDialog(null, message, "Revert",
                                                   JOptionPane.YES_NO_OPTION);
        return answer;
    }

    /**
     * Copies the flags, abstract, review state and remarks into the details; the support log is
     * left to appendLogItem.
     */
    public void assignData()
    {
        usdReadmeDetails_.setTimeCritical(isTimeCritBox.isSelected());
        usdReadmeDetails_.setChilean(isChileanBox.isSelected());
        usdReadmeDetails_.setCarryOver(isCarryOverBox.isSelected());
        usdReadmeDetails_.setSpecialCal(isSpecialCalBox.isSelected());
        usdReadmeDetails_.setTimeCritical(isTimeCritBox.isSelected());
        usdReadmeDetails_.setPreImaging(isPreImgBox.isSelected());

        String abstractText = mtsAbstract.getText();
        if (abstractText == null)
            abstractText = "";
        usdReadmeDetails_.setMtsAbstract(abstractText);

        String selectedItem = (String) reviewState.getSelectedItem();
        stdlog_.debug("Selected Item = " + selectedItem);
        usdReadmeDetails_.setReviewStatus(USDReadmeDatails.statusValues.getKey(
                selectedItem));

        String specialComments = specialRemarks.getText();
        if (specialComments == null)
            specialComments = "";
        stdlog_.debug("Spec Comments " + specialComments);
        usdReadmeDetails_.setSpecialComments(specialComments);
    }

    /**
     * Does nothing when the box is empty. Example: with two stored entries and text "x", the area
     * is emptied, the two entries plus a new timestamped "x" are written back to it, the details
     * get a three-element array and the box is cleared.
     */
    private void appendLogItem()
    {
        String logItemText = usgLogItem.getText();
        if (logItemText.length() <= 0)
            return;
        usgLogText.setText("");
        USGLog[] usgLog = usdReadmeDetails_.getUsgLog();
        Vector log = new Vector();
        for (int i = 0; i < usgLog.length; i++)
            log.addElement(usgLog[i]);
        // The entry must be created before the box is cleared below, because createLogItem reads
        // the box's text.
        USGLog newLog = createLogItem();
        log.addElement(newLog);
        setLog(log);
        logEdited = true;
        USGLog[] newLogArray = new USGLog[log.size()];
        log.copyInto(newLogArray);
        usdReadmeDetails_.setUsgLog(newLogArray);
        usgLogItem.setText("");
    }

    /**
     * Stamps the box's current text with the current time.
     */
    private USGLog createLogItem()
    {
        USGLog newLog = new USGLog();
        newLog.setLogMessage(usgLogItem.getText());
        newLog.setLogTime(Convert.getCurrentTime());
        return newLog;
    }

    /**
     * Only appends, so callers must empty the area first, as appendLogItem does.
     */
    private void setLog(Vector log)
    {
        for (int i = 0; i < log.size(); i++) {
            USGLog usgLogItem = (USGLog) log.elementAt(i);
            usgLogText.append(Convert.longToISODate(usgLogItem.getLogTime()) +
                              "\n");
            usgLogText.append(usgLogItem.getLogMessage() + "\n\n");
        }
    }

    /**
     * Must be called before a loaded run is closed, since removeObjFromMap calls back into this
     * action.
     */
    public void addAction(USGEditAction usgEditAction) {
        this.usgEditAction = usgEditAction;
    }

    /**
     * A minimised window is restored first so that bringing it forward makes it visible.
     */
    public void toFront() {
        if (uSDFrame.getState() == java.awt.Frame.ICONIFIED)
            uSDFrame.setState(java.awt.Frame.NORMAL);
        uSDFrame.toFront();
    }

    /**
     * Does nothing when no run is loaded. Otherwise it narrows the run's long database id to int
     * and passes it to the action's resetWindow.
     */
    private void removeObjFromMap() {
        if (obsRun != null) {
            long id = obsRun.getDbaseId();
            Integer runId = new Long(id).intValue();
            usgEditAction.resetWindow(runId);
        }
    }

}
