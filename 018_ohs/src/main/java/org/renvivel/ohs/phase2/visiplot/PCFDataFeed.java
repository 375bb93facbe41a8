package org.renvivel.ohs.phase2.visiplot;

import javachart.beans.data.SimpleDataFeed;

/**
 * This class defines a DataFeed which converts an PCF function into a defined
 * number of datapoints so that it can be plotted by Javachart.
 * 
 */
public class PCFDataFeed extends SimpleDataFeed {
	public PCFDataFeed( PCF pcf ) {
		// The default is one sample per 60 minutes.
		this( pcf, 60 );
	}

	public PCFDataFeed( PCF pcf, final int granularity ) {

		double[] yValues = PCF2Dataset.convertPCF2YAxisValues( pcf, granularity );

		// Arrays from the base class are reused only if their length matches.
		if( xArray == null ) {
			xArray = new double[ 1 ][ yValues.length ];
		}

		if( yArray == null ) {
			yArray = new double[ 1 ][ yValues.length ];
		}

		for( int i = 0; i < yValues.length; i++ ) {
			
			// X values are sample indexes, not times.
			xArray[ 0 ][ i ] = i;
			yArray[ 0 ][ i ] = yValues[ i ];
		}
	}

	public int getValueCount() {
		int count = 0;
		
		// Returns 0 when the outer array is empty.
		if( yArray.length > 0 ) {
			count = yArray[ 0 ].length;
		}
		return count;
	}

	public void update() {
		updateDatasets();
		fireEvent();
	}
}
