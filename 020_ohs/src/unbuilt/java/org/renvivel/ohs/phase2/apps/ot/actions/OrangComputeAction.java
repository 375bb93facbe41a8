package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangGUI;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangModel;

/*
 * Action for the compute button. Tells the series of GUIs to compute from the parameters given by
 * the model.
 */
public class OrangComputeAction
  extends ActionSuperclass
{

  static final long serialVersionUID=1L;

  OrangModel model;

  OrangEngine engine;
  
  OrangGUI gui;

 
  /**
   * Default Constructor.
   * @param frm OrangGUI
   * @param name String
   * @param model OrangModel
   * @param engine OrangEngine
   */
  public OrangComputeAction(final OrangGUI frm,
			    final String name,
			    final OrangModel model,
			    final OrangEngine engine)
  {
    super(frm, name);
    this.gui = frm;
    this.model = model;
    this.engine = engine;
  }

  public void actionPerformedImpl(final ActionEvent ev)
  {
    // The button is disabled for the whole computation and turned back on only on the branches
    // where nothing is computed.
    gui.getComputeButton().setEnabled(false);
      // A plain compute reuses the loaded OBs; only the reload action sets this to true.
      engine.setReloadOBs(false);
      applyRanking();
  }

  protected void applyRanking()
  {
    if(gui.isRankValid())
    {
      // push again values into model
      gui.updateModel();
      // Computes only when the options differ from the last run; otherwise the user is told there
      // is nothing to do.
      if (model.optionsChanged())
        compute();
      else
      {
        JOptionPane.showMessageDialog(gui,
                "No option changes. Nothing to be computed.",
                "Nothing to compute", JOptionPane.INFORMATION_MESSAGE);
      gui.getComputeButton().setEnabled(true);
      }
    }
    else
    {
    JOptionPane.showMessageDialog(gui, gui.getValidationString(),
                                  "Invalid input",
                                  JOptionPane.ERROR_MESSAGE);
      gui.getComputeButton().setEnabled(true);
    }
  }

  public void compute()
  {
    engine.computeAll(model,gui);
}
}
