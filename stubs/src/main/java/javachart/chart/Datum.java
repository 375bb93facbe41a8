/*
 * Stand-in for the KavaChart chart library (javachart.chart): one point of a
 * dataset. Written from its callers.
 */
package javachart.chart;

/**
 * One data point: x, y and a label.
 */
public class Datum
{
    private final double x_;

    private final double y_;

    private final String label_;

    Datum(double x, double y, String label)
    {
        x_ = x;
        y_ = y;
        label_ = label;
    }

    public double getY()
    {
        return y_;
    }

    double getX()
    {
        return x_;
    }

    String getLabel()
    {
        return label_;
    }
}
