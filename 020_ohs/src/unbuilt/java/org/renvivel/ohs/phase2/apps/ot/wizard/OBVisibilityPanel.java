/*
 * Builds the Swing panel where a user switches visibility constraints on and off (airmass,
 * sidereal time, twilight, sun angle, moon, zenith, masks, laser, schedule) and sets their
 * tolerances, then copies that state into an OrangModel. The constructor runs createPanel, which
 * configures the widgets, attaches the listeners that enable and disable dependent controls, and
 * lays everything out. It then runs initializePanel, which seeds the values from Preferences and
 * replays each checkbox's listeners so the enabled states match the stored selections. Callers
 * read the result through the getters or push it all at once with updateModel.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;

/**
 * The GridBagLayout grid is eight columns wide: row labels and checkboxes span columns 0–2, value
 * controls span columns 3–7, separators span all eight, and the last two rows put two checkboxes
 * side by side, four columns each.
 */
public class OBVisibilityPanel extends javax.swing.JPanel
{
	private static final long serialVersionUID = 1L;
	private final java.awt.Font valueFieldFont = new java.awt.Font("Verdana",0,12);
	private javax.swing.JLabel labelAirmass = new javax.swing.JLabel();
	private javax.swing.JLabel labelSiderealTime = new javax.swing.JLabel();
	private javax.swing.JLabel siderealValueLabel = new javax.swing.JLabel();
	private javax.swing.JLabel labelMoonDistance = new javax.swing.JLabel();
	private javax.swing.JCheckBox fliSelect = new javax.swing.JCheckBox();
	private javax.swing.JCheckBox moonAngleSelect = new javax.swing.JCheckBox();
	private javax.swing.JCheckBox moonDistanceSelect = new javax.swing.JCheckBox();
	private javax.swing.JCheckBox sunAngleSelect = new javax.swing.JCheckBox();
	private javax.swing.JLabel sunAngleLabel = new javax.swing.JLabel();
	private javax.swing.JCheckBox twilightSelect = new javax.swing.JCheckBox();
	private javax.swing.JCheckBox radioButtonActiveZenith = new javax.swing.JCheckBox();
	private javax.swing.JCheckBox radioButtonActiveMask = new javax.swing.JCheckBox();
	private javax.swing.JCheckBox radioButtonActiveLaser = new javax.swing.JCheckBox();
	private javax.swing.JCheckBox radioButtonActiveSchedule = new javax.swing.JCheckBox();
	private javax.swing.JSpinner airmassTolerance = new javax.swing.JSpinner();
	/**
	 * Horizontal slider (orientation 0) from 0 to 30 minutes, starting at 5 until initializePanel
	 * sets the stored value.
	 */
	private javax.swing.JSlider  siderealTimeTolerance = new javax.swing.JSlider(0,0,30,5);
	private javax.swing.JSpinner fliTolerance = new javax.swing.JSpinner();
	private javax.swing.JSpinner moonDistanceTolerance = new javax.swing.JSpinner();
	/**
	 * Horizontal slider from -25 to 0 degrees, starting at 0 until initializePanel sets the stored
	 * value.
	 */
	private javax.swing.JSlider sunAngleTolerance = new javax.swing.JSlider(0,-25,0,0);
	private javax.swing.JSpinner twilightTolerance = new javax.swing.JSpinner();
	private String valString; // used for values validation
	
	public OBVisibilityPanel(final java.util.prefs.Preferences prefs) 
	{
		// The GridBagLayout has to be in place before createPanel, because every add there passes
		// GridBagConstraints.
		super(new java.awt.GridBagLayout());
        createPanel();
        // Must run after createPanel: it fires the action listeners that createPanel registers,
        // and without them the enabled states would not follow the restored selections.
        initializePanel(prefs);
	}
	
    /**
     * Adds every component to this panel and returns the panel itself rather than a new container.
     */
    public JPanel createPanel()
    {
    	
		labelAirmass.setName("labelAirmass");
		labelAirmass.setText("Air-Mass");
		labelAirmass.setToolTipText("Air-Mass(% of Tolerance)");
		airmassTolerance.setName("spinnerToleranceAirmass");
		airmassTolerance.setFont(valueFieldFont);
		
        labelSiderealTime.setName("labelST");
        labelSiderealTime.setText("Sidereal");
        labelSiderealTime.setToolTipText("Sidereal Time Tolerance(minutes)");
        siderealTimeTolerance.setName("spinnerToleranceST");
        siderealTimeTolerance.setFont(valueFieldFont);
        
        // Keys are slider values, so a numeric label is painted every 5 minutes from 0 to 30.
        Hashtable<Integer,JLabel> siderealTable = new Hashtable<Integer,JLabel>();
        siderealTable.put(0, new JLabel("0"));
        siderealTable.put(5, new JLabel("5"));
        siderealTable.put(10, new JLabel("10"));
        siderealTable.put(15, new JLabel("15"));
        siderealTable.put(20, new JLabel("20"));
        siderealTable.put(25, new JLabel("25"));
        siderealTable.put(30, new JLabel("30"));
        siderealTimeTolerance.setLabelTable(siderealTable);
        siderealTimeTolerance.setMinorTickSpacing(5);
        siderealTimeTolerance.setPaintTicks(true);
        siderealTimeTolerance.setPaintLabels(true);
        // Mirrors the slider into the label beneath the "Sidereal" caption. For example, a value
        // of 15 shows "15 min.".
        siderealTimeTolerance.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e)
			{
				final int current = siderealTimeTolerance.getValue();
		        siderealValueLabel.setText(current+" min.");
			}
		});
        // With minor ticks every 5, a drag lands on 0, 5, 10 … 30.
        siderealTimeTolerance.setSnapToTicks(true);
        
		
		sunAngleSelect.setActionCommand("Active");
		sunAngleSelect.setName("radioButtonActiveSunAngle");
		sunAngleSelect.setText("Sun");
		sunAngleSelect.setToolTipText("Maximum Elevation Below Horizon in degrees");
		// Enables or disables the sun slider to follow this checkbox. The twilight listener can
		// override this afterwards.
		sunAngleSelect.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent e) 
			{
                if(sunAngleSelect.isSelected())
                {
                	sunAngleTolerance.setEnabled(true);	
                }
                else
                	sunAngleTolerance.setEnabled(false);
 
			}
		});
		sunAngleTolerance.setName("spinnerToleranceSunAngle");
		sunAngleTolerance.setFont(valueFieldFont);
		Hashtable<Integer,JLabel> sunAngleTable = new Hashtable<Integer,JLabel>();
		sunAngleTable.put(-25, new JLabel("-25"));
		sunAngleTable.put(-18, new JLabel("-18"));
		sunAngleTable.put(0, new JLabel("0"));
		sunAngleTolerance.setLabelTable(sunAngleTable);
		// Minor ticks mark every degree, and text labels appear only at -25, -18 and 0.
		sunAngleTolerance.setMinorTickSpacing(1);
		sunAngleTolerance.setPaintTicks(true);
		sunAngleTolerance.setPaintLabels(true);
		sunAngleTolerance.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e)
			{
				final int current = sunAngleTolerance.getValue();
				sunAngleLabel.setText(current+" deg.");
			}
		});
		
		twilightSelect.setActionCommand("Active");
		twilightSelect.setName("radioButtonActiveTwilight");
		twilightSelect.setText("Twilight");
		twilightSelect.setToolTipText("Twilight tolerance in %");
		// While twilight is on, the sun controls are locked and the label shows a fixed "-18
		// deg.", the value getSunAngleTolerance reports in that state. Turning twilight off
		// re-enables the sun checkbox and slider and restores the label to the slider's value, for
		// example "-12 deg.".
		twilightSelect.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent e) 
			{
				if(twilightSelect.isSelected())
				{
					twilightTolerance.setEnabled(true);
					sunAngleSelect.setEnabled(false);
					sunAngleTolerance.setEnabled(false);
					sunAngleLabel.setText("-18 deg.");
				}
				else
				{
					twilightTolerance.setEnabled(false);
					sunAngleSelect.setEnabled(true);
					sunAngleTolerance.setEnabled(true);
	                final int current = sunAngleTolerance.getValue();
					sunAngleLabel.setText(current+" deg.");
				}
			}
		});
		twilightTolerance.setName("spinnerToleranceTwilight");
		twilightTolerance.setFont(valueFieldFont);
		
		fliSelect.setActionCommand("Active");
		fliSelect.setName("radioButtonActiveFLI");
		fliSelect.setText("FLI");
		fliSelect.setToolTipText("Fractional Lunar Illumination tolerance in %");
		fliSelect.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent e) 
			{
                // The FLI spinner is editable only when both the moon checkbox and the FLI
                // checkbox are ticked.
                if(moonAngleSelect.isSelected() && fliSelect.isSelected())
                	fliTolerance.setEnabled(true);
                else
                	fliTolerance.setEnabled(false);
             
			}
		});
		fliTolerance.setName("spinnerToleranceFLI");
		fliTolerance.setFont(valueFieldFont);
		
		labelMoonDistance.setText("Moon Distance");
		moonDistanceSelect.setActionCommand("Active");
		moonDistanceSelect.setName("radioButtonActiveMoonDistance");
		moonDistanceSelect.setText("Moon D.");
		moonDistanceSelect.setToolTipText("Moon Distance tolerance in %");
		moonDistanceSelect.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent e) 
			{
                // Same rule as FLI: the moon-distance spinner needs both the moon checkbox and its
                // own checkbox ticked.
                if(moonAngleSelect.isSelected() && moonDistanceSelect.isSelected())
                	moonDistanceTolerance.setEnabled(true);
                else
                	moonDistanceTolerance.setEnabled(false);
              
              
			}
		});
		moonDistanceTolerance.setName("spinnerToleranceMoonDistance");
		moonDistanceTolerance.setFont(valueFieldFont);
		
		
		moonAngleSelect.setActionCommand("Active");
		moonAngleSelect.setName("radioButtonActiveMoonAngle");
		moonAngleSelect.setText("Moon");
		moonAngleSelect.setToolTipText("Moon constraint to be considered.");
		// Sets one flag on all four dependent controls without looking at the FLI or moon-distance
		// checkboxes. A ticked moon box therefore also enables the spinner of an unticked FLI or
		// distance box until that box's own listener runs.
		moonAngleSelect.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent e) 
			{
				boolean b = false;
				if(moonAngleSelect.isSelected())
					b = true;
				fliSelect.setEnabled(b);
				fliTolerance.setEnabled(b);
				moonDistanceSelect.setEnabled(b);
				moonDistanceTolerance.setEnabled(b);
			}
		});
		
		radioButtonActiveZenith.setActionCommand("Active");
		radioButtonActiveZenith.setName("radioButtonActiveZenith");
		// The angle shown is read from OTAppConfig once, when the panel is built.
		radioButtonActiveZenith.setText("Zenith Avoidance("+OTAppConfig.getAppConfig().getZenithConstr()+" deg.)");
		radioButtonActiveZenith.setToolTipText("Telescope avoidance angle. To change edit configuration file common.properties.");
		
		radioButtonActiveMask.setActionCommand("Active");
		radioButtonActiveMask.setName("radioButtonActiveMask");
		radioButtonActiveMask.setText("Filter Masks");
		radioButtonActiveMask.setToolTipText("Mask filtering ON");
		
		radioButtonActiveSchedule.setActionCommand("Active");
		radioButtonActiveSchedule.setName("radioButtonActiveSchedule");
		radioButtonActiveSchedule.setText("Schedule check enabled");
		radioButtonActiveSchedule.setToolTipText("Schedule check enabled");
		
		radioButtonActiveLaser.setActionCommand("Active");
		radioButtonActiveLaser.setName("radioButtonActiveLaser");
		radioButtonActiveLaser.setText("Filter out Laser observations");
		radioButtonActiveLaser.setToolTipText("Filter out Laser observations");
		
		// One constraints object is changed and reused for many adds. This works because
		// GridBagLayout stores a copy of the constraints on each add.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
	       
        //
        // Airmass
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(0,0,0,5);
		gbc.gridwidth = 3;
		gbc.gridx = 0;
		gbc.gridy = 0;
		this.add(labelAirmass,gbc);
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.insets = new Insets(0,0,10,0);
		gbc.gridwidth = 5;
		gbc.gridx = 3;
		gbc.gridy = 0;
		this.add(airmassTolerance,gbc);
		
		// Sidereal
		JPanel siderealPanel = new JPanel();
		siderealPanel.setLayout(new BoxLayout(siderealPanel, BoxLayout.Y_AXIS));
		siderealPanel.add(labelSiderealTime);
		siderealPanel.add(siderealValueLabel);
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(0,0,0,5);
		gbc.gridwidth = 3;
		gbc.gridx = 0;
		gbc.gridy = 1;
		this.add(siderealPanel,gbc);
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.insets = new Insets(0,0,10,0);
		gbc.gridwidth = 5;
		gbc.gridx = 3;
		gbc.gridy = 1;
		this.add(siderealTimeTolerance,gbc);
		
		//---------------------
		gbc = new GridBagConstraints();
		gbc.gridwidth = 8;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0,5,5,5);
		this.add(new javax.swing.JSeparator(),gbc);
        //
        // Twilight
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(0,0,10,5);
		gbc.gridwidth = 3;
		gbc.gridx = 0;
		gbc.gridy = 3;
		this.add(twilightSelect,gbc);
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.insets = new Insets(0,0,10,0);
		gbc.gridwidth = 5;
		gbc.gridx = 3;
		gbc.gridy = 3;
		this.add(twilightTolerance,gbc);
        //
        // SUN
		JPanel sunPanel = new JPanel();
		sunPanel.setLayout(new BoxLayout(sunPanel, BoxLayout.Y_AXIS));
		sunPanel.add(sunAngleSelect);
		sunPanel.add(sunAngleLabel);
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(0,0,1,5);
		gbc.gridwidth = 3;
		gbc.gridx = 0;
		gbc.gridy = 4;
		this.add(sunPanel,gbc);
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.insets = new Insets(0,0,1,0);
		gbc.gridwidth = 5;
		gbc.gridx = 3;
		gbc.gridy = 4;
		this.add(sunAngleTolerance,gbc);
		// Without this preferred size the slider's height would come from its labels and ticks
		// alone.
		sunAngleTolerance.setPreferredSize(new java.awt.Dimension(50,50));
		//-------------------------------------
		gbc = new GridBagConstraints();
		gbc.gridwidth = 8;
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0,5,5,5);
		this.add(new javax.swing.JSeparator(),gbc);
        //
        // MOON
		JPanel moonPanel = new JPanel();
		moonPanel.setLayout(new BoxLayout(moonPanel, BoxLayout.Y_AXIS));
		moonPanel.add(moonAngleSelect);
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(0,0,0,5);
		gbc.gridwidth = 3;
		gbc.gridx = 0;
		gbc.gridy = 6;
		this.add(moonPanel,gbc);
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(0,0,0,5);
		gbc.gridwidth = 3;
		gbc.gridx = 0;
		gbc.gridy = 7;
		this.add(fliSelect,gbc);
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.insets = new Insets(0,0,1,0);
		gbc.gridwidth = 5;
		gbc.gridx = 3;
		gbc.gridy = 7;
		this.add(fliTolerance,gbc);
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(0,0,10,5);
		gbc.gridwidth = 3;
		gbc.gridx = 0;
		gbc.gridy = 8;
		this.add(moonDistanceSelect,gbc);
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.insets = new Insets(0,0,10,0);
		gbc.gridwidth = 5;
		gbc.gridx = 3;
		gbc.gridy = 8;
		this.add(moonDistanceTolerance,gbc);
       
        //--------------------------------------------
        gbc = new GridBagConstraints();
		gbc.gridwidth = 8;
		gbc.gridx = 0;
		gbc.gridy = 9;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0,5,5,5);
		this.add(new javax.swing.JSeparator(),gbc);
        //
        // Telescope activity check 
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(0,0,1,0);
		gbc.gridwidth = 4;
		gbc.gridx = 0;
		gbc.gridy = 10;
		this.add(radioButtonActiveZenith,gbc);
		//--------------------------------------------------
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(0,0,1,0);
		gbc.gridwidth = 4;
		gbc.gridx = 4;
		gbc.gridy = 10;
		this.add(radioButtonActiveMask,gbc);
		//--------------------------------------------
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(0,0,1,0);
		gbc.gridwidth = 4;
		gbc.gridx = 0;
		gbc.gridy = 11;
		this.add(radioButtonActiveLaser,gbc);
		//-----------------------------------------
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(0,0,1,0);
		gbc.gridwidth = 4;
		gbc.gridx = 4;
		gbc.gridy = 11;
		this.add(radioButtonActiveSchedule,gbc); 
		return this;
    }
    
    /**
     * The four spinners each get a 0–100 model with step 1 that starts at 0, so their values are
     * Integers. The sliders and checkboxes come from the preference keys below. An out-of-range
     * stored slider value is clamped by the slider's model.
     */
    protected void initializePanel(final java.util.prefs.Preferences prefs)
    {
        airmassTolerance.setModel(new javax.swing.SpinnerNumberModel(0,0,100,1));
        // Defaults to 0 minutes. A stored value that differs from the slider's current value also
        // updates the label through the change listener.
        siderealTimeTolerance.setValue(prefs.getInt("orang.def.siderealTime.tolerance",0));
        sunAngleTolerance.setValue(prefs.getInt("orang.def.sun.tolerance",-18));
        twilightTolerance.setModel(new javax.swing.SpinnerNumberModel(0,0,100,1));
        fliTolerance.setModel(new javax.swing.SpinnerNumberModel(0,0,100,1));
        moonDistanceTolerance.setModel(new javax.swing.SpinnerNumberModel(0,0,100,1));
        
        // The order matters. Twilight runs after sun, so when twilight is on it leaves the sun
        // slider disabled whatever the sun listener did. FLI and moon distance run after moon and
        // narrow the blanket enable that moon applies to their spinners.
        setCheckBoxSelection(sunAngleSelect, prefs.getBoolean("orang.def.sun.selected", true));
        setCheckBoxSelection(twilightSelect, prefs.getBoolean("orang.def.twilight.selected", true));
        setCheckBoxSelection(moonAngleSelect, prefs.getBoolean("orang.def.moona.selected", true));
        setCheckBoxSelection(fliSelect, prefs.getBoolean("orang.def.fli.selected", true));
        setCheckBoxSelection(moonDistanceSelect, prefs.getBoolean("orang.def.moond.selected", true));
        setCheckBoxSelection(radioButtonActiveZenith, prefs.getBoolean("orang.def.zenith.selected", true));
        setCheckBoxSelection(radioButtonActiveMask, prefs.getBoolean("orang.def.mask.selected", true));
        setCheckBoxSelection(radioButtonActiveLaser, prefs.getBoolean("orang.def.laser.selected", true));
        setCheckBoxSelection(radioButtonActiveSchedule, prefs.getBoolean("orang.def.schedule.selected", true));
    }
   
    public boolean getFLISelection()
    {
    	return  fliSelect.isSelected();
    }
    
    public boolean getMoonASelection()
    {
    	return moonAngleSelect.isSelected();
    }
    
    public boolean getMoonDSelection()
    {
    	return moonDistanceSelect.isSelected();
    }
    
    public boolean getSunSelection()
    {
    	return sunAngleSelect.isSelected();
    }
    
    /**
     * There is no widget for the time-interval constraint, so this always reports true.
     */
    public boolean getTimeIntSelection()
    {
    	return true;
    }
    
    public boolean getZenithSelection()
    {
    	return radioButtonActiveZenith.isSelected();
    }
    
    public boolean getMaskSelection()
    {
    	return radioButtonActiveMask.isSelected();
    }
    
    public boolean getLaserSelection()
    {
    	return radioButtonActiveLaser.isSelected();
    }
    public boolean getScheduleSelection()
    {
    	return radioButtonActiveSchedule.isSelected();
    }
    
    public javax.swing.JCheckBox getRadioButtonActiveFLI()
    {
    	return fliSelect;
    }
    public javax.swing.JCheckBox getRadioButtonActiveMoonAngle()
    {
    	return moonAngleSelect;
    }
    public javax.swing.JCheckBox getRadioButtonActiveMoonDistance()
    {
    	return moonDistanceSelect;
    }
    public javax.swing.JCheckBox getRadioButtonActiveZenith()
    {
    	return radioButtonActiveZenith;
    }
    
    public javax.swing.JSpinner getSpinnerToleranceAirmass()
    {
    	return airmassTolerance;
    }
    
    public Integer getFLITolerance()
    {
    	// The cast relies on the Integer model that initializePanel installs.
    	return (Integer) fliTolerance.getModel().getValue();
    }
    public Integer getMoonDistanceTolerance()
    {
    	return (Integer) moonDistanceTolerance.getModel().getValue();
    }
    /**
     * Returns the fixed -18 while twilight is selected. Otherwise it returns the slider's own
     * degrees, with the int autoboxed.
     */
    public Integer getSunAngleTolerance()
    {
    	if(twilightSelect.isSelected())
    		return -18;
    	else // slider values are in degrees
    		return sunAngleTolerance.getModel().getValue();
    }
    public Integer getTwilightTolerance()
    {
    	return (Integer) twilightTolerance.getModel().getValue();
    }
    
    protected boolean isReady()
    {
    	return true;
    }
    
    /**
     * Copies every tolerance and every checkbox state into the model. It does not check which
     * controls are enabled, so a disabled spinner's last value is still sent.
     */
    public void updateModel(OrangModel model)
    {
    	String airmassPerc = getStringValue(airmassTolerance);
    	// The spinner value goes through its string form and back. For example, 25 becomes "25",
    	// which parses to 25. A non-numeric string would throw NumberFormatException here.
    	model.setAirmassValuePercentage(new Integer(airmassPerc));
    	model.setSiderealValueTolerance(siderealTimeTolerance.getValue());
    	String fliPerc = getStringValue(fliTolerance);
    	model.setFliRelaxPercentage(new Integer(fliPerc));
    	String moonDistTolerance = getStringValue(moonDistanceTolerance);
    	model.setMoonRelaxPercentage(new Integer(moonDistTolerance));
    	// Unlike getSunAngleTolerance, this passes the raw slider value even while twilight is
    	// selected.
    	model.setSunAngleDegree(sunAngleTolerance.getValue()); // SLIDER CHANGES TOLERANCE IN THIS PANEL 
    	String twilightPercentage = getStringValue(twilightTolerance);
    	model.setTwilightTolerance(new Integer(twilightPercentage));
    	boolean fliEnabled = fliSelect.isSelected();
    	boolean moonDistEnabled = moonDistanceSelect.isSelected();
    	boolean moonAngleEnabled = moonAngleSelect.isSelected();
    	boolean sunAngleEnabled = sunAngleSelect.isSelected();
    	boolean twilightEnabled = twilightSelect.isSelected();
    	boolean zenithEnabled = radioButtonActiveZenith.isSelected();
    	boolean maskEnabled = radioButtonActiveMask.isSelected();
    	// Fixed to true, matching getTimeIntSelection.
    	boolean timeIntEnabled = true;
    	boolean laserEnabled = radioButtonActiveLaser.isSelected();
    	boolean scheduleEnabled = radioButtonActiveSchedule.isSelected();
    	
    	model.setFliConstrain(fliEnabled);
    	model.setMoonDistanceConstraint(moonDistEnabled);
    	model.setMoonAngleConstrain(moonAngleEnabled);
    	model.setSunAngleConstraint(sunAngleEnabled);
    	model.setTwilightConstraint(twilightEnabled);
    	model.setTelescopeZenithConstraint(zenithEnabled);
    	model.setMaskCheck(maskEnabled);
    	model.setTimeIntervalConstraint(timeIntEnabled);
    	model.setLaserCheck(laserEnabled);
    	model.setScheduleCheck(scheduleEnabled);
    }
    
    /**
     * Turns the spinner's model value into text: a Number through its toString, a String as it is,
     * and anything else through toString.
     */
    private String getStringValue(javax.swing.JSpinner spinner)
    {
    	Object value = spinner.getModel().getValue();
    	String valueString;
    	if (value instanceof Number)
    		valueString = ((Number)value).toString();
    	else if (value instanceof String)
    		valueString = (String)value;
    	else
    		valueString = value.toString();
        return valueString;
    }
    
    // Used to validate the values
    public String getValidationString()
    {
    	// Never returns null: an unset validation string comes back as "".
    	if(valString != null)
        	return valString;		
    	else 
    		return "";
    }
    
    /**
     * Takes a check box and a boolean value. 
     * Sets the checkbox.setSelected() method with the boolean value, and 
     * fires the actionListeners attached to it 
     * @param jcheckBox The checkBox to be set
     * @param value The value to set the checkbox
     */
    private void setCheckBoxSelection(javax.swing.JCheckBox jcheckBox, boolean value)
    {
    	// setSelected does not fire ActionEvents, which Swing only sends on a click or doClick.
    	// The loop below calls the listeners by hand so the dependent controls update.
    	jcheckBox.setSelected(value);
    	java.awt.event.ActionListener [] actionListeners = jcheckBox.getActionListeners();
    	for (int i = 0; i < actionListeners.length; i++) 
    	{
			java.awt.event.ActionListener listener = actionListeners[i];
			// Passing a null event works only because every listener registered in createPanel
			// ignores its event argument.
			listener.actionPerformed(null);
		}
    }
    
    public Integer getAirmassTolerance()
    {
    	return (Integer) airmassTolerance.getModel().getValue();
    }
    
    public Integer getSiderealTimeTolerance()
    {
    	// The model's int value is autoboxed, and no cast is needed.
    	return siderealTimeTolerance.getModel().getValue();
    }
    
    public boolean getTwilightSelection()
    {
    	return twilightSelect.isSelected();
    }
}
