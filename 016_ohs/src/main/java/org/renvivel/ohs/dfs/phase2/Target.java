package org.renvivel.ohs.dfs.phase2;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

/**
 * The target of an observation block: its position (right ascension and declination), equinox and
 * epoch. The object classes a target may be given, and their tooltips, are read once by the
 * application (the OT, P2PP's OB editor) and kept for all targets.
 */
public class Target extends BusinessObject {

	static final long serialVersionUID = 1L;

	private static String[] objectClassValues_ = new String[0];

	private static String[] objectClassTooltips_ = new String[0];

	private int ra_ = 0;

	private int dec_ = 0;

	private String equinox_ = "2000";

	private float epoch_ = 2000.0f;

	public Target() {
	}

	public static void setObjectClassValues(String[] newValues) {
		objectClassValues_ = newValues;
	}

	public static String[] getObjectClassValues() {
		return objectClassValues_;
	}

	public static void setObjectClassTooltips(String[] newValues) {
		objectClassTooltips_ = newValues;
	}

	public static String[] getObjectClassTooltips() {
		return objectClassTooltips_;
	}

	public void setRA(int newValue) {
		ra_ = newValue;
		firePropertyChangeEvent();
	}

	public int getRA() {
		return ra_;
	}

	public void setDeclination(int newValue) {
		dec_ = newValue;
		firePropertyChangeEvent();
	}

	public int getDeclination() {
		return dec_;
	}

	public void setEquinox(String newValue) {
		equinox_ = newValue;
		firePropertyChangeEvent();
	}

	public String getEquinox() {
		return equinox_;
	}

	public void setEpoch(float newValue) {
		epoch_ = newValue;
		firePropertyChangeEvent();
	}

	public float getEpoch() {
		return epoch_;
	}

	@Override
	public Object accept(BusinessVisitor visitor, Object arg) {
		return visitor.visit(this, arg);
	}
}
