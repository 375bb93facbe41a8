/*
 * Provides a check box that cycles through three states, 0, 1 and 2, showing a separate icon for
 * each; every click advances the state and wraps from 2 back to 0. The click handling is a
 * listener that the constructor registers on the button itself. A demo main shows the button with
 * arrow icons in a window.
 */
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

public class DbbThreeStateButton extends JCheckBox
{
  private static final long serialVersionUID = 1L;
  private Icon stateZero_ = null;
  private Icon stateOne_  = null;
  private Icon stateTwo_  = null;
  private int  state_     = 0;

  protected class DbbThreeStateListener implements ActionListener
  {
    protected DbbThreeStateButton button_;

    public DbbThreeStateListener(DbbThreeStateButton b)
    {
	super();
	button_ = b;
    }

    public void actionPerformed(ActionEvent event)
    {
      int val = button_.get();

      // Wraps at 2 or above, giving the sequence 0, 1, 2, 0.
      if (val >= 2) {
          val = 0;
      } else {
          val++;
      }
      button_.set(val);
    }
  }

  public DbbThreeStateButton(Icon zero, Icon one, Icon two)
  {
    // Starts with no text and the state-zero icon, matching the initial state_ of 0.
    super(null,zero);

    stateZero_ = zero;
    stateOne_  = one;
    stateTwo_  = two;
    setBorder(new EmptyBorder(new Insets(1,1,1,1)));
    ActionListener l = new DbbThreeStateListener(this);
    addActionListener (l);
  }

  public int get()
  {
    return state_;
  }

  /**
   * Values above 2 store 0; the icon changes only when val is 0, 1 or 2.
   */
  public void set(int val)
  {
    if (val > 2) {
        state_ = 0;
    } else {
        state_ = val;
    }
    switch (val) {
    case 0 :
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
   * Passes the incoming event object itself to each registered ActionListener. The listener list
   * alternates class and listener, so the entry after each ActionListener.class is the listener to
   * call.
   */
  protected void fireActionPerformed(ActionEvent e)
  {
    Object[] listeners = listenerList.getListenerList();
    for (int i = 0; i < listeners.length; i++) {
      if (listeners[i] == ActionListener.class) {
        ((ActionListener) listeners[i + 1]).actionPerformed(e);
      }
    }
  }

  public static void main(String args[])
  {
    DbbThreeStateButton b1 = new DbbThreeStateButton(new DbbArrowIcon(0),new DbbArrowIcon(1),new DbbArrowIcon(2));
    JFrame f = new JFrame("Test FancyButton");
    f.setName("threeState");
    Container c = f.getContentPane();
    c.setLayout(new FlowLayout());
    c.add(b1);
    WindowListener l = new WindowAdapter()
    {
      public void windowClosing(WindowEvent e) { System.exit(0); }
    };
    f.addWindowListener(l);
    f.pack();
    f.setVisible(true);
  }
}
