/*
 * Builds a Swing form of visibility settings and copies its values into an OrangModel. The
 * constructor calls createPanel, which sets the widget texts and action commands, puts each
 * Inactive/Active radio pair into its own button group, places one setting per row on a
 * GridBagLayout, and then calls initializePanel to give the spinners their ranges and choose the
 * defaults. All state lives in the panel's widgets: isReady checks that each of the seven groups
 * has a selection, getValidationString returns the message left by a failed check, and updateModel
 * reads the spinners and the Active buttons into the model. The getters hand out the live widgets
 * so other code can read or drive them.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.renvivel.ohs.core.gui.widgets.OHSButtonGroup;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.phase2.orang.OrangModel;

public class OBVisibilityPanel extends JPanel 
{
  /**
   * createPanel adds one Inactive/Active pair to each group, and isReady asks each group for its
   * current selection.
   */
  private OHSButtonGroup buttongroupFLI = new OHSButtonGroup("buttongroupFli");
  private OHSButtonGroup buttongroupMoonA = new OHSButtonGroup("buttongroupMoonA");
  private OHSButtonGroup buttongroupMoonD = new OHSButtonGroup("buttongroupMoonD");
  private OHSButtonGroup buttongroupSidTimeInt = new OHSButtonGroup("buttongroupSidTime");
  private OHSButtonGroup buttongroupSun = new OHSButtonGroup("buttongroupSun");
  private OHSButtonGroup buttongroupTimeInt =new OHSButtonGroup("buttongroupTimeInt");
  private OHSButtonGroup buttongroupZenith =new OHSButtonGroup("zenithSelectionGroup");
  private JLabel labelAirmass = new JLabel();
  private JLabel labelFLI = new JLabel();
  private JLabel labelMoonAngle = new JLabel();
  private JLabel labelMoonDistance = new JLabel();
  private JLabel labelSunAngle = new JLabel();
  private JLabel labelToleranceAirmass = new JLabel();
  private JLabel labelToleranceFLI = new JLabel();
  private JLabel labelToleranceMoonAngle = new JLabel();
  private JLabel labelToleranceMoonDistance = new JLabel();
  private JLabel labelToleranceSunAngle = new JLabel();
  private JRadioButton radioButtonActiveFLI = new JRadioButton();
  private JRadioButton radioButtonActiveMoonAngle = new JRadioButton();
  private JRadioButton radioButtonActiveMoonDistance = new JRadioButton();
  private JRadioButton radioButtonActiveSidTimeInt = new JRadioButton();
  private JRadioButton radioButtonActiveSunAngle = new JRadioButton();
  private JRadioButton radioButtonActiveTimeInterval = new JRadioButton();
  private JRadioButton radioButtonActiveZenith = new JRadioButton();
  private JRadioButton radioButtonInactiveFLI = new JRadioButton();
  private JRadioButton radioButtonInactiveMoonAngle = new JRadioButton();
  private JRadioButton radioButtonInactiveMoonDistance = new JRadioButton();
  private JRadioButton radioButtonInactiveSidTimeInt =new JRadioButton();
  private JRadioButton radioButtonInactiveSunAngle = new JRadioButton();
  private JRadioButton radioButtonInactiveTimeInterval = new JRadioButton();
  private JRadioButton radioButtonInactiveZenith = new JRadioButton();
  /**
   * The ranges and starting values of these spinners are set only in initializePanel; until then
   * each one has the model that a new JSpinner gets by default.
   */
  private JSpinner spinnerToleranceAirmass = new JSpinner();
  private JSpinner spinnerToleranceFLI = new JSpinner();
  private JSpinner spinnerToleranceMoonAngle = new JSpinner();
  private JSpinner spinnerToleranceMoonDistance = new JSpinner();
  private JSpinner spinnerToleranceSunAngle = new JSpinner();
  private JLabel labelTimeInterval = new JLabel();
  private JLabel labelSidTimeInterval = new JLabel();
  private JLabel labelZenith = new JLabel();

  //a validation string
  private String valString;

  /**
   * All construction work happens in createPanel, so the panel is laid out and its defaults are
   * chosen by the time the constructor returns.
   */
  public OBVisibilityPanel()
  {
    createPanel();
  }

  /**
   * Configures every widget first and adds them to the panel afterwards, then returns this panel
   * itself rather than a new one, so callers can use the result directly as a JPanel. It ends with
   * initializePanel, which makes the default selections only after every button is in its group
   * and on the panel.
   */
  public JPanel createPanel( )
  {  
    GridBagLayout gridBagLayout = new GridBagLayout( );

    //top level layout
    this.setLayout( gridBagLayout );

    // Airmass has a value and a unit label but no Inactive/Active pair, so it has no group and no
    // on/off flag.
    labelAirmass.setName( "labelAirmass" );
    labelAirmass.setText( "Airmass" );

    spinnerToleranceAirmass.setName( "spinnerToleranceAirmass" );

    labelToleranceAirmass.setName( "labelToleranceAirmass" );
    labelToleranceAirmass.setText( "% tolerance" );

    labelSunAngle.setName( "labelSunAngle" );
    labelSunAngle.setText( "Sun Max Elevation" );
    // The tooltip describes the value as a maximum elevation below the horizon, which fits the
    // negative default of -18 that initializePanel gives the sun spinner.
    labelSunAngle.setToolTipText("Maximum Elevation Below Horizon");

    // Every group uses the same two action commands, so a group's selected model reports
    // "Inactive" or "Active" but not which setting it belongs to.
    radioButtonInactiveSunAngle.setActionCommand( "Inactive" );
    radioButtonInactiveSunAngle.setName( "radioButtonInactiveSunAngle" );
    radioButtonInactiveSunAngle.setText( "Inactive" );
    buttongroupSun.add(radioButtonInactiveSunAngle);

    //active
    radioButtonActiveSunAngle.setActionCommand( "Active" );
    radioButtonActiveSunAngle.setName( "radioButtonActiveSunAngle" );
    radioButtonActiveSunAngle.setText( "Active" );
    buttongroupSun.add(radioButtonActiveSunAngle);

    spinnerToleranceSunAngle.setName( "spinnerToleranceSunAngle" );

    labelToleranceSunAngle.setName( "labelToleranceSunAngle" );
    labelToleranceSunAngle.setText( "degrees" );

    labelFLI.setName( "labelFLI" );
    labelFLI.setText( "FLI" );

    radioButtonInactiveFLI.setActionCommand( "Inactive" );
    radioButtonInactiveFLI.setName( "radioButtonInactiveFLI" );
    radioButtonInactiveFLI.setText( "Inactive" );
    buttongroupFLI.add(radioButtonInactiveFLI);

    radioButtonActiveFLI.setActionCommand( "Active" );
    radioButtonActiveFLI.setName( "radioButtonActiveFLI" );
    radioButtonActiveFLI.setText( "Active" );
    buttongroupFLI.add(radioButtonActiveFLI);

    spinnerToleranceFLI.setName( "spinnerToleranceFLI" );

    labelToleranceFLI.setName( "labelToleranceFLI" );
    labelToleranceFLI.setText( "% tolerance" );

    labelMoonDistance.setText( "Moon Distance" );

    radioButtonInactiveMoonDistance.setActionCommand( "Inactive" );
    radioButtonInactiveMoonDistance.setName( "radioButtonInactiveMoonDistance" );
    radioButtonInactiveMoonDistance.setText( "Inactive" );
    buttongroupMoonD.add(radioButtonInactiveMoonDistance);

    radioButtonActiveMoonDistance.setActionCommand( "Active" );
    radioButtonActiveMoonDistance.setName( "radioButtonActiveMoonDistance" );
    radioButtonActiveMoonDistance.setText( "Active" );
    buttongroupMoonD.add(radioButtonActiveMoonDistance);

    spinnerToleranceMoonDistance.setName( "spinnerToleranceMoonDistance" );

    labelToleranceMoonDistance.setName( "labelToleranceMoonDistance" );
    labelToleranceMoonDistance.setText( "% tolerance" );

    labelMoonAngle.setName( "labelMoonAngle" );
    labelMoonAngle.setText( "Moon Elevation" );

    radioButtonInactiveMoonAngle.setActionCommand( "Inactive" );
    radioButtonInactiveMoonAngle.setName( "radioButtonInactiveMoonAngle" );
    radioButtonInactiveMoonAngle.setText( "Inactive" );
    buttongroupMoonA.add(radioButtonInactiveMoonAngle);

    radioButtonActiveMoonAngle.setActionCommand( "Active" );
    radioButtonActiveMoonAngle.setName( "radioButtonActiveMoonAngle" );
    radioButtonActiveMoonAngle.setText( "Active" );
    buttongroupMoonA.add(radioButtonActiveMoonAngle);

    spinnerToleranceMoonAngle.setName( "spinnerToleranceMoonAngle" );

    labelToleranceMoonAngle.setName( "labelToleranceMoonAngle" );
    labelToleranceMoonAngle.setText( "degrees" );

    // The time interval and sidereal time interval rows have only their radio pairs; this panel
    // holds no interval values for them.
    labelTimeInterval.setText( "Time Interval" );
    labelTimeInterval.setToolTipText("User Defined Time Interval");

    radioButtonInactiveTimeInterval.setActionCommand( "Inactive" );
    radioButtonInactiveTimeInterval.setName( "radioButtonInactiveTimeInterval" );
    radioButtonInactiveTimeInterval.setText( "Inactive" );
    buttongroupTimeInt.add(radioButtonInactiveTimeInterval);

    radioButtonActiveTimeInterval.setActionCommand( "Active" );
    radioButtonActiveTimeInterval.setName( "radioButtonActiveTimeInterval" );
    radioButtonActiveTimeInterval.setText( "Active" );
    buttongroupTimeInt.add(radioButtonActiveTimeInterval);

    labelSidTimeInterval.setText( "Sidereal Time Interval" );
    labelSidTimeInterval.setToolTipText("User Defined Time Interval");

    radioButtonInactiveSidTimeInt.setActionCommand( "Inactive" );
    radioButtonInactiveSidTimeInt.setName( "radioButtonInactiveSidTimeInt" );
    radioButtonInactiveSidTimeInt.setText( "Inactive" );
    buttongroupSidTimeInt.add(radioButtonInactiveSidTimeInt);

    radioButtonActiveSidTimeInt.setActionCommand( "Active" );
    radioButtonActiveSidTimeInt.setName( "radioButtonActiveSidTimeInt" );
    radioButtonActiveSidTimeInt.setText( "Active" );
    buttongroupSidTimeInt.add(radioButtonActiveSidTimeInt);

    // add the zenith avoidance angle checkbox and constraint tooltip
    labelZenith.setText( "Zenith Avoidance" );
    // The constraint value is read from the application config once, while the panel is built, and
    // joined into the tooltip text, so a later change to that config entry does not show in a
    // panel that already exists.
    labelZenith.setToolTipText("Telescope avoidance angle:"+
    						AppConfig.getAppConfig().getValue("TELESCOPE.ELEVATION.CONSTRAINT")+" degrees");

    radioButtonInactiveZenith.setActionCommand( "Inactive" );
    radioButtonInactiveZenith.setName( "radioButtonInactiveZenith" );
    radioButtonInactiveZenith.setText( "Inactive" );
    buttongroupZenith.add(radioButtonInactiveZenith);

    radioButtonActiveZenith.setActionCommand( "Active" );
    radioButtonActiveZenith.setName( "radioButtonActiveZenith" );
    radioButtonActiveZenith.setText( "Active" );
    buttongroupZenith.add(radioButtonActiveZenith);


    //add the components
    int currentRowWidget = 1;
    // Each setting takes one row: the first two arguments to getGridBagConstraints step across
    // columns 0 to 4 and down rows held in currentRowWidget, which starts at 1, so row 0 stays
    // empty. For example, the FLI row is row 2, with its label in column 0, its buttons in columns
    // 1 and 2, its spinner in column 3 and its unit label in column 4.
    GridBagConstraints gridBagConstraints;
    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 0,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(labelAirmass,gridBagConstraints);

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 1,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    // Only the spinners get horizontal fill, so each one stretches to the width of its column.
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    // The airmass row has no radio buttons, so its spinner sits in column 1 and its unit label in
    // column 2, sharing columns with the Inactive and Active buttons of the other rows.
    this.add(spinnerToleranceAirmass,gridBagConstraints);

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 2,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(labelToleranceAirmass,gridBagConstraints);
    // The row counter goes up once after each setting; every add must use the current count, or
    // two settings would land on the same row.
    currentRowWidget++;

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 0,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(labelFLI,gridBagConstraints);

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 1,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(radioButtonInactiveFLI,gridBagConstraints);
    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 2,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(radioButtonActiveFLI,gridBagConstraints);
   

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 3,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    this.add(spinnerToleranceFLI,gridBagConstraints);

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 4,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(labelToleranceFLI,gridBagConstraints);
    currentRowWidget++;

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 0,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(labelMoonDistance,gridBagConstraints);

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 1,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(radioButtonInactiveMoonDistance,gridBagConstraints);
    
    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 2,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(radioButtonActiveMoonDistance,gridBagConstraints);

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 3,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    this.add(spinnerToleranceMoonDistance,gridBagConstraints);

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 4,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(labelToleranceMoonDistance,gridBagConstraints);
    currentRowWidget++;
  

    // The sun row appears below moon distance even though its widgets are configured earlier; the
    // row numbers passed here, not the setup order, decide the layout.
    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 0,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(labelSunAngle,gridBagConstraints);

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 1,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(radioButtonInactiveSunAngle,gridBagConstraints);

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 2,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(radioButtonActiveSunAngle,gridBagConstraints);

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 3,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    this.add(spinnerToleranceSunAngle,gridBagConstraints);

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 4,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(labelToleranceSunAngle,gridBagConstraints);
    currentRowWidget++;


    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 0,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(labelMoonAngle,gridBagConstraints);

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 1,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(radioButtonInactiveMoonAngle,gridBagConstraints);

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 2,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(radioButtonActiveMoonAngle,gridBagConstraints);

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 3,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    this.add(spinnerToleranceMoonAngle,gridBagConstraints);

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 4,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(labelToleranceMoonAngle,gridBagConstraints);
    currentRowWidget++;


    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 0,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(labelTimeInterval,gridBagConstraints);

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 1,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(radioButtonInactiveTimeInterval,gridBagConstraints);
    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 2,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(radioButtonActiveTimeInterval,gridBagConstraints);
    // The interval rows fill only columns 0 to 2.
    currentRowWidget++;

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 0,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(labelSidTimeInterval,gridBagConstraints);

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 1,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(radioButtonInactiveSidTimeInt,gridBagConstraints);
    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 2,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(radioButtonActiveSidTimeInt,gridBagConstraints);
    currentRowWidget++;

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 0,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(labelZenith,gridBagConstraints);

    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 1,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    this.add(radioButtonInactiveZenith,gridBagConstraints);
    gridBagConstraints = OrangGUICommon.getGridBagConstraints( 2,currentRowWidget , GridBagConstraints.WEST , 1 , 5, 0, 0 );
    // Zenith avoidance is row 8, the last row, so the counter is not advanced after it.
    this.add(radioButtonActiveZenith,gridBagConstraints);

    initializePanel();

    return this;
  }

  /**
   * Gives each spinner its model and range and selects a default button in every group.
   */
  protected void initializePanel()
  {
    // Each spinner gets its own model object, since a shared model would tie their values
    // together. The percentage tolerances run from 0 to 100 in steps of 1 and start at 0.
    SpinnerNumberModel nModel = new SpinnerNumberModel(0,0,100,1);
    spinnerToleranceAirmass.setModel(nModel);

    nModel = new SpinnerNumberModel(0,0,100,1);
    spinnerToleranceFLI.setModel(nModel);

    nModel = new SpinnerNumberModel(0,0,100,1);
    spinnerToleranceMoonDistance.setModel(nModel);

    // Elevation values are in degrees from -180 to 180. The sun starts at -18, so if the user
    // changes nothing, updateModel passes -18 to setSunAngleDegree.
    nModel = new SpinnerNumberModel(0,-180,180,1);
    spinnerToleranceMoonAngle.setModel(nModel);

    nModel = new SpinnerNumberModel(-18,-180,180,1);
    spinnerToleranceSunAngle.setModel(nModel);

    // Every group except the two time intervals defaults to Active.
    radioButtonActiveFLI.setSelected(true);
    radioButtonActiveMoonDistance.setSelected(true);
    radioButtonActiveSunAngle.setSelected(true);
    radioButtonActiveMoonAngle.setSelected(true);
    radioButtonInactiveTimeInterval.setSelected(true);
    radioButtonInactiveSidTimeInt.setSelected(true);
    radioButtonActiveZenith.setSelected(true);

    //initialize coherently with the default value
    radioButtonActiveFLI.doClick();
    // setSelected above changes the selection without firing action events, while doClick fires
    // them, so any action listeners attached to these buttons elsewhere run once for the default
    // choice. Clicking a radio button that is already selected leaves it selected.
    radioButtonActiveMoonDistance.doClick();
    radioButtonActiveSunAngle.doClick();
    radioButtonActiveMoonAngle.doClick();
    radioButtonInactiveTimeInterval.doClick();
    radioButtonInactiveSidTimeInt.doClick();
    radioButtonActiveZenith.doClick();

  }

  /**
   * The getters return the live widgets, not copies, so a caller that selects a button changes
   * what the panel shows and what updateModel later reads.
   */
  public JRadioButton getRadioButtonActiveFLI(){
    return radioButtonActiveFLI;
  }
  public JRadioButton getRadioButtonActiveMoonAngle(){
    return radioButtonActiveMoonAngle;
  }
  public JRadioButton getRadioButtonActiveMoonDistance(){
    return radioButtonActiveMoonDistance;
  }
  public JRadioButton getRadioButtonActiveSidTimeInt(){
    return radioButtonActiveSidTimeInt;
  }
  public JRadioButton getRadioButtonActiveSunAngle(){
    return radioButtonActiveSunAngle;
  }
  public JRadioButton getRadioButtonActiveTimeInterval(){
    return radioButtonActiveTimeInterval;
  }
  public JRadioButton getRadioButtonActiveZenith(){
    return radioButtonActiveZenith;
  }
  public JRadioButton getRadioButtonInactiveFLI(){
    return radioButtonInactiveFLI;
  }
  public JRadioButton getRadioButtonInactiveMoonAngle(){
    return radioButtonInactiveMoonAngle;
  }
  public JRadioButton getRadioButtonInactiveMoonDistance(){
    return radioButtonInactiveMoonDistance;
  }
  public JRadioButton getRadioButtonInactiveSidTimeInt(){
    return radioButtonInactiveSidTimeInt;
  }
  public JRadioButton getRadioButtonInactiveSunAngle(){
    return radioButtonInactiveSunAngle;
  }
  public JRadioButton getRadioButtonInactiveTimeInterval(){
    return radioButtonInactiveTimeInterval;
  }
  public JRadioButton getRadioButtonInactiveZenith(){
    return radioButtonInactiveZenith;
  }

  /**
   * A caller that replaces a spinner's model must keep whole-number values in it, because
   * updateModel parses each value's text with new Integer and a value such as "5.0" would throw
   * NumberFormatException.
   */
  public JSpinner getSpinnerToleranceAirmass() {
    return spinnerToleranceAirmass;
  }
  public JSpinner getSpinnerToleranceFLI() {
    return spinnerToleranceFLI;
  }
  public JSpinner getSpinnerToleranceMoonAngle() {
    return spinnerToleranceMoonAngle;
  }
  public JSpinner getSpinnerToleranceMoonDistance() {
    return spinnerToleranceMoonDistance;
  }
  public JSpinner getSpinnerToleranceSunAngle() {
    return spinnerToleranceSunAngle;
  }

  /**
   * Returns true only when every one of the seven groups has a selected button. The defaults from
   * initializePanel select one button in each group, so the check fails only if some group's
   * selection is cleared later.
   */
  protected boolean isReady()
  {
    boolean result = false;
    if(buttongroupFLI.getSelection()!=null
    && buttongroupMoonD.getSelection()!=null
    && buttongroupSun.getSelection()!=null
    && buttongroupMoonA.getSelection()!=null
    && buttongroupTimeInt.getSelection()!=null
    && buttongroupZenith.getSelection()!=null
    && buttongroupSidTimeInt.getSelection()!=null)
      result = true;
    // On failure the message is stored in valString for getValidationString; the leading newline
    // starts it on its own line when it is added after other text.
    if(!result)
      valString = "\nInvalid Visibility settings.";
    return result;
  }

  /**
   * Copies five spinner values and seven on/off flags into the model. Values are written even when
   * a setting's Inactive button is selected, so the model holds the number and the flag
   * separately. Airmass has a value but no flag, and the two time intervals have flags but no
   * value.
   */
  public void updateModel(OrangModel model)
  {
    String airmassPerc = getStringValue(spinnerToleranceAirmass);
    // Each value goes through getStringValue and back through new Integer(String): the default sun
    // value, Integer -18, becomes "-18" and then -18 again. A value whose text is not a whole
    // number would throw NumberFormatException here.
    model.setAirmassValuePercentage (new  Integer(airmassPerc));

    String fliPerc = getStringValue(spinnerToleranceFLI);
    model.setFliRelaxPercentage (new  Integer(fliPerc));

    String moonAngle = getStringValue(spinnerToleranceMoonAngle);
    model.setMoonAngleDegree (new  Integer(moonAngle));

    String moonDistTolerance = getStringValue(spinnerToleranceMoonDistance);
    // The moon distance spinner feeds the model's moon relax percentage, just as the FLI spinner
    // feeds its FLI relax percentage.
    model.setMoonRelaxPercentage (new  Integer(moonDistTolerance));

    String sunAngle = getStringValue(spinnerToleranceSunAngle);
    model.setSunAngleDegree (new  Integer(sunAngle));

    // A setting counts as enabled only when its Active button is selected; if neither button of a
    // pair were selected, its flag would be false.
    boolean fliEnabled = radioButtonActiveFLI.isSelected();
    boolean moonDistEnabled = radioButtonActiveMoonDistance.isSelected();
    boolean moonAngleEnabled = radioButtonActiveMoonAngle.isSelected();
    boolean sunAngleEnabled = radioButtonActiveSunAngle.isSelected();
    //zenith avoidance angle constraint
    boolean zenithEnabled = radioButtonActiveZenith.isSelected();
    boolean timeIntEnabled = radioButtonActiveTimeInterval.isSelected();
    boolean sidTimeIntEnabled = radioButtonActiveSidTimeInt.isSelected();
    model.setFliConstrain(fliEnabled);
    model.setMoonDistanceConstrain (moonDistEnabled);
    model.setMoonAngleConstrain (moonAngleEnabled);
    model.setSunAngleConstrain (sunAngleEnabled);
    //zenith avoidance angle constraint
    model.setTelescopeZenithConstraint (zenithEnabled);
    model.setTimeIntervalConstrain (timeIntEnabled);
    model.setSidTimeIntervalConstrain (sidTimeIntEnabled);
  }

  //Convenience method
  private String getStringValue(JSpinner spinner)
  {
    // Reads the spinner model's value, which is the last committed value, so text still being
    // typed in the spinner's editor and not yet committed is not included. A String is returned as
    // it is, and any other object goes through toString, so an Integer 25 gives "25".
    Object value = spinner.getModel().getValue();
    String valueString;
    if(value instanceof Number)
      valueString = (((Number)value)).toString();
    else if(value instanceof String)
      valueString = (String)value;
    else
      valueString = value.toString();
    return valueString;
  }
  
  /**
   * Returns the message from a failed isReady call, or an empty string if isReady has never
   * failed.
   */
  public String getValidationString()
  {
    if(valString!=null)
      return valString;
    else
      return "";
  }
}
