/*
 * Runs user scripts against observation blocks and containers, either to verify them or to compute
 * execution times, and writes the outcome into the caller's report. On first use it resolves the
 * configured setup scripts once and keeps them. Each call then picks one block to learn the
 * instrument, asks the script finder for that instrument's scripts of the requested type, wraps
 * the inputs in a ScriptCallback and hands setup scripts plus found scripts to the interpreter.
 * The finder and interpreter come in through setters and must be set before the first call;
 * failures end up as report error messages, not exceptions.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.phase2.verification.EVMException;
import org.renvivel.ohs.dal.phase2.verification.ExecutionTimeReport;
import org.renvivel.ohs.dal.phase2.verification.ObsBlockContainer;
import org.renvivel.ohs.dal.phase2.verification.ObsBlockVerifier;
import org.renvivel.ohs.dal.phase2.verification.VerificationReport;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;

/**
 * Verifies OBs or Containers of OBs using 'N' user-defined scripts written in 'M' languages.
 *
 */
public class ScriptBasedVerifier implements ObsBlockVerifier {


	private static final Logger LOG = Logger.getLogger(ScriptBasedVerifier.class);

	/**
	 * Set only after every configured setup script resolved; a failed attempt leaves it false, so
	 * the next call tries again.
	 */
	private boolean isInitialised;

	private ScriptFinder scriptFinder;
	private ScriptInterpreter scriptInterpreter;
	/**
	 * Setup scripts resolved once and reused on every run, always passed to the interpreter ahead
	 * of the found scripts.
	 */
	private List<File> initialisationFiles;

	public ScriptBasedVerifier() {
		initialisationFiles = new ArrayList<File>();

	}

	private void initialise() throws Exception {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> initialise");
		}

		// the init scripts to evaluate, specified in configuration.
		List<String> initialisationScripts = extractScriptsFromConfigFiles();

		// find the actual file resource for each script.
		try {
			for (String nextInitialisationScriptName : initialisationScripts) {
				File nextInitScript = findScript(nextInitialisationScriptName);

				// A name that maps to a path which does not exist stops initialisation with an
				// EVMException naming that path.
				if (nextInitScript == null || !nextInitScript.exists()) {
					throw new EVMException(new StringBuilder(
							"Can't find initialisation script specified in configuration: ").append(nextInitScript)
							.toString());
				} else {
					initialisationFiles.add(nextInitScript);
				}
			}
		} catch (EVMException ex) {
			// The EVMException is logged and rethrown with the prefix "initialisation script
			// error: "; executeScripts then puts that text into the report.
			LOG.error(ex, ex);
			throw new EVMException(
					new StringBuilder("initialisation script error: ").append(ex.getMessage()).toString());
		}

		isInitialised = true;
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- initialise");
		}
	}

	/**
	 * Looks the name up as a class-path resource first and converts it to a File through its URI,
	 * which works only for file: URLs, so a script packed inside a jar fails here with an
	 * EVMException. A name not found on the class path is used as a plain file path, relative to
	 * the working directory when not absolute.
	 */
	private File findScript(String nextInitialisationScriptName) throws Exception {
		ClassLoader cloader = getClass().getClassLoader();

		URL url = cloader.getResource(nextInitialisationScriptName);
		File f = null;
		if (url != null) {
			try {
			f = new File(url.toURI());
			} catch (Exception e) {
				LOG.error(new StringBuilder("Error finding URL resource: ").append("'").append(url.toString()).append("'").toString(), e);
				throw new EVMException(new StringBuilder("Error finding URL resource: ").append("'").append(url.toString()).append(".").append(" Can't find initialisation script specified in configuration: ").append(nextInitialisationScriptName).toString());
			}
		} else {
			f = new File(nextInitialisationScriptName);

		}
		return f;
	}

	/**
	 * Reads configuration keys SCRIPTING.SETUP.1, .2 and so on, stopping at the first missing one,
	 * so a gap ends the list: with keys 1, 2 and 4 defined, only 1 and 2 are used. At most 999
	 * keys are read, and each value is trimmed.
	 */
	private List<String> extractScriptsFromConfigFiles() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> extractScriptsFromConfigFiles");
		}
		List<String> scripts = new ArrayList<String>();

		// enumerate properties until there are no left in the package:

		for (int i = 1; i < 1000; i++) {
			// replace swaps every '1' in the template, and the only one is the trailing index, so
			// i = 12 gives SCRIPTING.SETUP.12.
			String key = "SCRIPTING.SETUP.1".replace("1", String.valueOf(i));

			if (!Configuration.exists(key)) {
				break;
			} else {
				String nextScript = Configuration.getStringParam(key).getValue();
				if (LOG.isDebugEnabled()) {
					LOG.debug(new StringBuilder("found init script: ").append(nextScript).toString());
				}
				scripts.add(nextScript.trim());
			}
		}
		if (scripts.size() == 0) {
			LOG.warn("there were no SCRIPTING.SETUP init files specified in configuration.");
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- extractScriptsFromConfigFiles");
		}
		return scripts;
	}

	@Override
	public void calculateETCS(ObsBlock obsBlock, ExecutionTimeReport report, SchedRep schedRep) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> calculateETCSImpl");
		}
		// The block becomes a loose block with no parent container, and there are no containers.
		// The schedule report is keyed by its own id, so ScriptCallback finds it for the block
		// only when the block's sched-rep id matches that id.
		calculateETCS(Collections.singletonMap(obsBlock, (ObsBlockContainer) null), (Collection<ObsBlockContainer>) null,
				Collections.singletonMap(schedRep.getId(), schedRep), report);
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- calculateETCSImpl");
		}
	}

	@Override
	public void calculateETCS(Map<ObsBlock, ObsBlockContainer> looseObsBlocks, Collection<ObsBlockContainer> containers,
			Map<Integer, SchedRep> schedReps, ExecutionTimeReport report) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> calculateETCS");
		}
		// The ExecutionTimeReport is passed where a VerificationReport is expected, so script
		// messages and block errors land in the execution-time report.
		executeScripts(ScriptType.EXECUTION_TIME, looseObsBlocks, containers, schedReps, report);
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- calculateETCS");
		}
	}

	private Set<String> getScriptFileExtensions() {
		// Builds a new set on each call from the interpreter's extensions, collapsing duplicates;
		// the Jacl interpreter yields {tcl}.
		return new HashSet<String>(Arrays.asList(scriptInterpreter.getFileExtensions()));
	}

	@Override
	public void verify(ObsBlock obsBlock, VerificationReport report, SchedRep schedRep) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> verify");
		}
		// Same wrapping as the single-block calculateETCS, but runs scripts of type VERIFICATION.
		verify(Collections.singletonMap(obsBlock, (ObsBlockContainer) null), (Collection<ObsBlockContainer>) null,
				Collections.singletonMap(schedRep.getId(), schedRep), report);
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- verify");
		}
	}

	@Override
	public void verify(Map<ObsBlock, ObsBlockContainer> looseObsBlocks, Collection<ObsBlockContainer> containers,
			Map<Integer, SchedRep> schedReps, VerificationReport report) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> verify");
		}
		executeScripts(ScriptType.VERIFICATION, looseObsBlocks, containers, schedReps, report);
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- verify");
		}
	}

	private void executeScripts(ScriptType scriptType, Map<ObsBlock, ObsBlockContainer> obParents,
			Collection<ObsBlockContainer> containers, Map<Integer, SchedRep> schedReps, VerificationReport report) {
		try {
			// Lazy setup runs inside the try, so a configuration problem is recorded as an error
			// on this report instead of being thrown.
			if (!isInitialised) {
				initialise();
			}

			List<File> files = Collections.emptyList();

			// any OB will do: it tells us the instrument and so WHICH scripts
			// to execute - it is not passed into the script box.
			ObsBlock someObChosenAtRandom = getAnOb(obParents, containers);
			// Null when the loose-block map is null or empty and no container holds any block.
			if (someObChosenAtRandom == null) {
				report.addErrorMessage(
						"no obs blocks exist in the DB for the container. Perhaps they were deleted after a previous verification failed? Please try to check them in again.");
			} else {
				// The extension set comes from the interpreter, so the finder returns only files
				// that interpreter can run.
				files = scriptFinder.findScripts(scriptType, someObChosenAtRandom, getScriptFileExtensions());
				// Finding no scripts is only a warning; no error is added and no script runs.
				if (files.isEmpty()) {
					report.addWarningMessage("no scripts are available ");
				} else {
					// the object which scripts will be able to access.
					ScriptingBox scriptCallback = new ScriptCallback(obParents, containers, schedReps, report);

					// The setup files run first, then the found scripts, in the same interpreter
					// run.
					scriptInterpreter.executeScripts(scriptCallback, initialisationFiles, files);
				}
			}
		} catch (Exception e) {
			// Catches every exception, runtime ones included, so failures inside this try do not
			// leave verify or calculateETCS. Only the message reaches the report; the stack trace
			// goes to the log.
			LOG.error("error in verification.", e);
			report.addErrorMessage(e.getMessage());
		}
	}

	/**
	 * Takes the first key of the loose-block map in its iteration order. Otherwise it returns
	 * child 0 of the first container holding at least one block, skipping empty containers.
	 */
	private ObsBlock getAnOb(Map<ObsBlock, ObsBlockContainer> obParents, Collection<ObsBlockContainer> containers) {
		// find an ob
		ObsBlock ob = null;
		if (obParents != null && !obParents.isEmpty()) {
			ob = obParents.keySet().iterator().next();
		} else if (containers != null && !containers.isEmpty()) {
			for (ObsBlockContainer nextContainer : containers) {
				if (nextContainer.getNumObsBlocks() > 0) {
					ob = nextContainer.getChild(0);
					break;
				}
			}
		}
		return ob;
	}

	/**
	 * Must be set before the first verify or calculateETCS call, because executeScripts calls the
	 * finder directly.
	 */
	public void setScriptFinder(ScriptFinder scriptFinder) {
		this.scriptFinder = scriptFinder;
	}

	/**
	 * The interpreter also supplies the extensions used to filter scripts, so it too must be set
	 * before the first call.
	 */
	public void setScriptInterpreter(ScriptInterpreter scriptInterpreter) {
		this.scriptInterpreter = scriptInterpreter;
	}
}
