/*
 * Builds a Swing form of label and input pairs for observing constraints (seeing, airmass, moon,
 * twilight, water vapour, baseline, Strehl, turbulence model, contrast) plus a name field. The
 * constructor creates every component and lays them out in two columns. initialise then configures
 * each control from an array of instrument constraint configs, matched by name: it sets label
 * text, installs input-mask documents or combo models, and attaches focus listeners that revert
 * out-of-range entries. Callers read values through the getters, and toggle all controls at once
 * with setEnabled or enableComponents.
 */
package org.renvivel.ohs.gui.obsblock;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.renvivel.ohs.core.gui.models.InputMaskModel;
import org.renvivel.ohs.core.gui.models.LimitedCharsModel;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentConstraintMetaData;

public class ConstraintSetPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	/**
	 * The three combo boxes start with empty models and get their items only when initialise meets
	 * a matching constraint.
	 */
	private JComboBox comboBoxSkyTransparency;
	private JComboBox comboBoxBaseline;
	private JComboBox comboBoxAtm;
	private JLabel labelAirmass ;
	private JLabel labelLunarIllumination ;
	private JLabel labelMoonAngularDistance ;
	private JLabel labelName ;	
	private JLabel labelSeeing ;
	private JLabel labelSkyTransparency ;
	private JLabel labelStrehlRatio ;
	private JLabel labelBaseline ;
	private JLabel labelTwilight ;
	private JLabel labelWatervapour ;
	private JLabel labelAtm ;
	private JLabel labelContrast; 
	private JTextField textFieldAirmass ;
	private JTextField textFieldLunarIllumination ;
	private JTextField textFieldMoonAngularDistance ;
	private JTextField textFieldTwilight ;
	private JTextField textFieldWatervapour ;
	private JTextField textFieldName ;
	private JTextField textFieldSeeing ;
	private JTextField textFieldStrehlRatio ;
    private JTextField textFieldContrast; 
    /**
     * Static, so it is shared by every instance: the last panel to initialise a multi-valued
     * Baseline constraint decides what getBaselineNames returns for all panels.
     */
    private static String[] baselineNames ;

    
	/**
	 * createComponents must run before buildPanel, because buildPanel adds the fields to
	 * containers and adding a null component throws a NullPointerException.
	 */
	public ConstraintSetPanel () {
		super () ;

		this.setName ("constraintSetEditor") ;
		
		createComponents () ;
		buildPanel () ;		
	}
	
	private void createComponents () {
		labelName = new JLabel () ;
		labelSkyTransparency = new JLabel () ;
		labelSeeing = new JLabel () ;
		labelAirmass  = new JLabel () ;
		labelLunarIllumination = new JLabel () ;
		labelMoonAngularDistance = new JLabel () ;
        labelTwilight = new JLabel () ;
        labelWatervapour = new JLabel () ;
        labelBaseline = new JLabel () ;
        labelStrehlRatio = new JLabel () ;
        labelAtm = new JLabel () ;
        labelContrast = new JLabel () ;
		textFieldName = new JTextField ();
		comboBoxSkyTransparency = new JComboBox ();
		textFieldSeeing = new JTextField ();
		textFieldAirmass = new JTextField ();
 		textFieldLunarIllumination = new JTextField ();
		textFieldMoonAngularDistance = new JTextField ();
		textFieldTwilight = new JTextField ();
		textFieldWatervapour = new JTextField ();
		comboBoxBaseline = new JComboBox ();
		textFieldStrehlRatio = new JTextField ();
		comboBoxAtm = new JComboBox ();
		textFieldContrast = new JTextField ();
		
		
		labelName.setText ("Name");
		labelSkyTransparency.setText ("Sky Transparency");
		labelSeeing.setText ("Seeing (arcsec)");
		labelAirmass.setText ("Airmass");
		labelLunarIllumination.setText ("Fractional Lunar Illumination");
		labelMoonAngularDistance.setText ("Moon Angular Distance");
		labelTwilight.setText ("Twilight (min)");
		labelWatervapour.setText ("PWV (mm)");
		labelBaseline.setText ("Baseline");
		labelStrehlRatio.setText ("Strehl (%)");
		labelAtm.setText ("Atmospheric Turbulence Model");
		labelContrast.setText("Contrast");
		// Giving every text field 32 columns gives them the same preferred width, so the value
		// column lines up; the combo boxes size to their items instead.
		textFieldName.setColumns (32);
		textFieldSeeing.setColumns (32);
		textFieldAirmass.setColumns (32);
		textFieldLunarIllumination.setColumns (32);
		textFieldMoonAngularDistance.setColumns (32);
		textFieldTwilight.setColumns (32);
		textFieldWatervapour.setColumns (32);
		textFieldStrehlRatio.setColumns (32);
		textFieldContrast.setColumns (32);
		
		
        // Each component gets a name that can be read back with getName.
        labelName.setName("labelName");
        labelSkyTransparency.setName("labelSkyTransparency");
        labelSeeing.setName("labelSeeing");
        labelAirmass.setName("labelAirmass");
        labelLunarIllumination.setName("labelLunarIllumination");
        labelMoonAngularDistance.setName("labelMoonAngularDistance");
        labelTwilight.setName("labelTwilight");
        labelWatervapour.setName("labelWatervapor");
        labelBaseline.setName("labelBaseline");
        labelStrehlRatio.setName("labelStrehlRatio");
        labelAtm.setName("labelAtm");
        labelContrast.setName("labelContrast");
		textFieldName.setName("textFieldName");
		comboBoxSkyTransparency.setName("comboBoxSkyTransparency");
		textFieldSeeing.setName("textFieldSeeing");
		textFieldAirmass.setName("textFieldAirmass");
 		textFieldLunarIllumination.setName("textFieldLunarIllumination");
		textFieldMoonAngularDistance.setName("textFieldMoonAngularDistance");
		textFieldTwilight.setName("textFieldTwilight");
		textFieldWatervapour.setName("textFieldWatervapour");
		comboBoxBaseline.setName("comboBoxBaseline");
		textFieldStrehlRatio.setName("textFieldStrehlRatio");
		comboBoxAtm.setName("comboBoxAtm");
		textFieldContrast.setName("textFieldContrast");
		
	}
	
	private void buildPanel () {
		
		// The form is built in an inner grid and then placed as a single cell in this panel, so
		// the outer layout can pin the whole block without stretching each row.
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gridBagConstraints ;
		
		
		// Each row puts the label in column 0 and its control in column 1, anchored north-west,
		// with a 1-pixel top inset and a 5-pixel right inset. The gridy values 0 to 11 alone fix
		// the visual order of the rows.
		gridBagConstraints = createGridBagConstraints (0, 0, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(labelName, gridBagConstraints) ;
		gridBagConstraints = createGridBagConstraints (1, 0, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(textFieldName, gridBagConstraints);
		
		gridBagConstraints = createGridBagConstraints (0, 1, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(labelSkyTransparency, gridBagConstraints) ;
		gridBagConstraints = createGridBagConstraints (1, 1, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(comboBoxSkyTransparency, gridBagConstraints);
		
		
		gridBagConstraints = createGridBagConstraints (0, 2, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(labelSeeing, gridBagConstraints) ;
		gridBagConstraints = createGridBagConstraints (1, 2, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(textFieldSeeing, gridBagConstraints);
		
		gridBagConstraints = createGridBagConstraints (0, 3, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(labelAirmass, gridBagConstraints) ;
		gridBagConstraints = createGridBagConstraints (1, 3, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(textFieldAirmass, gridBagConstraints);
		
		gridBagConstraints = createGridBagConstraints (0, 4, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(labelLunarIllumination, gridBagConstraints) ;
		gridBagConstraints = createGridBagConstraints (1, 4, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(textFieldLunarIllumination, gridBagConstraints);
		
		gridBagConstraints = createGridBagConstraints (0, 5, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(labelMoonAngularDistance, gridBagConstraints) ;
		gridBagConstraints = createGridBagConstraints (1, 5, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(textFieldMoonAngularDistance, gridBagConstraints);
		
		gridBagConstraints = createGridBagConstraints (0, 6, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(labelTwilight, gridBagConstraints) ;
		gridBagConstraints = createGridBagConstraints (1, 6, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(textFieldTwilight, gridBagConstraints);		
		
		gridBagConstraints = createGridBagConstraints (0, 7, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(labelBaseline, gridBagConstraints) ;
		gridBagConstraints = createGridBagConstraints (1, 7, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(comboBoxBaseline, gridBagConstraints);
		
		gridBagConstraints = createGridBagConstraints (0, 8, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(labelStrehlRatio, gridBagConstraints) ;
		gridBagConstraints = createGridBagConstraints (1, 8, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(textFieldStrehlRatio, gridBagConstraints);
		
		gridBagConstraints = createGridBagConstraints (0, 9, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(labelWatervapour, gridBagConstraints) ;
		gridBagConstraints = createGridBagConstraints (1, 9, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(textFieldWatervapour, gridBagConstraints);		
		
		gridBagConstraints = createGridBagConstraints (0, 10, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(labelAtm, gridBagConstraints) ;
		gridBagConstraints = createGridBagConstraints (1, 10, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(comboBoxAtm, gridBagConstraints);
		
		gridBagConstraints = createGridBagConstraints (0, 11, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(labelContrast, gridBagConstraints) ;
		gridBagConstraints = createGridBagConstraints (1, 11, GridBagConstraints.NORTHWEST, 1, 0, 0, 5) ;
		panel.add(textFieldContrast, gridBagConstraints);
		
				
		// The single cell has weight 1 in both directions, so it takes all spare space. The
		// north-west anchor then keeps the form in the top-left corner rather than centred when
		// the panel is larger than the form.
		setLayout(new GridBagLayout()) ;
		
		GridBagConstraints constraints = new GridBagConstraints();
		
		constraints.gridx = 1; constraints.gridy = 1;
		constraints.anchor = GridBagConstraints.NORTHWEST ;
		
		constraints.weightx = 1.0; constraints.weighty = 1.0;
		constraints.insets = new Insets (5, 5, 5, 5) ;
		add(panel, constraints);
		
	}
	
	/**
	 * Returns a new constraints object on each call. Only the position, anchor and insets are set;
	 * fill, weights and spans keep the GridBagConstraints defaults.
	 */
	private GridBagConstraints createGridBagConstraints (int x, int y, int anchor, int top, int left, int bottom, int right) {

		GridBagConstraints gridBagConstraints ;
		
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = x; gridBagConstraints.gridy = y;
        gridBagConstraints.anchor = anchor;
        gridBagConstraints.insets = new Insets (top, left, bottom, right) ;
        
        return gridBagConstraints ;		
		
	}
	
	
	
	 /**
     * Enables or disables all controls of Constraint panel
     */
	public void setEnabled (boolean flag) {
		// This toggles the same twelve label/control pairs as enableComponents. Only the child
		// controls change; super.setEnabled is not called, so the panel's own enabled flag stays
		// as it was.
		labelSkyTransparency.setEnabled(flag);
		comboBoxSkyTransparency.setEnabled(flag);
		
		labelBaseline.setEnabled(flag);
		comboBoxBaseline.setEnabled(flag);
		
		labelAtm.setEnabled(flag);
		comboBoxAtm.setEnabled(flag);
		
		
		labelAirmass.setEnabled(flag);
		textFieldAirmass.setEnabled(flag);
		
		labelLunarIllumination.setEnabled(flag);
		textFieldLunarIllumination.setEnabled(flag);
		
		labelMoonAngularDistance.setEnabled(flag);
		textFieldMoonAngularDistance.setEnabled(flag);
		
		labelTwilight.setEnabled(flag);
		textFieldTwilight.setEnabled(flag);
		
		labelWatervapour.setEnabled(flag);
		textFieldWatervapour.setEnabled(flag);

		labelName.setEnabled(flag) ;
		textFieldName.setEnabled(flag);
	
		labelSeeing.setEnabled(flag);
		textFieldSeeing.setEnabled(flag);
		
		labelStrehlRatio.setEnabled(flag);
		textFieldStrehlRatio.setEnabled(flag);
		
		labelContrast.setEnabled(flag);
		textFieldContrast.setEnabled(flag);
	}
	
	
	/**
     * Initialise Constraint Set panel
     */
	public void initialise(InstrumentConstraintConfig[]
	                                         instrConstraints
	                                         , ObsBlockDocument document) {
		
		// The name pair is enabled unconditionally, whatever constraints the instrument supplies.
		labelName.setEnabled(true);
		
		textFieldName.setEnabled(true);
		
		
		
		textFieldName.setToolTipText("Name up to " + 32 + " characters");
		// setDocument swaps in a fresh document, so any text already in the field is discarded.
		// The 32 here matches the column width, the tooltip and the StringRangeCheck limit.
		textFieldName.setDocument (new LimitedCharsModel (32));
		textFieldName.addFocusListener(new StringRangeCheck
				(textFieldName, 32));
		
		
		
		
		// A null array throws a NullPointerException here. An empty array leaves every control
		// except the name untouched.
		for (InstrumentConstraintConfig constraintConf 
				: instrConstraints) {
			
			String constraintName = constraintConf.getName();			
			String label = constraintConf.getLabel();
			
			InstrumentConstraintMetaData metaData
				= constraintConf.getMetaData();
			
			// Names are compared case-sensitively, and each config takes at most one branch. A
			// config whose name matches no branch is ignored, and a control whose constraint is
			// absent keeps its default label text and enabled state.
			if (constraintName.equals("Airmass")) {
								
				
				labelAirmass.setText(label);
				
				labelAirmass.setEnabled(true);
				maskFloatTextField(metaData, textFieldAirmass) ;
				
				
			} else if (constraintName.equals("Baseline")
					&& metaData.getAllowedValues().length > 1) {
								
				labelBaseline.setText(label);
				labelBaseline.setEnabled(true);
				
				// A DefaultComboBoxModel built from an array selects its first element. If the
				// default value is not among the allowed values, setSelectedItem leaves that first
				// element selected.
				comboBoxBaseline.setModel(new DefaultComboBoxModel
						(metaData.getAllowedValues ()));	
				
				setBaselineNames(metaData.getAllowedValues());
				
				comboBoxBaseline.setSelectedItem(metaData.getDefaultValue());				
				
				
				comboBoxBaseline.setEnabled(true);
				
				
			} else if (constraintName.equals("FractionalLunarIllumination")) {
				
				labelLunarIllumination.setEnabled(true);
				
				labelLunarIllumination.setText(label);
				
				maskFloatTextField(metaData, textFieldLunarIllumination) ;
				
				
				
			} else if (constraintName.equals("MoonAngularDistance")) {
				
				labelMoonAngularDistance.setEnabled(true);
				labelMoonAngularDistance.setText(label);
				
				// Moon distance and twilight use the integer variant, so their bounds are cast to
				// int and parsed with Integer.valueOf when focus is lost.
				maskIntTextField(metaData, textFieldMoonAngularDistance) ;
				
			} else if (constraintName.equals("Twilight")) {
				
				labelTwilight.setEnabled(true);
				labelTwilight.setText(label);
				
				maskIntTextField(metaData, textFieldTwilight) ;
				
				
				
			} else if (constraintName.equals("Watervapour")) {
				
				labelWatervapour.setEnabled(true);
				labelWatervapour.setText(label);
				
				maskFloatTextField(metaData, textFieldWatervapour) ;
				
			}  else if (constraintName.equals("Seeing")) {
				
				labelSeeing.setEnabled(true);
				labelSeeing.setText(label);
				
				maskFloatTextField(metaData, textFieldSeeing) ;
				
				
			} else if (constraintName.equals("SkyTransparency")) {
				
				labelSkyTransparency.setText(label);
				labelSkyTransparency.setEnabled(true);
				
				// Unlike Baseline, sky transparency and the turbulence model are filled even when
				// only one value is allowed.
				comboBoxSkyTransparency.setModel(new DefaultComboBoxModel
						(metaData.getAllowedValues ()));				
				
				comboBoxSkyTransparency.setSelectedItem(metaData.getDefaultValue());	
										
				
				comboBoxSkyTransparency.setEnabled(true);
				
			} 
			 else if (constraintName.equals("Atm")) {
				
				labelAtm.setText(label);
				labelAtm.setEnabled(true);
				
				comboBoxAtm.setModel(new DefaultComboBoxModel
						(metaData.getAllowedValues ()));				
				
				comboBoxAtm.setSelectedItem(metaData.getDefaultValue());	
										
				
				comboBoxAtm.setEnabled(true);
				
			} 
			
			else if (constraintName.equals("StrehlRatio")) {
				
				labelStrehlRatio.setEnabled(true);
				labelStrehlRatio.setText(label);
				
				maskFloatTextField(metaData, textFieldStrehlRatio) ;
				
				
			}
			
				
			else if (constraintName.equals("Contrast")) {
				
				labelContrast.setEnabled(true);
				labelContrast.setText(label);
				
				maskFloatTextField(metaData, textFieldContrast) ;
				
				
			}
			
			
		}		
		
	}
	
	 /**
	  * Replaces the field's document with an InputMaskModel built from the metadata pattern, shows
	  * the range in the tooltip, enables the field and attaches a FloatRangeCheck. For example,
	  * bounds 0.0 and 1.0 give the tooltip "Enter value between range: 0.0 .. 1.0 (inclusive)".
	  */
	 private void maskFloatTextField (InstrumentConstraintMetaData metaData,
				JTextField textField) {
			
			float minInclusive = (float) metaData.getMinInclusive();
			float maxInclusive = (float) metaData.getMaxInclusive();			
			
			textField.setDocument(new InputMaskModel (
					metaData.getPattern()));
			
			textField.setToolTipText("Enter value between range:"
					+ " " + minInclusive + " .. " + maxInclusive
					+ " (inclusive)");
			
			textField.setEnabled(true);
			
			
			
			// FloatRangeCheck saves the text when focus is gained and restores it on focus loss if
			// the text does not parse as a float or lies outside the bounds. With bounds 0.0 and
			// 1.0, typing 1.5 or leaving the field blank reverts it to the saved text.
			textField.addFocusListener(new FloatRangeCheck
					(textField, minInclusive
							, maxInclusive));
		}
		
		
		
		 private void maskIntTextField (InstrumentConstraintMetaData metaData,
				JTextField textField) {
			
			// If the metadata bounds are floating values, the cast drops the fraction toward zero:
			// a minimum of 2.9 becomes 2, so the accepted range can differ from the configured
			// one.
			int minInclusive = (int) metaData.getMinInclusive();
			int maxInclusive = (int) metaData.getMaxInclusive();			
			
			textField.setDocument(new InputMaskModel (
					metaData.getPattern()));
			
			textField.setToolTipText("Enter value between range : " 
					+ minInclusive + ".." + maxInclusive);
			
			textField.setEnabled(true);			
			
			// IntRangeCheck applies the same revert-on-focus-loss rule with integer parsing, so
			// text such as 3.5 counts as invalid and is reverted.
			textField.addFocusListener(new IntRangeCheck
					(textField, minInclusive
							, maxInclusive));
		}

		/****
		 * Public getters and setters
		 *
		 */
		public JComboBox getComboBoxSkyTransparency() {
			return comboBoxSkyTransparency;
		}
		
		public JComboBox getComboBoxBaseline () {
			return comboBoxBaseline ;
		}
		
		public JComboBox getComboBoxAtm () {
			return comboBoxAtm ;
		}
		
		public JTextField getTextFieldAirmass() {
			return textFieldAirmass;
		}

		public JTextField getTextFieldLunarIllumination() {
			return textFieldLunarIllumination;
		}

		public JTextField getTextFieldMoonAngularDistance() {
			return textFieldMoonAngularDistance;
		}

		public JTextField getTextFieldTwilight() {
			return textFieldTwilight;
		}

		public JTextField getTextFieldWatervapour() {
			return textFieldWatervapour;
		}

		public JTextField getTextFieldName() {
			return textFieldName;
		}

		public JTextField getTextFieldSeeing() {
			return textFieldSeeing;
		}

		public JTextField getTextFieldStrehlRatio() {
			return textFieldStrehlRatio;
		}

		
		/**
		 * Same effect as setEnabled: all twelve pairs, including the name field, take the given
		 * state.
		 */
		public void enableComponents(boolean b) {
			

			labelName.setEnabled(b);
			textFieldName.setEnabled(b);
			
			labelAirmass.setEnabled(b);
			textFieldAirmass.setEnabled(b);
			
			labelBaseline.setEnabled(b);
			comboBoxBaseline.setEnabled(b);
			
			labelLunarIllumination.setEnabled(b);
			textFieldLunarIllumination.setEnabled(b);
			
			labelMoonAngularDistance.setEnabled(b);
			textFieldMoonAngularDistance.setEnabled(b);
			
			labelTwilight.setEnabled(b);
			textFieldTwilight.setEnabled(b);
			
			labelWatervapour.setEnabled(b);
			textFieldWatervapour.setEnabled(b);
			
			labelSeeing.setEnabled(b);
			textFieldSeeing.setEnabled(b);
			
			labelSkyTransparency.setEnabled(b);
			comboBoxSkyTransparency.setEnabled(b);
			
			labelAtm.setEnabled(b);
			comboBoxAtm.setEnabled(b);
			
			labelStrehlRatio.setEnabled(b);
			textFieldStrehlRatio.setEnabled(b);
			
			labelContrast.setEnabled(b);
			textFieldContrast.setEnabled(b);
			
			
			
					
		}

		/**
		 * Returns the shared static array exactly as it was last passed to setBaselineNames. It is
		 * null until some panel has initialised a multi-valued Baseline constraint.
		 */
		public String[] getBaselineNames() {
			return baselineNames;
		}

		public void setBaselineNames(String[] baselineNames) {
			ConstraintSetPanel.baselineNames = baselineNames;
		}
		
		
				
		public JTextField getTextFieldContrast() {
			return textFieldContrast;
		}

		/**
		 * Only the field reference is replaced; the component already placed in the layout by
		 * buildPanel stays where it is.
		 */
		public void setTextFieldContrast(JTextField textFieldContrast) {
			this.textFieldContrast = textFieldContrast;
		}
	
}
