/*
 * Binds Ctrl+X, Ctrl+C and Ctrl+V on a Swing component to the cut, copy and paste actions from
 * DefaultEditorKit. The class is abstract and has only static methods, so callers use it without
 * creating an instance.
 */
package org.renvivel.ohs.gui.widgets;

import java.awt.Event;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

public abstract class CutPasteUtility {

    static public Action getCopyAction() {
        return new DefaultEditorKit.CopyAction();
    }

    static public Action getCutAction() {
        return new DefaultEditorKit.CutAction();
    }

    static public Action getPasteAction() {
        return new DefaultEditorKit.PasteAction();
    }

    /**
     * Each call to a getter creates a new action object. WHEN_FOCUSED means the keys fire only
     * while comp itself has the keyboard focus. Event.CTRL_MASK is the older AWT constant for the
     * Ctrl modifier.
     */
    static public void registerEditOps(JComponent comp) {
        comp.registerKeyboardAction(getCutAction(),
                                    KeyStroke.getKeyStroke(KeyEvent.VK_X,
                Event.CTRL_MASK),
                                    JComponent.WHEN_FOCUSED);

        comp.registerKeyboardAction(getCopyAction(),
                                    KeyStroke.getKeyStroke(KeyEvent.VK_C,
                Event.CTRL_MASK),
                                    JComponent.WHEN_FOCUSED);

        comp.registerKeyboardAction(getPasteAction(),
                                    KeyStroke.getKeyStroke(KeyEvent.VK_V,
                Event.CTRL_MASK),
                                    JComponent.WHEN_FOCUSED);
    }
}
