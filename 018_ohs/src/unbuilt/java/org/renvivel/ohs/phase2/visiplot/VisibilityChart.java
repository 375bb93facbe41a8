package org.renvivel.ohs.phase2.visiplot;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javachart.beans.chart.BarChart;
import javachart.chart.Axis;
import javachart.chart.Dataset;

/**
 * The VisibilityChart class draws the airmass chart in the visibility window.
 */
public class VisibilityChart extends BarChart
{

    /**
     * Constructor.
     * @param plot The plot information.
     */
    public VisibilityChart(VisiPlot plot)
    {
        // Get the time. Precision in minutes.
        int precision = plot.getPrecision();


        // Visibility PCF
        PCF vpcf = plot.getVisibilityPCF();
        // Airmass values are negated so that higher airmass is drawn lower on the chart; the
        // y-axis labels later drop the minus sign.
        PCF negvpcf = setToNegative(vpcf);
        PCFDataFeed pcfdf = new PCFDataFeed(negvpcf, precision);

        // Exec time
        Dataset ds = null;
        if (plot.getExecTimePCF() != null) ds = PCF2Dataset.convertPCF2Dataset(plot.getExecTimePCF(), precision);
        init(pcfdf, ds, createLabels(plot.getStartTime(), plot.getEndTime(), precision));
    }

    /**
     * Set-up the chart area.
     * @param pcfdf The visibility information stored as Data Feed.
     * @param execds The execution time as Dataset.
     * @param labels The time labels for each point.
     */
    private void init(PCFDataFeed pcfdf, Dataset execds, String[] labels)
    {
        // The listener must be registered before update(), so that the update fills datasets[0],
        // which is recoloured below.
        pcfdf.addDataFeedListener(this);
        pcfdf.update();
        javachart.chart.BarChart bc = (javachart.chart.BarChart) getChart();

        // Change the color of the bar chart to gray
        bc.getDatasets()[0].getGc().setFillColor(Color.gray);
        if (execds != null)
        {
            execds.getGc().setFillColor(Color.lightGray);
            bc.setBar(new ColorChangeBar(bc.getDatasets(), execds, bc.getXAxis(), bc.getYAxis(), bc.getPlotarea()));
        }

        // Set the visibility parameters
        bc.getBackground().setTitleString("");
        // Bars start from -2.5. For example, airmass 1.2 becomes -1.2, so its bar spans -2.5 to
        // -1.2.
        bc.getBar().setBaseline(-2.5);
        bc.getBar().setClusterWidth(1.0);

        // Overwrite the y-axis to hide the minus sign
        bc.setYAxis(new NegativeToPositiveAxis(this));
        bc.getYAxis().setLabelPrecision(1);
        bc.getYAxis().setMajTickLength(2);
        bc.getYAxis().setTitleString("air mass");

        // Setup the x axis
        bc.getXAxis().setMajTickLength(2);
        bc.getXAxis().addLabels(labels);
        bc.getXAxis().setTitleString("UT");
    }

    /**
     * Create the UT labels for the x-axis.
     * @param startTime The start time of the ob.
     * @param endTime The end time of the ob.
     * @param precision The precision in minutes.
     */
    public static String[] createLabels(Date startTime, Date endTime, int precision)
    {
        String[] retArr = null;

        // Offset of the start time within the hour, in milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("HH'h'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(startTime);
        // This is the offset of the start time within its hour, in milliseconds. For example, a
        // start at 22:30:00 gives 1,800,000.
        int interval = 1000 * (c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND));
        int totalInterval = 3600000;
        long sl = startTime.getTime();
        // Both ends are counted. For example, 8 hours at precision 10 gives 49 points. A precision
        // of 0 throws ArithmeticException.
        int nData = (int) ((endTime.getTime() - sl) / (60 * 1000 * precision)) + 1;
        retArr = new String[nData];
        int indexInterval = 60 * 1000 * precision;
        for (int i = 0; i < nData; i++)
        {
           // Only points that fall exactly on a whole hour get a label. For example, a start at
           // 22:07 with precision 10 never lands on one.
           if (interval % totalInterval == 0) retArr[i] = sdf.format(new Date(sl));
           else retArr[i] = "";
           interval += indexInterval;
           sl += indexInterval;            
        }
        return retArr;
    }

    /**
     * Convert the visibility PCF to the negative values for the y-axis.
     * @param vpcf The visibility PCF.
     * @return The adapted visibility PCF.
     */
    private PCF setToNegative(PCF vpcf)
    {
        PCF retPCF = new PCF();
        PCFInterval tempInterval = null;
        for (int i=0; i<vpcf.getIntervalCount(); i++)
        {
            tempInterval = vpcf.getIntervalAt(i);
            retPCF.addInterval(new PCFInterval(tempInterval.getStart(), tempInterval.getEnd(), tempInterval.getValue() * -1.0));
        }
        return retPCF;
    }

    /**
     * This class is used to create the correct axis along the negative to positive line.
     */
    static class NegativeToPositiveAxis extends Axis
    {
        private final VisibilityChart vc;

        NegativeToPositiveAxis(VisibilityChart vc)
        {
          this.vc = vc;
        }
        /**
         * Overwrite the label function to drop the minus sign of the airmass.
         * @param value The value.
         * @param prec The precision.
         */
        public String getLabel(double value, int prec)
        {
          String retLab = super.getLabel(value, prec);
          // The minus sign is swapped for a space rather than removed, so the label keeps its
          // width.
          return retLab.replace('-', ' ');
        }
    }
}
