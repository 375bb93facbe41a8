/*
 * Samples a PCF at fixed-width time bins from its first to its last finite point start, returning
 * the samples as a double array or as a chart Dataset with bin indexes as x values; without such a
 * finite range the result is empty.
 */
package org.renvivel.ohs.visiplot;

import java.util.Date;

import javachart.chart.Dataset;

import org.apache.log4j.Category;

public class PCF2Dataset {
    private static Category _log = Category.getInstance(PCF2Dataset.class);


    /**
     * Each sample becomes one point, x being its bin index, with an empty label.
     */
    public static Dataset convertPCF2Dataset(PCF function, int minutesPerBin) {

        Dataset dataSet = new Dataset();

        double[] yAxisValues = convertPCF2YAxisValues(function, minutesPerBin);

        for (int i = 0 ; i < yAxisValues.length ; i++) {
            dataSet.addPoint(i, yAxisValues[i], "");
        }

        return (dataSet);
    }


    public static double[] convertPCF2YAxisValues(PCF function, int minutesPerBin) {
        double[] yAxisValues = null;
        PCFInterval first = null;
        PCFInterval last = null;
        boolean hasInfinity = false;

        // Two or fewer points give an empty array without any sampling.
        if (function.getIntervalCount() <= 2) {
            yAxisValues = new double[0];
        } else {
            // get the first and last points
            int count = 1;

            // skip intervals starting at -ve infinity
            do {
                // Scanning starts at index 1 and passes over points that start at negative
                // infinity.
                first = function.getIntervalAt(count++);
            } while (
                PCF.dateIsNegativeInfinity(first.getStart()));

            if (PCF.dateIsPositiveInfinity(first.getStart())) {
                hasInfinity = true;
            }

            count = function.getIntervalCount() - 1;

            do {
                // Walks backward past points starting at positive infinity to find the last finite
                // start.
                last = function.getIntervalAt(count--);
            } while (
                PCF.dateIsPositiveInfinity(last.getStart()));

            if (PCF.dateIsNegativeInfinity(last.getStart())) {
                hasInfinity = true;
            }

            // only finite ranges can be sampled
            if (!hasInfinity) {
                // work out how many elements to fill with the size of a bin
                Date d1 = first.getStart();
                Date d2 = last.getStart();

                long d1mS = d1.getTime();
                long d2mS = d2.getTime();

                long milliSecondsPerBin = minutesPerBin * 60 * 1000;

                // Example: first at 10:00, last at 12:30, 60-minute bins: 150 / 60 truncates to 2,
                // plus 1 gives three bins sampled at 10:00, 11:00 and 12:00; a zero minutesPerBin
                // throws ArithmeticException here.
                int arrayElementCount = (int)((d2mS - d1mS) / milliSecondsPerBin) + 1;

                yAxisValues = new double[arrayElementCount];

                // Fill each element with the value of the PCF at the start of its bin
                for (int i = 0 ; i < arrayElementCount ; i++) {
                    Date d = new Date(d1mS + (milliSecondsPerBin * i));

                    yAxisValues[i] = function.getValueAt(d);
                }
            } else {
                yAxisValues = new double[0];
            }
        }

        return (yAxisValues);
    }

}
