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
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.docview.gui.DocView;
import org.renvivel.ohs.gui.models.BoNameModel;
import org.renvivel.ohs.gui.models.LimitedCharsModel;
import org.renvivel.ohs.core.gui.widgets.ToolTipJList;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * CBView provides for editing of the contents of a single calibration block
 */
public class CBView extends ObjectView implements PropertyChangeListener {
  private static String[] userPriority_ = {"1", "2", "3", "4", "5", "6", "7",
                                           "8", "9", "10"};

  public static JTextField executionTextField_;
  private static Category stdlog_ = Category.getInstance(
        org.renvivel.ohs.phase2.apps.p2pp.views.CBView.class
  );

  /**
   * The calibration block currently displayed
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
   * The observation description of the current calibration block
   */
  private ObservationDescription currentOD_;
  private JLabel nameLabel_;
  private Instrument inst_;
  private JList instrumentTypes_ = new JList();
  private ToolTipJList templateNames_;
  private JButton duplicateTemplate_ = new JButton("Duplicate");
  private JButton removeTemplate_ = new JButton("Remove");
  private JButton addTemplate_ = new JButton("Add");
  private JButton save_ = new JButton("Save");

  private void setBorder(JPanel p, Color c) {
  }

  /**
   * Constructor
   */
  public CBView() {
    setLayout(new BorderLayout());
    GridLayout topGrid = new GridLayout(1, 0);
    JPanel topPanel = new JPanel(topGrid);
    add(topPanel, BorderLayout.NORTH);

    JPanel topLeftPanel = new JPanel(new GridLayout(0, 1));
    JPanel topRightPanel = new JPanel(new BorderLayout());
    topPanel.add(topLeftPanel);
    topPanel.add(topRightPanel);

    JPanel infoPanel = new JPanel(new BorderLayout());
    topLeftPanel.add(infoPanel);

    //
    // Make a panel for the 2 columns.
    //
    JPanel dataLabelsPanel = new JPanel();
    JPanel dataPanel = new JPanel();
    dataLabelsPanel.setLayout(new GridLayout(0, 1));
    dataPanel.setLayout(new GridLayout(0, 1));

    JPanel instrumentPanel = new JPanel();
    JPanel templatePanel = new JPanel();
    instrumentPanel.setLayout(new BorderLayout());
    templatePanel.setLayout(new BorderLayout());

    topRightPanel.add(instrumentPanel, BorderLayout.WEST);
    topRightPanel.add(templatePanel, BorderLayout.CENTER);
    infoPanel.add(dataLabelsPanel, BorderLayout.WEST);
    infoPanel.add(dataPanel, BorderLayout.CENTER);

    //
    // Make the CB Name box
    //
    nameLabel_ = new JLabel("Name: ");
    nameLabel_.setHorizontalAlignment(SwingConstants.RIGHT);
    dataLabelsPanel.add(nameLabel_);

    JTextField cbName_ = new JTextField(Config.getCfg().getMaxNameLength());
    cbName_.setDocument(new BoNameModel());
    fieldName_ = new DocView(cbName_);

    dataPanel.add(fieldName_);

    //
    // Make the CB status box
    //
    // Now show the status for the CB
    //
    JLabel cbStatusLabel = new JLabel("Status: ");
    cbStatusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    dataLabelsPanel.add(cbStatusLabel);
    JTextField cbStatus_ = new JTextField();
    cbStatus_.setEditable(false);
    cbStatus_.setOpaque(false);
    fieldStatus_ = new DocView(cbStatus_);
    dataPanel.add(fieldStatus_);

    //
    // Show the CB Execution Time
    //
    JLabel cbExTime_ = new JLabel(" Execution Time: ");
    cbExTime_.setHorizontalAlignment(SwingConstants.RIGHT);
    dataLabelsPanel.add(cbExTime_);
    executionTextField_ = new JTextField();
    executionTextField_.setEditable(false);
    executionTextField_.setOpaque(false);
    fieldExecutionTime_ = new DocView(executionTextField_);
    dataPanel.add(fieldExecutionTime_);

    //
    // Make the CB User Priority box
    //
    // Now show the user priority for the CB
    //
    JLabel cbPriorityLabel = new JLabel("User Priority: ");
    cbPriorityLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    dataLabelsPanel.add(cbPriorityLabel);
    fieldUserPriority_ = new DocView(new JComboBox(userPriority_));
    dataPanel.add(fieldUserPriority_);

    //
    // Make the OD Name box
    //
    // Now for the OD name
    //
    JLabel odNameLabel = new JLabel("OD Name: ");
    odNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    dataLabelsPanel.add(odNameLabel);
    JTextField odName_ = new JTextField(Config.getCfg().getMaxNameLength());
    odName_.setDocument(new BoNameModel());
    fieldODName_ = new DocView(odName_);

    dataPanel.add(fieldODName_);

    JPanel tmpPanel_ = new JPanel(new GridLayout(0, 1));
    JLabel tmpLabel_ = new JLabel("Template Type");
    tmpPanel_.add(tmpLabel_);
    instrumentPanel.add(tmpPanel_, BorderLayout.NORTH);
    setBorder(instrumentPanel, Color.blue);
    setBorder(templatePanel, Color.white);
    //
    // Make the Instrument Type list box
    //
    instrumentTypes_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
    JScrollPane scrollPane1 = new JScrollPane(instrumentTypes_);
    instrumentPanel.add(scrollPane1, BorderLayout.CENTER);

    //
    // Make the template type list box panel
    //
    tmpPanel_ = new JPanel(new GridLayout(0, 1));
    tmpLabel_ = new JLabel("Template");
    tmpPanel_.add(tmpLabel_);

    templatePanel.add(tmpPanel_, BorderLayout.NORTH);

    //
    // Make the template list box
    //
    templateNames_ = new ToolTipJList();
    templateNames_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
    JScrollPane scrollPane2 = new JScrollPane(templateNames_);
    templatePanel.add(scrollPane2, BorderLayout.CENTER);
    //
    // Make the User Comments box
    //
    JPanel UserCommboBox_ = new JPanel(new BorderLayout());

    JLabel ucommLabel = new JLabel("User Comments: ");
    ucommLabel.setHorizontalAlignment(SwingConstants.LEFT);
    UserCommboBox_.add(ucommLabel, BorderLayout.NORTH);
    JTextArea userComments_ = new JTextArea();
    userComments_.setDocument(new LimitedCharsModel());
    fieldUserComments_ = new DocView(userComments_);

    UserCommboBox_.add(new JScrollPane(fieldUserComments_), BorderLayout.
                       CENTER);

    topLeftPanel.add(UserCommboBox_, BorderLayout.CENTER);

    Box cbOpButtonBox = Box.createVerticalBox();
    cbOpButtonBox.add(addTemplate_);
    cbOpButtonBox.add(removeTemplate_);
    cbOpButtonBox.add(duplicateTemplate_);
    cbOpButtonBox.add(save_);
    cbOpButtonBox.add(Box.createVerticalGlue());
    topRightPanel.add(cbOpButtonBox, BorderLayout.EAST);

    //
    // Make the template data table (actually a grid)
    //
    templateTable_ = new CBTemplateTable(this);
    // Preferred viewport size keeps the grid from claiming the whole view before the top panel is
    // laid out.
    templateTable_.setPreferredScrollableViewportSize(new Dimension(100, 100));
    add(new JScrollPane(templateTable_));

    save_.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Persistence persist = Persistence.getInstance();
        try {
          persist.putBusObj(currentOD_);
          persist.putBusObj(currentCB_);
        }
        catch (ObjectIOException ioe) {
          ErrorMessages.announceIOError(templateTable_, ioe);
        }
        catch (ObjectNotFoundException onfe) {
          ErrorMessages.announceIOError(templateTable_, onfe);
        }

      }
    });
    //
    // Set the various listeners
    //
    addActionListeners();
    addListListeners();

    //
    // Prepare the CBView for a null object
    //
    setObject(null);
  }

  /**
   * Private init and method to retrieve the list items
   */
  private void initLists() {
    // Callers must ensure currentCB_ is not null; setObject only calls this after checking it.
    ObservingRun obsRun = currentCB_.getObsRun();
    if (obsRun == null) {
      // Without an observing run the instrument is unknown, so the instrument and template lists
      // keep their previous contents.
      return;
    }
    //
    // Try to get the instrument list item corresponding to
    // this observing run - use the run's instrument package version.
    //
    inst_ = InstrumentList.getInstance().
        getInstrument(obsRun.getInstCode(), obsRun.getIPVersion());
    //
    // Set the instrument types list
    //
    instrumentTypes_.setListData(Instrument.instrumentTypes);
    // The first instrument type is selected by default so the template list is filled for that
    // type below.
    instrumentTypes_.setSelectedIndex(0);

    //
    // ..and the template names list.
    //
    if (inst_ != null) {
      templateNames_.setListData(inst_.getTemplateNames((String)
          instrumentTypes_.getSelectedValue()));
      templateNames_.setCellRenderer(new TemplateListCellRenderer(inst_));
    }
  }

  /*
   * Method executed when an item is double-clicked in the template names
   * list or the Add button is pressed.
   */
  final void addTemplate() {
    try {
      Object tmp = templateNames_.getSelectedValue();
      TemplateSignature toAdd = TemplateSignatureFactory.getTemplate(inst_,
          (String)
          tmp);

      // With an empty grid the new template always goes to column 0.
      int location = 0;
      if (templateModel_.getColumnCount() != 0) {
        //
        // In order to add the template to the left of the
        // current selected column the edit table (if any)
        // must be commited to the model.
        //
        templateTable_.stopCellEditing();
        // The template is inserted at the selected column, which pushes the selected template one
        // column to the right.
        location = templateTable_.getSelectedColumn();
      }
      templateModel_.insertColumn(location, toAdd);
      //
      // Give the updated grid to the OD
      //
      TemplateSignature[] catSigs = templateModel_.getTemplateSignatures();

      // The observation description is only updated when the model yields signatures.
      if (catSigs != null)
        (this.currentOD_).setSignatures(catSigs);
      //
      // Set the selection to the inserted column
      //
      templateTable_.setRowColumn(0, templateModel_.getCurrColumn());
      templateTable_.requestFocus();
      removeTemplate_.setEnabled(true);
      duplicateTemplate_.setEnabled(true);
    }
    catch (IOException ioe) {
      ErrorMessages.announceIOError(templateTable_, ioe);
    }
  }

  /**
   * This method attaches listeners to the appropriate GUI components.
   */
  private void addActionListeners() {
    // This is a second Save listener; together with the one in the constructor both objects are
    // stored twice per click, and errors from this one are silently dropped.
    save_.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ObjectManager pm = ObjectManager.getObjectManager();

        try {
          pm.putBusObj(CBView.this.currentOD_);
          pm.putBusObj(CBView.this.currentCB_);
        }
        catch (org.renvivel.ohs.utilities.ObjectIOException coe) {}

        catch (org.renvivel.ohs.persistence.ObjectNotFoundException ofe) {}

      }
    });
    addTemplate_.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        /*
         * to add the template to the left of the
         *currently selected template.
         */
        addTemplate();
      }
    });

    removeTemplate_.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        templateTable_.stopCellEditing();

        int currcol = templateTable_.getSelectedColumn();
        // Remove acts on the selected column; when no templates remain an empty signature array is
        // given to the description rather than null.
        templateModel_.removeColumn(currcol);
        //
        // Give the updated grid to the OD
        //
        TemplateSignature[] catSigs;
        if (templateModel_.getColumnCount() > 0)
          catSigs = templateModel_.getTemplateSignatures();
        else
          catSigs = new TemplateSignature[0];
        if (catSigs != null)
          (CBView.this.currentOD_).setSignatures(catSigs);
        /*
         * Update the selection, or reset the buttons if no column is left
         */
        if (templateModel_.getCurrColumn() == -1) {
          removeTemplate_.setText("Delete");
          duplicateTemplate_.setText("Duplicate");
          removeTemplate_.setEnabled(false);
          duplicateTemplate_.setEnabled(false);
        }
        else {
          templateTable_.setRowColumn(0, templateModel_.getCurrColumn());
          templateTable_.requestFocus();
        }
      }
    });
    duplicateTemplate_.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        /*
         * In order to add the template to the left of the
                   * current selected template.
         */
        if (templateModel_.getColumnCount() != 0) {
          //
          // In order to add the template to the left of the
          // current selected column the edit table (if any)
          // must be commited to the model.
          //
          templateTable_.stopCellEditing();
          int currcol = templateTable_.getSelectedColumn();
          Object currtemplate = templateModel_.getDataItem(currcol);
          TemplateSignature signa = null;
          // Acquisition templates, and anything that is not a TemplateSignature, are not
          // duplicated; the handler returns without changing the grid.
          if (currtemplate instanceof TemplateSignature &&
              !((TemplateSignature) currtemplate).getTemplateType().
              equalsIgnoreCase("acquisition")) {

            signa = new TemplateSignature( (TemplateSignature)currtemplate);
          }
          else {
            return;
          }
          // The copy is inserted at the selected column, so it appears to the left of the
          // original.
          templateModel_.insertColumn(currcol, signa);
          //
          // Give the updated grid to the OD.
          //
          TemplateSignature[] catSigs = templateModel_.getTemplateSignatures();
          (CBView.this.currentOD_).setSignatures(catSigs);
          //
          // Set the selection to the inserted column
          //
          templateTable_.setRowColumn(0, templateModel_.getCurrColumn());
          templateTable_.requestFocus();
        }

      }
    });
  }

  /**
   * This method attaches listeners to the appropriate GUI components.
   */
  private void addListListeners() {

    //
    // Add a list selection listener to the instrument list box. Need to
    // change the list contents on the basis of selection.
    //
    ListSelectionListener lsl = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        //
        // If this is in the course of a bulk update, return
        //
        if (e.getValueIsAdjusting())
          return;

        //
        // Find the apparent selected Instrument type.
        //
        String instType = (String) instrumentTypes_.getSelectedValue();
        if (e.getSource() == instrumentTypes_) {
          instType = (String) instrumentTypes_.getSelectedValue();
          // Changing the instrument type clears the template choice, so Add is disabled until a
          // template name is selected.
          addTemplate_.setEnabled(false);
        }
        else if (e.getSource() == templateNames_) {
          if(templateNames_.getSelectedIndex() >=0)
            addTemplate_.setEnabled(true);
          else
            addTemplate_.setEnabled(false);
          // instType may be null here if no instrument type is selected, in which case equals
          // would throw.
          if ((instType).equals("acquisition")) {
            addTemplate_.setToolTipText("Add " + instType +
                                        " template to first column of grid");
          }
          else {
            addTemplate_.setToolTipText("Add " + instType +
                                        " template to the grid");
          }
        }
        if (instType == null)
          return;
        // Only instrument type changes refresh the template names; selecting a template name must
        // not reset the list it came from.
        if (e.getSource() != templateNames_) {
          //
          // Refresh the template names for the selected type
          //
          if (inst_ == null)
            return;
          templateNames_.setListData((
                                      inst_).
                                     getTemplateNames(instType));
        }
      }
    };
    instrumentTypes_.addListSelectionListener(lsl);
    templateNames_.addListSelectionListener(lsl);

    //
    // Double-clicking a template name adds it to the grid.
    //
    templateNames_.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // If the double-click picks an item, add it to the grid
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

  /**
   * Get the current cb currently displayed in the view
   */
  public BusinessObject getObject() {
    return currentCB_;
  }

  /*
   * Set the object in the view.
   */
  public void setObject(BusinessObject obj) {
    setObject((CalibrationBlock) obj);
  }

  /**
   * Set the enabled state to reflect the 'editability' of the view passed in
   * setEditable.
   */
  public void setEnabled(boolean setEditable) {
    super.setEnabled(setEditable);
    // A lock icon next to the name marks a view that cannot be edited.
    nameLabel_.setIcon(setEditable ? null : locked_);
    //
    // Now set the editability of the components
    //
    fieldName_.setEnabled(setEditable);
    fieldUserComments_.setEnabled(setEditable);
    fieldUserPriority_.setEnabled(setEditable);
    templateNames_.setEnabled(setEditable);
    fieldODName_.setEnabled(setEditable);
    //
    // Enable the remove and duplicate buttons; they need a template column to act on.
    //
    boolean hasColumns = (templateModel_ != null) && (templateModel_.getColumnCount() > 0);
    removeTemplate_.setEnabled(setEditable && hasColumns);
    duplicateTemplate_.setEnabled(setEditable && hasColumns);
  }

  /**
   * Used to put this view into edit mode
   */
  public void putInEditMode() {
    setEnabled(true);
    fieldODName_.setEnabled(true);
    // In edit mode the template list is disabled, so new templates cannot be added from the list,
    // while the OD name stays editable.
    templateNames_.setEnabled(false);
    //
    // Show the save button
    //
    save_.setVisible(true);
    save_.setEnabled(true);
  }

  /**
   * Event handler for bound property changes in the calibration block
   */
  public void propertyChange(PropertyChangeEvent evt) {
    // Every property change re-evaluates editability, since a change such as status may revoke
    // permission to modify.
    setEnabled(isAllowedToModify(currentCB_));
    addTemplate_.setEnabled(isAllowedToModify(currentCB_));
    if (isAllowedToModify(currentCB_)) {
      // Add is enabled only when modification is allowed and a template name is selected.
      addTemplate_.setEnabled(!templateNames_.isSelectionEmpty());
    }
    else {
      addTemplate_.setEnabled(false);
    }
    if (Config.getCfg().isInOperationsMode()) {
      putInEditMode();
    }
    // Recalculate the execution time when the templates change
    if (evt.getPropertyName() != null) {
      // Only changes to "Template" trigger an execution time recalculation.
      if (evt.getPropertyName().equals("Template")) {
        CalibrationBlock.getCalculateExecutionTime(currentCB_);
      }
    }
  }

  /**
   * Set the calibration block shown in the view.
   */
  public void setObject(CalibrationBlock cb) {
    // The listener is detached from the previous block before switching, so property changes of a
    // block no longer shown do not reach this view.
    if (currentCB_ != null) {
      currentCB_.removePropertyChangeListener(this);
    }
    currentCB_ = cb;
    // Conversion is attempted only for blocks the user may modify; read-only blocks are shown with
    // their stored instrument package version.
    boolean canModify = isAllowedToModify(currentCB_);
    boolean converted = false;
    if (currentCB_ != null) {
      if (canModify) {
        ObservingRun obsRun = currentCB_.getObsRun();
        if (obsRun != null) {
          //
          // Convert the CB if its instrument package version differs
          // from the one of the observing run.
          //
          float runVersion = obsRun.getIPVersion();
          float cbVersion = currentCB_.fetchIPVersionFromOd();
          // Versions are compared as floats with exact equality; any difference, for example run
          // 2.0 and block 1.5, triggers conversion to the run's version.
          if (runVersion != cbVersion) {
            stdlog_.debug("MIPS This CB is v" + cbVersion +
                          " but must be converted to v" + runVersion);
            try {
              convertOB(runVersion);
              // The information dialog is shown and converted is set to true only when
              // convertOB completed.
              JOptionPane.showMessageDialog(this,
                  new Object[] {"This Calibration Block has been updated to use",
                  "the Instrument Package specified in the Observing Run."},
                  "Update to new Instrument Package",
                  JOptionPane.INFORMATION_MESSAGE);
              stdlog_.debug("MIPS CB CONVERSION EXECUTED");
              converted = true;
            }
            catch (IOException ioe) {
              stdlog_.debug("MIPS CB CONVERSION FAILED");
              ioe.printStackTrace();
              ErrorMessages.announceIOError(templateTable_, ioe);
            }
          }
        }
      }
      // currentOD_ is only replaced when a block is given; for a null block it keeps the previous
      // description, so the OD name field and grid may still refer to it.
      currentOD_ = currentCB_.getOd();
    }
    fieldName_.setObjectProperty(currentCB_, "Name");
    fieldStatus_.setObjectProperty(currentCB_, "Status");
    fieldUserComments_.setObjectProperty(currentCB_, "UserComments");
    fieldUserPriority_.setObjectProperty(currentCB_, "UserPriority");
    fieldExecutionTime_.setObjectProperty(currentCB_, "ExecutionTime");
    fieldODName_.setObjectProperty(currentOD_, "Name");
    if (currentCB_ != null) {
      initLists();
      currentCB_.addPropertyChangeListener(this);
    }
    if (currentOD_ != null) {
      // The converted flag is passed so the cached grid model can be rebuilt from the converted
      // templates instead of reusing a stale cached one.
      templateModel_ = ODGridModel.getCachedODModel(this, currentOD_,
          converted);
      templateTable_.setModel(templateModel_);
      // After loading, the last column is selected; with no columns the remove and duplicate
      // buttons are reset and disabled.
      if (templateModel_.getColumnCount() > 0) {
        templateTable_.setRowColumn(0, templateModel_.getColumnCount() - 1);
      }
      else {
        removeTemplate_.setText("Delete");
        duplicateTemplate_.setText("Duplicate");
        removeTemplate_.setEnabled(false);
        duplicateTemplate_.setEnabled(false);
      }
    }
    fieldName_.requestFocus();
    // Editability is applied after the fields are bound, so setEnabled acts on the components for
    // the new block.
    setEnabled(isAllowedToModify(currentCB_));
    // Outside operations mode the Save button is hidden and disabled; it only appears via
    // putInEditMode.
    if (Config.getCfg().isInOperationsMode()) {
      putInEditMode();
    }
    else {
      save_.setVisible(false);
      save_.setEnabled(false);
    }
  }

  /**
   * Convert the current CB to the given instrument package version.
   */
  private void convertOB(float version) throws IOException {
    currentCB_.convertIPVersion(version);
    currentCB_.refreshTemplates(true, true);
  }

  /**
   * Template table that keeps the view's buttons in step with the
   * selected column.
   */
  private static class CBTemplateTable
      extends ODTemplateTable {

    private final CBView cbView;

    CBTemplateTable(CBView new_cbview, TableModel tm) {
      super(tm);
      cbView = new_cbview;
    }

    CBTemplateTable(CBView new_cbview) {
      super();
      cbView = new_cbview;
    }

    public void setModel(TableModel m) {
      super.setModel(m);

    }

    /*
     * If a column is selected and the CB allows modification, we can
     * enable the remove and duplicate buttons - a label column cannot
     * be duplicated.
     *
     * This method overrides ODTemplateTable - so don't loose the behaviour
     * in that class - we need to call super...
     */
    public void columnSelectionChanged(ListSelectionEvent e) {
      // The superclass behaviour must run first so its own selection handling is kept before the
      // buttons are updated.
      super.columnSelectionChanged(e);
      if (e.getValueIsAdjusting())
        return;

      boolean canModify = cbView.isAllowedToModify(cbView.currentCB_);
      int selCol = getSelectedColumn();
      // Column count comes from the view's current model; the table is shared, so this must be
      // read after the selection event, not cached.
      int numCols = cbView.templateModel_.getColumnCount();

      // In operations mode the buttons are driven by putInEditMode, and a CB that cannot be
      // modified keeps its buttons as setEnabled left them, so no changes here.
      if (!canModify || Config.getCfg().isInOperationsMode())
        return;

      // Disable the remove and duplicate buttons if
      // you have not got any columns.

      if (numCols == 0) {
        cbView.removeTemplate_.setText("Delete");
        cbView.duplicateTemplate_.setText("Duplicate");
        cbView.removeTemplate_.setEnabled(false);
        cbView.duplicateTemplate_.setEnabled(false);
        return;
      }

      // A selection index outside the model (for example -1 when nothing is selected, or a stale
      // index after a column removal) leaves the button state untouched.
      if (selCol >= numCols || selCol < 0)
        return;
      //
      // Enable the buttons - if you can modify the CB
      //

      cbView.removeTemplate_.setEnabled(true);
      cbView.duplicateTemplate_.setEnabled(true);
      // If the selected column is a label column then disable
      // the duplicate button.
      boolean isAcq = cbView.templateModel_.isLabel(selCol);
      // A label column cannot be duplicated; the displayed column number is shifted by one so the
      // button texts refer to the column after the label.
      if (isAcq) {
        cbView.duplicateTemplate_.setEnabled(false);
        selCol++;
      }

      //
      // Tell the user which column will be deleted if a delete is done.
      //
      cbView.removeTemplate_.setText("Delete Col : " + (selCol + 1));
      cbView.duplicateTemplate_.setText("Duplicate Col : " + (selCol + 1));

    }
  }

}
