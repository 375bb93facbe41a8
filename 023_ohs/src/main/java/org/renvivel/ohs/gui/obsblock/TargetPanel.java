/*
 * Builds a two-column Swing form for one target. createComponents makes the labels, nine text
 * fields and a class combo box with tooltips; buildPanel then puts each label in column 0 and its
 * input in column 1 of a GridBagLayout, one row per attribute. The constructor must store classes
 * and classTooltips before createComponents runs, because the combo box is built from them.
 * Callers reach the live widgets through the protected getters and the finished form through
 * getOuterPanel; TargetEditor installs documents, names, verifiers and adaptors on those widgets.
 * setEnabled toggles the ten inputs and leaves the labels as they are.
 */
package org.renvivel.ohs.gui.obsblock;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.renvivel.ohs.core.gui.widgets.ToolTipJComboBox;

/**
 * This class represents the GUI to define a target for an OBObservation Block.
 */
public class TargetPanel {
  // the outer panel
  private JPanel       outerPanel;

  // Studio widget list
  private JComboBox    comboBoxClass;
  private JLabel       labelClass;
  private JLabel       labelDec;
  private JLabel       labelDiffDec;
  private JLabel       labelDiffRA;
  private JLabel       labelEpoch;
  private JLabel       labelEquinox;
  private JLabel       labelName;
  private JLabel       labelPropDec;
  private JLabel       labelPropRA;
  private JLabel       labelRA;
  /**
   * These nine text fields and comboBoxClass are the ten inputs that setEnabled toggles;
   * buildPanel pairs each with one of the ten labels above.
   */
  private JTextField   textFieldDec;
  private JTextField   textFieldDiffRA;
  private JTextField   textFieldDiffDec;
  private JTextField   textFieldEpoch;
  private JTextField   textFieldEquinox;
  private JTextField   textFieldName;
  private JTextField   textFieldPropDec;
  private JTextField   textFieldPropRA;
  private JTextField   textFieldRA;

  // display classes
  private String[] classes;
  /**
   * Passed unchanged to ToolTipJComboBox together with classes; this class never reads it
   * otherwise.
   */
  private String[] classTooltips;

  /**
   * Order matters: the fields are assigned first, then the widgets are created, then laid out.
   * getOuterPanel therefore returns a complete panel as soon as construction ends; the JPanel that
   * buildPanel returns is not used here.
   */
  public TargetPanel(String[] classes, String[] classTooltips) {
    this.classes = classes;
    this.classTooltips = classTooltips;
    createComponents();
    buildPanel();
  }

  // instantiation of all widgets
  private void createComponents() {
    labelName = new JLabel();
    labelRA = new JLabel();
    labelDec = new JLabel();
    labelEquinox = new JLabel();
    labelEpoch = new JLabel();
    labelClass = new JLabel();
    labelPropRA = new JLabel();
    labelPropDec = new JLabel();
    textFieldName = new JTextField();
    textFieldRA = new JTextField();
    textFieldDec = new JTextField();
    textFieldEquinox = new JTextField();
    textFieldEpoch = new JTextField();
    textFieldPropRA = new JTextField();
    labelDiffRA = new JLabel();
    // Reads the classes and classTooltips fields, which is why the constructor assigns them before
    // calling createComponents.
    comboBoxClass = new ToolTipJComboBox(classes, classTooltips);
    labelDiffDec = new JLabel();
    textFieldPropDec = new JTextField();
    textFieldDiffRA = new JTextField();
    textFieldDiffDec = new JTextField();

    labelName.setText("Name");
    // Label names set here stay in place, whereas TargetEditor later renames the text fields and
    // combo box to its FID_* values.
    labelName.setName("labelName");
    labelRA.setText("Right Ascension");
    labelRA.setName("labelRA");
    labelDec.setText("Declination");
    labelDec.setName("labelDec");
    labelEquinox.setText("Equinox");
    labelEquinox.setName("labelEquinox");
    labelEpoch.setText("Epoch");
    labelEpoch.setName("labelEpoch");
    labelClass.setText("Class");
    labelClass.setName("labelClass");
    labelPropRA.setText("Proper Motion RA");
    labelPropRA.setName("labelPropRA");
    labelPropDec.setText("Proper Motion Dec");
    labelPropDec.setName("labelPropDec");
    // Thirty-two columns only sets the preferred width of the field; the limit on what can be
    // typed comes from the document that TargetEditor installs.
    textFieldName.setColumns(32);
    textFieldName.setName("textFieldName");
    // Adds a StringRangeCheck focus listener with the figure 32, the same figure TargetEditor
    // passes to LimitedCharsModel for this field.
    textFieldName.addFocusListener(new StringRangeCheck(textFieldName, 32));
    textFieldRA.setColumns(32);
    textFieldRA.setName("textFieldRA");
    textFieldDec.setColumns(32);
    textFieldDec.setName("textFieldDec");
    textFieldEquinox.setColumns(32);
    textFieldEquinox.setName("textFieldEquinox");
    textFieldEpoch.setColumns(32);
    textFieldEpoch.setName("textFieldEpoch");
    textFieldPropRA.setColumns(32);
    textFieldPropRA.setName("textFieldPropRA");
    labelDiffRA.setText("Diff. RA");
    labelDiffRA.setName("labelDiffRA");
    labelDiffDec.setText("Diff. Dec");
    labelDiffDec.setName("labelDiffDec");
    textFieldPropDec.setColumns(32);
    textFieldPropDec.setName("textFieldPropDec");
    textFieldDiffRA.setColumns(32);
    textFieldDiffRA.setName("textFieldDiffRA");
    textFieldDiffDec.setColumns(32);
    textFieldDiffDec.setName("textFieldDiffDec");
  }

  // build the panel
  private JPanel buildPanel() {
    // The form is built in a local variable and stored in outerPanel only after all ten rows have
    // been added.
    JPanel _outerPanel = new JPanel();
    _outerPanel.setLayout(new GridBagLayout());

    GridBagConstraints gridBagConstraints;

    // first row:
    // name
    int row = 0;
    // row starts at 0 and each later block adds 1, so the rows run 0 to 9: name, RA, Dec, equinox,
    // epoch, class, proper motion RA, proper motion Dec, diff RA, diff Dec. Moving a block changes
    // only the visual order. Every cell gets insets of 1 at the top and 5 on the right, and no
    // weights, so the grid stays at its preferred size in the top-left corner.
    gridBagConstraints = createGridBagConstraints(0, row, GridBagConstraints.NORTHWEST, 1, 0, 0,
        5);
    _outerPanel.add(labelName, gridBagConstraints);

    gridBagConstraints = createGridBagConstraints(1, row, GridBagConstraints.NORTHWEST, 1, 0, 0,
        5);
    _outerPanel.add(textFieldName, gridBagConstraints);

    // second row:
    // ra
    row++;
    gridBagConstraints = createGridBagConstraints(0, row, GridBagConstraints.NORTHWEST, 1, 0, 0,
        5);
    _outerPanel.add(labelRA, gridBagConstraints);

    gridBagConstraints = createGridBagConstraints(1, row, GridBagConstraints.NORTHWEST, 1, 0, 0,
        5);
    _outerPanel.add(textFieldRA, gridBagConstraints);

    // third row:
    // dec
    row++;
    gridBagConstraints = createGridBagConstraints(0, row, GridBagConstraints.NORTHWEST, 1, 0, 0,
        5);
    _outerPanel.add(labelDec, gridBagConstraints);

    gridBagConstraints = createGridBagConstraints(1, row, GridBagConstraints.NORTHWEST, 1, 0, 0,
        5);
    _outerPanel.add(textFieldDec, gridBagConstraints);

    // fourth row:
    // equinox
    row++;
    gridBagConstraints = createGridBagConstraints(0, row, GridBagConstraints.NORTHWEST, 1, 0, 0,
        5);
    _outerPanel.add(labelEquinox, gridBagConstraints);

    gridBagConstraints = createGridBagConstraints(1, row, GridBagConstraints.NORTHWEST, 1, 0, 0,
        5);
    _outerPanel.add(textFieldEquinox, gridBagConstraints);

    // fifth row:
    // epoch
    row++;
    gridBagConstraints = createGridBagConstraints(0, row, GridBagConstraints.NORTHWEST, 1, 0, 0,
        5);
    _outerPanel.add(labelEpoch, gridBagConstraints);

    gridBagConstraints = createGridBagConstraints(1, row, GridBagConstraints.NORTHWEST, 1, 0, 0,
        5);
    _outerPanel.add(textFieldEpoch, gridBagConstraints);

    // sixth row:
    // class
    row++;
    gridBagConstraints = createGridBagConstraints(0, row, GridBagConstraints.NORTHWEST, 1, 0, 0,
        5);
    _outerPanel.add(labelClass, gridBagConstraints);

    gridBagConstraints = createGridBagConstraints(1, row, GridBagConstraints.NORTHWEST, 1, 0, 0,
        5);
    // The combo box takes row 5, between epoch and the proper-motion rows.
    _outerPanel.add(comboBoxClass, gridBagConstraints);

    // seventh row:
    // propRa
    row++;
    gridBagConstraints = createGridBagConstraints(0, row, GridBagConstraints.NORTHWEST, 1, 0, 0,
        5);
    _outerPanel.add(labelPropRA, gridBagConstraints);

    gridBagConstraints = createGridBagConstraints(1, row, GridBagConstraints.NORTHWEST, 1, 0, 0,
        5);
    _outerPanel.add(textFieldPropRA, gridBagConstraints);

    // eighth row:
    // propDec
    row++;
    gridBagConstraints = createGridBagConstraints(0, row, GridBagConstraints.NORTHWEST, 1, 0, 0,
        5);
    _outerPanel.add(labelPropDec, gridBagConstraints);

    gridBagConstraints = createGridBagConstraints(1, row, GridBagConstraints.NORTHWEST, 1, 0, 0,
        5);
    _outerPanel.add(textFieldPropDec, gridBagConstraints);

    // ninth row:
    // diffRa
    row++;
    gridBagConstraints = createGridBagConstraints(0, row, GridBagConstraints.NORTHWEST, 1, 0, 0,
        5);
    _outerPanel.add(labelDiffRA, gridBagConstraints);

    gridBagConstraints = createGridBagConstraints(1, row, GridBagConstraints.NORTHWEST, 1, 0, 0,
        5);
    _outerPanel.add(textFieldDiffRA, gridBagConstraints);

    // tenth row:
    // diffDec
    row++;
    gridBagConstraints = createGridBagConstraints(0, row, GridBagConstraints.NORTHWEST, 1, 0, 0,
        5);
    _outerPanel.add(labelDiffDec, gridBagConstraints);

    gridBagConstraints = createGridBagConstraints(1, row, GridBagConstraints.NORTHWEST, 1, 0, 0,
        5);
    _outerPanel.add(textFieldDiffDec, gridBagConstraints);

    // From here on getOuterPanel stops returning null.
    outerPanel = _outerPanel;
    return outerPanel;
  }

  // creates a GridBagConstraints object with the given x, y and anchor. The insets are calculated
  // according to top, left, bottom, right
  private GridBagConstraints createGridBagConstraints(int x, int y, int anchor, int top, int left,
      int bottom, int right) {
    // Each call makes a new constraints object, so no two cells share one. gridwidth, gridheight,
    // weights and fill keep their GridBagConstraints defaults. Example: (1, 2, NORTHWEST, 1, 0, 0,
    // 5) puts a widget in column 1, row 2, with 1 pixel above it and 5 to its right.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = x;
    gridBagConstraints.gridy = y;
    gridBagConstraints.anchor = anchor;
    gridBagConstraints.insets = new Insets(top, left, bottom, right);
    return gridBagConstraints;
  }

  /**
   * Get the actual panel.
   */
  protected JPanel getOuterPanel() {
    // TargetEditor adds this panel to its own GridBagLayout; until buildPanel has run it is null.
    return outerPanel;
  }

  /**
   * getComboBoxClass.
   */
  protected JComboBox getComboBoxClass() {
    // The getters return the widgets themselves, not copies, so setDocument, setName and register
    // calls made by TargetEditor act on the components that are shown in this form.
    return comboBoxClass;
  }

  /**
   * getTextFieldDec.
   */
  protected JTextField getTextFieldDec() {
    return textFieldDec;
  }

  /**
   * getTextFieldDiffDec.
   */
  protected JTextField getTextFieldDiffDec() {
    return textFieldDiffDec;
  }

  /**
   * getTextFieldDiffRA.
   */
  protected JTextField getTextFieldDiffRA() {
    return textFieldDiffRA;
  }

  /**
   * getTextFieldEpoch.
   */
  protected JTextField getTextFieldEpoch() {
    return textFieldEpoch;
  }

  /**
   * getTextFieldEquinox.
   */
  protected JTextField getTextFieldEquinox() {
    return textFieldEquinox;
  }

  /**
   * getTextFieldName.
   */
  protected JTextField getTextFieldName() {
    return textFieldName;
  }

  /**
   * getTextFieldPropDec.
   */
  protected JTextField getTextFieldPropDec() {
    return textFieldPropDec;
  }

  /**
   * getTextFieldPropRA.
   */
  protected JTextField getTextFieldPropRA() {
    return textFieldPropRA;
  }

  /**
   * getTextFieldRA.
   */
  protected JTextField getTextFieldRA() {
    return textFieldRA;
  }

  /**
   * Enables or disables all input widgets of the panel.
   */
  public void setEnabled(boolean enabled) {
    // TargetEditor.setEnabled delegates here. The labels and outerPanel are not touched, so they
    // look the same whether the inputs are enabled or disabled.
    comboBoxClass.setEnabled(enabled);
    textFieldDec.setEnabled(enabled);
    textFieldDiffRA.setEnabled(enabled);
    textFieldDiffDec.setEnabled(enabled);
    textFieldEpoch.setEnabled(enabled);
    textFieldEquinox.setEnabled(enabled);
    textFieldName.setEnabled(enabled);
    textFieldPropDec.setEnabled(enabled);
    textFieldPropRA.setEnabled(enabled);
    textFieldRA.setEnabled(enabled);
  }
}
