package alma.obops.mvc.examples.scheditem;

import alma.obops.mvc.v2.Editor;
import alma.obops.mvc.v2.Model;
import alma.obops.mvc.v2.verifiers.DoubleVerifier;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Each registered widget is named with a FID constant, the same keys SchedItemModel uses in
 * publish and update.
 */
public class SchedItemEditor extends Editor {

	/*
	 * Its conventional to have the field IDs defined in the editor, since
	 * the editor is normally the closest descriptor of the FieldID
	 * It is a programmer convenience rather than a rule though..
	 */
	public static final String FID_UNIT = "unit";
	public static final String FID_MODE = "mode";
	public static final String FID_DURATION = "duration";
	
	/**
	 * @param model
	 */
	public SchedItemEditor(Model model) {
		super(model);
	}

	/* (non-Javadoc)
	 * @see alma.obops.mvc.v2.Editor#build()
	 */
	@Override
	protected void build() {
		Color background = makeColor("2F4F4F");
		
		JTextField unitField = new JTextField(); // read-only duplicate, not normally needed, included for FX
		unitField.setName(FID_UNIT);
		// Disabled, so the unit changes only when a mode change makes the model recompute and
		// republish it.
		unitField.setEnabled(false);
		unitField.setBackground(background);
		register(unitField);
		
		JTextField durationField = new JTextField();
		durationField.setColumns(24);
		
		durationField.setName(FID_DURATION);
		register(durationField);
		// SchedItemModel.update parses this text with Double.parseDouble, which throws on
		// non-numeric input.
		setVerifier(durationField, "KEYSTROKE_VERIFIER", new DoubleVerifier(this, durationField));
		
		// The combo lists SchedItem.getObsModes(), so whatever is picked reaches update as one of
		// those strings.
		JComboBox modeCombo = new JComboBox(SchedItem.getObsModes());
		modeCombo.setName(FID_MODE);
		register(modeCombo);

		setTitle("SchedItem");

		Box box = Box.createHorizontalBox();
		box.add(unitField);
		box.add(Box.createHorizontalStrut(5));
		box.add(durationField);
		box.add(modeCombo);

		add(box);
	}

}
