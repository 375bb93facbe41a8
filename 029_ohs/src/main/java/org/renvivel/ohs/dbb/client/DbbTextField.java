package org.renvivel.ohs.dbb.client;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/**
 * A wrapper for a JTextField
 *
 */
public class DbbTextField extends DbbWidget implements KeyListener {

    /** The default column size */
    public static final int COLUMNSIZE = 15;

    /**
     * Constructor.
     *
     * @param text the label
     * @param dbbSqlChunk the bounded Sql chunk
     * @param columns the columns size
     */
    public DbbTextField(String text, DbbSqlChunk dbbSqlChunk, int columns) {
        super(text, dbbSqlChunk);

        // The default is the empty string, which is also what reset() and isEmpty() treat as
        // having no value.
        setDefault("");

        widget_ = new JTextField(columns);

        label_.setLabelFor(widget_);

        ((JTextField)widget_).addKeyListener(this);
    } // DbbTextField (constructor)

    /**
     * Constructor.
     *
     * @param text the label
     * @param dbbSqlChunk the bounded Sql chunk
     */
    public DbbTextField(String text, DbbSqlChunk dbbSqlChunk) {
        this(text, dbbSqlChunk, COLUMNSIZE);
    } // DbbTextField (constructor)


    /**
     * Gets the value.
     *
     * @return the value
     */
    public String get() {
        return ((JTextField)widget_).getText();
    } // get

    /**
     * Sets the value.
     *
     * @param value the value
     */
    public void set(Object value) {
        ((JTextField)widget_).setText(String.valueOf(value));

        // Every programmatic set notifies listeners, even when the text is unchanged.
        fireDbbWidgetAction();
    } // set


    /**
     * Resets the value to an empty String if the widget is enabled,
     * otherwise sets the current text again.
     */
    public void reset() {
        // A disabled field keeps its text, but listeners are still notified through set.
        if (widget_.isEnabled())
            set("");
        else
            set(((JTextField)widget_).getText());
    } // reset


    /**
     * Sets the value.
     *
     * @param value the value
     */
    public void set(String value) {
        ((JTextField)widget_).setText(value);

        fireDbbWidgetAction();
    } // set

    /**
     * Checks whether the value is empty.
     *
     * @return <tt>true</tt>  if the value is an empty String, <tt>false</tt>  otherwise
     */
    public boolean isEmpty() {
        return get().equals("");
    } // isEmpty


    /**
     * Invoked when a key has been pressed.
     * See the class description for {@link java.awt.event.KeyEvent }  for a
     * definition of a key pressed event.
     *
     * @param e the Key Event
     */
    public void keyPressed(KeyEvent e) {
    } // keyPressed



    /**
     * Invoked when a key has been typed.
     * This event occurs when a key press is followed by a key release.
     *
     * @param e the Key Event
     */
    public void keyTyped(KeyEvent e) {
    } // keyTyped


    /**
     * Invoked when a key has been released.
     * See the class description for {@link java.awt.event.KeyEvent }  for a
     * definition of a key released event.
     *
     * @param e the Key Event
     */
    public void keyReleased(KeyEvent e) {
        // Listeners fire after each key release, so they see the text once the keystroke has been
        // applied.
        fireDbbWidgetAction();
    } // keyReleased

    /**
     * Send out an event to the widget's listeners, as if the user had changed the text.
     */
    public void fireDbbWidgetAction() {
        super.fireDbbWidgetAction();
    }

} // DbbTextField
