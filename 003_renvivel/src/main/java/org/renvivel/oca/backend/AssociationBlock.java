/*
 * Holds one association block: the raw input files, the associated files, selection blocks grouped
 * by alias, the product files, and the recipe name and parameters. getExemplar picks the input
 * with the smallest readable MJD-OBS and caches it. getABName, getInstrument and getModifiedMjdObs
 * all read that exemplar, so inputFiles must be set before any of them is first called.
 * setProductFiles stamps each product with the AB name, so the exemplar inputs and the group event
 * extension should be in place before it runs. A visitor receives the whole block through accept.
 */
package org.renvivel.oca.backend;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.KeywordNotFoundException;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.UndefinedValueException;

public class AssociationBlock {
	private String instrument = null;
	private OCAFile[] inputFiles = new OCAFile[0];
	private OCAFile[] associatedFiles = new OCAFile[0];
	private Vector<SelectionBlock> selectionBlocks = new Vector<SelectionBlock>();
	private OCAFile[] productFiles = new OCAFile[0];
	private String recipe;
	private Vector recipeParams = new Vector();
	private String action;
	private String groupEvent;
	private String groupEventExt;
	private String[] matchKeywords = new String[0];
	private BigDecimal modifiedMjdObs = null;
	private OCAFile exemplar = null;
	/**
	 * Starts true. getExemplar clears it when no input has a usable MJD-OBS, and toString prints
	 * it as GOOD or BAD.
	 */
	private boolean isValid = true;
	private String abName;
	static Logger logger = Logger.getLogger(AssociationBlock.class);
	/**
	 * Root directory that RBFileWriter puts in front of the dated product paths, unless
	 * setProductDir replaces it.
	 */
	private String productDir = "/default/product/dir";
	
	// If false, the exemplar is not suitable for the OCA reprocessing of the
	// involved raw frames
	public void setValid(boolean flag) {
		this.isValid = flag;
	}

	public boolean isValid() {
		return isValid;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		// LACK OF SANITY CHECKS !
		this.action = action;
	}

	/**
	 * WARNING: It isn't a deep copy
	 *  
	 */
	public OCAFile[] getAssociatedFiles() {
		return associatedFiles;
	}

	/**
	 * WARNING: It isn't a deep copy
	 *  
	 */
	public void setAssociatedFiles(OCAFile[] aFiles) {
		associatedFiles = aFiles;
	}

	/**
	 * When the list is empty, the caller's array itself is adopted rather than copied. Otherwise a
	 * new array holds the old files first and the new ones after them. For example, 2 existing and
	 * 3 new give length 5, with the new files at indexes 2 to 4.
	 */
	public void addAssociatedFiles(OCAFile[] aFiles) {
		int prevLen = associatedFiles.length;
		if (prevLen == 0) {
			setAssociatedFiles(aFiles);
		} else {
			OCAFile[] aFilesNew = new OCAFile[prevLen + aFiles.length];
			for (int i = 0; i < associatedFiles.length; i++) {
				aFilesNew[i] = associatedFiles[i];
			}
			for (int i = 0; i < aFiles.length; i++) {
				aFilesNew[i + prevLen] = aFiles[i];
			}
			associatedFiles = aFilesNew;
		}
	}

	public void addSelectionBlock(SelectionBlock selectionBlock) {
		if (selectionBlock == null) {
			throw new IllegalArgumentException(
					"selectionBlock must not be null");
		}
		selectionBlocks.add(selectionBlock);
	}

	/**
	 * WARNING: It isn't a deep copy
	 *  
	 */
	public OCAFile[] getInputFiles() {
		return inputFiles;
	}

	/**
	 * WARNING: It isn't a deep copy
	 *  
	 */
	public void setInputFiles(OCAFile[] iFiles) {
		inputFiles = iFiles;
	}

	/**
	 * WARNING: It isn't a deep copy
	 *  
	 */
	public OCAFile[] getProductFiles() {
		return productFiles;
	}

	/**
	 * Any later getABName call overwrites this value, because getABName rebuilds the name every
	 * time.
	 */
	public void setABName(String aName) {
		abName = aName;
	}

	/**
	 * Builds the name from the exemplar's DP id, or from the current time in milliseconds if that
	 * fails, then appends "_" and the group event extension when one is set. For example, id ID
	 * and extension e give ID_e, and a null extension gives ID. The name is recomputed and stored
	 * on every call, so the timestamp fallback can give a different name each time.
	 */
	public String getABName() {
		String tmpName;
		try {
			tmpName = getExemplar().getDpId();
		} catch (Exception e1) {
			// The catch also covers failures inside getExemplar. One example is an empty
			// inputFiles, where the fallback at inputFiles[0] throws
			// ArrayIndexOutOfBoundsException.
			tmpName = new Long(Calendar.getInstance().getTimeInMillis())
					.toString();
			logger.error("Can't use exemplar dp_id to build AB name. Using timestamp : "
					+ tmpName);
		}
		String abExt = getGroupEventExt();

		if (abExt == null) {
			abExt = "";
		} else {
			abExt = "_" + abExt;
		}

		abName = tmpName + abExt;

		return abName;
	}

	/**
	 * WARNING: It isn't a deep copy
	 *  
	 */
	public void setProductFiles(OCAFile[] pFiles) {
		// LACK OF SANITY CHECKS
		productFiles = pFiles;
		// The local abName hides the field and carries the ".ab" suffix. The DATE card is added
		// only when the DFO_DATE system property is set.
		String abName = getABName() + ".ab";
		String dfoDate = System.getProperty("DFO_DATE");
		for (int i = 0; i < productFiles.length; i++) {
			productFiles[i].addMetaCard("AB.NAME", abName);
			if (dfoDate != null)
			   productFiles[i].addMetaCard("DATE", dfoDate);
		}
	}

	public String getRecipe() {
		return recipe;
	}

	public void setRecipe(String recipe) {
		this.recipe = recipe;
	}

	/**
	 * WARNING: It isn't a deep copy
	 *  
	 */
	public String[] getRecipeParams() {
		// Returns a fresh array, so changes to it do not reach recipeParams. Every element must be
		// a String, otherwise toArray throws ArrayStoreException.
		return (String[]) recipeParams.toArray(new String[0]);
	}

	/**
	 * WARNING: It isn't a deep copy
	 *  
	 */
	public void setRecipeParams(Vector params) {
		recipeParams = params;
	}

	/**
	 * The exemplar is a file representative of the AB.
	 * 
	 * The default algorithm to select the exemplar is to select that frame with a 
	 * valid MJD-OBS and the smallest value of MJD-OBS.
	 *  
	 */

	public OCAFile getExemplar() {

		// Once chosen, or set through setExemplar, the exemplar stays fixed even if inputFiles is
		// replaced later.
		if (exemplar != null) {
			return exemplar;
		}

		// First pass: take the first file whose MJD-OBS can be read as the starting candidate.
		int i = 0;
		while (i < inputFiles.length) {
			try {
				inputFiles[i].getMjdObs();
				exemplar = inputFiles[i];
				break;
			} catch (Exception e) {
				i++;
			}
		}

		// No input has a readable MJD-OBS. The first input stands in and the block is marked
		// invalid. With no inputs at all, inputFiles[0] throws.
		if (exemplar == null) {
			logger
					.error("None of the input files has a valid MJD-OBS. Invalid AB.");
			exemplar = inputFiles[0];
			setValid(false);
			return exemplar;
		}

		// Second pass keeps the smallest MJD-OBS. For inputs 55000.3, unreadable and 55000.1, the
		// first pass picks the 55000.3 file and this pass replaces it with the 55000.1 file; the
		// unreadable one is only logged. The comparison is strict, so on a tie the earlier file is
		// kept.
		for (i = 0; i < inputFiles.length; i++) {
			try {
				if (inputFiles[i].getMjdObs().compareTo(exemplar.getMjdObs()) < 0) {
					exemplar = inputFiles[i];
				}
			} catch (Exception e) {
				try {
					logger.info(inputFiles[i].getFilename()
							+ ". Can't compare MJD-OBS with exemplar.");
				} catch (Exception innerE) {
				}
			}
		}
		return exemplar;
	}

	protected void setExemplar(OCAFile exemplarVal) {
		exemplar = exemplarVal;
	}

	public String getInstrument() throws KeywordNotFoundException,
			UndefinedValueException {

		// An instrument set through setInstrument takes precedence over the exemplar's value.
		if (instrument != null) {
			return instrument;
		}

		return getExemplar().getInstrument();
	}

	public void setInstrument(String instrumentName) {
		if (instrumentName == null) {
			throw new IllegalArgumentException("null instrument");
		}

		instrument = instrumentName;
	}

	public void accept(ABVisitor visitor) throws ABVisitorException {
		visitor.visit(this);

	}

	public String toString() {
		StringBuffer out = new StringBuffer();

		out.append((isValid() ? "GOOD" : "BAD") + " AB\n");

		out.append("recipe : " + recipe);
		out.append("\n");

		out.append("input files {\n");
		for (int i = 0; i < inputFiles.length; i++) {
			// A failure to read the filename drops it silently. The other read failures in this
			// method print stack traces instead.
			try {
				out.append(inputFiles[i].getFilename() + "\t");
			} catch (Exception e) {
			}
			try {
				out.append(inputFiles[i].getDoClass());
			} catch (Exception e) {
				e.printStackTrace();
			}
			out.append("\n");
		}
		out.append("}\n");

		out.append("associated files {\n");
		for (int i = 0; i < associatedFiles.length; i++) {
			try {
				out.append(associatedFiles[i].getFilename() + "\t");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				out.append(associatedFiles[i].getAlias() + "\t");
			} catch (Exception e) {
				e.printStackTrace();
			}
			out.append(associatedFiles[i].isVirtual() ? "VIRTUAL" : "REAL");
			out.append("\n");
		}
		out.append("}\n");

		out.append("product files {\n");
		for (int i = 0; i < productFiles.length; i++) {
			try {
				out.append(productFiles[i].getFilename() + "\t");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				out.append(productFiles[i].getProCatg());
			} catch (Exception e) {
				e.printStackTrace();
			}
			out.append("\n");
		}
		out.append("}\n");

		return out.toString();
	}

	public void setMatchKeywords(String[] mKeywords) {
		if (mKeywords == null) {
			throw new IllegalArgumentException("null match keywords");
		}
		matchKeywords = mKeywords;
	}

	public String[] getMatchKeywords() {
		return matchKeywords;
	}

	protected void setModifiedMjdObs(BigDecimal modifiedMjdObsVal) {
		this.modifiedMjdObs = modifiedMjdObsVal;
	}

	/**
	 * Modified MJD-OBS is MJD-OBS + Total exposure time / 2.
	 *  
	 */

	public BigDecimal getModifiedMjdObs() throws NumberFormatException,
			KeywordNotFoundException, UndefinedValueException {
		// Computed once and then cached. The value is the exemplar's MJD-OBS plus half the summed
		// EXPTIME, converted from seconds to days by dividing by 86400. For example, MJD-OBS
		// 55000.0 with exposures of 60 and 120 seconds gives 180/86400 = 0.0020833, and half of
		// that gives 55000.0010417. If the exemplar has no readable MJD-OBS, the exception
		// propagates to the caller.
		if (modifiedMjdObs == null) {
			double mjdStart = getExemplar().getMjdObs().doubleValue();
			double totExptime = 0;
			for (int i = 0; i < inputFiles.length; i++) {
				double exptime = 0;
				try {
					exptime = new Float(inputFiles[i]
							.getKeywordValue("EXPTIME"))
							.doubleValue();
				} catch (Exception e) {
					// A file whose EXPTIME cannot be parsed counts as 0. Reading FILENAME for this
					// message can itself throw out of the method.
					logger.warn("Can't use EXPTIME of file "
									+ inputFiles[i].getKeywordValue("FILENAME")
									+ " to compute MODIFIED MJD-OBS");
				}
				totExptime = totExptime + exptime;
			}
			modifiedMjdObs = new BigDecimal(mjdStart + (totExptime / 86400) / 2);
		}

		return modifiedMjdObs;
	}

	public void setProductDir(String dir) {
		if (dir == null) {
			throw new IllegalArgumentException("null product dir");
		}

		productDir = dir;
	}

	public String getProductDir() {
		return productDir;
	}

	public void setGroupEvent(String event) {
		groupEvent = event;
	}

	public String getGroupEvent() {
		return groupEvent;
	}
	
	public void setGroupEventExt(String ext) {
		groupEventExt = ext;
	}

	public String getGroupEventExt() {
		return groupEventExt;
	}
	
	/**
	 * Aliases come back in insertion order. Duplicates are kept.
	 */
	public String[] getAssociationTypes() {
		String[] types = new String[selectionBlocks.size()];
		for (int i = 0; i < selectionBlocks.size(); i++) {
			types[i] = selectionBlocks.elementAt(i)
					.getAlias();
		}
		return types;
	}

	/**
	 * Returns the first block whose alias matches. On a miss it returns a new, empty block with
	 * both bounds at 0 rather than null; that block is not added to selectionBlocks.
	 */
	public SelectionBlock getSelectionBlockForType(String type) {
		if (type == null) {
			throw new IllegalArgumentException("type must not be null");
		}

		int i;
		for (i = 0; i < selectionBlocks.size(); i++) {
			if (selectionBlocks.elementAt(i).getAlias()
					.equals(type)) {
				return selectionBlocks.elementAt(i);
			}
		}
		logger.error("No selection block found for type " + type);
		return new SelectionBlock(type, 0, 0, new OCAFile[0]);
	}

	/**
	 * Uses the same first-match search by alias but returns only the selected files, or an empty
	 * array on a miss. The result is separate from associatedFiles, which this lookup never reads.
	 */
	public OCAFile[] getAssociatedFilesForType(String type) {
		if (type == null) {
			throw new IllegalArgumentException("type must not be null");
		}

		int i;
		for (i = 0; i < selectionBlocks.size(); i++) {
			if (selectionBlocks.elementAt(i).getAlias()
					.equals(type)) {
				return (selectionBlocks.elementAt(i)
						.getSelectedFiles());
			}
		}
		logger.error("No associations found for type " + type);
		return new OCAFile[0];
	}
	
	public Vector<SelectionBlock> getSelectionBlocks() {
	    return(selectionBlocks);
	}

	public void setSelectionBlocks(Vector<SelectionBlock> selections) {
		selectionBlocks = selections;
	}
	
	/**
	 * Defaults to 1 until setMinRequestedFiles changes it.
	 */
	private int minRequestedfiles = 1;
	
	public void setMinRequestedFiles(int minRequested) {
	    minRequestedfiles = minRequested;
	}
	
	public int getMinRequestedFiles() {
		return(minRequestedfiles);
	}
}
