/*
 * Builds a read-only Swing panel titled "Requested Constraints" that shows an observation block's
 * constraint values as caption and value label pairs. init reads the block's constraint set once
 * into local variables, then adds a fixed group of rows, one row per matching instrument
 * constraint, an optional LST row and, when asked, extra rows with empty values. The two-column
 * grid set at the end turns each consecutive pair of added components into one row. Every label
 * gets a name from the constants so that other code can find components by getName.
 */
package org.renvivel.ohs.phase2.apps.ot.interactor;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.renvivel.ohs.dfs.phase2.SkyTransparency;
import org.renvivel.ohs.domain.phase2.ConstraintSet;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;

public class AmbientPanel extends JPanel {

	private static final long serialVersionUID = 7780435644626568275L;
	
	/**
	 * Names given to the labels through setName; they only identify components by getName, while
	 * the visible captions come from the literals in init.
	 */
	private final static String LBL_MOON_DISTANCE = "lblMoonDistance";
	
	private final static String LBL_MOON_DISTANCE_VAL = "lblMoonDistanceValue";
	
	private final static String LBL_FLI = "lblFLI";
	
	private final static String LBL_FLI_VALUE = "lblFLIValue";
	
	private final static String LBL_SKY_TRANSPARENCY = "lblSkyTransparency";
	
	private final static String LBL_SKY_TRANSPARENCY_VAL = "lblSkyTransparencyVal";
	
	private final static String LBL_AIRMASS = "lblAirmass";
	
	private final static String LBL_AIRMASS_VALUE = "lblAirmassValue";
	
	private final static String LBL_SEEING = "lblSeeing";
	
	private final static String LBL_SEEING_VALUE = "lblSeeingValue";
	
	private final static String LBL_TWILIGHT = "lblTwilight";
	
	private final static String LBL_SEL_ALL = "lblSelAll";
	
	
	private final static String LBL_TWILIGHT_VALUE = "lblTwilightValue";
	
	private final static String LBL_PWV = "lblPwv";
	
	private final static String LBL_PWV_VALUE = "lblPwvValue";
	
	private final static String LBL_STREHL = "lblStrehl";
	
	private final static String LBL_STREHL_VALUE = "lblStrehlValue";
	
	private final static String LBL_ATM = "lblAtm";
	
	private final static String LBL_ATM_VALUE = "lblAtmValue";
	
	private final static String LBL_LST = "lblLst";
	
	private final static String LBL_LST_VALUE = "lblLst";
	
	private final static String LBL_SEL_ALL_VALUE = "lblSelAll";
	
	private final static String LBL_FRINGE = "lblFringe";

	private final static String LBL_ELLIPTICITY = "lblEllipticity";

	private final static String LBL_IQVARIATION = "lblIqVariation";

	private final static String LBL_FRINGE_VALUE = "lblFringeValue";

	private final static String LBL_ELLIPTICITY_VALUE = "lblEllipticityValue";

	private final static String LBL_IQVARIATION_VALUE = "lblIqVariationValue";
	
	/**
	 * Builds the full panel at once; ob and instrConstraintConfig must be non-null because init
	 * dereferences both.
	 */
	public AmbientPanel(ObsBlock ob, InstrumentConstraintConfig[] instrConstraintConfig, boolean addExtraCond) {
		init(ob, instrConstraintConfig, addExtraCond);
	}

	/**
	 * Leaves the panel empty; init must be called afterwards to add any rows.
	 */
	public AmbientPanel() {
		super();
	}
	
	
	/**
	 * Adds components without removing existing ones, so calling init twice on one panel appends a
	 * second set of rows below the first.
	 */
	public void init(ObsBlock ob, InstrumentConstraintConfig [] instrConstraints, boolean addExtraCond) {
		
		// Placeholder values shown when the block has no constraint set: -1 for numbers and empty
		// text for sky transparency and ATM.
		Float seeing = -1.0f;
		Float airmass = -1.0f;
		String skyTransparency = "";
		Float fli = -1f;
		Integer moonD = -1;
		Integer twilight = -1;
		Float watervapour = -1f;
		Float strehl = -1f;
		String atm = "";
		
		
		
		
		
		if (ob.getConstraintSet() != null) {
			ConstraintSet cs = ob.getConstraintSet();
			seeing = cs.getSeeing();
			airmass = cs.getAirmass();
			skyTransparency = SkyTransparency.userViewFromDb(cs.getSkyTransparency());
			fli = cs.getFli();
			moonD = cs.getMoonDistance();
			twilight = cs.getTwilight();
			watervapour = cs.getWatervapour();
			strehl = cs.getStrehlRatio();
			atm = cs.getAtm();
		}
		
		
		this.setBorder(BorderFactory.createTitledBorder("Requested Constraints"));
		
		// Caption and value are added back to back; the two-column grid relies on this pairing,
		// and one unpaired component would shift every later caption into the value column.
		JLabel seeingL = new JLabel("Seeing: ");
		seeingL.setName(LBL_SEEING);
		
		JLabel seeingV = new JLabel(seeing.toString());
		seeingV.setName(LBL_SEEING_VALUE);
		
		add(seeingL);
		add(seeingV);
		
		JLabel airmassL = new JLabel("Airmass: ");
		airmassL.setName(LBL_AIRMASS);
		
		JLabel airmassV = new JLabel(airmass.toString());
		airmassV.setName(LBL_AIRMASS_VALUE);
		
		add(airmassL);
		add(airmassV);
		
		JLabel skyL = new JLabel("Sky Transparency: ");
		skyL.setName(LBL_SKY_TRANSPARENCY);
		
		JLabel skyV = new JLabel(skyTransparency);
		skyV.setName(LBL_SKY_TRANSPARENCY_VAL);
		add(skyL);
		add(skyV);
		
		JLabel fliL = new JLabel("FLI:");
		fliL.setName(LBL_FLI);
		
		JLabel fliV = new JLabel(fli.toString());
		fliV.setName(LBL_FLI_VALUE);
		
		add(fliL);
		add(fliV);
		
		JLabel moonDL = new JLabel("Moon Distance: ");
		moonDL.setName(LBL_MOON_DISTANCE);
		
		JLabel moonDV = new JLabel(moonD.toString());
		moonDV.setName(LBL_MOON_DISTANCE_VAL);
		
		add(moonDL);
		add(moonDV);
		
		// Only instrument constraints named exactly Twilight, Watervapour, StrehlRatio or Atm add
		// a row, in array order; other names are skipped and a repeated name adds its row again.
		for (InstrumentConstraintConfig constraintConf : instrConstraints) {
			String constraintName = constraintConf.getName();
			if (constraintName.equals("Twilight")) {
				JLabel twilightDL = new JLabel("Twilight: ");
				twilightDL.setName(LBL_TWILIGHT);
				
				JLabel twilightDV = new JLabel(twilight.toString());
				twilightDV.setName(LBL_TWILIGHT_VALUE);
				
				add(twilightDL);
				add(twilightDV);
			} else if (constraintName.equals("Watervapour")) {
				JLabel pwvDL = new JLabel("PWV: ");
				pwvDL.setName(LBL_PWV);
				
				JLabel pwvDV = new JLabel(watervapour.toString());
				pwvDV.setName(LBL_PWV_VALUE);
				
				add(pwvDL);
				add(pwvDV);
			} else if (constraintName.equals("StrehlRatio")) {
				JLabel strehlDL = new JLabel("Strehl: ");
				strehlDL.setName(LBL_STREHL);
				
				JLabel strehlDV = new JLabel(strehl.toString());
				strehlDV.setName(LBL_STREHL_VALUE);
				
				add(strehlDL);
				add(strehlDV);
			} else if (constraintName.equals("Atm")) {
				JLabel atmDL = new JLabel("ATM:");
				atmDL.setName(LBL_ATM);
				
				JLabel atmDV = new JLabel(atm.toString());
				atmDV.setName(LBL_ATM_VALUE);
				
				add(atmDL);
				add(atmDV);
			}
		}
		
		// Only the presence of LST intervals is shown: any non-empty list yields the fixed text
		// "defined".
		if ((ob.getListSTTimeIntervals() != null) && (ob.getListSTTimeIntervals().size() > 0)) {
			JLabel lstDL = new JLabel("LST: ");
			lstDL.setName(LBL_LST);
			
			JLabel lstDV = new JLabel("defined");
			lstDV.setName(LBL_LST_VALUE);
			
			add(lstDL);
			add(lstDV);
			
		}
		
		// These rows carry empty values. The select-all caption is added twice, but Container.add
		// first removes a component already in this container, so it appears once, followed by its
		// empty value; the two separators then fill one full row.
		if (addExtraCond) {
			
			JLabel selectAllDL = new JLabel("Apply To All Conditions: ");
			selectAllDL.setName(LBL_SEL_ALL);
			add(selectAllDL);
			JLabel selectAllDV = new JLabel("");
			selectAllDV.setName(LBL_SEL_ALL);
			add(selectAllDL);
			add(selectAllDV);
			
			add(new JSeparator());
			add(new JSeparator());

			JLabel fringeDL = new JLabel("Fringe Quality: ");
			fringeDL.setName(LBL_FRINGE);
			
			JLabel fringeDV = new JLabel("");
			fringeDV.setName(LBL_FRINGE_VALUE);
			add(fringeDL);
			add(fringeDV);
			
			JLabel ellipticityDL = new JLabel("Ellipticity: ");
			ellipticityDL.setName(LBL_ELLIPTICITY);
			
			JLabel ellipticityDV = new JLabel("");
			ellipticityDV.setName(LBL_ELLIPTICITY_VALUE);
			add(ellipticityDL);
			add(ellipticityDV);
			
			JLabel iqVariationDL = new JLabel("IQ Variation: ");
			iqVariationDL.setName(LBL_IQVARIATION);
			
			JLabel iqVariationDV = new JLabel("");
			iqVariationDV.setName(LBL_IQVARIATION_VALUE);
			
			add(iqVariationDL);
			add(iqVariationDV);
			
			
		}
		
		
		// Zero rows lets the grid grow to as many rows as needed, with two columns and 2-pixel
		// gaps; for example five base pairs, two matching instrument constraints and an LST pair
		// give eight rows.
		setLayout(new GridLayout(0, 2, 2, 2));
	
		
	}
	
	
	
}
