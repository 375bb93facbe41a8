/*
 * Builds and runs a Swing panel for an observation's weather constraints: a seeing range slider,
 * wind-direction and PWV sliders, and sky-transparency and AO-atmosphere combo boxes. Each
 * optional constraint has a checkbox wired to an EnableWidgetAction over its control, and change
 * listeners copy slider positions into the labels beside them. Sliders hold scaled integers:
 * seeing positions are hundredths and PWV positions are tenths, so setters use movePointRight and
 * getters use convertFromInteger with the same scale. initData loads saved defaults from
 * Preferences, isReady checks wind and sky and fills valString, and updateModel copies the current
 * values into an OrangModel.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.renvivel.ohs.core.gui.utilities.slider.RangeSlider;
import org.renvivel.ohs.dfs.phase2.ATM;
import org.renvivel.ohs.dfs.phase2.Pwv;
import org.renvivel.ohs.dfs.phase2.Seeing;
import org.renvivel.ohs.dfs.phase2.SkyTransparency;
import org.renvivel.ohs.dfs.phase2.WindInfo;
import org.renvivel.ohs.phase2.apps.ot.actions.EnableWidgetAction;

public class OBWeatherPanel extends JPanel
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * One font instance shared by the combo boxes and the wind and PWV sliders.
	 */
	private final Font valueFieldFont = new Font("Verdana", Font.PLAIN, 12);

	
	/**
	 * Action command given to every activation checkbox.
	 */
	public static final String ACTIVE = "Active";
	
	// Sky
	
	private JComboBox comboFieldSkyTransparency = new JComboBox(SkyTransparency.validSkyTransparencyViewArray);
	
	// Atm
	
	private JComboBox comboFieldAtm = new JComboBox(ATM.getATMViewOrangLabels());
		
	/**
	 * Checkbox that gates the seeing range; its EnableWidgetAction is added in init.
	 */
	private JCheckBox radioButtonActiveSeeing = new JCheckBox();
	
	/**
	 * Filled by the range listener with text of the form "[min .. max]".
	 */
	private JLabel rangeSeeingValue = new JLabel();
	
	private JCheckBox radioButtonActiveWind = new JCheckBox();
	
	private JLabel rangeWindValue = new JLabel();
	
	private JCheckBox radioButtonActiveSky = new JCheckBox();
	
	// Atm
	
	private JLabel radioButtonActiveAtm = new JLabel();
	
	
	private JCheckBox radioButtonActivePwv = new JCheckBox();
	
	private JLabel rangePwvValue = new JLabel();
	
	/**
	 * Positions are seeing values in hundredths: 20 is 0.2 and the top position 200 is labelled
	 * "inf." in init.
	 */
	private RangeSlider rangeSeeing = new RangeSlider(20, 200,180);
	
	/**
	 * Horizontal slider (orientation 0) from -180 to 180, starting at 0; the bounds match the
	 * range isReady reports in its wind message.
	 */
	private JSlider widgetWind = new JSlider(0,-180,180,0);
	
	/**
	 * Horizontal slider from 1 to 110 starting at 1; positions are PWV in tenths, so 1 is 0.1 and
	 * 100 is 10, and 110 is labelled "Inf.".
	 */
	private JSlider widgetPwv = new JSlider(0,1,110,1);
	
	/** 
	 * Valuation method messages.
	 */
	private String valString;

	// ---------------------------------------------------
	// Constructor

	public OBWeatherPanel()
	{
		// GridBagLayout is required because init places every child with GridBagConstraints.
		super(new GridBagLayout());
		
		// init adds listeners and children each time it runs, so it is run once here.
		init();
	}
	
	// ---------------------------------------------------
	// Initialisation

	@SuppressWarnings("serial")
	public void init()
	{
		//labels
		Hashtable<Integer,JLabel> table = new Hashtable<Integer,JLabel>();
				
		// Keys are slider positions, not values: 20 shows 0.2, 100 shows 1.0, 150 shows 1.5, and
		// the top end shows "inf.".
		table.put(20, new JLabel("0.2"));
		table.put(100, new JLabel("1.0"));
		table.put(150, new JLabel("1.5"));
		table.put(200, new JLabel("inf."));
				
		rangeSeeing.setLabelTable(table);
		
		rangeSeeing.setName("rangeSeeing");
		// Major spacing 0 leaves only the minor ticks, one every 20 positions, i.e. every 0.2 in
		// seeing.
		rangeSeeing.setMajorTickSpacing(0);
		rangeSeeing.setMinorTickSpacing(20);
		rangeSeeing.setPaintTicks(true);
		rangeSeeing.setPaintLabels(true);
		
		rangeSeeing.setEnabledColor(new Color(70,130,180));
		rangeSeeing.setDisabledColor(Color.lightGray);
				
		
		rangeSeeing.addChangeListener(new ChangeListener() {
		      public void stateChanged(ChangeEvent e) {
		        
	    		// Scale 2 is the inverse of movePointRight(2) in setMinSeeing, so position 80
	    		// pairs with 0.8.
	    		String current = Seeing.convertFromInteger(rangeSeeing.getValue(), 2).get().toString();

	    		Seeing maxSeeing = Seeing.convertFromInteger(rangeSeeing.getUpperValue(), 2);
	            String max = maxSeeing.get().toString();
	    			    		
	            // At the top of the range the number is replaced by "inf.", giving for example
	            // "[0.5 .. inf.]".
	            if (Seeing.MAX_SEEING_OBJ.equals(maxSeeing)) {
	            		max = "inf.";
	            }
	            
	    		
	    		rangeSeeingValue.setText("[" + current + " .. " + max + "]");
		      }
		    });
		  

		
		radioButtonActiveSeeing.setActionCommand(ACTIVE);
		radioButtonActiveSeeing.setName("radioButtonActiveSeeing");
		radioButtonActiveSeeing.setText("Seeing");
		radioButtonActiveSeeing.setToolTipText("The Seeing at 600nm. Range from 0.2 to infinity.");
		
		ArrayList<JComponent> widgetList = new ArrayList<JComponent>();
						
		widgetList.add(rangeSeeing);
		
		// The same pattern recurs for each checkbox: a list of controls plus the checkbox is
		// handed to a fresh EnableWidgetAction.
		EnableWidgetAction enableWidgetAction = new EnableWidgetAction(widgetList, radioButtonActiveSeeing);
				
		radioButtonActiveSeeing.addActionListener(enableWidgetAction);
		
		//
		// Sky
		//
		
		radioButtonActiveSky.setActionCommand(ACTIVE);
		radioButtonActiveSky.setName("radioButtonActiveSky");
		radioButtonActiveSky.setText("Sky");
		radioButtonActiveSky.setToolTipText("Sky-Transparency");
		
		comboFieldSkyTransparency.setName("comboFieldSkyTransparency");
		comboFieldSkyTransparency.setFont(valueFieldFont);
		
		widgetList = new ArrayList<JComponent>();
				
		widgetList.add(comboFieldSkyTransparency);
		
		enableWidgetAction = new EnableWidgetAction(widgetList, radioButtonActiveSky);
		
		radioButtonActiveSky.addActionListener(enableWidgetAction);
		
		//
		// Atm
		//
		
		radioButtonActiveAtm.setName("radioButtonActiveAtm");
		radioButtonActiveAtm.setText("AO atmosphere");
		radioButtonActiveAtm.setToolTipText("Atmosphere Turbolence Model");
		
		comboFieldAtm.setName("comboFieldAtm");
		comboFieldAtm.setFont(valueFieldFont);
		
		widgetList = new ArrayList<JComponent>();
				
		widgetList.add(comboFieldAtm);

		//
		// PWV
		//
		
		radioButtonActivePwv.setActionCommand(ACTIVE);
		radioButtonActivePwv.setName("radioButtonActivePwv");
		radioButtonActivePwv.setText("PWV");
		radioButtonActivePwv.setToolTipText("Precipitable water vapour");
		
		
		widgetPwv.setName("comboFieldPwv");
		widgetPwv.setFont(valueFieldFont);
		
		
		//labels
		Hashtable<Integer,JLabel> pwvTable = new Hashtable<Integer,JLabel>();
				
		// PWV positions are tenths of a millimetre: 1 shows 0.1, 10 shows 1, 100 shows 10, and 110
		// shows "Inf.".
		pwvTable.put(1, new JLabel("0.1"));
		pwvTable.put(10, new JLabel("1"));
		pwvTable.put(20, new JLabel("2"));
		pwvTable.put(30, new JLabel("3"));
		pwvTable.put(40, new JLabel("4"));
		pwvTable.put(50, new JLabel("5"));
		pwvTable.put(60, new JLabel("6"));
		pwvTable.put(70, new JLabel("7"));
		pwvTable.put(80, new JLabel("8"));
		pwvTable.put(90, new JLabel("9"));
		pwvTable.put(100, new JLabel("10"));
		pwvTable.put(110, new JLabel("Inf."));
				
		widgetPwv.setLabelTable(pwvTable);		
				
		// A major tick every 10 positions is one millimetre; minor ticks fall at each 0.1.
		widgetPwv.setMajorTickSpacing(10);
		widgetPwv.setMinorTickSpacing(1);
		widgetPwv.setPaintTicks(true);
		widgetPwv.setPaintLabels(true);
				
		widgetPwv.addChangeListener(new ChangeListener() {
			      public void stateChanged(ChangeEvent e) {
			    	  	
				    	int current = widgetPwv.getValue();
				    	
			    		// Scale 1 is the inverse of movePointRight(1) in setPwv, so position 25
			    		// pairs with 2.5.
			    		Pwv pwv = Pwv.convertFromInteger(current, 1);
			    		
				    	// The maximum PWV is scaled to tenths for the comparison; only positions
				    	// strictly above it show "inf.", and a position equal to it still shows a
				    	// number.
				    	if (Pwv.MAX_PWV_DEC.movePointRight(1).intValue() < current) {
				    		rangePwvValue.setText("inf.");
				    	} else {
				    		rangePwvValue.setText(pwv  + " mm.");
				    	}    	  	
			      }
		});
		
		
		widgetList = new ArrayList<JComponent>();
				
		widgetList.add(widgetPwv);
		
		enableWidgetAction = new EnableWidgetAction(widgetList, radioButtonActivePwv);
		
		radioButtonActivePwv.addActionListener(enableWidgetAction);
		
		//
		// Wind
		//
		
		radioButtonActiveWind.setActionCommand(ACTIVE);
		radioButtonActiveWind.setName("radioButtonActiveWind");
		radioButtonActiveWind.setText("Wind");
		radioButtonActiveWind.setToolTipText("The Wind direction is between -180 and 180 degrees");
		
		widgetWind.setName("textFieldWind");
		widgetWind.setFont(valueFieldFont);
		
		//labels
		Hashtable<Integer,JLabel> windTable = new Hashtable<Integer,JLabel>();
				
		windTable.put(-180, new JLabel("-180"));
		windTable.put(-90, new JLabel("-90"));
		windTable.put(0, new JLabel("0"));
		windTable.put(90, new JLabel("90"));
		windTable.put(180, new JLabel("180"));
				
		widgetWind.setLabelTable(windTable);		
				
		widgetWind.setMajorTickSpacing(90);
		widgetWind.setMinorTickSpacing(10);
		widgetWind.setPaintTicks(true);
		widgetWind.setPaintLabels(true);
				
		widgetWind.addChangeListener(new ChangeListener() {
			      public void stateChanged(ChangeEvent e) {
			    	  	
				    	int current = widgetWind.getValue();
				    		
				    	// Shows the raw slider position, for example "-90 deg.".
				    	rangeWindValue.setText(current  + " deg.");

			      }
		});
				
		
		widgetList = new ArrayList<JComponent>();
				
		widgetList.add(widgetWind);
		
		enableWidgetAction = new EnableWidgetAction(widgetList, radioButtonActiveWind);
		
		radioButtonActiveWind.addActionListener(enableWidgetAction);

		
		//
		// Layout
		//
		
		GridBagConstraints gbc = new GridBagConstraints();
				
		// One constraints object is reused for every add; GridBagLayout copies the constraints on
		// each add, so later changes do not affect children already placed.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		

		JPanel seeingPanel = new JPanel();
		
		seeingPanel.setLayout(new BoxLayout(seeingPanel, BoxLayout.Y_AXIS));
		
		seeingPanel.add(radioButtonActiveSeeing);
		
		seeingPanel.add(rangeSeeingValue);
		
		// Row 0: the seeing checkbox and its value label in column 0, and the range slider
		// spanning four columns to its right.
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(0,0,0,5);
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		add(seeingPanel, gbc);		
		
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(0,0,10,0);
		gbc.gridwidth = 4;
		gbc.gridx = 1;
		gbc.gridy = 0;
		add(rangeSeeing, gbc);
		
		// The small preferred width lets weightx 1.0 and horizontal fill decide the slider's real
		// width.
		rangeSeeing.setPreferredSize(new Dimension(50,50));
		

		JPanel windPanel = new JPanel();
		
		windPanel.setLayout(new BoxLayout(windPanel, BoxLayout.Y_AXIS));
		
		windPanel.add(radioButtonActiveWind);
		
		windPanel.add(rangeWindValue);
				
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(0,0,0,5);
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		// Wind goes in row 2; no child uses row 1.
		gbc.gridy = 2;
		add(windPanel, gbc);		
		
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.insets = new Insets(0,0,5,0);
		gbc.gridwidth = 4;
		gbc.gridx = 1;
		gbc.gridy = 2;
		add(widgetWind, gbc);
		
		widgetWind.setPreferredSize(new Dimension(50,50));
		
		// Sky and atmosphere rows start their checkbox or label in column 0 across three columns
		// and their combo box at column 3 across eight.
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(0,0,0,5);
		gbc.gridwidth = 3;
		gbc.gridx = 0;
		gbc.gridy = 3;
		add(radioButtonActiveSky, gbc);		
		
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.insets = new Insets(0,0,1,0);
		gbc.gridwidth = 8;
		gbc.gridx = 3;
		gbc.gridy = 3;
		add(comboFieldSkyTransparency, gbc);	
		
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(0,0,0,5);
		gbc.gridwidth = 3;
		gbc.gridx = 0;
		gbc.gridy = 4;
		add(radioButtonActiveAtm, gbc);		
		
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.insets = new Insets(0,0,1,0);
		gbc.gridwidth = 8;
		gbc.gridx = 3;
		gbc.gridy = 4;
		add(comboFieldAtm, gbc);	
		
		
		JPanel pwvPanel = new JPanel();
		
		pwvPanel.setLayout(new BoxLayout(pwvPanel, BoxLayout.Y_AXIS));
		
		pwvPanel.add(radioButtonActivePwv);
		
		pwvPanel.add(rangePwvValue);
		
		
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(0,0,0,5);
		gbc.gridwidth = 3;
		gbc.gridx = 0;
		gbc.gridy = 5;
		// PWV goes in row 5, laid out like the sky and atmosphere rows.
		add(pwvPanel, gbc);		
		
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.insets = new Insets(0,0,1,0);
		gbc.gridwidth = 8;
		gbc.gridx = 3;
		gbc.gridy = 5;
		add(widgetPwv, gbc);
		
	}
	
	// ---------------------------------------------------
	// Business methods	
	
	/** 
	 * Returns the ready state. The ready state is true only when:
	 * <UL>
	 * <LI>the wind direction is valid, if the wind is active.
	 * <LI>the sky-transparency is valid, if the sky is active.
	 * 
	 * </UL>
	 *  
	 */
	protected boolean isReady() {
		// Reset on every call so messages from an earlier check do not build up.
		valString = new String();
		
		
	    boolean windOk = false;
	    
	    boolean skyOk = false;
	    
	    // wind
	    
	    if (radioButtonActiveWind.isSelected() == false) {
	    	windOk = true;    	
	    } else {
	    	// The slider already limits the value to -180..180; WindInfo.validWind makes the final
	    	// decision.
	    	Integer value = widgetWind.getValue();

	    	if (WindInfo.validWind(value)) {
	    		windOk = true;    		
	    	} 
	    }
		
	    // sky
	    
	    if (radioButtonActiveSky.isSelected() == false) {
	    	skyOk = true;    	
	    } else {
	    	
	    	// The combo text is turned into its database form by getSky before SkyTransparency
	    	// checks it.
	    	if (SkyTransparency.isValidSky(getSky())) {
		    	skyOk = true;    		    		
	    	}
	    }
	    
    	if (windOk == false) {
    		valString += "\n Invalid wind direction. The value must be an integer between -180 and 180";
    	}
    	
     	if (skyOk == false) {
    		valString += "\n Invalid sky transparency.";
    	}   	
	    	
    	// Both checks must pass; each failure has already added its own line to valString.
    	boolean result = ((skyOk == true) && (windOk == true));
    	
    	return result;
	}
	
	public String getMinSeeing()
	{
		// The lower thumb is scaled back with two decimals, the inverse of setMinSeeing.
		BigDecimal value = Seeing.convertFromInteger(rangeSeeing.getValue(), 2).get();
		return String.valueOf(value);
	}

	
	public void setMinSeeing(String seeing)
	{
		// A non-numeric string makes the BigDecimal constructor throw NumberFormatException.
		BigDecimal value = new BigDecimal(seeing);
		
		// For example "0.8" becomes position 80; intValue drops extra digits, so "0.805" also
		// gives 80.
		rangeSeeing.setValue(value.movePointRight(2).intValue());
	}

	public String getMaxSeeing()
	{
		BigDecimal value = Seeing.convertFromInteger(rangeSeeing.getUpperValue(), 2).get();
		// At the top position this returns the numeric maximum, not "inf.".
		return value.toString();
	}

	
	public void setMaxSeeing(String seeing)
	{
		BigDecimal value = new BigDecimal(seeing);
		
		// Same scaling as setMinSeeing, applied to the upper thumb.
		rangeSeeing.setUpperValue(value.movePointRight(2).intValue());
	}
	
	// initData
	
	public void initData(OrangWidgetsData defaultData, Preferences prefs)
	{
		
		// Each stored key has a default used when it is absent; selections are applied before
		// values, and the selection setters run the enable listeners by hand.
		setSeeingSelection(prefs.getBoolean("orang.def.seeing.selected", true));
		
		setMinSeeing(prefs.get("orang.def.seeing.min", Seeing.MIN_SEEING_DEC.toString()));
		
		setMaxSeeing(prefs.get("orang.def.seeing.max", Seeing.MAX_SEEING_DEC.toString()));
		
		setSkySelection(prefs.getBoolean("orang.def.sky.selected", true));
		
		// The default "1PHO" is a database value; setSky turns it into the combo's display text.
		setSky(prefs.get("orang.def.sky.value", "1PHO"));
		
		setAtm(prefs.get("orang.def.atm.value", ATM.DEF_PAR.getLabel()));
		
		setPwvSelection(prefs.getBoolean("orang.def.pwv.selected", true));
		
		// The PWV default is the maximum PWV written back as a string and parsed again by the Pwv
		// constructor.
		setPwv(new Pwv(prefs.get("orang.def.pwv.value", Pwv.MAX_PWV_OBJ.get().toString())));
		
		setWindSelection(prefs.getBoolean("orang.def.wind.selected", true));
		
		// A stored wind value that is not an integer makes Integer.valueOf in setWind throw
		// NumberFormatException.
		setWind(prefs.get("orang.def.wind.value", String.valueOf(0)));
	}
	
	private void setWind(String value)
	{
		Integer wind = Integer.valueOf(value);
		widgetWind.setValue(wind);
	}
	
	private void setSky(String value)
	{
		String userViewFromDb = SkyTransparency.userViewFromDb(value);
		// A value not in a non-editable combo's list is ignored by setSelectedItem, leaving the
		// previous selection.
		comboFieldSkyTransparency.setSelectedItem(userViewFromDb);
	}
	
	private void setAtm(String label)
	{
		comboFieldAtm.setSelectedItem(label);
	}
	
	private void setPwv(Pwv pwv)
	{
		// For example 2.5 mm becomes position 25; intValue drops any digit after the first
		// decimal.
		widgetPwv.setValue(pwv.get().movePointRight(1).intValue());
	}
	
	private void setSeeingSelection(boolean value)
	{
		radioButtonActiveSeeing.setSelected(value);

		// Calls all the listener because we have no actionEvent produced.
		
		ActionListener[] actionListeners = radioButtonActiveSeeing.getActionListeners();
		for (int i = 0; i < actionListeners.length; i++) {
			ActionListener listener = actionListeners[i];
			// The event passed is null, so every listener on this checkbox must accept a null
			// event.
			listener.actionPerformed(null);
		}
		
	}
	
	public boolean getSeeingSelection()
	{
		return radioButtonActiveSeeing.isSelected();
	}
	
	private void setSkySelection(boolean value)
	{
		radioButtonActiveSky.setSelected(value);
		
		// Calls all the listener because we have no actionEvent produced.
		
		ActionListener[] actionListeners = radioButtonActiveSky.getActionListeners();
		for (int i = 0; i < actionListeners.length; i++) {
			ActionListener listener = actionListeners[i];
			listener.actionPerformed(null);
		}
	}
	
	public boolean getSkySelection()
	{
		return radioButtonActiveSky.isSelected();
	}
	
	public boolean getAtmSelection()
	{
		// The atmosphere has no activation control, so it is reported as always selected.
		return true;
	}
	
	private void setPwvSelection(boolean value)
	{
		radioButtonActivePwv.setSelected(value);
		
		// Calls all the listener because we have no actionEvent produced.
		
		ActionListener[] actionListeners = radioButtonActivePwv.getActionListeners();
		for (int i = 0; i < actionListeners.length; i++) {
			ActionListener listener = actionListeners[i];
			listener.actionPerformed(null);
		}
	}
	
	
	
	private void setWindSelection(boolean value)
	{
		radioButtonActiveWind.setSelected(value);
		
		// Calls all the listener because we have no actionEvent produced.
		
		ActionListener[] actionListeners = radioButtonActiveWind.getActionListeners();
		for (int i = 0; i < actionListeners.length; i++) {
			ActionListener listener = actionListeners[i];
			listener.actionPerformed(null);
		}
	}
	
	public boolean getWindSelection()
	{
		return radioButtonActiveWind.isSelected();
	}
	
	public boolean getPwvSelection()
	{
		return radioButtonActivePwv.isSelected();
	}
	
	/**
	 * Stores the user data to the model. The seeing min and max are taken from
	 * the slider if the seeing is active, otherwise the default limits are stored.
	 * <P>
	 * The wind direction is only stored if valid.
	 * <P>
	 * The sky transparency is taken from the combo box if active, otherwise "1PHO" is stored.
	 * 
	 * @param model
	 * 	the destination model into which the current component data is stored.   
	 */
	
	public void updateModel(OrangModel model)
	{
		boolean seeingActive = radioButtonActiveSeeing.isSelected();
		
		// Each enabled flag is written from its checkbox before any values are stored.
		model.setSeeingEnabled(seeingActive);
		
		// The maximum seeing is a constraint only while the upper thumb is below "inf.".
		boolean seeingMaxActive = !Seeing.isMaxSeeing(rangeSeeing.getUpperValue()); 
		model.setSeeingMaxEnabled(seeingMaxActive);
		
		boolean windActive = radioButtonActiveWind.isSelected();
		
		model.setWindEnabled(windActive);
		
		boolean skyTranspEnabled = radioButtonActiveSky.isSelected();
		
		model.setSkyTranspEnabled(skyTranspEnabled);
		
		// Seeing
		
		BigDecimal minSeeing = null;
		
		BigDecimal maxSeeing = null;

		// When seeing is inactive the stored limits are the Seeing minimum and maximum, not the
		// slider positions.
		if (seeingActive) {
    		minSeeing = Seeing.convertFromInteger(rangeSeeing.getValue(), 2).get();
    		
    		maxSeeing = Seeing.convertFromInteger(rangeSeeing.getUpperValue(), 2).get();
    		
		} else {
    		minSeeing = Seeing.MIN_SEEING_DEC;            		
    		maxSeeing = Seeing.MAX_SEEING_DEC;            		
		}
		
		model.setSeeing(new Seeing(minSeeing));
		
		model.setMaxSeeing(new Seeing(maxSeeing));
		
		
		// Wind direction
		
		Integer wind = widgetWind.getValue();
		
		// If the wind check fails, setWind is skipped and the model keeps whatever wind it already
		// had.
		if (WindInfo.validWind(wind)) {
			model.setWind(wind);
		}
		
		// Sky transparency
		
		String skyTransp = null;
		
		if (skyTranspEnabled) {
			skyTransp = getSky();
		} else {
			skyTransp = "1PHO";
		}
		
    	model.setSkyTransp(skyTransp);
    	
    	// Atm parameters
    	
    	model.setAtm(ATM.getObjByOrangLabel(getAtm()));
		
		boolean pwvEnabled = radioButtonActivePwv.isSelected();
		model.setPwvEnabled(pwvEnabled);
		
		// With PWV inactive, the model gets the maximum PWV object instead of the slider value.
		Pwv pwvvalue = Pwv.MAX_PWV_OBJ;
		
		if (pwvEnabled) {
			pwvvalue = getPwv();
		}
		model.setPwv(pwvvalue);

		
	}
	
	/**
	 * Returns the string generated by the validation process.
	 * 
	 * @return 
	 * 	the valuation string, or an empty string if the isReady() method has not been previously called.
	 */
	public String getValidationString()
	{
		// valString is null only until isReady first runs.
		if (valString != null) {
		    return valString;
		} else return "";
	}
	
	public String getSky()
	{
		String item = (String) comboFieldSkyTransparency.getSelectedItem();
        // Inverse of SkyTransparency.userViewFromDb used in setSky.
        String dbValue = SkyTransparency.toDbSkyTransparency(item);
        return dbValue;
	}
	
	public String getAtm()
	{
		String item = (String) comboFieldAtm.getSelectedItem();
        return item;
	}
	
	public Pwv getPwv()
	{
		Integer text = widgetPwv.getValue();
    	// Scale 1 matches setPwv's movePointRight(1), so position 25 gives 2.5.
    	Pwv pwv = Pwv.convertFromInteger(text, 1);
		return pwv;
	}
	
	public String getWind()
	{
		Integer text = widgetWind.getValue();
		return text.toString();
	}
	
	public boolean getMaxSeeingEnabled()
	{
		// Passes the lower-thumb position to Seeing.isMaxSeeing, while updateModel passes the
		// upper-thumb position.
		return Seeing.isMaxSeeing(rangeSeeing.getValue());
	}
	
}
