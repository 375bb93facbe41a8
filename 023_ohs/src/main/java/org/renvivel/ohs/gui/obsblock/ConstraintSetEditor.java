/*
 * Builds the constraint-set editing view. A ConstraintSetPanel is created, disabled, initialised
 * from the instrument constraint configs and the document, and placed in a single GridBagLayout
 * cell. Each of its text fields and combo boxes then gets a key name and is registered as a
 * controller, and the same key is paired with an adaptor that converts between shown text and
 * stored value. The constructor runs this setup before calling publish on the model, so values are
 * pushed into controls and adaptors that already exist.
 */
package org.renvivel.ohs.gui.obsblock;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import org.renvivel.ohs.core.docview.datatrans.FloatAdaptor;
import org.renvivel.ohs.core.docview.datatrans.IntAdaptor;
import org.renvivel.ohs.core.docview.datatrans.MappingAdaptor;
import org.renvivel.ohs.core.docview.datatrans.StringAdaptor;
import org.renvivel.ohs.core.gui.mvc.OHSEditor;
import org.renvivel.ohs.dfs.phase2.ATM;
import org.renvivel.ohs.dfs.phase2.SkyTransparency;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;

/**
 *
 * Editor for ConstraintSets. Manages the view for the ConstraintSetModel.
 *
 * @see ConstraintSetModel
 * @see ConstraintSetPanel
 */
public class ConstraintSetEditor
	extends OHSEditor
{

  private static final long serialVersionUID = -247707440953986800L;
  /**
   * These keys serve three roles: component names, adaptor keys, and the keys ConstraintSetModel
   * publishes and updates by. A change to one must keep the component name, the adaptor key and
   * the model's branch in step.
   */
  public static final String CS_NAME = "name";
  public static final String CS_DESC = "itemDescription";
  public static final String CS_SEEING = "seeing";
  public static final String CS_SKYTRAN = "skyTransparency";
  public static final String CS_AIRMASS = "airmass";
  public static final String CS_FLI = "fli";
  public static final String CS_MOON = "moonDistance";
  public static final String CS_STREHL = "strehlRatio";
  public static final String CS_BASELINE = "baseline";
  public static final String CS_TWILIGHT = "twilight";
  public static final String CS_WATERVAPOUR = "watervapour";
  public static final String CS_ATM = "atm";
  public static final String CS_CONTRAST = "contrast";
  private static final String EDITOR_NAME = "constraintSetEditor";
  private ConstraintSetPanel constraintSetPanel;

	public ConstraintSetEditor(ConstraintSetModel m, InstrumentConstraintConfig[] instrConstraints, ObsBlockDocument ob)
  {
    super(m);
    setName(EDITOR_NAME);
    // init runs first so that the panel, its controls and their adaptors are all in place before
    // m.publish pushes the constraint set's values.
    init(instrConstraints, ob);
    m.publish();
  }

  private void initMVC()
  {
    // Each component's name equals the key later given to registerAdaptor, so every control and
    // its adaptor share one key.
    constraintSetPanel.getTextFieldName().setName(CS_NAME);
    constraintSetPanel.getTextFieldSeeing().setName(CS_SEEING);
    constraintSetPanel.getTextFieldAirmass().setName(CS_AIRMASS);
    constraintSetPanel.getTextFieldLunarIllumination().setName(CS_FLI);
    constraintSetPanel.getTextFieldMoonAngularDistance().setName(CS_MOON);
    constraintSetPanel.getTextFieldStrehlRatio().setName(CS_STREHL);
    constraintSetPanel.getTextFieldTwilight().setName(CS_TWILIGHT);
    constraintSetPanel.getTextFieldWatervapour().setName(CS_WATERVAPOUR);
    constraintSetPanel.getTextFieldContrast().setName(CS_CONTRAST);

    constraintSetPanel.getComboBoxAtm().setName(CS_ATM);
    constraintSetPanel.getComboBoxBaseline().setName(CS_BASELINE);
    constraintSetPanel.getComboBoxSkyTransparency().setName(CS_SKYTRAN);

    
    // Controllers
    register(constraintSetPanel.getTextFieldName());
    register(constraintSetPanel.getTextFieldSeeing());
    register(constraintSetPanel.getTextFieldAirmass());
    register(constraintSetPanel.getTextFieldLunarIllumination());
    register(constraintSetPanel.getTextFieldMoonAngularDistance());
    register(constraintSetPanel.getTextFieldStrehlRatio());
    register(constraintSetPanel.getTextFieldTwilight());
    register(constraintSetPanel.getTextFieldWatervapour());
    register(constraintSetPanel.getTextFieldContrast());
    register(constraintSetPanel.getComboBoxAtm());
    register(constraintSetPanel.getComboBoxBaseline());
    register(constraintSetPanel.getComboBoxSkyTransparency());

    // Adaptors
    // Synthesize names, transfer adaptors, display adaptors
    registerAdaptor(new StringAdaptor(), CS_NAME);
    // The Float and Int adaptors match the casts in ConstraintSetModel.update. CS_MOON and
    // CS_TWILIGHT use IntAdaptor because update casts their result to Integer, while the other
    // numeric keys are cast to Float. A mismatched adaptor would make that cast throw
    // ClassCastException.
    registerAdaptor(new FloatAdaptor(), CS_SEEING);
    registerAdaptor(new FloatAdaptor(), CS_AIRMASS);
    registerAdaptor(new FloatAdaptor(), CS_FLI);
    registerAdaptor(new IntAdaptor(), CS_MOON);
    registerAdaptor(new FloatAdaptor(), CS_STREHL);
    registerAdaptor(new IntAdaptor(), CS_TWILIGHT);
    registerAdaptor(new FloatAdaptor(), CS_WATERVAPOUR);
    registerAdaptor(new FloatAdaptor(), CS_CONTRAST);
    // Each MappingAdaptor takes a database-code array and a view-label array. For baselines the
    // same names array is passed twice, so the stored value is the shown name.
    registerAdaptor(new MappingAdaptor(ATM.getATMDbCodes(), ATM.getATMViewLabels()), CS_ATM);
    registerAdaptor(new MappingAdaptor(SkyTransparency.skyTransparencyDbRange, SkyTransparency.validSkyTransparencyViewArray) , CS_SKYTRAN);
    String[] baselineNames = constraintSetPanel.getBaselineNames();
    // With no baseline names, no CS_BASELINE adaptor is registered, and ConstraintSetModel.update
    // skips the baseline write when its adaptor is null.
    if( baselineNames!= null && baselineNames.length > 0) {
    	registerAdaptor(new MappingAdaptor(baselineNames, baselineNames), CS_BASELINE);
    }
  }

  private void init(InstrumentConstraintConfig[] instrConstraints, ObsBlockDocument ob)
  {
    constraintSetPanel = new ConstraintSetPanel();
  //First disable everything until OB gets loaded
    constraintSetPanel.enableComponents(false);
    constraintSetPanel.initialise(instrConstraints, ob);
    setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0D;
    gridBagConstraints.weighty = 1.0D;
    gridBagConstraints.insets = new Insets(5, 5, 0, 5);
    add(constraintSetPanel, gridBagConstraints);
    initMVC();
  }

	/**
	 * build has no body; all construction happens in init, which the constructor calls.
	 */
	protected void build()
	{
	}

  /**
   * Enables or disables this Editor
   * @param enabled True to enable, false to disable
   */
  public void setEnabled(boolean enabled){
    //Enable or disable the constraintSetPanel atribute
    constraintSetPanel.setEnabled(enabled);
  }
  


}
