/*
 * Binds Ctrl+X, Ctrl+C and Ctrl+V on a component to the standard Swing text cut, copy and paste
 * actions, active only while that component has keyboard focus.
 */
package org.renvivel.ohs.gui.widgets;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

public abstract class CutPasteUtility {
	
	public static void registerEditOps(JComponent c) {	
		c.registerKeyboardAction(getCutAction(), KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
		c.registerKeyboardAction(getCopyAction(), KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
		c.registerKeyboardAction(getPasteAction(), KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
	}
	
	/**
	 * Each getter builds a new action instance on every call.
	 */
	public static Action getCutAction() {
		return (new DefaultEditorKit.CutAction());
	}
	
	public static Action getCopyAction() {
		return (new DefaultEditorKit.CopyAction());
	}
	
	public static Action getPasteAction() {
		return (new DefaultEditorKit.PasteAction());
	}
}
