package org.renvivel.ohs.core.dbb.client;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/*
  DbbTextField

  Widget that is a JTextfield passing input out on a specific tablename
  and columnname
 */

public class DbbTextField extends DbbWidget implements KeyListener {

  public static final int COLUMNSIZE=15;

  protected boolean isCaseSensitive = false;

  public DbbTextField(String labeltext, DbbSqlChunk chunk, int width) {
    // preset as empty string
    super(labeltext, chunk);
    setDefault("");
    widget_ = new JTextField(width);
    // Listens for key releases so that every edit notifies the DbbWidget listeners.
    label_.setLabelFor(widget_);
    ((JTextField)widget_).addKeyListener(this);
  }


  public DbbTextField(String labeltext, DbbSqlChunk chunk, int width, boolean isCaseSensitive) {
    this(labeltext, chunk, width);
    setCaseSensitive(chunk, isCaseSensitive);
  }


  public DbbTextField (String labeltext, DbbSqlChunk chunk) {
    this(labeltext, chunk, COLUMNSIZE);
  }


  public DbbTextField (String labeltext, DbbSqlChunk chunk, boolean isCaseSensitive) {
    this(labeltext, chunk, COLUMNSIZE, isCaseSensitive);
  }

  public String get() {
    String result = ((JTextField)widget_).getText();
    // Unless the field is case sensitive, the text is returned lower-cased. isEmpty relies on this
    // too.
    if (!isCaseSensitive) {
      result = result.toLowerCase();
    }
    return result;
  }

  /**
   * String.valueOf turns non-String values into their text form.
   */
  public void set(Object val) {
    ((JTextField)widget_).setText(String.valueOf(val));
    fireDbbWidgetAction();
  }

  /** reset
   *
   * Clears the text if the widget is enabled. Otherwise, sets the
   * display again to the shown value
   *
   */
  public void reset() {
    // A disabled field keeps its text, but listeners are still notified.
    if (widget_.isEnabled()) {
      set("");
    }
    else {
      fireDbbWidgetAction();
    }
  }

  public void set(String s) {
    ((JTextField)widget_).setText(s);
    fireDbbWidgetAction();
  }

  /** The text the field shows from the start (a disabled field keeps it on reset). */
  public void setDefaultText(String s) {
    set(s);
  }

  public boolean isEmpty() {
    String sel = get();
    return sel.equals("");
  }

  protected void setCaseSensitive(DbbSqlChunk chunk, boolean isCaseSensitive) {
    this.isCaseSensitive = isCaseSensitive;
    // Also passes the flag to the chunk so the SQL side matches what get() returns.
    chunk.setCaseSensitive(isCaseSensitive);
  }

  public void keyPressed(KeyEvent ev) {

  }

  public void keyTyped(KeyEvent ev) {
  }

  /**
   * Fires after the key has changed the text, so listeners see the edited value.
   */
  public void keyReleased(KeyEvent ev) {
    fireDbbWidgetAction();
  }

}
