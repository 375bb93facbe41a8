package alma.obops.mvc.examples.scheditem;

/**
 * A very simple data structure to represent a schedblock.
 *
 */
public class SchedItem {

	/**
	 * Note that these strings are allowed to go out on a UI, therefore they must
	 * get set in string tables.
	 * I18N@CHECK how do we really evolve this to make sure that we don't hardcode?
	 */
	private static final String[] obsModes = { "Service", "Visitor" };

	private double duration;
	private String obsMode;
	private String unit;
	
	public SchedItem(double duration, String obsMode, String unit) {
		this.duration = duration;
		this.obsMode = obsMode;
		this.unit = unit;
	}

	// The conversion factor applied to the duration when switching to the given mode.
	public static double conversionFactor(String mode) {
		// Only the exact string "Visitor" scales by 0.1; every other mode scales by 10, so 10.0
		// Hours becomes 1.0 Nights and 1.0 Nights becomes 10.0 Hours. A null mode throws
		// NullPointerException.
		if (mode.equals("Visitor")) return 0.1;
		return 10.0;	
	}
	
	public static String getUnit(String mode) {
		// Same rule as conversionFactor: only "Visitor" maps to Nights, anything else to Hours.
		if (mode.equals("Visitor")) return "Nights";
		return "Hours";
	}
	
	/**
	 * @return the duration
	 */
	public double getDuration() {
		return duration;
	}
	/**
	 * @return the mode
	 */
	public String getObsMode() {
		return obsMode;
	}
	
	/**
	 * @return the unit
	 */
	public String getUnit() {
		return unit;
	}
	
	public void setDuration(double d) {
		duration = d;
	}

	public void setObsMode(String string) {
		obsMode = string;
	}

	public void setUnit(String string) {
		unit = string;
	}

	@Override
	public String toString() {
		String s = "[" + getObsMode() + ", " + getDuration() + " " + getUnit() + "]";
		return s;
	}
	
	

	/**
	 * @return the modes
	 */
	public static String[] getObsModes() {
		// The shared array itself is returned, so a caller that writes into it changes the modes
		// for every user.
		return obsModes;
	}

}
