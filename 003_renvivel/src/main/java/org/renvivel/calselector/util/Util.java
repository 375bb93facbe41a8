/*
 * Collects stateless static helpers for the calibration selector. convertToOCAFiles turns IST
 * rows, given as maps, into OCA files using column metadata; column finds each value and
 * toCardValue normalises it into a card value. The date helpers all parse and format through
 * isoFormat in UTC: extractDate gives the night of a file, fromTplStart parses a template start,
 * and fromMjd converts a modified Julian date. The remaining helpers read an AB's text, split a
 * data product id, report selections that fell short, and configure log4j.
 */
package org.renvivel.calselector.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.PropertyConfigurator;
import org.renvivel.calselector.domain.ColumnMetadata;
import org.renvivel.oca.backend.AssociationBlock;
import org.renvivel.oca.backend.SelectionBlock;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.UndefinedFITSValue;

/**
 * Helpers of the calibration selector: OCA files from IST rows, the messages of an
 * association block, dates from data product ids, MJD and TPL.START values.
 */
public class Util {

	/** Milliseconds from the start of MJD (1858-11-17 00:00 UTC) to the Java epoch. */
	private static final long MJD_EPOCH_MILLIS = -3506716800000L;

	/**
	 * Used both to turn MJD days into milliseconds and as the unit extractDate floors times to.
	 */
	private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

	/** A night runs from noon to noon: its frames are dated 12 hours back. */
	private static final long NIGHT_SHIFT_MILLIS = 12L * 60 * 60 * 1000;

	/** The keyword whose column holds the data product id. */
	private static final String ARCFILE = "ARCFILE";

	/** The ISO time stamp in a data product id or file name, e.g. 2004-01-01T01:02:03. */
	private static final Pattern TIMESTAMP = Pattern
			.compile("(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})");

	/** A RAWFILE line of an AB whose frame category is a science one. */
	private static final Pattern SCIENCE_RAWFILE = Pattern.compile(
			"^RAWFILE[\t ]+\\S+[\t ]+\\S*SCI\\S*[\t ]*$", Pattern.MULTILINE);

	/**
	 * Only static helpers; never instantiated.
	 */
	private Util() {
	}

	/**
	 * Configures log4j from a properties resource on the class path.
	 */
	public static void configureFromResource(String resource) {
		// Class.getResource resolves a name without a leading slash against this class's package,
		// so pass an absolute path such as /log4j.properties for a root resource.
		URL url = Util.class.getResource(resource);
		if (url == null) {
			throw new IllegalArgumentException("Resource not found: " + resource);
		}
		PropertyConfigurator.configure(url);
	}

	/**
	 * Tells whether an AB is a science one: one of its raw frames (RAWFILE lines) has a
	 * science category (SCIENCE, SCI_...).
	 */
	public static boolean isScienceAb(String abContent) {
		// find is used with MULTILINE, so any one line of the AB can match. That line needs
		// exactly three words, RAWFILE then a file then a category containing SCI anywhere, e.g.
		// "RAWFILE a.fits SCIENCE"; a fourth word on the line prevents the match.
		return SCIENCE_RAWFILE.matcher(abContent).find();
	}

	/**
	 * The instrument of a data product id: what comes before its first dot
	 * (FORS1.2004-01-01T01:02:03.456 gives FORS1).
	 */
	public static String extractInstrument(String dpId) {
		int dot = dpId.indexOf('.');
		// An id without a dot is returned whole, e.g. FORS1 gives FORS1.
		return dot < 0 ? dpId : dpId.substring(0, dot);
	}

	/**
	 * The night a file was taken, from the time stamp in its name or data product id: the
	 * date (00:00 UTC) of the noon that starts that night.
	 * 
	 * @throws ParseException if the name holds no time stamp.
	 */
	public static Date extractDate(String file) throws ParseException {
		// Takes the first time stamp in the string; fractional seconds after it are ignored.
		Matcher m = TIMESTAMP.matcher(file);
		if (!m.find()) {
			throw new ParseException("No date in file name " + file, 0);
		}
		// Shifting back 12 hours makes a frame taken before the next noon belong to the night that
		// began the previous noon.
		long t = isoFormat().parse(m.group(1)).getTime() - NIGHT_SHIFT_MILLIS;
		// Floors t to 00:00 UTC; the double modulo keeps the remainder positive for times before
		// 1970. Example: 2004-01-02T05:00:00 minus 12 h is 2004-01-01T17:00, which floors to
		// 2004-01-01 00:00.
		return new Date(t - ((t % MILLIS_PER_DAY) + MILLIS_PER_DAY) % MILLIS_PER_DAY);
	}

	/**
	 * The time of a TPL.START value (yyyy-MM-ddTHH:mm:ss, UTC).
	 */
	public static Date fromTplStart(String tplStart) throws ParseException {
		// Strict format, no fraction: a value such as 2004-01-01T01:02:03.456 still parses, since
		// SimpleDateFormat stops at the unparsed tail.
		return isoFormat().parse(tplStart);
	}

	/**
	 * The time of a modified Julian date.
	 */
	public static Timestamp fromMjd(double mjd) {
		// MJD 0 gives the MJD epoch and MJD 40587 gives 0 ms, the Java epoch; the fraction of a
		// day is rounded to the nearest millisecond.
		return new Timestamp(MJD_EPOCH_MILLIS + Math.round(mjd * MILLIS_PER_DAY));
	}

	/**
	 * Makes one OCA file of each row (column name to value) of an IST table: each column the
	 * metadata names gives the card of its short keyword, the ARCFILE column the data
	 * product id. Numbers become BigInteger or BigDecimal, text is trimmed, a NULL is an
	 * undefined value.
	 */
	public static Set<OCAFile> convertToOCAFiles(List<?> rows, List<ColumnMetadata> metadata) {
		// Results go into a HashSet, so files that OCAFile counts as equal are kept once and the
		// order of rows is not kept.
		Set<OCAFile> files = new HashSet<OCAFile>();
		for (Object o : rows) {
			Map<?, ?> row = (Map<?, ?>) o;
			OCAFile file = new OCAFile();
			for (ColumnMetadata md : metadata) {
				// Looks up the value by exact key first, then by case-insensitive key, since
				// drivers differ in the case of column names.
				Object value = column(row, md.getColumn());
				// The NO_COLUMN sentinel separates a column the row lacks, which adds no card,
				// from a SQL NULL, which adds an undefined card.
				if (value == NO_COLUMN) {
					continue;
				}
				// The ARCFILE value only sets the data product id and never becomes a card; a NULL
				// there leaves the id unset.
				if (ARCFILE.equals(md.getKeyword())) {
					if (value != null) {
						file.setDpId(value.toString().trim());
					}
					continue;
				}
				// A later metadata entry with the same short keyword overwrites the earlier card.
				file.getCards().put(md.getShortKeyword(), toCardValue(value));
			}
			files.add(file);
		}
		return files;
	}

	/**
	 * The messages of an association block: one per selection that found fewer files than it
	 * asks for.
	 */
	public static List<String> extractMessages(AssociationBlock ab) throws Exception {
		List<String> messages = new ArrayList<String>();
		// Falls back to the AB name when there is no exemplar, so messages still say which AB is
		// concerned.
		String dpId = ab.getExemplar() == null ? ab.getABName() : ab.getExemplar().getDpId();
		for (SelectionBlock sb : ab.getSelectionBlocks()) {
			int found = sb.getSelectedFiles().length;
			// Example: a selection asking for at least 3 files that found 1 gives "Missing <alias>
			// for <id>: requested 3, found 1"; a selection with no shortfall adds nothing.
			if (found < sb.getMinRet()) {
				messages.add("Missing " + sb.getAlias() + " for " + dpId + ": requested "
						+ sb.getMinRet() + ", found " + found);
			}
		}
		return messages;
	}

	/**
	 * Compared by identity, so no value from a row can ever equal it.
	 */
	private static final Object NO_COLUMN = new Object();

	/** The value of a column, its name in any case; NO_COLUMN if the row has none. */
	private static Object column(Map<?, ?> row, String column) {
		// The exact lookup comes first because it is a single map lookup; the scan over all
		// entries runs only when it fails.
		if (row.containsKey(column)) {
			return row.get(column);
		}
		// With several keys that differ only in case, the first one the map's iteration order
		// yields wins.
		for (Map.Entry<?, ?> e : row.entrySet()) {
			if (e.getKey().toString().equalsIgnoreCase(column)) {
				return e.getValue();
			}
		}
		return NO_COLUMN;
	}

	private static Object toCardValue(Object value) {
		if (value == null) {
			return new UndefinedFITSValue();
		}
		// Values already in a form a card can hold are passed through unchanged.
		if (value instanceof BigDecimal || value instanceof BigInteger || value instanceof Boolean) {
			return value;
		}
		// Integral boxed types are widened to long and then made BigInteger, so an Integer 5 and a
		// Long 5 give equal card values; these checks must come before the general Number case.
		if (value instanceof Long || value instanceof Integer || value instanceof Short
				|| value instanceof Byte) {
			return BigInteger.valueOf(((Number) value).longValue());
		}
		if (value instanceof Number) {
			// Goes through toString, so a Double 0.1 becomes exactly 0.1 rather than its binary
			// expansion.
			return new BigDecimal(value.toString());
		}
		if (value instanceof Date) {
			// A java.sql.Timestamp is a Date too, so it is written to the second in UTC and loses
			// its fraction.
			return isoFormat().format((Date) value);
		}
		return value.toString().trim();
	}

	private static SimpleDateFormat isoFormat() {
		// A fresh instance is made per call, so no SimpleDateFormat is ever shared between
		// threads.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}
}
