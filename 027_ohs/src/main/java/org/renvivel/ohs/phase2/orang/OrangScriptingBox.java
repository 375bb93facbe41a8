/*
 * Ranks observation blocks by running a script chosen by algorithm name, and reports progress
 * through a delegated progress model. One shared instance holds the blocks to rank (each wrapped
 * as an ObScheduleInfoAPI), the scripts directory and an OrangScriptFinder. Calls must come in
 * order: setup(dir) stores the directory, registers the Jacl interpreter and runs the configured
 * init script; setOBsForRanking loads the blocks; rank(name) finds and runs the matching script.
 * Scores and descriptions stored by index are then read back through getOBScore,
 * getOBRankDescription or getRankedOBs. A script's file extension decides which registered
 * interpreter runs it.
 */
package org.renvivel.ohs.phase2.orang;

import java.io.File;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ProgressModel;
import org.renvivel.ohs.core.gui.widgets.ProgressModelDefault;
import org.renvivel.ohs.core.gui.widgets.ProgressModelListener;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.scripting.JaclScriptInterpreter;
import org.renvivel.ohs.scripting.ScriptInterpreter;
import org.renvivel.ohs.scripting.ScriptInterpreterException;
import org.renvivel.ohs.scripting.ScriptInterpreterManager;

/**
 * Is the implementation of OBRankingEngine giving achieveing ranking of obs
 * by running scripts implementing it.
 *
 */
public class OrangScriptingBox
  implements OBRankingEngine, ProgressModel {
    /**
     * Configuration key whose value is the scripts directory, which OrangWidgetsData reads before
     * calling setup.
     */
    public static final String scriptDirectory = "ORANG.SCRIPTDIR";
    /**
     * Configuration key naming the init script that setup runs.
     */
    public static final String initScriptKeyword = "ORANG.SETUP";
    /**
     * Every script file name must start with this prefix to be found, and the prefix is removed to
     * form the algorithm name.
     */
    public static final String orangScriptPrefix = "orang";

    private String scriptsDir_;
    protected static Logger stdlog_ = Logger.getLogger(OrangScriptingBox.class);
    private ObScheduleInfoAPI[] obs_ = null;
    private OrangScriptFinder scriptFinder_ = null;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static OrangScriptingBox _instance = new OrangScriptingBox();
    
    private ProgressModelDefault progressModel;
    private OrangModel orangModel;
    
    public static OrangScriptingBox getInstance() {
      return _instance;
    }

    /**
     * Passing null to setOBsForRanking leaves obs_ as an empty array rather than null, so the
     * count and ranked-list methods work before any blocks are loaded.
     */
    private OrangScriptingBox() {
      scriptFinder_ = new OrangScriptFinder();
      setOBsForRanking(null);
      progressModel = new ProgressModelDefault(1, 2, "Ranking OB...");
    }

    /**
     * Fails on a null or empty driver list or a null finder before changing anything. The finder
     * is replaced before the drivers are registered, so a failing driver still leaves the new
     * finder in place. Any exception, including the not-found one thrown inside the loop, is
     * rewrapped as an OrangScriptException carrying only its message.
     */
    public void initImpl(String[] scriptDrivers,
                     OrangScriptFinder sf) throws OrangScriptException {
      if (scriptDrivers == null ||
          scriptDrivers.length == 0 ||
          sf == null) {
        throw new OrangScriptException("Empty or null parameters");
      }

      scriptFinder_ = sf;
      ScriptInterpreterManager man = ScriptInterpreterManager.getInstance();
      try {
        for (int i = 0; i < scriptDrivers.length; i++) {
          if (!man.addScriptInterpreter(scriptDrivers[i])) {
            throw new OrangScriptException("Script driver not found: " +
                                           scriptDrivers[i]);
          }
        }
      } catch (Exception ex) {
        throw new OrangScriptException(ex.getMessage());
      }
    }

    /**
     * Each block is wrapped in its own adaptor at the same index, which is the index that
     * setOBScore, getOBScore and getObSchedInfoAt use.
     */
    public void setOBsForRanking(OBScheduleInfo[] obs) {
      if (obs == null) {
        obs_ = new ObScheduleInfoAPI[0];
      } else {
        obs_ = new ObScheduleInfoAPI[obs.length];
        for (int i=0; i<obs.length; i++) {
         obs_[i] = new OBScheduleInfoAdaptor(obs[i]);
        }
      }
    }

    /**
     * Progress goes to 1 on entry and to the maximum only after the script returns. If the lookup
     * or the script fails, the value stays at 1. The scripts directory must have been set by setup
     * first, or the finder throws.
     */
    public void rank(String algorithmName) throws OrangScriptException {
      progressModel.setValue(1);
      if (obs_ != null) {
        File script = scriptFinder_.findScript(algorithmName, scriptsDir_);
        if (script != null) {
          runScript(script);
          progressModel.setValue(progressModel.getMaximum());
          return;
        } else {
          throw new OrangScriptException("No script called " + algorithmName +
                                       " found in " + scriptsDir_);
        }
      } else {
        throw new OrangScriptException("OBs to rank not set, " +
                                       "please call " +
                                       "setOBsForRanking() method");
      }
    }

    public static String[] getSupportedScriptExtensionsImpl() {
      return ScriptInterpreterManager.getInstance().getFileExtensions();
    }

    /**
     * The text after the last dot selects the interpreter; for "orangbest.tcl" the extension is
     * "tcl". A name with no dot sets extDot to its length, so substring(length + 1) throws and the
     * file is reported as having no script driver.
     */
    public void runScript(File script) throws OrangScriptException {
      ScriptInterpreterManager man = ScriptInterpreterManager.getInstance();
      String fileName = script.getName();
      stdlog_.debug("Filename " + fileName);
      int extDot  = fileName.lastIndexOf('.');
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
     * Valid indexes for getObSchedInfoAt, setOBScore, getOBScore and getOBRankDescription run from
     * 0 to this count minus 1. Any index outside that range throws ArrayIndexOutOfBoundsException.
     */
    public int getNumberOfObservationBlocks() {
      return obs_.length;
    }

    public ObScheduleInfoAPI getObSchedInfoAt(int i) {
      return obs_[i];
    }

    public void setup(String scriptsDir) throws OrangScriptException {
      scriptsDir_ = scriptsDir;
      OHSConfig config = OHSConfig.getInstance();
      ScriptInterpreterManager man = ScriptInterpreterManager.getInstance();

      // Registers the Jacl interpreter before the init script runs, so that interpreter is
      // available to run it.
      man.addScriptInterpreter(JaclScriptInterpreter.class.getName());
      String initScript = getInitScript(config);
      // Runs the init script through runScript, so its extension must match a registered
      // interpreter.
      runScript(new File(initScript));
    }

    private String getInitScript(OHSConfig config)
      throws OrangScriptException {
      String script = config.getValue(initScriptKeyword);
      if (script != null) {
        if (script.length() > 0) {
          return script;
        }
        return script;
      } else {
        throw new OrangScriptException("ORANG: Couldn't find init script");
      }
    }

    public void setOBScore(int index, String score, String description) {
      obs_[index].setRankScore(score);
      obs_[index].setRankDescription(description);
      stdlog_.debug("\nSet OB #" + index +" score:" + score);
      stdlog_.debug("\nSet OB #" + index +" description:" + description);
    }

    public String getOBScore(int index)  {
      stdlog_.debug("Return OB #" + index +" score:" +obs_[index].getRankScore());
      return obs_[index].getRankScore();
    }
    
    public String getOBRankDescription(int index)  {
      stdlog_.debug("Return OB #" + index +" score:" +obs_[index].getRankScore());
      return obs_[index].getRankDescription();
    }    
    

    /**
     * The result keeps the order given to setOBsForRanking. Scores are not used to sort it; they
     * stay on the wrappers.
     */
    public OBScheduleInfo[] getRankedOBs() {
      OBScheduleInfo[] res = new OBScheduleInfo[obs_.length];
      for (int i=0; i<this.obs_.length; i++) {
        res[i] = obs_[i].getObSchedInfo();
      }
      return res;
    }


    public String[] getAlgorithmNames() throws OrangScriptException {
      String[] scripts = new String[0];

      // Throws if setup has not yet stored a directory.
      scripts = scriptFinder_.findNames(scriptsDir_);

      return scripts;
    }
    
    /**
     * Sets the orang model used by this engine.
     */
    public void setModel(OrangModel model) {
    	orangModel = model;
    }
    
    /**
     * Retrieves the model used by this engine.
     * 
     * @return the model.
     */
    public OrangModel getOrangModel() {
    	return orangModel;
    }

	/**
	 * This method and the progress methods below delegate to the internal progress model, so
	 * listeners added here see the values set by rank.
	 */
	public int getMaximum() {
		return progressModel.getMaximum();
	}

	public int getMinimum() {
		return progressModel.getMinimum();
	}

	public int getValue() {
		return progressModel.getValue();
	}

	public void setMaximum(int max) {
		progressModel.setMaximum(max);
	}

	public void setMinimum(int min) {
		progressModel.setMinimum(min);
	}

	public void setValue(int value) {
		progressModel.setValue(value);
	}

	public String getMsg() {
		return progressModel.getMsg();
	}

	public void setMsg(String msg) {
		progressModel.setMsg(msg);		
	}

	public void addChangeListener(ProgressModelListener l) {
		progressModel.addChangeListener(l);
	}
	
	public void removeChangeListener(ProgressModelListener l) {
		progressModel.removeChangeListener(l);
	}
	
}
