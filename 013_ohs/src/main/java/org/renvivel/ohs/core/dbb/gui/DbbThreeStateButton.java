package org.renvivel.ohs.core.dbb.gui;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.border.EmptyBorder;

/**
 * Simple implementation of a three state button. 
 * It can be toggled between three states or set programmatically by calling set(). 
 */

public class DbbThreeStateButton extends JCheckBox
{
    private Icon stateZero_ = null;
    private Icon stateOne_  = null;
    private Icon stateTwo_ = null;
    private int state_ = 0;
    private int max_w  = 0;
    private int max_h  = 0;
  
   /**
    * Initialize the button
    * @param zero Icon in state 0.
    * @param one  Icon in state 1.
    * @param two  Icon in state 2.
    */   
  public DbbThreeStateButton(Icon zero, Icon one, Icon two) 
  {
      // Starts with no text, showing the state-0 icon, which matches state_ = 0.
      super(null, zero);
      stateZero_ = zero;
      stateOne_  = one;
      stateTwo_  = two;
      setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));
 
      ActionListener l = new DbbThreeStateListener(this);
      addActionListener(l);
     
  }

  /**
   * Get the current state of the button.
   */ 

  public int get() 
  {
        return state_;  
  }
    
  /**
   * Set a new state on the button.
   */ 

  public void set(int val) 
  {
    // Values above 2 are stored as 0, and negatives are stored as given. The switch below only
    // changes the icon for 0, 1 and 2.
    if(val > 2)
      state_ = 0;
    else
      state_ =  val;

    switch(val)
    {
      case 0:  setIcon(stateZero_);
               break; 
      case 1:  setIcon(stateOne_);
               break; 
      case 2:  setIcon(stateTwo_);
               break; 
    } 
  } 

  /**
   * Installed by the constructor, so each click moves the button one step through the cycle.
   */
  protected class DbbThreeStateListener implements ActionListener 
  {
    protected DbbThreeStateButton button_;

    public DbbThreeStateListener(DbbThreeStateButton b) 
    {
       button_ = b;
    }

   /**
    * Advance the button to its next state.
    */
   
    public void actionPerformed(ActionEvent event)
    {
        int val = button_.get();
        
	// Cycles 0 -> 1 -> 2 -> 0, so a stored value above 2 also wraps to 0.
	if(val >= 2) 
	   val = 0;
	else
	  ++val;

  	button_.set(val);
    }
  }  
  
  /**
   * listenerList keeps alternating entries: a listener class, then the listener. An entry equal to
   * the ActionListener class is followed by its listener, which receives the event unchanged.
   */
  protected void fireActionPerformed(ActionEvent e) 
  {
    Object[] listeners = listenerList.getListenerList();
    for (int i = 0; i < listeners.length; i++) 
    {
       if (listeners[i] == ActionListener.class) 
      ((ActionListener) listeners[i + 1]).actionPerformed(e);
    }
  }
   
  /**
  * Test driver for class.
  */

  public static void main(String args[]) 
  {
     // Set three different icons.

     DbbThreeStateButton b1 = new DbbThreeStateButton(new DbbArrowIcon(0), new DbbArrowIcon(1), new DbbArrowIcon(2));
     
     JFrame f = new JFrame("Test FancyButton");
     Container c = f.getContentPane();
     c.setLayout(new FlowLayout());
     c.add(b1);
    

     WindowListener l = new WindowAdapter() 
     {
            public void windowClosing(WindowEvent e) 
            {
            System.exit(0);
            }
     };
      
     f.addWindowListener(l);
     f.pack();
     f.setVisible(true);
  }

}
