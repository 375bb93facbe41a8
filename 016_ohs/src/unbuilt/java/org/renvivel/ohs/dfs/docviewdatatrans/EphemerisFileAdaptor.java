/*
 * Shows an ephemeris file by its file name only; typed text is never converted back, since
 * toMetaLevelObject returns null.
 */
package org.renvivel.ohs.dfs.docviewdatatrans;

import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.dfs.phase2.EphemerisFile;

public class EphemerisFileAdaptor extends ObjAdaptor {

	public EphemerisFileAdaptor( ) {
		super( EphemerisFile.class );
	}

	public String fromMetaLevelObject( Object obj ) {
		EphemerisFile ephfile = ( EphemerisFile ) obj;
		return ephfile.getFilename( );
	}

	public Object toMetaLevelObject( String obj ) {
		return null;
	}

}
