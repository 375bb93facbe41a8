package alma.obops.mvc.v2;

import alma.obops.mvc.v2.verifiers.DoubleVerifier;
import alma.obops.mvc.v2.verifiers.IntegerVerifier;
import alma.obops.mvc.v2.verifiers.Verifier;

import java.lang.reflect.Method;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;


/**
 *  Automatically generates an Editor for a given <code>AutoModel</code>
 *  object. The widgets are added as labeled widgets and laid out with
 *  <code>layoutLabeledWidgets()</code>. To get more fine grained control
 *  over the presentation of the <code>AutoEditor</code>, extend this class
 *  and override <code>build()</code>.
 */
public class AutoEditor extends Editor {


    /**
     * The same object is passed to setModel(); it is kept typed as AutoModel so build() and
     * update() can reach the property metadata.
     */
    AutoModel model = null;


    /**
     * Creates an editor for the given <code>AutoModel</code> and builds
     * one widget per supported property setter.
     */
    public AutoEditor(AutoModel m) {

	super();

	// This must be assigned before build(), which reads model for every property.
	model = m;
	setModel(m);
	build();
    }


    protected void build() {

	JLabel l;
	JComponent c;

	for (int i = 0; i < model.getPropCount(); i++) {
	    // The label is the setter name minus its first three characters, e.g. setWidth gives the
	    // label Width.
	    Method setter = model.getSetter(i);

	    // Labels

	    String s = setter.getName().substring(3);
	    String fid = model.getFieldID(i);
	    Class argc = model.getSetterArg(i);
	    l = new JLabel(s); 

	    // Widgets

	    Verifier v = null;
	    // Whole-number setters get a text field checked on each keystroke; float and double
	    // setters get a decimal check.
	    if (argc == int.class || argc == short.class || 
		argc == long.class ) {
		JTextField w = new JTextField();
		w.setName(fid);
		v = new IntegerVerifier(this, w);
		register(w);
		setVerifier(w, Editor.KEYSTROKE_VERIFIER, v);
		c = w;
	    }
	    else if (argc == float.class || argc == double.class) {
		JTextField w = new JTextField();
		w.setName(fid);
		v = new DoubleVerifier(this, w);
		register(w);
		setVerifier(w, Editor.KEYSTROKE_VERIFIER, v);
		c = w;
	    }
	    else if (argc == String.class || argc == char.class) {
		JTextField w = new JTextField();
		w.setName(fid);
		// A char property gets a one-column field, and AutoModel.update() stores only the first
		// character.
		if (argc == char.class) w.setColumns(1);
		register(w);
		c = w;
	    }
	    else if (argc == boolean.class) {
		JCheckBox w = new JCheckBox();
		w.setName(fid);
		register(w);
		c = w;
	    }
	    else {
		// unknown type
		continue;
	    }

	    // Properties with other setter types were skipped by the continue above, so they get
	    // neither a label nor a widget.
	    addLabeledWidget(l, c);
	}

	// Lay 'em on out

	layoutLabeledWidgets();
    }

    /**
     * <code>ModelChangeSubscriber</code> implementation
     */
    public void update(String fid, Object value) {
	int i;
	int propCount = model.getPropCount();
	int index = -1;

	for (i = 0; i < propCount; i++) {
	    if (model.getFieldID(i).equals(fid)) {
		index = i;
		break;
	    }
	}

	// If fid matches no field, index stays -1 and the array lookups behind these calls throw.
	Method setter = model.getSetter(index);
	Class argc = model.getSetterArg(index);

	JComponent w = retrieve(fid);

	// These types were given a JTextField in build(), so the cast holds for them.
	if (argc == int.class || argc == short.class || 
	    argc == long.class || argc == float.class || 
	    argc == double.class || argc == String.class || 
	    argc == char.class) {

	    JTextField t = (JTextField) w;
	    Object so = value;
	    set(t, so);
	}
	else if (argc == boolean.class) {
	    // For a boolean property, value must be a Boolean, or the cast fails.
	    JCheckBox t = (JCheckBox) w;
	    Boolean b = (Boolean) value;
	    set(t, b);
	}
	else {
	    throw new RuntimeException("Unknown setter arg class " + argc);
	}
    }
}
