package org.renvivel.ohs.phase2.visiplot;

import java.util.Date;

//
// PCF Interval Class
// ==================
//
// <p>An interval of time and its associated value. Similar to
// PCFPoint, but also has an end date.</p>

public class PCFInterval
{
    //
    // The start date and time of the interval.
    //
    private Date startDate_;

    //
    // The end date and time of the interval.
    //
    private Date endDate_;

    //
    // The value of the interval.
    //
    private double value_;

    //
    // The constructor.
    //
    public PCFInterval(Date start, Date end, double value)
    {
        // The dates are held by reference, so changing them outside also changes this interval.
        init(start, end, value);
    }

    //
    // The constructor.
    //
    // <p>This constructor is used to create a PCFInterval that stretches
    // to infinity (positive infinity).</p>
    //
    public PCFInterval(Date start, double value)
    {
        // The end is PCF.PositiveInfinity, which PCF.dateIsPositiveInfinity detects.
        init(start, PCF.PositiveInfinity, value);
    }

    //
    // This method initialises the local variables.
    //
    private void init(Date start, Date end, double value)
    {
        startDate_ = start;
        endDate_ = end;
        value_ = value;
    }

    //
    // Access methods for startDate_.
    //
    public Date getStart()
    {
        return startDate_;
    }

    //
    // Access methods for endDate_.
    //
    public Date getEnd()
    {
        return endDate_;
    }

    //
    // Access methods for value_.
    //
    public double getValue()
    {
        return value_;
    }
}
