/*
 * Single shared front for OB ranking that delegates to the Java ranking engine and reports
 * progress through a wrapped ProgressModelDefault. The constructor caches the engine's algorithm
 * names, and rank accepts only those names. The OBs and the model must be passed on first, because
 * rank and getRankedOBs use what the engine holds. Each ProgressModel method forwards to the
 * wrapped model.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.renvivel.ohs.RankAlgorithm;
import org.renvivel.ohs.core.gui.widgets.ProgressModel;
import org.renvivel.ohs.core.gui.widgets.ProgressModelDefault;
import org.renvivel.ohs.core.gui.widgets.ProgressModelListener;
import org.renvivel.ohs.orang.OBScheduleInfo;
import org.renvivel.ohs.orang.OrangScriptException;

/**
 * Container class for concrete OB ranking engines.
 *
 * Currently only supports the Java based OB ranking engine.
 *
 */
public class OBRankingEngineContainer implements ProgressModel {

    private ProgressModelDefault progressModel;
    private OBRankingEngine algJavaEngine;
    private ArrayList<String> algJavaNames = new ArrayList<String>();
    private static OBRankingEngineContainer instance;

    /**
     * The names are copied once here, and rank checks against this copy. Progress runs from 1 to 2
     * with the message "Ranking OB...".
     */
    protected OBRankingEngineContainer() throws OrangScriptException {
        algJavaEngine = OBRankingEngineJavaImpl.getInstance();
        Collections.addAll(algJavaNames, algJavaEngine.getAlgorithmNames());
        progressModel = new ProgressModelDefault(1, 2, "Ranking OB...");
    }

    public void setOBsForRanking(List<OBScheduleInfo> observableOBs) {
        algJavaEngine.setOBsForRanking(observableOBs);
    }

    public void setModel(OrangModel model) {
        algJavaEngine.setModel(model);
    }

    /**
     * With the 1 to 2 range, progress reads 1 while the engine ranks and 2 when it is done. An
     * unknown name throws OrangScriptException after progress was set to 1, and progress stays at
     * 1.
     */
    public List<OBScheduleInfo> rank(String algorithm) throws OrangScriptException {
        progressModel.setValue(1);
        List<OBScheduleInfo> obInfoList;
        if (algJavaNames.contains(algorithm)) {
            algJavaEngine.rank(algorithm);
            obInfoList = algJavaEngine.getRankedOBs();
            progressModel.setValue(progressModel.getMaximum());
            return obInfoList;
        }

        throw new OrangScriptException("algorithm name " + algorithm + " not found");
    }

    @Override
    public int getMaximum() {
        return progressModel.getMaximum();
    }

    @Override
    public int getMinimum() {
        return progressModel.getMinimum();
    }

    @Override
    public int getValue() {
        return progressModel.getValue();
    }

    @Override
    public void setMaximum(int max) {
        progressModel.setMaximum(max);
    }

    @Override
    public void setMinimum(int min) {
        progressModel.setMinimum(min);
    }

    @Override
    public void setValue(int value) {
        progressModel.setValue(value);
    }

    @Override
    public String getMsg() {
        return progressModel.getMsg();
    }

    @Override
    public void setMsg(String msg) {
        progressModel.setMsg(msg);
    }

    @Override
    public void addChangeListener(ProgressModelListener l) {
        progressModel.addChangeListener(l);
    }

    @Override
    public void removeChangeListener(ProgressModelListener l) {
        progressModel.removeChangeListener(l);
    }

    /**
     * Created lazily on the first call. If the constructor throws, instance stays null and the
     * next call tries again.
     */
    public static OBRankingEngineContainer getInstance() throws OrangScriptException {
        if (instance == null) {
            instance = new OBRankingEngineContainer();
        }

        return instance;
    }

    /**
     * Copies the cached names in order into a new array. i stays 0, so each name goes to index j;
     * for example, names A and B give the array {A, B}.
     */
    public String[] getAgorithmNames() {
        String[] algNames = new String[algJavaNames.size()];
        int i = 0;
        for (int j = 0;j < algJavaNames.size(); j++) {
            algNames[i + j] = algJavaNames.get(j);
        }
        return algNames;
    }

    /**
     * Passes the name straight to the engine without checking it against the cached names.
     */
    public RankAlgorithm getAlgorithmObj(String algorithm) throws OrangScriptException {
            return algJavaEngine.getAlgorithm(algorithm);
    }
}
