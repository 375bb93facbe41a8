package org.renvivel.ohs.dbb.client;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * An implementation of {@link DbbDataType} to convert between
 * the dates used by the STARCAT database (seconds counted from an
 * epoch offset from the Unix one), and formatted date strings.
 */

public class StarcatDate implements DbbDataType {
	
	/**
	 * Seconds between the Unix epoch and the STARCAT epoch; a STARCAT value of 0 formats as the
	 * date that many seconds after 1970.
	 */
	static final long STARCAT_TO_UNIX_OFFSET = 315532800L;
	
	static DateFormat dateFmt =
					DateFormat.getDateInstance(DateFormat.MEDIUM);

	private static final String DEFAULT_ = "------------------";
	
	// Convert a STARCAT number of seconds to a Java date.
	private Date fromStarcatDate(long l) {

		// Adds the offset before scaling to milliseconds; the sum is a long, so the multiplication
		// does not overflow for int input.
		return new Date( (l + STARCAT_TO_UNIX_OFFSET) * 1000 );

	}
	
	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dbb.client.DbbDataType#getDataTypeLength()
	 */
	public int getDataTypeLength() {
		return DEFAULT_.length();
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dbb.client.DbbDataType#getDataType()
	 */
	public Class getDataType() {
		return String.class;
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dbb.client.DbbDataType#getDatabaseType()
	 */
	public Class getDatabaseType() {
		return Integer.class;
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dbb.client.DbbDataType#fromDatabaseData(java.lang.Object)
	 */
	public String fromDatabaseData(Object data) {
		Integer i = (Integer)data;
		// Formats with the default-locale MEDIUM date style, so the text depends on the running
		// locale.
		// The shared DateFormat is not thread-safe, so access to it is serialized.
		synchronized (StarcatDate.class) {
			return dateFmt.format(fromStarcatDate(i.longValue()));
		}
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dbb.client.DbbDataType#toDatabaseData(java.lang.String)
	 */
	public Object toDatabaseData(String str) {
		
		long secs = 0;
		if (str != null ) {
			str = str.trim();
        try {
			// Parsed dates are whole days, so the result is the day's start minus the offset; an
			// unparsable string is rejected with an IllegalArgumentException.
			synchronized (StarcatDate.class) {
				secs = (dateFmt.parse(str)).getTime()/1000 - STARCAT_TO_UNIX_OFFSET;
			}
        } catch (ParseException e) {
			throw new IllegalArgumentException("Unparsable date: " + str);
        }
        }
			
		// Returns a Long although getDatabaseType declares Integer.
		return new Long(secs);
	}

}
