/*
 * Writes an AssociationBlock as text when the block accepts this visitor. visit gathers the
 * block's recipe, instrument, product path, parameters and its input, associated and product files
 * into one buffer of keyword lines. A second buffer notes every kind of file found below its
 * requested minimum. The .ab file is always written, and the .alog only for a block that is not
 * valid. Missing keywords are written as UNDEFINED rather than failing the block.
 */
package org.renvivel.oca.backend;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.util.misc.Conversions;

/**
 * Writes one association block file (<code>&lt;AB name&gt;.ab</code>) per AssociationBlock into the
 * AB directory. Each line is a tab-separated keyword and its values:
 * <pre>
 * RECIPE          recipe name
 * INSTRUMENT      instrument (lower case)
 * PROD_PATH       product directory/date of the exemplar
 * PROD_ROOT_NAME  AB name
 * RAWFILE         path   DO.CATG                          (one per input frame)
 * RASSOC          path   DO.CATG                          (associated raw frames)
 * MCALIB          REAL|VIRTUAL   path   DO.CATG   AB name (associated calibrations; the AB that
 *                                                         makes them, GEN for static ones)
 * PARAM           recipe parameter
 * PRODUCT         pipefile   PRO.CATG                     (products the block makes)
 * COMPLETENESS    COMPLETE|INCOMPLETE
 * </pre>
 * An incomplete block also gets a log (<code>&lt;AB name&gt;.alog</code>) telling, per association
 * type, how many files were requested and how many were found.
 */
public class ABFileWriter implements ABVisitor {
	/**
	 * Lines end with the platform's line separator.
	 */
	static final String EOL = System.getProperty("line.separator");
	static final String UNDEFINED = "UNDEFINED";
	static final String TAB = "\t";

	static Logger logger = Logger.getLogger(ABFileWriter.class);

	/**
	 * This is set once and is never null, because the constructor rejects null.
	 */
	private final String abDir;

	/**
	 * @param dir
	 *            The directory where the AB files are written.
	 */
	public ABFileWriter(String dir) {
		if (dir == null) {
			throw new IllegalArgumentException("null AB dir");
		}
		this.abDir = dir;
	}

	public void visit(AssociationBlock ab) throws ABVisitorException {
		String abName = ab.getABName();
		File abFile = new File(abDir, abName + ".ab");
		// A new formatter is made for each visit and passed to every dateOf call for this block.
		SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd");

		StringBuffer out = new StringBuffer();
		out.append("RECIPE" + TAB + ab.getRecipe() + EOL);
		String instrume;
		try {
			// Any failure here, a null instrument included, gives UNDEFINED instead of aborting
			// the block.
			instrume = ab.getInstrument().toLowerCase();
		} catch (Exception e) {
			instrume = UNDEFINED;
		}
		out.append("INSTRUMENT" + TAB + instrume + EOL);
		// The date comes from the exemplar's MJD-OBS, so a product dir /prod gives /prod/ followed
		// by that observation's yyyy-MM-dd.
		out.append("PROD_PATH" + TAB + ab.getProductDir() + File.separator + dateOf(ab.getExemplar(), isoFormat) + EOL);
		out.append("PROD_ROOT_NAME" + TAB + abName + EOL);

		OCAFile[] rawFiles = ab.getInputFiles();
		for (int i = 0; i < rawFiles.length; i++) {
			out.append("RAWFILE" + TAB + filename(rawFiles[i]) + TAB + doCatg(rawFiles[i]) + EOL);
		}

		// Associated files without a PIPEFILE are raw frames; the others are calibration products,
		// real or still to be made by the AB named in their AB.NAME.
		OCAFile[] assocFiles = ab.getAssociatedFiles();
		for (int i = 0; i < assocFiles.length; i++) {
			OCAFile f = assocFiles[i];
			String pipefile = value(f, OCAFile.PIPEFILE);
			// A file counts as virtual if it says so itself or if it carries a VIRTUAL keyword
			// with the text true.
			boolean virtual = f.isVirtual() || "true".equals(value(f, "VIRTUAL"));
			if (pipefile == null && !virtual) {
				out.append("RASSOC" + TAB + filename(f) + TAB + doCatg(f) + EOL);
				continue;
			}
			String path;
			if (virtual) {
				// A virtual product does not exist yet, so its path is built from the product
				// directory, its own observation date and its PIPEFILE.
				path = ab.getProductDir() + File.separator + dateOf(f, isoFormat) + File.separator + pipefile;
			} else {
				path = filename(f);
			}
			String producer = value(f, "AB.NAME");
			// A file without AB.NAME is a static calibration and is attributed to GEN.
			out.append("MCALIB" + TAB + (virtual ? "VIRTUAL" : "REAL") + TAB + path + TAB + doCatg(f) + TAB
					+ (producer == null ? "GEN" : producer) + EOL);
		}

		String[] params = ab.getRecipeParams();
		for (int i = 0; i < params.length; i++) {
			out.append("PARAM" + TAB + params[i] + EOL);
		}

		OCAFile[] products = ab.getProductFiles();
		for (int i = 0; i < products.length; i++) {
			String pipefile = value(products[i], OCAFile.PIPEFILE);
			String proCatg = value(products[i], "PRO.CATG");
			out.append("PRODUCT" + TAB + (pipefile == null ? UNDEFINED : pipefile) + TAB
					+ (proCatg == null ? UNDEFINED : proCatg) + EOL);
		}

		StringBuffer log = new StringBuffer();
		// Raw frames are checked against the block's minimum, and each selection block against its
		// own minimum under its alias.
		if (rawFiles.length < ab.getMinRequestedFiles()) {
			log.append(TAB + "RAWFILE" + TAB + "Requested: " + ab.getMinRequestedFiles() + ". Found: " + rawFiles.length
					+ "." + EOL);
		}
		Vector<SelectionBlock> selections = ab.getSelectionBlocks();
		for (int i = 0; i < selections.size(); i++) {
			SelectionBlock sb = selections.elementAt(i);
			if (sb.getSelectedFiles().length < sb.getMinRet()) {
				log.append(TAB + sb.getAlias() + TAB + "Requested: " + sb.getMinRet() + ". Found: "
						+ sb.getSelectedFiles().length + "." + EOL);
			}
		}
		// COMPLETENESS follows isValid alone; the shortfall notes do not decide it.
		out.append("COMPLETENESS" + TAB + (ab.isValid() ? "COMPLETE" : "INCOMPLETE") + EOL);

		try {
			// The .ab file is written first, so a failure there leaves no .alog; a failure in
			// either write surfaces as an ABVisitorException.
			write(abFile, out.toString());
			logger.info("wrote AB [" + abFile.getPath() + "].");
			if (!ab.isValid()) {
				// The log may be empty if the block is invalid for some reason other than a
				// shortfall.
				write(new File(abDir, abName + ".alog"), log.toString());
			}
		} catch (IOException e) {
			throw new ABVisitorException(e);
		}
	}

	private static void write(File file, String content) throws IOException {
		// FileWriter uses the platform's default character encoding and replaces any existing
		// file.
		FileWriter fw = new FileWriter(file);
		try {
			fw.write(content);
		} finally {
			// The writer is closed in finally, so the file is released even if writing fails.
			fw.close();
		}
	}

	/** The date (yyyy-MM-dd) of a file's MJD-OBS; today's where it has none. */
	private static String dateOf(OCAFile f, SimpleDateFormat format) {
		// The date defaults to now and keeps that value only if MJD-OBS is missing or cannot be
		// converted.
		Date date = new Date();
		try {
			date = Conversions.convertMjdObsToJavaDate(f.getMjdObs().doubleValue());
		} catch (Exception e) {
			logger.error("Using default date");
		}
		return format.format(date);
	}

	private static String filename(OCAFile f) {
		String name = value(f, OCAFile.FILENAME);
		return name == null ? UNDEFINED : name;
	}

	private static String doCatg(OCAFile f) {
		String catg = value(f, "DO.CATG");
		return catg == null ? UNDEFINED : catg;
	}

	/** The value of a keyword as text, null where the file has none or it is undefined. */
	private static String value(OCAFile f, String keyword) {
		try {
			// A missing keyword, a null value or any other failure gives null, which the callers
			// turn into UNDEFINED or a default.
			return f.getKeywordValueObject(keyword).toString();
		} catch (Exception e) {
			return null;
		}
	}
}
