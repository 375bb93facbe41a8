package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.renvivel.ohs.core.docview.gui.DocView;
import org.renvivel.ohs.core.gui.models.BoNameModel;
import org.renvivel.ohs.core.gui.models.FloatRangeModel;
import org.renvivel.ohs.core.gui.models.IntRangeModel;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentConstraintMetaData;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.Config;

/**
 * Displays the attributes of a ConstraintSet.
 * 
 * The fields besides the name are built from the constraint configuration of
 * the selected instrument.
 */
public class CSView extends ObjectView implements PropertyChangeListener {

  private ConstraintSet currentCS_;

  private DocView fieldName_;

  private DocView fieldSkyTransparency_;

  private DocView fieldAirmass_;

  private DocView fieldFLI_;

  private DocView fieldMoonAngularDistance_;

  private DocView fieldSeeing_;

  private DocView fieldTelTemp_;

  private DocView fieldStrehlRatio_;

  private boolean createGUI = false;

  private JPanel leftCol1;

  private JPanel leftCol2;

  private JPanel rightCol1;

  private JPanel rightCol2;

  private HashMap<String, DocView> docViewList = new HashMap<String, DocView>();

  private String instrument_;

  private float ipVersion_ = 0.0f;

  /**
   * Builds the empty two column layout; the fields are added by createGUI.
   */
  public CSView() {
    // Labels sit in the WEST columns at their preferred width and the fields fill the CENTER
    // columns, so each half reads as label and field side by side.
    setLayout(new BorderLayout());

    // One row with any number of columns: the two panels added below split the width evenly.
    GridLayout experimentLayout = new GridLayout(1, 0);
    JPanel mainRow = new JPanel(experimentLayout);
    this.add(mainRow, BorderLayout.NORTH);

    JPanel leftPanel = new JPanel();
    JPanel rightPanel = new JPanel();

    leftPanel.setLayout(new BorderLayout());
    rightPanel.setLayout(new BorderLayout());

    mainRow.add(leftPanel);
    mainRow.add(rightPanel);

    leftCol1 = new JPanel();
    leftCol2 = new JPanel();
    leftCol1.setLayout(new GridLayout(0, 1));
    leftCol2.setLayout(new GridLayout(0, 1));
    leftPanel.add(leftCol1, BorderLayout.WEST);
    leftPanel.add(leftCol2, BorderLayout.CENTER);

    rightCol1 = new JPanel();
    rightCol2 = new JPanel();
    rightCol1.setLayout(new GridLayout(0, 1));
    rightCol2.setLayout(new GridLayout(0, 1));
    rightPanel.add(rightCol1, BorderLayout.WEST);
    rightPanel.add(rightCol2, BorderLayout.CENTER);

    // Starts disabled with no constraint set; setObject(null) leaves it that way.
    this.setEnabled(false);

    this.setObject((ConstraintSet) null);
  }

  /**
   * Sets the enable status of the individual components. Fields whose
   * instrument constraint has a PAF keyword other than "None" or "none" stay disabled.
   */
  @Override
  public void setEnabled(boolean enable) {
    super.setEnabled(enable);

    // This should always be allowed.
    if (fieldName_ != null) {
      fieldName_.setEnabled(enable);
    }

    Instrument inst = null;
    InstrumentConstraintConfig[] instConfig = null;
    if (InstrumentList.getInstance() != null && currentCS_ != null && instrument_ != null) {

      inst = InstrumentList.getInstance().getInstrument(instrument_, ipVersion_);
      instConfig = inst.getCsConfList();
    }

    // Keys are constraint names, which double as the property names bound in setObject and are
    // matched against the configuration names here.
    Set<String> set = docViewList.keySet();
    Iterator<String> iterator = set.iterator();
    while (iterator.hasNext()) {
      String property = iterator.next().toString();

      // Apply the requested state first, then disable the field again if the
      // corresponding instrument constraint has a PAF keyword.

      DocView item = docViewList.get(property);
      item.setEnabled(enable);
      if (inst != null) {
        for (int i = 0; i < instConfig.length; i++) {

          if (!instConfig[i].getPafKeyword().equalsIgnoreCase("none")) {
            if (property.equals(instConfig[i].getName())) {
              item.setEnabled(false);
            }
          }
        }
      }
    }
  }

  @Override
  public void propertyChange(PropertyChangeEvent ev) {

    // Any property change on the constraint set re-checks whether it may still be edited.
    this.setEnabled(isAllowedToModify(currentCS_));
  }

  @Override
  public BusinessObject getObject() {
    return currentCS_;
  }

  @Override
  public void setObject(BusinessObject newCS) {
    setObject((ConstraintSet) newCS);
  }

  /**
   * 
   * @param cs
   *          The constraint set to show.
   * @param recreateGUI
   *          if true the fields are rebuilt for the given instrument first.
   * @param instrument
   *          the instrument whose constraint configuration is used.
   * @param ipVersion
   *          the instrument package version.
   */
  public void setObject(ConstraintSet cs, boolean recreateGUI, String instrument, float ipVersion) {
    // Passing the constraint set already shown returns here, so the fields are not rebuilt even if
    // instrument or version differ.
    if (cs == currentCS_) {
      return;
    }

    if (recreateGUI) {
      createGUI(cs, instrument, ipVersion);
    }

    this.setObject(cs);
  }

  /**
   * Set the constraint set shown by the view.
   * 
   * @param cs
   *          the constraint set, or null to show nothing.
   */
  public void setObject(ConstraintSet cs) {
    // Detaching must happen before currentCS_ is replaced, because removeDocViewListeners works on
    // currentCS_.
    if (currentCS_ != null) {
      currentCS_.removePropertyChangeListener(this);
      this.removeDocViewListeners();
    }

    currentCS_ = cs;

    // Runs after the assignment because setEnabled reads currentCS_ and the instrument
    // configuration.
    this.setEnabled(cs != null && !cs.isCheckedIn());

    if (currentCS_ != null) {
      // fieldName_ is only created by createGUI, so a non-null set needs createGUI to have run
      // first.
      fieldName_.setObjectProperty(cs, "Name");
      currentCS_.addPropertyChangeListener(this);
      currentCS_.addPropertyChangeListener(fieldName_);
      Set<String> set = docViewList.keySet();
      Iterator<String> iterator = set.iterator();
      while (iterator.hasNext()) {
        String property = iterator.next().toString();
        DocView item = docViewList.get(property);

        item.setObjectProperty(cs, property);
        currentCS_.addPropertyChangeListener(item);
      }

      fieldName_.requestFocus();
    }
  }

  /**
   * Detaches the name and field views from the current constraint set.
   */
  private void removeDocViewListeners() {

    docViewList.keySet();
    Set<String> set = docViewList.keySet();
    Iterator<String> iterator = set.iterator();
    currentCS_.removePropertyChangeListener(fieldName_);
    while (iterator.hasNext()) {
      DocView item = docViewList.get(iterator.next());

      currentCS_.removePropertyChangeListener(item);
    }

  }

  public boolean isCreateGUI() {
    return createGUI;
  }

  public void setCreateGUI(boolean b) {
    createGUI = b;
  }

  /**
   * 
   * Read the constraint configuration of the given instrument and add a field
   * for each constraint to the gui.
   * 
   */
  public void createGUI(ConstraintSet cs, String instrument, float ipVersion) {

    instrument_ = instrument;
    ipVersion_ = ipVersion;

    // Free the old listeners.
    if (currentCS_ != null) {
      // Must run before docViewList is cleared, since it walks the map to find the views to
      // detach.
      this.removeDocViewListeners();
    }

    leftCol1.removeAll();
    leftCol2.removeAll();
    rightCol1.removeAll();
    rightCol2.removeAll();

    docViewList.clear();

    Instrument inst = InstrumentList.getInstance().getInstrument(instrument, ipVersion);

    InstrumentConstraintConfig[] instConfig = inst.getCsConfList();

    JLabel lab;
    JTextField tf;

    lab = new JLabel("Name: ");
    lab.setHorizontalAlignment(SwingConstants.RIGHT);
    leftCol1.add(lab);
    // The column count sizes the name field to the configured maximum name length.
    tf = new JTextField(Config.getCfg().getMaxNameLength());
    tf.setDocument(new BoNameModel());
    fieldName_ = new DocView(tf);
    leftCol2.add(fieldName_);

    // Now place the other CS fields in a two column grid.
    for (int i = 0; i < instConfig.length; i++) {

      lab = new JLabel(instConfig[i].getLabel() + ": ");

      InstrumentConstraintMetaData metaData = instConfig[i].getMetaData();
      String type = metaData.getBaseType();

      // Only integer, float and multi-valued string entries get a field, so only they get a
      // label.
      if (type.equals("integer") || type.equals("float")
          || (type.equals("string") && metaData.getAllowedValues().length > 1)) {
        placeLabel(lab, i);
      }

      if (type.equals("integer")) {
        tf = new JTextField();

        // The casts truncate, so a configured bound of 1.9 becomes 1.
        int minInclusive = (int) metaData.getMinInclusive();
        int maxInclusive = (int) metaData.getMaxInclusive();
        tf.setDocument(new IntRangeModel(metaData.getPattern(), minInclusive, maxInclusive));
        tf.setToolTipText(
            " Enter value between range : " + minInclusive + ".." + maxInclusive);
        DocView docView = new DocView(tf);
        docViewList.put(instConfig[i].getName(), docView);
        placeComponent(i, docView);
        if (!instConfig[i].getPafKeyword().equals("none")) {
          docView.setEnabled(false);
        }
      }

      if (type.equals("float")) {
        tf = new JTextField();

        float minInclusive = (float) metaData.getMinInclusive();
        float maxInclusive = (float) metaData.getMaxInclusive();
        tf.setDocument(new FloatRangeModel(metaData.getPattern(), minInclusive, maxInclusive));
        tf.setToolTipText(
            " Enter value between range : " + minInclusive + ".." + maxInclusive);

        DocView docView = new DocView(tf);
        docViewList.put(instConfig[i].getName(), docView);
        placeComponent(i, docView);
        if (!instConfig[i].getPafKeyword().equals("none")) {
          docView.setEnabled(false);
        }
      }

      if (type.equals("string")) {
        // Only strings with more than one allowed value get a combo box.
        if (metaData.getAllowedValues().length > 1) {

          JComboBox b = new JComboBox(metaData.getAllowedValues());
          DocView docView = new DocView(b);
          docViewList.put(instConfig[i].getName(), docView);
          if (!instConfig[i].getPafKeyword().equals("none")) {
            docView.setEnabled(false);
          }
          placeComponent(i, docView);
        }
      }
    }
  }

  /**
   * Index 0 and even indices go right, odd indices go left, below the name row. With four
   * constraints, the left column holds Name, 1 and 3, and the right holds 0 and 2. placeComponent
   * must use the same rule so each label stays level with its field.
   */
  private void placeLabel(JLabel lab, int i) {
    if (i == 0) {
      rightCol1.add(lab);
    } else {
      if (i % 2 == 0) {
        rightCol1.add(lab);
      } else {
        leftCol1.add(lab);
      }
    }
  }

  private void placeComponent(int i, DocView docView) {
    if (i == 0) {
      rightCol2.add(docView);
    } else {
      if (i % 2 == 0) {
        rightCol2.add(docView);
      } else {
        leftCol2.add(docView);
      }
    }
  }

}
