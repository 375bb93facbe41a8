package org.renvivel.ohs.core.docview.examples;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.renvivel.ohs.core.docview.datatrans.DocViewObject;
import org.renvivel.ohs.core.docview.gui.DocView;

/**
 * This is an example program demonstrating DocView.
 * It stores a DocViewObject called TestObject which
 * has a property "intProperty". The two DocView
 * components update/get this property.
 * This version is also runnable as an applet.
 */
public class EasyApplet extends JApplet {
    
    public EasyApplet() {
        Container content = getContentPane();
        content.setLayout(new GridLayout(0,1));
        
        // Create two DocViews to edit the property "intProperty".
        DocView textf = new DocView(new JTextField());
        DocView slider = new DocView(new JTextField());
        
        // A text field's value is written to the object only when it loses focus, which is what
        // the label tells the user.
        content.add(new JLabel("Press TAB to change focus and so force an update"));
        content.add(textf);
        content.add(new JLabel(" "));
        content.add(slider);
        
        TestObject currObj = new TestObject();
        // These two methods attach the "intProperty" property of 
        // TestObject to all the DocView components.
        textf.setObjectProperty(currObj, "IntProperty");
        // Both fields share one object, so committing a value in one refreshes the other.
        slider.setObjectProperty(currObj, "IntProperty");
    }
    
    static public void main(String[] args) {
        // -- Launching as an application
        EasyApplet applet = new EasyApplet();
        
        // As an application, the applet is just a component placed in a frame, with no applet
        // container calling its lifecycle methods. All set-up therefore happens in the
        // constructor.
        JFrame frm = new JFrame();
        Container content = frm.getContentPane();
        content.setLayout(new BorderLayout());
        content.add(applet, BorderLayout.CENTER);
        frm.setTitle("EasyApplet DocView Demo");
        frm.pack();
        frm.setLocation(770, 90);
        frm.setVisible(true);
    }
    
    static public class TestObject implements DocViewObject {
        private int intProperty_;
        
        private PropertyChangeSupport support_ = new PropertyChangeSupport(this);

        public void setIntProperty(int value) {
            intProperty_ = value;
            // With null old and new values the event is never suppressed, so both fields refresh
            // after every set, even if the value is unchanged.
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
