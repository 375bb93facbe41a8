package org.renvivel.ohs.phase2.orang;

import org.renvivel.ohs.core.gui.widgets.ProgressModel;

/**
 * The OB ranking engine interface identifies the type of interaction of 
 * the ob ranking engine with the rest of the calls.
 */
public interface OBRankingEngine extends ProgressModel {

    /**
     * It sets up the engine with a given set of parameters.
     * @param enginName name of the script to be used in order to setup the engine.
     * @throws OrangScriptException If there is any error in the script.
     */
    void setup(String enginName) throws OrangScriptException;

    /**
     * Gets the algorithm names available for the current ranking and scheduling engine.
     * @return list of names of the algorithms available.
     * @throws OrangScriptException If there is any error while obtaining the algorithms.
     */
    String[] getAlgorithmNames() throws OrangScriptException;

    /**
     * Set up the observation blocks available to run the build schedule
     * algorithms.
     * @param obs This is the observation block array that needs to be ranked or scheduled.
     **/
    void setOBsForRanking(OBScheduleInfo[] obs);

    /**
     * Set up the model to be used in the parameter calculation
     * @param model the orang model to be used.
     **/
    void setModel(OrangModel model);

    /**
     * Generates a complete ranking of all the references returning the list of Ranks
     * @param algorithmName The name of the algorithm to be used in the ranking engine.
     * @throws OrangScriptException If the ranking script fails.
     **/
    void rank(String algorithmName) throws OrangScriptException;

    /**
     * Get the OB score from the rank list
     * @param num the index of the associated OBScheduleInfo
     * @return the score of the OB in the selected ranking
     **/
    String getOBScore(int num);

    /**
     * Returns the list of concerned OBScheduleInfo after the rank operation,
     * ordered
     * @return the OBScheduleInfo that are been taken into account in the ranking.
     **/
    OBScheduleInfo[] getRankedOBs();

}
