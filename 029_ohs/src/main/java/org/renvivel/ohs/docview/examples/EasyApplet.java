/*
 * Shows two text fields, each in a DocView bound to the IntProperty of one shared TestObject, so a
 * value committed in one appears in the other. A commit happens on focus loss. When the user tabs
 * out, the edited text is written to the object, whose setter fires a change that both views
 * reload from. The panel runs as an applet or, through main, inside a plain JFrame.
 */
package org.renvivel.ohs.docview.examples;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.renvivel.ohs.docview.datatrans.DocViewObject;
import org.renvivel.ohs.docview.gui.DocView;

/**
 * EasyApplet.java
 *
 * Two text fields showing the same property, runnable as applet or application.
 */

public class EasyApplet extends JApplet {

    /**
     * Runs the applet without a browser by placing it in the centre of a frame. Pack sizes the
     * frame from the applet's content before the frame is shown.
     */
    public static void main(String[] args) {

        final EasyApplet ea = new EasyApplet();

        final JFrame f = new JFrame();
        final Container c = f.getContentPane();
        c.setLayout(new BorderLayout());
        c.add(ea,BorderLayout.CENTER);
        f.setTitle("EasyApplet DocView Demo");
        f.pack();
        f.setLocation(770,90);
        f.setVisible(true);
    }

    public EasyApplet() {
        final Container cp = getContentPane();
        cp.setLayout(new GridLayout(0,1));

        final DocView dvTf = new DocView(new JTextField());
        final DocView dvTf2 = new DocView(new JTextField());

        cp.add(new JLabel("Press TAB to change focus and so force an update"));
        cp.add(dvTf);
        cp.add(new JLabel(" "));
        cp.add(dvTf2);

        final TestObject testobj = new TestObject();

        dvTf.setObjectProperty(testobj,"IntProperty");
        dvTf2.setObjectProperty(testobj,"IntProperty");
    }

    public static class TestObject implements DocViewObject {

        private int intProperty_;
        private PropertyChangeSupport support_;

        public void setIntProperty(int x) {
            intProperty_ = x;
            // Null old and new values get past the equality check in PropertyChangeSupport, so
            // each call notifies every registered view.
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

} // EasyApplet
