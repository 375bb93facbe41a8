/*
 * Text-field widget for a DbbSqlChunk column. It keeps a JTextField in widget_ and links the
 * inherited label to it. It fires a widget action on every set and on each key release, so
 * listeners also see typed edits.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

public class DbbTextField extends DbbWidget implements KeyListener {

  //===== Construction ================================
  public DbbTextField (String desc, DbbSqlChunk column) {
    super (desc, column);

    setDefault ("");
    widget_ = new JTextField ();
    label_.setLabelFor (widget_);
    ((JTextField) widget_).addKeyListener (this);

  }

  //===== Implementation ==============================
  public String get () {
    return ((JTextField) widget_).getText ();
  }

  public void set (Object in) {
    ((JTextField) widget_).setText (String.valueOf (in));
    fireDbbWidgetAction ();
  }

  public void reset () {
    // An enabled field is emptied. A disabled one keeps its text but still fires an action through
    // set.
    if (widget_.isEnabled ())
      set ("");
    else set (((JTextField) widget_).getText ());
  }

  public void set (String in) {
    ((JTextField) widget_).setText (in);
    fireDbbWidgetAction ();
  }

  public boolean isEmpty () {
    String val = get ();
    // Whitespace-only text counts as non-empty.
    return ((val.equals ("")));
  }

  public void setToolTipText (String text) {
    widget_.setToolTipText (text);
  }

  public String getToolTipText () {
    return widget_.getToolTipText ();
  }

  public void keyPressed (KeyEvent evt) {
  }

  public void keyTyped (KeyEvent evt) {
  }

  public void keyReleased (KeyEvent evt) {
    fireDbbWidgetAction ();
  }

}
