package org.renvivel.ohs.phase2.evm;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * EvmScriptFinder implementation for P2PP.
 *
**/
class P2PPScriptFinder implements EVMScriptFinder  {

    protected static Category stdlog_ =
	Category.getInstance(P2PPScriptFinder.class);


    /**
     * Accepts only regular files whose name starts with "evm" and ends in "." plus a supported
     * extension, e.g. "evmCheck.x" when "x" is in the list.
     */
    private FilenameFilter evmFileFilter_ = new FilenameFilter() {
	public boolean accept(File dir, String name) {

	    // The extension list is fetched on every call, so a change in the executor applies to the
	    // next search.
	    String [] supportedExts =
		P2PPEvmExecutor.getInstance().getSupportedScriptExtensions();

	    File evmFile = new File(dir.getAbsolutePath(), name);
	    boolean accept = name.startsWith("evm") && evmFile.isFile();

	    if (accept) {
		int ii = 0;
		for (ii = 0; ii < supportedExts.length; ++ii) {
		    if (name.endsWith("." + supportedExts[ii])) {
			break;
		    }
		}
		// ii equals the length only when the loop ran out without finding a matching extension.
		accept = (ii != supportedExts.length);
	    }

	    return accept;
	}
    };

    /**
     * Find scripts for the supplied object
     * @param block The object to find scripts for
     * @return a Vector of File objects.
     */
    public Vector findScripts(CalibrationBlock block) {

	Vector scriptFileVec = new Vector();

	/* Look for instrument directory */
	String instr = block.getOd().getInstrument();
	float ver = block.fetchIPVersionFromOd();
	Instrument instrument =
	    InstrumentList.getInstance().getInstrument(instr, ver);

	// An empty vector, never null, is returned when the instrument or the evm directory is
	// missing.
	if (instrument == null) {
	    stdlog_.debug("EVM: Could not locate Instrument for this object.");
	    return scriptFileVec;
	}

	String instrTsfDirectory = instrument.getTSFDirectory();

	/* Now look for evm directory */
	StringBuffer evmDirBuff = new StringBuffer();
	evmDirBuff.append(instrTsfDirectory);
	evmDirBuff.append(File.separator);
	evmDirBuff.append(File.separator);
	evmDirBuff.append("evm");

	File evmDir = new File(evmDirBuff.toString());
	stdlog_.debug("EVM: Searching for scripts in: " + evmDir.toString());
	if (!evmDir.isDirectory()) { return scriptFileVec; }

	/* Now get all files in the evm directory - first 'sort' the file names */
	String [] fileNames = evmDir.list(evmFileFilter_);
	// File.list gives no defined order, so sorting makes the returned vector follow file-name
	// order.
	fileNames = TextUtils.sort(fileNames);
	for (int ii = 0; ii < fileNames.length; ++ii) {

	    File evmScript =
		new File(evmDir.getAbsolutePath() + File.separator + fileNames[ii]);
	    scriptFileVec.addElement(evmScript);
	}

	return scriptFileVec;
    }
}
