package org.renvivel.ohs.visiplot;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javachart.beans.chart.BarChart;
import javachart.chart.Axis;
import javachart.chart.Dataset;

import org.renvivel.ohs.phase2.visiplot.ColorChangeBar;

/**
 * This class represents the visualisation of the visibility of a single time band. It visualises the
 * visibility as a bar chart with the length of the bars denoting the airmass.
 * {@see javachart.chart.BarChart} 
 */

public class VisibilityChart extends BarChart {

     
   /**
    * Constructor 
    * @param v The VisiPlot from which the data to display is taken.
    */
   public VisibilityChart(VisiPlot v) {
      super(); 
      int precision = v.getPrecision();
      // Visibility values are negated so the bars hang down from the top of the plot; the y-axis
      // labels undo the sign for display.
      PCFDataFeed df = new PCFDataFeed(setToNegative(v.getVisibilityPCF()), precision);
      Dataset ds = null;
      // The execution time dataset is optional; without it the default bar is kept.
      if(v.getExecTimePCF()!=null) ds = PCF2Dataset.convertPCF2Dataset(v.getExecTimePCF(), precision);
      String[] xlabels = createLabels(v.getStartTime(), v.getEndTime(), precision);
      init(df, ds, xlabels);
   }   
   
   private void init(PCFDataFeed df, Dataset ds, String[] xlabels) {
      df.addDataFeedListener(this);
      df.update();
      
      javachart.chart.BarChart bc = (javachart.chart.BarChart) getChart();
      bc.getDatasets()[0].getGc().setFillColor(Color.gray);
      if(ds!=null) {
         ds.getGc().setFillColor(Color.lightGray);
         // replace the default bar with a ColorChangeBar driven by the execution time dataset
         bc.setBar(new ColorChangeBar(bc.getDatasets(), ds, bc.getXAxis(), bc.getYAxis(), bc.getPlotarea())); 
      }
      bc.getBackground().setTitleString("");
      // Bars are drawn from a baseline at -2.5 toward the negated values.
      bc.getBar().setBaseline(-2.5);
      bc.getBar().setClusterWidth(1.0);
      bc.setYAxis(new NegativeToPositiveAxis(this));
      bc.getYAxis().setLabelPrecision(1);
      bc.getYAxis().setMajTickLength(2);
      bc.getYAxis().setTitleString("air mass");
      bc.getXAxis().setMajTickLength(2);
      bc.getXAxis().addLabels(xlabels);
      bc.getXAxis().setTitleString("UT");
   }      
   
   
   /**
    * Creates a reasonable labelling for the xaxis, depending on the number of steps.
    * Only steps falling on a full hour get a label.
    * @return The labels.
    */
   public static String[] createLabels(Date start, Date end, int precision) {
      String[] xlabels = null;
      SimpleDateFormat sdf = new SimpleDateFormat("HH'h'");
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      cal.setTime(start);
      // Offset of the start past its full hour, kept in step with each increment so that a step
      // gets a label only when it lands exactly on an hour.
      int offms = (cal.get(Calendar.MINUTE)*60 + cal.get(Calendar.SECOND))*1000; // offset past the full hour in ms
      int onehour = 60*60*1000;
      long   startms = start.getTime();
      // One step per precision minutes, inclusive of both ends, so 20:00 to 22:00 at precision 30
      // gives 5 steps.
      int    length = (int)((end.getTime()-startms)/(precision*60*1000))+1;
      xlabels  = new String[length];
      int increment = precision*60*1000; // increment in ms
      for(int i=0; i<length; i++) {
         // With a start at 20:15 and precision 15, offsets run 15, 30, 45, 60 minutes, so the
         // fourth step gets "21h" and the others stay blank.
         if(offms%onehour==0) xlabels[i] = sdf.format(new Date(startms));
         else                 xlabels[i] = "";
         offms       += increment;
         startms     += increment;
      }
   
      return xlabels;
   }
   
   
   /**
    * Returns a copy of the given PCF with all interval values negated.
    */
   private PCF setToNegative(PCF pcf) {
      PCF neg = new PCF();
      for(int i=0; i<pcf.getIntervalCount(); i++) {
         PCFInterval pi  = pcf.getIntervalAt(i);
         PCFInterval npi = new PCFInterval(pi.getStart(), pi.getEnd(), pi.getValue()*-1);
         neg.addInterval(npi);
      }
      return neg;
   }

   
   /**
    * Axis to display the values as positive values on the y-axis.
    * @see javachart.chart.Axis;
    */
   static class NegativeToPositiveAxis extends Axis {
      private VisibilityChart vc;
   
      NegativeToPositiveAxis(VisibilityChart vc) {
         this.vc = vc;
      }   

      public String getLabel(double value, int size) {
         // Negative values come out as "-1.5"; swapping the minus sign for a space shows them as
         // positive airmass, matching the values negated in setToNegative.
         return super.getLabel(value, size).replace('-',' ');
      }
   }

}
