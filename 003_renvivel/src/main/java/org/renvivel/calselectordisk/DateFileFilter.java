/*
 * Limits a directory listing to the open interval (start, stop) in milliseconds, excluding both
 * ends. A directory is judged by its yyyy-MM-dd name taken at midday. A file is judged by a
 * timestamp embedded between dots in its name.
 */
package org.renvivel.calselectordisk;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class DateFileFilter implements FilenameFilter {

	final static Logger logger = Logger.getLogger (DateFileFilter.class);

	private final long d_start;
	private final long d_stop;

	public DateFileFilter (long start, long stop)
	{
		d_start = start;
		d_stop = stop;
	}

	public boolean accept (File dir, String name)
	{
		// directories named after a date are accepted when that date lies
		// within the (start, stop) interval, directories with other names
		// are always accepted; files are accepted when the date in their
		// name lies within the interval

		boolean willAccept = true;

		// FilenameFilter supplies only the parent and the name, so the full path is rebuilt to
		// test for a directory.
		java.io.File f = new java.io.File (dir.getAbsolutePath () + File.separator + name);
		if (f.isDirectory()) {

			SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			try {
				// day at midday
				java.util.Date date = sdf.parse (name + " 12:00:00");

				// The comparison is strict. With stop at midday of day D, the directory named D
				// parses to exactly stop and is rejected, while the day before passes if it is
				// after start.
				willAccept = (d_start < date.getTime () && date.getTime () < d_stop);
				
				if (willAccept) {
						logger.debug ("DateFileFilter::accept: accepted " + name);
				} else {
						logger.debug ("DateFileFilter::accept: rejected " + name);
				}
			} catch (ParseException e) {
				logger.error ("DateFileFilter::accept: " + name + " " + e.getMessage());
				// Directories whose names are not dates are kept, so the caller's recursion still
				// descends into them.
				willAccept = true;
			}

			return willAccept;
		} else {
			// file

			Pattern datePat = Pattern.compile ("[^.]*[.]([0-9-:T]*)[.][^.]*");
			// The timestamp is a run of digits, '-', ':' and 'T' between two dots. 'T' becomes a
			// space before parsing as yyyy-MM-dd HH:mm:ss. Names without such a segment, or with
			// an unparseable one, are rejected, unlike directories.
			Matcher dateMatch = datePat.matcher (name);
			if (dateMatch.find ()) {
				SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
				try {
					java.util.Date date = sdf.parse (dateMatch.group (1).replace ("T", " "));
					willAccept = (d_start < date.getTime () && date.getTime () < d_stop);

					if (willAccept) {
						logger.debug ("DateFileFilter::accept: accepted " + name);
					} else {
						logger.debug ("DateFileFilter::accept: rejected " + name);
					}

					return willAccept;
				} catch (ParseException e) {
					// likely problem!
					logger.error ("DateFileFilter::accept: " + name + " " + e.getMessage ());
					willAccept = false;
					return willAccept;
				}
			}
				
			return false;
		}
	}
}
