/*
 * Builds a Swing editor for one observation block. It has fields bound to the block's properties
 * through DocView, and a template-type list and a template-name list filled from the instrument of
 * the block's observing run. It also has a table of template columns and tabs for target,
 * constraint set, time intervals and calibration requirements. setObject is the entry point: it
 * moves the property-change listener to the new block and converts the block to the run's
 * instrument package version when the two differ. It then rebinds every field, refills the lists
 * and builds a fresh template model. Add, Delete and Duplicate change that model and then write
 * its signatures back to the block's OD. Button enabled state is recomputed from the shared
 * currentOB_ and templateModel_ in setEnabled, propertyChange and the nested table's
 * column-selection handler.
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

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.docview.gui.DocView;
import org.renvivel.ohs.gui.models.BoNameModel;
import org.renvivel.ohs.gui.models.LimitedCharsModel;
import org.renvivel.ohs.core.gui.widgets.ToolTipJList;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureConstants;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

public class OBView extends ObjectView implements PropertyChangeListener {

    private static Category stdlog_ = Category.getInstance(OBView.class);
    /**
     * Choices for the user-priority combo box, the strings "1" to "10"; the combo is bound to the
     * block's "UserPriority" property.
     */
    private static String[] userPriority_ = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    /**
     * Static, so it is shared by all instances: each constructor call replaces it with its own
     * read-only field, and the statically reachable field is the one from the most recently built
     * view.
     */
    public static JTextField executionTextField_;
    /**
     * Package-visible so the nested table's selection handler can read it; null while no block is
     * shown.
     */
    ObservationBlock currentOB_;
    private DocView fieldName_, fieldUserPriority_, fieldStatus_, fieldUserComments_, fieldCalibrationRequirements_, fieldODName_,
    fieldExecutionTime_;
    private JButton editTemplates_;
    private JButton save_;
    private JButton duplicateTemplate_;
    private ToolTipJList templateNames_;
    private JButton addTemplate_;
    private JTabbedPane tabPane_;
    private JButton removeTemplate_;
    private OBTemplateTable templateTable_;
    /**
     * Rebuilt in setObject for each non-null block and stays null until then; setEnabled, the
     * buttons and the table handler all read it.
     */
    private AcquisitionModel templateModel_;
    private JLabel nameLabel_;
    /**
     * Set in initLists from the run's instrument code and IP version; filling the template-name
     * list is skipped while it is null.
     */
    private Instrument inst_;
    private TargetView targetView_;
    private CSView csView_;
    private TIView tiView_;
    private boolean showTarget_ = true;
    private boolean edit_;
    private JList instrumentTypes_ = new JList();
    /**
     * Base size for the template list (height minus 200, so 250 by 100) and for the table viewport
     * (250 by 300).
     */
    private Dimension size = new Dimension(250, 300);

    // Layout debugging hook; intentionally does nothing.
    private void setBorder(JPanel panel, Color color) {
    }

    public OBView() {

        // q holds the form and the user-comments area and goes NORTH; the template table takes
        // CENTER and the tabs take SOUTH of this view.
        JPanel q = new JPanel(new BorderLayout());
        q.setBorder(new EmptyBorder(4, 4, 4, 4));

        setLayout(new BorderLayout());
        setBorder(q, Color.red);
        add(q, BorderLayout.NORTH);

        // GridLayout(1, 0) means one row with as many equal-width columns as children, so panLeft
        // and panRight split the width evenly.
        JPanel panTop = new JPanel(new GridLayout(1, 0));
        q.add(panTop, BorderLayout.NORTH);

        JPanel panLeft = new JPanel(new GridLayout(0, 1));
        JPanel panRight = new JPanel(new BorderLayout());

        panTop.add(panLeft);
        panTop.add(panRight);

        setBorder(panLeft, Color.cyan);
        setBorder(panRight, Color.black);

        JPanel panLeftTop = new JPanel(new BorderLayout());
        panLeft.add(panLeftTop);

        // Labels and fields sit in parallel one-column grids, so label n lines up with field n
        // only if both are added in the same order.
        JPanel panLabels = new JPanel();
        JPanel panFields = new JPanel();
        panLabels.setLayout(new GridLayout(0, 1));
        panFields.setLayout(new GridLayout(0, 1));
        panLeftTop.add(panLabels, BorderLayout.WEST);
        panLeftTop.add(panFields, BorderLayout.CENTER);

        JPanel panRightLeft = new JPanel();
        JPanel panRightCenter = new JPanel();

        panRightLeft.setLayout(new BorderLayout());
        panRightCenter.setLayout(new BorderLayout());

        panRight.add(panRightLeft, BorderLayout.WEST);
        panRight.add(panRightCenter, BorderLayout.CENTER);

        setBorder(panLabels, Color.magenta);
        setBorder(panFields, Color.green);
        setBorder(panLeftTop, Color.yellow);

        nameLabel_ = new JLabel("Name: ");
        nameLabel_.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        panLabels.add(nameLabel_);
        // The column count comes from the configured maximum name length, and the document is
        // replaced with a BoNameModel.
        JTextField field = new JTextField(Config.getCfg().getMaxNameLength());

        field.setDocument(new BoNameModel());
        fieldName_ = new DocView(field);
        panFields.add(fieldName_);

        JLabel rowStatus_ = new JLabel("Status: ");
        rowStatus_.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        panLabels.add(rowStatus_);
        field = new JTextField();
        field.setEditable(false);
        field.setOpaque(false);
        fieldStatus_ = new DocView(field);
        panFields.add(fieldStatus_);

        JLabel executionTimeLabel_ = new JLabel(" Execution Time: ");
        executionTimeLabel_.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        panLabels.add(executionTimeLabel_);
        // This assignment replaces the static field, so every later access through the class sees
        // this view's execution-time field.
        executionTextField_ = new JTextField();
        executionTextField_.setEditable(false);
        executionTextField_.setOpaque(false);
        fieldExecutionTime_ = new DocView(executionTextField_);
        panFields.add(fieldExecutionTime_);

        JLabel labUserP = new JLabel("User Priority: ");
        labUserP.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        panLabels.add(labUserP);
        // The combo is wrapped in a DocView so setObject can bind it to "UserPriority" in the same
        // way as the text fields.
        fieldUserPriority_ = new DocView(new JComboBox(userPriority_));
        panFields.add(fieldUserPriority_);

        JLabel labOD = new JLabel("OD Name: ");
        labOD.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        panLabels.add(labOD);
        field = new JTextField(Config.getCfg().getMaxNameLength());
        field.setDocument(new BoNameModel());
        fieldODName_ = new DocView(field);
        panFields.add(fieldODName_);

        JPanel panNorth = new JPanel(new GridLayout(0, 1));
        panNorth.add(new JLabel("Template Type"));
        panRightLeft.add(panNorth, BorderLayout.NORTH);

        setBorder(panRightLeft, Color.blue);
        setBorder(panRightCenter, Color.white);

        // A prototype cell value fixes the cell width, so the list keeps the same width whatever
        // template type names it holds.
        instrumentTypes_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
        panRightLeft.add(new JScrollPane(instrumentTypes_), BorderLayout.CENTER);

        panNorth = new JPanel(new GridLayout(0, 1));
        panNorth.add(new JLabel("Template"));
        panRightCenter.add(panNorth, BorderLayout.NORTH);

        templateNames_ = new ToolTipJList();
        templateNames_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
        templateNames_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scp = new JScrollPane(templateNames_);
        panRightCenter.add(scp, BorderLayout.CENTER);
        scp.setPreferredSize(new Dimension(size.width, size.height - 200));

        // Must run before the button box below and before addActionListeners, both of which use
        // the buttons it creates.
        initButtons();

        Box box = Box.createVerticalBox();
        box.add(addTemplate_);
        box.add(removeTemplate_);
        box.add(duplicateTemplate_);
        box.add(save_);
        box.add(Box.createVerticalGlue());
        panRight.add(box, BorderLayout.EAST);

        q.add(new JLabel("User Comments: "), BorderLayout.WEST);
        JTextArea area = new JTextArea(1, 80);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setDocument(new LimitedCharsModel());
        fieldUserComments_ = new DocView(area);
        scp = new JScrollPane(fieldUserComments_, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Pins the preferred size computed now for the one-row, 80-column area, so the scroll pane
        // scrolls instead of growing as comments get longer.
        scp.setPreferredSize(scp.getPreferredSize());

        q.add(scp, BorderLayout.CENTER);
        // The table gets this view as its owner so its column-selection handler can reach the
        // buttons, the model and the current block.
        templateTable_ = new OBTemplateTable(this);
        templateTable_.setIsInScrollPane(true);
        add(new JScrollPane(templateTable_));
        templateTable_.setPreferredScrollableViewportSize(new Dimension(size.width, size.height));

        targetView_ = new TargetView();
        csView_ = new CSView();
        tiView_ = new TIView();

        tabPane_ = new JTabbedPane();
        tabPane_.addTab("Target", targetView_);
        tabPane_.addTab("Constraint Set", csView_);
        tabPane_.addTab("Time Intervals", tiView_);
        area = new JTextArea();
        area.setDocument(new LimitedCharsModel());
        fieldCalibrationRequirements_ = new DocView(area);

        JScrollPane crScrollPane = new JScrollPane(fieldCalibrationRequirements_);
        // The calibration-requirements tab content is limited to 40 by 20 as both preferred and
        // maximum size.
        Dimension captionSize = new Dimension(40, 20);
        crScrollPane.setMaximumSize(captionSize);
        crScrollPane.setPreferredSize(captionSize);
        tabPane_.addTab("Calibration Requirements", crScrollPane);

        add(tabPane_, BorderLayout.SOUTH);

        // Listeners are attached before the first setObject call so that call's list updates reach
        // them.
        addListListeners();
        addActionListeners();
        // currentOB_ is still null here, so setObject returns at once unless engineering mode is
        // on; only then are the fields bound to null and the enabled state computed.
        setObject(null);
    }

    private void initButtons() {
        addTemplate_ = new JButton("Add");
        removeTemplate_ = new JButton("Delete");
        duplicateTemplate_ = new JButton("Duplicate");
        save_ = new JButton("Save");

    }

    /**
     * this() builds the whole panel first, so every widget exists before the block is bound.
     */
    public OBView(ObservationBlock obs) {
        this();
        setObject(obs);
    }

    public BusinessObject getObject() {
        return currentOB_;
    }

    /**
     * The cast throws ClassCastException for any other business object type; null passes through
     * to the typed overload.
     */
    public void setObject(BusinessObject obj) {
        setObject((ObservationBlock) obj);
    }

    /**
     * setEnabled(true) also enables the template list, so the list is disabled again at the end:
     * in this mode fields and views can be edited and Save is shown, but no template can be
     * picked.
     */
    public void putInEditMode() {
        this.setEnabled(true);
        this.save_.setEnabled(true);
        this.save_.setVisible(true);
        this.fieldODName_.setEnabled(true);
        if (csView_ != null) {
            this.csView_.setEnabled(true);
        }
        if (targetView_ != null) {
            this.targetView_.setEnabled(true);
        }
        if (tiView_ != null) {
            this.tiView_.setEnabled(true);
        }
        this.templateNames_.setEnabled(false);
    }

    /**
     * The locked_ icon on the name label shows the panel is read-only; it is cleared whenever the
     * panel is enabled.
     */
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        nameLabel_.setIcon(value ? null : locked_);
        fieldName_.setEnabled(value);
        fieldUserComments_.setEnabled(value);
        fieldCalibrationRequirements_.setEnabled(value);
        fieldUserPriority_.setEnabled(value);
        templateNames_.setEnabled(value);
        fieldODName_.setEnabled(value);
        targetView_.setEnabled(value);
        tiView_.setEnabled(value);
        csView_.setEnabled(value);
        // Delete and Duplicate need a template column to act on.
        boolean hasColumns = (templateModel_ != null) && (templateModel_.getColumnCount() > 0);
        removeTemplate_.setEnabled(value && hasColumns);
        duplicateTemplate_.setEnabled(value && hasColumns);
    }

    /**
     * Callers run this only with a non-null currentOB_; with no observing run it returns before
     * touching inst_ or either list.
     */
    private void initLists() {

        ObservingRun run = currentOB_.getObsRun();

        if (run == null) {
            return;
        }

        // The instrument is taken from the observing run.
        System.out.println("INIT LISTS: " + run.getInstCode() + " v" + run.getIPVersion());
        inst_ = InstrumentList.getInstance().getInstrument(run.getInstCode(), run.getIPVersion());

        instrumentTypes_.setListData(TemplateSignatureConstants.allowedTemplateTypes);
        // Selecting index 0 also fires the shared list listener, which disables Add and refills
        // the names for this type when inst_ is set.
        instrumentTypes_.setSelectedIndex(0);

        if (inst_ != null) {
            // The selected value is the first allowed template type, so the name list starts with
            // that type's templates.
            templateNames_.setListData(inst_.getTemplateNames((String) instrumentTypes_.getSelectedValue()));
            templateNames_.setCellRenderer(new TemplateListCellRenderer(inst_));
        }

    }

    // ---------------------------- Lists listeners & actions -------------------
    private void addListListeners() {

        // One listener serves both lists and tells them apart by event source; a type change
        // refills the names, and a name selection only updates the Add button.
        ListSelectionListener listener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events during a drag are skipped, so each final selection is
                // handled once.
                if (e.getValueIsAdjusting()) {
                    return;
                }

                // The template type is read for both sources, because the tooltip set on a name
                // selection needs the current type.
                String value = (String) instrumentTypes_.getSelectedValue();

                if (e.getSource() == instrumentTypes_) {
                    value = (String) instrumentTypes_.getSelectedValue();
                    // A new type invalidates any chosen name, so Add stays off until a name is
                    // selected again.
                    addTemplate_.setEnabled(false);
                } else if (e.getSource() == templateNames_) {
                    if (templateNames_.getSelectedIndex() >= 0) {
                        addTemplate_.setEnabled(true);
                    } else {
                        addTemplate_.setEnabled(false);
                    }

                    // An acquisition template goes to the first grid column, as the tooltip says;
                    // any other type gets a generic tooltip.
                    if (value.equals("acquisition")) {
                        addTemplate_.setToolTipText("Add " + value + " template to first column of grid");
                    } else {
                        addTemplate_.setToolTipText("Add " + value + " template to the grid");
                    }
                } else {
                    stdlog_.debug("Unknown target: event = " + e);
                }

                // Only type changes go on to refill the name list; name selections, and type
                // events with nothing selected, stop here.
                if (value == null || e.getSource() == templateNames_) {
                    return;
                }

                if (inst_ == null) {
                    return;
                }
                templateNames_.setListData(inst_.getTemplateNames(value));
            }
        };

        instrumentTypes_.addListSelectionListener(listener);
        templateNames_.addListSelectionListener(listener);
        templateNames_.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // When locationToIndex reports -1 for the pressed point, the selection is cleared,
                // and the listener then disables Add.
                if (templateNames_.locationToIndex(e.getPoint()) == -1) {
                    templateNames_.clearSelection();
                }
            }
        });
    }

    /**
     * Runs on every property change of the shown block, so modify permission and button state are
     * recomputed after each edit.
     */
    public void propertyChange(PropertyChangeEvent e) {

        if (currentOB_ == null) {
            stdlog_.debug("@@ ??? Property change for 'null' OB??: " + e.getSource());

            return;
        }

        if (!Config.getCfg().isInOperationsMode()) {
            setEnabled(isAllowedToModify(currentOB_));
            if (isAllowedToModify(currentOB_)) {
                // Add is enabled only when modification is allowed and a template name is
                // selected.
                addTemplate_.setEnabled(!templateNames_.isSelectionEmpty());
            } else {
                addTemplate_.setEnabled(false);
            }
        } else {
            this.putInEditMode();
        }

        if (e.getPropertyName() != null && e.getPropertyName().equals("Template")) {
            // Update the calculated execution time of the OB.
            CalibrationBlock.getCalculateExecutionTime(currentOB_);
        }
    }

    /**
     * Add is enabled only when a template name is selected, and that name is looked up through the
     * factory for the current inst_.
     */
    final void addTemplate() {

        try {
            Object obj = templateNames_.getSelectedValue();

            TemplateSignature sig = TemplateSignatureFactory.getTemplate(inst_, (String) obj);

            // An empty model inserts at column 0. Otherwise any edit in progress is committed
            // first, so it is not lost when columns shift, and the selected column is used as the
            // insert index.
            int index = 0;
            if (templateModel_.getColumnCount() != 0) {
                templateTable_.stopCellEditing();
                index = templateTable_.getSelectedColumn();
            }
            templateModel_.insertColumn(index, sig);
            
            //Update the Signature of the OD
            TemplateSignature[] allSigs = templateModel_.getTemplateSignatures();
            // The OD's signatures are overwritten only when the model returns a non-null array.
            if (allSigs != null) {
                currentOB_.getOd().setSignatures(templateModel_.getTemplateSignatures());
            }

            // Forcing the table to update the label on screen:
            templateTable_.setRowColumn(0, templateModel_.getCurrColumn());
            templateTable_.requestFocus();            
        } catch (IOException e) {
            // An IOException from the steps above is reported to the user with the table as the
            // dialog parent.
            ErrorMessages.announceIOError(templateTable_, e);
        }

    }

    private void addActionListeners() {

        addTemplate_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addTemplate();
            }
        });

        removeTemplate_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Any cell edit is committed before the column is removed, so the edit is not
                // applied to a shifted column.
                templateTable_.stopCellEditing();

                int index = templateTable_.getSelectedColumn();
                templateModel_.removeColumn(index);

                ////Update the Signature of the OD

                TemplateSignature[] sigs;
                // An empty model yields an empty array without asking the model, and a null result
                // is also replaced by one, so the OD never receives null here.
                if (templateModel_.getColumnCount() > 0) {
                    sigs = templateModel_.getTemplateSignatures();
                } else {
                    sigs = new TemplateSignature[0];
                }

                if (sigs == null) {
                    sigs = new TemplateSignature[0];
                }
                currentOB_.getOd().setSignatures(sigs);

                // A current column of -1 means none is left to act on, so the buttons go back to
                // plain labels and are disabled.
                if (templateModel_.getCurrColumn() == -1) {
                    removeTemplate_.setText("Delete");
                    duplicateTemplate_.setText("Duplicate");
                    removeTemplate_.setEnabled(false);
                    duplicateTemplate_.setEnabled(false);
                } else {
                    // Forcing the table to update the label on
                    // screen
                    templateTable_.setRowColumn(0,
                            templateModel_.getCurrColumn());
                    templateTable_.requestFocus();
                }
            }
        });

        duplicateTemplate_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // Nothing happens on an empty model; only TemplateSignature items are copied.
                if (templateModel_.getColumnCount() != 0) {
                    templateTable_.stopCellEditing();

                    int index = templateTable_.getSelectedColumn();
                    Object original = templateModel_.getDataItem(index);
                    Object result = null;

                    if (original instanceof TemplateSignature) {

                        // if they are trying to duplicate the acquisition...
                        if (((TemplateSignature) original).getTemplateType().equalsIgnoreCase("acquisition")) {
                            return;
                        }

                        // The copy is made with the copy constructor, inserted at the selected
                        // index, and then the OD's signatures are rewritten from the model.
                        TemplateSignature ti = new TemplateSignature((TemplateSignature) original);
                        templateModel_.insertColumn(index, ti);

                        currentOB_.getOd().setSignatures(templateModel_.getTemplateSignatures());

                        templateTable_.setRowColumn(0, templateModel_.getCurrColumn());
                        templateTable_.requestFocus();
                    }
                }
            }
        });

        save_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String msg = "Are you sure you wish to save the changes?";
                // The block is saved only when the user answers Yes in the confirm dialog.
                boolean answer = (JOptionPane.showConfirmDialog(MainWindow.getPrincipalWindow(), msg, "Confirm Save?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);

                if (answer) {
                    // Save the OB:
                    Persistence persi_ = Persistence.getInstance();

                    try {
                        // The four puts share one try block, so the first one that fails skips the
                        // rest and is reported against the table.
                        persi_.putBusObj(currentOB_);
                        persi_.putBusObj(currentOB_.getTarget());
                        persi_.putBusObj(currentOB_.getOd());
                        persi_.putBusObj(currentOB_.getConstraintSet());
                    } catch (ObjectIOException ioe) {
                        ErrorMessages.announceIOError(templateTable_, ioe);
                    } catch (ObjectNotFoundException onfe) {
                        ErrorMessages.announceIOError(templateTable_, onfe);
                    }
                }
            }
        });
    }

    public void setObject(ObservationBlock obs) {

        /*
         * Skip if it is the same OB, unless in engineering mode.
         */
        if (obs == currentOB_ && !Config.getCfg().isInEngineeringMode()) {
            return;
        }

        // The listener moves from the old block to the new one, so only the shown block notifies
        // this view.
        if (this.currentOB_ != null) {
            currentOB_.removePropertyChangeListener(this);
        }
        this.currentOB_ = obs;

        if (this.currentOB_ != null) {
            ObservationDescription obDescr = currentOB_.getOd();
            fieldODName_.setObjectProperty(obDescr, "Name");
        }

        // Modify permission is computed once here and reused for the conversion check and the
        // final setEnabled call.
        boolean allowToModify = isAllowedToModify(this.currentOB_);
        boolean mipsUpdate = false;

        if (allowToModify) {
            ObservingRun obsRun = currentOB_.getObsRun();
            if (obsRun != null) {
                // For example, a run at 3.0 with an OD at 2.5 triggers conversion to 3.0, while
                // 3.0 against 3.0 does nothing.
                float ipVersion = obsRun.getIPVersion();
                float obVersion = currentOB_.fetchIPVersionFromOd();

                // The versions are compared as exact floats. Any difference makes the OB convert
                // to the run's Instrument Package version, and after a successful conversion
                // mipsUpdate is passed on so the template model is built for the converted OB.
                if (ipVersion != obVersion) {
                    stdlog_.debug("MIPS This OB is v" + obVersion + " but must be converted to v" + ipVersion);
                    //MIPS CONVERT THE OB
                    try {
                        convertOB(ipVersion);
                        mipsUpdate = true;
                    } catch (IOException e) {
                        stdlog_.debug("MIPS OB CONVERSION FAILED");
                        e.printStackTrace();
                        ErrorMessages.announceIOError(this, e);
                    }

                    if (mipsUpdate) {
                        String message[] = {
                            "This Observation Block has been updated to use",
                            "the Instrument Package specified in the Observing Run."};

                        String title = "Update to new Instrument Package";
                        JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
                        stdlog_.debug("MIPS OB CONVERSION EXECUTED");
                    }
                }
            }
        }

        // These bindings are made with currentOB_ even when it is null, so the fields follow the
        // block that is being shown.
        fieldName_.setObjectProperty(this.currentOB_, "Name");
        fieldStatus_.setObjectProperty(this.currentOB_, "Status");
        fieldUserComments_.setObjectProperty(this.currentOB_, "UserComments");
        fieldCalibrationRequirements_.setObjectProperty(this.currentOB_, "CalibrationRequirements");
        fieldUserPriority_.setObjectProperty(this.currentOB_, "UserPriority");
        fieldExecutionTime_.setObjectProperty(this.currentOB_, "ExecutionTime");

        if (currentOB_ != null) {
            initLists();
        }

        // The time-interval view is given null too, whereas the constraint-set and target views
        // are only updated for a non-null block.
        tiView_.setObject(this.currentOB_);

        if (currentOB_ != null) {
            currentOB_.addPropertyChangeListener(this);

            csView_.setObject(this.currentOB_.getConstraintSet(), true, currentOB_.getOd().getInstrument(),
                    currentOB_.getOd().getIPVersion());
            targetView_.setObject(this.currentOB_.getTarget());

            // A new model is built for each bind, with mipsUpdate passed on so a converted block's
            // templates are reflected.
            templateModel_ = AcquisitionModel.getAcqModel(currentOB_, mipsUpdate);

            templateModel_.getColumnCount();
            templateTable_.setModel(templateModel_);

            if (templateModel_.getColumnCount() > 0) {
                // The last column is selected; with 3 columns that is index 2, and the table
                // handler then labels the buttons "Col : 3".
                templateTable_.setRowColumn(0, templateModel_.getColumnCount() - 1);
            } else {
                removeTemplate_.setText("Delete");
                duplicateTemplate_.setText("Duplicate");
                removeTemplate_.setEnabled(false);
                duplicateTemplate_.setEnabled(false);
            }
        }

        fieldName_.requestFocus();

        // Add starts disabled for each block until a template name is picked.
        addTemplate_.setEnabled(false);

        // This runs after the model is built, so the column check in setEnabled sees the new
        // block's templates.
        setEnabled(allowToModify);

        if (Config.getCfg().isInOperationsMode()) {
            this.putInEditMode();
        } else {
            // Outside operations mode Save is hidden and disabled; in operations mode
            // putInEditMode shows it.
            this.save_.setVisible(false);
            this.save_.setEnabled(false);
        }
    }

    private void convertOB(float ipVersion) throws IOException {

        // The version is converted before the templates are refreshed; an IOException from either
        // goes back to setObject.
        currentOB_.convertIPVersion(ipVersion);
        currentOB_.refreshTemplates(true, true);

        return;
    }

    /**
     * Static nested table that holds its owner view explicitly, so its selection handler can read
     * the owner's private buttons, model and block.
     */
    private static class OBTemplateTable extends ODTemplateTable {

        private final OBView owner;

        OBTemplateTable(OBView obView, TableModel sum) {
            super(sum);
            owner = obView;
        }

        OBTemplateTable(OBView obView) {
            owner = obView;
        }

        public void setModel(TableModel model) {
            super.setModel(model);
        }

        /**
         * super runs first so the table's own selection state is current before the buttons are
         * recomputed from getSelectedColumn.
         */
        public void columnSelectionChanged(ListSelectionEvent e) {

            super.columnSelectionChanged(e);

            if (e.getValueIsAdjusting()) {
                return;
            }

            boolean isAllowedToModify = owner.isAllowedToModify(owner.currentOB_);
            int col = owner.templateTable_.getSelectedColumn();
            int colCount = owner.templateModel_.getColumnCount();

            // In operations mode the delete/duplicate buttons are left as they are.
            if (Config.getCfg().isInOperationsMode()) {
                return;
            }

            // With no columns or no permission, both buttons are reset to plain labels and
            // disabled; Add is turned off too when modification is not allowed.
            if (colCount == 0 || !isAllowedToModify) {
                owner.removeTemplate_.setText("Delete");
                owner.duplicateTemplate_.setText("Duplicate");
                owner.removeTemplate_.setEnabled(false);
                owner.duplicateTemplate_.setEnabled(false);
                if (!isAllowedToModify) {
                    owner.addTemplate_.setEnabled(false);
                }

                return;
            }

            // An out-of-range column leaves the buttons exactly as they were.
            if (col >= colCount || col < 0) {
                return;
            }

            owner.removeTemplate_.setEnabled(true);
            owner.duplicateTemplate_.setEnabled(true);

            // When the block has a template signature, the first two columns cannot be duplicated,
            // and nothing can be with 2 or fewer columns. For example, with 3 columns, col 1 is
            // blocked and col 2 is allowed.
            if (owner.currentOB_.getTemplateSignature() != null) {
                if (colCount <= 2) {
                    owner.duplicateTemplate_.setEnabled(false);
                }
                if (col <= 1) {
                    owner.duplicateTemplate_.setEnabled(false);
                }
            }

            // A label column cannot be duplicated, and the shown number moves to the next column:
            // a label at index 0 gives "Delete Col : 2".
            if (owner.templateModel_.isLabel(col)) {
                owner.duplicateTemplate_.setEnabled(false);
                col++;
            }

            // Column numbers are shown one-based, so index 4 reads "Col : 5".
            owner.removeTemplate_.setText("Delete Col : " + (col + 1));
            owner.duplicateTemplate_.setText("Duplicate Col : " + (col + 1));

        }
    }
}
