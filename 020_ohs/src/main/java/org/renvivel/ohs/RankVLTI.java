/*
 * Uses the same seeing table and name as RankVLT. It also overrides the probability that a target
 * is setting, which it works out from the OB's ST time intervals and the LST of dusk.
 */
package org.renvivel.ohs;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.TimeIntervalAPI;
import org.renvivel.ohs.core.utilities.TimeIntervalSetAPI;
import org.renvivel.ohs.orang.OBScheduleInfoAdaptor;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangModel;

public class RankVLTI extends RankCommon 
{
	static final double SEEING_REFERENCE_LAMBDA = 600.0;		
	private static final String ALGORITHM_VERSION = "v1.0";	
	private static final String ALGORITHM_NAME = "VLT";
	
	private static final String INSTRUMENT_LIST_NAME[] = {"UVES", "XSHOOTER", "FLAMES"};

	static double[] 	seeing 				= {0, 0.40, 0.50, 0.60, 0.80, 1.00, 1.20, 2.00, 10.};  		
	static double[]		seeingProbability	= {0.0, 0.1, 0.20, 0.30, 0.50, 0.90, 0.95, 1.00, 1.00};
	
	
	@Override
	public double getSettingTargetProbability(OrangModel orangModel, OBScheduleInfoAdaptor currentOb,  double lstDusk) 
	{
		// Starts at 1.0. This value is returned unchanged when no interval starts after lstDusk.
		double settingProbability = 1.0;
		
		TimeIntervalSetAPI obSetTime = currentOb.getSTTimeIntervals();
		long totalOBTimeSeconds;
		double obTimeRad;
		
		for (int st=0; st<obSetTime.getNumberOfTimeIntervals(); st++) 
		{
        	TimeIntervalAPI  stObTime    = obSetTime.getTimeInterval(st);
        	
        	long obStartTime = stObTime.getStartTime();
        	double obStartTimeRad = Convert.secToRadians(obStartTime);
        	
        	// Any interval that starts after dusk triggers the formula. The formula uses only the
        	// total time of all intervals, so the result is the same whichever interval matches.
        	if ( obStartTimeRad > lstDusk ) 
        	{
        		totalOBTimeSeconds = obSetTime.getTotalTimeSeconds();
        		obTimeRad = Convert.secToRadians(totalOBTimeSeconds);
        		// For example, obTimeRad 0.5 and lstDusk 0.25 give 0.75 / 1.0 = 0.75. With lstDusk
        		// 1.0 the result is 1.5 / 1.0 = 1.5, which the cap below turns into 1.0.
        		settingProbability = ( obTimeRad + lstDusk )/(2.0 * obTimeRad) ;
        		
        	}
		}
		
		
		// Keeps the result no larger than 1.0, because the formula goes above 1 whenever lstDusk
		// is larger than obTimeRad.
		if ( settingProbability > 1.0 ) settingProbability = 1.0 ;

		return settingProbability ;
	}
	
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
