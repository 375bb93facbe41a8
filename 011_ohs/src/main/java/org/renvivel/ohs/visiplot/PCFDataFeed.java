/*
 * Feeds a chart bean with one data series built from a PCF's bin samples, x being the bin index
 * and y the sample; the one-argument constructor uses 60-minute bins.
 */
package org.renvivel.ohs.visiplot;

import javachart.beans.data.SimpleDataFeed;

public class PCFDataFeed
    extends SimpleDataFeed {

    public PCFDataFeed(PCF function) {
        this(function, 60);
    }


    public PCFDataFeed(PCF function, int minutesPerBin) {
        super();
        double[] yAxisValues = PCF2Dataset.convertPCF2YAxisValues(function, minutesPerBin);

        // The arrays are allocated only if the superclass constructor left them null.
        if (xArray == null) {
            xArray = new double[1][yAxisValues.length];
        }

        if (yArray == null) {
            yArray = new double[1][yAxisValues.length];
        }

        for (int i = 0 ; i < yAxisValues.length ; i++) {
            xArray[0][i] = i;
            yArray[0][i] = yAxisValues[i];
        }
    }


    public int getValueCount() {
        int count = 0;

        if (yArray.length > 0) {
            count = yArray[0].length;
        }

        return (count);
    }


    public void update() {
        updateDatasets();
        fireEvent();
    }

}
