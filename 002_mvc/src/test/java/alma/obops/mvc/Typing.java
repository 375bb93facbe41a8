/*
 * Test helpers that act like a user on Swing widgets. type() sets a text field's text, then fires
 * a key release and a focus loss straight at the field's registered listeners. find() searches a
 * container tree depth-first for the first component of a given class.
 */
package alma.obops.mvc;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

/**
 * What a user does to a text field, for tests: type the text, then leave the field.
 */
public class Typing {

    public static void type(JTextField w, String text) {
        w.setText(text);
        // One key release follows the whole text rather than one per character; listeners see the
        // full text already set.
        KeyEvent ke = new KeyEvent(w, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                KeyEvent.VK_A, 'a');
        // Listeners are called directly on the calling thread, not through the event queue, so
        // their effects are done when type() returns.
        for (KeyListener l : w.getKeyListeners()) {
            l.keyReleased(ke);
        }
        // Focus loss comes last, so listeners that check or commit when the field is left see the
        // final text.
        FocusEvent fe = new FocusEvent(w, FocusEvent.FOCUS_LOST);
        for (FocusListener l : w.getFocusListeners()) {
            l.focusLost(fe);
        }
    }

    /** The first component of the given class below c, or null. */
    public static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                // A match is returned before its own children are searched, so an outer component
                // wins over a nested one.
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
