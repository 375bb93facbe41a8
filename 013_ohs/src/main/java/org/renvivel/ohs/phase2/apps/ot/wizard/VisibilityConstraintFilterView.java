/*
 * Builds one page of a wizard on which the user switches visibility constraints (FLI, moon
 * distance, sun and moon elevation, time intervals, sidereal time interval, zenith) between
 * Inactive and Active, and sets numeric tolerances for them and for airmass. The constructor
 * stores the given data and calls initializePanel. That method places the grid from createPanel
 * and then gives the spinners their number models. It then passes every spinner and radio button
 * to the inherited listenTo and applies the default choices. isReady reports whether each choice
 * group has a selection, and setInfo rewrites the status line at the bottom.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import com.jeta.forms.components.image.ImageComponent;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.renvivel.ohs.core.gui.widgets.OHSButtonGroup;
import org.renvivel.ohs.core.gui.widgets.OHSWizard;
import org.renvivel.ohs.core.gui.widgets.OHSWizardPage;

public class VisibilityConstraintFilterView extends OHSWizardPage {

    /**
     * Each constraint row pairs an Inactive and an Active radio button inside its own group, and
     * isReady checks the group's selection rather than the individual buttons.
     */
    JRadioButton radioButtonInactiveTimeInterval = new JRadioButton();
    OHSButtonGroup buttongroupTimeInt = new OHSButtonGroup("buttongroupTimeInt");
    JRadioButton radioButtonActiveTimeInterval = new JRadioButton();
    JRadioButton radioButtonInactiveSidTimeInt = new JRadioButton();
    JRadioButton radioButtonActiveSidTimeInt = new JRadioButton();
    OHSButtonGroup buttongroupSidTimeInt = new OHSButtonGroup("buttongroupSidTime");
    
    JLabel labelTitle = new JLabel();
    JLabel labelPageTitle = new JLabel();
    
    JLabel labelFLI = new JLabel();
    JLabel labelMoonDistance = new JLabel();
    JLabel labelAirmass = new JLabel();
    
    JRadioButton radioButtonInactiveFLI = new JRadioButton();
    OHSButtonGroup buttongroupFLI = new OHSButtonGroup("buttongroupFli"); 
    JRadioButton radioButtonActiveFLI = new JRadioButton();
    /**
     * The spinners get their number models only in initializePanel, after createPanel has placed
     * them, so their ranges are not fixed here.
     */
    JSpinner spinnerToleranceFLI = new JSpinner();
    JLabel labelToleranceFLI = new JLabel();
    
    JRadioButton radioButtonInactiveMoonDistance = new JRadioButton();
    OHSButtonGroup buttongroupMoonD = new OHSButtonGroup("buttongroupMoonD"); 
    JRadioButton radioButtonActiveMoonDistance = new JRadioButton();
    JSpinner spinnerToleranceMoonDistance = new JSpinner();
    JLabel labelToleranceMoonDistance = new JLabel();
    
    JSpinner spinnerToleranceAirmass = new JSpinner();
    JLabel labelToleranceAirmass = new JLabel();
    
    JLabel labelSunAngle = new JLabel();
    JRadioButton radioButtonInactiveSunAngle = new JRadioButton();
    OHSButtonGroup buttongroupSun = new OHSButtonGroup("buttongroupSun"); 
    JRadioButton radioButtonActiveSunAngle = new JRadioButton();
    JSpinner spinnerToleranceSunAngle = new JSpinner();
    JLabel labelToleranceSunAngle = new JLabel();
    
    JLabel labelMoonAngle = new JLabel();
    JRadioButton radioButtonInactiveMoonAngle = new JRadioButton();
    OHSButtonGroup buttongroupMoonA = new OHSButtonGroup("buttongroupMoonA"); 
    JRadioButton radioButtonActiveMoonAngle = new JRadioButton();
    JSpinner spinnerToleranceMoonAngle = new JSpinner();
    JLabel labelToleranceMoonAngle = new JLabel();
    
    JLabel labelInfo = new JLabel();
    
    ImageComponent orange = new ImageComponent();
    
    JRadioButton radioButtonInactiveZenith = new JRadioButton();
    /**
     * Declared as ButtonGroup although it holds an OHSButtonGroup; only add and getSelection are
     * used on it.
     */
    ButtonGroup buttongroupZenith = new OHSButtonGroup("zenithSelectionGroup");
    JRadioButton radioButtonActiveZenith = new JRadioButton();
    
    /**
     * Default data passed to the constructor and stored before initializePanel runs, so the field
     * is already set while the page is built.
     */
    private org.renvivel.ohs.phase2.apps.ot.wizard.OrangWidgetsData dataWidgets;
    
    
    /**
     * super runs first with the wizard, then the data is stored and the page is built;
     * initializePanel calls the inherited listenTo, so it must come after the superclass is set
     * up.
     */
    public VisibilityConstraintFilterView(OHSWizard controller, org.renvivel.ohs.phase2.apps.ot.wizard.OrangWidgetsData defaultData) {
    	super(controller);
    	this.dataWidgets = defaultData;
    	initializePanel();
    }

    /**
     * Places a 10x10 rigid area in row 1 of every listed column and in column 1 of every listed
     * row, so each grid track holds at least one fixed-size component. Cell (1,1) is filled once
     * only when both arrays start with 1. For cols {1,2} and rows {1,3} it adds (1,1), then (2,1),
     * then (1,3), three fillers in all. If 1 appears at any other position, (1,1) can get more
     * than one filler.
     */
    void addFillComponents( Container panel, int[] cols, int[] rows ) {
        Dimension filler = new Dimension(10,10);

        boolean filledCell11 = false;
        CellConstraints cc = new CellConstraints();

        // Both arrays must be non-empty before their first entries are read, which avoids an index
        // error on empty input.
        if ( cols.length > 0 && rows.length > 0 && cols[0] == 1 && rows[0] == 1 ) { /* add a rigid area  */
            panel.add( Box.createRigidArea( filler ), cc.xy(1,1) );
            filledCell11 = true;
        }

        for (int index = 0; index < cols.length; index++) {
            // Column 1 is skipped only when the rigid area above already took cell (1,1).
            if ( cols[index] == 1 && filledCell11 ) { continue; }
                panel.add( Box.createRigidArea( filler ), cc.xy(cols[index],1) );
        }

        for ( int index = 0; index < rows.length; index++ ) {
            if ( rows[index] == 1 && filledCell11 ) { continue; }
                panel.add( Box.createRigidArea( filler ), cc.xy(1,rows[index]) );
        }

    }
    
    /**
     * Lays out the page on an 11-column, 20-row form grid. Column 2 holds the row captions,
     * columns 4 and 5 the Inactive and Active buttons, column 7 the spinners and column 8 their
     * unit labels. Rows 6 to 17 carry the constraints and row 20 the info line. Every component is
     * added by explicit cell, so the order of the add calls does not decide where anything
     * appears.
     */
    public JPanel createPanel()  {
        JPanel panel1 = new JPanel();
        
        // Column 7 is fixed at 46 pixels to size the spinners. Column 11 and row 19 are the only
        // tracks that grow, so extra width goes to the right edge and extra height to the space
        // above the info row.
        FormLayout formLayout1 = new FormLayout("FILL:DEFAULT:NONE,LEFT:DEFAULT:NONE,LEFT:DEFAULT:NONE,FILL:DEFAULT:NONE,FILL:DEFAULT:NONE,FILL:DEFAULT:NONE,FILL:46PX:NONE,FILL:DEFAULT:NONE,FILL:DEFAULT:NONE,FILL:DEFAULT:NONE,FILL:DEFAULT:GROW(1.0)"
                ,"CENTER:PREF:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:GROW(1.0),CENTER:DEFAULT:NONE");
        CellConstraints cc1 = new CellConstraints();
        panel1.setLayout(formLayout1);
                
        // Page title
        labelPageTitle.setFont(new Font("sansserif", 2, 11));
        labelPageTitle.setName("labelPageTitle");
        labelPageTitle.setText("Step 3: tune visibility computation constraints");
        // The page title spans columns 2 to 7 of row 3; style 2 in the font above is Font.ITALIC.
        panel1.add(labelPageTitle, cc1.xywh(2, 3, 6, 1));

        // FLI         
        labelFLI.setName("labelFLI");
        labelFLI.setText("FLI");
        panel1.add(labelFLI, cc1.xy(2, 8));
        
        // setActionCommand stores the text on the button's model, which is what
        // ButtonGroup.getSelection returns, so a group's chosen value can be read as Inactive or
        // Active.
        radioButtonInactiveFLI.setActionCommand("Inactive");
        radioButtonInactiveFLI.setName("radioButtonInactiveFLI");
        radioButtonInactiveFLI.setText("Inactive");
        buttongroupFLI.add(radioButtonInactiveFLI);
        panel1.add(radioButtonInactiveFLI, cc1.xy(4, 8));
        
        radioButtonActiveFLI.setActionCommand("Active");
        radioButtonActiveFLI.setName("radioButtonActiveFLI");
        radioButtonActiveFLI.setText("Active");
        buttongroupFLI.add(radioButtonActiveFLI);
        panel1.add(radioButtonActiveFLI, cc1.xy(5, 8));
        
        spinnerToleranceFLI.setName("spinnerToleranceFLI");
        // The spinner sits in the fixed 46-pixel column 7, and its unit text goes in column 8.
        panel1.add(spinnerToleranceFLI, cc1.xy(7, 8));
        
        labelToleranceFLI.setName("labelToleranceFLI");
        labelToleranceFLI.setText("% tolerance");
        panel1.add(labelToleranceFLI, cc1.xy(8, 8));
       
        // Moon distance
        radioButtonInactiveMoonDistance.setActionCommand("Inactive");
        radioButtonInactiveMoonDistance.setName("radioButtonInactiveMoonDistance");
        radioButtonInactiveMoonDistance.setText("Inactive");
        buttongroupMoonD.add(radioButtonInactiveMoonDistance);
        panel1.add(radioButtonInactiveMoonDistance, cc1.xy(4, 9));
        
        radioButtonActiveMoonDistance.setActionCommand("Active");
        radioButtonActiveMoonDistance.setName("radioButtonActiveMoonDistance");
        radioButtonActiveMoonDistance.setText("Active");
        buttongroupMoonD.add(radioButtonActiveMoonDistance);
        panel1.add(radioButtonActiveMoonDistance, cc1.xy(5, 9));
        
        spinnerToleranceMoonDistance.setName("spinnerToleranceMoonDistance");
        panel1.add(spinnerToleranceMoonDistance, cc1.xy(7, 9));
        
        labelToleranceMoonDistance.setName("labelToleranceMoonDistance");
        labelToleranceMoonDistance.setText("% tolerance");
        panel1.add(labelToleranceMoonDistance, cc1.xy(8, 9));
        
        // Sun elevation
        labelSunAngle.setName("labelSunAngle");
        labelSunAngle.setText("Sun Elevation");
        panel1.add(labelSunAngle, cc1.xy(2, 10));
        
        radioButtonInactiveSunAngle.setActionCommand("Inactive");
        radioButtonInactiveSunAngle.setName("radioButtonInactiveSunAngle");
        radioButtonInactiveSunAngle.setText("Inactive");
        buttongroupSun.add(radioButtonInactiveSunAngle);
        panel1.add(radioButtonInactiveSunAngle, cc1.xy(4, 10));
        
        radioButtonActiveSunAngle.setActionCommand("Active");
        radioButtonActiveSunAngle.setName("radioButtonActiveSunAngle");
        radioButtonActiveSunAngle.setText("Active");
        buttongroupSun.add(radioButtonActiveSunAngle);
        panel1.add(radioButtonActiveSunAngle, cc1.xy(5, 10));
        
        spinnerToleranceSunAngle.setName("spinnerToleranceSunAngle");
        panel1.add(spinnerToleranceSunAngle, cc1.xy(7, 10));
        
        labelToleranceSunAngle.setName("labelToleranceSunAngle");
        // Sun and moon elevation are in degrees, unlike the percentage tolerances above, and their
        // spinners get a -180 to 180 range in initializePanel.
        labelToleranceSunAngle.setText("degrees");
        panel1.add(labelToleranceSunAngle, cc1.xy(8, 10));
        
        // Moon elevation 
        labelMoonAngle.setName("labelMoonAngle");
        labelMoonAngle.setText("Moon Elevation");
        panel1.add(labelMoonAngle, cc1.xy(2, 11));
        
        radioButtonInactiveMoonAngle.setActionCommand("Inactive");
        radioButtonInactiveMoonAngle.setName("radioButtonInactiveMoonAngle");
        radioButtonInactiveMoonAngle.setText("Inactive");
        buttongroupMoonA.add(radioButtonInactiveMoonAngle);
        panel1.add(radioButtonInactiveMoonAngle, cc1.xy(4, 11));
        
        radioButtonActiveMoonAngle.setActionCommand("Active");
        radioButtonActiveMoonAngle.setName("radioButtonActiveMoonAngle");
        radioButtonActiveMoonAngle.setText("Active");
        buttongroupMoonA.add(radioButtonActiveMoonAngle);
        panel1.add(radioButtonActiveMoonAngle, cc1.xy(5, 11));
        
        spinnerToleranceMoonAngle.setName("spinnerToleranceMoonAngle");
        panel1.add(spinnerToleranceMoonAngle, cc1.xy(7, 11));
        
        labelToleranceMoonAngle.setName("labelToleranceMoonAngle");
        labelToleranceMoonAngle.setText("degrees");
        panel1.add(labelToleranceMoonAngle, cc1.xy(8, 11));
        
        //Labels
        final JLabel moonDistanceLabel = new JLabel();
        moonDistanceLabel.setText("Moon distance");
        // Caption for row 9, added here rather than next to the moon distance buttons; it is a
        // local, so no field refers to it afterwards.
        panel1.add(moonDistanceLabel, cc1.xy(2, 9));
        
        final JLabel timeIntervalLabel = new JLabel();
        timeIntervalLabel.setText("Time Interval");
        timeIntervalLabel.setToolTipText("User Defined Time Interval");
        // Rows 14 and 15 have no spinner, only the Inactive/Active choice.
        panel1.add(timeIntervalLabel, cc1.xy(2, 14));
        
        final JLabel sidTimeIntervalLabel = new JLabel();
        sidTimeIntervalLabel.setText("Sidereal Time Interval");
        sidTimeIntervalLabel.setToolTipText("User Defined Time Interval");
        panel1.add(sidTimeIntervalLabel, cc1.xy(2, 15));

        radioButtonInactiveTimeInterval.setActionCommand("Inactive");
        radioButtonInactiveTimeInterval.setName("radioButtonInactiveTimeInterval");
        radioButtonInactiveTimeInterval.setText("Inactive");
        buttongroupTimeInt.add(radioButtonInactiveTimeInterval);
        panel1.add(radioButtonInactiveTimeInterval, cc1.xy(4, 14));

        radioButtonActiveTimeInterval.setActionCommand("Active");
        radioButtonActiveTimeInterval.setName("radioButtonActiveTimeInterval");
        radioButtonActiveTimeInterval.setText("Active");
        buttongroupTimeInt.add(radioButtonActiveTimeInterval);
        panel1.add(radioButtonActiveTimeInterval, cc1.xy(5, 14));

        radioButtonInactiveSidTimeInt.setActionCommand("Inactive");
        radioButtonInactiveSidTimeInt.setName("radioButtonInactiveSidTimeInt");
        radioButtonInactiveSidTimeInt.setText("Inactive");
        buttongroupSidTimeInt.add(radioButtonInactiveSidTimeInt);
        panel1.add(radioButtonInactiveSidTimeInt, cc1.xy(4, 15));

        radioButtonActiveSidTimeInt.setActionCommand("Active");
        radioButtonActiveSidTimeInt.setName("radioButtonActiveSidTimeInt");
        radioButtonActiveSidTimeInt.setText("Active");
        buttongroupSidTimeInt.add(radioButtonActiveSidTimeInt);
        panel1.add(radioButtonActiveSidTimeInt, cc1.xy(5, 15));
        // Airmass
        labelAirmass.setName("labelAirmass");
        labelAirmass.setText("Airmass");
        panel1.add(labelAirmass, cc1.xy(2, 6));
        
        spinnerToleranceAirmass.setName("spinnerToleranceAirmass");
        // Airmass has no radio buttons, so its spinner takes column 4 and its unit label column 5,
        // the cells that other rows use for their buttons.
        panel1.add(spinnerToleranceAirmass, cc1.xy(4, 6));
        
        labelToleranceAirmass.setName("labelToleranceAirmass");
        labelToleranceAirmass.setText("% tolerance");
        panel1.add(labelToleranceAirmass, cc1.xy(5, 6));
        
        // Info panel
        labelInfo.setName("labelInfo");
        labelInfo.setText("0 Observation blocks loaded");
        // Row 20 starts with a placeholder count that setInfo later overwrites; the next add
        // places the title panel across all 11 columns of row 1.
        panel1.add(labelInfo, cc1.xy(2, 20));
 
        // Title   
        panel1.add( WizardTitlePanel.createPanel(), cc1.xywh(1, 1, 11, 1));
        
        // Zenith Contraint
        
        final JLabel zenithLabel = new JLabel();
        zenithLabel.setText("Zenith Contraint");
        zenithLabel.setToolTipText("");
        panel1.add(zenithLabel, cc1.xy(2, 17));
        
        radioButtonInactiveZenith.setActionCommand("Inactive");
        radioButtonInactiveZenith.setName("radioButtonInactiveZenith");
        radioButtonInactiveZenith.setText("Inactive");
        buttongroupZenith.add(radioButtonInactiveZenith);
        panel1.add(radioButtonInactiveZenith, cc1.xy(4, 17));
        
        radioButtonActiveZenith.setActionCommand("Active");
        radioButtonActiveZenith.setName("radioButtonActiveZenith");
        radioButtonActiveZenith.setText("Active");
        buttongroupZenith.add(radioButtonActiveZenith);
        panel1.add(radioButtonActiveZenith, cc1.xy(5, 17));
        
        // The arrays list every column from 1 to 11 and every row from 1 to 20, so each track gets
        // a filler in row 1 or column 1.
        addFillComponents( panel1, new int[]{ 1,2,3,4,5,6,7,8,9,10,11 }, new int[]{ 1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20 } );
        
        return panel1;
    }
    
    /**
     * The order matters. The grid is built and added first, then the spinner models are set, then
     * the components are registered, then the defaults are applied. This way the default values
     * and clicks happen only after listenTo has seen every component.
     */
    protected void initializePanel() {
    	setLayout( new BorderLayout() );
    	add(createPanel(), BorderLayout.CENTER);
    	
    	// Percentage tolerances start at 0 and step by 1 between 0 and 100; the spinner arrows
    	// stop at those bounds.
    	spinnerToleranceAirmass.setModel(new SpinnerNumberModel(0, 0, 100, 1));
    	spinnerToleranceFLI.setModel(new SpinnerNumberModel(0, 0, 100, 1));
    	spinnerToleranceMoonDistance.setModel(new SpinnerNumberModel(0, 0, 100, 1));
    	// Elevation spinners allow negative values, down to -180 degrees.
    	spinnerToleranceMoonAngle.setModel(new SpinnerNumberModel(0, -180, 180, 1));
    	spinnerToleranceSunAngle.setModel(new SpinnerNumberModel(0, -180, 180, 1));

    	
    	listenTo(spinnerToleranceAirmass);
    	listenTo(spinnerToleranceFLI);
    	listenTo(spinnerToleranceMoonDistance);
    	listenTo(spinnerToleranceMoonAngle);
    	listenTo(spinnerToleranceSunAngle);
    	
    	// Set after the model above, so -18 falls inside the -180 to 180 range, and set after
    	// listenTo has registered this spinner.
    	spinnerToleranceSunAngle.setValue(new Integer(-18));
    	
    	listenTo(radioButtonInactiveFLI);
    	listenTo(radioButtonInactiveMoonDistance);
    	listenTo(radioButtonInactiveSunAngle);
    	listenTo(radioButtonInactiveMoonAngle);
     	listenTo(radioButtonInactiveTimeInterval);
     	listenTo(radioButtonInactiveSidTimeInt);
     	
     	listenTo(radioButtonInactiveZenith);
    	
    	listenTo(radioButtonActiveFLI);
    	listenTo(radioButtonActiveMoonDistance);
    	listenTo(radioButtonActiveSunAngle);
    	listenTo(radioButtonActiveMoonAngle);
    	listenTo(radioButtonActiveTimeInterval);
    	listenTo(radioButtonActiveSidTimeInt);
    	listenTo(radioButtonActiveZenith);
    	
    	// Default selections: time intervals inactive, everything else active
    	radioButtonActiveFLI.setSelected(true);
    	radioButtonActiveMoonDistance.setSelected(true);
    	radioButtonActiveSunAngle.setSelected(true);
    	radioButtonActiveMoonAngle.setSelected(true);
    	radioButtonInactiveTimeInterval.setSelected(true);
    	radioButtonInactiveSidTimeInt.setSelected(true);
    	radioButtonActiveZenith.setSelected(true);
 
    	// doClick on a radio button that is already selected keeps it selected but still fires its
    	// action event, so any action listener attached through listenTo is told about each
    	// default.
    	radioButtonActiveFLI.doClick();
    	radioButtonActiveMoonDistance.doClick();
    	radioButtonActiveSunAngle.doClick();
    	radioButtonActiveMoonAngle.doClick();
    	radioButtonInactiveTimeInterval.doClick();
    	radioButtonInactiveSidTimeInt.doClick();
    	radioButtonActiveZenith.doClick();
    }
    
    /**
     * Returns true only when all seven Inactive/Active groups have a selected button. Airmass has
     * no group and is not checked. getSelection stays null for a group until one of its buttons is
     * selected, and the defaults in initializePanel select one button in each of the seven groups.
     */
    protected boolean isReady() {
    	boolean result = false;
    	
    	if ( buttongroupFLI.getSelection() != null &&
    			buttongroupMoonD.getSelection() != null &&
    			buttongroupSun.getSelection() != null &&
    			buttongroupMoonA.getSelection() != null &&
    			buttongroupTimeInt.getSelection() != null &&
    			buttongroupZenith.getSelection() != null &&
    			buttongroupSidTimeInt.getSelection() != null) result = true;
    	return result;
    }

    /**
     * Replaces the whole text of the row 20 label. The label is a field created with the page, so
     * this can be called at any time after construction.
     */
    public void setInfo( final String info ) { labelInfo.setText( info ); }
}
