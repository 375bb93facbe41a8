package org.renvivel.ohs.phase2.orang;

import java.io.File;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.scripting.JaclScriptInterpreter;
import org.renvivel.ohs.scripting.ScriptInterpreter;
import org.renvivel.ohs.scripting.ScriptInterpreterException;
import org.renvivel.ohs.scripting.ScriptInterpreterManager;

/**
 * <code>OrangScriptingBox</code> is the single access point to the scripting engine
 * used by ORANG.
 * <p/>
 * It allows to access the scripting engine functionality in a controlled manner.
 * Among the differences with respect to the scripting interface (see {@link ScriptInterpreter})
 * there are:
 * <ul>
 * <li><b>ORANG Bindings</b></li>
 *      <code>OrangScriptingBox</code> keeps track of the list of observing blocks
 *      to be ranked and of their rank scores.
 * <li><b>ORANG.SETUP script</b></li>
 *      On setup the <code>OrangScriptingBox</code> registers the Jacl script
 *      interpreter and executes the setup script named in the configuration.
 * </ul>
 *
 * @see org.renvivel.ohs.scripting.ScriptInterpreter
 */
public class OrangScriptingBox implements OBRankingEngine {
    /**
     * The init script keyword (initializes the orang gui script box)
     */
    public final static String initScriptKeyword = "ORANG.SETUP";
    /**
     * Orang script prefix -- used for filtering the scripts
     */
    public final static String orangScriptPrefix = "orang";
    private String scriptsDir_;
    protected static Logger stdlog_ =
            Logger.getLogger(OrangScriptingBox.class);
    /**
     * The array of observing blocks, to be passed to the interpreter
     * before attempting to rank them.
     */
    private ObScheduleInfoAPI[] obs_ = null;

    private OrangScriptFinder scriptFinder_ = null;

    /**
     * Singleton
     */
    private static OrangScriptingBox _instance = new OrangScriptingBox();

    /**
     * Returns the singleton instance of the script box.
     *
     * @return OrangScriptingBox the instance
     */
    public static OrangScriptingBox getInstance() {
        return _instance;
    }

    /**
     * Creates the default script finder and an empty list of OBs.
     */
    private OrangScriptingBox() {
        scriptFinder_ = new OrangScriptFinder();
        // obs_ starts as an empty array, not null.
        setOBsForRanking(null);
    }

    /**
     * Initializes the OrangScriptingBox.
     * The scriptDrivers parameter is a list of script drivers
     * <code>ScriptInterpreterManager</code>
     * <br>If the empty list is supplied a exception is thrown.
     *
     * @param scriptDrivers the array of classnames of the classes
     *                      implementing the scripting interface.
     */
    public void initImpl(String[] scriptDrivers, OrangScriptFinder sf)
            throws OrangScriptException {
        if ((scriptDrivers == null) ||
                (scriptDrivers.length == 0) ||
                (sf == null)) {
            throw new OrangScriptException("Empty or null parameters");
        }
        // The finder is replaced before any driver is registered. If a later driver fails, the new
        // finder and the drivers already added stay in place.
        scriptFinder_ = sf;
        ScriptInterpreterManager man = ScriptInterpreterManager.getInstance();
        try {
            for (int i = 0; i < scriptDrivers.length; i++) {
                if (man.addScriptInterpreter(scriptDrivers[i]) == false) {
                    throw new OrangScriptException("Script driver not found: " +
                            scriptDrivers[i]);
                }
            }
        } catch (Exception ex) {
            // Also catches the OrangScriptException thrown above. Every failure is rethrown with
            // only its message, and the cause is not attached.
            throw new OrangScriptException(ex.getMessage());
        }
    }

    /**
     * Sets the observing blocks to be ranked. A null array
     * results in an empty list.
     *
     * @param obs OBScheduleInfo[] the OBs to rank
     */
    public void setOBsForRanking(OBScheduleInfo[] obs) {
        if (obs != null) {
            // Each OB is wrapped in a new adaptor that holds its rank score. Calling this again
            // discards any scores set before.
            obs_ = new ObScheduleInfoAPI[obs.length];
            for (int i = 0; i < obs.length; i++) {
                obs_[i] = new OBScheduleInfoAdaptor(obs[i]);
            }
        } else {
            obs_ = new ObScheduleInfoAPI[0];
        }
    }

    /**
     * Finds and runs the inputted algorithm. Runs the first script
     * that was found (the list returned by <i>scriptFinder_.findScripts()</i> is sorted).
     *
     * @param algorithmName String the name of the algorithm
     * @throws OrangScriptException Thrown if the algorithm is not found
     */
    public void rank(String algorithmName) throws OrangScriptException {
        if (obs_ != null) {
            // A null result means no file name reduced to algorithmName. The error then names the
            // directory that was searched.
            File script = scriptFinder_.findScript(algorithmName, scriptsDir_);
            if (script != null) {
                runScript(script);
            } else {
                throw new OrangScriptException("No scripts found in " + scriptsDir_);
            }
        } else {
            throw new OrangScriptException("OBs to rank not set, please call setOBsForRanking() method");
        }
    }

    /**
     * Returns a string array containing the script file extensions
     * supported by the scripting engine without leading '.'.
     *
     * @return String[] containing the list of file extensions of supported scripting languages.
     */
    public static String[] getSupportedScriptExtensionsImpl() {
        return ScriptInterpreterManager.getInstance().getFileExtensions();
    }

    /**
     * Executes the passed file containing a script.
     * The script will be executed by the ScriptInterpreter that
     * specifies its extension in the method of getFileExtensions()
     * of ScriptInterpreter.
     *
     * @param script a <code>File</code> value
     * @throws OrangScriptException if the script could not be run or the script driver could not be found.
     */
    public void runScript(File script) throws OrangScriptException {
        ScriptInterpreterManager man = ScriptInterpreterManager.getInstance();
        String fileName = script.getName();
        stdlog_.debug("Filename " + fileName);
        // The extension is the text after the last dot: "rank.tcl" gives extDot 3 and ext "tcl".
        // With no dot, extDot is set to the length and substring(length + 1) throws, which is
        // reported as no driver found.
        int extDot = fileName.lastIndexOf('.');
        String ext = null;
        if (extDot < 0) {
            extDot = fileName.length();
        }
        try {
            ext = fileName.substring(extDot + 1);
        } catch (StringIndexOutOfBoundsException ex) {
            throw new OrangScriptException("No script driver found for: " +
                    script.getPath());
        }
        // Null means no registered interpreter claims this extension.
        ScriptInterpreter si = man.selectInterpreterByFileExt(ext);
        if (si == null) {
            throw new OrangScriptException("No script driver found for: " +
                    script.getPath());
        }
        try {
            stdlog_.debug("Executing script");
            si.executeFile(script);
        } catch (ScriptInterpreterException siex) {
            throw new OrangScriptException(siex.getMessage());
        }
    }

    /**
     * Retuns the number of observing blocks passed to this object
     * for ranking.
     *
     * @return int number of OBs
     */
    public int getNumberOfObservationBlocks() {
        return obs_.length;
    }

    /**
     * Returns the <code>ObScheduleInfoAPI</code> interface
     * object associated to the i-th Observing Block.
     *
     * @param i int specifies which OB we are interested in.
     * @return ObScheduleInfoAPI the object of the API to information on the OB's schedulability.
     */
    public ObScheduleInfoAPI getObSchedInfoAt(int i) {
        // i must be in 0 .. getNumberOfObservationBlocks() - 1, otherwise the array access throws.
        return obs_[i];
    }

    /**
     * Sets up the OrangScriptingBox: stores the scripts directory,
     * registers the Jacl script interpreter and runs the
     * ORANG.SETUP script.
     *
     * @param scriptsDir the directory containing the ranking scripts.
     */
    public void setup(String scriptsDir) throws OrangScriptException {
        // Stored before anything can fail, so the directory is kept even if the setup script
        // throws.
        scriptsDir_ = scriptsDir;
        OHSConfig config = OHSConfig.getInstance();
        ScriptInterpreterManager man = ScriptInterpreterManager.getInstance();
        // The Jacl interpreter must be registered before runScript, which selects the interpreter
        // by extension.
        man.addScriptInterpreter(JaclScriptInterpreter.class.getName());
        // Locate the setup script
        File script = new File(getInitScript(config));
        // Execute the script
        runScript(script);
    }

    /**
     * Returns the path to the ORANG.SETUP script.
     *
     * @param config OHSConfig configuration repository
     * @return String the full path of the ORANG.SETUP script
     */
    private String getInitScript(OHSConfig config) throws OrangScriptException {
        // Only a missing key is rejected. An empty value is returned as is, and runScript then
        // fails because the name has no extension.
        String script = config.getValue(initScriptKeyword);
        if (script != null) {
            if (script.length() > 0) {
                return script;
            } else {
                return script;
            }
        } else {
            throw new OrangScriptException("ORANG: Couldn't find init script");
        }
    }

    /**
     * A setter for the OB score -- allows to decouple the GUI
     * from the information the OrangScriptingBox has about jobs.
     */
    public void setOBScore(int index, String score) {
        // index follows the same bounds as getObSchedInfoAt.
        obs_[index].setRankScore(score);
        stdlog_.debug("\nSet OB #" + index + " score:" + score);
    }

    /**
     * An accessor method for the OB score. Used to decouple the
     * GUI from the information that OrangScriptingBox has about
     * jobs.
     */
    public String getOBScore(int index) {
        stdlog_.debug("Return OB #" + index +
                " score:" + obs_[index].getRankScore());
        return obs_[index].getRankScore();
    }

    public OBScheduleInfo[] getRankedOBs() {
        // Keeps the order given to setOBsForRanking. Nothing here reorders by score.
        OBScheduleInfo[] res = new OBScheduleInfo[obs_.length];
        for (int i = 0; i < obs_.length; i++) {
            res[i] = obs_[i].getObSchedInfo();
        }
        return res;
    }

    public String[] getAlgorithmNames() throws OrangScriptException {
        String[] scripts = new String[0];
        // Throws if setup() has not stored a directory. Returns an empty array if the directory
        // does not exist.
        scripts = scriptFinder_.findNames(scriptsDir_);
        return scripts;
    }
}
