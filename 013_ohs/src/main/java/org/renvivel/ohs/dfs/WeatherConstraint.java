package org.renvivel.ohs.dfs;

/**
 *	This class represents a weather constraint. A weather constraint is 
 *	composed of 3 values detailing the seeing, sky transparency and 
 *	strehl ratio conditions that must be met for this constraint to be satisfied.
 */
public class WeatherConstraint {
	
	private Seeing seeing;
	private SkyTransparency sky;
	private StrehlRatio strehlRatio;
	
	private boolean seeingEnable;
	private boolean skyEnable;
	private boolean strehlRatioEnable;

	private Seeing minSeeing;
	private Seeing maxSeeing;
	private WindInfo wind;
	private boolean windEnable;
		
	/**
	 * Each value and its enable flag are stored independently. A disabled condition keeps its
	 * value, and nothing here rejects a null value.
	 */
	public WeatherConstraint(Seeing seeing, SkyTransparency sky,
			StrehlRatio strehlRatio, boolean seeingEnable, boolean skyEnable,
			boolean strehlRatioEnable) {
		
		// Assignment goes through the setters, so a subclass overriding one of them has that
		// override run during construction, before the subclass's own fields are initialised.
		setSeeing(seeing);
		setSky(sky);
		setStrehlRatio(strehlRatio);
		setSeeingEnable(seeingEnable);
		setSkyEnable(skyEnable);
		setStrehlRatioEnable(strehlRatioEnable);
	}

	/**
	 * Shorthand that enables all three conditions.
	 */
	public WeatherConstraint(Seeing seeing, SkyTransparency sky,
			StrehlRatio strehlRatio) {
		this(seeing, sky, strehlRatio, true, true, true);
	}
	
	/**
	 * A seeing range, sky transparency and wind, each with its enable flag.
	 */
	public WeatherConstraint(Seeing minSeeing, Seeing maxSeeing, SkyTransparency sky,
			WindInfo wind, boolean seeingEnable, boolean skyEnable, boolean windEnable) {
		setMinSeeing(minSeeing);
		setMaxSeeing(maxSeeing);
		setSky(sky);
		setWind(wind);
		setSeeingEnable(seeingEnable);
		setSkyEnable(skyEnable);
		setWindEnable(windEnable);
	}

	/**
	 * Shorthand that enables the seeing and sky conditions, not the wind.
	 */
	public WeatherConstraint(Seeing minSeeing, Seeing maxSeeing, SkyTransparency sky,
			WindInfo wind) {
		this(minSeeing, maxSeeing, sky, wind, true, true, false);
	}

	public Seeing getMinSeeing() {
		return this.minSeeing;
	}

	public void setMinSeeing(Seeing minSeeing) {
		this.minSeeing = minSeeing;
	}

	public Seeing getMaxSeeing() {
		return this.maxSeeing;
	}

	public void setMaxSeeing(Seeing maxSeeing) {
		this.maxSeeing = maxSeeing;
	}

	public WindInfo getWind() {
		return this.wind;
	}

	public void setWind(WindInfo wind) {
		this.wind = wind;
	}

	public boolean isWindEnable() {
		return this.windEnable;
	}

	public void setWindEnable(boolean windEnable) {
		this.windEnable = windEnable;
	}

	/**
	 * @return Returns the seeing.
	 */
	public Seeing getSeeing() {
		return this.seeing;
	}
	
	/**
	 * @param seeing The seeing to set.
	 */
	public void setSeeing(Seeing seeing) {
		this.seeing = seeing;
	}
	
	/**
	 * @return Returns the seeingEnable.
	 */
	public boolean isSeeingEnable() {
		return this.seeingEnable;
	}
	
	/**
	 * @param seeingEnable The seeingEnable to set.
	 */
	public void setSeeingEnable(boolean seeingEnable) {
		this.seeingEnable = seeingEnable;
	}
	
	/**
	 * @return Returns the sky.
	 */
	public SkyTransparency getSky() {
		return this.sky;
	}
	
	/**
	 * @param sky The sky to set.
	 */
	public void setSky(SkyTransparency sky) {
		this.sky = sky;
	}
	
	/**
	 * @return Returns the skyEnable.
	 */
	public boolean isSkyEnable() {
		return this.skyEnable;
	}
	
	/**
	 * @param skyEnable The skyEnable to set.
	 */
	public void setSkyEnable(boolean skyEnable) {
		this.skyEnable = skyEnable;
	}
	
	/**
	 * @return Returns the strehlRatio.
	 */
	public StrehlRatio getStrehlRatio() {
		return this.strehlRatio;
	}
	
	/**
	 * @param strehlRatio The strehlRatio to set.
	 */
	public void setStrehlRatio(StrehlRatio strehlRatio) {
		this.strehlRatio = strehlRatio;
	}
	
	/**
	 * @return Returns the strehlRatioEnable.
	 */
	public boolean isStrehlRatioEnable() {
		return this.strehlRatioEnable;
	}
	
	/**
	 * @param strehlRatioEnable The strehlRatioEnable to set.
	 */
	public void setStrehlRatioEnable(boolean strehlRatioEnable) {
		this.strehlRatioEnable = strehlRatioEnable;
	}
	
}
