/*
 * Pins down DocView and ObjAdaptor behaviour on a small bean, Thing, driven through a JTextField.
 * Each test binds a view to one property with setObjectProperty, types into the field, and calls
 * focusLost(null) so the view takes the text.
 */
package org.renvivel.ohs.gui.docview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * The rules the docview examples rest on: which adaptor a property gets, what a view does
 * with text its adaptor cannot take, and when it shows the object's changes.
 */
public class DocViewRulesTest {

  /**
   * A bean whose setters all fire a property change with a null name and null values;
   * PropertyChangeSupport fires when both values are null, so every set reaches the views whether
   * or not the value changed.
   */
  public static class Thing implements DocViewObject {
    private int count_;
    private float ratio_;
    private String name_;
    private PropertyChangeSupport support_ = new PropertyChangeSupport(this);

    public int getCount() { return count_; }
    public void setCount(int v) { count_ = v; support_.firePropertyChange(null, null, null); }
    public float getRatio() { return ratio_; }
    public void setRatio(float v) { ratio_ = v; support_.firePropertyChange(null, null, null); }
    public String getName() { return name_; }
    public void setName(String v) { name_ = v; support_.firePropertyChange(null, null, null); }
    /**
     * Returns Object, a type for which no adaptor is chosen, so getAdaptor gives null.
     */
    public Object getOther() { return null; }
    public void addPropertyChangeListener(PropertyChangeListener l) { support_.addPropertyChangeListener(l); }
    public void removePropertyChangeListener(PropertyChangeListener l) { support_.removePropertyChangeListener(l); }
  }

  @Test
  public void adaptorFollowsTheGettersType() throws Exception {
    assertTrue(ObjAdaptor.getAdaptor(Thing.class, "Count") instanceof IntAdaptor);
    assertTrue(ObjAdaptor.getAdaptor(Thing.class, "Ratio") instanceof FloatAdaptor);
    assertTrue(ObjAdaptor.getAdaptor(Thing.class, "Name") instanceof StringAdaptor);
    assertNull(ObjAdaptor.getAdaptor(Thing.class, "Other"));
  }

  @Test(expected = NoSuchMethodException.class)
  public void propertyWithoutGetterHasNoAdaptor() throws Exception {
    ObjAdaptor.getAdaptor(Thing.class, "Missing");
  }

  @Test
  public void nullStringShowsEmptyAndTextIsTrimmed() {
    Thing t = new Thing();
    JTextField field = new JTextField();
    DocView view = new DocView(field);
    view.setObjectProperty(t, "Name");
    // Name starts as null and shows as empty text.
    assertEquals("", field.getText());
    field.setText("  M31  ");
    view.focusLost(null);
    assertEquals("M31", t.getName());
  }

  @Test
  public void badTextTurnsRedIsNotTakenAndHoldsOffObjectChanges() {
    Thing t = new Thing();
    t.setRatio(1.5f);
    JTextField field = new JTextField();
    DocView view = new DocView(field);
    view.setObjectProperty(t, "Ratio");
    field.setText("abc");
    view.focusLost(null);
    // "abc" is not a float, so the object keeps 1.5 and the field turns red.
    assertEquals(1.5f, t.getRatio(), 0f);
    assertEquals(Color.red, field.getForeground());
    t.setRatio(2.5f);
    // While rejected text stands, the object's change to 2.5 is not shown over it.
    assertEquals("abc", field.getText());
    field.setText("3.5");
    view.focusLost(null);
    assertEquals(3.5f, t.getRatio(), 0f);
    // Once 3.5 is taken the field is black again, and a later 4.5 from the object is shown.
    assertEquals(Color.black, field.getForeground());
    t.setRatio(4.5f);
    assertEquals("4.5", field.getText());
  }

  @Test
  public void disabledViewNoLongerWritesTheObject() {
    Thing t = new Thing();
    JTextField field = new JTextField();
    DocView view = new DocView(field);
    view.setObjectProperty(t, "Count");
    view.setEnabled(false);
    field.setText("5");
    view.focusLost(null);
    // The disabled view leaves count at its initial 0.
    assertEquals(0, t.getCount());
  }

  @Test
  public void anEnabledViewStoresEditsOfTheObjectBoundAfterwards() {
    Thing t = new Thing();
    JTextField field = new JTextField();
    DocView view = new DocView(field);
    // Enabling before binding still holds for the object bound afterwards.
    view.setEnabled(true);
    view.setObjectProperty(t, "Name");
    field.setText("M31");
    view.focusLost(null);
    assertEquals("M31", t.getName());
  }
}
