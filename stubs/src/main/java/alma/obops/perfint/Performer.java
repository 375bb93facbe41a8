/*
 * Stand-in for the ALMA OBOPS "perfint" performer/interactor library (alma.obops.perfint),
 * which no package registry serves: the members this program calls.
 */
package alma.obops.perfint;

/**
 * Does the work of one user action; talks back to the user through its interactor.
 */
public interface Performer {

	Object perform();

	void setInteractor(Interactor interactor);

	Interactor getInteractor();
}
