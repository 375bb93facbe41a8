/*
 * Finds the script files to run for an observation block on the local filesystem. It looks up the
 * instrument package from the block's instrument name and version, then lists a fixed subdirectory
 * of that package's TSF directory. It keeps regular files that start with a type-specific prefix
 * and end in one of the given extensions, returned sorted by path. The instrument service must be
 * injected through the setter before any lookup.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.InstrumentService;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.instruments.Instrument;

/**
 * Retrieves scripts which are located in the filesystem.
 */
class LocalFsScriptFinder implements ScriptFinder {
	private static final Logger LOG = Logger.getLogger(LocalFsScriptFinder.class);

	/**
	 * Verification uses "evm" both as subdirectory and file prefix; execution-time scripts sit in
	 * "exectime" and must start with "exec".
	 */
	private static final String EVM_SCRIPT_PREFIX = "evm";
	private static final String EXEC_SCRIPT_PREFIX = "exec";
	
	private static final String EXEC_DIR = "exectime";
	private static final String EVM_DIR = "evm";

	/**
	 * Set through setInstrumentService; findInstrument calls it directly, so it has to be set
	 * before findScripts is used.
	 */
	private InstrumentService instrumentService;

	/**
	 * Locate evm scripts located in a particular directory.
	 */
	private List<File> findScripts(File evmDir, String evmScriptPrefix, Collection<String> extensions) {
		// An empty list comes back when the directory is missing or has no matching file, and the
		// warning below is logged in both cases.
		List<File> scripts = new ArrayList<File>();
		if (LOG.isDebugEnabled()) {
			LOG.debug(new StringBuilder("Searching for scripts in: ").append(evmDir.toString()).toString());
		}

		if (evmDir.isDirectory()) {
			File[] files = evmDir.listFiles(new EvmFileFilter(evmScriptPrefix, extensions));
			// Sorting compares pathnames as strings, so "evm10.tcl" runs before "evm2.tcl".
			Collections.addAll(scripts, files);
			// scripts are returned in path order
			Collections.sort(scripts);

			if (LOG.isDebugEnabled()) {
				LOG.debug(new StringBuilder("using scripts: ").append(Arrays.toString(files)).toString());
			}
		}
		// Also reached when evmDir is not a directory at all, so this warning covers a missing
		// folder too.
		if (scripts.isEmpty()) {
			LOG.warn(new StringBuilder("No script files found in ").append(evmDir.getAbsolutePath())
					.append(" (extensions: ").append(extensions).append(")").toString());
		}
		return scripts;
	}

	/**
	 * Resolves the block's instrument name and float IP version to an instrument package; a null
	 * from the service becomes a ServiceException instead of a null result.
	 */
	private Instrument findInstrument(ObsBlock ob) throws ServiceException {
		String instrumentName = ob.getObsDescription().getInstrument();
		float version = ob.getObsDescription().getIpversion();

		if (LOG.isDebugEnabled()) {
			LOG.debug(new StringBuilder("OB instrument: ").append(instrumentName).append(", version: ").append(version)
					.toString());
		}
		Instrument inst = instrumentService.getInstrument(instrumentName, version);
		if (inst == null) {
			throw new ServiceException(
					new StringBuilder("Could not locate instrument package for ").append(instrumentName).append(" ")
							.append(version).toString());
		}
		return inst;
	}

	@Override
	public List<File> findScripts(ScriptType scriptType, ObsBlock ob, Collection<String> extensions)
			throws ServiceException {
		if (LOG.isDebugEnabled()) {
			LOG.debug(new StringBuilder("-> findScripts(").append(scriptType).append(")").toString());
		}
		List<File> scripts = null;
		// The instrument lookup comes before the type check, so a missing instrument is reported
		// even for an unsupported script type.
		Instrument instrument = findInstrument(ob);

		// ok, find the scripts for that instrument.
		if (scriptType == ScriptType.EXECUTION_TIME) {
			// Example: with TSF directory <tsf> and extensions {tcl}, this lists <tsf>/exectime
			// and keeps files such as exec_01.tcl.
			File evmDir = new File(instrument.getTSFDirectory(), EXEC_DIR);
			scripts = findScripts(evmDir, EXEC_SCRIPT_PREFIX, extensions);
		} else if (scriptType == ScriptType.VERIFICATION) {
			File evmDir = new File(instrument.getTSFDirectory(), EVM_DIR);
			scripts = findScripts(evmDir, EVM_SCRIPT_PREFIX, extensions);
		} else {
			// Only reachable with a null scriptType, since ScriptType has exactly the two
			// constants handled above.
			throw new ServiceException(new StringBuilder("don't know what to do with script type ").append(scriptType)
					.toString());
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("<- findScripts");
		}
		return scripts;
	}

	public void setInstrumentService(InstrumentService instrumentService) {
		this.instrumentService = instrumentService;
	}

}
