/*
 * Wraps DbbCheckBox so that every override shown, and both constructors, pass straight to the
 * superclass. The one change is set(String). A value of "1" is ignored, and "1" is not among the
 * words that tick the box. All other input is still turned into ticked or unticked by the parent's
 * default-value and keyword rules.
 */
package org.renvivel.ohs.core.dbb.client;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;

import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**
* Specialised version of <code>DbbCheckBox</code> whose set() ignores
* the value "1" and does not treat it as selected.
*/
public class DbbCheckBoxNoLinkToSort
    extends DbbCheckBox
    implements ActionListener {
  public void actionPerformed(ActionEvent ev) {
    super.actionPerformed(ev);
  }

  /**
   * Delegates to DbbCheckBox.get(), which returns defaultSelected_ or defaultUnselected_ when both
   * are set and otherwise builds the text from the chunk's data type.
   */
  public String get() {
    return super.get();
  }

  public DbbSqlChunk getSqlChunk() throws DbbInvalidSqlOperatorType {
    return super.getSqlChunk();
  }

  public boolean isEmpty() {
    return super.isEmpty();
  }

  public boolean isSelected() {
    return super.isSelected();
  }

  public void setDefaultValueForIntChunk(int selected) {
    super.setDefaultValueForIntChunk(selected);
  }

  public void setDefaultValuesChunk(String selected, String unselected) {
    super.setDefaultValuesChunk(selected, unselected);
  }

  public void setDefaultValuesIntChunk(int selected, int unselected) {
    super.setDefaultValuesIntChunk(selected, unselected);
  }

  public void addListener(DbbWidgetListener l) {
    super.addListener(l);
  }

  public void addSqlChunk(DbbSqlChunk new_chunk) {
    super.addSqlChunk(new_chunk);
  }

  public void fireDbbWidgetAction() {
    super.fireDbbWidgetAction();
  }

  public void fireDbbWidgetAction(ListSelectionEvent listEvent) {
    super.fireDbbWidgetAction(listEvent);
  }

  public DbbSqlChunk[] getAdditionalSqlChunks() throws
      DbbInvalidSqlOperatorType {
    return super.getAdditionalSqlChunks();
  }

  protected int getCharWidth(JComponent widget, int char_number) {
    return super.getCharWidth(widget, char_number);
  }

  public JLabel getLabel() {
    return super.getLabel();
  }

  public ListSelectionEvent getListEvent() {
    return super.getListEvent();
  }

  public String getToolTipText() {
    return super.getToolTipText();
  }

  public Component getWidget() {
    return super.getWidget();
  }

  public boolean isVisible() {
    return super.isVisible();
  }

  public void removeListener(DbbWidgetListener l) {
    super.removeListener(l);
  }

  public void reset() {
    super.reset();
  }

  protected void setChunk() throws DbbInvalidSqlOperatorType {
    super.setChunk();
  }

  public void setDefault(String value) {
    super.setDefault(value);
  }

  public void setEnabled(boolean state) {
    super.setEnabled(state);
  }

  public void setLabelText(String text) {
    super.setLabelText(text);
  }

  public void setListEvent(ListSelectionEvent listEvent) {
    super.setListEvent(listEvent);
  }

  public void setPreferredCharWidth(int char_number, boolean expand) {
    super.setPreferredCharWidth(char_number, expand);
  }

  public void setPreferredCharWidth(int char_number) {
    super.setPreferredCharWidth(char_number);
  }

  public void setToolTipText(String s) {
    super.setToolTipText(s);
  }

  public void setVisible(boolean state) {
    super.setVisible(state);
  }

  public boolean shouldFill() {
    return super.shouldFill();
  }

  /**
   * Passes to DbbCheckBox, which builds the JCheckBox, links the label to it and registers this
   * object as its action listener.
   */
  public DbbCheckBoxNoLinkToSort(String labeltext, DbbSqlChunk chunk) {
    super(labeltext, chunk);
  }

  public DbbCheckBoxNoLinkToSort(DbbSqlChunk chunk) {
    super(chunk);
  }

  /**
   * Sets the status of the checkbox where val is y/n
   */
  public void set(String val) {
    String new_val;
    // Starts as "n", so a null value with no string defaults leaves the box unticked.
    String t = "n";

    if (val != null) {
      // Returning here keeps the current tick as it is, whereas DbbCheckBox treats "1" as
      // selected.
      if (val.equals("1")) {
        return;
      }
    }

    // This branch needs both string defaults. The match is then exact and case-sensitive, so with
    // defaults "A"/"B" a value of "a" unticks the box.
    if ( (defaultSelected_ != null) && (defaultUnselected_ != null)) {
      if ( (val != null) && val.equals(defaultSelected_)) {
        t = "y";
      }
    }
    else if (val != null) {
      // Without both defaults the value itself is tested below after lowercasing, so "ON" becomes
      // "on".
      t = val.toLowerCase();
    }

    // Only y, yes, true, t and on tick the box; anything else, such as "0" or "no", unticks it.
    new_val = (t.equals("y") || t.equals("yes") ||
               t.equals("true") || t.equals("t") || t.equals("on")) ? t = "y" :
        "n";
    ( (JCheckBox) widget_).setSelected((new_val.equals("y")) ? true : false);
  }
}
