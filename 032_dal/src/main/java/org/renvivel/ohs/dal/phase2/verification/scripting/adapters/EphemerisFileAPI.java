/*
 * Declares script access to an ephemeris file's name and raw data.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

public interface EphemerisFileAPI {
    String getFileName();
	String getFileData() ;
}
