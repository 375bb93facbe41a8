/*
 * Date entry field built on a JFormattedTextField with the mask ULL ##, ####, where U is an
 * upper-case letter, L a lower-case letter and # a digit. Each key release and each set call fires
 * the widget's action. get() reports an untouched mask as empty text, and isEmpty() builds on
 * that.
 */
package org.renvivel.ohs.core.dbb.client;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.MaskFormatter;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**
 * formatter for input of date 
 * mask: ULL ##, #### 
 */
public class DbbFormatterDateTextField extends DbbWidget implements KeyListener {

    public static final int COLUMNSIZE = 15;

    public DbbFormatterDateTextField(String labeltext, DbbSqlChunk chunk, int width) {
	super(labeltext, chunk);
	setDefault("");
        MaskFormatter fmt = null;
        try
        {
            fmt = new MaskFormatter("ULL ##, ####");
            // Unfilled positions show '*', so a blank field reads "*** **, ****"; get() relies on
            // that exact string to detect emptiness.
            fmt.setPlaceholderCharacter('*');
        }
        catch (ParseException e)
        {
            stdlog_.debug(e);
        }

        JFormattedTextField tf = new JFormattedTextField(fmt);
        // PERSIST keeps whatever was typed when focus leaves, even a partial entry, instead of
        // reverting it.
        tf.setFocusLostBehavior(JFormattedTextField.PERSIST);
        widget_ = tf;

	label_.setLabelFor(widget_);
        ((JFormattedTextField)widget_).addKeyListener(this);
    }  // c'tor


    public DbbFormatterDateTextField(String labeltext, DbbSqlChunk chunk) 
    {
       this(labeltext, chunk, COLUMNSIZE);
    }

    public String get() 
    {
        String retValue = ((JFormattedTextField)widget_).getText();
        if ( "*** **, ****".equals(retValue) )
        {
            retValue = "";
        }
        return retValue;
    } 

    public void set(Object val) 
    {
        ((JFormattedTextField)widget_).setText(String.valueOf(val));
	fireDbbWidgetAction();
    }

    public void reset() 
    {
		// A disabled field keeps its current text, but set still fires the widget action.
		if (widget_.isEnabled()) {
			set("");
		} else {
			set(((JFormattedTextField) widget_).getText());
		}
    }
        /** 
     * set the text of the field
     */
    public void set(String s) 
    {
	((JFormattedTextField)widget_).setText(s);
	fireDbbWidgetAction();
    } // set()
    
    public boolean isEmpty()
    {
        String sel = get();
        return sel.equals("");
    }

    public void keyPressed(KeyEvent ev) {
    }

    public void keyTyped(KeyEvent ev) {
    }

    public void keyReleased(KeyEvent ev) {
        fireDbbWidgetAction();
    }
}
