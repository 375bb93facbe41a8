package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.ohs.core.docview.gui.DocView;
import org.renvivel.ohs.core.gui.models.BoNameModel;
import org.renvivel.ohs.core.gui.models.LimitedCharsModel;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.ToolTipJList;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.persistence.Config;

/**
 * The ODView class is used to display a template editor 
 * for the parameters of an OD.
 * <BR> Currently as well as the contents of the OD itself
 * this class also displays a list of available
 * template types and templates. 
 */
public class ODView extends ObjectView implements PropertyChangeListener {

  ObservationDescription currentOD_;
  private JButton addTemplate_;
  private JButton removeTemplate_;
  private JButton duplicateTemplate_;
  private DocView fieldName_;
  private DocView fieldUserComments_;
  private JList instrumentTypes_;
  private ToolTipJList templateNames_;
  private Instrument inst_;
  private ODTemplateTable templateTable_;
  private ODGridModel templateModel_;
  private JLabel nameLabel_;

  /**
   * Layout of the outer grid: the name and comment panel sits at column 1, row 1, spanning two
   * columns. The type and template labels are on row 0 at columns 3 and 4, with their lists below
   * them on row 1. The buttons are at column 5, row 1. The template table fills row 3 across five
   * columns.
   */
  public ODView() {
    int row = 0;
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    setLayout(new GridBagLayout());

    /* First row is Name at the top */
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    // This label also shows the lock icon whenever setEnabled(false) is called.
    nameLabel_ = new JLabel("Name: ");
    nameLabel_.setHorizontalAlignment(JLabel.RIGHT);
    panel.add(nameLabel_, gbc);

    gbc.weightx = 10;
    gbc.gridx = 2;
    gbc.gridwidth = 1;
    // The field is as many columns wide as the configured maximum name length.
    JTextField tf = new JTextField(Config.getCfg().getMaxNameLength());
    tf.setDocument(new BoNameModel());
    fieldName_ = new DocView(tf);
    panel.add(fieldName_, gbc);

    /* Second Row is User Comment label */
    gbc.weightx = 1;
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.gridwidth = 2;
    JLabel lab = new JLabel("User Comments: ");
    lab.setHorizontalAlignment(JLabel.RIGHT);
    panel.add(lab, gbc);

    /* Third row is User comment text field */
    gbc.fill = GridBagConstraints.BOTH;
    // A vertical weight of 100 against 1 for the name row gives nearly all the panel's extra
    // height to the comment area.
    gbc.weighty = 100;
    gbc.gridx = 2;
    gbc.gridwidth = 2;
    JTextArea texta = new JTextArea();
    texta.setDocument(new LimitedCharsModel());
    fieldUserComments_ = new DocView(texta);
    panel.add(new JScrollPane(fieldUserComments_), gbc);
    panel.setBorder(BorderFactory.createEtchedBorder());

    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.weightx = 70;
    gbc.weighty = 1;
    gbc.gridy = 1;
    gbc.gridx = 1;
    add(panel, gbc);

    /* Row 1 is Template Type */
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 3;
    gbc.gridy = row;
    lab = new JLabel("Template Type");
    add(lab, gbc);

    gbc.gridx++;
    lab = new JLabel("Template");
    add(lab);

    /* Row 1&2 are lists of instrument and template types */
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridy = row + 1;
    gbc.gridx = 3;

    instrumentTypes_ = new JList();
    // The prototype value fixes the cell width to the width of this text, so the list does not
    // measure each entry.
    instrumentTypes_.setPrototypeCellValue("Template Type");
    new JScrollPane(instrumentTypes_);
    add(instrumentTypes_, gbc);

    gbc.weightx = 100;
    gbc.weighty = 0;
    gbc.gridx++;

    gbc.fill = GridBagConstraints.BOTH;
    templateNames_ = new org.renvivel.ohs.core.gui.widgets.ToolTipJList();
    // The prototype string only sets the cell width of the template list, so the list is not sized
    // from its data.
    templateNames_.setPrototypeCellValue("mmmmMmmmmMmmmmMeeeeeeee");
    JScrollPane TNscrollPane = new JScrollPane(templateNames_);
    add(TNscrollPane, gbc);

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 10;
    gbc.weighty = 1;
    gbc.gridy = row + 1;
    gbc.gridx = 5;

    initButtons();
    Box buttonPanel = Box.createVerticalBox();
    buttonPanel.add(addTemplate_);
    buttonPanel.add(removeTemplate_, gbc);
    buttonPanel.add(duplicateTemplate_, gbc);
    buttonPanel.add(Box.createVerticalGlue());
    add(buttonPanel, gbc);

    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = 5;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    // A vertical weight of 1000 gives the template table almost all of the view's extra height.
    gbc.weighty = 1000;
    gbc.gridy = 3;
    gbc.gridx = 1;

    // These insets are set last, so they apply only to the table.
    gbc.insets = new Insets(5, 3, 4, 1);
    templateTable_ = new ODTemplateTable();
    add(new JScrollPane(templateTable_), gbc);
    addListListeners();
    addActionListeners();
    // currentOD_ is still null, so outside engineering mode setObject returns at once. Only in
    // engineering mode does it go on to disable the buttons and fields.
    setObject((ObservationDescription) null);

  }

  /**
   *  Initialize the lists of instruments and templates
   *
   */
  private void initLists() {
    // inst_ is null for an instrument the list does not know; every later use must check for this.
    // This method needs currentOD_ to be non-null.
    inst_ = InstrumentList.getInstance().getInstrument(
            currentOD_.getInstrument());
    instrumentTypes_.setListData(Instrument.instrumentTypes);
    // Selecting the first type fires the shared selection listener, which disables Add and refills
    // the template list if inst_ is set.
    instrumentTypes_.setSelectedIndex(0);
    // Don't try to Initialize templates names for an instrument that
    // we don't know about. 
    if (inst_ != null) {
      templateNames_.setListData(inst_
              .getTemplateNames((String) instrumentTypes_.getSelectedValue()));
      templateNames_.setCellRenderer(new TemplateListCellRenderer(inst_));
    } else {
      templateNames_.setListData(new String[0]);
    }
  }

  /**
   *  Create the buttons used for manipulating templates
   *
   */
  private void initButtons() {
    addTemplate_ = new JButton("Add");
    removeTemplate_ = new JButton("Delete");
    duplicateTemplate_ = new JButton("Duplicate");
    addTemplate_.setEnabled(false);
    removeTemplate_.setEnabled(false);
    duplicateTemplate_.setEnabled(false);
  }

  private void addListListeners() {

    // One listener serves both lists; the event source tells them apart. The type is always read
    // from the instrument type list.
    ListSelectionListener lsl = new ListSelectionListener() {

      public void valueChanged(ListSelectionEvent ev) {
        if (ev.getValueIsAdjusting()) {
          // Ignore messages until we get a released event
          return;
        }
        String type = (String) instrumentTypes_.getSelectedValue();
        if (ev.getSource() == instrumentTypes_) {
          // Type has changed so reset the template list
          type = (String) instrumentTypes_.getSelectedValue();
          // A new type means no template is selected, so Add stays disabled until one is picked.
          addTemplate_.setEnabled(false);
        } else if (ev.getSource() == templateNames_) {
          int index = templateNames_.getSelectedIndex();
          // An index of -1 means nothing is selected, which keeps Add disabled.
          if (index >= 0) {
            addTemplate_.setEnabled(true);
          } else {
            addTemplate_.setEnabled(false);
          }
        }
        // The template list is refilled only on changes from the type list. setListData on the
        // template list's own event would drop the selection the user is making.
        if (type != null && ev.getSource() != templateNames_) {
          if (inst_ == null) {
            // The instrument is not initialized or is unknown so
            // we can't populate the template name list.
            return;
          }
          templateNames_.setListData(inst_.getTemplateNames(type));
        }
      }
    };
    instrumentTypes_.addListSelectionListener(lsl);
    templateNames_.addListSelectionListener(lsl);
    templateNames_.addMouseListener(new MouseAdapter() {

      public void mouseClicked(MouseEvent evt) {
        // A double click adds the selected templates, as Add does. Unlike the button, it does not
        // re-enable Delete and Duplicate or move the table selection.
        if (evt.getClickCount() == 2) {
          addTemplate();
        }
      }
    });
  }

  /**
   *  Add the selected Template to the OD
   *
   */
  private void addTemplate() {
    // Each selected template becomes a new column at the selected column, or at 0 when the table
    // is empty. The OD is updated once, after the loop. If loading fails, the error is shown
    // against the table and the OD's signatures are not written.
    try {
      // Get the selected template from the list and create a new template
      // and add this to the list of templates.
      Object[] templateNames = templateNames_.getSelectedValues();
      TemplateSignature ts;
      for (int i = 0; i < templateNames.length; i++) {
          ts = TemplateSignatureFactory.getTemplate(inst_,
                  (String) templateNames[i]);
          /*
           * The column to insert at must be before current selected column -
           * unless there was no template
           */
          int column = 0;
          if (templateModel_.getColumnCount() != 0) {
            // Commit any edit in progress before columns shift, so the value stays with its own
            // parameter.
            templateTable_.stopCellEditing();
            column = templateTable_.getSelectedColumn();
          }
          templateModel_.insertColumn(column, ts);
      }
      currentOD_.setSignatures(templateModel_.getTemplateSignatures());
    } catch (IOException e) {
      ErrorMessages.announceIOError(templateTable_, e);
    }

  }

  /**
   *  Add listeners to add/duplicate and delete buttons
   *
   */
  private void addActionListeners() {
    addTemplate_.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {

        addTemplate();
        // Delete and Duplicate are enabled after every Add press, whatever addTemplate did.
        duplicateTemplate_.setEnabled(true);
        removeTemplate_.setEnabled(true);
        // Put the table selection on row 0 of the column the model reports as current.
        templateTable_.setRowColumn(0, templateModel_.getCurrColumn());
      }
    });
    duplicateTemplate_.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        // With no columns there is nothing to copy.
        if (templateModel_.getColumnCount() != 0) {
          templateTable_.stopCellEditing();
          int column = templateTable_.getSelectedColumn();
          Object item = templateModel_.getDataItem(column);
          TemplateSignature ts = null;
          if (item instanceof TemplateSignature) {
            // The copy is inserted at the selected column and then written back to the OD.
            ts = new TemplateSignature((TemplateSignature) item);
            templateModel_.insertColumn(column, ts);
            currentOD_.setSignatures(templateModel_.getTemplateSignatures());
            templateTable_.setRowColumn(0, templateModel_.getCurrColumn());
          }
        }
      }
    });
    removeTemplate_.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Commit any pending edit before its column is removed.
        templateTable_.stopCellEditing();
        int column = templateTable_.getSelectedColumn();
        templateModel_.removeColumn(column);
        TemplateSignature[] array;
        // Once the last column is gone, the OD gets an empty array and Delete and Duplicate are
        // disabled.
        if (templateModel_.getColumnCount() > 0) {
          array = templateModel_.getTemplateSignatures();
        } else {
          array = new TemplateSignature[0];
          removeTemplate_.setEnabled(false);
          duplicateTemplate_.setEnabled(false);
        }
        currentOD_.setSignatures(array);
        templateTable_.setRowColumn(0, templateModel_.getCurrColumn());
      }
    });
  }

  /**
   * {@inheritDoc}
   */
  public BusinessObject getObject() {
    return currentOD_;
  }

  /**
   *  Handle a property change of the current OD by updating
   *  the enabled state of this view.
   *
   * @param  ev  PropertyChangeEvent - not used
   */
  public void propertyChange(PropertyChangeEvent ev) {
    // Only registered if we have as Object set.
    setEnabled(isAllowedToModify(currentOD_));
  }

  /**
   * Function to take key {@link ObjectView} components 
   * and enable / disable them depending on visual status
   * of this view.
   */
  public void setEnabled(boolean enable) {
    // The instrument type list is not touched here. The buttons are enabled only while the view
    // is: Add with a selected template, Delete and Duplicate with at least one column.
    super.setEnabled(enable);
    nameLabel_.setIcon(enable ? null : locked_);
    fieldName_.setEnabled(enable);
    fieldUserComments_.setEnabled(enable);
    templateNames_.setEnabled(enable);
    addTemplate_.setEnabled(enable && templateNames_.getSelectedIndex() >= 0);
    boolean hasColumns = enable && templateModel_ != null && templateModel_.getColumnCount() > 0;
    removeTemplate_.setEnabled(hasColumns);
    duplicateTemplate_.setEnabled(hasColumns);
  }

  /**
   * {@inheritDoc}
   */
  public void setObject(BusinessObject newOD) {
    // Any object that is not an ObservationDescription throws ClassCastException here.
    setObject((ObservationDescription) newOD);
  }

  /**
   * Public function to set the OD for edit. This can
   *  be set to null if there is no object.
   *  @param newOD {@link org.renvivel.ohs.dfs.ObservationDescription}
   *                      object to edit or null.
   */
  public void setObject(ObservationDescription newOD) {

    // Setting the same OD again does nothing, except in engineering mode. There the lists are
    // rebuilt and the rest of the method runs again.
    if (newOD == currentOD_) {
      if (!Config.getCfg().isInEngineeringMode()) {
        return;
      } else {
        if (currentOD_ != null) {
          // Cludge to redo the lists if we are trying to set
          // the current OD and in engineering mode.
          initLists();
        }
      }
    }
    // Detach from the old OD so its changes no longer reach this view. The listener is added to
    // the new OD below.
    if (currentOD_ != null) {
      currentOD_.removePropertyChangeListener(this);
    }
    currentOD_ = newOD;

    boolean canModify = isAllowedToModify(currentOD_);
    // A null OD is passed straight to both fields.
    fieldName_.setObjectProperty(newOD, "Name");
    fieldUserComments_.setObjectProperty(newOD, "UserComments");

    if (currentOD_ != null) {
      currentOD_.addPropertyChangeListener(this);
      templateModel_ = ODGridModel.getCachedODModel(this,
              currentOD_);
      templateTable_.setModel(templateModel_);
      /*
       * Mark removeTemplate button as invalid if no contents or we are not
       * allowed to modify.
       */
      if (!canModify || templateModel_.getColumnCount() <= 0) {
        removeTemplate_.setEnabled(false);
        duplicateTemplate_.setEnabled(false);
      } else {
        removeTemplate_.setEnabled(true);
        duplicateTemplate_.setEnabled(true);
      }

      initLists();
    } else {
      // We have no Object so shouldn't be enabled.
      removeTemplate_.setEnabled(false);
      duplicateTemplate_.setEnabled(false);
    }
    /*
     * In case this panel receives the focus, make sure the name field has it
     * for keyboard entry (without this the instrument list has focus and
     * typing moves your selected instrument type)
     */
    fieldName_.requestFocus();
    // This comes last so the fields, lock icon and template list match the new OD's modify rights.
    setEnabled(isAllowedToModify(currentOD_));

  }

}
