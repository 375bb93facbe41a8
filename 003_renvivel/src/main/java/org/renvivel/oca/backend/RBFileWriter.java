/*
 * Writes a plain-text reduction block file for one association block, acting as its visitor. visit
 * first calls evaluateFilename to choose a base name that does not clash with the files already in
 * rbDir. It then writes the recipe, instrument, product path, raw and calibration file lists and
 * the recipe parameters to a ".rb.tmp" file and renames that file to ".rb". rbBaseName stays set
 * after the first visit, so later visits on the same writer reuse that name.
 */
package org.renvivel.oca.backend;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.misc.Conversions;

/**
 * This class writes a physical RB (Reduction Block) file to disk corresponding to one AssociationBlock.
 */
public class RBFileWriter implements ABVisitor {
	private String rbDir;
	/**
	 * Base name without path or suffix, ending in a level letter and a two-digit number, for
	 * example X-C02.
	 */
	private String rbBaseName = null;
	static final String EOL = System.getProperty("line.separator");
	static final String UNDEFINED = "UNDEFINED";

	/**
	 * Level letters run from A to Z, so MAX_RB_LEVEL is 25, the index of Z.
	 */
	private static final String RB_LEVEL_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final int MAX_RB_LEVEL = RB_LEVEL_CHARS.length() - 1;

	static Logger logger = Logger.getLogger(RBFileWriter.class);

	/**
	 * Builds a new <code>RBFileWriter</code>.
	 * 
	 * @param dir
	 *            The parent directory where the RB will be saved.
	 */
	public RBFileWriter(String dir) {
		if (dir == null) {
			throw new IllegalArgumentException("null AB dir");
		}

		this.rbDir = dir;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.renvivel.oca.backend.ABVisitor#visit(org.renvivel.oca.backend.AssociationBlock)
	 */
	public void visit(AssociationBlock ab) throws ABVisitorException {
		try {
			// evaluate the RB filename, if not already done
			if (rbBaseName == null) {
				evaluateFilename(ab);
			}

			// The content goes to the .tmp name first and is renamed to .rb only after the writer
			// is closed.
			String rbFilename = rbDir + File.separator + rbBaseName + ".rb";
			File rbFile = new File(rbFilename);
			String tmpRbFilename = rbFilename + ".tmp";
			File tmpRbFile = new File(tmpRbFilename);
			FileWriter out = new FileWriter(tmpRbFile);

			// evaluateFilename strips any leading "r." from the base name, so this prefix appears
			// only once.
			String prodRootName = "r." + rbBaseName;

			// compute the RB date
			Date rbDate = new Date();
			SimpleDateFormat isoFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			// The product subdirectory is named by the exemplar's MJD-OBS as yyyy-MM-dd. If
			// conversion fails, today's date set above is used.
			try {
				rbDate = Conversions.convertMjdObsToJavaDate(ab.getExemplar()
						.getMjdObs().doubleValue());
			} catch (Exception e) {
				logger.error(
						"Using default date");
			}
			String rbDateStr = isoFormat.format(rbDate);

			String rbProductName = ab.getProductDir() + File.separator
					+ rbDateStr + File.separator + prodRootName;

			String instrume;
			try {
				// Any failure, including a null instrument, falls back to UNDEFINED.
				instrume = ab.getInstrument().toLowerCase();
			} catch (Exception e2) {
				instrume = UNDEFINED;
			}

			StringBuffer rbRawBuffer = new StringBuffer();
			OCAFile[] rawFiles = ab.getInputFiles();
			for (int i = 0; i < rawFiles.length; i++) {
				String rawFilename;
				try {
					rawFilename = rawFiles[i].getFilename();
				} catch (Exception e1) {
					rawFilename = UNDEFINED;
				}
				String doCatg;
				try {
					doCatg = rawFiles[i].getDoCatg();
				} catch (Exception e2) {
					doCatg = UNDEFINED;
				}
				rbRawBuffer.append(rawFilename + " " + doCatg + EOL);
			}

			StringBuffer rbCalibBuffer = new StringBuffer();
			OCAFile[] calibFiles = ab.getAssociatedFiles();
			for (int i = 0; i < calibFiles.length; i++) {
				String calibFilename;
				try {
					// A virtual calibration file is named by where its product will be written:
					// the product directory, then its own MJD-OBS date, then its pipe file name. A
					// real file uses its own filename.
					if (calibFiles[i].isVirtual()) {
						Date calibDate = new Date();
						try {
							calibDate = Conversions
									.convertMjdObsToJavaDate(calibFiles[i]
											.getMjdObs().doubleValue());
						} catch (Exception e3) {
							logger
									.error(
											"Using default date");
						}
						String calibDateStr = isoFormat.format(calibDate);

						calibFilename = ab.getProductDir() + File.separator
								+ calibDateStr + File.separator
								+ calibFiles[i].getPipefile();
					} else {
						calibFilename = calibFiles[i].getFilename();
					}
				} catch (Exception e1) {
					calibFilename = UNDEFINED;
				}
				String doCatg;
				try {
					doCatg = calibFiles[i].getDoCatg();
				} catch (Exception e2) {
					doCatg = UNDEFINED;
				}
				rbCalibBuffer.append(calibFilename + " " + doCatg + EOL);
			}

			String[] params = ab.getRecipeParams();

			// write the RB out!
			out.write("recipe: " + ab.getRecipe() + EOL + EOL);
			out.write("instrument: " + instrume + EOL + EOL);
			out.write(rbProductName + EOL + EOL);
			out.write("{" + EOL);
			out.write(rbRawBuffer.toString());
			out.write("}" + EOL + EOL);
			out.write("{" + EOL);
			out.write(rbCalibBuffer.toString());
			out.write("}" + EOL + EOL);
			for (int i = 0; i < params.length; i++) {
				out.write(params[i] + EOL);
			}

			out.close();
			tmpRbFile.renameTo(rbFile);
			logger.debug("RBFileWriter::visit() - moved [" + tmpRbFile.getAbsolutePath() + "] to [" + rbFile.getAbsolutePath() + "].");
			logger.info("RBFileWriter::visit() - wrote RB [" + rbFilename + "].");
		} catch (IOException ioe) {
			throw new ABVisitorException(ioe);
		}
	}

	/**
	 * Evalutes the physical basename of the RB associated with an AssociationBlock. Subclasses may override this method.
	 * 
	 * @return The new RB filename, without a path or suffix.
	 */
	public String evaluateFilename(AssociationBlock ab)
			throws ABVisitorException {
		// Worked example: AB name X-B03 has the letter B after its last '-', giving level 1 + 1 =
		// 2. The name is cut to X and becomes X-C, then the first unused number is appended, such
		// as X-C01. A character after '-' that is not A to Z keeps the whole name at level 0, so
		// X-7 becomes X-7-A. A trailing '-' makes charAt throw.
		rbBaseName = ab.getABName();

		int currentIndex = rbBaseName.lastIndexOf('-');
		int rbLevel = 0;
		if (currentIndex >= 0) {
			// get the current RB level character
			char rbLevelChar = rbBaseName.charAt(currentIndex + 1);

			// compute the new RB level
			rbLevel = RB_LEVEL_CHARS.indexOf(rbLevelChar);
			if (rbLevel < 0) {
				rbLevel = 0;
			} else {
				++rbLevel;
				// A name already at level Z cannot be raised, so the visit fails.
				if (rbLevel > MAX_RB_LEVEL) {
					String logMessage = "Processing RB basename [" + rbBaseName
							+ "] will exceed the maximum RB level ["
							+ RB_LEVEL_CHARS.charAt(MAX_RB_LEVEL) + "].";
					logger.error(logMessage);
					throw new ABVisitorException(logMessage);
				}
				// truncate the AB basename to remove the existing RB level
				rbBaseName = rbBaseName.substring(0, currentIndex);
			}
		}

		// append the new RB level
		rbBaseName = rbBaseName + '-' + RB_LEVEL_CHARS.charAt(rbLevel);

		// append the next RB number
		int rbNumber = 0;
		String currentString;
		DecimalFormat rbNumberFormat = new DecimalFormat("00");

		// remove any existing "r." prefix
		while (rbBaseName.startsWith("r.")) {
			rbBaseName = rbBaseName.substring(2);
		}

		// Filenames already in rbDir are collected so that the new name avoids them. A false
		// result aborts the visit.
		HashSet<String> existingFilenames = new HashSet<String>();
		if (!FileSystemOperations.listFilenamesInDirectory(new File(rbDir), null, existingFilenames)) {
			String logMessage = "Unable to list contents of RB directory ["
					+ rbDir + "].";
			logger.error(logMessage);
			throw new ABVisitorException(logMessage);
		}
		// Basenames are the text before the last dot, so X-C01.rb becomes X-C01. Names with no dot
		// are kept whole.
		HashSet<String> existingBasenames = new HashSet<String>();
		Iterator<String> existingFilenameIterator = existingFilenames.iterator();
		currentString = null;
		while (existingFilenameIterator.hasNext()) {
			currentString = existingFilenameIterator.next();
			currentIndex = currentString.lastIndexOf('.');
			if (currentIndex < 0) {
				existingBasenames.add(currentString);
			} else {
				existingBasenames.add(currentString.substring(0, currentIndex));
			}
		}

		// Tries 01, 02 and so on until a name is not taken. Reaching 100 throws, so at most 99
		// blocks can share one base and level.
		do {
			rbNumber++;
			currentString = rbBaseName + rbNumberFormat.format(rbNumber);
			if (rbNumber > 99) {
				String logMessage = "RB basename [" + currentString
						+ "] will exceed the maximum RB number [99].";
				logger.error(logMessage);
				throw new ABVisitorException(logMessage);
			}
		} while (existingBasenames.contains(currentString));

		rbBaseName = currentString;

		return rbBaseName;
	}
}
