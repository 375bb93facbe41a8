/*
 * Stand-in for the KavaChart chart beans (javachart.beans.data): what a data
 * feed tells the charts it feeds. Written from its callers.
 */
package javachart.beans.data;

import javachart.chart.Dataset;

/**
 * Takes the datasets of a data feed each time the feed fires.
 */
public interface DataFeedListener
{
    void dataFeedChanged(Dataset[] datasets);
}
