/*
 * Parses a field's text as a YYYY-MM-DD date with optional time parts into a non-lenient Calendar.
 * It then checks the date against optional lower and upper bounds and returns it as a full
 * date-time string. Bounds come either from fixed strings given at construction or from two other
 * text fields, and validate re-reads those fields on every call so the range follows their current
 * contents. parseIsoDate does the splitting and field checks, checkMinMax guards the bounds, and
 * checkRange compares the date and builds the message.
 */
package alma.obops.mvc.verifiers;

import alma.obops.mvc.Editor;
import alma.obops.mvc.OutOfRangeException;
import alma.obops.mvc.examples.support.Convert;

import java.util.Calendar;

import javax.swing.JTextField;

/*
	Verifies that the text represents a date in the ISO format: YYYY-MM-DD HH:MM:SS.MMM
	The actual restriction is YYYY-MM-DD [HH:MM:SS.MMM], which means:
		1) Years, months and days are mandatory, and individually stored in integers.
		2) Hours, minutes, seconds and milliseconds are optional, but must appear in this order,
		   i.e. you can have hours only or hours and minutes.
		3) If the date includes seconds, they are split between seconds and milliseconds:
		   23:55:58.008 will be saved as 23:55:58 and 8 milliseconds.
*/
public class ISODateVerifier extends Verifier {
	/**
	 * A null bound leaves that side open; when both are null, validate skips the range check.
	 */
	protected Calendar min = null;
	protected Calendar max = null;

	protected boolean incMin = true;
	protected boolean incMax = true;

	/**
	 * When set, these fields supply the bounds at each validation and overwrite min and max.
	 */
	private JTextField minTF = null;
	private JTextField maxTF = null;
	
	private static final String FORMATERROR = "Format must be YYYY-MM-DD [hh:mm:ss.mmm]";

	public ISODateVerifier (Editor ed, JTextField w) {
		super(ed, w);
	}

	public ISODateVerifier (Editor ed, JTextField w, String min, String max) {
		this(ed, w, min, max, true, true);
	}
	
	public ISODateVerifier (Editor ed, JTextField w, JTextField min, JTextField max) {
		this(ed, w, min, max, true, true);
	}
	
	public ISODateVerifier (Editor ed, JTextField w, JTextField min, JTextField max, boolean incMin, boolean incMax) {
		this(ed, w);
		Calendar minCal = null;
		Calendar maxCal = null;
		// The bounds are read from the fields' text here too, so a reversed range already fails at
		// construction.
		if (min != null) minCal = Convert.convertToCalendar(min.getText());
		if (max != null) maxCal = Convert.convertToCalendar(max.getText());
		checkMinMax(minCal, maxCal);

		this.min = minCal;
		this.max = maxCal;
		this.incMin = incMin;
		this.incMax = incMax;
		this.minTF = min;
		this.maxTF = max;
	}
	
	public ISODateVerifier (Editor ed, JTextField w, String min, String max, boolean incMin, boolean incMax) {
		this(ed, w);

		Calendar minCal = null;
		Calendar maxCal = null;
		if (min != null) minCal = Convert.convertToCalendar(min);
		if (max != null) maxCal = Convert.convertToCalendar(max);
		checkMinMax(minCal, maxCal);

		this.min = minCal;
		this.max = maxCal;
		this.incMin = incMin;
		this.incMax = incMax;
	}
	
	public Object validate(JTextField w) throws OutOfRangeException, NumberFormatException {
		Calendar minCal = null;
		Calendar maxCal = null;
		
		Calendar cal = parseIsoDate(w.getText());

		if (minTF != null || maxTF != null) {
			if (minTF != null) minCal = Convert.convertToCalendar(minTF.getText());
			if (maxTF != null) maxCal = Convert.convertToCalendar(maxTF.getText());
			checkMinMax(minCal, maxCal);
			min = minCal;
			max = maxCal;
		}
		
		// checkRange needs at least one non-null bound, which this test guarantees.
		if (min != null || max != null)
			checkRange(cal, min, max, incMin, incMax);

		// Input 2020-01-02 10:20 comes back as 2020-01-02 10:20:00.000.
		return String.format("%tF %tT.%tL", cal, cal, cal);
	}
	
	public static Calendar parseIsoDate(Object o) throws NumberFormatException, IllegalArgumentException {
		String s = o.toString();
		
		// In clock time, or better in Calendar terms:
		int year = 0;
		int month = 0;
		int day = 0;
		int hour = 0;
		int minute = 0;
		int second = 0;
		float fracsecond = 0;
		int millisecond = 0;
		int dummyInt = 0;

		// Splitting on space, colon and dash gives 3 to 6 tokens. Fewer than 3 makes the indexing
		// below throw, and verify reports that like any other error.
		String[] dateTokens = s.split("[ :-]");

		year = new Integer(dateTokens[0]);
		month = new Integer(dateTokens[1]);
		day = new Integer(dateTokens[2]);

		// Month goes from 0 to 11
		switch (month) {
			case 1 :
				month = 0;
				break;
			case 2 :
				month = 1;
				break;
			case 3 :
				month = 2;
				break;
			case 4 :
				month = 3;
				break;
			case 5 :
				month = 4;
				break;
			case 6 :
				month = 5;
				break;
			case 7 :
				month = 6;
				break;
			case 8 :
				month = 7;
				break;
			case 9 :
				month = 8;
				break;
			case 10 :
				month = 9;
				break;
			case 11 :
				month = 10;
				break;
			case 12 :
				month = 11;
				break;
		}

		// The switch is deliberately without breaks
		switch (6 - dateTokens.length) {
			// All time fields are present
			default :
				// Six or more tokens land here, because 6 - length is zero or negative; tokens
				// past the sixth are ignored.
				fracsecond = new Float(dateTokens[5]);

				// Split the fractional seconds into whole seconds and milliseconds
				second = (int)fracsecond;
				// Rounding absorbs float error, so 58.008 gives second 58 and millisecond 8, not
				// 7.
				millisecond = Math.round((fracsecond - second) * 1000);
			// Five tokens enter here and set minute and hour; four enter at case 2 and set hour
			// only; three leave every time field at zero.
			case 1 :
				minute = new Integer(dateTokens[4]);
			case 2 :
				hour = new Integer(dateTokens[3]);
			case 3 :
		}

		Calendar cal = Calendar.getInstance();
		cal.setLenient(false); // To do validation based on the month length
		cal.set(year, month, day, hour, minute, second);
		cal.set(Calendar.MILLISECOND, millisecond);

		// With leniency off, Calendar checks fields only when it computes them, so reading each
		// field makes a date such as 2021-02-30 throw here. The message is then rewrapped with the
		// expected format.
		try {
			for (int i=0; i<Calendar.FIELD_COUNT; i++) {
				dummyInt = cal.get(i);
			}
			return cal;
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Invalid field (" + e.getMessage() + "). Required format is YYYY-MM-DD [hh:mm:ss.mmm]");
		}
	}

	/**
	 * Unlike the double check in Verifier, equal bounds are rejected here as well.
	 */
	protected static void checkMinMax(Calendar minCal, Calendar maxCal) {
		if (minCal != null && maxCal != null && maxCal.compareTo(minCal) <= 0) {
			throw new IllegalArgumentException("Invalid range, max=" + maxCal + " smaller than min=" + minCal);
		}		
	}

	/**
	 * The caller must pass at least one non-null bound. minCheck and maxCheck are positive when
	 * the date lies strictly inside that bound and zero when it equals it, so the inclusive flags
	 * pick between >= 0 and > 0.
	 */
	public static void checkRange(Calendar cal, Calendar minCal, Calendar maxCal, boolean incMin, boolean incMax)
		throws OutOfRangeException {

		int minCheck = -1;
		int maxCheck = -1;
		boolean inRange = false;

		if (minCal == null) {
			maxCheck = maxCal.compareTo(cal);
			if (incMax)
				inRange = (maxCheck >= 0);
			else
				inRange = (maxCheck > 0);
		}
		else if (maxCal == null) {
			minCheck = cal.compareTo(minCal);
			if (incMin)
				inRange = (minCheck >= 0);
			else
				inRange = (minCheck > 0);
		}
		else {
			minCheck = cal.compareTo(minCal);
			maxCheck = maxCal.compareTo(cal);
			if (incMin && incMax)
				inRange = (minCheck >= 0 && maxCheck >= 0);
			else if (incMin && !incMax)
				inRange = (minCheck >= 0 && maxCheck > 0);
			else if (!incMin && incMax)
				inRange = (minCheck > 0 && maxCheck >= 0);
			else
				inRange = (minCheck > 0 && maxCheck > 0);
		}
			
		// With only an inclusive max of 2020-01-01 00:00:00.000, the message reads: Value must be
		// before 2020-01-01 00:00:00.000 (included).
		if (!inRange) {
			StringBuffer b = new StringBuffer();
			b.append("Value must be ");
			if (minCal != null && maxCal != null) {
				b.append("between ").append(String.format("%tF %tT.%tL", minCal, minCal, minCal))
				 .append(incMin ? " (" : " (not ").append("included) and ")
				 .append(String.format("%tF %tT.%tL", maxCal, maxCal, maxCal)).append(incMax ? " (" : " (not ")
				 .append("included)");
			}
			else if (minCal == null)
				b.append("before ").append(String.format("%tF %tT.%tL", maxCal, maxCal, maxCal))
				 .append(incMax ? " (" : " (not ").append("included)");
			else if (maxCal == null)
				b.append("after ").append(String.format("%tF %tT.%tL", minCal, minCal, minCal))
				 .append(incMin ? " (" : " (not ").append("included)");
			throw new OutOfRangeException(b.toString());			
		}
	}
}
