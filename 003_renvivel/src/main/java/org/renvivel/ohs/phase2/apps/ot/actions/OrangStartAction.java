package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.phase2.apps.ot.gui.Orang;

/**
 * The <code>OrangStartAction</code> class is responsible
 * carrying out the action assigned to starting Orang.
 *
 * @see org.renvivel.ohs.core.gui.baseaction.ActionSuperclass
 */
public class OrangStartAction extends ActionSuperclass {
  /**
   * For serialization (currently not used)
   */
  private static final long serialVersionUID = 1L;


  /**
   * The main frame is kept here and also passed to the superclass as the parent.
   */
  private JFrame frm_;
  private Orang orang;

  /**
   * Constructor
   * @param frm       main GUI
   * @param name      action name
   * @param orang     Orang execution manager
   */
  public OrangStartAction(JFrame frm, String name, Orang orang)
  {
    super(frm,name);
    this.frm_ = frm;
    this.orang = orang;
  }

  /**
   * Constructor of the OT menus (<code>MenuGroups</code>): the action has an Orang
   * execution manager of its own on the main frame.
   * @param objContainer the information model object
   * @param frm       main GUI
   * @param name      action name
   */
  public OrangStartAction(ObjectContainer objContainer, JFrame frm, String name)
  {
    this(frm, name, new Orang(frm));
  }

  /**
   * Implementation of the action (called by Swing).
   * @param evt      event that triggered the action
   */
  @Override
  public void actionPerformedImpl(ActionEvent evt) {
    // Starting Orang means showing the manager's wizard.
    orang.showWizard();
  }
}
