/*
 * A Swing view that binds widgets to FieldIDs and forwards user edits to the controller. Each
 * register overload attaches a listener suited to its widget, adds this editor to the FieldID's
 * views, and registers the widget with the superclass. Some overloads also record the listener in
 * listeners. The listeners read values with the matching get overload and usually call
 * Controller.widgetUpdated, which runs widgetUpdated here, then the model's update, then notifies
 * subscribers. Verifiers are stored on each widget as client properties. Enter is added as a
 * forward focus traversal key, so pressing it moves focus on and fires the focus-lost handlers
 * that commit text fields and text areas.
 */
package alma.obops.mvc;

import alma.obops.mvc.verifiers.Verifier;
import alma.obops.mvc.widgets.OTButtonGroup;
import alma.obops.mvc.widgets.OTComboBox;
import alma.obops.mvc.widgets.OTTextArea;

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
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public abstract class Editor extends View {
   ////////////////////////////////////////////////////////////////////
   // Static
   ////////////////////////////////////////////////////////////////////

   /** This verifier is invoked only on loss of keyboard focus */
   protected static final String FOCUSLOST_VERIFIER = "FOCUSLOST_VERIFIER";

   /** This verifier is invoked on every key release and on loss of focus */
   protected static final String KEYSTROKE_VERIFIER = "KEYSTROKE_VERIFIER";

   ////////////////////////////////////////////////////////////////////
   // Constructors
   ////////////////////////////////////////////////////////////////////

   public Editor () {
      // Pressing Enter therefore moves focus instead of staying in the field, which triggers
      // focusLost, and focusLost is where text fields and text areas send their value.
      makeEnterForwardTraversalKey();
   }

   public Editor (Model model) {
      super(model, false);
      makeEnterForwardTraversalKey();
   }

   ////////////////////////////////////////////////////////////////////
   // Getting values out of widgets
   ////////////////////////////////////////////////////////////////////

   /**
    *  For JButtons, the value is arbitrarily the label on the button.
    *  
    *  @param w  the JButton whose value we want to retrieve
    *  
    *  @return w's label
    */

   public String get (JButton w) {
      return w.getText();
   }

   /**
    *  For JCheckBox we use the isSelected method which always returns
    *  a boolean value.
    */

   public boolean get (JCheckBox w) {
      return w.isSelected();
   }

   public String get (JComboBox w) {
	   // This needs a selected item: getSelectedItem returns null when nothing is selected, and
	   // toString would then throw. The combo box listeners return early on an empty box before
	   // calling this.
	   return w.getSelectedItem().toString();
   }
   
   public String get (OTComboBox w) {
	   return w.getSelectedItem().toString();
   }
   
   /**
    *  For JFormattedTextField, the value object is read and then the
    *  current formatted text is returned.
    */

   public String get (JFormattedTextField w) {
      w.getValue();
      String t = w.getText();
      return t;
   }

   /**
    * The selected row indices are boxed, so selecting rows 0 and 2 gives [0, 2], and an empty
    * selection gives an empty array.
    */
   public Integer [] get (JList w) {
      int [] prims = w.getSelectedIndices();
      Integer [] objects = new Integer[prims.length];

      for (int i = 0; i < prims.length; i++) {
         objects[i] = new Integer(prims[i]);
      }
      return objects;
   }

   public int get (JSlider w) {
      return w.getValue();
   }

   public int get (JSpinner w) {
      // This assumes the spinner's model holds Integer values; a model holding Doubles makes the
      // cast throw ClassCastException.
      Integer value = (Integer) w.getValue();
      return value.intValue();
   }

   public int get (JTabbedPane w) {
      // This returns -1 when the pane has no selected tab.
      return w.getSelectedIndex();
   }

   public String get (JTextArea w) {
      return w.getText();
   }

   public String get (OTTextArea w) {
	      return w.getText();
   }
   
   public String get (JTextField w) {
      return w.getText();
   }
   
   public String get (OTButtonGroup w) {
      return w.getSelectedItem();
   }
   
   
   ////////////////////////////////////////////////////////////////////
   // Verifiers
   ////////////////////////////////////////////////////////////////////

   protected Verifier getVerifier (JComponent w, String t) {
      // The verifier is stored as a client property under FOCUSLOST_VERIFIER or
      // KEYSTROKE_VERIFIER, and the result is null when none was set.
      return (Verifier) w.getClientProperty(t);
   }

   protected Verifier getVerifier (FieldID fid, String t) {
      // The widget is looked up through the superclass's widgets map, so only FieldIDs registered
      // earlier are accepted.
      JComponent w = widgets.get(fid);

      if (w == null) {
         throw new IllegalArgumentException("Unknown FieldID: " + fid);
      }

      return (Verifier) w.getClientProperty(t);
   }

   ////////////////////////////////////////////////////////////////////
   // Initializing event routines
   ////////////////////////////////////////////////////////////////////

   public void initEvents (JButton w, FieldID id) {
      register(w, id);
   }

   ////////////////////////////////////////////////////////////////////
   // Initiatilazing dispatched events
   ////////////////////////////////////////////////////////////////////

   public void register (JComponent component, FieldID fid) {
      // Java picks overloads by static type, so this generic version runs only when no more
      // specific register overload below fits. AutoEditor passes variables declared as JTextField
      // and JCheckBox, so it reaches those overloads instead.
      Class cclass = component.getClass();
      ViewPlugin vplugin = plugins.get(cclass);

      // Only an EditorPlugin can wire up editing. A missing plugin, or one that can only display,
      // leads to the RuntimeException below.
      if ((vplugin != null) && vplugin instanceof EditorPlugin) {
         EditorPlugin eplugin = (EditorPlugin) vplugin;
         eplugin.register(this, fid, component);
         super.register(component, fid);
      }
      else {
         throw new RuntimeException("Unsupported class: " + cclass.getName());
      }
   }

   ////////////////////////////////////////////////////////////////////
   // Initiatilazing hand crafted events
   ////////////////////////////////////////////////////////////////////

   public void register (final JButton w, FieldID id) {
      final JButton widget = w;
      final Editor editor = this;
      final FieldID key = id;
      // Inner classes capture final copies of the widget, this editor and the key. Every register
      // overload below follows the same pattern.
      ActionListener il = new ActionListener() {

         public void actionPerformed (ActionEvent e) {
            Controller c = getController();
            // A button's value is its label text, and it is sent on every click.
            c.widgetUpdated(editor, key, get(widget));
         }
      };
      w.addActionListener(il);
      // The steps are: attach the listener, let the FieldID know this view, then register the
      // widget for lookup by FieldID. Keeping the listener in listeners is done for buttons, check
      // boxes, combo boxes, lists, spinners, tabbed panes and button groups, but not for the other
      // widgets here.
      id.addView(this);
      super.register(w, id);
      listeners.put(w, il);
   }

   /** Register a JCheckBox */
   public void initEvents (JCheckBox w, FieldID id) {
      register(w, id);
   }

   public void register (final JCheckBox w, FieldID id) {
      final JCheckBox widget = w;
      final Editor editor = this;
      final FieldID key = id;
      ItemListener il = new ItemListener() {

         public void itemStateChanged (ItemEvent e) {
            Controller c = getController();
            // ItemListener fires on both select and deselect. The Boolean is later parsed from its
            // text, "true" or "false", by AutoModel.update.
            Boolean value = new Boolean(get(widget));
            c.widgetUpdated(editor, key, value);
         }
      };
      w.addItemListener(il);
      id.addView(this);
      super.register(w, id);
      listeners.put(w, il);
   }

   public void initEvents (JComboBox w, FieldID id) {
      register(w, id);
   }

   public void register (final JComboBox w, FieldID id) {
      final JComboBox widget = w;
      final Editor editor = this;
      final FieldID key = id;
      ActionListener al = new ActionListener() {

         public void actionPerformed (ActionEvent e) {
            // An empty box is skipped because get would fail on the null selected item.
            if (widget.getItemCount() == 0) return;
            Controller c = getController();
            c.widgetUpdated(editor, key, get(widget));
         }
      };
      w.addActionListener(al);
      id.addView(this);
      super.register(w, id);
      listeners.put(w, al);
   }

   public void initEvents (OTComboBox w, FieldID id) {
	   register(w, id);
   }
   
   public void register (final OTComboBox w, FieldID id) {
	   final OTComboBox widget = w;
	   final Editor editor = this;
	   final FieldID key = id;
	   ActionListener al = new ActionListener() {

		   public void actionPerformed (ActionEvent e) {
			   if (widget.getItemCount() == 0) return;
			   Controller c = getController();
			   c.widgetUpdated(editor, key, get(widget));
		   }
	   };
	   w.addActionListener(al);
	   id.addView(this);
	   super.register(w, id);
	   listeners.put(w, al);
   }

   
   /**
    * A label is registered only so values can be shown in it; with no listener attached, it never
    * sends updates.
    */
   public void initEvents (JLabel w, FieldID id) {
      id.addView(this);
      super.register(w, id);
   }

   public void initEvents (JList w, FieldID id) {
      register(w, id);
   }

   public void register (final JList w, FieldID id) {
      final JList widget = w;
      final Editor editor = this;
      final FieldID key = id;
      ListSelectionListener lsl = new ListSelectionListener() {

         // No getValueIsAdjusting check is made here, so every selection change is forwarded,
         // including intermediate ones during a drag.
         public void valueChanged (ListSelectionEvent lse) {
            Controller c = getController();
            c.widgetUpdated(editor, key, get(widget));
         }
      };
      w.addListSelectionListener(lsl);
      id.addView(this);
      super.register(w, id);
      listeners.put(w, lsl);
   }

   public void initEvents (JSlider w, FieldID id) {
      register(w, id);
   }

   public void register (JSlider w, FieldID id) {
      final JSlider widget = w;
      final Editor editor = this;
      final FieldID key = id;
      w.addChangeListener(new ChangeListener() {

         public void stateChanged (ChangeEvent e) {
            // Events are ignored while the knob is being dragged, so only the final position is
            // sent, as text such as "37".
            if (widget.getValueIsAdjusting()) return;
            String s = String.valueOf(get(widget));
            Controller c = getController();
            c.widgetUpdated(editor, key, s);
         }
      });
      id.addView(this);
      super.register(w, id);
   }

   public void initEvents (JSpinner w, FieldID id) {
      register(w, id);
   }

   public void register (final JSpinner w, FieldID id) {
      final JSpinner widget = w;
      final Editor editor = this;
      final FieldID key = id;
      ChangeListener cl = new ChangeListener() {

         public void stateChanged (ChangeEvent e) {
            // The spinner sends its Integer value directly instead of converting it to a string.
            Integer value = (Integer) widget.getValue();
            Controller c = getController();
            c.widgetUpdated(editor, key, value);
         }
      };
      w.addChangeListener(cl);
      id.addView(this);
      super.register(w, id);
      listeners.put(w, cl);
   }

   public void initEvents (JTabbedPane w, FieldID id) {
      register(w, id);
   }

   public void register (final JTabbedPane w, FieldID id) {
      final JTabbedPane widget = w;
      final Editor editor = this;
      final FieldID key = id;
      ChangeListener cl = new ChangeListener() {

         public void stateChanged (ChangeEvent ce) {
            Controller c = getController();
            c.widgetUpdated(editor, key, new Integer(get(widget)));
         }
      };
      // The listener sits on the tab pane's selection model, so it reports selection changes. A
      // model installed later through setModel would not carry this listener.
      w.getModel().addChangeListener(cl);
      id.addView(this);
      super.register(w, id);
      listeners.put(w, cl);
   }

   public void initEvents (JTable w, FieldID id) {
      register(w, id);
   }

   public void register (JTable w, FieldID id) {
      final JTable widget = w;
      final Editor editor = this;
      final FieldID key = id;
      final TableModelListener tl = new TableModelListener() {

         public void tableChanged (TableModelEvent e) {
            Controller c = getController();
         }
      };
      // The listener is attached to the table model current at this moment, so a model set
      // afterwards is not watched.
      w.getModel().addTableModelListener(tl);
      id.addView(this);
      super.register(w, id);
   }

   public void initEvents (JTextArea w, FieldID id) {
      register(w, id);
   }

   public void register (final JTextArea w, FieldID id) {
      final JTextArea widget = w;
      final Editor editor = this;
      final FieldID key = id;
      FocusListener fl = new FocusListener() {

         public void focusGained (FocusEvent e) {
         }

         // A text area sends its text only when it loses focus, and it uses no verifier.
         public void focusLost (FocusEvent e) {
            Controller c = getController();
            c.widgetUpdated(editor, key, get(widget));
         }
      };
      w.addFocusListener(fl);
      id.addView(this);
      super.register(w, id);
   }

   public void initEvents (OTTextArea w, FieldID id) {
      register(w, id);
   }
   
   public void register (final OTTextArea w, FieldID id) {
      final OTTextArea widget = w;
      final Editor editor = this;
      final FieldID key = id;
      PropertyChangeListener l = new PropertyChangeListener() {
		
      	public void propertyChange( PropertyChangeEvent e ) {
			// Only property changes named "Edit" send the current text; all other property events
			// are ignored.
			if ( e.getPropertyName().equals("Edit") ) {
				Controller c = getController();
				c.widgetUpdated(editor, key, get(widget));
			}
		}

      };
      w.addPropertyChangeListener(l);
      id.addView(this);
      super.register(w, id);
   }
   
   public void initEvents (JTextField w, FieldID id) {
      register(w, id);
   }

   public void register (final JTextField w, FieldID id) {
      FocusListener fl = null;
      KeyListener kl = null;
      final JTextField widget = w;
      final Editor editor = this;
      final FieldID key = id;
      kl = new KeyListener() {

         public void keyPressed (KeyEvent ke) {
         }

         // Each key release reports either widgetChanged or widgetInvalid, never widgetUpdated, so
         // the model only changes when focus is lost. Only the keystroke verifier is checked here.
         // Without one, the text itself counts as verified, because get never returns null for a
         // text field.
         public void keyReleased (KeyEvent ke) {
            Controller c = null;
            Object verified = get(widget);
            c = getController();

            Verifier v = getVerifier(widget, KEYSTROKE_VERIFIER);
            if (v != null) {
               verified = v.verify();
            }
            // A null result from verify() is how a verifier marks the text as invalid.
            if (verified != null) {
               c.widgetChanged(editor, key, get(widget));
            }
            else {
               c.widgetInvalid(editor, key, get(widget));
            }
         }

         public void keyTyped (KeyEvent ke) {
         }
      };

      fl = new FocusListener() {

         public void focusGained (FocusEvent e) {
         }

         public void focusLost (FocusEvent e) {
            Controller c = null;
            Object verified = get(widget);
            c = getController();

            // The keystroke verifier takes precedence over the focus-lost one. Because setVerifier
            // clears both keys, at most one of them is set.
            Verifier v = getVerifier(widget, KEYSTROKE_VERIFIER);
            if (v == null) {
               v = getVerifier(widget, FOCUSLOST_VERIFIER);
            }
            if (v != null) {
               verified = v.verify();
            }
            if (verified != null) {
               set(widget, verified);
               // The text is read after the verifier's result has been written back into the
               // field, so the controller receives that written-back text, not the raw typed
               // characters.
               c.widgetUpdated(editor, key, get(widget));
            }
            else {
               c.widgetInvalid(editor, key, get(widget));
            }
         }
      };
      w.addKeyListener(kl);
      w.addFocusListener(fl);
      id.addView(this);
      super.register(w, id);
   }

   /**
    * The widget is registered first, then the verifier is attached under the given type t.
    */
   public void initEvents (JTextField w, FieldID id, String t, Verifier v) {
      register(w, id);
      setVerifier(w, t, v);
   }

   public void initEvents (OTButtonGroup w, FieldID id) {
      register(w, id);
   }

   public void register (OTButtonGroup w, FieldID id) {
      final OTButtonGroup widget = w;
      final Editor editor = this;
      final FieldID key = id;

      ActionListener al = new ActionListener() {
         public void actionPerformed (ActionEvent e) {
            Controller c = getController();
            c.widgetUpdated(editor, key, get(widget));
         }
      };

      w.addActionListener(al);
      id.addView(this);
      super.register(w, id);
      listeners.put(w, al);
   }
   
   ////////////////////////////////////////////////////////////////////
   // Private routines
   ////////////////////////////////////////////////////////////////////

   private void makeEnterForwardTraversalKey () {
      // The current key set is copied so that Enter is added while Tab and any other existing
      // forward keys are kept.
      Set forwardKeys = getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);

      Set newForwardKeys = new HashSet(forwardKeys);

      // This is the Enter key with no modifiers, so Shift+Enter and similar combinations are
      // unaffected.
      newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
      setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
            newForwardKeys);
   }

   ////////////////////////////////////////////////////////////////////
   // Update methods
   ////////////////////////////////////////////////////////////////////

   /**
    *  Set the value in a JTextField and revalidate the field.
    * 
    *  @param w  the JTextField to update
    *  @param v  the String to set in the text field
    */

   public void set (JTextField w, String v) {
      super.set(w, v);
      revalidate(w);
   }

   ////////////////////////////////////////////////////////////////////
   // Verifiers
   ////////////////////////////////////////////////////////////////////

   public void setVerifier (JComponent w, String t, Verifier v) {
      // Any key other than the two constants is rejected before the widget is touched.
      if (!t.equals(FOCUSLOST_VERIFIER) && !t.equals(KEYSTROKE_VERIFIER)) {
         throw new IllegalArgumentException("Invalid verifier type:" + t);
      }
      // Both slots are cleared first, so each widget has at most one verifier kind. Passing a null
      // v removes any verifier.
      w.putClientProperty(FOCUSLOST_VERIFIER, null);
      w.putClientProperty(KEYSTROKE_VERIFIER, null);
      w.putClientProperty(t, v);
   }

   ////////////////////////////////////////////////////////////////////
   // Service routines for Editors to do stuff
   ////////////////////////////////////////////////////////////////////

   public Object widgetUpdated (FieldID fid, Object value) {
      // This is a hook for subclasses. By default it passes the value through unchanged, and
      // Controller.widgetUpdated calls it before Model.update, so an override can convert the
      // value first.
      return value;
   }
    
}
