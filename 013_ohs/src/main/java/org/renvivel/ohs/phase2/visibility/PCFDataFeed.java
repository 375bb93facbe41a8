package org.renvivel.ohs.phase2.visibility;

import javachart.beans.data.SimpleDataFeed;

/**
 * Converts a PCF to a DataFeed
 */
public class PCFDataFeed extends SimpleDataFeed {
    
    /**
     * Creates a new data feed for the given pcf, sampling at the
     * default of 60 minutes.
     */
    public PCFDataFeed(PCF pcf) {
        this(pcf,60);
    }
    
    /**
     * Creates a new data feed for the given pcf.
     * The PCF will be sampled into the x and y arrays.
     *
     * @param pcf - the pcf to convert for plotting
     * @param precision - the sampling to use in minutes
     */
    public PCFDataFeed(PCF pcf,int precision) {
        double[] vals = PCF2Dataset.convertPCF2YAxisValues(pcf,precision);
        // The inherited arrays are allocated only when they are still null.
        if (xArray==null) {
            xArray=new double[1][vals.length];
        }
        if (yArray==null) {
            yArray=new double[1][vals.length];
        }
        for (int i=0;i<vals.length;i++) {
            // As in PCF2Dataset, the x value is the sample index, not a time.
            xArray[0][i]=i;
            yArray[0][i]=vals[i];
        }
    }
    
    public int getValueCount() {
        int rc=0;
        // The count is the length of the first y row, or 0 when there are no rows.
        if (yArray.length>0) {
            rc=yArray[0].length;
        }
        return rc;
    }

    // refreshes the datasets and notifies listeners
	public void update() {
        updateDatasets();
        fireEvent();
    }
    
}
