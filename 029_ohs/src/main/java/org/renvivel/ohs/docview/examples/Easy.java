/*
 * Opens a window with a text field and a slider, each wrapped in a DocView and bound to the
 * IntProperty of one shared TestObject. A number typed in the field reaches the object when the
 * field loses focus. The object's setter then fires a change, and both views reload from it, so
 * the slider follows. A slider move is written back once the slider loses focus.
 */
package org.renvivel.ohs.docview.examples;

import java.awt.Container;
import java.awt.GridLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.renvivel.ohs.docview.datatrans.DocViewObject;
import org.renvivel.ohs.docview.gui.DocView;

/** 
 * Easy.java
 *
 * Two views of the same property: a text field and a slider.
 */

public class Easy extends JFrame {

    final static public void main(final String[] args) {
        final Easy ef = new Easy();

        ef.pack();
        ef.setLocation(770,90);
        ef.setVisible(true);
    }

    public Easy() {

        final Container cp = getContentPane();
        cp.setLayout(new GridLayout(0,1));

        setTitle("Easy DocView Demo");

        final DocView dvTf = new DocView(new JTextField());
        final DocView dvSlid = new DocView(new JSlider());

        cp.add(new JLabel("Will update when focus lost"));
        cp.add(dvTf);
        cp.add(new JLabel(" "));
        cp.add(dvSlid);

        final TestObject testobj = new TestObject();

        // Binding both views to the same object and property is what links them, since each
        // registers itself as a listener on testobj.
        dvTf.setObjectProperty(testobj,"IntProperty");
        dvSlid.setObjectProperty(testobj,"IntProperty");
    }

    public static class TestObject implements DocViewObject {

        private int intProperty_;
        private PropertyChangeSupport support_;

        public void setIntProperty(int x) {
            intProperty_ = x;
            // Null name and null values get past PropertyChangeSupport's check for equal values,
            // so every call notifies all listeners, even when x equals the old value.
            support_.firePropertyChange(null,null,null);
        }
        public int getIntProperty() {
            return intProperty_;
        }

        public void addPropertyChangeListener(PropertyChangeListener listener) {
            support_.addPropertyChangeListener(listener);
        }
        public void removePropertyChangeListener(PropertyChangeListener listener) {
            support_.removePropertyChangeListener(listener);
        }

        // [ctor]
        public TestObject() {
            initSupport();
        }
        // [privates]
        private final void initSupport() {
            support_ = new PropertyChangeSupport(this);
        }
    }

} // Easy
