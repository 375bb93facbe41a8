/*
 * Stand-in for the KavaChart chart library (javachart.chart): a series of
 * data points with its drawing attributes. Written from its callers.
 */
package javachart.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * A series of points drawn with one Gc.
 */
public class Dataset
{
    private final List<Datum> data_ = new ArrayList<Datum>();

    private Gc gc_ = new Gc();

    public void addPoint(double x, double y, String label)
    {
        data_.add(new Datum(x, y, label));
    }

    /**
     * @return the point at the index, or null if there is none
     */
    public Datum getDataElementAt(int index)
    {
        if (index < 0 || index >= data_.size())
        {
            return null;
        }
        return data_.get(index);
    }

    public Gc getGc()
    {
        return gc_;
    }

    public void setGc(Gc gc)
    {
        gc_ = gc;
    }

    int size()
    {
        return data_.size();
    }
}
