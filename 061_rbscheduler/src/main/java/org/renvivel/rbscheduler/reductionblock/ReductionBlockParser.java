/*
 * Reads a reduction block's text file line by line through a numbered state machine that expects,
 * in order, a recipe line, an instrument line, a product path, a brace-delimited raw file list, a
 * brace-delimited calibration file list, and then free-form parameter lines. Values collect in
 * locals and reach the block through populate only after the reader is closed and the final state
 * is reached. A null or already populated block throws; unreadable, malformed or truncated files
 * are logged and reported as false.
 */
package org.renvivel.rbscheduler.reductionblock;

import java.io.BufferedReader;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

final class ReductionBlockParser {

	static final Logger logger = Logger.getLogger(ReductionBlockParser.class);
	private final static String classLogName = "ReductionBlockParser";

	/**
	 * Private, so the class is used only through its static method.
	 */
	private ReductionBlockParser() {
		logger.trace(classLogName + "::ReductionBlockParser()");
	}

	/**
	 * Returns true only when the file ends in the parameter state and the reader closes; the block
	 * is left unpopulated on every false return.
	 */
	static boolean parseRB(ReductionBlock reductionBlock) throws IllegalStateException, NullPointerException {
		logger.trace(classLogName + "::parseRB()");
		if (reductionBlock == null) {
			logger.fatal(classLogName + "::parseRB() - reductionBlock must not be null.");
			throw new NullPointerException(classLogName + "::parseRB() - reductionBlock must not be null.");
		}
		String RBName = reductionBlock.getRBName();
		if (reductionBlock.isPopulated()) {
			String exceptionMessage = classLogName + "::parseRB() - RB [" + RBName
				+ "] has already been populated.";
			logger.fatal(exceptionMessage);
			throw new IllegalStateException(exceptionMessage);
		}
		// States: 0 error, 1 expect recipe, 2 expect instrument, 3 expect product path, 4 expect
		// raw-list brace, 5 inside raw list, 6 expect calibration-list brace, 7 inside calibration
		// list, 8 parameters.
		int parsingState = 1;
		int lineNumber = 0;
		// squash compiler warnings: will be initialised, by definition, prior to use
		String recipeName = null;
		String instrumentName = null;
		File productDirLocation = null;
		String productPrefix = null;
		List<RecipeInputFile> rawFileList = new LinkedList<RecipeInputFile>();
		List<RecipeInputFile> calibrationFileList = new LinkedList<RecipeInputFile>();
		List<String> recipeParameterList = new LinkedList<String>();
		BufferedReader bufferedReductionBlockFileReader = reductionBlock.getBufferedRBFileReader();
		if (bufferedReductionBlockFileReader == null) {
			logger.error(classLogName + "::parseRB() - RB [" + RBName + "] could not be opened for parsing.");
			return false;
		}
		logger.debug(classLogName + "::parseRB() - parsing RB [" + RBName + "].");
		for (;;) {
			String lineBuffer;
			try {
				// Incremented before each read, so lines count from 1 and the end-of-file message
				// reports one past the last line.
				++lineNumber;
				lineBuffer = bufferedReductionBlockFileReader.readLine();
			} catch (Exception a_exception) {
				logger.error(classLogName + "::parseRB() - RB [" + RBName
					+ "] Line [" + lineNumber + "]: error ["
					+ a_exception.getMessage()
					+ "] whilst attempting to read line from RB file.");
				// State 0 makes the final check fail after the reader is still closed below.
				parsingState = 0; // error
				break;
			}
			if (lineBuffer == null) {
				logger.debug(classLogName + "::parseRB() - RB ["
					+ RBName + "] Line [" + lineNumber
					+ "]: end of RB file.");
				break;
			}
			String trimmedLineBuffer = lineBuffer.trim();
			// split line into space-separated components
			String[] lineComponents = trimmedLineBuffer.split("\\s+");
			// A blank line splits to a single empty component; skipping it here keeps the
			// substring(0, 1) calls below from throwing on an empty token.
			if (trimmedLineBuffer.length() == 0) {
				logger.debug(classLogName + "::parseRB() - RB ["
					+ RBName + "] Line [" + lineNumber
					+ "]: ignoring empty line.");
				continue;
			}
			switch (parsingState) {
			case 1: // fall through
			case 2: {
				String requiredToken = ((parsingState == 1) ? "recipe:" : "instrument:");
				String requiredTokenLabel = ((parsingState == 1) ? "recipe" : "instrument");
				// Keywords match case-insensitively and need exactly one value, so "Recipe: flat"
				// sets recipeName to "flat" while "recipe: a b" fails.
				if (requiredToken.equalsIgnoreCase(lineComponents[0])) {
					if (lineComponents.length == 2) {
						logger.debug(classLogName + "::parseRB() - RB [" + RBName
							+ "] Line [" + lineNumber + "]: " + requiredTokenLabel + " [" + lineComponents[1] + "].");
						if (parsingState == 1) {
							recipeName = lineComponents[1];
							++parsingState;
						} else { // state was 2
							instrumentName = lineComponents[1];
							++parsingState;
						}
					} else {
						logger.error(classLogName + "::parseRB() - RB [" + RBName
							+ "] Line [" + lineNumber + "]: line does not satisfy format ["
							+ requiredToken + " " + requiredTokenLabel.toUpperCase() + "_NAME" + "]");
						parsingState = 0;
					}
				} else {
					logger.error(classLogName + "::parseRB() - RB [" + RBName
						+ "] Line [" + lineNumber + "]: expected keyword ["
						+ requiredToken + "].");
					parsingState = 0;
				}
				break;
			}
			case 3:
				if (lineComponents.length == 1) {
					// The line is still accepted as the product path; the leading brace only
					// produces a warning.
					if ("{".equals(lineComponents[0].substring(0, 1))) {
						logger.warn(classLogName + "::parseRB() - RB [" + RBName + "] Line [" + lineNumber
							+ "]: presumed product location [" + lineComponents[0] + "] starts with '"
							+ "{" + "'; this may indicate a malformed RB.");
					}
					// File only splits the path: "/data/out/run42" gives directory /data/out and
					// prefix run42, while a bare "run42" leaves the directory null.
					File dummyFile = new File(lineComponents[0]);
					productDirLocation = dummyFile.getParentFile();
					productPrefix = dummyFile.getName();
					logger.debug(classLogName + "::parseRB() - RB [" + RBName
						+ "] Line [" + lineNumber + "]: product directory [" + productDirLocation
						+ "] product filename prefix [" + productPrefix + "].");
					++parsingState;
				} else {
					logger.error(classLogName + "::parseRB() - RB [" + RBName
						+ "] Line [" + lineNumber + "]: expected product location.");
					parsingState = 0;
				}
				break;
			case 4: // fall through
			case 6: {
				String errorMessage = classLogName + "::parseRB() - RB [" + RBName
					+ "] Line [" + lineNumber + "]: ";
				// The brace must stand alone, so "{ a.fits RAW" is rejected rather than treated as
				// an opening brace plus an entry.
				if (lineComponents.length == 1 && "{".equals(lineComponents[0])) {
					if (parsingState == 4) {
						errorMessage += "commencing raw file list.";
						parsingState = 5;
					} else {
						errorMessage += "commencing calibration file list.";
						parsingState = 7;
					}
					logger.debug(errorMessage);
				} else {
					if ("{".equals(lineComponents[0].substring(0, 1))) {
						errorMessage += "symbol '" + "{"
							+ "' must appear on a line by itself, ";
					} else {
						errorMessage += "expected symbol '" + "{"
							+ "', ";
					}
					errorMessage += "in order to start the "
						+ ((parsingState == 4) ? "raw" : "calibration") + " file list.";
					logger.error(errorMessage);
					parsingState = 0;
				}
				break;
			}
			case 5: // fall through
			case 7: {
				String fileListType = ((parsingState == 5) ? "raw" : "calibration");
				List<RecipeInputFile> fileList = (parsingState == 5) ? rawFileList : calibrationFileList;
				// A lone "}" closes the list, so a list may be empty; every other line must be a
				// FILENAME FILETYPE pair such as "a.fits RAW".
				if (lineComponents.length == 1 && "}".equals(lineComponents[0])) {
					logger.debug(classLogName + "::parseRB() - RB [" + RBName
						+ "] Line [" + lineNumber + "]: " + fileListType + " file list complete.");
					// Closing the raw list moves to waiting for the calibration brace; closing the
					// calibration list moves to the parameter section.
					parsingState = ((parsingState == 5) ? 6 : 8);
				} else if (lineComponents.length == 2) {
					logger.debug(classLogName + "::parseRB() - RB [" + RBName
						+ "] Line [" + lineNumber + "]: " + fileListType + " file [" + lineComponents[0] + "]["
						+ lineComponents[1] + "].");
					fileList.add(new RecipeInputFile(new File(lineComponents[0]), lineComponents[1]));
				} else {
					logger.error(classLogName + "::parseRB() - RB [" + RBName
						+ "] Line [" + lineNumber + "]: expected symbol '"
						+ "}" + "' or filename/type pair of format "
						+ "[FILENAME FILETYPE] whilst parsing the "
						+ fileListType + " file list.");
					parsingState = 0;
				}
				break;
			}
			case 8: {
				logger.debug(classLogName + "::parseRB() - RB [" + RBName
					+ "] Line [" + lineNumber + "]: recipe parameter [" + trimmedLineBuffer + "].");
				// Parameter lines are kept whole after trimming, not split, and any content is
				// accepted; zero parameters is valid.
				recipeParameterList.add(trimmedLineBuffer);
				break;
			}
			default:
				logger.error(classLogName + "::parseRB() - RB [" + RBName
					+ "] Line [" + lineNumber + "]: unknown parsing stage ["
					+ parsingState + "]. This is a bug; please report it.");
				parsingState = 0;
				break;
			}
			// The break inside the switch only leaves the switch, so this second break is what
			// stops reading after an error.
			if (parsingState == 0) {
				break;
			}
		}
		// Reached after end of file, a read error or a parse error, so the reader is closed on
		// each exit path once it was obtained.
		try {
			bufferedReductionBlockFileReader.close();
		} catch (Exception a_exception) {
			logger.error(classLogName + "::parseRB() - reader for RB [" + RBName +
				"] could not be closed [" + a_exception.getMessage() + "].");
			// A close failure returns false even when the whole file parsed correctly.
			return false;
		}
		// A file that ends early, for example inside the calibration list, has no error state yet
		// still fails here.
		if (parsingState != 8) {
			logger.error(classLogName + "::parseRB() - RB [" + RBName + "] could not be parsed.");
			return false;
		}
		logger.debug(classLogName + "::parseRB() - successfully parsed RB [" + RBName + "].");
		reductionBlock.populate(recipeName, instrumentName,
			productDirLocation, productPrefix,
			rawFileList, calibrationFileList,
			recipeParameterList);
		return true;
	}
}
