package org.renvivel.ohs.core.gui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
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

/** {@link uic.widgets.UICPanel#ButtonAdapter} for wizard usage.
 *  It allows its subclass instances to work with {@link OHSWizard},
 *  which is basically a {@link uic.widgets.UICWizard}, with the difference
 *  that this system stores all user modifications in a back-end Hashtable.
 */
public abstract class OHSWizardPage extends JPanel
                 implements ActionListener, DocumentListener,
                            ChangeListener, ListSelectionListener
{

  // reference to the super wizard
  protected OHSWizard wizard = null;

  /** Constructor needs a reference to the
   *  controlling wizard panel. */
  public OHSWizardPage(OHSWizard wizard)
  {
    // The wizard must be non-null, since every listener writes through it.
    super();
    this.wizard = wizard;
  }

  public void actionPerformed(ActionEvent e)
  {
    // Verification runs before the value is stored, so isReady sees the widget state, not the
    // stored table.
    checkVerified();
    String value = null;
    String key = null;
    Object source = e.getSource();
    if(source instanceof JComboBox)
    {
       JComboBox combo = (JComboBox) source;
       // Combos are keyed by the widget itself; radio buttons by their ButtonGroup.
       key = getWidgetNames().get(source);
       if (key == null)
             throw new NullPointerException("Internal error");
       value = (String) combo.getSelectedItem();
    }
    else if(source instanceof JRadioButton)
    {
       JRadioButton rbutton = (JRadioButton) source;
       // Throws ClassCastException when the button model is not a DefaultButtonModel.
       ButtonGroup group = ((DefaultButtonModel) rbutton.getModel()).getGroup();
       key = getWidgetNames().get(group);
       if (key == null)
             throw new NullPointerException("Internal error");
       value = e.getActionCommand();
    }
    else
       throw new IllegalArgumentException(source.getClass().getName() +
                                          " is not supported.");

    // if any response to the wizard (for future retrieval)
    if(value != null)
       wizard.put(key, value);
    else
       wizard.remove(key);
  }
  
  /** retrieve the hashtable containing the widgets */
  private Hashtable<Object, String> getWidgetNames() {
    return wizard.getWidgetNames();
  }

  public void changedUpdate(DocumentEvent e)
  {
    processDocumentEvent(e);
  }


  private void checkVerified()
  {
    // No verification happens before the wizard has a current page, for example while listenTo is
    // called during construction.
    if(wizard.getCurrentPage() != null)
       wizard.setVerified(this, isReady());
  }


  public void insertUpdate(DocumentEvent e)
  {
    processDocumentEvent(e);
  }


  /** Method to be implemented by subclasses. They should ask the user
   *  interface if it contains (unstored) data that is necessary to proceed. */
  protected abstract boolean isReady();

  /** Implements checking of a button group. */
  protected boolean isReady(ButtonGroup buttongroup)
  {
    return buttongroup.getSelection() != null;
  }

  /** Checks a list to see if anything is selected */
  protected boolean isReady(JList jlist) {
    return jlist.getSelectedIndices().length > 0;
  }
  
  /** Checks whether the combo box has a non-empty selection. */
  protected boolean isReady(JComboBox combo)
  {
    String selection = (String) combo.getSelectedItem();
    // Returns false when nothing is selected, since getSelectedItem returns null.
    return selection != null && selection.length() != 0;    
  }


  /** Checks whether the text field is non-empty. */
  protected boolean isReady(JTextField textfield)
  {
    return textfield.getText().length() != 0;
  }


  /** listener for combo box added.
   *  Also puts the initial value in the storage hashtable,
   *  which is necessary when the user does not interact
   *  with it and goes to the next page. */
  protected void listenTo(JComboBox combo)
  {
    combo.addActionListener(this);

    String name = combo.getName();
    if (name == null)
      throw new NullPointerException("No name given to combobox.");
    // The name is the storage key, so widget names must be unique across all pages or values
    // overwrite each other.
    getWidgetNames().put(combo, name);

    String value = (String) combo.getSelectedItem();
    // if any response to the wizard (for future retrieval)
    if(value != null)
       wizard.put(name, value);
  }

  /** listener for list added (used for multiples selectable elements).
   *  Also puts the initial values in the storage hashtable,
   *  which is necessary when the user does not interact
   *  with it and goes to the next page. */
  protected void listenTo(JList jlist) {
      jlist.addListSelectionListener(this);
      // attach widget
      String name = jlist.getName();
      if (name == null)
          throw new NullPointerException("No name given to JList.");
      // add to up the widget names list
      getWidgetNames().put(jlist, name);

      // retrieve selected and populate string array
      int numItems = jlist.getSelectedValues().length;
      String[] values = new String[numItems];
      int[] indices = jlist.getSelectedIndices();
      // now retrieve the defaults and fill values
      for (int i=0 ; i < numItems ; i++) {
          // The selected indices and values have the same length and order, so index i matches.
          values[i] = (String) jlist.getModel().getElementAt(indices[i]); 
      }
      // if there was any response to the wizard (for future retrieval)
      if(numItems > 0)
          wizard.put(name, values);
  }

  /** add listener for a radio button */
  protected void listenTo(JRadioButton button)
  {
    button.addActionListener(this);

    ButtonGroup group = ((DefaultButtonModel) button.getModel()).getGroup();
    if (!(group instanceof OHSButtonGroup))
         throw new RuntimeException("Button does not belong to an OHSButtonGroup");
    OHSButtonGroup ohsgroup = (OHSButtonGroup) group;
    // Only the first button registers its group. Later buttons only gain the action listener.
    if(getWidgetNames().containsKey(group))
       return;

       String cmd = button.getActionCommand();
       if (cmd == null)
         throw new NullPointerException("No actionCommand given to combobox.");
       String key = ohsgroup.getName();
    getWidgetNames().put(group, key);

    // we cannot initialise the initial value of this button group here,
    // since radio buttons added later will give it null
    // instead, we might require the programmer to initialise this
    // on the OHSWizard.
  }


  /** Listener for JSpinner added.
   *  Also puts the initial value in the storage hashtable,
   *  which is necessary when the user does not interact
   *  with it and goes to the next page. */
  public void listenTo(JSpinner spinner) {
    spinner.addChangeListener(this);

    String name = spinner.getName();
    if (name == null)
      throw new NullPointerException("No name given to combobox.");
    getWidgetNames().put(spinner, name);

    String valueString = null;
    valueString = getStringValue(spinner);
      // Stored even if the value is null, which Hashtable rejects with NullPointerException.
      wizard.put(name, valueString);
  }

  /** Retrieve the value of the specified spinner as a String. */
  private String getStringValue(JSpinner spinner) {
    String valueString;
    Object value = spinner.getModel().getValue();
    if (value instanceof Number) {
      valueString = ((Number) value).toString();
    } else if (value instanceof String) {
      valueString = (String) value;
    } else {
      valueString = value.toString();
    }
    return valueString;
  }


  /** add listener for a textfield */
  protected void listenTo(JTextField textfield)
  {
    Document doc = textfield.getDocument();
    doc.addDocumentListener(this);

    String name = textfield.getName();
    if (name == null)
      throw new NullPointerException("No name given to text field.");
    // Text fields are keyed by their Document, because document events carry the document, not the
    // field.
    getWidgetNames().put(doc, name);
  }


  /** Passes the changes in a textfield to the wizard
   *  as a string copy of the document contents. */
  private void processDocumentEvent(DocumentEvent e)
  {
    checkVerified();
    Document doc = e.getDocument();
    String widget = getWidgetNames().get(doc);
    try {
      // The whole text is stored on every insert or remove, so the stored value always matches the
      // field.
      wizard.put(widget, doc.getText(0, doc.getLength()));
    }
    catch(BadLocationException ex) {
      ex.printStackTrace();
    }

  }


  public void removeUpdate(DocumentEvent e)
  {
    processDocumentEvent(e);
  }


  public String toString()
  {
     return getClass().getName();
  }

  /* stateChanged method implemented from interface 
   * ChangeListener. Invoked when a spinner is increment/decremented. */
  public void stateChanged(ChangeEvent e) {
       checkVerified();
       String value = null;
       String key = null;
       Object source = e.getSource();
       if(source instanceof JSpinner) {
          JSpinner spinner = (JSpinner) source;
          key = getWidgetNames().get(source);
          if (key == null) {
                throw new NullPointerException("Internal error");
          }
          value = getStringValue(spinner);
          // Every spinner change overwrites the stored string.
          wizard.put(key, value);      
       } else {
              throw new IllegalArgumentException(source.getClass().getName() +
                                                 " is not supported.");
       }
  }

    /** Listener for JList events */
    public void valueChanged(ListSelectionEvent e) {
        checkVerified();
        String[] values = null;
        String key = null;
        Object source = e.getSource();
        if(source instanceof JList) {
            JList jlist = (JList) source;
            key = getWidgetNames().get(source);
            if (key == null)
                throw new NullPointerException("Internal error");
            Object[] selectedVals = jlist.getSelectedValues();
            // need to make a string[] of selected items
            values = new String[selectedVals.length];
            for ( int i=0; i < selectedVals.length; i++) {
                values[i] = (String)selectedVals[i];
            }
            // An empty selection stores an empty array, not a removal, unlike the combo case.
            wizard.put(key, values);
        }
        else
            throw new IllegalArgumentException(source.getClass().getName() +
                                               " is not supported.");
    }

    
 }
