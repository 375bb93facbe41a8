/*
 * Five shared TestObjects are edited through three identical windows. main builds the objects and
 * hands the same array to each MultiWin, whose JList shows them by their toString text. Picking a
 * list entry reaches ObjSelector, which rebinds the window's ObjView so its five DocViews edit
 * that object's properties. Each setter fires a change event to every DocView bound to that
 * object, so an edit committed when a field loses focus shows up in every window currently showing
 * the same object.
 */
package org.renvivel.ohs.core.docview.examples;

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

import org.renvivel.ohs.core.docview.datatrans.DocViewObject;
import org.renvivel.ohs.core.docview.gui.DocView;

/**
 * This program demonstrates DocViews ability to handle multiple
 * frames with DocView components, each updating different property
 * changes of different TestObjects.
 * <p>
 * This is also a demo of the DocView components. They include a 
 * JTextArea (in ObjView).
 */
public class MultiWin extends JFrame {

    private JList list_;
    private ObjView objview_;
    private TestObject currObj_;
    private TestObject[] objs_;  // the TestObjects DocView will update

    public MultiWin(int winNo, TestObject[] objs) {
        objs_ = objs;
        list_ = new JList(objs_);
        currObj_ = (objs_ == null || objs_.length == 0) ? null : objs_[0];
        objview_ = new ObjView();
        setTitle("window " + winNo);

        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        
        JLabel lab = new JLabel("Updates are made when the component loses focus");
        
        content.add(lab, BorderLayout.NORTH);
        content.add(list_, BorderLayout.WEST);
        content.add(objview_, BorderLayout.EAST);

        // The listener is added before index 0 is selected, so that first selection already
        // reaches ObjSelector and binds the first object into objview_.
        list_.addListSelectionListener(new ObjSelector(objs_));
        ListSelectionModel lsm = list_.getSelectionModel();
        lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lsm.addSelectionInterval(0, 0);

        JMenuBar mb = new JMenuBar();
        JMenu menu = new JMenu("File");
        menu.add(new QuitAction());
        mb.add(menu);

        setJMenuBar(mb);
    }
    
    /**
     * Respond when items in list_ are selected
     * and set the new object to the ObjView.
     */
    public class ObjSelector implements ListSelectionListener {
        private TestObject[] objs_;
        private int winNo_;

        public ObjSelector(TestObject[] objs) {
            objs_ = objs;
        }

        public void valueChanged(ListSelectionEvent ev) {
            // Events fired while the selection is still changing are skipped, so the view is
            // rebound once per finished selection.
            if (!ev.getValueIsAdjusting()) {
                JList list = (JList)ev.getSource();
                int index = list.getSelectedIndex();

                // The index is -1 when nothing is selected, and then the previous binding is kept.
                if (index >= 0) {
                    objview_.setObject(objs_[index]);
                }
            }
        }
    }

    public class QuitAction extends AbstractAction {
        public QuitAction() {
            super("Quit");
        }
        public void actionPerformed(ActionEvent evt) {
            // This ends every window at once, whereas closing a frame disposes only that frame.
            System.exit(0);
        }
    }

    static public void main(String[] args) {
        TestObject[] objs = new TestObject[5];
        for (int j=0; j<objs.length; j++) {
            objs[j] = new TestObject(j);
        }

        for (int j=1; j<=3; j++) {
            MultiWin mw = new MultiWin(j, objs);
            mw.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            mw.pack();
            // Windows are stacked 220 pixels apart: for j = 1, 2 and 3 the top edge is at 200, 420
            // and 640.
            mw.setLocation(760, 200+220*(j-1));
            mw.setVisible(true);
        }
    }
    /**
     * This builds the GUI and then allows the TestObjects
     * to be set into the DocView components
     */
    public static class ObjView extends JPanel {
        private DocView[] props_;

        public ObjView() {
            setLayout(new GridLayout(0, 1));

            props_ = new DocView[5];
            props_[0] = new DocView(new JTextField());
            props_[1] = new DocView(new JTextField());
            props_[2] = new DocView(new JTextArea());
            props_[3] = new DocView(new JSlider());
            props_[4] = new DocView(new JTextField());
            
            for (int j=0; j<props_.length; j++) {
                add(props_[j]);
            }
        }

        /**
         * Three views bind IntProperty, so a committed edit in one of them refreshes the other two
         * through the object's change event. Rebinding removes each DocView from the previous
         * object's listeners and loads the new object's values into the components.
         */
        public void setObject(TestObject obj) {
            props_[0].setObjectProperty(obj, "IntProperty");
            props_[1].setObjectProperty(obj, "FloatProperty");
            props_[2].setObjectProperty(obj, "IntProperty");
            props_[3].setObjectProperty(obj, "IntProperty");
            props_[4].setObjectProperty(obj, "StringProperty");
        }
    }
    
    /**
     * A simple DocViewObject. Just has a set of properties of different
     * types. These are updated by DocView objects attached to its properties.
     */
    public static class TestObject implements DocViewObject {
        private int objectNo_;
        private int intProperty_;
        private float floatProperty_;
        private String stringProperty_;
        
        private PropertyChangeSupport support_ = new PropertyChangeSupport(this);

        public TestObject(int objNo) {
            objectNo_ = objNo;
        }

        public void setIntProperty(int value) {
            intProperty_ = value;
            firePropertyChange();
        }
        public int getIntProperty() {
            return intProperty_;
        }
        
        public void setFloatProperty(float value) {
            floatProperty_ = value;
            firePropertyChange();
        }
        public float getFloatProperty() {
            return floatProperty_;
        }
        
        public void setStringProperty(String value) {
            stringProperty_ = value;
            firePropertyChange();
        }
        public String getStringProperty() {
            return stringProperty_;
        }

        public void addPropertyChangeListener(PropertyChangeListener lnr) {
            support_.addPropertyChangeListener(lnr);
        }
        public void removePropertyChangeListener(PropertyChangeListener lnr) {
            support_.removePropertyChangeListener(lnr);
        }
        
        /**
         * With a null name and null old and new values the event is not suppressed as unchanged,
         * so every listener rereads its own property whichever field was set.
         */
        protected void firePropertyChange() {
            support_.firePropertyChange(null, null, null);
        }
        
        /**
         * JList draws each entry from this text, such as "TestObject 3" for the object built with
         * 3.
         */
        public String toString() {
            return "TestObject " + objectNo_;
        }
    }
}
