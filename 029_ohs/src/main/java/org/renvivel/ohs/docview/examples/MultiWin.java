/*
 * Opens three windows over one shared array of five TestObjects. Each window lists the objects and
 * shows the selected one in an ObjView of five DocViews. Every DocView registers with the object
 * it shows, so a value committed in one window is pushed to any other window showing the same
 * object. Picking a list row rebinds the ObjView through ObjSelector, and the initial selection of
 * row 0 shows the first object as soon as the window is built.
 */
package org.renvivel.ohs.docview.examples;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.ohs.docview.datatrans.DocViewObject;
import org.renvivel.ohs.docview.gui.DocView;

/** 
 * MultiWin.java
 *
 * Several windows observing the same set of test objects.
 */

public class MultiWin extends JFrame {

    final static public void main(final String[] args) {

        // create a bunch of test objects to observe
        final int numObjs = 5;
        // The same array is passed to every window, so all windows observe the same object
        // instances.
        final TestObject[] testobjs = new TestObject[numObjs];
        for (int i=0; i<testobjs.length; ++i)
            testobjs[i] = new TestObject(i);

        final int numwin = 3;

        for (int i=1; i<=numwin; ++i) {

            final MultiWin mw = new MultiWin(i, testobjs);
            // Closing one window only disposes that window; the Quit menu item ends the whole
            // program.
            mw.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            mw.pack();
            // Windows are stacked 220 pixels apart: for i = 1, 2 and 3 the top edge is at 200, 420
            // and 640.
            mw.setLocation(760, 200 + (i-1)*220);
            mw.setVisible(true);
        }
    }

    private JList list_;
    private ObjView objview_;
    private TestObject currObj_;
    private TestObject[] objs_;

    public MultiWin(final int num, final TestObject[] objs) {

        objs_ = objs;

        list_ = new JList(objs_);
        currObj_ = (objs_==null || objs_.length==0) ? null : objs_[0];
        objview_ = new ObjView();

        setTitle("window "+num);

        final Container cp = getContentPane();
        cp.setLayout(new BorderLayout());

        cp.add(new JLabel("Updates are made when the component loses focus"),
               BorderLayout.NORTH);
        cp.add(list_, BorderLayout.WEST);
        cp.add(objview_, BorderLayout.EAST);

        // The listener is added before row 0 is selected below, so that first selection already
        // reaches ObjSelector and fills the ObjView.
        list_.addListSelectionListener(new ObjSelector(objs_));

        final ListSelectionModel lsm = list_.getSelectionModel();
        // This mode still allows a range of rows, and getSelectedIndex in ObjSelector then reports
        // only the lowest selected row.
        lsm.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        lsm.addSelectionInterval(0,0);

        final JMenuBar mb = new JMenuBar();
        final JMenu m = new JMenu("File");
        m.add(new QuitAction(this));
        mb.add(m);

        setJMenuBar(mb);
    }

    public class ObjSelector implements ListSelectionListener {

        private TestObject[] objs_;
        private int winNo_;
        public ObjSelector(final TestObject[] objs) {
            objs_ = objs;
        }

        public void valueChanged(final ListSelectionEvent lse) {

            // Events fired while the selection is still being dragged are skipped; only the
            // settled selection rebinds the view.
            if (!lse.getValueIsAdjusting()) {
                final JList lSrc = (JList) lse.getSource();
                final int index = lSrc.getSelectedIndex();
                // getSelectedIndex is -1 when nothing is selected, and then the view keeps its
                // current object.
                if (index >= 0) {
                    objview_.setObject(objs_[index]);
                }
            }
        }
    }

    public static class ObjView extends JPanel {

        public void setObject(final TestObject obj) {

            // IntProperty is shown three ways: as text in a field, in a text area and as a slider
            // position, so an edit in any of them reloads the other two. Switching to another
            // TestObject keeps each DocView's ObjectAdaptor, because the property and the class
            // stay the same.
            props_[0].setObjectProperty(obj,"IntProperty");
            props_[1].setObjectProperty(obj,"FloatProperty");
            props_[2].setObjectProperty(obj,"IntProperty");
            props_[3].setObjectProperty(obj,"IntProperty");
            props_[4].setObjectProperty(obj,"StringProperty");
        }

        private DocView[] props_;

        public ObjView() {
            setLayout(new GridLayout(0,1));

            // The size must match the five bindings made in setObject.
            props_ = new DocView[5];

            props_[0] = new DocView(new JTextField());
            props_[1] = new DocView(new JTextField());
            props_[2] = new DocView(new JTextArea());
            props_[3] = new DocView(new JSlider());
            props_[4] = new DocView(new JTextField());

            for (int i=0; i<props_.length; ++i)
                add(props_[i]);
        }
    }

    public static class QuitAction extends AbstractAction {
        final MultiWin mw;
        public QuitAction(final MultiWin ddw) {
            super("Quit");
            mw = ddw;
        }

        /**
         * Ends the JVM, which closes every window at once.
         */
        public void actionPerformed(final ActionEvent ae) {
            System.exit(0);
        }
    }

    //////////////////////////////////////////////////////////////////////
    // test object
    //////////////////////////////////////////////////////////////////////

    public static class TestObject implements DocViewObject {

        /**
         * Only labels the object. toString shows it, so the list rows read TestObject 0 to
         * TestObject 4.
         */
        private int objectNo_;

        private int intProperty_;
        private float floatProperty_;
        /**
         * Starts as null, which TextCompAdaptor shows as an empty field.
         */
        private String stringProperty_;

        private PropertyChangeSupport support_;

        public void setIntProperty(final int x) {
            intProperty_ = x;
            firePropertyChange();
        }
        public int getIntProperty() {
            return intProperty_;
        }
        public void setFloatProperty(final float x) {
            floatProperty_ = x;
            firePropertyChange();
        }
        public float getFloatProperty() {
            return floatProperty_;
        }
        public void setStringProperty(final String x) {
            stringProperty_ = x;
            firePropertyChange();
        }
        public String getStringProperty() {
            return stringProperty_;
        }

        public void addPropertyChangeListener(final PropertyChangeListener listener) {
            support_.addPropertyChangeListener(listener);
        }
        public void removePropertyChangeListener(final PropertyChangeListener listener) {
            support_.removePropertyChangeListener(listener);
        }
        /**
         * Every setter goes through here. The null name and values get past the equality check, so
         * listeners are notified even when the value is unchanged.
         */
        protected void firePropertyChange() {
            support_.firePropertyChange(null,null,null);
        }

        public String toString() {
            return "TestObject "+objectNo_;
        }

        // [ctor]
        public TestObject(final int objectNo) {
            initSupport();
            objectNo_ = objectNo;
        }
        // [privates]
        private final void initSupport() {
            support_ = new PropertyChangeSupport(this);
        }
    }

} // MultiWin
