package alma.obops.mvc.v2;

import alma.obops.mvc.v2.verifiers.Verifier;
import alma.obops.mvc.widgets.OTButtonGroup;
import alma.obops.mvc.widgets.OTComboBox;
import alma.obops.mvc.widgets.OTTextArea;

import java.awt.AWTKeyStroke;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <code>Editor</code> is a <code>View</code> implementation 
 * that is tightly bound to the <code>Model</code> it edits. Editor
 * widgets, ie. widgets that represent a tangible data value or state, 
 * may be instantiated and registered via the <code>register()</code>
 * method. The <code>widgetUpdated(Editor, String, Object)</code> method
 * of the editor's <code>Controller</code> is called by the observed widgets
 * which have been readied for the purpose by having their listeners 
 * operate on the controller, passing it the editor, a field's 
 * identification name, and a <code>java.lang.Object</code>
 * representative of its current value.
 */

public abstract class Editor extends View
{
    /**
     * These are client property keys for a widget's verifier; setVerifier() keeps at most one of
     * the two per widget.
     */
    protected final static String FOCUSLOST_VERIFIER = "FOCUSLOST_VERIFIER";
    protected final static String KEYSTROKE_VERIFIER = "KEYSTROKE_VERIFIER";

    public Editor()
    {
	super();
	// Enter moves focus forward, which fires focusLost on text fields and so commits their value.
	makeEnterForwardTraversalKey();
    }

    public Editor(Model model)
    {
	super(model, false);
	makeEnterForwardTraversalKey();
    }

    /**
     * Returns the text value of a <code>JButton</code>
     */
    public String get(JButton w)
    {
	return w.getText();
    }

    /**
     * Returns the state of a <code>JCheckBox</code>
     */
    public boolean get(JCheckBox w)
    {
	return w.isSelected();
    }

    /**
     * Returns the value of the selected item of a
     * <code>JComboBox</code> as a <code>String</code>.
     */
    public String get(JComboBox w)
    {
	// A selection is required, because a null selected item fails on toString().
	return w.getSelectedItem().toString();
    }

    /**
     * Returns the value of the selected item of a
     * <code>OTComboBox</code>
     */
    public String get(OTComboBox w)
    {
	return w.getSelectedItem().toString();
    }

    /**
     * Returns the text of a <code>JFormattedTextField</code>
     */
    public String get(JFormattedTextField w)
    {
	Object obj = w.getValue();
	String t = w.getText();
	return t;
    }

    /**
     * Returns the selected items of a <code>JList</code> as an array
     * of <code>java.lang.Integer</code>s.
     */
    public Integer[] get(JList w)
    {
	int prims[] = w.getSelectedIndices();
	Integer objects[] = new Integer[prims.length];
	for (int i = 0; i < prims.length; i++) {
	    // Each selected index is boxed, and the array is empty when nothing is selected.
	    objects[i] = new Integer(prims[i]);
	}
	return objects;
    }

    /**
     * Returns the value of a <code>JSlider</code>
     */
    public int get(JSlider w)
    {
	return w.getValue();
    }

    /**
     * Returns the value of a number <code>JSpinner</code>
     */
    public int get(JSpinner w)
    {
	// This works only for spinners whose value is an Integer; other values fail the cast.
	Integer value = (Integer) w.getValue();
	return value.intValue();
    }

    /**
     * Returns the selected index of a 
     * <code>JTabbedPane</code>
     */
    public int get(JTabbedPane w)
    {
	return w.getSelectedIndex();
    }

    /**
     * Return the text of a <code>JTextArea</code>
     */
    public String get(JTextArea w)
    {
	return w.getText();
    }

    /**
     * Return the text of a <code>OTTextArea</code>
     */
    public String get(OTTextArea w)
    {
	return w.getText();
    }

    /**
     * Return the text of a <code>JTextField</code>
     */
    public String get(JTextField w)
    {
	return w.getText();
    }

    /**
     * Return a selected item from a <code>OTButtonGroup</code>
     */
    public String get(OTButtonGroup w)
    {
	return w.getSelectedItem();
    }

    /**
     * Retrieves the verifier that has already been associated with 
     * widget <code>w</code>.
     */
    protected Verifier getVerifier(
	JComponent w, 
	String type 
    )
    {
	return (Verifier) w.getClientProperty(type);
    }

    /**
     * Looks up the <code>EditorPlugin</code> registered for the concrete
     * class of the component and delegates registration to it.
     */
    public void register(JComponent component)
    {
	// The lookup key is the runtime class itself, not a superclass, so a subclass of a supported
	// widget needs its own plugin.
	Class cclass = component.getClass();  // get concrete implementation

 	// get plugin instance

	ViewPlugin vplugin = plugins.get(cclass);

	// Only an EditorPlugin can register an editable widget; view-only plugins and unregistered
	// classes throw.
	if (vplugin != null && vplugin instanceof EditorPlugin) {
 	    EditorPlugin eplugin = (EditorPlugin) vplugin;
	    // The component's name is used as the field key, so it must be set before registering.
	    eplugin.register(this, component.getName(), component);

 	    // register with the view as well

	    super.register(component);
 	}
 	else {
 	    throw new RuntimeException("Unsupported class: " + cclass.getName());
 	}
    }

    /**
     * Default registration override. This is what <code>register(JButton)</code>
     * should look like.
     */
    public void register(JButton w)
    {
	// These are final copies that the listener captures; key is read from the name now, so
	// renaming the widget later has no effect.
	final JButton widget = w;
	final Editor editor = this;
	final String key = w.getName();

	ActionListener il = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		Controller c = getController();
		c.widgetUpdated(editor, key, get(widget));
	    } 
	};

	w.addActionListener(il);

	super.register(w);
	listeners.put(w, il);
    }

    /**
     * Default registration override for <code>JCheckBox</code>. The
     * selection state is passed to the controller as a <code>Boolean</code>.
     */
    public void register(JCheckBox w)
    {
	final JCheckBox widget = w;
	final Editor editor = this;
	final String key = w.getName();

	ItemListener il = new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		Controller c = getController();
		Boolean value = new Boolean(get(widget));
		c.widgetUpdated(editor, key, value);
	    }
	};

	w.addItemListener(il);

	super.register(w);
	listeners.put(w, il);
    }

    /**
     * Default registration override for <code>JComboBox</code>. 
     * <code>update</code> events are fired on actions of a combo box
     * that holds at least one item.
     */
    public void register(JComboBox w)
    {
	final JComboBox widget = w;
	final Editor editor = this;
	final String key = w.getName();

	ActionListener al = new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		// Action events from an empty combo box are dropped, because there is no item to read.
		if (widget.getItemCount() == 0)  return;
		Controller c = getController();
		c.widgetUpdated(editor, key, get(widget));
	    }
	};

	w.addActionListener(al);

	super.register(w);
	listeners.put(w, al);
    }

    /**
     * Default registration override for <code>OTComboBox</code>.
     * <code>update</code> events are fired on actions of a combo box
     * that holds at least one item.
     */
    public void register(OTComboBox w)
    {
	final OTComboBox widget = w;
	final Editor editor = this;
	final String key = w.getName();

	// Action events from an empty combo box are dropped, as in the JComboBox case.
	ActionListener al = new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		if (widget.getItemCount() == 0)  return;
		Controller c = getController();
		c.widgetUpdated(editor, key, get(widget));
	    }
	};

	w.addActionListener(al);

	super.register(w);
	listeners.put(w, al);
    }

    /**
     * Default application registration method for a <code>JList</code>.
     */
    public void register(JList w)
    {
	final JList widget = w;
	final Editor editor = this;
	final String key = w.getName();

	ListSelectionListener lsl = new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent lse) {
		Controller c = getController();
		c.widgetUpdated(editor, key, get(widget));
	    }
	};

	w.addListSelectionListener(lsl);

	super.register(w);
	listeners.put(w, lsl);
    }

    /**
     * Default application registration method for a <code>JSlider</code>.
     */
    public void register(JSlider w)
    {
	final JSlider widget = w;
	final Editor editor = this;
	final String key = w.getName();

	ChangeListener cl = new ChangeListener() {
	    public void stateChanged(ChangeEvent event) {
		// Positions during a drag are skipped; only the settled value is sent, as a String.
		if (widget.getValueIsAdjusting()) return;
		String s = String.valueOf(get(widget));
		Controller c = getController();
		c.widgetUpdated(editor, key, s);
	    }
	};

	w.addChangeListener(cl);

	super.register(w);
	listeners.put(w, cl);
    }

    /**
     * Default application registration method for a <code>JSpinner</code>.
     */
    public void register(JSpinner w)
    {
	final JSpinner widget = w;
	final Editor editor = this;
	final String key = w.getName();

	ChangeListener cl = new ChangeListener() {
	    public void stateChanged(ChangeEvent e) {
		// This assumes an integer spinner model, or the cast fails.
		Integer value = (Integer) widget.getValue();
		Controller c = getController();
		c.widgetUpdated(editor, key, value);
	    } 
	};

	w.addChangeListener(cl);

	super.register(w);
	listeners.put(w, cl);
    }

    /**
     * Default registration override.
     */
    public void register(JTabbedPane w)
    {
	final JTabbedPane widget = w;
	final Editor editor = this;
	final String key = w.getName();

	ChangeListener cl = new ChangeListener() {
	    public void stateChanged(ChangeEvent ce) {
		Controller c = getController();
		c.widgetUpdated(editor, key, new Integer(get(widget)));
	    }
	};

	// The listener sits on the tab model, which fires when the selected index changes.
	w.getModel().addChangeListener(cl);

	super.register(w);
	listeners.put(w, cl);
    }

    /**
     * This registration method will result in events that are sent to
     * the editors controller when the component looses focus.
     */
    public void register(JTextArea w)
    {
	final JTextArea widget = w;
	final Editor editor = this;
	final String key = w.getName();

	FocusListener fl = new FocusListener() {
	    public void focusGained(FocusEvent e) { }
	    // Text areas report only when focus leaves them, not on each keystroke.
	    public void focusLost(FocusEvent event) { 
		Controller c = getController();
		c.widgetUpdated(editor, key, get(widget));
	    }
	};

	w.addFocusListener(fl);

	super.register(w);
	listeners.put(w, fl);
    }

    /**
     * OTTextArea registration
     */
    public void register(OTTextArea w)
    {
	final OTTextArea widget = w;
	final Editor editor = this;
	final String key = w.getName();

	PropertyChangeListener l = new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		// Only the "Edit" property triggers an update; all other property changes are ignored.
		if (e.getPropertyName().equals("Edit")) {
		    Controller c = getController();
		    c.widgetUpdated(editor, key, get(widget));
		}
	    }
	};

	w.addPropertyChangeListener(l);

	super.register(w);
	listeners.put(w, l);
    }

    /**
     * Register the important JTextField action listeners.
     */
    public void register(JTextField w)
    {
	KeyListener kl = null;
	FocusListener fl = null;

	final JTextField widget = w;
	final Editor editor = this;
	final String key = w.getName();

	kl = new KeyListener() {
	    public void keyPressed(KeyEvent ke) {               // NOOP
	    }
	    // Each keystroke is checked with the keystroke verifier only. A non-null result reports
	    // the text as changed and null reports it invalid; the model is not updated here.
	    public void keyReleased(KeyEvent ke) {
		Object verified = get(widget);
		Controller c = getController();
		Verifier v = getVerifier(widget, KEYSTROKE_VERIFIER);
		if (v != null) verified = v.verify();
		if (verified != null) {
		    c.widgetChanged(editor, key,  get(widget));
		}
		else {
		    c.widgetInvalid(editor, key,  get(widget));
		}
	    }
	    public void keyTyped(KeyEvent ke) {                 // NOOP
	    }
	};

	fl = new FocusListener() {
	    public void focusGained(FocusEvent e) { }
	    public void focusLost(FocusEvent event) {
		Object verified = get(widget);
		Controller c = getController();
		// On focus loss either verifier applies, the keystroke one first. The verified value is
		// written back before the update, so the model receives the text as normalized by the
		// verifier.
		Verifier v = getVerifier(widget, KEYSTROKE_VERIFIER);
		if (v == null) v = getVerifier(widget, FOCUSLOST_VERIFIER);

		if (v != null) verified = v.verify();
		if (verified != null) {
		    set(widget, verified);
		    c.widgetUpdated(editor, key, get(widget));
		}
		else {
		    c.widgetInvalid(editor, key, get(widget));
		}
	    }
	};

	w.addKeyListener(kl);
	w.addFocusListener(fl);

	super.register(w);
	listeners.put(w, kl);
    }

    /**
     * Default <code>OTButtonGroup</code> registration override.
     */
    public void register(OTButtonGroup w)
    {
	final OTButtonGroup widget = w;
	final Editor editor = this;
	final String key = w.getName();

	ActionListener al = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		Controller c = getController();
		c.widgetUpdated(editor, key, get(widget));
	    } 
	};

	w.addActionListener(al);

	super.register(w);
	listeners.put(w, al);
    }

    private void makeEnterForwardTraversalKey()
    {
	// The returned set is unmodifiable, so it is copied; Enter is added alongside the default keys
	// instead of replacing them.
	Set<AWTKeyStroke> forwardKeys = getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
	Set<AWTKeyStroke> newForwardKeys = new HashSet<AWTKeyStroke>(forwardKeys); 
	newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
	setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newForwardKeys);
    }

    /**
     * Override of the <code>View</code> set method implementation
     * that also revalidates <code>w</code>.
     */
    public void set(JTextField w, String v)
    {
	super.set(w, v);
  	revalidate(w);
    }

    /**
     * Associates verifier <code>v</code> of type <code>t</code> with
     * widget <code>w</code>, replacing any verifier set before.
     */
    public void setVerifier(JComponent w, String t, Verifier v)
    {
	// Only the two known verifier types are accepted.
	if (
	    !t.equals(FOCUSLOST_VERIFIER) && 
	    !t.equals(KEYSTROKE_VERIFIER)
	) throw new IllegalArgumentException("Invalid verifier type:" + t);

	// Both keys are cleared first so the widget holds one verifier at most; setting one type
	// removes the other.
	w.putClientProperty(FOCUSLOST_VERIFIER, null);
	w.putClientProperty(KEYSTROKE_VERIFIER, null);
	w.putClientProperty(t, v);
    }

    /**
     * Default implementation called by this <code>Editor</code>'s
     * controller to put a last minute coat of paint on the new value
     * of a registered widget before it is passed to the model. Edit the
     * value in this method if necessary.
     */
    public Object widgetUpdated(String fid, Object value) { return value; }
}
