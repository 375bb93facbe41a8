/*
 * Stand-in for the ALMA OBOPS "perfint" performer/interactor library (alma.obops.perfint),
 * which no package registry serves: the members this program calls.
 */
package alma.obops.perfint;

/**
 * The user-facing side of an action: asks and tells the user, and hands the work to its performer.
 */
public interface Interactor {

	void setPerformer(Performer performer);

	/** Whether the interactor talks to a user through windows. */
	boolean isGUI();
}
