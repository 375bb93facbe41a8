/*
 * Validates sky transparency codes and converts them between short phase-1 codes, stored codes and
 * display labels. validSkyTransparencyViewArray and skyTransparencyDbRange are matched by
 * position, so the i-th label maps to the i-th stored code, and reordering either array changes
 * every conversion. An instance holds one stored code, checked in its constructor. The enum pairs
 * each phase-1 code with its stored code.
 */
package org.renvivel.ohs.dfs.phase2;

public class SkyTransparency {

	public enum SkyTransConvEnum {
		
		PHO("PHO","1PHO"),
		CLR("CLR", "2CLR"),
		THN("THN","3THN"),
		THK("THK","4THK");

		private String skPhase1Value;
		private String skPhase2Value;
		

		
		private SkyTransConvEnum(String type, String value){
			this.setSkPhase1Value(type);
			this.setSkPhase2Value(value);

		}


		
		public String getSkPhase1Value() {
			return skPhase1Value;
		}


		public void setSkPhase1Value(String skPhase1Value) {
			this.skPhase1Value = skPhase1Value;
		}


		public String getSkPhase2Value() {
			return skPhase2Value;
		}


		public void setSkPhase2Value(String skPhase2Value) {
			this.skPhase2Value = skPhase2Value;
		}
		
		
		/**
		 * Exact, case-sensitive search; returns null for an unknown or null code, so "CLR" gives
		 * CLR but "clr" gives null.
		 */
		public static SkyTransConvEnum getObjByPhase1Value(String phase1Value) {
			for (SkyTransConvEnum value : values()) {
				if (value.getSkPhase1Value().equals(phase1Value)) {
					return value;
				}
			}
			return null;
		}
		
		/**
		 * Same search as getObjByPhase1Value, returning only whether a match exists.
		 */
		public static boolean  isValidPhase1SkyTrans(String skyTransPhase1Value){
			for (SkyTransConvEnum value : values()) {
				if(value.getSkPhase1Value().equals(skyTransPhase1Value)){
					return true;
				}
			}
			return false;
		}
		
		
	}
	

	private String sky_ = null;

	public final static String PHOTOMETRIC_VIEW = "Photometric";
	public final static String CLEAR_VIEW = "Clear";
	public final static String THIN_CIRRUS_VIEW = "Variable, thin cirrus";
	public final static String THICK_CIRRUS_VIEW = "Variable, thick cirrus";

	public final static String[] validSkyTransparencyViewArray = {
			PHOTOMETRIC_VIEW, CLEAR_VIEW, THIN_CIRRUS_VIEW, THICK_CIRRUS_VIEW };

	public final static String[] validSkyTransparencyArray = { "1PHO",
			"2CLR", "3THN", "4THK" };
	public final static String PHOTOMETRIC = "1PHO";
	public final static String CLEAR = "2CLR";
	public final static String THIN_CLOUDS = "3THN";
	public final static String THIK_CLOUDS = "4THK";

	public final static String[] skyTransparencyDbRange = { PHOTOMETRIC, CLEAR,
			THIN_CLOUDS, THIK_CLOUDS };

	public static boolean isValidSky(final String skyTransp) {
		boolean result = false;
		if (getIndexSky(skyTransp) >= 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Exact, case-sensitive linear search that returns -1 when nothing matches, including for
	 * null. "3THN" gives 2, and "3thn" gives -1.
	 */
	public static int getIndexSky(final String skyTransp) {
		int index = -1;
		for (int i = 0; i < skyTransparencyDbRange.length; i++) {
			if (skyTransparencyDbRange[i].equals(skyTransp)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/** Creates a new instance of SkyTransparency */
	public SkyTransparency(final String sky) {
		// Only the four stored codes are accepted; a phase-1 code such as "CLR" throws
		// IllegalArgumentException with the rejected value.
		if ( isValidSky( sky )) {
			sky_ = sky;
		}
		else {
			throw new IllegalArgumentException("The sky transparency is not valid:" + sky);
		}
	}

	/** Returns the SkyTransparency */
	public String get() {
		return this.sky_;
	}

	/**
	 * Maps a display label to its stored code by shared index, so "Clear" gives "2CLR"; an unknown
	 * label gives null.
	 */
	public static String toDbSkyTransparency(final String viewValue) {

		for (int i = 0; i < validSkyTransparencyViewArray.length; i++) {
			if (validSkyTransparencyViewArray[i].equals(viewValue)) {
				return skyTransparencyDbRange[i];
			}
		}
		return null;
	}

	/**
	 * Unlike toDbSkyTransparency, an unknown code yields an empty string, not null. "4THK" gives
	 * "Variable, thick cirrus".
	 */
	public static String userViewFromDb(final String sky) {

		String userValue = "";
		final int index = getIndexSky(sky);
		if (index >= 0) {
			userValue = validSkyTransparencyViewArray[index];
		}
		return userValue;
	}

}
