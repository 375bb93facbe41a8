/*
 * Wraps a masked JFormattedTextField as a DbbWidget for typing a date as three letters, two digits
 * and a four-digit year. Every set and every key release calls fireDbbWidgetAction so listeners
 * can recheck emptiness, and get turns an untouched mask into the empty string that isEmpty tests
 * for.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.MaskFormatter;

import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

public class DbbFormatterDateTextField extends DbbWidget implements KeyListener {


    public static final int COLUMNSIZE = 15;

    public String get() {

        String value = ((JFormattedTextField)widget_).getText();

        // This is the mask filled only with '*' placeholders, which the field shows when nothing
        // has been typed, so it counts as empty.
        if  ("*** **, ****".equals(value)) {
            value ="";
        }

        return value;
    }

    public void set(Object input) {
        ((JFormattedTextField)widget_).setText(String.valueOf(input));
        fireDbbWidgetAction();
    }

    public void reset () {

      // A disabled field keeps its text but still fires an action through set.
      if (widget_.isEnabled()) set("");
      else set(((JFormattedTextField)widget_).getText());

    }

    public void set(String input) {
        ((JFormattedTextField)widget_).setText(input);
        fireDbbWidgetAction();
    }

    public boolean isEmpty() {
        return get().equals("");
    }

    public void keyPressed(KeyEvent e) {

    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
        fireDbbWidgetAction();
    }

    public DbbFormatterDateTextField(String label, DbbSqlChunk sqlChunk,
                                     int columnSize) {

        super(label, sqlChunk);

        setDefault("");

        MaskFormatter f = null;

        try {

            // U takes one letter shown in upper case, L one shown in lower case, and # one digit.
            f = new MaskFormatter("ULL ##, ####");
            f.setPlaceholderCharacter('*');

        } catch (ParseException p) {
            stdlog_.debug(p);
        }

        JFormattedTextField out = new JFormattedTextField(f);
        // PERSIST leaves half-typed text in place when focus is lost, so get can return a partly
        // filled mask.
        out.setFocusLostBehavior(JFormattedTextField.PERSIST);

        widget_ = out;

        label_.setLabelFor(widget_);
        (((JFormattedTextField) widget_)).addKeyListener(this);
    }

    public DbbFormatterDateTextField(String label,DbbSqlChunk dbbSqlChunk) {
        this(label, dbbSqlChunk, COLUMNSIZE);
    }
}
