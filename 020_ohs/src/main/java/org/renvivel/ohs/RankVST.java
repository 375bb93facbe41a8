/*
 * Supplies the VST seeing table, its matching probabilities and the name "VST" to RankCommon. The
 * table is the same as the one in RankVISTA.
 */
package org.renvivel.ohs;

public class RankVST extends RankCommon 
{
	
	private static final String ALGORITHM_NAME = "VST";
	
	static double[] 	seeing 				= {0, 0.54, 0.64, 0.71, 0.78, 0.94, 1.11, 1.30, 2.06, 10.};  		
	static double[]		seeingProbability	= {0.0, 0.0, 0.10, 0.20, 0.30, 0.50, 0.90, 0.95, 1.00, 1.00};
		
	
	double[] getSeeingDistributionProbability () 
	{
		return seeingProbability ;
	}


	double[] getSeeingDistributionValue () 
	{
		return seeing ;
	}


	@Override
	public String getAlgorithmName()
	{
		return ALGORITHM_NAME ;
	}


}
