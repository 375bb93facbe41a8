package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangGUI;
import org.renvivel.ohs.phase2.orang.OrangModel;

/**
 * Action for the reload and compute button. Tells the series of GUIs to compute from the parameters given by the model.
 */
public class OrangReloadComputeAction extends OrangComputeAction
{

  private static final long serialVersionUID=1L;

  /**
   * @param frm OrangGUI
   * @param name String
   * @param model OrangModel
   * @param engine OrangEngine
   */
  public OrangReloadComputeAction(final OrangGUI frm,
                                  final String name,
                                  final OrangModel model,
                                  final OrangEngine engine)
  {
    super(frm, name, model, engine);
  }

  /**
   * Unlike the parent, this skips rank validation and the options-changed check, always reloading
   * the OBs and recomputing.
   */
  public void actionPerformedImpl(final ActionEvent ev)
  {
    gui.updateModel();
    engine.setReloadOBs(true);
    this.compute();
  }

}
