package org.renvivel.ohs.dfs.phase2;

/**
 * Holds a wind angle in degrees and a flag marking whether the wind is over a threshold.
 */
public class WindInfo {
	/**
	 * class variables
	 */
	private int windAngle = DEFAULT_WIND_ANGLE;
	private boolean windOverThreshold;

	/**
	 * constant variables
	 */
	static final int DEFAULT_WIND_THRESHOLD = 12;
	public static final int DEFAULT_WIND_ANGLE = 0;
	public static final int MAX_ANGLE = 180;
	public static final int MIN_ANGLE = -180;
	
	/** angle to be subracted apiwind (0..360) to get 
	 * approximate azimuth position in telescope coords 
	 * (-180..180) */
	public static final int ANGLE_CONVERSION = 360; 
	
	/** to evaluate the avoidance zone for the wind
	 * the upper azimuth limit (=deg 270) */
	public static final int UPPER_AZ_LIMIT = 270; 
	
	/** to evaluate the avoidance zone for the wind
	 * the lower azimuth limit (=deg 90) */
	public static final int LOWER_AZ_LIMIT = 90; 
	
	
	/**
	 * Constructor
	 * 
	 * @param windAngle
	 *            the wind angle in degrees
	 */
	public WindInfo(int windAngle) {
		// The constructor does not range-check the angle, unlike setWindAngle. An instance built
		// here can hold a value outside -180..180, for example 270.
		this.windAngle = windAngle;
	}

	/**
	 * set the flag for wind over threshold
	 * 
	 * @param windOverThreshold
	 *            the flag to set
	 */
	public void setWindOverThreshold(boolean windOverThreshold) {
		this.windOverThreshold = windOverThreshold;
	}

	/**
	 * return the flag for wind over threshold
	 * 
	 * @return the flag
	 */
	public boolean isWindOverThreshold() {
		return windOverThreshold;
	}

	/**
	 * sets the wind angle
	 * 
	 * @param windAngle
	 *            the wind angle in degrees
	 */
	public void setWindAngle(int windAngle) {
		// Rejects angles outside -180..180 with an IllegalArgumentException that has an empty
		// message.
		if (!validWind(windAngle)) {
			throw new IllegalArgumentException("");
		}

		this.windAngle = windAngle;
	}

	/**
	 * return the wind angle in degrees
	 * 
	 * @return the wind angle
	 */
	public int getWindAngle() {
		return windAngle;
	}

	/**
	 * static method to check a wind angle validity
	 * 
	 * @param windAngle the windAngle to checked
	 * @return true if the angle is valid, false otherwise
	 */
	public static boolean validWind(int windAngle) {
		// Both ends are inclusive, so -180 and 180 are valid and 181 is not.
		boolean result = true;
		if (windAngle < MIN_ANGLE || windAngle > MAX_ANGLE) {
			result = false;
		}
		return result;
	}
}
