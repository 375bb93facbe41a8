/*
 * Ranks observation blocks by running an external script chosen by algorithm name. It is a single
 * shared instance that keeps the blocks to rank as a list of adaptors, which hold a score and a
 * description for each block. The calls must come in order: setup stores the scripts directory,
 * registers the Jacl interpreter and runs the configured init script; setOBsForRanking fills the
 * list; rank then finds the matching script through OrangScriptFinder and runs it with the
 * interpreter that handles the file extension. The score and description setters and getters index
 * into the same list, and getRankedOBs returns the wrapped blocks.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.RankAlgorithm;
import org.renvivel.ohs.orang.OBScheduleInfo;
import org.renvivel.ohs.orang.OBScheduleInfoAdaptor;
import org.renvivel.ohs.orang.OrangScriptException;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.scripting.JaclScriptInterpreter;
import org.renvivel.ohs.scripting.ScriptInterpreter;
import org.renvivel.ohs.scripting.ScriptInterpreterException;
import org.renvivel.ohs.scripting.ScriptInterpreterManager;

public class OrangScriptingBox implements OBRankingEngine {
    /**
     * OrangScriptFinder uses this prefix both to pick script files and to strip names, so a file
     * named "orangFifo." plus a supported extension is offered as algorithm "Fifo".
     */
    public static final String orangScriptPrefix = "orang";

    
    /**
     * Null until setup runs; OrangScriptFinder throws OrangScriptException on a null directory, so
     * rank and getAlgorithmNames fail before setup.
     */
    private String scriptsDir_;
    protected Logger stdlog_ = org.apache.log4j.Logger.getLogger(OrangScriptingBox.class);
    /**
     * Indices passed to setOBScore, getOBScore and getOBRankDescription refer to positions in this
     * list, which keeps the order of the list given to setOBsForRanking.
     */
    private List<OBScheduleInfoAdaptor> obs_ = null;
    private OrangScriptFinder scriptFinder_ = null;
    private static OrangScriptingBox _instance = new OrangScriptingBox();

    private OrangModel orangModel;

    public static OrangScriptingBox getInstance() {
        return _instance;
    }

    private OrangScriptingBox() {
        scriptFinder_ = new OrangScriptFinder();
        // Starts with an empty list, so getNumberOfObservationBlocks returns 0 instead of failing.
        this.setOBsForRanking(null);
    }

    /**
     * Replaces the script finder and registers each driver by name; drivers registered before a
     * failure stay registered.
     */
    public void initImpl(String [] scriptDrivers, OrangScriptFinder sf)
            throws OrangScriptException {
        
        if (scriptDrivers == null || scriptDrivers.length == 0 || sf == null) {
            throw new OrangScriptException("Empty or null parameters");
        }
        
        scriptFinder_ = sf;

        ScriptInterpreterManager man =
                ScriptInterpreterManager.getInstance();

        try {
            for (int i = 0; i < scriptDrivers.length; i++) {
                if (! man.addScriptInterpreter(scriptDrivers[i])) {
                    throw new OrangScriptException("Script driver not found: "+scriptDrivers[i]);
                }
            }            
        }
        catch (Exception ex) {
            // Also catches the OrangScriptException thrown in the loop; the exception is rebuilt
            // from its message alone.
            throw new OrangScriptException(ex.getMessage());
        }

    }

    /*
     * @see org.renvivel.ohs.phase2.apps.ot.wizard.OBRankingEngine#setOBsForRanking(java.util.List)
     */
    @Override
    public void setOBsForRanking(List<OBScheduleInfo> obs) {
        // Each call builds a new list, dropping earlier scores; a null argument leaves an empty
        // list.
        obs_ = new ArrayList<OBScheduleInfoAdaptor>();
        if (obs != null) {
            for (int i = 0; i < obs.size(); i++) {
                obs_.add(new OBScheduleInfoAdaptor(obs.get(i)));
            }
        }
    }

    /*
     * @see org.renvivel.ohs.phase2.apps.ot.wizard.OBRankingEngine#rank(java.lang.String)
     */
    @Override
    public void rank(String algorithmName) throws OrangScriptException {
        if (obs_ != null) {
            // Matches the name against each script file name with the prefix and the extension
            // removed.
            File script = scriptFinder_.findScript(algorithmName, scriptsDir_);
            if (script != null) {
                runScript(script);
            } else {
                throw new OrangScriptException
                        ("No script called " + algorithmName + " found in " + scriptsDir_);
            }
        } else {
            throw new OrangScriptException
                    ("OBs to rank not set, please call setOBsForRanking() method");
        }
    }

    public static String [] getSupportedScriptExtensionsImpl() {
        // The extensions come from the registered interpreters, so scripts only become visible
        // once a driver handling their extension is registered.
        return ScriptInterpreterManager.getInstance().getFileExtensions();
    }   
    
    public void runScript(File script) throws OrangScriptException {
        ScriptInterpreterManager man =
                ScriptInterpreterManager.getInstance();

        /* Explore all available drivers to see
           which one can parse the file extension */

        // Get the file extension
        String fileName = script.getName();
        stdlog_.debug("Filename " + script.getAbsolutePath());
        // Example: "orangFifo.ext" gives extDot 9 and ext "ext". With no dot, extDot becomes the
        // name length, and substring(length + 1) throws, which is reported as no driver found.
        int extDot = fileName.lastIndexOf(     '.'    );
        String ext = null;
        if (extDot < 0) {
            extDot = fileName.length();
        }

        try {
            ext = fileName.substring(extDot+1);
        } catch (StringIndexOutOfBoundsException ex1) {
            throw new OrangScriptException
                ("No script driver found for: "+script.getAbsolutePath());
        }

        // Returns null when no registered interpreter handles the extension, which leads to the
        // exception below.
        ScriptInterpreter si = man.selectInterpreterByFileExt(ext);

        if (si != null) {
            try {
                stdlog_.debug("Executing script");

                stdlog_.debug("******************************************************");
                stdlog_.debug("******************************************************");
                stdlog_.debug("******************************************************");
                // Elapsed time of the script run is logged in milliseconds.
                long currentTimeMillis = System.currentTimeMillis();
                stdlog_.debug("starting TCL script ..." + currentTimeMillis);
                si.executeFile(script);
                long endcurrentTimeMillis = System.currentTimeMillis();
                stdlog_.debug("*** finished TCL script: *****" + (endcurrentTimeMillis-currentTimeMillis));
                stdlog_.debug("******************************************************");
                stdlog_.debug("******************************************************");
                stdlog_.debug("******************************************************");
            }
            catch (ScriptInterpreterException siex) {
                stdlog_.error("file error: "+script.getAbsolutePath());
                // Interpreter errors are rethrown with only their message, after logging the
                // script path.
                throw new OrangScriptException(siex.getMessage());
            }
        }
        else {
            // throw exception
            throw new OrangScriptException
                    ("No script driver found for: "+script.getPath());
        }
    }

    public int getNumberOfObservationBlocks() {
        return obs_.size();
    }

    public OBScheduleInfoAdaptor getObSchedInfoAt(int i) {
        return obs_.get(i);
    }

    /*
     * @see org.renvivel.ohs.phase2.apps.ot.wizard.OBRankingEngine#setup(java.lang.String)
     */
    @Override
    public void setup(String scriptsDir) throws OrangScriptException {
        // Stored before the init script runs, so the directory stays set even if the init script
        // fails.
        this.scriptsDir_ = scriptsDir;
        
        // load JACL script set-up
        ScriptInterpreterManager man =
          ScriptInterpreterManager.getInstance();
        
        // Unlike initImpl, the result of registering the interpreter is not checked here.
        man.addScriptInterpreter(JaclScriptInterpreter.class.getName());
        
        String initScript = getInitScript();
        runScript(new File(initScript));
        
    }

    private String getInitScript() throws OrangScriptException{
        // The init script path comes from the application config; a null or empty value throws,
        // and a relative path is resolved by File against the working directory.
        String script = OTAppConfig.getAppConfig().getInitScript();
        if (script != null && script.length() > 0) {
            return script;
        }
        throw new OrangScriptException("ORANG: Couldn't find init script");
    }

    public void setOBScore(int index, String score, String description) {
        // The index must lie from 0 to size minus 1, otherwise the list throws
        // IndexOutOfBoundsException.
        obs_.get(index).setRankScore(score);
        obs_.get(index).setRankDescription(description);
        if (stdlog_.isDebugEnabled()) {
            stdlog_.debug("\nSet OB #" + index + " score:" + score);
            stdlog_.debug("\nSet OB #" + index + " description:" + description);
        }
    }

    /*
     * @see org.renvivel.ohs.phase2.apps.ot.wizard.OBRankingEngine#getOBScore(int)
     */
    @Override
    public String getOBScore(int index) {
        if (stdlog_.isDebugEnabled()) {
            stdlog_.debug("Return OB #" + index + " score:" + 
                    obs_.get(index).getRankScore());
        }
        return obs_.get(index).getRankScore();
    }

    public String getOBRankDescription(int index) {
        // Logs the score but returns the description.
        if (stdlog_.isDebugEnabled()) {
            stdlog_.debug("Return OB #" + index + " score:" + 
                obs_.get(index).getRankScore());
        }
        return obs_.get(index).getRankDescription();
    }

    /*
     * @see org.renvivel.ohs.phase2.apps.ot.wizard.OBRankingEngine#getRankedOBs()
     */
    @Override
    public List<OBScheduleInfo> getRankedOBs() {
        // A new list in the order of obs_; nothing here sorts it by score.
        List<OBScheduleInfo> res = new ArrayList<OBScheduleInfo>();
        for (OBScheduleInfoAdaptor scheduleInfo : obs_) {
            res.add(scheduleInfo.getObSchedInfo());
        }        
        return res;
    }

    /*
     * @see org.renvivel.ohs.phase2.apps.ot.wizard.OBRankingEngine#getAlgorithmNames()
     */
    @Override
    public String [] getAlgorithmNames() throws OrangScriptException {      
        String [] scripts = new String[0];

        // The empty array above is always replaced; findNames throws if the directory is not set.
        scripts = scriptFinder_.findNames(scriptsDir_);
        
        return scripts;
    }

    /*
     * @see org.renvivel.ohs.phase2.apps.ot.wizard.OBRankingEngine#setModel(org.renvivel.ohs.phase2.apps.ot.wizard.OrangModel)
     */
    @Override
    public void setModel(OrangModel model) {
        // Only stored here; it is read back through getOrangModel.
        this.orangModel = model;
    }

    public OrangModel getOrangModel() {
        return orangModel;
    }

    @Override
    public RankAlgorithm getAlgorithm(String script) throws OrangScriptException {
        return null;  // Not yet implemented
    }
}
