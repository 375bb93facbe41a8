/*
 * Shows and edits one calibration block and its observation description in a Swing panel. The
 * attribute fields are bound to block properties through DocView wrappers. Two lists offer the
 * instrument's template types and names, and a grid table edits the template signatures held by an
 * ODGridModel. setObject attaches a block, converts its instrument package version when needed,
 * fills the lists and installs the grid model. The buttons and list selections then change the
 * grid and copy its signatures back into the description. Property change events from the block
 * update which controls are enabled and whether the execution time is marked as stale.
 */
package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.core.docview.gui.DocView;
import org.renvivel.ohs.core.gui.models.BoNameModel;
import org.renvivel.ohs.core.gui.models.LimitedCharsModel;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.ToolTipJList;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.phase2.evm.EVMException;
import org.renvivel.ohs.phase2.evm.P2PPEvmExecutor;
import org.renvivel.ohs.phase2.obHistory.OBHistory;

public class CBView extends ObjectView implements PropertyChangeListener {

    /**
     * Fixed choices for the priority combo box; the selected string is what gets bound to the
     * block's UserPriority property.
     */
    private static String[] userPriority_ = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    /**
     * Static, so all CBView instances share one field, and each newly built view replaces it with
     * its own read-only execution time field.
     */
    public static JTextField executionTextField_;
    private static Logger stdlog_ = Logger.getLogger(CBView.class);

    /**
     * The block being shown; it can be null, and setObject is the only method in this class that
     * replaces it.
     */
    CalibrationBlock currentCB_;

    private DocView fieldName_;
    private DocView fieldUserPriority_;
    private DocView fieldStatus_;
    private DocView fieldUserComments_;
    private DocView editTemplates_;
    private CBTemplateTable templateTable_;
    private ODGridModel templateModel_;
    private DocView fieldODName_;
    private DocView fieldExecutionTime_;
    /**
     * Description of the current block, taken from it in setObject; addTemplate and the button
     * handlers write grid signatures into it.
     */
    private ObservationDescription currentOD_;
    private JLabel nameLabel_;

    private JLabel execTimeLabel_ = new JLabel("Execution Time");

    /**
     * Instrument found by initLists from the run's instrument code and IP version; it supplies
     * template names and exec-time support, and can be null.
     */
    private Instrument inst_;
    private JList instrumentTypes_ = new JList<String>();
    private ToolTipJList templateNames_;
    private JButton duplicateTemplate_ = new JButton("Duplicate");
    private JButton removeTemplate_ = new JButton("Remove");
    private JButton addTemplate_ = new JButton("Add");
    private JButton execTimeButton_ = new JButton("Recalc ExecTime");
    private JButton save_ = new JButton("Save");


    private void setBorder(JPanel panel, Color c) {
    }

    /**
     * Builds the layout: a one-row grid splits the top strip into an attribute half and a template
     * chooser half, and the template table fills the centre.
     */
    public CBView() {
        super();
        setLayout(new BorderLayout());

        GridLayout gl = new GridLayout(1, 0);
        JPanel northPanel = new JPanel(gl);
        this.add(northPanel, "North");

        JPanel northWestPanel = new JPanel(new GridLayout(0, 1));
        JPanel northEastPanel = new JPanel(new BorderLayout());
        northPanel.add(northWestPanel);
        northPanel.add(northEastPanel);

        JPanel attributesPanel = new JPanel(new BorderLayout());
        northWestPanel.add(attributesPanel);

        // Labels and values sit in two single-column grids with the same number of rows (five), so
        // each label lines up with its value.
        JPanel labelCol = new JPanel();
        JPanel valueCol = new JPanel();
        labelCol.setLayout(new GridLayout(0, 1));
        valueCol.setLayout(new GridLayout(0, 1));

        JPanel templatePanel = new JPanel();
        JPanel templatePanel2 = new JPanel();
        templatePanel.setLayout(new BorderLayout());
        templatePanel2.setLayout(new BorderLayout());

        northEastPanel.add(templatePanel, "West");
        northEastPanel.add(templatePanel2, "Center");



        attributesPanel.add(labelCol, "West");
        attributesPanel.add(valueCol, "Center");

        JLabel sl;
        sl = new JLabel("Name: ");
        nameLabel_ = sl;
        sl.setHorizontalAlignment(JTextField.RIGHT);
        labelCol.add(nameLabel_);

        JTextField jtf = new JTextField(Config.getCfg().getMaxNameLength());
        jtf.setDocument(new BoNameModel());
        DocView dv = new DocView(jtf);
        valueCol.add(dv);
        fieldName_ = dv;

        sl = new JLabel("Status: ");
        sl.setHorizontalAlignment(JTextField.RIGHT);
        labelCol.add(sl);

        JTextField statusField = new JTextField();
        statusField.setEditable(false);
        statusField.setOpaque(false);
        dv = new DocView(statusField);
        valueCol.add(dv);
        fieldStatus_ = dv;

        execTimeLabel_.setHorizontalAlignment(JTextField.RIGHT);
        labelCol.add(execTimeLabel_);

        executionTextField_ = new JTextField();
        executionTextField_.setEditable(false);
        executionTextField_.setOpaque(false);
        dv = new DocView(executionTextField_);
        fieldExecutionTime_ = dv;
        valueCol.add(fieldExecutionTime_);

        sl = new JLabel("User Priority: ");
        sl.setHorizontalAlignment(JTextField.RIGHT);
        labelCol.add(sl);
        JComboBox jcb = new JComboBox(userPriority_);
        dv = new DocView(jcb);
        valueCol.add(dv);
        fieldUserPriority_ = dv;

        sl = new JLabel("OD Name: ");
        sl.setHorizontalAlignment(JTextField.RIGHT);
        labelCol.add(sl);

        jtf = new JTextField(Config.getCfg().getMaxNameLength());
        jtf.setDocument(new BoNameModel());
        dv = new DocView(jtf);
        fieldODName_ = dv;
        valueCol.add(fieldODName_);


        JPanel substitutePanel = new JPanel(new GridLayout(0, 1));
        JLabel sublabel = new JLabel("Template Type");
        substitutePanel.add(sublabel);
        templatePanel.add(substitutePanel, "North");
        setBorder(templatePanel, Color.blue);
        setBorder(templatePanel2, Color.white);

        // A prototype value lets the list size its cells from this string instead of measuring
        // every entry.
        instrumentTypes_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
        templatePanel.add(new JScrollPane(instrumentTypes_), "Center");
        JPanel templatePanel2North = new JPanel(new GridLayout(0, 1));
        JLabel jlt = new JLabel("Template");
        templatePanel2North.add(jlt);
        templatePanel2.add(templatePanel2North, "North");
        templateNames_ = new ToolTipJList();
        templateNames_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
        templatePanel2.add(new JScrollPane(templateNames_), "Center");

        JPanel commentPanel = new JPanel(new BorderLayout());
        JLabel ucl;
        ucl = new JLabel("User Comments: ");
        ucl.setHorizontalAlignment(SwingConstants.LEFT);
        commentPanel.add(ucl, "North");
        JTextArea jta = new JTextArea();
        jta.setDocument(new LimitedCharsModel());
        dv = new DocView(jta);
        fieldUserComments_ = dv;
        commentPanel.add(new JScrollPane(fieldUserComments_), "Center");
        northWestPanel.add(commentPanel, "Center");

        Box buttonBox = Box.createVerticalBox();
        buttonBox.add(addTemplate_);
        buttonBox.add(removeTemplate_);
        buttonBox.add(duplicateTemplate_);
        buttonBox.add(execTimeButton_);
        buttonBox.add(save_);
        buttonBox.add(Box.createVerticalGlue());
        northEastPanel.add(buttonBox, "East");

        templateTable_ = new CBTemplateTable(this);
        templateTable_.setPreferredScrollableViewportSize(new Dimension(100, 100));
        this.add(new JScrollPane(templateTable_));

        // Saves the description before the block, then records an "E" event in the block's
        // history. A history SQL failure is reported on its own and does not undo the saved
        // objects. A second save listener is also added in addActionListeners, so one click runs
        // both.
        save_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                Persistence persis = Persistence.getInstance();

                try {
                    persis.putBusObj(currentOD_);
                    persis.putBusObj(currentCB_);
                    try {
                        OBHistory.addEvent(
                            Config.getCfg().uniqueToTableId(currentCB_.getId()),
                            null, OHSApplication.getShortDesc(), new Integer(Config.getCfg().getUserName()).toString(), "E");
                    } catch (SQLException se) {
                        ErrorMessages.announceIOError(templateTable_, se);
                    }
                } catch (ObjectIOException ioe) {
                    ErrorMessages.announceIOError(templateTable_, ioe);
                } catch (ObjectNotFoundException onfe) {
                    ErrorMessages.announceIOError(templateTable_, onfe);
                }
            }
        });
        addActionListeners();
        addListListeners();
        // Starts with no block, so every field is bound to nothing and the enable rules are
        // applied before a real block is shown.
        setObject(null);
    }

    /**
     * Does nothing when the block has no observing run, which leaves inst_ and both lists as they
     * were. Otherwise it selects the first instrument type and loads that type's template names,
     * but only when the instrument was found.
     */
    private void initLists() {
        ObservingRun obsRun = currentCB_.getObsRun();
        if (obsRun == null) return;
        InstrumentList instList = InstrumentList.getInstance();
        inst_ = instList.getInstrument(obsRun.getInstCode(), obsRun.getIPVersion());

        instrumentTypes_.setListData(Instrument.instrumentTypes);
        instrumentTypes_.setSelectedIndex(0);
        if (inst_ != null) {
            templateNames_.setListData(inst_.getTemplateNames((String) instrumentTypes_.getSelectedValue()));
            templateNames_.setCellRenderer(new TemplateListCellRenderer(inst_));
        }
    }

    /**
     * Inserts the chosen template at the selected grid column, or at column 0 when the grid is
     * empty. Any cell edit in progress is ended before the columns shift. The grid's signatures
     * are then copied into the description, the new column is selected and focused, and Remove and
     * Duplicate are enabled.
     */
    final void addTemplate() {
        try {
            Object selObj = templateNames_.getSelectedValue();
            TemplateSignature ts = TemplateSignatureFactory.getTemplate(inst_, (String) selObj);
            int col = 0;
            if (templateModel_.getColumnCount() != 0) {
                templateTable_.stopCellEditing();
                col = templateTable_.getSelectedColumn();
            }

            templateModel_.insertColumn(col, ts);

            if (templateModel_.getTemplateSignatures() != null)
                currentOD_.setSignatures(templateModel_.getTemplateSignatures());

            templateTable_.setRowColumn(0, templateModel_.getCurrColumn());
            templateTable_.requestFocus();
            removeTemplate_.setEnabled(true);
            duplicateTemplate_.setEnabled(true);
        } catch (IOException ioe) {
            ErrorMessages.announceIOError(templateTable_, ioe);
        }
    }

    /**
     * Adds the handlers for the buttons; the Add handler simply delegates to addTemplate, which
     * the double-click on a template name also calls.
     */
    private void addActionListeners() {
        // Writes the description and then the block through the ObjectManager; exceptions from
        // either write are caught and not reported.
        save_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                ObjectManager manager = ObjectManager.getObjectManager();
                try {
                    manager.putBusObj(currentOD_);
                    manager.putBusObj(currentCB_);
                } catch (ObjectIOException ex) {
                } catch (ObjectNotFoundException ex) {
                }
            }
        });

        addTemplate_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                addTemplate();
            }
        });

        // Removes the selected column and pushes the remaining signatures to the description. When
        // no columns remain, an empty array is written instead of asking the model.
        removeTemplate_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                templateTable_.stopCellEditing();
                int col = templateTable_.getSelectedColumn();
                templateModel_.removeColumn(col);

                TemplateSignature[] ts = new TemplateSignature[0];
                if (templateModel_.getColumnCount() > 0) {
                    ts = templateModel_.getTemplateSignatures();
                }

                if (ts != null) currentOD_.setSignatures(ts);

                // A current column of -1 means the grid is empty, so the button labels go back to
                // their plain text and both buttons are disabled, just as setObject does for an
                // empty grid.
                if (templateModel_.getCurrColumn() == -1) {
                    removeTemplate_.setText("Delete");
                    duplicateTemplate_.setText("Duplicate");
                    removeTemplate_.setEnabled(false);
                    duplicateTemplate_.setEnabled(false);
                } else {
                    templateTable_.setRowColumn(0, templateModel_.getCurrColumn());
                    templateTable_.requestFocus();
                }
            }
        });

        // Copies the selected signature with the copy constructor and inserts the copy at the same
        // column index, so the original and the copy end up next to each other.
        duplicateTemplate_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (templateModel_.getColumnCount() == 0) return;
                templateTable_.stopCellEditing();
                int col = templateTable_.getSelectedColumn();
                Object o = templateModel_.getDataItem(col);
                // acquisition templates are never duplicated
                if (o instanceof TemplateSignature
                        && !((TemplateSignature) o).getTemplateType().equalsIgnoreCase("acquisition")) {
                    TemplateSignature ts = new TemplateSignature((TemplateSignature) o);
                    templateModel_.insertColumn(col, ts);
                    currentOD_.setSignatures(templateModel_.getTemplateSignatures());

                    templateTable_.setRowColumn(0, templateModel_.getCurrColumn());
                    templateTable_.requestFocus();
                }
            }
        });

        // Returns without any message when the EVM is not configured or not initialized. If the
        // instrument has an exec-time calculator, it computes the block's times, marks them up to
        // date and refreshes the table; otherwise it shows the not-found dialog.
        execTimeButton_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                try {
                    if (!P2PPEvmExecutor.evmConfigured()) return;
                    P2PPEvmExecutor evmExecutor = P2PPEvmExecutor.getInstance();
                    if (!evmExecutor.isInitialized()) return;

                    try {
                        if (inst_.hasExecTimeCalc()) {
                            evmExecutor.calculateETCS(currentCB_);
                            currentCB_.setExecTimeUpToDate(true);
                            ((AcquisitionModel) templateTable_.getModel()).fireTableDataChanged();
                        } else {
                            displayNotFoundError();
                        }
                    } catch (EVMException ee) {
                        displayExecError();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void displayExecError() {
        JOptionPane.showMessageDialog(this,
                "Exception in Exectime script",
                "Exception in Exectime script",
                JOptionPane.ERROR_MESSAGE);
    }
    private void displayNotFoundError() {
        JOptionPane.showMessageDialog(this,
                "Exec Time Calculator not available for this instrument",
                "Execution Time Calculatar not found",
                JOptionPane.ERROR_MESSAGE);
    }
    /**
     * One listener serves both lists, and it acts only once a selection has stopped adjusting.
     */
    private void addListListeners() {
        ListSelectionListener listSelector = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
                String type = (String) instrumentTypes_.getSelectedValue();

                // Picking an instrument type disables Add, because the name list is about to be
                // replaced and has no selection yet.
                if (e.getSource() == instrumentTypes_) {
                    type = (String) instrumentTypes_.getSelectedValue();
                    addTemplate_.setEnabled(false);
                } else if (e.getSource() == templateNames_) {
                    if (templateNames_.getSelectedIndex() >= 0) {
                        addTemplate_.setEnabled(true);
                    } else {
                        addTemplate_.setEnabled(false);
                    }

                    if (type.equals("acquisition")) {
                        addTemplate_.setToolTipText("Add " + type + " template to first column of grid");
                    } else {
                        addTemplate_.setToolTipText("Add " + type + " template to the grid");
                    }
                }

                // Only a change of type reloads the template names; a change of name selection
                // stops here so the name list is not rebuilt under the user.
                if (type == null || e.getSource() == templateNames_) return;
                if (inst_ == null)
                    return;
                templateNames_.setListData(inst_.getTemplateNames(type));
            }
        };
        instrumentTypes_.addListSelectionListener(listSelector);
        templateNames_.addListSelectionListener(listSelector);

        templateNames_.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    addTemplate();
                }
            }
        });
    }

    public CBView(CalibrationBlock cb) {
        this();
        setObject(cb);
    }

    public BusinessObject getObject() {
        return currentCB_;
    }

    public void setObject(BusinessObject bo) {
        // The cast means any non-CalibrationBlock object throws ClassCastException, while null
        // passes through.
        setObject((CalibrationBlock) bo);
    }

    /**
     * Applies the lock icon and the enabled state to the editable fields. Remove and Duplicate
     * also require the grid to have at least one column.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        nameLabel_.setIcon(enabled ? null : locked_);
        fieldName_.setEnabled(enabled);
        fieldUserComments_.setEnabled(enabled);
        fieldUserPriority_.setEnabled(enabled);
        templateNames_.setEnabled(enabled);
        fieldODName_.setEnabled(enabled);
        boolean hasColumns = (templateModel_ != null) && (templateModel_.getColumnCount() > 0);
        removeTemplate_.setEnabled(enabled && hasColumns);
        duplicateTemplate_.setEnabled(enabled && hasColumns);
        // The exec-time button is enabled only when editing is allowed, a block is present, and
        // the block's verify() returns an empty string.
        if ((enabled == true) && (currentCB_ != null) && (currentCB_.verify().length() <= 0)) {
            execTimeButton_.setEnabled(true);
        } else {
            execTimeButton_.setEnabled(false);
        }
    }

    /**
     * Operations mode: enables everything, keeps the template name list disabled, and shows the
     * Save button.
     */
    public void putInEditMode() {
        setEnabled(true);
        fieldODName_.setEnabled(true);
        templateNames_.setEnabled(false);
        save_.setVisible(true);
        save_.setEnabled(true);
    }

    /**
     * Runs for each property change of the attached block and re-applies the enable rules. Add is
     * then enabled only when editing is allowed and a template name is selected.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        setEnabled(isAllowedToModify(currentCB_));
        addTemplate_.setEnabled(isAllowedToModify(currentCB_));
        if (isAllowedToModify(currentCB_)) {
            addTemplate_.setEnabled(!templateNames_.isSelectionEmpty());
        } else {
            addTemplate_.setEnabled(false);
        }

        if (Config.getCfg().isInOperationsMode()) putInEditMode();
        System.out.println("EV Property Name " + evt.getPropertyName());
        // A "Template" change marks the execution time stale and prefixes its label with an
        // asterisk; an "ExecutionTime" change removes the asterisk.
        if (evt.getPropertyName() != null) {
            if (evt.getPropertyName().equals("Template")) {
                currentCB_.setExecTimeUpToDate(false);
                execTimeLabel_.setText("* Execution Time");
            }
            if (evt.getPropertyName().equals("ExecutionTime")) {
                execTimeLabel_.setText("Execution Time");
            }
        }
    }

    public void setObject(CalibrationBlock cb) {
        // Detaches from the previous block so that its later changes no longer reach this view.
        if (currentCB_ != null) currentCB_.removePropertyChangeListener(this);
        this.currentCB_ = cb;
        boolean hasBeenConverted = false;

        // verify the version number of the instrument package
        boolean bCanModify = isAllowedToModify(currentCB_);
        // The version check and the description refresh only run for a non-null block, so with
        // null, currentOD_ keeps its previous value.
        if (currentCB_ != null) {

            if (bCanModify) {
                ObservingRun obsRun = currentCB_.getObsRun();
                if (obsRun != null) {
                    OHSConfig ohsConfig = OHSConfig.getInstance();
                    boolean bSingleIpVersion = ohsConfig.getBoolean("INSTRUMENTS.IPVERSIONING.SINGLEIPMODE");
                    float fVersionOfObsRun;
                    // In single-IP mode the target version comes from the instrument list, not
                    // from the run. When the instrument is not in the list, the run's version is
                    // used instead.
                    if (bSingleIpVersion) {   // Take the IPVersion of ins list and disregard the one in ObsRun
                        Instrument listInst = InstrumentList.getInstance().getInstrument(obsRun.getInstCode(), obsRun.getIPVersion());
                        fVersionOfObsRun = (listInst != null) ? listInst.getVersionNumber() : obsRun.getIPVersion();
                    } else { // Take the IPVersion of ObsRun
                        fVersionOfObsRun = obsRun.getIPVersion();
                    }

                    float fVersionOfOB = currentCB_.fetchIPVersionFromOd();

                    // Floats are compared exactly. For example, a run at 3.0 and a description at
                    // 2.0 triggers convertOB(3.0), but 2.5 against 2.5 skips conversion.
                    if (fVersionOfObsRun != fVersionOfOB){
                        // Call up the conversion routine
                        stdlog_.debug("MIPS This CB is v" + fVersionOfOB + " but must be converted to v" + fVersionOfObsRun);
                        // A failed conversion is reported, and the block is not flagged as converted.
                        try {
                            convertOB(fVersionOfObsRun);
                            hasBeenConverted = true;
                            stdlog_.debug("MIPS CB CONVERSION EXECUTED");
                        } catch (IOException ioe){
                            stdlog_.debug("MIPS CB CONVERSION FAILED");
                            ioe.printStackTrace();
                            ErrorMessages.announceIOError(templateTable_, ioe);
                        }

                        // alert user to change if the SHOWCONVERSION config parameter is true and single IP is off.
                        if (hasBeenConverted && (bSingleIpVersion==false) && (ohsConfig.getBoolean("P2PP.IPVERSIONING.SHOWCONVERSION"))) {
                            Object[] obj = new Object[2];
                            obj[0] = "This Calibration Block has been updated to use";
                            obj[1] = "the Instrument Package specified in the Observing Run.";
                            JOptionPane.showMessageDialog(this,
                                obj,
                                "Update to new Instrument Package",
                                JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                }
            }
            // The description is read after any conversion, so the fields and the grid see the
            // converted templates.
            this.currentOD_ = currentCB_.getOd();
        }

        // Each DocView is re-bound to the new block's property, or to null when there is no block.
        this.fieldName_.setObjectProperty(currentCB_, "Name");
        this.fieldStatus_.setObjectProperty(currentCB_, "Status");
        this.fieldUserComments_.setObjectProperty(currentCB_, "UserComments");
        this.fieldUserPriority_.setObjectProperty(currentCB_, "UserPriority");
        this.fieldExecutionTime_.setObjectProperty(currentCB_, "ExecutionTime");
        this.fieldODName_.setObjectProperty(currentOD_, "Name");
        if (currentCB_ != null) {
            initLists();
            currentCB_.addPropertyChangeListener(this);
            // The label shows no asterisk only when the block reports an up-to-date execution time
            // greater than zero; a time of 0 is always marked stale.
            if (currentCB_.isExecTimeUpToDate() && currentCB_.getExecutionTime() > 0) {
                execTimeLabel_.setText("Execution Time");
            } else {
                execTimeLabel_.setText("* Execution Time");
            }

        }


        if (currentOD_ != null) {
            // The conversion flag is passed to the cached model lookup so that it can tell a
            // freshly converted description from an unchanged one.
            templateModel_ = ODGridModel.getCachedODModel(this, currentOD_, hasBeenConverted);
            this.templateTable_.setModel(templateModel_);
            if (templateModel_.getColumnCount() > 0) {
                // Selects the last column; with three columns, for example, row 0 of column 2 is
                // selected.
                this.templateTable_.setRowColumn(0, templateModel_.getColumnCount() - 1);
            } else {
                removeTemplate_.setText("Delete");
                duplicateTemplate_.setText("Duplicate");
                removeTemplate_.setEnabled(false);
                duplicateTemplate_.setEnabled(false);
            }
        }
        fieldName_.requestFocus();
        setEnabled(isAllowedToModify(currentCB_));

        // Outside operations mode the Save button is hidden and disabled, so saving happens only
        // in that mode.
        if (Config.getCfg().isInOperationsMode()) {
            putInEditMode();
        } else {
            save_.setVisible(false);
            save_.setEnabled(false);
        }
    }


    /**
     * Converts the block to the target version and then refreshes its templates. An IOException
     * from either step goes to setObject, which reports it and leaves hasBeenConverted false.
     */
    private void convertOB(float fVersionOfObsRun) throws IOException {
        currentCB_.convertIPVersion(fVersionOfObsRun);
        currentCB_.refreshTemplates(true, true);
    }


    /**
     * A static nested table that keeps a reference to its view, so that it can update the view's
     * buttons when the column selection changes.
     */
    private static class CBTemplateTable extends ODTemplateTable {

        private final CBView cbView;

        CBTemplateTable(CBView cbView) {
            this.cbView = cbView;
        }

        CBTemplateTable(CBView cbView, TableModel dm) {
            super(dm);
            this.cbView = cbView;
        }

        public void setModel(TableModel dataModel) {
            super.setModel(dataModel);
        }

        /**
         * The superclass handles the event first; after that, adjusting events are ignored, and
         * the button update happens only when editing is allowed and the program is not in
         * operations mode.
         */
        public void columnSelectionChanged(ListSelectionEvent e) {
            super.columnSelectionChanged(e);
            if (e.getValueIsAdjusting()) {
                return;
            }
            boolean canModify = cbView.isAllowedToModify(cbView.currentCB_);
            int col = getSelectedColumn();
            int columnCount = cbView.templateModel_.getColumnCount();
            if ((canModify) && (!Config.getCfg().isInOperationsMode())) {
                if (columnCount == 0) {
                    cbView.removeTemplate_.setText("Delete");
                    cbView.duplicateTemplate_.setText("Duplicate");
                    cbView.removeTemplate_.setEnabled(false);
                    cbView.duplicateTemplate_.setEnabled(false);
                } else {
                    // A selected index of -1 or one past the last column leaves the buttons
                    // unchanged.
                    if (col < columnCount && col >= 0) {
                        cbView.removeTemplate_.setEnabled(true);
                        cbView.duplicateTemplate_.setEnabled(true);
                        // A label column cannot be duplicated, and the button texts then name the
                        // column to its right. For example, selecting label column 0 gives "Delete
                        // Col : 2".
                        if (cbView.templateModel_.isLabel(col)) {
                            cbView.duplicateTemplate_.setEnabled(false);
                            col++;
                        }
                        // The texts use one-based column numbers, so selecting column 2 shows "Col
                        // : 3".
                        cbView.removeTemplate_.setText("Delete Col : " + (col + 1));
                        cbView.duplicateTemplate_.setText("Duplicate Col : " + (col + 1));
                    }
                }
            }
        }
    }
}
