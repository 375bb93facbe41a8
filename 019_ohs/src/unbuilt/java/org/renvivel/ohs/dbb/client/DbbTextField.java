/*
 * A text-field widget. Each set, each reset and each key release fires the widget action, which
 * marks the SQL chunks active when the text is non-empty and then notifies listeners.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

public class DbbTextField extends DbbWidget implements KeyListener {

    public static final int COLUMNSIZE = 15;
   
    public String get() {
	return ((JTextField)widget_).getText();
    }


    public void set(Object str) {
	((JTextField)widget_).setText(String.valueOf(str));
	fireDbbWidgetAction();
    }

    public void reset() {
        // A disabled field keeps its text but still fires the action, which refreshes its chunks'
        // active state.
        if ( widget_.isEnabled() ) {
            set("");
        } else {
            set(((JTextField)widget_).getText());
        }

    }

    public void set(String str) {
	((JTextField)widget_).setText(str);
	fireDbbWidgetAction();
    }


    public boolean isEmpty() {
	return get().equals("");
    }


    public void keyPressed(KeyEvent k) { }

    public void keyTyped(KeyEvent kt) { }

    /**
     * Firing on release sees the text after the key has taken effect.
     */
    public void keyReleased(KeyEvent kr) {
	fireDbbWidgetAction();
    }


    public DbbTextField(String displayLabel, DbbSqlChunk sqlChunk, 
			int col_size) {
	super(displayLabel, sqlChunk);
	// The empty default matches what reset writes into an enabled field.
	setDefault("");
        widget_ = new JTextField(col_size);
	label_.setLabelFor(widget_);
	((JTextField)widget_).addKeyListener(this);
    }


    public DbbTextField(String displayLabel, DbbSqlChunk sqlChunk) {
	this(displayLabel, sqlChunk, COLUMNSIZE);
    }
}
