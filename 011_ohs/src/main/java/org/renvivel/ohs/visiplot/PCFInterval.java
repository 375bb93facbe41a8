package org.renvivel.ohs.visiplot;

import java.util.Date;

/**
 * A PCF consists of intervals and values.
 */
public class PCFInterval {
    private Date startDate_;
    private Date endDate_;
    private double value_;


    /**
     * Construct a new interval.
     */
    public PCFInterval(Date start, Date end, double value) {
        init(start, end, value);
    }


    /**
     * Construct a new interval that ends at infinity.  This is useful when you
     * know that the interval starts at a particular time but it will continue
     * for ever, eg. " 12pm September 12th until the end of the world".
     * The PCF.PositiveInfinity is the positive infinity date used for the end
     * date of the interval.
     */
    public PCFInterval(Date start, double value) {
        init(start, PCF.PositiveInfinity, value);
    }


    private void init(Date start, Date end, double value) {
        // The Date objects are stored as given, so changing them later changes this interval.
        startDate_ = start;
        endDate_ = end;
        value_ = value;
    }


    /**
     * Return the start date of the interval.
     */
    public Date getStart() {
        return (startDate_);
    }


    /**
     * Return the end date of the interval.  In the case of an infinite ending
     * interval, this will be the positive infinity date,
     * <code>PCF.PositiveInfinity</code>.
     */
    public Date getEnd() {
        return (endDate_);
    }


    /**
     * Return the value of the interval.
     */
    public double getValue() {
        return (value_);
    }

}
