package org.renvivel.ohs.dfs.phase2;

/**
 * An value object representing the Strehl ratio
 */

public class StrehlRatio {

	private static final int MAX_RATIO = 100;
	private static final int MIN_RATIO = 0;

	private int ratio = 0;

	/**
	 * @param strehlRatio
	 * @return valid entires are 0 ,1,2,.......,100
	 */
	public static boolean isValidRatio(final String strehlRatio) {
		// Accepts only decimal integer text from 0 to 100 inclusive; null, blank or fractional
		// text gives false.
		boolean result = true;
		try {
			int ratioValue = Integer.parseInt(strehlRatio);
			result = isValidRatio(ratioValue);
		}
		catch(NumberFormatException e) {
			result = false;
		}
		return result;
	}

	/**
	 * @param ratioValue
	 * @return valid entires are 0 ,1,2,.......,100
	 */
	private static boolean isValidRatio(final int ratioValue) {
		boolean result = true;
		if (ratioValue < MIN_RATIO || ratioValue > MAX_RATIO) {
			result = false;
		}
		return result;
	}

	/**
	 * Creates a new instance of Strehl Ratio
	 */
	public StrehlRatio(final String ratio) {
		if (isValidRatio(ratio)) {
			this.ratio = Integer.parseInt(ratio);
		} else {
			throw new IllegalArgumentException("The ratio is not valid:" + ratio);
		}
	}

	/**
	 * Constructor for StrehlRatio.
	 * @param ratio
	 */
	public StrehlRatio(final int ratio) {
		if (isValidRatio(ratio)) {
			this.ratio = ratio;
		} else {
			throw new IllegalArgumentException("The ratio is not valid:" + ratio);
		}
	}

	public StrehlRatio(final float strehlRatio) {
		// The cast truncates toward zero, so 99.9 becomes 99 and -0.5 becomes 0, which is
		// accepted.
		this((int) strehlRatio);
	}

	/** Returns the strehl ratio */
	public int get() {
		return this.ratio;
	}

}
