/*
 * Supplies the VISTA seeing table, its matching probabilities and the algorithm name "VISTA" to
 * the ranking logic inherited from RankCommon.
 */
package org.renvivel.ohs;

public class RankVISTA extends RankCommon 
{
	static final double SEEING_REFERENCE_LAMBDA = 600.0;		
	private static final String ALGORITHM_VERSION = "v1.0";	
	private static final String ALGORITHM_NAME = "VISTA";

	private static final String INSTRUMENT_LIST_NAME[] = {"VIRCAM"};
	
	/**
	 * Both arrays have ten entries and are handed out as a pair by the getters below. The
	 * probabilities never decrease: they run from 0.0 at the two smallest seeing values to 1.00 at
	 * the two largest.
	 */
	static double[]		seeing				= {0, 0.54, 0.64, 0.71, 0.78, 0.94, 1.11, 1.30, 2.06, 10.};
	static double[]		seeingProbability	= {0.0,  0.0, 0.10, 0.20, 0.30, 0.50, 0.90, 0.95, 1.00, 1.00};
	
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
