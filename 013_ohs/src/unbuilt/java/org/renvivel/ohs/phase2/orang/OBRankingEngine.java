package org.renvivel.ohs.phase2.orang;

/**
 *
 * This interface defines the required operation the engine should 
 * provide. A Ranking engine should describe how and what algorithms 
 * are used to compute the OBs score. The use of the methods in the
 * interface should obey to the same pocedure and sequence used here.
 *
 * It is the responsibility of the user of that interface to ensure
 * that call to methods (like rank() or getOBScore()) are done *after*
 * that call to setOBsForRanking();
 *
 */

public interface OBRankingEngine
{

    // initialize the engine, like loading the hash table with different algorithms
    public void setup(String property)
	throws OrangScriptException;

    // what are the different default algorithm available in the engine
    public String[] getAlgorithmNames() 
	throws OrangScriptException;

    // set the obs which should be ranked
    public void setOBsForRanking(OBScheduleInfo[] obs);
    
    // given an algorithm ranks the OBs
    public void rank(String algorithmName)
	throws OrangScriptException; 
    
    // we should get the score from an OB identify by its position i in the obsInfo array
    public String getOBScore(int i);

    // retrieves the ranked OBs. This should come up with result when 
    // rank() has been executed beforehand.
    public OBScheduleInfo[] getRankedOBs();


}
