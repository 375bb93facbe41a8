/*
 * Binds Ctrl+X, Ctrl+C and Ctrl+V on a component to Swing's standard cut, copy and paste text
 * actions, which fire only while that component has focus.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

public abstract class CutPasteUtility {
	public static void registerEditOps(JComponent tcomp) {
		tcomp.registerKeyboardAction(getCutAction(), KeyStroke
				.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
		tcomp.registerKeyboardAction(getCopyAction(), KeyStroke
				.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
		tcomp.registerKeyboardAction(getPasteAction(), KeyStroke
				.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
	}

	/**
	 * Each getter builds a new action on every call, so registerEditOps never shares one action
	 * object between components.
	 */
	public static Action getCutAction() {
		return new DefaultEditorKit.CutAction();
	}

	public static Action getCopyAction() {
		return new DefaultEditorKit.CopyAction();
	}

	public static Action getPasteAction() {
		return new DefaultEditorKit.PasteAction();
	}
}
