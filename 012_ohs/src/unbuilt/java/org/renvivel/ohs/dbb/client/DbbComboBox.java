package org.renvivel.ohs.dbb.client;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

public class DbbComboBox extends DbbWidget
                       implements ItemListener {

  /**
   * The field initialiser for widget_ runs after super() and before this body, so widget_ is
   * already set here.
   */
  public DbbComboBox(String label, DbbSqlChunk chunk) {     
    super(label, chunk);
    label_.setLabelFor(widget_);
    widget_.addItemListener(this);
    setDefault("");
  }

  /**
   * Hides the inherited widget_, so getWidget is overridden to return this one.
   */
  protected JComboBox widget_  = new JComboBox();
  private Object[]   dbArray_  = null;
  
  public DbbComboBox(String label, DbbSqlChunk chunk, Object[] fields, boolean nullDummy) {
    this(label, chunk);
    if (nullDummy) {
      Object[] combofields = addDefault(fields);
      widget_.setModel(new DefaultComboBoxModel(combofields));
    }
    else {
      widget_.setModel(new DefaultComboBoxModel(fields));
    }

    // Starts on the blank entry when one was added.
    widget_.setSelectedItem("");
  }
  /**
   * dbfields runs parallel to fields: display index i maps to dbArray_[i]. Both get a trailing ""
   * when nullDummy is set, so their lengths stay equal.
   */
  public DbbComboBox(String label, DbbSqlChunk chunk, Object[] fields, Object[] dbfields, boolean nullDummy) {
    this(label, chunk, fields, nullDummy);
    // store null-dummy version of fields array
    if (nullDummy) {
      dbArray_  = addDefault(dbfields);
    }
    else {
      dbArray_ = dbfields;
    }
  }

  // add an empty string to the end of the passed array
  private Object[] addDefault(Object[] fields) {
    // Builds a new array and leaves the input unchanged. {"a","b"} gives {"a","b",""}.
    Vector tmpV = new Vector();
    for (int i=0;i<fields.length;i++) {
      tmpV.addElement(fields[i]);
    }
    tmpV.addElement("");
    Object[] combofields = new Object[tmpV.size()];
    tmpV.copyInto(combofields);
    return combofields;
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
    // With a database array, the value at the selected index is returned, and no selection (-1)
    // gives "". Elements other than Strings, such as Integers, are returned as text.
    if(dbArray_ != null && dbArray_.length>0) {
      if (widget_.getSelectedIndex() == -1) return "";
      Object dbValue = dbArray_[widget_.getSelectedIndex()];
      return dbValue == null ? null : dbValue.toString();
    }
    return (String)widget_.getSelectedItem();
  }
  public void set(String s) {
    // A null argument becomes the text "null". With a database array, s is mapped back to its
    // display entry.
    if (dbArray_ != null) {
      for (int i = 0; i < dbArray_.length; i++) {
        if (dbArray_[i] != null && dbArray_[i].toString().equals(s)) {
          widget_.setSelectedIndex(i);
          return;
        }
      }
    }
    widget_.setSelectedItem(String.valueOf(s));
  }

  public Component getWidget() { 
    return widget_; 
  }

  // compare to default value
  public boolean isEmpty() {
    String value = get();
    // Null and "" both count as empty.
    if (value==null || value.equals("")) return true; 
    return false;
  }

  public void itemStateChanged(ItemEvent e) {
    fireDbbWidgetAction();
  }
}
