/*
 * Adapts a SimpleDocument to the Model API under a single field ID, FID_TEXT. publish() sends the
 * text out, update() stores editor input as a string, and get() reads it back, leaving any other
 * ID to Model.
 */
package alma.obops.mvc.dummy;

import alma.obops.mvc.Editor;
import alma.obops.mvc.FieldID;
import alma.obops.mvc.Model;

/**
 * Model of a SimpleDocument, with one field: its text.
 */
public class SimpleModel extends Model {

    public static final FieldID FID_TEXT = new FieldID(SimpleModel.class, "text");

    public SimpleModel (SimpleDocument doc) {
        super(doc);
    }

    private SimpleDocument getSimpleDocument () {
        return (SimpleDocument) getDocument();
    }

    public void publish () {
        publish(FID_TEXT, getSimpleDocument().text);
    }

    public Object update (Editor editor, FieldID fieldID, Object newvalue) {
        // A non-null value is stored as its toString(), so a number typed in arrives as text; null
        // stays null.
        String value = (newvalue == null) ? null : newvalue.toString();
        if (fieldID.equals(FID_TEXT)) {
            getSimpleDocument().text = value;
        }
        // The converted value is returned even for a field ID other than FID_TEXT, where nothing
        // is stored.
        return value;
    }

    public Object get (FieldID fieldID) {
        if (fieldID.equals(FID_TEXT)) {
            return getSimpleDocument().text;
        }
        return super.get(fieldID);
    }
}
