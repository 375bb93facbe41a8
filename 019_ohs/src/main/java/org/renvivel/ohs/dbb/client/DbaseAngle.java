/*
 * Translates between an angle display string and an Integer database value by delegating to an
 * ObjectAdaptor, substituting fixed zero values when the adaptor throws IllegalArgumentException.
 */
package org.renvivel.ohs.dbb.client;

import org.renvivel.ohs.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.docview.datatrans.ObjectAdaptor;

public class DbaseAngle implements DbbDataType {
	private static final String DEFAULT_ANGLE_ = "-00:00:00.000";
        private ObjectAdaptor adaptor_;

	/**
	 * Looks up the adaptor from AdaptorFactory once, at construction.
	 */
	public DbaseAngle(Class c, String s ) {
		adaptor_ = AdaptorFactory.getAdaptor( c,s );
	}

        public DbaseAngle( ObjectAdaptor msa ) {
                adaptor_ = msa;
        }
	public int getDataTypeLength() {
		// Thirteen characters, the width of a signed angle with milliseconds.
		return DEFAULT_ANGLE_.length();
	}


	public Class getDataType() {
		return String.class;
	}

	public Class getDatabaseType() {
		return Integer.class;
	}

	public String fromDatabaseData(Object o) {
	    try {
                return adaptor_.fromMetaLevelObject(o);
            }catch(IllegalArgumentException e) {
                // The leading space fills the sign position, so the fallback keeps the default
                // width.
                return " 00:00:00.000";
            }
	}

	public Object toDatabaseData(String o) {
            try{
                return adaptor_.toMetaLevelObject( o );
            }catch( IllegalArgumentException e ) {
                return new Integer( 0 );
            }
	}
}
