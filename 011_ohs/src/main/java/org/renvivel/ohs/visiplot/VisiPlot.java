package org.renvivel.ohs.visiplot;

import java.util.Date;

import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.phase2.visiplot.VisiPlotOptions;

/**
 * The visibility of an observation block over the night the options give, as the charts of this
 * package read it: computed by the visibility plot of phase2.visiplot, its functions handed out
 * as this package's PCFs.
 */
public class VisiPlot {

   private org.renvivel.ohs.phase2.visiplot.VisiPlot plot_;

   public VisiPlot(ObservationBlock ob, VisiPlotOptions options) {
      plot_ = new org.renvivel.ohs.phase2.visiplot.VisiPlot(ob, options);
   }

   /** The step of the plot in minutes. */
   public int getPrecision() {
      return plot_.getPrecision();
   }

   public Date getStartTime() {
      return plot_.getStartTime();
   }

   public Date getEndTime() {
      return plot_.getEndTime();
   }

   /** The air mass where the block is observable under its constraints, 0 elsewhere. */
   public PCF getVisibilityPCF() {
      return toPCF(plot_.getVisibilityPCF());
   }

   /** Where the block's execution time fits, made with the visibility; null when the options leave it out. */
   public PCF getExecTimePCF() {
      return toPCF(plot_.getExecTimePCF());
   }

   private static PCF toPCF(org.renvivel.ohs.phase2.visibility.PCF function) {
      if (function == null) return null;
      PCF pcf = new PCF();
      for (int i = 0; i < function.getIntervalCount(); i++) {
         org.renvivel.ohs.phase2.visibility.PCFInterval in = function.getIntervalAt(i);
         pcf.addInterval(in.getStart(), in.getEnd(), in.getValue());
      }
      return pcf;
   }
}
