package org.renvivel.calselectordisk;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Translates between header files and compressed raw files kept under two configured roots with
 * matching subdirectory names. Each successful translation is cached in both directions. Keyword
 * values are pulled out of header text with regular expressions.
 */
public class Util {
	static final Logger logger = Logger.getLogger(CalSelectorDisk.class);
	private Map<String, String> d_hdr2fits = new HashMap<String, String>();
	private Map<String, String> d_fits2hdr = new HashMap<String, String>();
	private CSDConfiguration d_config;

	public Util(CSDConfiguration config) {
		d_config = config;
	}

	String hdrToFITSFilename(File hdr) throws Exception {
		if (d_hdr2fits.containsKey(hdr.getAbsolutePath())) {
			return d_hdr2fits.get(hdr.getAbsolutePath());
		}
		// For header dir/sub/a.hdr this gives rawDir/sub/a.Z; a missing result throws and is not
		// cached, so a later call checks again.
		String fitsfile = d_config.getRawDir() + File.separator
				+ hdr.getParentFile().getName() + File.separator
				+ hdr.getName().replace(".hdr", ".Z");

		File f = new File(fitsfile);
		if (!f.exists()) {
			throw new Exception("FITS file " + fitsfile + " has not been transferred yet");
		}
		d_hdr2fits.put(hdr.getAbsolutePath(), fitsfile);
		d_fits2hdr.put(fitsfile, hdr.getAbsolutePath());
		return fitsfile;
	}

	String FITSToHdrFilename(File fits) throws Exception {
		if (d_fits2hdr.containsKey(fits.getAbsolutePath())) {
			return d_fits2hdr.get(fits.getAbsolutePath());
		}
		// The mirror of hdrToFITSFilename: raw dir/sub/a.Z maps to headerDir/sub/a.hdr.
		String hdrfile = d_config.getHeaderDir() + File.separator
				+ fits.getParentFile().getName() + File.separator
				+ fits.getName().replace(".Z", ".hdr");

		File f = new File(hdrfile);
		if (!f.exists()) {
			throw new Exception("Header file " + hdrfile + " has not been transferred yet");
		}
		d_hdr2fits.put(hdrfile, fits.getAbsolutePath());
		d_fits2hdr.put(fits.getAbsolutePath(), hdrfile);
		return hdrfile;
	}

	/*
	 * extracts the value of the ORIGFILE keyword from a header file.
	 */
	String orignameFromHeader(File hdr) throws Exception {
		String s = FileUtils.readFileToString(hdr);
		// The group captures the text between the quotes on the ORIGFILE card, so ORIGFILE=
		// 'x.fits' yields x.fits.
		Pattern pat = Pattern.compile("ORIGFILE=.*'(.*)'");
		Matcher m = pat.matcher(s);
		if (m.find()) {
			return m.group(1);
		}
		throw new Exception("Cannot extract ORIGFILE keyword from " + hdr.getAbsolutePath());
	}

	/**
	 * Returns null, not an exception, when no program-ID card is found.
	 */
	String extractProgramId(String hdr) {
		Pattern pat = Pattern.compile("HIERARCH ESO OBS PROG ID[ ]*= '(.*)'");
		Matcher m = pat.matcher(hdr);
		if (m.find()) {
			return m.group(1);
		}
		return null;
	}

	String extractInstrument(String hdr) {
		Pattern pat = Pattern.compile("INSTRUME[ ]*= '(.*)'");
		Matcher m = pat.matcher(hdr);
		if (m.find()) {
			// Spaces are stripped from the value, so 'AB  C ' becomes ABC.
			return m.group(1).replace(" ", "");
		}
		return null;
	}
}
