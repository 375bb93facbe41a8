package org.renvivel.ohs.dfs;

/**
 * Holds a wind angle in whole degrees, relative to the preferred direction, plus a flag for wind
 * speed over a threshold.
 */
public class WindInfo {
	
	/**
	 * The only constructor overwrites this initial value.
	 */
	private int windAngle = DEFAULT_WIND_ANGLE;
	private boolean windOverThreshold;
	
	/**
	 * Package-private, and no units are given.
	 */
	static final int DEFAULT_WIND_THRESHOLD = 12;	// Units not spec.
	public static final int DEFAULT_WIND_ANGLE = 0;
	public static final int MAX_ANGLE = 180;
	public static final int MIN_ANGLE = -180;
	
	/**
	 * One full turn in degrees, for example -90 + 360 = 270.
	 */
	public static final int ANGLE_CONVERSION = 360;
	
	/**
	 * Azimuth dominant limits for wind angle 
	 */
	public static final int UPPER_AZ_LIMIT = 270;
	public static final int LOWER_AZ_LIMIT = 90;
	
	/**
	 * Construct a WindInfo with a suggested wind angle
	 * value.
	 * 
	 * @param windAngle
	 *            A suggested wind angle. Valid entries are between +180 and
	 *            -180 degrees.
	 */
	
	public WindInfo(int windAngle) {
		// The angle is stored without a range check. isValidWind can test text before it is parsed
		// and passed in.
		this.windAngle = windAngle;
	}
	
	 /**
     * Set the flag indicating whether the wind speed exceeds the threshold
     * value.
     * 
     * @param flag
     *            true if the wind speed is over the threshold.
     */
    public void setWindOverThreshold(boolean flag) {
        windOverThreshold = flag;
    }
    
    /**
     * This method is used to query the flag indicating whether the wind speed
     * exceeds the threshold or not.
     * 
     * @return true if the wind speed is over the threshold.
     */
    public boolean isWindOverThreshold() {
        return windOverThreshold;
    }

	/**
     * Set the angle difference from the suggested optimal wind direction. For
     * example, if the wind blows directly in the direction the user does not
     * want, then the argument to this method should be +/-180 degrees. If the
     * wind direction is along the azimuth direction then the argument to this
     * method should be +/-90 degrees.
     * 
     * @param windAngle
     *            Angle difference from the suggested optimal wind direction
     * @exception IllegalArgumentException
     *                if the given angle value is outside the +/- 180 degree range.
     */
    public void setWindAngle(int windAngle) {
        if (!validWind(windAngle))
            throw new IllegalArgumentException("");
        else
            this.windAngle = windAngle;
    }

    /**
     * Return the wind angle.
     */
    public int getWindAngle() {
        return this.windAngle;
    }
    
    
    /**
     * Returns false for null, non-numeric or out-of-range text. Integer.parseInt throws
     * NumberFormatException on null, so null also lands in the catch. "180" gives true, while
     * "181" and "12.5" give false.
     */
    public static boolean isValidWind(String s) {
        int angle;
        boolean ok = true;

        try {
            angle = Integer.parseInt(s);
            ok = validWind(angle);
        } catch (NumberFormatException e) {
            ok = false;
        }

        return ok;
    }
    
   /**
    * The bounds are inclusive: -180 and 180 are valid, -181 is not.
    */
   private static boolean validWind(int v) {
        boolean ok = true;

        if ((v < MIN_ANGLE) || (v > MAX_ANGLE)) {
            ok = false;
        }

        return ok;
    }
	
	
	
	
}
