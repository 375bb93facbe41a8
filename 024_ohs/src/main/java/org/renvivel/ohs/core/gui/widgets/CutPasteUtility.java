package org.renvivel.ohs.core.gui.widgets;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

/**
 * Creates cut, copy and paste functionality for various text components (such as a JTextField). This is done by registering
 * special key board key combinations. This does not require that the components of interfaces which are using Casper II
 * to derive from components specific to CASPERII. For example, the normal use of a JTextField is fine.
 * Key strokes are:
 * CUT   - Ctrl X
 * COPY  - Ctrl C
 * PASTE - Ctrl V
 */
public abstract class CutPasteUtility
{
 /**
  * Binds Ctrl+X, Ctrl+C and Ctrl+V only while the component itself has focus. Each call creates
  * new action instances. Calling it twice on one component replaces the earlier bindings for the
  * same keys.
  */
 public static void registerEditOps(JComponent component)
 {
   component.registerKeyboardAction(getCutAction(), KeyStroke.getKeyStroke(KeyEvent.VK_X,InputEvent.CTRL_MASK),JComponent.WHEN_FOCUSED);
   component.registerKeyboardAction(getCopyAction(), KeyStroke.getKeyStroke(KeyEvent.VK_C,InputEvent.CTRL_MASK),JComponent.WHEN_FOCUSED);
   component.registerKeyboardAction(getPasteAction(), KeyStroke.getKeyStroke(KeyEvent.VK_V,InputEvent.CTRL_MASK),JComponent.WHEN_FOCUSED);
 }
 
 /**
  * Returns a new instance on every call. The standard editor-kit actions work on the text
  * component that is the event source or has focus.
  */
 public static Action getCutAction()
 {
  return new DefaultEditorKit.CutAction();
 }
 
 public static Action getCopyAction()
 {
  return new DefaultEditorKit.CopyAction();
 }
 
 public static Action getPasteAction()
 {
  return new DefaultEditorKit.PasteAction();
 }
}
