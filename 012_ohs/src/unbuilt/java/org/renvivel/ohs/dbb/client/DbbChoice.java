/*
 * Wraps an AWT Choice as a query widget whose first entry is empty and stands for no value. get
 * returns the selected text, set selects the matching entry, and any item change notifies widget
 * listeners.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.Choice;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

public class DbbChoice extends DbbWidget
                       implements ItemListener {
  /**
   * This field hides the inherited widget_, which is why getWidget below returns this Choice.
   */
  protected Choice widget_;

  public DbbChoice(String label, DbbSqlChunk chunk) {     
    super(label, chunk);
    setDefault("");
    widget_ = new Choice();
    label_.setLabelFor(widget_);
    widget_.addItemListener(this);
    // The empty first entry is selected at the start, so the widget begins empty.
    addItem("");
  }

  public void addItem(int i) {
    widget_.addItem(String.valueOf(i));
  }
  public void addItem(String s) {
    widget_.addItem(s);
  }
  public void addItemList(int[] il) {
    for (int i=0; i<il.length; i++) widget_.addItem(String.valueOf(il[i]));
  }
  public void addItemList(String[] sl) {
    for (int i=0; i<sl.length; i++) widget_.addItem(sl[i]);
  }

  public String get() {
    return widget_.getSelectedItem();
  }
  public void set(String s) {
    // A null argument becomes the text "null".
    widget_.select(String.valueOf(s));
  }

  public Component getWidget() { 
    return widget_; 
  }

  // compare to default value
  public boolean isEmpty() {
    // True only when the empty entry is selected.
    return get().equals("");
  }

  public void itemStateChanged(ItemEvent e) {
    fireDbbWidgetAction();
  }
}
