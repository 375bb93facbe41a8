/*
 * Exercises DocView binding: the applet shows two views, and two views bound to the same
 * IntProperty of one TestObject stay in step. updateObjectFromGui is called directly to push a
 * field's text into the object, after which the other field is expected to show the new value.
 * Text that does not parse leaves the object unchanged and turns its field red.
 */
package org.renvivel.ohs.docview.examples;

import static org.junit.Assert.*;

import java.awt.Color;

import javax.swing.JTextField;

import org.junit.Test;
import org.renvivel.ohs.docview.gui.DocView;

public class EasyAppletTest {

  @Test
  public void appletShowsTwoViewsOfOneProperty() {
    EasyApplet applet = new EasyApplet();
    int views = 0;
    for (java.awt.Component c : applet.getContentPane().getComponents()) {
      if (c instanceof DocView) views++;
    }
    assertEquals(2, views);
  }

  @Test
  public void valueTypedInOneFieldShowsInTheOther() {
    EasyApplet.TestObject obj = new EasyApplet.TestObject();
    JTextField tf1 = new JTextField();
    JTextField tf2 = new JTextField();
    DocView dv1 = new DocView(tf1);
    DocView dv2 = new DocView(tf2);
    dv1.setObjectProperty(obj, "IntProperty");
    dv2.setObjectProperty(obj, "IntProperty");
    // Binding alone shows the object's current value, 0, in the field.
    assertEquals("0", tf2.getText());

    // The spaces are expected to be dropped: " 42 " stores 42, and the other field shows "42".
    tf1.setText(" 42 ");
    dv1.updateObjectFromGui();          // what losing the focus does
    assertEquals(42, obj.getIntProperty());
    assertEquals("42", tf2.getText());
  }

  @Test
  public void textThatIsNoNumberIsNotTakenAndTurnsRed() {
    EasyApplet.TestObject obj = new EasyApplet.TestObject();
    JTextField tf1 = new JTextField();
    JTextField tf2 = new JTextField();
    DocView dv1 = new DocView(tf1);
    DocView dv2 = new DocView(tf2);
    dv1.setObjectProperty(obj, "IntProperty");
    dv2.setObjectProperty(obj, "IntProperty");

    tf1.setText("abc");
    dv1.updateObjectFromGui();
    assertEquals(0, obj.getIntProperty());
    assertEquals(Color.red, tf1.getForeground());
    assertEquals("0", tf2.getText());
  }

  @Test
  public void anEnabledViewStoresEditsOfTheObjectBoundAfterwards() {
    EasyApplet.TestObject obj = new EasyApplet.TestObject();
    JTextField tf = new JTextField();
    DocView dv = new DocView(tf);
    // Enabled before binding, to check that a later binding still lets edits reach the object.
    dv.setEnabled(true);
    dv.setObjectProperty(obj, "IntProperty");
    tf.setText("42");
    dv.updateObjectFromGui();
    assertEquals(42, obj.getIntProperty());
  }
}
