package org.renvivel.ohs.core.docview.examples;

import java.awt.Container;
import java.awt.GridLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.renvivel.ohs.core.docview.datatrans.DocViewObject;
import org.renvivel.ohs.core.docview.gui.DocView;

/**
 * This is an example program demonstrating DocView.
 * It stores a DocViewObject called TestObject which
 * has a property "intProperty". The two DocView
 * components update/get this property.
 */
public class Easy extends JFrame {
    
    public Easy() {
        Container content = getContentPane();
        // One column and as many rows as components are added.
        content.setLayout(new GridLayout(0,1));
        setTitle("Easy DocView Demo");

        // Create two DocViews to edit the property "intProperty".
        DocView textf = new DocView(new JTextField());
        DocView slider = new DocView(new JSlider());
        
        content.add(new JLabel("Will update when focus lost"));
        content.add(textf);
        content.add(new JLabel(" "));
        content.add(slider);
        
        TestObject currObj = new TestObject();
        // These two methods attach the "intProperty" property of 
        // TestObject to all the DocView components.
        textf.setObjectProperty(currObj, "IntProperty");
        // Both views are bound to the same object, so a value committed from one reaches the other
        // through the object's property change event.
        slider.setObjectProperty(currObj, "IntProperty");
    }
    
    static public void main(String[] args) {
        Easy win = new Easy();
        win.pack();
        win.setLocation(770, 90);
        win.setVisible(true);
    }
    
    static public class TestObject implements DocViewObject {
        private int intProperty_;
        
        private PropertyChangeSupport support_ = new PropertyChangeSupport(this);

        public void setIntProperty(int value) {
            intProperty_ = value;
            // PropertyChangeSupport only suppresses events whose old and new values are equal and
            // non-null, so passing nulls makes every set notify all listeners.
            support_.firePropertyChange(null, null, null);
        }
        public int getIntProperty() {
            return intProperty_;
        }

        public void addPropertyChangeListener(PropertyChangeListener lnr) {
            support_.addPropertyChangeListener(lnr);
        }
        public void removePropertyChangeListener(PropertyChangeListener lnr) {
            support_.removePropertyChangeListener(lnr);
        }
    }
}
