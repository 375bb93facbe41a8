/*
 * Reads the laser collision settings from a Properties object on every call, so changes to the
 * properties are seen at once. Only the two modes are ever written back. Numbers are parsed and
 * enums looked up each time; a missing key takes a default, and a malformed value throws. The two
 * setters notify the registered PropertyChangeListeners, with the key as property name and the old
 * and new enum values.
 */
package org.renvivel.ohs.lasercollision;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The settings of the laser collision check, read from properties under these keys:
 * TELESCOPE (the telescope this tool observes with), LASER.TELESCOPES (the telescopes that
 * shoot a laser, comma separated), LASER.COLLISION.URL (the laser traffic control service),
 * LASER.COLLISION.CHECK.MODE, LASER.COLLISION.SENSITIVITY.MODE, LASER.COLLISION.NR.OBS (how
 * many rows of the execution sequence are checked), LASER.COLLISION.CHECK.FREQUENCY (the period
 * of a periodic check, milliseconds) and LASER.COLLISION.TIME.BUFFER (minutes ahead a collision
 * is predicted). A change of the check or sensitivity mode is told to the listeners under its
 * key.
 */
public class LaserCollisionConfiguration {

	public static final String TELESCOPE = "TELESCOPE";
	public static final String LASER_TELESCOPES = "LASER.TELESCOPES";
	public static final String URL = "LASER.COLLISION.URL";
	public static final String CHECK_MODE = "LASER.COLLISION.CHECK.MODE";
	public static final String SENSITIVITY_MODE = "LASER.COLLISION.SENSITIVITY.MODE";
	public static final String NR_OBS_TO_CHECK = "LASER.COLLISION.NR.OBS";
	public static final String CHECK_FREQUENCY = "LASER.COLLISION.CHECK.FREQUENCY";
	public static final String TIME_BUFFER = "LASER.COLLISION.TIME.BUFFER";

	/** When collisions are asked for: never, on request, or also periodically. */
	public enum CheckMode {
		OFF, FETCH, FETCH_PERIODIC
	}

	/** Which OBs are checked: those that shoot or are disturbed by a laser, or all of them. */
	public enum SensitivityMode {
		LASER_OBS, ALL_OBS
	}

	/**
	 * Shared by reference with the caller; this class writes only CHECK_MODE and SENSITIVITY_MODE.
	 */
	private final Properties properties;

	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

	public LaserCollisionConfiguration(Properties properties) {
		this.properties = properties;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changes.addPropertyChangeListener(listener);
	}

	public String getTelescope() {
		return properties.getProperty(TELESCOPE, "").trim();
	}

	public List<String> getLaserTelescopes() {
		List<String> telescopes = new ArrayList<String>();
		// Blank entries are dropped, so "A, ,B," gives [A, B] and a missing key gives an empty
		// list.
		for (String telescope : properties.getProperty(LASER_TELESCOPES, "").split(",")) {
			if (telescope.trim().length() > 0) {
				telescopes.add(telescope.trim());
			}
		}
		return telescopes;
	}

	public String getUrl() {
		return properties.getProperty(URL, "").trim();
	}

	public int getNrOBsToCheck() {
		// A missing key gives 0, and text that is not an integer throws NumberFormatException; the
		// two getters below work the same way.
		return Integer.parseInt(properties.getProperty(NR_OBS_TO_CHECK, "0").trim());
	}

	public int getCheckFrequency() {
		return Integer.parseInt(properties.getProperty(CHECK_FREQUENCY, "0").trim());
	}

	public int getTimeBuffer() {
		return Integer.parseInt(properties.getProperty(TIME_BUFFER, "0").trim());
	}

	public CheckMode getCheckMode() {
		// A missing key means OFF. Any value that is not exactly an enum name, for example one in
		// lower case, throws IllegalArgumentException.
		return CheckMode.valueOf(properties.getProperty(CHECK_MODE, CheckMode.OFF.name()).trim());
	}

	public void setCheckMode(CheckMode checkMode) {
		CheckMode old = getCheckMode();
		properties.setProperty(CHECK_MODE, checkMode.name());
		// The old value is read before writing so listeners get both values. PropertyChangeSupport
		// fires nothing when the old and new values are equal.
		changes.firePropertyChange(CHECK_MODE, old, checkMode);
	}

	public SensitivityMode getSensitivityMode() {
		// A missing key means LASER_OBS, so by default only OBs that shoot or are disturbed by a
		// laser are checked.
		return SensitivityMode.valueOf(properties.getProperty(SENSITIVITY_MODE, SensitivityMode.LASER_OBS.name())
				.trim());
	}

	public void setSensitivityMode(SensitivityMode sensitivityMode) {
		SensitivityMode old = getSensitivityMode();
		properties.setProperty(SENSITIVITY_MODE, sensitivityMode.name());
		changes.firePropertyChange(SENSITIVITY_MODE, old, sensitivityMode);
	}
}
