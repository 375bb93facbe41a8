/*
 * Serializable holder of an ephemeris file's name and its contents as a string.
 */
package org.renvivel.ohs.dfs;

import java.io.Serializable;

public class EphemerisFile implements Serializable  {

	static final long serialVersionUID = -3964774802755879311L;
	private String filename;
	private String fileString;

	public String getFileString() {
		return fileString;
	}
	public void setFileString(String v) {
		fileString = v;
	}

	public String getFilename() {
		return filename;
	}
	public void setFilename(String val) {
		filename = val;
	}

	/**
	 * Only the name is tested, so a null or empty name counts as no file even when fileString
	 * holds text.
	 */
	public boolean hasEphemerisFile() {
		boolean b = false;
		if ((filename != null) && (filename.length() > 0)) {
			b = true;
		}
		return b;
	}
}
