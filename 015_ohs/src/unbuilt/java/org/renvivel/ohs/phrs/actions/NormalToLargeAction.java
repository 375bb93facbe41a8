package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;

/**
 * Action to set the large programme flag for a DBB selected item.
 */
public class NormalToLargeAction extends ModPropertyProgrammeAction {
  /**
   * Constructor.
   */
  public NormalToLargeAction(JFrame parentFrame,
			     DbbView userView,
			     String buttonName) {
    super(parentFrame, userView, buttonName);

    // Shown by the base class before changeValue is applied to each selected programme.
    confirmMsg_ = "Confirm setting selected programs to large programs?";
  }

  /**
   * Marks the programme as a large programme.
   *
   * @param programme the programme to change.
   */
  protected void changeValue(ObsProgramme programme) {
    // 1 marks the programme as large; the base action handles selection, confirmation and saving.
    programme.setKeyprog(1);
  }
}
