/*
 * Holds one shared ranking engine that wraps observation-block schedule infos in adaptors and runs
 * a chosen RankAlgorithm over them. getAlgorithmNames loads and initialises the algorithms from
 * the configured class-name list; runScript, rank, setup, getAlgorithm and setModel all read that
 * array, so it must be called first. setOBsForRanking replaces the adaptor list the algorithm
 * works on, and the score, description and getRankedOBs accessors read that same list back
 * afterwards.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.RankAlgorithm;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.dal.utils.configuration.StringListParameter;
import org.renvivel.ohs.orang.OBScheduleInfo;
import org.renvivel.ohs.orang.OBScheduleInfoAdaptor;
import org.renvivel.ohs.orang.OrangScriptException;

/**
 * Ranking engine running the Java rank algorithms configured by class name.
 */
public class OBRankingEngineJavaImpl implements OBRankingEngine {

    
    protected Logger stdlog             = Logger.getLogger(OBRankingEngineJavaImpl.class);

    /**
     * Never null after construction, because the constructor installs an empty list.
     */
    private List<OBScheduleInfoAdaptor> obs = null;

    /**
     * Created eagerly, so every caller shares the same adaptor list, algorithms and model.
     */
    private static OBRankingEngineJavaImpl _instance = new OBRankingEngineJavaImpl();
            
    public static OBRankingEngineJavaImpl getInstance() {
        return _instance;
    }

    private OrangModel orangModel;

    /**
     * Stays null until getAlgorithmNames fills it.
     */
    private RankAlgorithm[] algorithms;

    /**
     * Constructor
     */
    private OBRankingEngineJavaImpl() {
        // Passing null gives an empty list, not a null field.
        setOBsForRanking(null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.phase2.apps.ot.wizard.OBRankingEngine#setOBsForRanking(java.util.List)
     */
    @Override
    public void setOBsForRanking(List<OBScheduleInfo> obList) {
        // Each call discards the previous adaptors; a null argument leaves the list empty.
        obs = new ArrayList<OBScheduleInfoAdaptor>();
        if(obList != null) {
            for (OBScheduleInfo scheduleInfo : obList) {
                obs.add(new OBScheduleInfoAdaptor(scheduleInfo));
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.phase2.apps.ot.wizard.OBRankingEngine#rank(java.lang.String)
     */
    @Override
    public void rank(String algorithmName) throws OrangScriptException {
        // A null name returns without running anything, while any other unknown name reaches
        // runScript and throws.
        if(obs != null && algorithmName != null) {
            runScript(algorithmName);
        }
    }

    /**
     * runs a script.
     * 
     * @param script
     *            the name of the Algorithm to use
     * @throws OrangScriptException
     *             if no algorithm with that name is known
     */
    public void runScript(String script) throws OrangScriptException {

        RankAlgorithm algorithm = null;
        // Linear search using an exact, case-sensitive name match; if two configured classes
        // report the same name, the one listed earlier in the configuration wins.
        for (int i = 0; i < algorithms.length; i++) {
            if (algorithms[i].getAlgorithmName().equals(script)) {
                algorithm = algorithms[i];
                stdlog.debug("algorithm: " + script);
                break;
            }
        }
        if (algorithm == null) {
            throw new OrangScriptException("No script driver found for: " + script);
        }
        stdlog.debug("Executing script");
        System.out.println("******************************************************");
        System.out.println("******************************************************");
        System.out.println("******************************************************");
        long currentTimeMillis = System.currentTimeMillis();
        System.out.println("starting JAVA script ..." + currentTimeMillis);
        // The algorithm gets the engine's own adaptor list, so whatever it changes on those
        // adaptors is what getOBScore, getOBRankDescription and getRankedOBs later return.
        algorithm.execute(obs);
        // The elapsed time is printed in milliseconds: a start of 1000 and an end of 1250 prints
        // 250.
        long endcurrentTimeMillis = System.currentTimeMillis();
        System.out.println("*** finished TCL script: *****" + (endcurrentTimeMillis - currentTimeMillis));
        System.out.println("******************************************************");
        System.out.println("******************************************************");
        System.out.println("******************************************************");
    }

    @Override
    public RankAlgorithm getAlgorithm(String script) throws OrangScriptException {
        // Uses the same lookup as runScript but returns the algorithm instead of executing it.
        RankAlgorithm algorithm = null;
        for (int i = 0; i < algorithms.length; i++) {
            if (algorithms[i].getAlgorithmName().equals(script)) {
                algorithm = algorithms[i];
                stdlog.debug("algorithm: " + script);
                break;
            }
        }
        if (algorithm == null) {
            throw new OrangScriptException("No script driver found for: " + script);
        }
        return algorithm;
    }
    
    public int getNumberOfObservationBlocks() {
      // Valid indexes for getObSchedInfoAt, getOBScore and getOBRankDescription run from 0 to this
      // size minus 1; other indexes make the list throw IndexOutOfBoundsException.
      return obs.size();
    }

    public OBScheduleInfoAdaptor getObSchedInfoAt(int i) {
      return obs.get(i);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.phase2.apps.ot.wizard.OBRankingEngine#setup(java.lang.String)
     */
    @Override
    public void setup(String algorithmName) throws OrangScriptException {
        // Runs the algorithm straight away; unlike rank, it has no null check.
        runScript(algorithmName);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.phase2.apps.ot.wizard.OBRankingEngine#getOBScore(int)
     */
    @Override
    public String getOBScore(int index) {
        if (stdlog.isDebugEnabled()) {
            stdlog.debug("Return OB #" + index + " score:" + obs.get(index).getRankScore());
        }
        return obs.get(index).getRankScore();
    }
    
    public String getOBRankDescription(int index) {
        if (stdlog.isDebugEnabled()) {
            stdlog.debug("Return OB #" + index + " score:" + obs.get(index).getRankScore());
        }
        return obs.get(index).getRankDescription();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.phase2.apps.ot.wizard.OBRankingEngine#getRankedOBs()
     */
    @Override
    public List<OBScheduleInfo> getRankedOBs() {
        List<OBScheduleInfo> res = new ArrayList<OBScheduleInfo>();
        // Builds a new list in the adaptors' current order, so changing the returned list does not
        // change the engine's list.
        for (OBScheduleInfoAdaptor sia : obs) {
            res.add(sia.getObSchedInfo());
        }
        return res;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.phase2.apps.ot.wizard.OBRankingEngine#getAlgorithmNames()
     */
    @Override
    public String[] getAlgorithmNames() throws OrangScriptException {

        algorithms = new RankAlgorithm[2];
        StringListParameter algorithmParam = Configuration
                .getStringListParam("ALGORITHM.LIST.CLASS.NAMES");
        List<String> algorithmList = algorithmParam.getParams();
        // Sized to the configured names and filled in the same order; three names give three
        // slots. Each call builds fresh instances, so a model set earlier through setModel is not
        // carried over and setModel has to be called again.
        algorithms = new RankAlgorithm[algorithmList.size()];
        for (int i = 0; i < algorithmList.size(); i++) {
            String algorithm = algorithmList.get(i);
            Class<?> theClass = null;
            // The thread's context class loader is tried first, and Class.forName with this
            // class's loader is the fallback; the exception raised when both fail wraps the first
            // lookup's error.
            try {
                // Try to load it from the context class loader first
                theClass = Class.forName(algorithm, true, Thread.currentThread().getContextClassLoader());
            }
            catch (ClassNotFoundException e) {
                try {
                    theClass = Class.forName(algorithm);
                }
                catch (ClassNotFoundException e1) {
                    throw new OrangScriptException(" The class " + algorithm + " defined\n in configuration key "
                            + "ALGORITHM.LIST.CLASS.NAMES" + " not found ", e);
                }
            }
            // This check comes before instantiation, so the cast below only runs on RankAlgorithm
            // implementations.
            if (!RankAlgorithm.class.isAssignableFrom(theClass)) {
                throw new OrangScriptException(" The class " + algorithm + " defined\n in configuration key "
                        + "ALGORITHM.LIST.CLASS.NAMES" + " must be a subclass of RankAlgorithm interface");
            }
            try {
                // Needs an accessible no-argument constructor; init runs once per loaded instance.
                // Instantiation and access errors are only logged, and the loop moves on to the
                // next name.
                algorithms[i] = (RankAlgorithm) theClass.newInstance();
                algorithms[i].init();
            }
            catch (InstantiationException e) {
                stdlog.error("no algorithm", e);
            }
            catch (IllegalAccessException e) {
                stdlog.error("algorithm", e);
            }
        }
        // Names come back in configuration order, at the same indexes as the algorithms array.
        String[] scripts = new String[algorithms.length];
        for (int i = 0; i < scripts.length; i++) {
            scripts[i] = algorithms[i].getAlgorithmName();
        }
        return scripts;
    }

    @Override
    public void setModel(OrangModel model) {
        orangModel = model;
        // Only the instances loaded at this moment receive the model.
        for (RankAlgorithm algorithm : algorithms) {
            algorithm.setModel(orangModel);
        }
    }

    public OrangModel getOrangModel() {
        return orangModel;
    }
}
