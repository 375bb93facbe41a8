package org.renvivel.ohs.gui.performer;

import alma.obops.perfint.Interactor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * TODO uniform names - ActionPerformer - AbstractActionPerformer - any name with Action in it, thus looking like an object for the old model-view-controller
 */

public class AbstractActionPerformer extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private ActionPerformer performer;

	/**
	 * Sets the performer's interactor here, so a performer shared between several actions ends up
	 * with whichever interactor was passed in last.
	 */
	public AbstractActionPerformer(ActionPerformer performer, Interactor interactor, String name)
	{
		super(name);
		this.performer = performer;
		performer.setInteractor(interactor);
	}

	public AbstractActionPerformer(ActionPerformer performer, Interactor interactor)
	{
		this.performer = performer;
		performer.setInteractor(interactor);
	}

	/**
	 * Leaves the performer's interactor unchanged; it has to be set elsewhere before the action
	 * fires.
	 */
	public AbstractActionPerformer(ActionPerformer performer)
	{
		this.performer = performer;
	}

	public AbstractActionPerformer(ActionPerformer performer, String name)
	{
		super(name);
		this.performer = performer;
	}

	public void actionPerformed(ActionEvent e)
	{
		// The result of perform is discarded, since a Swing action has nothing to return it to.
		performer.perform();
	}
}
