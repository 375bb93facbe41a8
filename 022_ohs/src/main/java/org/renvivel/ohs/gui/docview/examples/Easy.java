package org.renvivel.ohs.gui.docview.examples;

import java.awt.Container;
import java.awt.GridLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.renvivel.ohs.gui.docview.DocView;
import org.renvivel.ohs.gui.docview.DocViewObject;

/**
 * The {@link DocView} component is designed to be easy to use.
 * The method of use to display a property of a {@link DocViewObject}
 * are as follows:
 * <ul>
 * <li> Create a {@link DocView}
 * <li> Place the DocView in a suitable container
 * <li> Set the object property via DocView.setObjectProperty()
 * </ul>
 * This example illustrates the most basic use of {@link DocView} 
 */
public class Easy extends JFrame {

  /**
   * Basic "easy" example.  The property values are changed
   * when focus leaves the component.
   */
  public Easy() {
    
    // To be quick, stick DocViews directly onto 
    // the JFrames content pane.  Use a GridLayout 
    // to keep them sorta square.
    Container cp = getContentPane();
    // Zero rows means any number of rows, one column: each added component takes one equal-height
    // row.
    cp.setLayout(new GridLayout(0,1));
    setTitle("Easy DocView Demo");

    // Our test property is an int.  Humour me with two
    // different editing widgets for the same property.
    // First use a one-line text field.
    DocView dv1 = new DocView( new JTextField() );
    // Second use a slider.
    DocView dv2 = new DocView( new JSlider() );
           
    // Place them on our frame.
    cp.add(new JLabel("Will update when focus lost"));
    cp.add(dv1);
    cp.add(new JLabel(" "));
    cp.add(dv2);

    // Now create and initialise the object we 
    // want to edit, and tell our DocViews what
    // to work on.
    TestObject tv = new TestObject();
    // Both views edit the same object, so a change committed in one reaches the other through the
    // object's property change event.
    dv1.setObjectProperty(tv,"IntProperty");  
    dv2.setObjectProperty(tv,"IntProperty");
    
  };
 

 public static void main(String[] argv) {
    Easy easy = new Easy();
    easy.pack();
    // Fixed screen position for the demo window.
    easy.setLocation( 770, 90 );
    easy.setVisible(true);
  };

  
  /**
   * A test object to work on.
   */ 
  public static class TestObject implements DocViewObject {
   
    private int intProperty_;
    private PropertyChangeSupport support_ = new PropertyChangeSupport(this);
    
    /**
     * Every set fires an event, even when the value is unchanged.
     */
    public void setIntProperty(int val) {
      intProperty_ = val;
      // A null property name with null values tells listeners that an unspecified property
      // changed, so every view refreshes whatever it shows.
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
