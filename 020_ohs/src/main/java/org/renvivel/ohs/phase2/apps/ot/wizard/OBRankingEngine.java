/*
 * Contract for an OB ranking engine, set up from an algorithm library. The container in this
 * package passes the OBs and the model through setOBsForRanking and setModel, calls rank with a
 * name, and then reads getRankedOBs.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.util.List;

import org.renvivel.ohs.RankAlgorithm;
import org.renvivel.ohs.orang.OBScheduleInfo;
import org.renvivel.ohs.orang.OrangScriptException;

/**
 * OB Ranking engine.
 *
 *
 */
public interface OBRankingEngine {

    public void setup(String algorithmLibrary) throws OrangScriptException;

    public String[] getAlgorithmNames() throws OrangScriptException;

    public void setOBsForRanking(List<OBScheduleInfo> observableOBs);

    public void setModel(OrangModel model);

    public void rank(String algorithm) throws OrangScriptException;

    public String getOBScore(int obId);

    public List<OBScheduleInfo> getRankedOBs();

    public RankAlgorithm getAlgorithm(String algorithm) throws OrangScriptException;
}
