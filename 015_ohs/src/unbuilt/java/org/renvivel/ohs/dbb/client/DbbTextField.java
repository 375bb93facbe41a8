/*
 * Wraps a 20-column Swing text field as a DbbWidget whose text becomes the value of its SQL chunk.
 * Every set call and every key release runs fireDbbWidgetAction, so the chunk's active flag
 * follows whether the field is empty and listeners see each change.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/**
 * Represents a text field widget.
 */

public class DbbTextField extends DbbWidget implements KeyListener {

    private final int COLUMNSIZE = 20;

    public DbbTextField(String labelstr, DbbSqlChunk sq) {
        super(labelstr, sq);
        /* set default value */
        setDefault("");
        // The label is created by the superclass constructor, so it already exists when it is
        // linked to the new field on the next line.
        widget_ = new JTextField(COLUMNSIZE);
        label_.setLabelFor(widget_);
        ((JTextField)widget_).addKeyListener(this);
    }

    public String get() {
        return ((JTextField)widget_).getText();
    }

    public void set(Object value) {
        ((JTextField)widget_).setText(String.valueOf(value));
        fireDbbWidgetAction();
    }

    /**
     * An enabled field is cleared; a disabled field keeps its text but still passes through set,
     * so listeners are notified either way.
     */
    public void reset() {
        if (widget_.isEnabled()) {
            set("");
        }
        else {
            set(((JTextField)widget_).getText());
        }
    }

    public void set(String s) {
        ((JTextField)widget_).setText(s);
        fireDbbWidgetAction();
    }

    public boolean isEmpty() {
        return get().equals("");
    }

    public void setToolTipText(String s) {
        widget_.setToolTipText(s);
    }

    public String getToolTipText() {
        return widget_.getToolTipText();
    }

    public void keyPressed(KeyEvent ke) {
    }

    public void keyTyped(KeyEvent ke) {
    }

    /**
     * Firing on release rather than on press means getText already includes the typed character
     * when listeners run.
     */
    public void keyReleased(KeyEvent ke) {
        fireDbbWidgetAction();
    }

}
