/*
 * Stand-in for the KavaChart chart beans (javachart.beans.data): a data feed
 * over arrays of x and y values, one row per dataset. Written from its callers.
 */
package javachart.beans.data;

import java.util.ArrayList;
import java.util.List;

import javachart.chart.Dataset;

/**
 * Data from arrays: row i of xArray and yArray makes dataset i. Subclasses fill the arrays,
 * call updateDatasets() and then fireEvent() to hand the datasets to the listeners.
 */
public class SimpleDataFeed
{
    protected double[][] xArray = null;

    protected double[][] yArray = null;

    private Dataset[] datasets_ = new Dataset[0];

    private final List<DataFeedListener> listeners_ = new ArrayList<DataFeedListener>();

    public void addDataFeedListener(DataFeedListener listener)
    {
        listeners_.add(listener);
    }

    /** Makes the datasets anew from xArray and yArray. */
    protected void updateDatasets()
    {
        int rows = yArray == null ? 0 : yArray.length;
        Dataset[] datasets = new Dataset[rows];
        for (int r = 0; r < rows; r++)
        {
            datasets[r] = new Dataset();
            for (int i = 0; i < yArray[r].length; i++)
            {
                double x = xArray != null && r < xArray.length && i < xArray[r].length
                    ? xArray[r][i] : i;
                datasets[r].addPoint(x, yArray[r][i], "");
            }
        }
        datasets_ = datasets;
    }

    /** Hands the datasets to the listeners. */
    protected void fireEvent()
    {
        for (DataFeedListener listener : new ArrayList<DataFeedListener>(listeners_))
        {
            listener.dataFeedChanged(datasets_);
        }
    }
}
