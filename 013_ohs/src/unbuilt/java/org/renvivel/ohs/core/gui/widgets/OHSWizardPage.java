/*
 * A base for wizard pages that copy what the user enters into the owning OHSWizard's values as it
 * changes. Subclasses call a listenTo overload for each widget. It makes this page the widget's
 * listener and records a key in the wizard's shared widgetNames, keyed by the widget itself, its
 * button group or its text document; the combo, list and spinner overloads also store the current
 * value. Each later event rechecks the page's verified state through isReady and then writes the
 * new value under the recorded key. Combos, radio groups, spinners and text fields store a String,
 * and lists store a String array.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public abstract class OHSWizardPage
extends JPanel
implements ActionListener,
DocumentListener,
ChangeListener,
ListSelectionListener {

    protected OHSWizard wizard = null;

    public OHSWizardPage(OHSWizard wizard) {
        this.wizard = wizard;
    }

    //On combobox or radio button
    public void actionPerformed(ActionEvent e) {
        // Readiness is rechecked from the widgets' current state before the new value is stored.
        checkVerified();

        // Determine the appropriate combobox or group of radio buttons ...
        String value = null;
        String key = null;

        Object source = e.getSource();
        if (source instanceof JComboBox) {
            JComboBox combo = (JComboBox)source;
            // Combos are looked up by the combo itself and radio buttons by their group, matching
            // what listenTo recorded.
            key = (String)getWidgetNames().get(source);
            if (key == null) {
                throw new NullPointerException("Internal error");
            }

            value = (String)combo.getSelectedItem();
        } else if (source instanceof JRadioButton) {
            JRadioButton rbutton = (JRadioButton)source;
            // The clicked button's action command is stored as the group's value; for a button
            // with no command set, Swing gives its text instead.
            ButtonGroup group = ((DefaultButtonModel)rbutton.getModel()).getGroup();
            key = (String)getWidgetNames().get(group);
            if (key == null) {
                throw new NullPointerException("Internal error");
            }

            // The action command of the selected button is the value
            value = e.getActionCommand();
        } else {
            throw new IllegalArgumentException(source.getClass().getName() + " is not supported.");
        }

        // A combo with no selection gives null, which removes the key because a Hashtable cannot
        // hold null values.
        if (value != null) {
            wizard.put(key, value);
        } else {
            wizard.remove(key);
        }
    }

    private Hashtable getWidgetNames() {
        return wizard.getWidgetNames();
    }

    public void changedUpdate(DocumentEvent e) {
        processDocumentEvent(e);
    }

    private void checkVerified() {
        // Nothing is checked while the wizard reports no current page.
        if (wizard.getCurrentPage() != null) {
            wizard.setVerified(this, isReady());
        }
    }

    public void insertUpdate(DocumentEvent e) {
        processDocumentEvent(e);
    }

    /**
     * Returns true if all items on this page are filled in.
     */
    protected abstract boolean isReady();

    /**
     * Returns true if one button from this group is selected.
     */
    protected boolean isReady(ButtonGroup buttongroup) {
        return buttongroup.getSelection() != null;
    }

    /**
     * Returns true if a selection from this list has been made.
     */
    protected boolean isReady(JList jlist) {
        return jlist.getSelectedIndices().length > 0;
    }

    /**
     * Returns true if a selection from this combobox has been made.
     */
    protected boolean isReady(JComboBox combo) {
        String selection = (String)combo.getSelectedItem();

        // An empty string counts as no selection.
        return selection != null && selection.length() != 0;
    }

    /**
     * This text field is required for page completion.
     */
    protected boolean isReady(JTextField textfield) {
        // Any text, even a single space, counts as filled in.
        return textfield.getText().length() != 0;
    }

    protected void listenTo(JComboBox combo) {
        combo.addActionListener(this);
        String name = combo.getName();
        if (name == null) {
            throw new NullPointerException("No name given to combobox.");
        }
        // The combo itself is the key into widgetNames, and its name is the key into values.
        getWidgetNames().put(combo, name);

        String value = (String)combo.getSelectedItem();
        // Stores the current selection at once, so a combo the user never touches still has a
        // value; nothing is stored when the selection is null.
        if (value != null) {
            wizard.put(name, value);
        }
    }

    protected void listenTo(JList jlist) {
        jlist.addListSelectionListener(this);
        String name = jlist.getName();
        if (name == null) {
            throw new NullPointerException("No name given to JList.");
        }
        getWidgetNames().put(jlist, name);

        // Example: with indices 0 and 2 selected, values holds model entries 0 and 2 in that
        // order; the array is stored only when at least one item is selected.
        int numItems = jlist.getSelectedValues().length;
        String[] values = new String[numItems];
        int[] indices = jlist.getSelectedIndices();
        for (int i = 0; i < numItems; i++) {
            values[i] = (String)jlist.getModel().getElementAt(indices[i]);
        }
        if (numItems > 0) {
            wizard.put(name, values);
        }
    }

    protected void listenTo(JRadioButton button) {
        // Every button in the group gets this listener, although only the first one registered
        // goes on to the checks below.
        button.addActionListener(this);

        ButtonModel m = button.getModel();
        ButtonGroup group = ((DefaultButtonModel)m).getGroup();
        if (!(group instanceof OHSButtonGroup)) {
            throw new RuntimeException("Button does not belong to an OHSButtonGroup");
        }
        OHSButtonGroup ohsgroup = (OHSButtonGroup)group;

        // Once the group is registered, later buttons skip the action command check and the
        // registration.
        if (getWidgetNames().containsKey(group)) {
            return;
        }
        String cmd = button.getActionCommand();
        if (cmd == null) {
            throw new NullPointerException("No actionCommand given to combobox.");
        }
        String key = ohsgroup.getName();
        // Keyed by the group, so an event from any of its buttons finds the group's name. No value
        // is stored here, so the key stays missing until a button is clicked.
        getWidgetNames().put(group, key);
    }

    /** Listen to JSpinner, storing its value as a String */
    public void listenTo(JSpinner spinner) {
        spinner.addChangeListener(this);
        String name = spinner.getName();
        if (name == null) {
            throw new NullPointerException("No name given to combobox.");
        }
        getWidgetNames().put(spinner, name);


        String valueString = null;
        valueString = getStringValue( spinner );

        // Unlike the combo and list overloads, this always stores a value at once.
        wizard.put(name, valueString);
    }

    private String getStringValue( JSpinner spinner ) {

        Object value = spinner.getModel().getValue();

        String valueString;
        // Each branch ends up with the value's toString, so the stored String has the same form
        // for every value type.
        if( value instanceof Number) {
            valueString = ((Number)value).toString();
        } else if( value instanceof String ) {
            valueString = (String)value;
        } else {
            valueString = value.toString();
        }

        return valueString;
    }

    protected void listenTo(JTextField textfield) {
        Document doc = textfield.getDocument();
        doc.addDocumentListener(this);
        String name = textfield.getName();
        if (name == null) {
            throw new NullPointerException("No name given to text field.");
        }
        // The Document is registered, not the field, because a DocumentEvent reports only its
        // document; no initial text is stored.
        getWidgetNames().put(doc, name);
    }

    private void processDocumentEvent(DocumentEvent e) {
        checkVerified();
        Document doc = e.getDocument();
        String widget = (String)getWidgetNames().get(doc);
        try {
            // Stores the whole text after each insert, removal or attribute change, so the wizard
            // always holds the current text; the range 0 to getLength covers the whole document.
            wizard.put(widget, doc.getText(0, doc.getLength()));
        } catch (BadLocationException e1) {
            e1.printStackTrace();
        }
    }

    public void removeUpdate(DocumentEvent e) {
        processDocumentEvent(e);
    }

    public void stateChanged(ChangeEvent e) {
        checkVerified();

        // Determine the appropriate spinner or other item ...
        String value = null;
        String key = null;

        Object source = e.getSource();
        if (source instanceof JSpinner) {
            JSpinner spinner = (JSpinner)source;
            key = (String)getWidgetNames().get(source);
            if (key == null) {
                throw new NullPointerException("Internal error");
            }

            // Spinner values go through getStringValue, as in listenTo.
            value = getStringValue( spinner );
            wizard.put(key, value);
            return;

        }

        throw new IllegalArgumentException(source.getClass().getName() + " is not supported.");
    }

    public void valueChanged(ListSelectionEvent e) {
        checkVerified();

        // Store the selected values of the list ...
        String[] values = null;
        String key = null;

        Object source = e.getSource();
        // Adjusting events are not filtered out, so the stored array follows a selection while it
        // is still changing. An empty selection stores an empty array instead of removing the key.
        if (source instanceof JList) {
            JList jlist = (JList)source;
            key = (String)getWidgetNames().get(source);
            if (key == null) {
                throw new NullPointerException("Internal error");
            }

            Object[] selectedVals = jlist.getSelectedValues();
            values = new String[selectedVals.length];
            for (int i = 0; i < selectedVals.length; i++) {
                // Each entry is cast to String, so a list holding other types throws
                // ClassCastException.
                values[i] = (String)selectedVals[i];
            }
            wizard.put(key, values);
            return;
        }

        throw new IllegalArgumentException(source.getClass().getName() + " is not supported.");
    }

    protected void addItems(JComboBox comboBox, String[] itemList) {
        // Adds after any items the combo already has.
        for(int i=0; i< itemList.length; i++ ) {
            comboBox.addItem(itemList[i]);
        }
    }


    public String toString() {
        return getClass().getName();
    }

}
