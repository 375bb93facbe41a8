package org.renvivel.ohs.dbb.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

public class DbbCheckBox extends DbbWidget implements ActionListener {

  public DbbCheckBox(String label, DbbSqlChunk chunk) {     
    super(label, chunk);
    setDefault("false");
    widget_ = new JCheckBox();
    label_.setLabelFor(widget_);
    ((JCheckBox)widget_).addActionListener(this);
  }

  public DbbCheckBox(DbbSqlChunk chunk) {     
    this(chunk.getLabel(), chunk);
  }

  // toggle button selected state
  public String get() {
    // Returns "true" or "false", which set() accepts back.
    return String.valueOf(((JCheckBox)widget_).isSelected());
  }
  // set button selected state
  public void set(String s) {
    boolean b = false;
    
    // Only y, yes, true, t and on (any case) select the box. Anything else, including null and
    // text with surrounding spaces, clears it.
    String value = (s == null) ? "" : s.toLowerCase();
    if (value.equals("y")    || value.equals("yes") ||
        value.equals("true") || value.equals("t")   ||
        value.equals("on")) {
      b = true;
    }
      
    ((JCheckBox)widget_).setSelected(b);
  }
  // compare to default value
  public boolean isEmpty() {
    // Unselected counts as empty, matching the "false" default.
    if (((JCheckBox)widget_).isSelected()) return false; 
    return true;
  }

  public void actionPerformed(ActionEvent e) {
    fireDbbWidgetAction();
  }

}
