/*
 * Wraps a three-state button as a query widget whose state, 0, 1 or 2, sets the sort direction on
 * its SQL chunk. Each press puts a descending operator on the chunk when the state is 2 and an
 * ascending one otherwise, then notifies widget listeners. get and set pass the state as one digit
 * of text, and state 0 counts as empty.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.renvivel.ohs.dbb.gui.DbbArrowIcon;
import org.renvivel.ohs.dbb.gui.DbbThreeStateButton;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;

public class DbbArrowButton extends DbbWidget implements ActionListener {

  public DbbArrowButton(String label, DbbSqlChunk chunk) {     
    super(label, chunk);
    // The default "0" is the same state that isEmpty treats as empty.
    setDefault("0");
    widget_ = new DbbThreeStateButton(new DbbArrowIcon(0),
                                      new DbbArrowIcon(1),
                                      new DbbArrowIcon(2));
    // widget_ only exists from the line above, so linking the label and adding the listener must
    // come after it.
    label_.setLabelFor(widget_);
    ((DbbThreeStateButton)widget_).addActionListener(this);
  }

  public DbbArrowButton(DbbSqlChunk chunk) {     
    this(chunk.getLabel(), chunk);
  }

  // return state name
  public String get() {
    return String.valueOf(((DbbThreeStateButton)widget_).get());
  }

  // set state name - 0,1,2
  public void set(String value) {
    // Null or blank text leaves the state as it is, while other unknown text resets it to 0.
    if (value==null || value.trim().equals("")) return;
    value = value.trim();
    switch (value.charAt(0)) {
      case '0':
      case '1':
      // Only the first character is read, so "2abc" gives state 2, while "7" or "x" falls to the
      // default and gives 0.
      case '2': Integer newstate = Integer.valueOf(value.substring(0,1));
                ((DbbThreeStateButton)widget_).set(newstate);
                break;
      default: ((DbbThreeStateButton)widget_).set(0);
               break;
    }
  }

  // compare to default value
  public boolean isEmpty() {
    if (((DbbThreeStateButton)widget_).get() == 0) return true; 
    return false;
  }

  // button push
  public void actionPerformed(ActionEvent e) {

    try {
      Object opvalue = null;
      DbbSqlOperator op = null;
      // States 0 and 1 both give an ascending operator.
      switch (((DbbThreeStateButton)widget_).get()) {
        case 2: op = new DbbSqlOperator("descending"); break;
        default: op = new DbbSqlOperator("ascending"); break;
      }
      // Any exception from building or setting the operator is printed and swallowed.
      sqlChunk_.setOperator(op);
    }
    catch (Exception se) { se.printStackTrace(); }
    
    // This runs even when setting the operator failed, because it sits after the try block.
    fireDbbWidgetAction();
  }

}
