/*
 * Stand-in for the ALMA OBOPS "perfint" performer/interactor library (alma.obops.perfint),
 * which no package registry serves: the members this program calls.
 */
package alma.obops.perfint;

/**
 * A performer that keeps its interactor; subclasses write perform().
 */
public abstract class AbstractPerformer implements Performer {

	private Interactor interactor;

	public abstract Object perform();

	public void setInteractor(Interactor interactor) {
		this.interactor = interactor;
	}

	public Interactor getInteractor() {
		return interactor;
	}
}
