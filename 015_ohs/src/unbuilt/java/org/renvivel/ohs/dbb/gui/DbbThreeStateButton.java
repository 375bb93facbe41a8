/*
 * A check box whose icon cycles through three supplied icons. Each action event advances the
 * stored state 0, 1, 2 and back to 0, and set swaps in the matching icon. The button registers its
 * own cycling listener at construction, and fireActionPerformed walks the listener list from the
 * start, so the cycle runs before listeners added later. main shows the button with three
 * DbbArrowIcon states in a frame.
 */
package org.renvivel.ohs.dbb.gui;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;

/** A button that may take three states or modes. Internally the states are referred to by an integer.<br>*/
public class DbbThreeStateButton extends JCheckBox
{
	private Icon stateZero_ = null;	
	private Icon stateOne_ = null;
	private Icon stateTwo_ = null;

	private int state_ = 0;	
	private int max_w = 0;
	private int max_h = 0;

public DbbThreeStateButton(Icon iconZero, Icon iconOne, Icon iconTwo)
{
	// Null text plus the first icon makes the starting picture agree with state_ 0.
	super(null, iconZero);
	stateZero_ = iconZero;
	stateOne_  = iconOne;
	stateTwo_  = iconTwo;
	addActionListener(new DbbThreeStateListener(this));	
	} // public DbbThreeStateButton(Icon iconZero, Icon iconOne, Icon iconTwo)

// cached ActionListener class, resolved lazily by name
static Class actionListenerClass_;

protected void fireActionPerformed(ActionEvent actionevent)
{
    Object aobj[] = listenerList.getListenerList();
    for(int i = 0; i < aobj.length; i++)
        if(aobj[i] == (actionListenerClass_ != null ? actionListenerClass_ : (actionListenerClass_ = classForName("java.awt.event.ActionListener"))))
            ((ActionListener)aobj[i + 1]).actionPerformed(actionevent);
} // protected void fireActionPerformed(ActionEvent actionevent)

  
static Class classForName(String name)
{
    try
    {
        return Class.forName(name);
    }
    catch(ClassNotFoundException classnotfoundexception)
    {
    
        // A missing class is rethrown as an Error, so callers have no checked exception to handle.
        throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
} // static Class classForName(String name)

public int  get() { return state_; } 
	      	      
protected class DbbThreeStateListener implements ActionListener {		
	protected DbbThreeStateButton button_; 		     	      								
	public DbbThreeStateListener(DbbThreeStateButton button) { button_ = button; }  	
	public void actionPerformed(java.awt.event.ActionEvent e) {  														
		// Cycles through get and set: for example, state 2 becomes 3, which is reset to 0, so the
		// icon returns to iconZero.
		int nextState = button_.get() + 1;	
		if (nextState > 2) nextState = 0; // note that "2" is used as max label here
		button_.set(nextState);         
		}
	}	// protected class DbbThreeStateListener implements ActionListener	                                       		

public static void main( String [] args )
{


		// State 0 shows an empty box, 1 an up arrow and 2 a down arrow, so successive clicks step
		// empty, up, down, empty.
		DbbThreeStateButton test = 
			new DbbThreeStateButton( new DbbArrowIcon(0),
															new DbbArrowIcon(1),
															new DbbArrowIcon(2) );
		JFrame x = new JFrame("Test FancyButton");
		Container content = x.getContentPane();
		content.setLayout(new FlowLayout());	
		content.add(test);
		                

		x.addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e)
				{ 
				System.out.println("Exiting...");
				System.exit(0);
				}
			}
		);

		x.pack();
		x.setVisible(true);	
		} //  public static void main( String [] args )

public void set(int status) {     	      
	if (status > 2) state_ = 0; // values above 2 wrap to 0
	else state_ = status;
	// Negative values are stored unchanged but match no case, so the icon keeps whatever picture
	// it had before.
	switch(state_)
	{
		case 0: setIcon(stateZero_); break;
		case 1: setIcon(stateOne_);  break;
		case 2: setIcon(stateTwo_);  break;
		}		
    		
	}
}
