/*
 * Builds an editing form from an AutoModel by reflection. For each property whose setter takes a
 * number, string, char or boolean, it creates a labeled text field or check box, registers it
 * under that property's FieldID, and lays out the rows. User edits go through the inherited Editor
 * registrations to the controller, which passes them to AutoModel.update to be parsed and set.
 * update here works in the opposite direction: it writes a published value into the widget for
 * that field.
 */
package alma.obops.mvc;

import alma.obops.mvc.verifiers.DoubleVerifier;
import alma.obops.mvc.verifiers.IntegerVerifier;
import alma.obops.mvc.verifiers.Verifier;

import java.lang.reflect.Method;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class  AutoEditor extends Editor  {

    /**
     * This is the same object passed to setModel, kept with its AutoModel type so build and update
     * can reach the reflection accessors.
     */
    AutoModel m_model = null;

    
    /////////////////////////////////////////////////////////////////////
	// Constructor
    /////////////////////////////////////////////////////////////////////

    public AutoEditor (AutoModel model) {
		super();
		// This must be assigned before build(), which iterates over the model's properties.
		m_model = model;
		setModel(model);
		build();
    }
    
    ////////////////////////////////////////////////////////////////////
    // Construction
    ////////////////////////////////////////////////////////////////////
    
    /**
     * Build a labeled widget for every property of the model whose
     * setter argument type is supported; other properties are skipped.
     */
    protected void build () {
		for (int i = 0; i < m_model.getPropCount(); i++) {
			Method setter = m_model.getSetter(i);
			// The label is the setter name minus its first three characters, so setWidth gives
			// Width.
			String s = setter.getName().substring(3);
			FieldID fid = m_model.getFieldID(i);
			Class argc = m_model.getSetterArg(i);

			JLabel l = new JLabel(s);
			JComponent c = null;
			Verifier v = null;

			// int, short and long share the integer verifier. AutoModel.update later parses the
			// text with the setter's exact type, such as new Short for a short.
			if (argc == int.class ||
				argc == short.class ||
				argc == long.class) {
				JTextField w = new JTextField();
				c = w;
				v = new IntegerVerifier(this, w);
				register(w, fid);
				// Editor's JTextField listeners check this verifier on each key release and again
				// when focus is lost.
				setVerifier(w, KEYSTROKE_VERIFIER, v);
			} else if (argc == float.class ||
					   argc == double.class) {
				JTextField w = new JTextField();
				c = w;
				v = new DoubleVerifier(this, w);
				register(w, fid);
				setVerifier(w, KEYSTROKE_VERIFIER, v);
			} else if (argc == String.class ||
					   argc == char.class) {
				JTextField w = new JTextField();
				// A char property gets a one-column field. AutoModel.update keeps only the first
				// character, or a space when the text is empty.
				if (argc == char.class) w.setColumns(1);
				c = w;
				register(w, fid);
			} else if (argc == boolean.class) {
				JCheckBox w = new JCheckBox();
				c = w;
				register(w, fid);
			} else {
				// Any other type gets neither a label nor a widget, so the rows follow property
				// order with those properties left out.
				continue;
			}

			addLabeledWidget(l, c);
		}
		
		// This runs once, after every supported row has been added.
		layoutLabeledWidgets();    	
    }
    
    ////////////////////////////////////////////////////////////////////
    // View interface
    ////////////////////////////////////////////////////////////////////

    public void update (FieldID fid, Object value) {
		int propCount = m_model.getPropCount();
		// A linear search finds the property index for fid. If nothing matches, index stays -1 and
		// getSetter(-1) throws ArrayIndexOutOfBoundsException.
		int index = -1;
		for (int i = 0; i < propCount; i++) {
			if (m_model.getFieldID(i).equals(fid)) {
				index = i;
				break;
			}
		}
		Method setter = m_model.getSetter(index);
		Class argc = m_model.getSetterArg(index);
		
		JComponent w = retrieve(fid);
		
		if (argc == int.class ||
			argc == short.class ||
			argc == long.class ||
			argc == float.class ||
			argc == double.class ||
			argc == String.class ||
			argc == char.class) {
			// All text-field types share this branch, and the cast matches the JTextField that
			// build created for them.
			JTextField t = (JTextField) w;
			set(t, value);
		} else if (argc == boolean.class) {
			JCheckBox t = (JCheckBox) w;
			// value must be a Boolean here, or the cast throws ClassCastException.
			Boolean b = (Boolean) value;
			set(t, b);
		} else {
			throw new RuntimeException("Unknown setter arg class " + argc);
		}
    }
}
