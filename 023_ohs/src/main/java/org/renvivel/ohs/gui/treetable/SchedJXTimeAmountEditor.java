/*
 * Edits a duration as whole days in one spinner and as hours and minutes in another, with an
 * optional Open check box. setValue splits a total in seconds across the two spinners and sets the
 * check box from TimeLinkEdge.isOpenInterval. getValue joins the two back into seconds through
 * SchedJXTimeUtils.getTotalSecs. Call stopEditing before getValue so that text typed but not yet
 * committed is counted.
 */
package org.renvivel.ohs.gui.treetable;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;

/**
 * A custom component that lets the user edit an amount, in range 000:00:00. In
 * other words the user can enter qqq:hh:mm
 * 
 * The component shows two spinners with only the allowed time.
 * 
 */
class SchedJXTimeAmountEditor extends JPanel {
	private static final long serialVersionUID = 1L;
private JSpinner daysSpinner;
  private JSpinner.NumberEditor daysEditor;
  private JSpinner timeSpinner;
  private JSpinner.DateEditor timeEditor;
  /**
   * When false, no check box is created and openCheckBox stays null, which is why setValue tests
   * this flag before touching it.
   */
  private boolean allowDisable;
  private JCheckBox openCheckBox;
  
  public SchedJXTimeAmountEditor(boolean allowDisable) {
    super();
    try {
      this.allowDisable = allowDisable;
      setLayout(new FlowLayout(FlowLayout.LEFT,
        0,
        0));
      // Days run from 0 to 999 in steps of 1, and the "000" pattern pads them, so 7 shows as 007.
      SpinnerNumberModel daysModel = new SpinnerNumberModel(0,
        0,
        999,
        1);
      daysSpinner = new JSpinner(daysModel);
      daysEditor = new JSpinner.NumberEditor(daysSpinner,
        "000");
      daysSpinner.setEditor(daysEditor);
      // 0 is JFormattedTextField.COMMIT: on focus loss valid text is committed, and invalid text
      // is left as typed without changing the value.
      daysEditor.getTextField().setFocusLostBehavior(0);
      add(daysSpinner);
      SpinnerDateModel model = new SpinnerDateModel();
      timeSpinner = new JSpinner(model);
      timeEditor = new JSpinner.DateEditor(timeSpinner,
        "HH:mm");
      timeSpinner.setEditor(timeEditor);
      timeSpinner.setBorder(null);
      add(timeSpinner);
      if (this.allowDisable) {
        openCheckBox = new JCheckBox("Open");
        openCheckBox.addActionListener(new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
            // Selecting Open sets the largest duration, 999 days plus TimeLinkEdge.MAX_HOURS_MINS;
            // clearing it enables both spinners.
            if (openCheckBox.isSelected()) {
              daysSpinner.setValue(999);
              timeSpinner.setValue(TimeLinkEdge.MAX_HOURS_MINS);
            }
            else {
              daysSpinner.setEnabled(true);
              timeSpinner.setEnabled(true);
            }
          }
        });
        add(openCheckBox);
      }
    }
    catch (Exception e) {
    }
  }

  public void setValue(Long totalSecs) {
    Integer days=Convert.getDays(totalSecs);
    daysSpinner.setValue(days);
    Date date = Convert.getHoursMinsFractionOfDay(totalSecs);
    timeSpinner.setValue(date);
    if (allowDisable) {
      if (TimeLinkEdge.isOpenInterval(totalSecs)) {
        openCheckBox.setSelected(true);
      }
      else {
        openCheckBox.setSelected(false);
      }
    }
    repaint();
  }

  public Long getValue() {
    Date hoursMins = (Date) timeSpinner.getValue();
    Integer days = (Integer) daysSpinner.getValue();
    return SchedJXTimeUtils.getTotalSecs(days,
      hoursMins);
  }

  /**
   * Each spinner is committed in its own try, so a parse failure in the time spinner does not stop
   * the days spinner from committing; a spinner that fails keeps its last valid value.
   */
  public void stopEditing() {
    try {
      timeSpinner.commitEdit();
    }
    catch (ParseException e) {
    }
    try {
      daysSpinner.commitEdit();
    }
    catch (ParseException e) {
    }
  }
}
