package org.renvivel.ohs.dfs.phase2;

/**
 * Groups the seeing, sky, wind, ATM and PWV constraints, each paired with its own enable flag. A
 * stored value with its flag off is kept but marked disabled.
 */
public class WeatherConstraint {
	/**
	 * class variables
	 */
	private Seeing minSeeing;
	private WindInfo wind;
	private SkyTransparency sky;
	private boolean seeingEnable;
	private boolean skyEnable;
	private boolean windEnable;
	private boolean atmEnabled;
	private boolean pwvEnabled;
	private ATM atm;
	private Pwv pwv;
	private Seeing maxSeeing;
	private boolean seeingMaxEnable;
	
	/**
	 * sets the atmConstraint enabled/disabled flag
	 * @param atmEnabled flag for atmConstraint
	 */
	private void setAtmEnabled(boolean atmEnabled) {
		this.atmEnabled = atmEnabled;
	}

	/**
	 * sets the Pwv constraint enabled/disabled flag
	 * @param pwvEnabled flag for PwvConstraint
	 */
	private void setPwvEnabled(boolean pwvEnabled) {
		this.pwvEnabled = pwvEnabled;
	}

	/**
	 * sets the atmConstraint
	 * 
	 * @param atm
	 *            the atmConstraint to be set
	 */
	private void setAtm(ATM atm) {
		this.atm = atm;
	}

	/**
	 * sets the pwvConstraint
	 * 
	 * @param pwv
	 *            the pwvConstraint to be set
	 */
	private void setPwv(Pwv pwv) {
		this.pwv = pwv;
	}

	/*
	 * get the constraint
	 * @return the ATM constraint 
	 */
	public ATM getAtm() {
		return this.atm;
	}

	
	/**
	 * The arguments go straight into the fields with no checking, so any of the constraint objects
	 * may be null. Sky is passed second but stored after wind, ATM and PWV; the order has no
	 * effect because each setter writes only its own field.
	 */
	public WeatherConstraint(Seeing minSeeing, SkyTransparency sky, WindInfo wind,		
			ATM atm, 
			Pwv pwv, 			
			boolean seeingEnable, boolean skyEnable, boolean windEnable, 
			boolean atmEnabled, 
			boolean pwvEnabled) {
		setMinSeeing(minSeeing);
		setWind(wind);
		setAtm(atm);
		setPwv(pwv);

		setSky(sky);
		setSeeingEnable(seeingEnable);
		setSkyEnable(skyEnable);
		setWindEnable(windEnable);
		setAtmEnabled(atmEnabled);
		setPwvEnabled(pwvEnabled);
	}
	
	/**
	 * Constructor with both seeing limits, the minimum and the maximum, each with its own enable
	 * flag.
	 */
	public WeatherConstraint(Seeing minSeeing, Seeing maxSeeing, SkyTransparency sky,
			WindInfo wind, ATM atm, Pwv pwv, boolean seeingEnable, boolean seeingMaxEnable,
			boolean skyEnable, boolean windEnable, boolean atmEnabled, boolean pwvEnabled) {
		this(minSeeing, sky, wind, atm, pwv, seeingEnable, skyEnable, windEnable, atmEnabled,
				pwvEnabled);
		this.maxSeeing = maxSeeing;
		this.seeingMaxEnable = seeingMaxEnable;
	}

	/**
	 * @return the maximum seeing (arcsec)
	 */
	public Seeing getMaxSeeing() {
		return maxSeeing;
	}

	/**
	 * @return whether the maximum seeing is a constraint
	 */
	public boolean isSeeingMaxEnable() {
		return seeingMaxEnable;
	}

	/**
	 * constructor; wind disabled, all other constraints enabled
	 * 
	 * @param minSeeing
	 * @param sky
	 * @param atm
	 * @param pwv
	 * @param wind
	 */
	public WeatherConstraint(
			Seeing minSeeing, 
			SkyTransparency sky, 
			ATM atm, 
			Pwv pwv,	
			WindInfo wind) {
		// Wind is the only constraint disabled by default. The wind object is still stored, so it
		// can be switched on later with setWindEnable without passing it in again.
		this(minSeeing, sky, wind, atm, pwv, true, true, false, true, true);
	}


	/**
	 * get the minimunm seeing (arcsec)
	 * 
	 * @return the minimum seeing
	 */
	public Seeing getMinSeeing() {
		return minSeeing;
	}

	/**
	 * sets the minimum seeing
	 * 
	 * @param seeing
	 *            the mimimum seeing
	 */
	public void setMinSeeing(Seeing seeing) {
		this.minSeeing = seeing;
	}

	/**
	 * get the seeingEnable flag
	 * 
	 * @return the seeingEnable flag
	 */
	public boolean isSeeingEnable() {
		return seeingEnable;
	}

	/**
	 * sets the seeingEnable flag
	 * 
	 * @param seeingEnable
	 *            the seeingEnable flag
	 */
	public void setSeeingEnable(boolean seeingEnable) {
		this.seeingEnable = seeingEnable;
	}

	/**
	 * return the WindInfo
	 * 
	 * @return info
	 */
	public WindInfo getWind() {
		return wind;
	}

	/**
	 * sets the WindInfo
	 * 
	 * @param wind
	 *            the windinfo
	 */
	public void setWind(WindInfo wind) {
		this.wind = wind;
	}

	/**
	 * get the windEnable flag
	 * 
	 * @return the windEnable flag
	 */
	public boolean isWindEnable() {
		return windEnable;
	}

	/**
	 * sets the windEnable flag
	 * 
	 * @param windEnable
	 *            the windEnable flag
	 */
	public void setWindEnable(boolean windEnable) {
		this.windEnable = windEnable;
	}

	/**
	 * get the sky condition (transparency)
	 * 
	 * @return the Sky transparency
	 */
	public SkyTransparency getSky() {
		return sky;
	}

	/**
	 * sets the sky transparency
	 * 
	 * @param sky
	 *            the sky transparency
	 */
	public void setSky(SkyTransparency sky) {
		this.sky = sky;
	}

	/**
	 * get the skyEnable flag
	 * 
	 * @return the skyEnable flag
	 */
	public boolean isSkyEnable() {
		return skyEnable;
	}

	/**
	 * sets the skyEnable flag
	 * 
	 * @param skyConditionEnable
	 *            the skyEnable flag
	 */
	public void setSkyEnable(boolean skyConditionEnable) {
		this.skyEnable = skyConditionEnable;
	}

	/**
	 * get the ATM enable flag
	 * 
	 * @return the atmEnable flag
	 */
	public boolean isAtmEnabled() {
		return atmEnabled;
	}

	/**
	 * get the PWV enable flag
	 * 
	 * @return the pwvEnable flag
	 */
	public boolean isPwvEnabled() {
		return pwvEnabled;
	}

	/**
	 * return the PWV constraint
	 * @return {@link Pwv} object
	 */
	public Pwv getPwv() {
		return pwv;
	}
}
