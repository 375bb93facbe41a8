/*
 * Wraps the spinner field for whole numbers. Values are held as numbers in the spin model and read
 * back by parsing their text and truncating to int. The model's top value doubles as an empty
 * marker, which SpinIntRenderer draws blank. The overriding stateChanged passes each change on and
 * then notifies the ActionListeners. Change listeners are kept both in listenerList and on the
 * current model, so setModelKeepListeners can move them to a new model.
 */
package org.renvivel.ohs.dbb.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.Format;
import java.text.NumberFormat;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.renvivel.ohs.gui.widgets.jspinner.DefaultSpinModel;
import org.renvivel.ohs.gui.widgets.jspinner.JSpinnerField;
import org.renvivel.ohs.gui.widgets.jspinner.PLAF;
import org.renvivel.ohs.gui.widgets.jspinner.SpinModel;
import org.renvivel.ohs.gui.widgets.jspinner.SpinRenderer;

public class JSpinnerInt 
    extends JSpinnerField 
{

    // Set up the listener variables
    protected ActionEvent actionEvent_;

    /**
     * Set to max-1 by the five-argument constructor; the other constructors leave it 0, so isEmpty
     * then compares against 0.
     */
    protected int emptyValue_;

    /**
     * Only the demo in main sets it, so the button's listener can reach the spinner.
     */
    protected static JSpinnerInt spinint = null;

    public JSpinnerInt () {};

    /**
     * The model's upper bound is max-1, the same as emptyValue_: with max 60, step 59 is the top
     * and is drawn blank.
     */
    public JSpinnerInt(int current, int min, int max, int step, boolean wrap) {
	super(
	      new DefaultSpinModel(current,min,max-1,step,wrap), 
	      new SpinIntRenderer(max-1),
	      NumberFormat.getInstance(), 
	      wrap);

	emptyValue_ = max-1;

	refreshSpinView();
    }


    public JSpinnerInt(SpinModel model, SpinRenderer renderer, Format format, 
		       boolean wrap) {
	super(model,renderer,format, wrap);
	refreshSpinView();
    }


    /**
     * Going through the text lets both the Integer stored by clear and the Double stored by
     * setValue be read; fractions are truncated, so 4.9 gives 4.
     */
    public int getValue() {
	Object i = spinField.getValue();
	Double x = new Double(i.toString());
	return x.intValue();
    }


    /**
     * Set the value of this field object. 
     */
    public void setValue(int value) {
	Double d = new Double(value);
	spinField.setValue(d);
    }


    /**
     * Set the value of this field object. The value is converted into a number.
     * 
     */
    public void setValue(String value) {
	// Parsing throws NumberFormatException for text that is not a number and NullPointerException
	// for null.
	Double d = new Double(value);
	spinField.setValue(d);
    }


    /**
     * Clear the field. Sets the field value to the value considered empty.
     */
    public void clear() {
	// Stores an Integer, not a Double; getValue reads either.
	spinField.setValue(new Integer(emptyValue_));
    }


    /**
     * Is the field empty, ie. is it an appropriate null value ?
     */
    public boolean isEmpty() {
	if(this.getValue() != emptyValue_) {
	    return false;
	}
	else {
	    return true;
	}
    }


    /**
     * The inherited handling runs first, so listeners see the updated value.
     */
    public void stateChanged(ChangeEvent e)  {
	super.stateChanged(e);
	fireActionPerformed();
    }



    //------------------- ActionListener handling ---------------------

    public void addActionListener(ActionListener l) {
	listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
	listenerList.remove(ActionListener.class, l);
    }

    protected void fireActionPerformed()  {
	Object[] listeners = listenerList.getListenerList();
	// The list holds class/listener pairs, walked from last to first in steps of two; each
	// listener sits right after its class.
	for (int i = listeners.length-2; i>=0; i-=2) {
	    if (listeners[i]==ActionListener.class) {
		// One event with id 1 and an empty command is made on the first fire and reused for every
		// later one.
		if (actionEvent_==null)
		    actionEvent_ = new ActionEvent(this, 
						   1, 
						   "");
		((ActionListener)listeners[i+1]).actionPerformed(actionEvent_);
	    }
	}
    }



    /**
     * Listens to the changes of the value: the listener is added to the
     * model, and moves with it to a new model set by setModelKeepListeners.
     */
    public void addChangeListener(ChangeListener l) {
	listenerList.add(ChangeListener.class, l);
	// With no model yet the listener is only kept in listenerList; setModelKeepListeners attaches
	// it later.
	if (model != null)
	    model.addChangeListener(l);
    }

    /**
     * Replaces the model; the listeners added with addChangeListener are
     * moved from the old model to the new one.
     */
    public void setModelKeepListeners(SpinModel newModel) {
	// Listeners are moved before setModel, while model still names the old one; newModel must be
	// non-null whenever a change listener is registered.
	ChangeListener[] ls = listenerList.getListeners(ChangeListener.class);
	for (int i = 0; i < ls.length; i++) {
	    if (model != null)
		model.removeChangeListener(ls[i]);
	    newModel.addChangeListener(ls[i]);
	}
	setModel(newModel);
    }

    /**
     * Sets the background colour of the value shown.
     */
    public void setBg(Color color) {
	spinField.setBackground(color);
    }

    public static void main (String[] fds) {
	PLAF.setNativeLookAndFeel(true);

	JFrame frame = new JFrame("JSpinnerInt* Test");
	JPanel panel = new JPanel();
	panel.setOpaque(true);
	panel.setLayout(new BorderLayout());
	frame.getContentPane().add(panel);

	// 1. Int
	spinint = new JSpinnerInt(65, 1, 60,70, false);      

	// Button to dispaly the value and check if its empty or not
	AbstractButton btn = new JButton("Get");
	btn.addActionListener(
                new ActionListener()  {
		    public void actionPerformed(ActionEvent e)  {
			// With max 60 the empty value is 59, so this prints true when the spinner sits on that
			// blank step.
			System.out.println("Get value: " + spinint.getValue() + " is empty: " + spinint.isEmpty());
		    }
                }
                );


	// panel settings, add and show frame
	panel.add(spinint,BorderLayout.NORTH);
	panel.add(btn,BorderLayout.SOUTH);

	frame.addWindowListener(new WindowAdapter()  {
	    public void windowClosing(WindowEvent evt) {  
		System.out.println("Exiting...");
		// Closing the window ends the whole process.
		System.exit(0);  
	    }
	});
	frame.setBounds(100, 100, 250, 250);
	frame.show();
    }
}
