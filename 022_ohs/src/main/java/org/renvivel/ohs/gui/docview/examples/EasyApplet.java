package org.renvivel.ohs.gui.docview.examples;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.renvivel.ohs.gui.docview.DocView;
import org.renvivel.ohs.gui.docview.DocViewObject;

/**
 * Applet version of the basic {@link DocView} example, showing two
 * text field views of the same property.  It can also be run as an
 * application, in which case the applet is placed in a frame.
 */
public class EasyApplet extends JApplet {

  /**
   * Basic "easy" example.  The property value is only updated
   * when focus leaves a text field, e.g. by pressing TAB.
   */
  public EasyApplet() {
    
    Container cp = getContentPane();
    // One column of equal-height rows, as in the frame version.
    cp.setLayout(new GridLayout(0,1));
    

    // Our test property is an int.  Humour me with two
    // editing widgets for the same property.
    // First use a one-line text field.
    DocView dv1 = new DocView( new JTextField() );
    // Second use another text field.
    DocView dv2 = new DocView( new JTextField() );
           
    // Place them on our frame.
    cp.add(new JLabel("Press TAB to change focus and so force an update"));
    cp.add(dv1);
    cp.add(new JLabel(" "));
    cp.add(dv2);

    // Now create and initialise the object we 
    // want to edit, and tell our DocViews what
    // to work on.
    TestObject tv = new TestObject();
    // Both text fields share one object, so committing either updates the other.
    dv1.setObjectProperty(tv,"IntProperty");  
    dv2.setObjectProperty(tv,"IntProperty");
    
  };
 

 public static void main(String[] argv) {
    // Constructing the applet directly runs the layout in the constructor; no applet init or
    // lifecycle calls are made.
    EasyApplet applet = new EasyApplet();
    JFrame frame = new JFrame();
    
    // Fit it into the frame.
    Container cp = frame.getContentPane();
    cp.setLayout(new BorderLayout());
    // The applet is a component, so it can be placed in a frame to run as an application.
    cp.add(applet,BorderLayout.CENTER);

    frame.setTitle("EasyApplet DocView Demo");
    frame.pack();
    frame.setLocation( 770, 90 );
    frame.setVisible(true);
  };

  
  /**
   * A test object to work on.
   */ 
  public static class TestObject implements DocViewObject {
   
    private int intProperty_;
    private PropertyChangeSupport support_ = new PropertyChangeSupport(this);
    
    public void setIntProperty(int val) {
      intProperty_ = val;
      // A null name makes listeners treat the change as affecting all properties.
      support_.firePropertyChange(null, null, null);
    }

    public int getIntProperty() {
      return intProperty_;
    }

    
    public void addPropertyChangeListener( PropertyChangeListener listener) {
      support_.addPropertyChangeListener(listener);
    };

    
    public void removePropertyChangeListener( PropertyChangeListener listener) {
       
      support_.removePropertyChangeListener(listener);
    };
    
  };
  
};
