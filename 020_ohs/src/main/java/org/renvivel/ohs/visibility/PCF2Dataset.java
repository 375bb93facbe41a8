package org.renvivel.ohs.visibility;

import java.util.Date;

import javachart.chart.Dataset;

/** Expert class in processing Data from a PCF object into a Dataset visual object.
    All methods are static.
    
 */
public class PCF2Dataset {

    /**
     * Converts a PCF object into a visual object, in particular a Dataset object
     */    
    public static Dataset convertPCF2Dataset(PCF pcf, int precision) {
      Dataset rc = new Dataset();
      double[] vals = convertPCF2YAxisValues(pcf, precision);
      for(int i=0; i<vals.length; i++)
      {
          // X is the sample index, not a time.
          rc.addPoint(i, vals[i], "");
      }
      
      return rc;
    }
    
    /**
     * Converts a PCF object into an array of values sampled every
     * precision minutes
     */    
    public static double[] convertPCF2YAxisValues(PCF pcf, int precision) {
      double vals[] = null;

      // At least three points are needed; with fewer, an empty array is returned.
      if(pcf.getIntervalCount() > 2)
      {
          //Skip anchor points at negative / positive infinity
          PCFInterval startInterval = null;
          PCFInterval endInterval = null;
          boolean emptyPlot = false;
          // Scanning starts at index 1, so the first point is never a sample start. Later points
          // at NegativeInfinity are skipped too.
          int idx = 1;
          do {
            startInterval = pcf.getIntervalAt(idx++);

          }
          while(PCF.dateIsNegativeInfinity(startInterval.getStart()));
          if(PCF.dateIsPositiveInfinity(startInterval.getStart()))
            emptyPlot = true;

          idx = pcf.getIntervalCount()-1;
          do {
            endInterval = pcf.getIntervalAt(idx--);
          }
          while(PCF.dateIsPositiveInfinity(endInterval.getStart()));
          if(PCF.dateIsNegativeInfinity(endInterval.getStart()))
            emptyPlot = true;

          Date startDate = startInterval.getStart();
          Date endDate = endInterval.getStart();

          // No samples are produced when the visible range is empty or its start is not before its
          // end.
          if(emptyPlot || startDate.before(endDate) == false)
          {
              vals = new double[0];
          }
          else
          {
              //Create array of values for finer granularity
              long start = startDate.getTime();
              long end = endDate.getTime();
              long milliPrecision = 60000*precision;

              // Samples run from start to end inclusive. Example: 6 hours at precision 60 gives
              // 6+1 = 7 values.
              int valCount = (int)((end - start) / milliPrecision)+1;
              
              //Fill the Y values depending on the PCF
              if(valCount > 40000)
                  throw new ArrayIndexOutOfBoundsException("pcf values too many:" + valCount);
              vals = new double[valCount];
              for(int i=0; i<valCount; i++)
              {
                  Date nowDate = new Date(start+milliPrecision*i);
                  vals[i] = pcf.getValueAt(nowDate);
              }
          }
      }
      else
          vals = new double[0];
          
      return vals;
    }
    
}
