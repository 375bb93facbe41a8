/*
 * Drives the Easy, EasyApplet and MultiWin examples on the Swing event thread: it finds their
 * DocViews in the window, types into one and checks the others. Views are found depth first in
 * component order, so the list indexes depend on each example's layout.
 */
package org.renvivel.ohs.gui.docview.examples;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;
import org.renvivel.ohs.gui.docview.DocView;

/**
 * The three docview examples, each as a user works it: a value typed into one view is
 * taken by the object when the field loses focus and shows up in the other views.
 */
public class DocViewExamplesTest {

  /** Types text into a view's field and moves the focus away from it. */
  static void type(DocView view, String text) {
    // Assumes the view's first child is its text component; calling focusLost(null) is how the
    // view is made to take the text.
    JTextComponent field = (JTextComponent) view.getComponent(0);
    field.setText(text);
    view.focusLost(null);
  }

  static String text(DocView view) {
    return ((JTextComponent) view.getComponent(0)).getText();
  }

  static List<DocView> docViews(Container c) {
    List<DocView> found = new ArrayList<DocView>();
    for (Component child : c.getComponents()) {
      if (child instanceof DocView) {
        found.add((DocView) child);
      } else if (child instanceof Container) {
        found.addAll(docViews((Container) child));
      }
    }
    return found;
  }

  static void onEdt(Runnable r) throws Exception {
    // invokeAndWait rethrows a failure of r wrapped in InvocationTargetException, so assertion
    // errors on the event thread still fail the test.
    SwingUtilities.invokeAndWait(r);
  }

  @Test
  public void easyTextFieldMovesTheSlider() throws Exception {
    onEdt(new Runnable() {
      public void run() {
        Easy easy = new Easy();
        try {
          List<DocView> views = docViews(easy.getContentPane());
          type(views.get(0), "75");
          assertEquals(75, ((JSlider) views.get(1).getComponent(0)).getValue());
        } finally {
          easy.dispose();
        }
      }
    });
  }

  @Test
  public void easyAppletSecondFieldFollowsTheFirst() throws Exception {
    onEdt(new Runnable() {
      public void run() {
        List<DocView> views = docViews(new EasyApplet().getContentPane());
        // The spaces are trimmed before the value reaches the second field.
        type(views.get(0), " 7 ");
        assertEquals("7", text(views.get(1)));
      }
    });
  }

  @Test
  public void multiWinEditShowsInTheOtherWindow() throws Exception {
    onEdt(new Runnable() {
      public void run() {
        // Both windows show the same two objects, so an edit in window one must appear in window
        // two.
        MultiWin.TestObject[] objs = { new MultiWin.TestObject(0), new MultiWin.TestObject(1) };
        MultiWin one = new MultiWin(1, objs);
        MultiWin two = new MultiWin(2, objs);
        try {
          List<DocView> a = docViews(one.getContentPane());
          List<DocView> b = docViews(two.getContentPane());
          type(a.get(0), "42");
          type(a.get(4), "hello");
          assertEquals("42", text(b.get(0)));
          assertEquals("42", text(b.get(2)));
          assertEquals(42, ((JSlider) b.get(3).getComponent(0)).getValue());
          assertEquals("hello", text(b.get(4)));
          // Only the first object changes; the second keeps its 0.
          assertEquals(42, objs[0].getIntProperty());
          assertEquals(0, objs[1].getIntProperty());
        } finally {
          one.dispose();
          two.dispose();
        }
      }
    });
  }
}
