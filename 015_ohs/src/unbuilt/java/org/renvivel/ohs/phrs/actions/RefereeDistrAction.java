/*
 * Lets the operator pick a cycle label and then distributes that cycle's proposals to referees
 * through ProgDistributionManagerImpl. getCycleViaDialog loads all cycle labels into a
 * non-editable combo box inside a dialog and returns the selected label, or null when the choice
 * is not 0. actionPerformedImpl stops on null; otherwise it builds the manager for the label and
 * calls distributeToRef with the same label. Persistence errors are only logged.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.distribution.ProgDistributionManagerImpl;
import org.renvivel.ohs.utilities.DBdataHelper;

/**
 * RefereeDistrAction
 * An action to distribute proposals to referee for a cycle.
 */
public class RefereeDistrAction extends ActionSuperclass {
  private JFrame parentFrame_;
  private static Category stdlog_ =
    Category.getInstance(RefereeDistrAction.class.getName());

  int period_;
  /**
   * Constructor.
   */
  public RefereeDistrAction(JFrame parentFrame, String buttonName) {
    super(parentFrame, buttonName);
    parentFrame_ = parentFrame;
  }
  /**
   * Called when the button is pressed.
   */
  public void actionPerformedImpl(ActionEvent e) {
    Cursor oldCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    String periodLabel = getCycleViaDialog(parentFrame_);
    // Cancel returns early, so the cursor is reset here because the try/finally below is never
    // entered.
    if (periodLabel == null) {
      parentFrame_.setCursor(oldCursor);
      return;
    }
    try {
      stdlog_.debug("distribution to cycle "+periodLabel);
      ProgDistributionManagerImpl manager;
      // The same label is passed to both the constructor and distributeToRef.
      manager =
      new ProgDistributionManagerImpl(periodLabel);
      manager.distributeToRef(periodLabel);
    }    catch(ObjectIOException ex) {
      stdlog_.error("can't get perioc", ex);
    } catch(ObjectNotFoundException ee) {
      stdlog_.error("can't get perioc", ee);
    } finally {
      parentFrame_.setCursor(oldCursor);
    }
  }

  public String getCycleViaDialog(JFrame frame) {
    // The default holds one empty entry and is kept if the query throws, so the combo always has
    // an item to show.
    String[] cycles = {""};
    try {
      cycles = DBdataHelper.readStringArray(Phase1SelectStmt.selAllCyclesLabel()) ;
    } catch (Exception ex) {
      stdlog_.error("", ex);
    }

    JComboBox combo = new JComboBox(cycles);
    combo.setEditable(false);

    JButton OKButton =  new JButton("OK");
      JButton cancelButton =  new JButton("Cancel");

      JPanel actionPanel = new JPanel();
      actionPanel.setBorder(new EtchedBorder());
      // The 3x2 grid is filled row by row: prompt and combo, two spacers, then the button wrapper
      // and a final spacer.
      actionPanel.setLayout(new GridLayout(3,2));

      actionPanel.add(new JLabel(" Enter Cycle name: "));
      actionPanel.add(combo);
      actionPanel.add(new JLabel("  "));
      actionPanel.add(new JLabel("  "));

      {
	Container wrapper = new JPanel();
	wrapper.add(OKButton);
	wrapper.add(cancelButton);
	actionPanel.add(wrapper);
      }
      actionPanel.add(new JLabel("  "));


    // The dialog is given these OK and Cancel buttons, and getUserChoice is read afterwards to
    // tell which one closed it.
    SimpleInputDialog editDialog0 =
      new SimpleInputDialog(parentFrame_,
			    "Enter Cycle name", " ",
			    new String[] {
			    "cycle name: ","",""
			    },
			    new Component[] {
			    actionPanel
			    },cancelButton,OKButton
			    );
    editDialog0.show();

    if (editDialog0.getUserChoice() == 0) {
      // Returns the combo's current selection, which with an uneditable combo is always one of the
      // loaded labels.
      return (String)combo.getSelectedItem();
    }

    return null;
  } //eof method

}
