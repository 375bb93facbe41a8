package org.renvivel.ohs.phase2.visiplot;

import java.awt.Color;

import javachart.beans.chart.BarChart;
import javachart.chart.Bar;
import javachart.chart.Dataset;

import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.phase2.visibility.PCF;
import org.renvivel.ohs.phase2.visibility.PCF2Dataset;
import org.renvivel.ohs.phase2.visibility.PCFDataFeed;

/**
 * A BarChart to display the data.
 *
 *
 */
public class ConstraintChart extends BarChart{


    /**
    * Creates a ConstrainChart object and dimensions of the chart
    * @param pcf              the data
    * @param colorPcf         the data color ovveride
    * @param precision        defines precision of the pcf
    * @param label            the description of this chart
    * @param colorItem        the colors for this chart
    */
    public ConstraintChart(PCF pcf, PCF colorPcf, int precision, String label,
    ChartColorItem colorItem){
        // This is checked only with assertions enabled. The other constructor has no such check.
        assert (pcf != null) : MsgManager.errPrecondition("PCF is null");
        PCFDataFeed data=new PCFDataFeed(pcf, precision);
        //the color pcf is made into a DataSet to override the first one.
        Dataset colorData=null;
        // The colour PCF is optional. Without it only the plain constraint bar is set up.
        if (colorPcf!=null){
            colorData=PCF2Dataset.convertPCF2Dataset(colorPcf, precision);
        }
        init(data,  colorData, label, colorItem);
    }

    /**
    * Creates a ConstrainChart object and dimensions of the chart
    * @param pcf              the data
    * @param precision        defines precision of the pcf
    * @param label            the description of this chart
    * @param item             the colors for this chart
    */
    public ConstraintChart(PCF pcf, int precision, String label,
    ChartColorItem item){
        PCFDataFeed data=new PCFDataFeed(pcf, precision);
        init(data,  null, label, item);

    }

    /**
    * internal method to create the ConstraintChart.         
    * @param dataFeed the data feed for the chart
    * @param colorDataSet the color data
    * @param label     the label for the y Axis (and is the description of the charts)
    * @param colorItem the colors for the chart objetcs (paramiter to do the color change)
    */
    private void init(PCFDataFeed dataFeed,Dataset colorDataSet,
    String label, ChartColorItem colorItem){

        // The chart is registered as a listener before update, so the first data pushed by the
        // feed reaches it and the datasets read below exist.
        dataFeed.addDataFeedListener(this);
        dataFeed.update();
        final javachart.chart.BarChart chart=
        (javachart.chart.BarChart)this.getChart();

        // This writes the colours to standard output for every chart built. colorItem and its area
        // and perimeter colours must not be null.
        System.out.println("Chart: "+ label + " Area: " + colorItem.getAreaColor().getRed() + ", " + colorItem.getAreaColor().getGreen() + ", " + colorItem.getAreaColor().getBlue() + 
				" Perimeter: " + colorItem.getPerimeterColor().getRed() + ", " + colorItem.getPerimeterColor().getGreen() + ", " + colorItem.getPerimeterColor().getBlue());

        Dataset[]  datasets = chart.getDatasets();
        // This relies on update having produced at least one dataset.
        Dataset data   = datasets[0]; // constraint data

        // change the color just before replaceing the change bar in the
        // chart.
        data.getGc().setFillColor(colorItem.getAreaColor());
        data.getGc().setLineColor(colorItem.getPerimeterColor());
        // Here the constraint data is its own colour control, so bars with Y above zero are drawn
        // with the same Gc they already have.
        Bar b = new ColorChangeBar(chart.getDatasets(),data, chart.getXAxis(),
        chart.getYAxis(),chart.getPlotarea());
        // put it back as the bar
        chart.setBar(b);
        // now change the colors for the colorData
        if (colorDataSet!=null){
            // chage the fill color
            colorDataSet.getGc().setFillColor(colorItem.getPerimeterColor());
            Bar b1 = new ColorChangeBar(chart.getDatasets(),colorDataSet, chart.getXAxis(),
            chart.getYAxis(),chart.getPlotarea());
            
            // This replaces the bar set above. With a colour PCF, bars where that data is above
            // zero are filled with the perimeter colour.
            chart.setBar(b1);
        }

        
        chart.getBackground().setTitleString("");
        chart.getYAxis().setTitleString(label);
        chart.getYAxis().setLabelVis(true);
        chart.getYAxis().setLabelColor(Color.white);
        chart.getYAxis().setMajTickVis(false);
        chart.getYAxis().setMinTickVis(false);
        chart.getXAxis().setLabelVis(false);
        chart.getXAxis().setLabelColor(colorItem.getLabelsColor());
        chart.getXAxis().setMajTickVis(false);
        chart.getXAxis().setMinTickVis(false);
        // This applies to whichever bar was set last.
        chart.getBar().setClusterWidth(1.0);
    }
}
