/*
 * Drives a SimpleModel from code rather than from a person. build() registers one text field under
 * SimpleModel.FID_TEXT. userInput() then writes a field's text and hands the value on to the
 * controller, just as an edit in a live widget would.
 */
package alma.obops.mvc.dummy;

import alma.obops.mvc.Editor;
import alma.obops.mvc.FieldID;
import alma.obops.mvc.Model;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * An editor of a SimpleModel that takes its input from code instead of a person: one text field
 * for the document's text.
 */
public class PseudoEditor extends Editor {

    public PseudoEditor (Model model) {
        super(model);
    }

    protected void build () {
        JTextField text = new JTextField();
        register(text, SimpleModel.FID_TEXT);
        add(text);
    }

    /**
     * Type a value into the field's widget and commit it, as a user would.
     */
    public void userInput (FieldID fid, String value) {
        // The cast throws ClassCastException if the widget registered for the field is not a
        // JTextField.
        JTextField w = (JTextField) retrieve(fid);
        w.setText(value);
        // The value passed on is the one read back from the widget, not the argument string.
        getController().widgetUpdated(this, fid, get(w));
    }

    /**
     * @return  the text the field's widget shows.
     */
    public String get (FieldID fid) {
        return get((JTextField) retrieve(fid));
    }

    /**
     * Register a widget under a new anonymous field.
     */
    public void register (JComponent component) {
        register(component, new FieldID());
    }
}
