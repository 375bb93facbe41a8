package org.renvivel.ohs.gui.docview.examples;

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

import org.renvivel.ohs.gui.docview.DocView;
import org.renvivel.ohs.gui.docview.DocViewObject;

/**
 * Multiple views of the same objects in several windows.  With this
 * sort of set-up, updates are only triggered when focus leaves the
 * viewed component.
 */
public class MultiWin extends JFrame {


  /*
   * Selects objects from a JList when the selection
   * is changed.
   */
  public class ObjSelector implements ListSelectionListener {

    private TestObject[] objs_;
    /**
     * Never assigned, so it stays 0.
     */
    private int winNo_;

    public ObjSelector(TestObject[] objs) {
      objs_ = objs;
    };


    public void valueChanged(ListSelectionEvent e) {

      // Ignores intermediate events while the selection is still being changed, so only the final
      // selection switches objects.
      if (!e.getValueIsAdjusting()) {
        JList list = (JList)e.getSource();
        // The index is -1 when the selection is cleared; the view then keeps its object.
        int mi = list.getSelectedIndex();
        
        // Change to a different object.
        if (mi >= 0)
          objview_.setObject( objs_[mi] );
      };
    };
  };


  /*
   * Quit the application.
   */
  public static class QuitAction extends AbstractAction {
    private MultiWin window;
    
    public QuitAction(MultiWin window) {
      super("Quit");
      this.window = window;
      // The window is stored but never read; quitting ends the process whatever the window.
      this.window = window;
    };
    
    //When triggered, quit the application.
    public void actionPerformed(ActionEvent e) {
        // Exits the whole program, closing all three windows, unlike closing a single window.
        System.exit(0);
    };
  };
  



  private JList list_;
  private ObjView objview_;
  
  // Currently selected object.
  private TestObject currObj_;
  
  private TestObject[] objs_;



  public MultiWin(int winNo, TestObject[] objs ) {

    objs_ = objs;
    list_ = new JList(objs_);
    // Empty or null arrays leave no current object.
    currObj_ = (objs_==null || objs_.length==0)?
        null : objs_[0];
    objview_ = new ObjView();

    // Create interface components.
    // 
    setTitle("window " + winNo);
    Container cp = getContentPane();
    cp.setLayout( new BorderLayout() );
    cp.add(new JLabel("Updates are made when the component loses focus"),BorderLayout.NORTH);  
    cp.add(list_,BorderLayout.WEST);
    cp.add(objview_,BorderLayout.EAST);
             
    
    // Tell the JList to notify us when the selection changes.
    //
    list_.addListSelectionListener(new ObjSelector(objs) );
  
    // Give the JList something to work with.
    //
    ListSelectionModel lsm = list_.getSelectionModel();
    lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Selecting row 0 after adding the listener fires it, so the view is filled with the first
    // object at start-up.
    lsm.addSelectionInterval(0,0);

    // Add a File/Quit menu.
    //
    JMenuBar mb = new JMenuBar();
    JMenu fileMenu = new JMenu("File");
    fileMenu.add( new QuitAction(this) );
    mb.add(fileMenu);
    setJMenuBar(mb);
  };


 /*
  * Show the same example objects in three windows.
  */
 public static void main(String[] argv) {

    
   //Create example objects.
   TestObject[] objs = new TestObject[5];
    // All windows share these same five objects, so an edit in one window shows up in the others
    // viewing that object.
    for (int i=0; i<objs.length; i++) {
      objs[i] = new MultiWin.TestObject(i);
    };


    for (int i=1; i<=3;i++) {
      MultiWin easy = new MultiWin(i,objs);
      // Closing one window disposes only that frame; the others keep running.
      easy.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      easy.pack();
      // Stacks the windows vertically, 220 pixels apart: y = 200, 420 and 640.
      easy.setLocation( 760, 200+220*(i-1) );
      easy.setVisible(true);
    };
  };


  /**
   * Container of editor components.
   * Call setObject() with an instance of {@link TestObject} to
   * fill out the editor component fields.
   */
  public static class ObjView extends JPanel {

    private DocView[] props_;

    public ObjView() {
      // In keeping with the DocView "easy" approach,
      // just stack the UI components vertically
      // one after the other
      //
      setLayout(new GridLayout(0,1));
     
      // The size must match the five setObjectProperty calls in setObject.
      props_ = new DocView[5];

      // Create components.
      props_[0] = new DocView( new JTextField() );
      props_[1] = new DocView( new JTextField() );
      props_[2] = new DocView( new JTextArea() );
      props_[3] = new DocView( new JSlider() );
      props_[4] = new DocView( new JTextField() );

    
      // Add components to GUI.
      for (int i=0; i<props_.length; i++) {
        this.add(props_[i]);
      };
    };


    /**
     * Pass a TestObject in here to have the viewer
     * go to work on it in the GUI.
     */
    public void setObject(TestObject obj) {

      props_[0].setObjectProperty(obj,"IntProperty");
      props_[1].setObjectProperty(obj,"FloatProperty");
      // Three views share IntProperty, so editing one refreshes the other two.
      props_[2].setObjectProperty(obj,"IntProperty");
      props_[3].setObjectProperty(obj,"IntProperty");
      props_[4].setObjectProperty(obj,"StringProperty");
    };

  };
  



  public static class TestObject implements DocViewObject {
   
    private int objectNo_;
    private int intProperty_;
    private float floatProperty_;
    private String stringProperty_;
    private PropertyChangeSupport support_ = new PropertyChangeSupport(this);

    public TestObject(int objectNo) {
      objectNo_ = objectNo;
    };


    public void setIntProperty(int val) {
      intProperty_ = val;
      // Every setter fires the same unnamed change event, so listeners refresh all properties on
      // any change.
      firePropertyChange();
      
    }

    public int getIntProperty() {
      return intProperty_;
    }

    
    public void setFloatProperty(float val) {
      floatProperty_ = val;
      firePropertyChange();
      
    }

    public float getFloatProperty() {
      return floatProperty_;
    }


    public void setStringProperty(String val) {
      stringProperty_ = val;
      firePropertyChange();
      
    }

    public String getStringProperty() {
      return stringProperty_;
    }
    
    public void addPropertyChangeListener( PropertyChangeListener listener) {
      support_.addPropertyChangeListener(listener);
    };

    
    public void removePropertyChangeListener( PropertyChangeListener listener) {
       
      support_.removePropertyChangeListener(listener);
    };


    protected void firePropertyChange() {
      support_.firePropertyChange(null, null, null);
    }

    public String toString() {

      // The JList shows this text, so each object appears as its number, e.g. "TestObject 3".
      return "TestObject "+objectNo_;
    };

  };
  
};
