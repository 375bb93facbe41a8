/*
 * Supplies the VLT seeing table, its matching probabilities and the algorithm name "VLT" to the
 * ranking logic inherited from RankCommon.
 */
package org.renvivel.ohs;

public class RankVLT extends RankCommon 
{
	static final double SEEING_REFERENCE_LAMBDA = 600.0;		
	private static final String ALGORITHM_NAME = "VLT";
	
	/**
	 * Both arrays have nine entries and must stay the same length. The probabilities never
	 * decrease and reach 1.00 at seeing 2.00 and 10.
	 */
	static double[] 	seeing 				= {0, 0.40, 0.50, 0.60, 0.80, 1.00, 1.20, 2.00, 10.};  		
	static double[]		seeingProbability	= {0.0, 0.1, 0.20, 0.30, 0.50, 0.90, 0.95, 1.00, 1.00};
	
	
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
