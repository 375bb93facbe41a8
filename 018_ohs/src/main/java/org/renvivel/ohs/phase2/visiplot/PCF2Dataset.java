package org.renvivel.ohs.phase2.visiplot;

import java.util.Date;

import javachart.chart.Dataset;

import org.apache.log4j.Category;

//
// PCF2Dataset Class
// =================
//
// Converts a PCF into values which can be plotted by Javachart.
//
public class PCF2Dataset {
    //
    // Our log4j category.
    //
    private static Category stdlog_ = Category.getInstance(PCF2Dataset.class);

	//
	// Builds a Javachart Dataset from the sampled PCF values.
	//
	public static Dataset convertPCF2Dataset( final PCF pcf, final int granularity )
	{
		Dataset dataset = new Dataset();
	
		double [] yValues = convertPCF2YAxisValues( pcf, granularity );
			
		for( int index = 0; index < yValues.length; index++ ) {
			dataset.addPoint( index, yValues[ index ], "" );
		}

		return dataset;
	}
	
	/**
	 * Samples the PCF every granularity minutes between its first and
	 * last finite points.
	 * 
	 * note that -ve infinity and +ve infinity dates are not plotted
	 */
	public static double [] convertPCF2YAxisValues( final PCF pcf, final int granularity ) 
	{
		double [] yAxisValues = null;		 			
		PCFInterval firstInterval = null;
		PCFInterval lastInterval = null;
		int index;
		boolean error = false;
			
		// need at least more than 2 intervals
		if( pcf.getIntervalCount() <= 2 ) {
			// With two or fewer points there is no pair of finite boundaries to sample between.
			yAxisValues = new double[ 0 ];
		} else {
			// get the first element
			for( index = 1; 
				 PCF.dateIsNegativeInfinity( 
					 ( firstInterval = pcf.getIntervalAt( index++ ) ).getStart() ); );
				
			if( PCF.dateIsPositiveInfinity( firstInterval.getStart() ) ) {
				// error invalid date check interval its value
				error = true;
			}
			
			for( index = pcf.getIntervalCount() - 1; 
				 PCF.dateIsPositiveInfinity( 
					 ( lastInterval = pcf.getIntervalAt( index-- ) ).getStart() ); );
				
			if( PCF.dateIsNegativeInfinity( lastInterval.getStart() ) ) {
				// hard error - something a miss here
				error = true;
			}

			if( !error ) {
				Date startDate = firstInterval.getStart();
				Date endDate = lastInterval.getStart();
			
				// granularity is given in minutes
				long startDateL = startDate.getTime();
				long endDateL = endDate.getTime();
			
				// Minutes to milliseconds; 60 gives 3,600,000.
				long granularity_to_ms = ( 60 * 1000 ) * granularity;
			
				// in relation to granularity based
				yAxisValues = new double[ (int)( ( endDateL - startDateL ) / granularity_to_ms ) + 1 ];
			
				for( int i = 0; i < yAxisValues.length; i++ ) {
					yAxisValues[i] = pcf.getValueAt( new Date( startDateL + granularity_to_ms * i ) );
				}
			} 
			else {
				yAxisValues = new double[ 0 ];
			}
		}
		
		return yAxisValues;
	}	
}
