/*
 * Base panel for showing a Model. The constructor records read-only mode, subscribes to the model,
 * then calls the subclass's build(), which registers widgets by component name. Each model change
 * for a registered name reaches set(). set() uses a plugin keyed by the widget's exact class, and
 * falls back to a fixed instanceof chain. invalidate() and revalidate() colour a widget and report
 * its validity to the model. addLabeledWidget() queues label and widget pairs that
 * layoutLabeledWidgets() later places in a two-column grid.
 */
package alma.obops.mvc.v2;

import alma.obops.mvc.widgets.OTButtonGroup;
import alma.obops.mvc.widgets.OTComboBox;
import alma.obops.mvc.widgets.OTTextArea;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

/**
 * A <code>View</code> is a panel that shows the fields of a
 * <code>Model</code>. Widgets are registered under their component name,
 * which is the field ID the model publishes; on every model change the
 * widget registered under that ID is set to the new value. A widget class
 * with a <code>ViewPlugin</code> is set through the plugin. A view built
 * as read-only makes its text widgets non-editable.
 */
public abstract class View extends JPanel implements ModelChangeSubscriber
{
    /** Installed plugins, by widget class; shared by all views. */
    protected static HashMap<Class, ViewPlugin> plugins = new HashMap<Class, ViewPlugin>();

    /** Registered widgets, by field ID. */
    protected HashMap<String, JComponent> widgets = new HashMap<String, JComponent>();

    /** The listener an editor hooked on each registered widget. */
    protected HashMap<JComponent, EventListener> listeners = new HashMap<JComponent, EventListener>();

    /**
     * Null until setModel() runs; getController(), refresh(), invalidate() and revalidate() all
     * dereference it, so a subclass using the no-argument constructor must call setModel() first.
     */
    private Model model;
    /**
     * False unless the two-argument constructor sets it; only register() reads it, so it matters
     * only for widgets registered afterwards.
     */
    private boolean readOnly;

    /**
     * Parallel lists: entry i of labels pairs with entry i of labeledWidgets.
     */
    private Vector<JLabel> labels = new Vector<JLabel>();
    private Vector<JComponent> labeledWidgets = new Vector<JComponent>();

    /**
     * Installs <code>plugin</code> for its widget class, replacing any
     * plugin installed for that class before.
     */
    public static void plugin(ViewPlugin plugin)
    {
	// Keyed by the exact widget class, and set() looks up w.getClass(), so a plugin does not apply
	// to subclasses of its class.
	plugins.put(plugin.getWidgetClass(), plugin);
    }

    /**
     * Creates a view with no model; the subclass calls
     * <code>setModel()</code> and <code>build()</code> itself.
     */
    public View()
    {
    }

    /**
     * Creates a read-only view of <code>model</code>.
     */
    public View(Model model)
    {
	// Read-only by default, so the text widgets that build() registers become non-editable.
	this(model, true);
    }

    /**
     * Subscribes to <code>model</code> and builds the widgets.
     */
    public View(Model model, boolean readOnly)
    {
	// readOnly is assigned before build() because register() reads it while build() runs.
	this.readOnly = readOnly;
	setModel(model);
	build();
    }

    /**
     * Creates and registers the widgets of this view.
     */
    protected abstract void build();

    public Model getModel()
    {
	return model;
    }

    public Controller getController()
    {
	return model.getController();
    }

    /**
     * Attaches this view to <code>model</code> and subscribes it to the
     * model's changes.
     */
    public void setModel(Model model)
    {
	this.model = model;
	// A second call subscribes this view to the new model as well; the earlier model is never
	// unsubscribed here.
	model.subscribe(this);
    }

    /**
     * Shows the model's current values again.
     */
    public void refresh()
    {
	model.publish();
    }

    /**
     * Registers <code>w</code> under its component name.
     */
    public void register(JComponent w)
    {
	// Only JTextComponent widgets are made non-editable; combo boxes, buttons and lists stay
	// interactive in a read-only view.
	if (readOnly && w instanceof JTextComponent) {
	    ((JTextComponent) w).setEditable(false);
	}
	// The component name is the key, so a widget must be named before it is registered. A second
	// widget with the same name replaces the first, and an unnamed widget is stored under null.
	widgets.put(w.getName(), w);
    }

    /**
     * Returns the widget registered under <code>fid</code>, or null.
     */
    public JComponent retrieve(String fid)
    {
	return widgets.get(fid);
    }

    /**
     * <code>ModelChangeSubscriber</code> implementation: a change of a
     * field this view holds is passed on to <code>update()</code>.
     */
    public void modelChanged(Model m, String fid, Object value)
    {
	// Changes to fields this view holds no widget for are dropped, so one model can feed several
	// views that show different subsets of its fields.
	if (widgets.containsKey(fid)) {
	    update(fid, value);
	}
    }

    /**
     * Shows <code>value</code> in the widget registered under
     * <code>fid</code>.
     */
    public void update(String fid, Object value)
    {
	set(retrieve(fid), value);
    }

    /**
     * Shows <code>v</code> in widget <code>w</code>, through the plugin
     * installed for its class if there is one.
     */
    public void set(JComponent w, Object v)
    {
	// A plugin takes precedence over every built-in case below, standard Swing classes included.
	ViewPlugin plugin = plugins.get(w.getClass());
	// Null shows as the empty string in the text cases, while the combo box, spinner and list
	// cases receive the raw value v.
	String s = (v == null) ? "" : v.toString();

	// Order matters: JToggleButton is tested before AbstractButton, so check boxes and radio
	// buttons are selected rather than relabelled. The text "true" selects one; any other value,
	// null included, deselects it.
	if (plugin != null) {
	    plugin.set(w, v);
	}
	else if (w instanceof JTextComponent) {
	    ((JTextComponent) w).setText(s);
	}
	else if (w instanceof OTTextArea) {
	    ((OTTextArea) w).setText(s);
	}
	else if (w instanceof JLabel) {
	    ((JLabel) w).setText(s);
	}
	else if (w instanceof JComboBox) {
	    ((JComboBox) w).setSelectedItem(v);
	}
	else if (w instanceof OTComboBox) {
	    ((OTComboBox) w).setSelectedItem(v);
	}
	else if (w instanceof OTButtonGroup) {
	    ((OTButtonGroup) w).setSelectedItem(s);
	}
	else if (w instanceof JToggleButton) {
	    ((JToggleButton) w).setSelected(Boolean.valueOf(s).booleanValue());
	}
	else if (w instanceof AbstractButton) {
	    ((AbstractButton) w).setText(s);
	}
	else if (w instanceof JSlider) {
	    ((JSlider) w).setValue(Integer.parseInt(s));
	}
	else if (w instanceof JSpinner) {
	    ((JSpinner) w).setValue(v);
	}
	else if (w instanceof JTabbedPane) {
	    ((JTabbedPane) w).setSelectedIndex(Integer.parseInt(s));
	}
	else if (w instanceof JList) {
	    // A JList value must arrive as an Integer[] of row indices; for example {0, 2} selects the
	    // first and third rows.
	    Integer[] selected = (Integer[]) v;
	    int[] indices = new int[selected.length];
	    for (int i = 0; i < selected.length; i++) indices[i] = selected[i].intValue();
	    ((JList) w).setSelectedIndices(indices);
	}
	else {
	    // A widget class with neither a plugin nor a case above, such as UnsupportedComponent,
	    // fails here when it is first updated, not when it is registered.
	    throw new RuntimeException("Unsupported class: " + w.getClass().getName());
	}
    }

    /**
     * Marks widget <code>w</code> as holding an invalid value and tells
     * the model's status subscribers why.
     */
    public void invalidate(JComponent w, String message)
    {
	// Red text is the only visual mark, and revalidate() sets black rather than the widget's
	// earlier colour.
	w.setForeground(Color.RED);
	// The component name is the field ID, the same key register() stored the widget under.
	model.fieldInvalid(w.getName(), message);
    }

    /**
     * Marks widget <code>w</code> as holding a valid value again.
     */
    public void revalidate(JComponent w)
    {
	w.setForeground(Color.BLACK);
	model.fieldValid(w.getName());
    }

    /**
     * Puts a titled border around this view.
     */
    public void setTitle(String title)
    {
	setBorder(BorderFactory.createTitledBorder(title));
    }

    /**
     * Makes a color from its hexadecimal RGB form, e.g. "2F4F4F".
     */
    public Color makeColor(String rgb)
    {
	// Reads all six hex digits as one integer: "2F4F4F" gives red 0x2F, green 0x4F and blue 0x4F.
	// A leading '#' throws NumberFormatException.
	return new Color(Integer.parseInt(rgb, 16));
    }

    /**
     * Adds a label and its widget; they are placed by
     * <code>layoutLabeledWidgets()</code>.
     */
    public void addLabeledWidget(JLabel label, JComponent widget)
    {
	labels.add(label);
	labeledWidgets.add(widget);
    }

    /**
     * Lays the labeled widgets out in two columns, one pair per row.
     */
    public void layoutLabeledWidgets()
    {
	// Call this after every addLabeledWidget(); a pair added later is not placed until this runs
	// again.
	setLayout(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
	// Every cell gets 2 pixels above and below and 5 on the left and right.
	c.insets = new Insets(2, 5, 2, 5);
	for (int i = 0; i < labels.size(); i++) {
	    c.gridy = i;
	    c.gridx = 0;
	    // Labels take no spare width and hug the right edge of column 0.
	    c.weightx = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;
	    add(labels.get(i), c);
	    c.gridx = 1;
	    // Widgets in column 1 take all the spare width and stretch across it.
	    c.weightx = 1.0;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.anchor = GridBagConstraints.WEST;
	    add(labeledWidgets.get(i), c);
	}
    }
}
