package org.renvivel.ohs.core.dbb.client;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.MaskFormatter;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**
 * Class  for gui element allowing to input and format text specifically date type of text.
 *
 */
public class DbbFormatterDateTextField extends DbbWidget implements KeyListener
{
    /**
     * Widget Size - number of characters.
     */
    public static final int COLUMNSIZE = 15;

    /**
     * Constructor.
     *
     * @param  labeltext  Label for this widget.
     * @param  chunk      Corresponding column/value pair.
     * @param  width      Widget size presented to the user as number of characters.
     */
    public DbbFormatterDateTextField(String labeltext, DbbSqlChunk chunk,
                                     int width)
    {
        super(labeltext, chunk);
        setDefault("");
        //Create the formatter.
        MaskFormatter fmt = null;

        try
        {
            //setting the format, U forces upper case letter, L forces lower case letter, # any digit.
            fmt = new MaskFormatter("ULL ##, ####");
            // Unfilled positions show '*', so an untouched field reads "*** **, ****". get()
            // treats that text as empty.
            fmt.setPlaceholderCharacter('*');
        }
        catch (ParseException e)
        {
            // If the mask fails to parse, fmt stays null and the field is built with a null
            // formatter.
            stdlog_.debug(e);
        }

        JFormattedTextField tf = new JFormattedTextField(fmt);
        // PERSIST keeps partially typed text when focus is lost, without reverting or committing
        // it.
        tf.setFocusLostBehavior(JFormattedTextField.PERSIST);
        widget = tf;

        label.setLabelFor(widget);
        ((JFormattedTextField) widget).addKeyListener(this);
        widget.setName(labeltext);
    }

    public DbbFormatterDateTextField(String labeltext, DbbSqlChunk chunk)
    {
        this(labeltext, chunk, COLUMNSIZE);
    }

    public String get()
    {
        String retValue = ((JFormattedTextField) widget).getText();

        // The unfilled mask counts as no input. This literal must match the mask and placeholder
        // set in the constructor.
        if ("*** **, ****".equals(retValue))
            retValue = "";

        return retValue;
    }

    public void set(Object val)
    {
        ((JFormattedTextField) widget).setText(String.valueOf(val));
        // Programmatic changes fire a widget action just as typing does.
        fireDbbWidgetAction();
    }

    public void reset()
    {
        // Enabled fields are cleared. Disabled fields keep their text but still fire the widget
        // action through set().
        if (widget.isEnabled())
        {
            set("");
        }
        else
        {
            set(((JFormattedTextField) widget).getText());
        }
    }

    /**
     * Sets the displayed value of this instance.
     *
     * @param  s    new displayed value for the text field.
     */
    public void set(String s)
    {
        ((JFormattedTextField) widget).setText(s);
        fireDbbWidgetAction();
    }

    /**
     * Returns true if the content of the text field is an empty string or
     * the unfilled mask.
     *
     * @return    <code>true</code> if the content is empty, <code>false</code> otherwise
     */
    public boolean isEmpty()
    {
        String sel = get();
        return (sel.equals(""));
    }

    public void keyPressed(KeyEvent ev)
    {
        // nothing
    }

    public void keyTyped(KeyEvent ev)
    {
        // nothing
    }

    /**
     * Firing on key release means the text already includes the typed character.
     */
    public void keyReleased(KeyEvent ev)
    {
        fireDbbWidgetAction();
    }
}
