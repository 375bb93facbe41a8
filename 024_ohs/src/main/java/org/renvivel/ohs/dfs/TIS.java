package org.renvivel.ohs.dfs;

/**
 * Class to store a copy of an array of TimeInterval.
 */
public class TIS {

	/**
	 * Constructor.
	 */
	public TIS(TimeInterval[] a_ti) {
		// Each element is copied through TimeInterval's copy constructor. setTIs, by contrast,
		// stores the given array itself.
		tis_ = new TimeInterval[a_ti.length];

		for (int loopTis = 0; loopTis < a_ti.length; loopTis++) {
			tis_[loopTis] = new TimeInterval(a_ti[loopTis]);

		}
	}

	/**
	 * Returns the TIs.
	 * @return TimeInterval[].
	 */
	public TimeInterval[] getTIs() {
		return tis_;
	}

	/**
	 * Sets the TIs
	 * @param TIs The TIs to set.
	 */
	public void setTIs(TimeInterval[] TIs) {
		tis_ = TIs;
	}

	private TimeInterval[] tis_;

}
