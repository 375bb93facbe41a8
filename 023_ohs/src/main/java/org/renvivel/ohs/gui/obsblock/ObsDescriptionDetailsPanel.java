package org.renvivel.ohs.gui.obsblock;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.renvivel.ohs.core.utilities.Convert;

/**
 * Swing panel laying out the observation description fields in a grid. Column 0 holds labels,
 * column 1 the editable fields and column 2 extra controls. Several components are built lazily by
 * their getters and others by initialize(), so the constructor must run initialize() before any
 * getter that returns a plain field is used.
 */
public class ObsDescriptionDetailsPanel extends JPanel {

  private static final long serialVersionUID = 1L;

  /**
   * Name of the ObsBlock.
   */
  private JTextField textFieldODName;

  /**
   * Comments to the ObsBlock.
   */
  private JTextField textFieldUserComments;

  /**
   * Comments for the PI from the instrument.
   */
  private JTextField textFieldInstrumentComments;

  /**
   * Label for the instrument comments.
   */
  private JLabel labelInstrumentComments;

  /**
   * Execution time of the ObsBlock.
   */
  private JTextField textFieldExecutionTime;

  /**
   * Recomputes the execution time of the ObsBlock.
   */
  private JButton buttonExecTime;

  /**
   * Determines the template type which can be selected.
   */
  private JComboBox comboBoxTemplateType;

  /**
   * List of available templates.
   */
  private JList listTemplate;

  /**
   * Panel with the templateDefinitions commands for the row/column in file
   * template table.
   */
  private JPanel panelAddRemoveTemplate;

  /**
   * Button to add the selected template in the list.
   */
  private JButton buttonAdd;

  /**
   * Button to remove the template in the template editor.
   */
  private JButton buttonDelete;

  /**
   * Button to duplicate a template in a file.
   */
  private JButton buttonDuplicate;

  /**
   * The comments label.
   */
  private JLabel configLabelInstrumentComments;

  /**
   * This is the default constructor
   */
  public ObsDescriptionDetailsPanel() {
    super();
    // initialize() creates the combo box, the list and the instrument comment labels. Until it has
    // run, those getters return null and setEnabled() would throw.
    initialize();
  }

  /**
   * This method initializes this
   */
  private void initialize() {
    this.setLayout(new GridBagLayout());

    // Every cell uses a 1 pixel top, 5 pixel left, 0 bottom and 5 right inset. The template type
    // row instead uses a 20 pixel top inset, which sets it apart from the text fields above.
    GridBagConstraints gridBagConstraints = createGridBagConstraints(0, 0, GridBagConstraints.NORTHWEST,
        1, 5, 0, 5);
    JLabel labelODName = new JLabel("OD Name");
    labelODName.setName("labelODName");
    this.add(labelODName, gridBagConstraints);

    gridBagConstraints = createGridBagConstraints(1, 0, GridBagConstraints.NORTHWEST, 1, 5, 0, 5);
    this.add(getTextFieldODName(), gridBagConstraints);

    gridBagConstraints = createGridBagConstraints(0, 1, GridBagConstraints.NORTHWEST, 1, 5, 0, 5);
    JLabel userComments = new JLabel("User Comments");
    userComments.setName("userComments");
    this.add(userComments, gridBagConstraints);

    gridBagConstraints = createGridBagConstraints(1, 1, GridBagConstraints.NORTHWEST, 1, 5, 0, 5);
    this.add(getTextFieldUserComments(), gridBagConstraints);

    gridBagConstraints = createGridBagConstraints(0, 2, GridBagConstraints.NORTHWEST, 1, 5, 0, 5);
    labelInstrumentComments = new JLabel();
    labelInstrumentComments.setText("Instrument Comments ");
    labelInstrumentComments.setName("labelInstrumentComments");

    this.add(labelInstrumentComments, gridBagConstraints);

    gridBagConstraints = createGridBagConstraints(1, 2, GridBagConstraints.NORTHWEST, 1, 5, 0, 5);
    this.add(getTextFieldInstrumentComments(), gridBagConstraints);

    // If needed, place a label for the comments, instead of just a ?
    gridBagConstraints = createGridBagConstraints(2, 2, GridBagConstraints.NORTHWEST, 1, 5, 0, 5);
    // This label has no text until enableInstrumentComments sets it. The blue foreground marks it
    // as configuration text, not a field caption.
    configLabelInstrumentComments = new JLabel();
    configLabelInstrumentComments.setForeground(Color.BLUE);
    this.add(configLabelInstrumentComments, gridBagConstraints);

    gridBagConstraints = createGridBagConstraints(0, 3, GridBagConstraints.NORTHWEST, 1, 5, 0, 5);
    JLabel execTimeLabel = new JLabel("Execution Time");
    execTimeLabel.setName("execTimeLabel");
    this.add(execTimeLabel, gridBagConstraints);

    gridBagConstraints = createGridBagConstraints(1, 3, GridBagConstraints.NORTHWEST, 1, 5, 0, 5);
    this.add(getTextFieldExecutionTime(), gridBagConstraints);

    gridBagConstraints = createGridBagConstraints(2, 3, GridBagConstraints.NORTHWEST, 1, 5, 0, 5);
    this.add(getButtonExecTime(), gridBagConstraints);

    // The 20 pixel top inset applies to both cells of row 4, so the label and the combo box stay
    // aligned.
    gridBagConstraints = createGridBagConstraints(0, 4, GridBagConstraints.NORTHWEST, 20, 5, 0, 5);

    JLabel templLabel = new JLabel("TemplateType");
    templLabel.setName("templLabel");
    this.add(templLabel, gridBagConstraints);

    comboBoxTemplateType = new JComboBox();
    comboBoxTemplateType.setToolTipText("Select the template type");
    comboBoxTemplateType.setName("comboBoxTemplateType");

    gridBagConstraints = createGridBagConstraints(1, 4, GridBagConstraints.NORTHWEST, 20, 5, 0, 5);
    this.add(comboBoxTemplateType, gridBagConstraints);

    gridBagConstraints = createGridBagConstraints(0, 5, GridBagConstraints.NORTHWEST, 1, 5, 0, 5);

    JLabel template = new JLabel("Template");
    template.setName("template");

    this.add(template, gridBagConstraints);

    // Define List and ScrollPanel...
    listTemplate = new JList();
    listTemplate.setName("listTemplate");
    // Only one template can be selected at a time, so the add action always receives a single
    // template.
    listTemplate.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    listTemplate.setToolTipText("Select the template to add");
    // Seven rows fix the preferred height. That height is then copied into the minimum size, so
    // the list never collapses below seven rows when the window shrinks.
    listTemplate.setVisibleRowCount(7);
    JScrollPane scrollPaneTemplate = new JScrollPane(listTemplate);
    scrollPaneTemplate.setName("scrollPaneTemplate");
    scrollPaneTemplate.setMinimumSize(scrollPaneTemplate.getPreferredSize());
    gridBagConstraints = createGridBagConstraints(1, 5, GridBagConstraints.NORTHWEST, 1, 5, 0, 5);
    // createGridBagConstraints already sets these values for column 1. Setting them again here has
    // no further effect.
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

    this.add(scrollPaneTemplate, gridBagConstraints);
    gridBagConstraints = createGridBagConstraints(2, 5, GridBagConstraints.NORTHWEST, 1, 5, 0, 5);
    this.add(getPanelAddRemoveTemplate(), gridBagConstraints);
  }

  /**
   * This method initializes a gridBagLayout constraint
   * 
   * @return The GridBagConstraints object
   */
  private GridBagConstraints createGridBagConstraints(int x, int y, int anchor, int insetTop,
      int insetLeft, int insetBottom, int insetRight) {
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = x;
    gridBagConstraints.gridy = y;
    gridBagConstraints.anchor = anchor;
    gridBagConstraints.insets = new Insets(insetTop, insetLeft, insetBottom, insetRight);
    if (x == 1) {
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 1.0;
    }
    return gridBagConstraints;

  }

  /**
   * This method initialises panelAddRemoveTemplate. It has the add/delete buttons for the templates
   * in the file table.
   * 
   * @return JPanel
   */
  protected JPanel getPanelAddRemoveTemplate() {
    // Built only once. The add, delete and duplicate buttons exist only after this first call, so
    // getButtonAdd, getButtonDelete and getButtonDuplicate return null until then.
    if (panelAddRemoveTemplate == null) {
      panelAddRemoveTemplate = new JPanel();
      buttonDuplicate = new JButton("Duplicate");
      // Delete and duplicate start disabled because no template is selected yet. Add starts
      // enabled.
      buttonDuplicate.setEnabled(false);
      buttonAdd = new JButton("Add");
      buttonDelete = new JButton("Delete");
      buttonDelete.setEnabled(false);

      panelAddRemoveTemplate.setName("panelAddRemoveTemplate");
      buttonDuplicate.setName("btnDuplicate");
      buttonAdd.setName("btnAdd");
      buttonDelete.setName("btnDelete");

      // **************************************
      // Build the layout for this panel.
      // **************************************
      panelAddRemoveTemplate.setLayout(new GridBagLayout());
      GridBagConstraints gridBagConstraints;

      // The grid rows place Add at row 0, Duplicate at row 1 and Delete at row 2, whatever order
      // they are added in.
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);

      panelAddRemoveTemplate.add(buttonDuplicate, gridBagConstraints);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);

      panelAddRemoveTemplate.add(buttonAdd, gridBagConstraints);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);

      panelAddRemoveTemplate.add(buttonDelete, gridBagConstraints);
      // These constraints are built but never used by any add call.
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);

    }
    return panelAddRemoveTemplate;
  }

  /**
   * This method initialises textFieldODName which represents the name of the OB.
   * 
   * @return JTextField
   */
  protected JTextField getTextFieldODName() {
    if (textFieldODName == null) {
      textFieldODName = new JTextField();
      textFieldODName.setName("textFieldODName");
      textFieldODName.setColumns(32);
      textFieldODName.setHorizontalAlignment(SwingConstants.LEFT);
      textFieldODName.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
      // The focus check is given the same 32 character limit as the column width.
      textFieldODName.addFocusListener(new StringRangeCheck(textFieldODName, 32));
    }
    return textFieldODName;
  }

  /**
   * This method initialises textFieldUserComments which is a free field to insert user comments in
   * the OB.
   * 
   * @return JTextField
   */
  protected JTextField getTextFieldUserComments() {
    if (textFieldUserComments == null) {
      textFieldUserComments = new JTextField();
      textFieldUserComments.setName("textFieldUserComments");
      textFieldUserComments.setColumns(32);
      textFieldUserComments.setHorizontalAlignment(SwingConstants.LEFT);
      textFieldUserComments.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    }
    return textFieldUserComments;
  }

  /**
   * This method initialises textFieldInstrumentComments which is a free field for instrument
   * comments in the OB.
   * 
   * @return JTextField
   */
  protected JTextField getTextFieldInstrumentComments() {
    if (textFieldInstrumentComments == null) {
      textFieldInstrumentComments = new JTextField();
      textFieldInstrumentComments.setName("textFieldInstrumentComments");
      textFieldInstrumentComments.setColumns(32);
      textFieldInstrumentComments.setHorizontalAlignment(SwingConstants.LEFT);
      textFieldInstrumentComments.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    }
    return textFieldInstrumentComments;
  }

  /**
   * This method initialises textFieldExecutionTime which represents the estimation of how long it
   * will take to execute all the templates in the OB.
   * 
   * @return JTextField
   */
  protected JTextField getTextFieldExecutionTime() {
    if (textFieldExecutionTime == null) {
      textFieldExecutionTime = new JTextField();
      textFieldExecutionTime.setName("textFieldExecutionTime");
      // The execution time is computed, not typed. It is read only and disabled here, and
      // setEnabled keeps it disabled.
      textFieldExecutionTime.setEditable(false);
      textFieldExecutionTime.setEnabled(false);
      textFieldExecutionTime.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
      textFieldExecutionTime.setHorizontalAlignment(SwingConstants.LEFT);
      textFieldExecutionTime.setColumns(32);
    }
    return textFieldExecutionTime;
  }

  /**
   * This method initialises buttonExecTime which performs a calculation of the execution time.
   * 
   * @return JButton
   */
  protected JButton getButtonExecTime() {
    if (buttonExecTime == null) {
      buttonExecTime = new JButton();
      buttonExecTime.setName("buttonExecTime");
      buttonExecTime.setText("Recalculate");
    }
    return buttonExecTime;
  }

  /**
   * Button Add.
   * 
   * @return JButton
   */
  protected JButton getButtonAdd() {
    return buttonAdd;
  }

  /**
   * Button Delete.
   * 
   * @return JButton
   */
  protected JButton getButtonDelete() {
    return buttonDelete;
  }

  /**
   * Button Duplicate.
   * 
   * @return JButton
   */
  protected JButton getButtonDuplicate() {
    return buttonDuplicate;
  }

  /**
   * Combo box which represent the types of template.
   * 
   * @return JComboBox
   */
  protected JComboBox getComboBoxTemplateType() {
    return comboBoxTemplateType;
  }

  /**
   * List of templates.
   * 
   * @return JList
   */
  protected JList getListTemplate() {
    return listTemplate;
  }

  public JButton getButtonCalculateExecutionTime() {
    return buttonExecTime;
  }

  /**
   * Accepts a time in seconds and multiplies it by 1000 before passing it to
   * Convert.milliarcsecToDDMMSS. For example, 90 seconds becomes 90000. A null value is shown as
   * the formatting of zero.
   */
  public void setExecutionTime(Integer executionTimeInSecs) {
    if (executionTimeInSecs == null) {
      textFieldExecutionTime.setText(Convert.milliarcsecToDDMMSS(0L));
    } else {
      textFieldExecutionTime.setText(Convert.milliarcsecToDDMMSS(executionTimeInSecs.longValue() * 1000L));
    }
  }

  public JLabel getLabelInstrumentComments() {
    return labelInstrumentComments;
  }

  public JLabel getConfigLabelInstrumentComments() {
    return configLabelInstrumentComments;
  }

  @Override
  public void setEnabled(boolean enabled) {
    textFieldODName.setEnabled(enabled);
    textFieldUserComments.setEnabled(enabled);
    textFieldInstrumentComments.setEnabled(enabled);
    // This field is ALWAYS disabled, no matter what is desired to be set.
    textFieldExecutionTime.setEnabled(false);
    buttonExecTime.setEnabled(enabled);
    comboBoxTemplateType.setEnabled(enabled);
    listTemplate.setEnabled(enabled);
    buttonAdd.setEnabled(enabled);
    // This enables delete and duplicate no matter what is selected. Callers that care about the
    // selection must refresh the buttons afterwards.
    buttonDelete.setEnabled(enabled);
    buttonDuplicate.setEnabled(enabled);
  }
}
