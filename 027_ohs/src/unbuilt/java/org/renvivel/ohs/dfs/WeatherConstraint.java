/*
 * Groups weather limits: a minimum and maximum seeing, a sky transparency and a WindInfo, each
 * paired with an enable flag. Both constructors go through the setters.
 */
package org.renvivel.ohs.dfs;

public class WeatherConstraint {
	
	private Seeing minSeeing;
	private Seeing maxSeeing;
	private WindInfo wind;
	private SkyTransparency sky;
	
	private boolean seeingEnable;
	private boolean skyEnable;
	private boolean windEnable;
	
	
	/**
	 * Assigns through the setters, so a subclass that overrides any setter has it run during
	 * construction, before the subclass's own fields are set.
	 */
	public WeatherConstraint (Seeing minSeeing, Seeing maxSeeing, SkyTransparency sky, WindInfo wind, boolean seeingEnable,boolean skyEnable, boolean windEnable) {
		this.setMinSeeing(minSeeing);
		this.setMaxSeeing(maxSeeing);
		this.setWind(wind);
		this.setSky(sky);
		this.setSeeingEnable(seeingEnable);
		this.setSkyEnable(skyEnable);
		this.setWindEnable(windEnable);
	}

	public WeatherConstraint (Seeing minSeeing, Seeing maxSeeing, SkyTransparency sky, WindInfo wind) {
		// The short form enables the seeing and sky checks and leaves wind disabled.
		this(minSeeing,maxSeeing,sky,wind,true,true,false);
	}

	public Seeing getMinSeeing() {
		return minSeeing;
	}

	public void setMinSeeing(Seeing seeing) {
		this.minSeeing = seeing;
	}

	public Seeing getMaxSeeing() {
		return maxSeeing;
	}

	public void setMaxSeeing(Seeing seeing) {
		this.maxSeeing = seeing;
	}
	
	public boolean isSeeingEnable() {
		return seeingEnable;
	}

	public void setSeeingEnable(boolean seeingEnable) {
		this.seeingEnable = seeingEnable;
	}

	public WindInfo getWind() {
		return wind;
	}

	/**
	 * Stores the WindInfo reference itself, so later changes to its angle or threshold flag made
	 * through another holder show up here.
	 */
	public void setWind(WindInfo wind) {
		this.wind = wind;
	}

	public boolean isWindEnable() {
		return windEnable;
	}

	public void setWindEnable(boolean windEnable) {
		this.windEnable = windEnable;
	}
	
	public SkyTransparency getSky() {
		return sky;
	}

	public void setSky(SkyTransparency sky) {
		this.sky = sky;
	}
	
	public boolean isSkyEnable() {
		return skyEnable;
	}

	public void setSkyEnable(boolean skyEnable) {
		this.skyEnable = skyEnable;
	}

	
}
