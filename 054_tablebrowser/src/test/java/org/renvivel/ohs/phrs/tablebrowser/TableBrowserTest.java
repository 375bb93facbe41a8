/*
 * Opens a real TableBrowser window on the event thread and drives it through its component tree.
 * Buttons are found by their text and clicked, the status message is the first label, and the row
 * is read from the TableView's text fields. Each test is limited to 60 s, and the window it found
 * is disposed afterwards.
 */
package org.renvivel.ohs.phrs.tablebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * TableBrowser on the Sybase stand-in: given a database and a table, Restart query counts the rows
 * and Find next shows them one by one; given no database, its Databases menu lists the databases.
 */
public class TableBrowserTest {

  private MainWindow window;

  @After
  public void closeWindow() throws Exception {
    if (window != null) window.dispose();
  }

  /**
   * The constructor alone opens the window, and invokeAndWait returns only after it has run. The
   * window is then picked among all frames as a showing MainWindow, the last one found if several
   * are showing.
   */
  private MainWindow start(final String database, final String table) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() { new TableBrowser("sa", "x", database, table); }
    });
    for (Frame f : Frame.getFrames())
      if (f instanceof MainWindow && f.isShowing()) window = (MainWindow) f;
    return window;
  }

  /**
   * Depth-first walk that adds every component of the given type, however deeply nested, in
   * component order.
   */
  private static void collect(Container c, Class type, List out) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) out.add(child);
      if (child instanceof Container) collect((Container) child, type, out);
    }
  }

  /**
   * Clicks every button with exactly this text, each on the event thread and waited for, so its
   * action has finished before the next assertion. A text that matches no button does nothing.
   */
  private void press(final String button) throws Exception {
    List<AbstractButton> buttons = new ArrayList<AbstractButton>();
    collect(window.getContentPane(), AbstractButton.class, buttons);
    for (final AbstractButton b : buttons)
      if (button.equals(b.getText()))
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { b.doClick(); } });
  }

  /**
   * Takes the first label in the content pane as the status message; a pane with no label throws
   * IndexOutOfBoundsException.
   */
  private String message() {
    List<JLabel> labels = new ArrayList<JLabel>();
    collect(window.getContentPane(), JLabel.class, labels);
    return labels.get(0).getText();
  }

  @Test(timeout = 60000)
  public void restartQueryCountsTheRowsAndFindNextShowsThemInTurn() throws Exception {
    start("opc63", "eso_users");
    press("Restart query");
    assertEquals("Will retrieve 8 rows", message());
    // Two presses step from the start to row 2, whose values the fields below must show.
    press("Find next");
    press("Find next");
    assertEquals("Displaying row 2 of 8", message());
    List<JTextField> fields = new ArrayList<JTextField>();
    collect(window.getTableView(), JTextField.class, fields);
    assertEquals("102", fields.get(0).getText());
    assertEquals("Baker", fields.get(1).getText());
    assertEquals("baker@example.org", fields.get(2).getText());
  }

  @Test(timeout = 60000)
  public void withoutADatabaseItsMenuListsTheDatabases() throws Exception {
    start(null, null);
    JMenu databases = window.getJMenuBar().getMenu(1);
    assertEquals("Databases", databases.getText());
    List<String> names = new ArrayList<String>();
    for (int i = 0; i < databases.getItemCount(); i++)
      names.add(databases.getItem(i).getText());
    assertTrue(names.toString(), names.contains("opc63") && names.contains("phase1"));
  }
}
