/*
 * Shows the scheduled tasks of a Timeline as a horizontal Gantt chart inside a Swing chart panel.
 * The constructor turns the timeline's scheduled tasks into a dataset, wraps it in a styled chart
 * through the two createGanttChart overloads, and installs it. setTimeline later swaps only the
 * plot's dataset, so the styling set at construction is kept. Each task becomes one bar, labelled
 * by id and name, that runs from its start time for its duration in seconds.
 */
package org.renvivel.ohs.phase2.timeline;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.labels.IntervalCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.GanttRenderer;
import org.jfree.chart.urls.StandardCategoryURLGenerator;
import org.jfree.data.category.IntervalCategoryDataset;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.time.SimpleTimePeriod;

/** 
 * A GUI component that displays a timeline as a Gantt chart.
 */

public class TimelineView extends ChartPanel
{
    //*** Constructors *****************************************

    public TimelineView (Timeline timeline)
    {
	// The panel starts with no chart, because super must run first; the chart is built by the
	// static helpers and installed afterwards with setChart.
	super (null, false);	

        IntervalCategoryDataset dataset = createDataset (timeline);
        JFreeChart chart = createGanttChart (dataset);
	setChart (chart);

	this.setPreferredSize (new java.awt.Dimension (500, 270));
    }

    private static IntervalCategoryDataset createDataset (Timeline timeline)
    {
        TaskSeries s1 = new TaskSeries ("Scheduled");

	// getSchedTasks returns the tasks ordered by start time, so the bars come out in that order;
	// an empty timeline gives an empty series.
	TimelineTask[] tasks = timeline.getSchedTasks ();
	for (int i = 0; i < tasks.length; ++i)
        {
	    TimelineTask ttask = tasks[i];
	    
	    StringBuffer sb = new StringBuffer ();
	    // The label takes the form id, colon, then the quoted name, e.g. id 7 named Orion gives
	    // "7: 'Orion'".
	    sb.append (ttask.getID ()).append (": '").append (ttask.getName ()).append ("'");
	    String desc = sb.toString ();
	    
	    Date tstart = ttask.getStartTime ();
	    // The end time is worked out from the duration in seconds, e.g. a start at 1000000 ms with
	    // a 60 s duration ends at 1060000 ms.
	    Date tend = new Date (ttask.getStartTime ().getTime () + ttask.getDuration ()*1000);
	    
	    SimpleTimePeriod period = new SimpleTimePeriod (tstart, tend);
	    Task gtask = new Task (desc, period);
	    
	    s1.add (gtask);
        }

        TaskSeriesCollection collection = new TaskSeriesCollection ();
        collection.add (s1);

        return collection;
    }


    private static JFreeChart createGanttChart (IntervalCategoryDataset dataset)
    {
        // Calls the overload with no title or axis labels, no legend, and with tooltips and URL
        // generators turned on.
        JFreeChart chart = createGanttChart (null, null, null, 
					     dataset, false, true, true);

        chart.setBackgroundPaint (Color.white);

        CategoryPlot plot = chart.getCategoryPlot ();
        plot.setBackgroundPaint (Color.lightGray);
        plot.setDomainGridlinePaint (Color.white);
        plot.setDomainGridlinesVisible (true);
        plot.setRangeGridlinePaint (Color.white);

        Color start = Color.blue;
        Color end = Color.green;
        // The gradient runs from blue to green across 1000 units horizontally and does not repeat.
        GradientPaint gp0 = new GradientPaint (0f, 0f, start, 1000f, 0f, end, false);

        // This cast relies on the overload below always installing a GanttRenderer.
        final GanttRenderer renderer = (GanttRenderer)plot.getRenderer ();
        renderer.setSeriesPaint (0, gp0);

        return chart;
    }

   private static JFreeChart createGanttChart (String title, 
					       String categoryAxisLabel, 
					       String dateAxisLabel,
					       IntervalCategoryDataset dataset, 
					       boolean legend, 
					       boolean tooltips, 
					       boolean urls)
    {
        final CategoryAxis categoryAxis = new CategoryAxis (categoryAxisLabel);
        final DateAxis dateAxis = new DateAxis (dateAxisLabel);

        CategoryItemRenderer renderer = new GanttRenderer ();

        if (tooltips)
        {
            DateFormat isofmt = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss");
            // Dates in tooltips use the yyyy-MM-ddTHH:mm:ss pattern in the default time zone.
            renderer.setBaseToolTipGenerator (new IntervalCategoryToolTipGenerator ("{3}", isofmt));
        }

        if (urls)
        {
            renderer.setBaseItemURLGenerator (new StandardCategoryURLGenerator ());
        }

        final CategoryPlot plot = new CategoryPlot (dataset, categoryAxis, dateAxis, renderer);
        // Horizontal orientation puts one task per row, with time running along the horizontal
        // date axis.
        plot.setOrientation (PlotOrientation.HORIZONTAL);

        final JFreeChart chart = new JFreeChart (title, JFreeChart.DEFAULT_TITLE_FONT, plot, legend);

        return chart;
    }

    public void setTimeline (Timeline timeline)
    {
	// This assumes the chart was built by the constructor with a CategoryPlot; replacing only the
	// dataset keeps the renderer paint and axes.
	JFreeChart chart = getChart ();
	CategoryPlot plot = (CategoryPlot)chart.getPlot ();

        IntervalCategoryDataset dataset = createDataset (timeline);
	plot.setDataset (dataset);
    }

   
}
