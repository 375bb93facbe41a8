package org.renvivel.ohs.phase2.visibility;

import java.util.Date;

import javachart.chart.Dataset;

import org.apache.log4j.Logger;

/**
 * Converts a PCF to a javachart Dataset
 */
public class PCF2Dataset {
    
    // Utility class for writing messages to the standard log.
    private static Logger stdlog_ = Logger.getLogger(PCF2Dataset.class);

    
    /**
     * Converts the PCF into a chart Dataset.
     * We sample the PCF as specified by the precision;
     * the x value of each point is its sample index.
     *
     * @param pcf - the pcf to convert for plotting
     * @param precision - the sampling to use in minutes
     */
    public static Dataset convertPCF2Dataset(PCF pcf,int precision) {
        Dataset rc = new Dataset();
        double[] vals = convertPCF2YAxisValues(pcf,precision);
        for (int i=0;i<vals.length;i++) {
            rc.addPoint(i,vals[i],"");
        }
        return rc;
    }
    
   /**
     * Converts the PCF into a double array.
     * We sample the PCF as specified by the precision.
     * @param pcf - the pcf to convert for plotting
     * @param precision - the sampling to use in minutes
     */
    public static double[] convertPCF2YAxisValues(PCF pcf,int precision) {
        double[] vals = null;
        // With two points or fewer, an empty array is returned.
        if (pcf.getIntervalCount() > 2) {
            PCFInterval startInterval = null;
            PCFInterval endInterval = null;
            
            // Skip the infinite start dates to find the actual
            // end points we are interested in.
            // Get the actual start point
            boolean emptyPlot = false;
            // Index 0 is skipped, and points at NegativeInfinity are passed over to find the first
            // finite start.
            int idx = 1;
            do {
                startInterval = pcf.getIntervalAt(idx++);
            } while (PCF.dateIsNegativeInfinity(startInterval.getStart()));
            if (PCF.dateIsPositiveInfinity(startInterval.getStart())) {
                emptyPlot = true;
            }
            // Get the actual end point
            idx = pcf.getIntervalCount()-1;
            // Scans backwards past points at PositiveInfinity to find the last finite start.
            do {
                int i = idx;
                idx= idx - 1;
                endInterval = pcf.getIntervalAt(i);
            } while (PCF.dateIsPositiveInfinity(endInterval.getStart()));
            
            if (PCF.dateIsNegativeInfinity(endInterval.getStart())) {
                emptyPlot = true;
            }
            
            if (!emptyPlot) {
                Date startDate = startInterval.getStart();
                Date endDate = endInterval.getStart();
                long start = startDate.getTime();
                long end = endDate.getTime();
                long milliPrecision = precision*60*1000;
                // Example: a one-day span with precision 60 gives 86400000/3600000 + 1 = 25
                // samples; sampling stops at the last finite point's start.
                int valCount = (int)((end-start)/milliPrecision)+1;
                // More than 40000 samples is refused with an exception.
                if (valCount>40000) {
                	throw new ArrayIndexOutOfBoundsException("pcf values too many:"+valCount);
                }
                vals = new double[valCount];
                for (int i=0;i<valCount;i++) {
                    Date nowDate = new Date(start+(milliPrecision*i));
                    vals[i] = pcf.getValueAt(nowDate);
                }
            } else {
                vals = new double[0];
            }
        } else {
            vals = new double[0];
        }
        
        return vals;
    }
   
    
}
