/*
 * Brings the Orang window given at construction to the front whenever the action fires; the action
 * keeps that one window for its whole life.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.phase2.apps.ot.gui.Orang;

public final class OrangAction extends AbstractAction
{
  private static final long serialVersionUID=1L;

  private Orang orang;

  public OrangAction(final String name, final Orang orang)
  {
    super(name);
    this.orang= orang;
  }

  public void actionPerformed(final ActionEvent e)
  {
    orang.toFront();
  }
}
