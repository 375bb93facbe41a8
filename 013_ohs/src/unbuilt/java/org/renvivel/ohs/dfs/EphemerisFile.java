/*
 * Serializable holder for an ephemeris file's name and contents. Its getters turn null into an
 * empty string.
 */
package org.renvivel.ohs.dfs;

import java.io.Serializable;

public class EphemerisFile implements Serializable {

	static final long serialVersionUID = -3964774802755879311L;
	private String filename;
	private String fileString;

	public String getFileString() {
		if (fileString == null) {
			return "";
		}
		return fileString;
	}

	public void setFileString(String string) {
		fileString = string;
	}

	public String getFilename() {
		if (filename == null) {
			return "";
		}
		return filename;
	}

	public void setFilename(String string) {
		filename = string;
	}
	/**
	 * Tests the raw field, so null and an empty name both count as no file.
	 */
	public boolean hasEphemerisFile(){
		if (filename != null && filename.length()>0){
			return true;
		}
		return false;
	}
	/**
	 * Compares through the getters, so null and "" match. The parameter type makes this an
	 * overload of Object.equals, and a null argument throws.
	 */
	public boolean equals(EphemerisFile other){
		if (( getFilename().compareTo(other.getFilename()) == 0) 
				&& (getFileString().compareTo(other.getFileString()) == 0)) {
		
			return true;
		}
		return false;
	}

}
