/*
 * A check box that steps through three icons, one per state, on each click. The constructor stores
 * the three icons, shows the state-zero icon and registers an inner listener. On every action that
 * listener reads the state with get(), advances it 0 to 1 to 2 and back to 0, and passes it to
 * set(), which stores the state and swaps the icon. fireActionPerformed delivers each action to
 * every registered ActionListener, that inner listener included. main shows one button with three
 * arrow icons in a frame that exits the program when closed.
 */
package org.renvivel.ohs.dbb.gui;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.border.EmptyBorder;

public class DbbThreeStateButton extends JCheckBox {
    
    /**
     * Icons for states 0, 1 and 2, which set() chooses between; state_ starts at 0 to match the
     * icon given to super.
     */
    private Icon stateZero_ = null;
    private Icon stateOne_  = null;
    private Icon stateTwo_  = null;
    private int  state_     = 0;
    private int  max_w      = 0;
    private int  max_h      = 0;
    
    protected class DbbThreeStateListener implements ActionListener {
    	
    	protected DbbThreeStateButton button_;
    
    	public DbbThreeStateListener(DbbThreeStateButton button) {
    	    super();
    	    button_ = button;
    	}
    
    	public void actionPerformed(ActionEvent e) {
    	    int i = button_.get();
    	    // State 2 wraps to 0, so clicks give 0, 1, 2, 0; for example get() returning 2 leads
    	    // to set(0).
    	    if(i >= 2) {
    		i = 0;
    	    } else {
    		++i;
    	    }
    	    button_.set(i);
    	}
    }
    
    public int get() {
    	return state_;		
    }
    
    public void set(int i) {
    	// Values above 2 store state 0, but the switch tests the argument itself, so only 0, 1 and
    	// 2 change the icon.
    	if(i > 2) {
    	    state_ = 0;
    	} else {
    	    state_ = i;
    	}
    	
    	switch(i) {
    	case 0:
    	    setIcon(stateZero_);
    	    break;
    	case 1:
    	    setIcon(stateOne_);
    	    break;
    	case 2:
    	    setIcon(stateTwo_);
    	    break;
    	}
    }
    
    /**
     * 
     * Notifies all listeners that have registered interest for
     * notification on this event type.
     * @param evt  the ActionEvent object
     * @see javax.swing.event.EventListenerList
     */
    
    protected void fireActionPerformed(ActionEvent evt) {
    	// EventListenerList stores class and listener alternately, so an even index holds a
    	// listener class and the next slot holds its listener; stepping by 2 visits each pair from
    	// front to back.
    	Object[] listeners = listenerList.getListenerList();
    	int i = 0;
    	while(i < listeners.length) {
    	    if(listeners[i] == ActionListener.class) {
    		((ActionListener)listeners[i + 1]).actionPerformed(evt);
    	    }
    	    i += 2;
    	}
    }	
    
    public static void main(String[] args) {
    	DbbThreeStateButton tsButton =
    	    new DbbThreeStateButton(new DbbArrowIcon(0),
    				    new DbbArrowIcon(1),
    				    new DbbArrowIcon(2));
    	JFrame fb = new JFrame("Test FancyButton");
            Container cp = fb.getContentPane();
    	cp.setLayout(new FlowLayout());
    	cp.add(tsButton);
    	fb.addWindowListener(new WindowAdapter() {
    	    public final void windowClosing(WindowEvent e) {
    		System.exit(0);
    	    }
    	});
    	
    	fb.pack();
    	fb.setVisible(true);
    }
    
    public DbbThreeStateButton(Icon stateZero, Icon stateOne, Icon stateTwo) {
    	// Null text leaves only the state-zero icon on the button.
    	super(null,stateZero);
    	stateZero_ = stateZero;
    	stateOne_  = stateOne;
    	stateTwo_  = stateTwo;
    	
    	setBorder(new EmptyBorder(new Insets(1,1,1,1)));
    	// Each click reaches this listener through fireActionPerformed, which moves the button to
    	// its next state.
    	this.addActionListener(new DbbThreeStateListener(this));
    }
}
