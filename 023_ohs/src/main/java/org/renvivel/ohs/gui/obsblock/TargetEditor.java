package org.renvivel.ohs.gui.obsblock;

import alma.obops.mvc.v2.verifiers.DecVerifier;
import alma.obops.mvc.v2.verifiers.RAVerifier;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import org.renvivel.ohs.core.docview.datatrans.DiffRADecAdaptor;
import org.renvivel.ohs.core.docview.datatrans.DoubleAdaptor;
import org.renvivel.ohs.core.docview.datatrans.MappingAdaptor;
import org.renvivel.ohs.core.docview.datatrans.StringAdaptor;
import org.renvivel.ohs.core.gui.models.DeclinationModel;
import org.renvivel.ohs.core.gui.models.DoubleModel;
import org.renvivel.ohs.core.gui.models.EpochModel;
import org.renvivel.ohs.core.gui.models.EquinoxModel;
import org.renvivel.ohs.core.gui.models.LimitedCharsModel;
import org.renvivel.ohs.core.gui.models.RightAscensionModel;
import org.renvivel.ohs.core.gui.mvc.OHSEditor;

/**
 * This class represents the GUI to define a general target for an OBObservation
 * Block.
 * 
 * This class corresponds to a View in the MVC (Model - View - Control) Paradigm.
 * 
 */
public class TargetEditor extends OHSEditor
{	
	private static final long	serialVersionUID	= -247707440953986800L;
	
	//constant for the fields
	public static final String FID_NAME 		= "name";
	public static final String FID_RA 			= "ra";
	public static final String FID_DEC 			= "dec";
	public static final String FID_PROP_RA 		= "propRa";
	public static final String FID_PROP_DEC 	= "propDec";
	public static final String FID_DIFF_RA 		= "diffRa";
	public static final String FID_DIFF_DEC 	= "diffDec";
	public static final String FID_EPOCH 		= "epoch";
	public static final String FID_EQUINOX 		= "equinox";
	public static final String FID_CLASS 		= "class";
	
	private static final String EDITOR_NAME 	= "targetEditor";
	
	// the real panel
	private TargetPanel			targetPanel;
		
	// user visible class strings
	private String[]			diplayedClasses;
	
	// internally (database) used class strings
	private String[]			internalClasses;
	
	// tooltips for the class box
	private String[] classTooltips;
	
	/**
	 * Constructor for the TargetEditor panel. It creates the panel and
	 * builds the MVC such that all changes in the model (the backend structure)
	 * are reflected in the View and vice versa.
	 * 
	 * @param model a <code>TargetModel</code> instance.
	 * @param internalTargetClassArray
	 *            array with Strings representing the displayed classes of the target;
	 *            the internal classes are the trimmed versions of these
	 * @param internalTargetClassArrayTooltips
	 *            array with the tooltips for the classes of the target
	 */
	public TargetEditor(TargetModel model, String[] internalTargetClassArray,
			String[] internalTargetClassArrayTooltips)
	{
		super(model);
	
		setName(EDITOR_NAME);
		
		diplayedClasses = internalTargetClassArray;
		// Internal class strings are the trimmed displayed strings at the same index, so the two
		// arrays always have equal length and the mapping adaptor can pair them by position. A
		// null array fails here with a NullPointerException.
		internalClasses = new String[internalTargetClassArray.length];
		for (int i = 0; i < internalTargetClassArray.length; i++)
			internalClasses[i] = internalTargetClassArray[i].trim();
		
		classTooltips = internalTargetClassArrayTooltips;
		
		// init() must run before publish(): publish pushes values to the registered fields, and
		// the fields and adaptors exist only after initMVC.
		init();
		
		model.publish();
	}
	
	/**
	 * The MVC is initialised here. Each field is registered to react on certain events
	 * and an adaptor is associated to reflect the changes in the model.
	 */
	private void initMVC()
	{
		// we need some customised models to check for the input
		targetPanel.getTextFieldName().setDocument (
				new LimitedCharsModel(32));
		targetPanel.getTextFieldRA().setDocument (
				new RightAscensionModel());
		targetPanel.getTextFieldDec().setDocument (
				new DeclinationModel());
		targetPanel.getTextFieldEpoch().setDocument (
				new EpochModel());
		targetPanel.getTextFieldEquinox().setDocument (
				new EquinoxModel());
		targetPanel.getTextFieldPropRA().setDocument (
				new DoubleModel());
		targetPanel.getTextFieldPropDec().setDocument (
				new DoubleModel());
		targetPanel.getTextFieldDiffRA().setDocument (
				new DoubleModel());
		targetPanel.getTextFieldDiffDec().setDocument (
				new DoubleModel());
		
		// Both verifiers run when focus leaves the field, on top of the document models that
		// already filter keystrokes.
		setVerifier (targetPanel.getTextFieldRA(),
				"FOCUSLOST_VERIFIER",
				new RAVerifier(this, targetPanel.getTextFieldRA()));
	
		setVerifier (targetPanel.getTextFieldDec(),
				"FOCUSLOST_VERIFIER",
				new DecVerifier(this, targetPanel.getTextFieldDec()));
	
		targetPanel.getTextFieldName().setToolTipText("Name up to 32 characters");
		// Tooltip ranges describe the input accepted by the RA and Dec models and verifiers; keep
		// them in step if those rules change.
		targetPanel.getTextFieldRA().setToolTipText("Valid format is HH:MM:SS.SSS, with 0 <= HH <= 24");
		targetPanel.getTextFieldDec().setToolTipText("Valid format is [+|-]DD:MM:SS.SSS, with -90 <= DD <= 90");
		targetPanel.getTextFieldEpoch().setToolTipText("Epoch");
		targetPanel.getTextFieldEquinox().setToolTipText("Equinox");
		targetPanel.getTextFieldPropRA().setToolTipText("Floating point value");
		targetPanel.getTextFieldPropDec().setToolTipText("Floating point value");
		targetPanel.getTextFieldDiffRA().setToolTipText("Floating point value");
		targetPanel.getTextFieldDiffDec().setToolTipText("Floating point value");
		targetPanel.getComboBoxClass().setToolTipText("Select the class");;
	
		// name can also be used without the add function, so we set this here
		// for all fields as well...
		targetPanel.getTextFieldName().setName(FID_NAME);
		targetPanel.getTextFieldRA().setName(FID_RA);
		targetPanel.getTextFieldDec().setName(FID_DEC);
		targetPanel.getTextFieldEpoch().setName(FID_EPOCH);
		targetPanel.getTextFieldEquinox().setName(FID_EQUINOX);	
		targetPanel.getTextFieldPropRA().setName(FID_PROP_RA);
		targetPanel.getTextFieldPropDec().setName(FID_PROP_DEC);
		targetPanel.getTextFieldDiffRA().setName(FID_DIFF_RA);
		targetPanel.getTextFieldDiffDec().setName(FID_DIFF_DEC);
		targetPanel.getComboBoxClass().setName(FID_CLASS);
		
		// Fields are registered by their component name, so setName must come first;
		// registerAdaptor then binds each adaptor to the same FID key.
		register (targetPanel.getTextFieldName());
		register (targetPanel.getTextFieldRA());
		register (targetPanel.getTextFieldDec());
		register (targetPanel.getTextFieldEpoch());
		register (targetPanel.getTextFieldEquinox());	
		register (targetPanel.getTextFieldPropRA());
		register (targetPanel.getTextFieldPropDec());
		register (targetPanel.getTextFieldDiffRA());
		register (targetPanel.getTextFieldDiffDec());
		register (targetPanel.getComboBoxClass());
	
		registerAdaptor(new StringAdaptor(), FID_NAME);
		registerAdaptor(new RaAdaptor(), FID_RA);
		registerAdaptor(new DecAdaptor(), FID_DEC);
		registerAdaptor(new DoubleAdaptor(), FID_EPOCH);
		registerAdaptor(new StringAdaptor(), FID_EQUINOX);	
		// All four proper-motion and differential fields share one adaptor type, while the model
		// casts their values to Double.
		registerAdaptor(new DiffRADecAdaptor(), FID_PROP_RA);
		registerAdaptor(new DiffRADecAdaptor(), FID_PROP_DEC);
		registerAdaptor(new DiffRADecAdaptor(), FID_DIFF_RA);
		registerAdaptor(new DiffRADecAdaptor(), FID_DIFF_DEC);
		// Maps between stored (trimmed) class values and the displayed (untrimmed) combo entries,
		// e.g. " Star" is shown and "Star" is stored.
		registerAdaptor(
				new MappingAdaptor(internalClasses, diplayedClasses), 
				FID_CLASS);
	}
	
	/**
	 * A TargetPanel is instantiated based on the passed target class array. Then
	 * the MVC is created.
	 */
	private void init()
	{
		// The panel must exist before initMVC, which reaches every widget through its getters.
		targetPanel   = new TargetPanel(diplayedClasses, classTooltips);
		
		setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx   = 0;
		gbc.gridy   = 0;
		gbc.anchor  = GridBagConstraints.NORTHWEST;
		gbc.weightx = 1;
		gbc.weighty = 1;
		// Only the outer panel is added; weight 1 on both axes with NORTHWEST anchor keeps it
		// pinned to the top-left corner as the editor grows.
		gbc.insets  = new Insets(5, 5, 0, 5);

		add (targetPanel.getOuterPanel(), gbc);	
		
		initMVC();
	}
	
	/**
	 * Left empty because the whole layout is built in init().
	 */
	protected void build()
	{
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		// Forwards to the panel's widgets only; the editor container itself keeps its enabled
		// state.
		targetPanel.setEnabled(enabled);
	}
}
