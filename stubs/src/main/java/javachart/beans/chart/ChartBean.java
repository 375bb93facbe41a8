/*
 * Stand-in for the KavaChart chart beans (javachart.beans.chart): a Swing
 * component showing one chart, fed by data feeds. Written from its callers.
 */
package javachart.beans.chart;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

import javachart.beans.data.DataFeedListener;
import javachart.chart.Chart;
import javachart.chart.Dataset;

/**
 * A component that paints its chart and takes the datasets of the feeds it listens to.
 */
public class ChartBean extends JComponent implements DataFeedListener
{
    private final Chart chart_;

    protected ChartBean(Chart chart)
    {
        chart_ = chart;
    }

    public Chart getChart()
    {
        return chart_;
    }

    public void setPreferredSize(int width, int height)
    {
        setPreferredSize(new Dimension(width, height));
    }

    public void dataFeedChanged(Dataset[] datasets)
    {
        chart_.setDatasets(datasets);
        repaint();
    }

    protected void paintComponent(Graphics g)
    {
        chart_.paint(this, g);
    }
}
