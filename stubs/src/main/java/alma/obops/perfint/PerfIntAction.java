/*
 * Stand-in for the ALMA OBOPS "perfint" performer/interactor library (alma.obops.perfint),
 * which no package registry serves: the members this program calls.
 */
package alma.obops.perfint;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * A Swing action that joins a performer to its interactor and runs the performer.
 */
public class PerfIntAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final Performer performer;

	private final Interactor interactor;

	public PerfIntAction(String name, Performer performer, Interactor interactor) {
		super(name);
		this.performer = performer;
		this.interactor = interactor;
	}

	public void actionPerformed(ActionEvent e) {
		performer.setInteractor(interactor);
		interactor.setPerformer(performer);
		performer.perform();
	}
}
