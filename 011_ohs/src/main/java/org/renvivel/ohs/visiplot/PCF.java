package org.renvivel.ohs.visiplot;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * A piecewise constant function of time, stored as points sorted by start date; each point's value
 * holds until the next point's start, and the last one holds to positive infinity.
 */
public class PCF {
    private static Category _log = Category.getInstance(PCF.class);

    /**
     * Always holds at least one point, the first starting at NegativeInfinity, so index 0 can
     * always be read without a size check.
     */
    protected Vector pcf_ = new Vector();

    /**
     * Date(Long.MAX_VALUE) stands in for +infinity; no finite interval end can come after it.
     */
    public static final Date PositiveInfinity = new Date(Long.MAX_VALUE);
    /**
     * Date(0) is the epoch, so any real date at or before it is treated as -infinity and falls
     * into the first point.
     */
    public static final Date NegativeInfinity = new Date(0);
    public static final double DefaultValue = 0;

    /**
     * Use this when you want a PCF that is initially independent of time.
     */
    public PCF(double initialValue) {
        pcf_.addElement(new PCFPoint(NegativeInfinity, initialValue));
    }


    /**
     * Zero everywhere.
     */
    public PCF() {
        pcf_.addElement(new PCFPoint(NegativeInfinity, DefaultValue));
    }


    /**
     * Add an interval and overwrite any existing values in that interval.
     * Attempts to add a zero-length interval or a -ve-length interval are
     * ignored.  Entries following the added interval are not affected.
     */
    public boolean addInterval(Date start, Date end, double value) {
        // Returns true only if the interval was written; false for an empty or reversed interval,
        // or one that crosses an existing point.
        boolean outcome = false;

        if ((end.before(start)) || (end.equals(start))) {
            outcome = false;  // interval is zero-length or -ve length
        } else {
            // find position for the start of the interval
            int finsert = findInsertionIndex(start, false);

            // find position for the end of the interval
            int binsert = findInsertionIndex(end, true);

            // only intervals that do not span existing points are added
            if (finsert == binsert) {

                // An end point restoring the old value is needed only for a finite end that
                // doesn't already meet an existing point; otherwise values after end would take
                // the new value.
                if ((!dateIsPositiveInfinity(end)) && ((binsert == pcf_.size()) || (end.before(((PCFPoint)(pcf_.elementAt(binsert))).getStart())))) {
                    // create entry for the end of the interval
                    PCFPoint endp = null;

                    // binsert is 0 only when end falls before the first point's start.
                    if (binsert == 0) {
                        endp = new PCFPoint(end, ((PCFPoint)(pcf_.elementAt(binsert))).getValue());
                    } else {
                        endp = new PCFPoint(end, ((PCFPoint)(pcf_.elementAt(binsert - 1))).getValue());
                    }

                    // The end point goes in first, so binsert still refers to the slot where the
                    // start point belongs.
                    pcf_.insertElementAt(endp, binsert);
                }

                // ft is the point in force at start, the one whose value is overwritten when it
                // starts exactly at start.
                int ft = (binsert == 0) ? binsert : binsert - 1;
                PCFPoint pp = ((PCFPoint)(pcf_.elementAt(ft)));

                // If the interval starts where an existing point starts,
                // then overwrite that point
                if (start.equals(pp.getStart())) {
                    pp.setValue(value);
                } else {
                    pcf_.insertElementAt(new PCFPoint(start, value), binsert);
                }
                outcome = true;
            }
        }

        return (outcome);
    }


    /**
     * Add an interval and overwrite any existing values in that interval.
     * Attempts to add a zero-length interval or a -ve-length interval are
     * ignored.  Entries following the added interval are not affected.
     */
    public boolean addInterval(PCFInterval pcfint) {
        return (addInterval(pcfint.getStart(), pcfint.getEnd(), pcfint.getValue()));
    }


    /**
     * Add an interval that starts at the specified date and ends at the
     * positive infinity.
     */
    public boolean addInterval(Date start, double value) {
        return (addInterval(start, PositiveInfinity, value));
    }


    /**
     * Append an interval and overwrite any existing values in that interval.
     * Attempts to add a zero-length interval or a -ve-length interval are
     * ignored.  Entries following the added interval are not affected.
     *
     * The appended interval starts at the last point of the PCF and ends at
     * the given date.
     */
    public boolean appendInterval(Date end, double value) {
        // Starts at the last point's start, so the last interval's value is replaced up to end.
        return (addInterval(((PCFPoint)(pcf_.elementAt(pcf_.size() - 1))).getStart(), end, value));
    }


    /**
     * Find the insertion index where the given date has just been added.
     * @param date       The date with which the returned index is associated.
     * @param once       If true then find the first occurrence, else find the
     *                   last.
     */
    public int findInsertionIndex(Date date, boolean once) {
        int index = 0;

        Enumeration e = pcf_.elements();
        do {
            PCFPoint pp = (PCFPoint)(e.nextElement());

            if ((date.before(pp.getStart())) || ((once) && (date.equals(pp.getStart())))) {
                break;
            }

            index++;
        } while (e.hasMoreElements());

        return (index);
    }


    /**
     * Take out redundant entries.
     */
    public void pack() {
        // Merges neighbouring points with the same value. Exact double comparison, so values that
        // differ only by rounding are kept apart.
        double previousValue = 0;
        int index = 0;

        do {
            if (index == 0) {
                previousValue = ((PCFPoint)(pcf_.elementAt(index++))).getValue();
            } else {
                double thisValue = ((PCFPoint)(pcf_.elementAt(index))).getValue();

                if (previousValue == thisValue) {
                    // index stays put after a removal, so the next point is compared with the same
                    // previous value.
                    pcf_.removeElementAt(index);
                } else {
                    previousValue = thisValue;
                    index++;
                }
            }
        } while (index < pcf_.size());
    }


    /**
     * Read off the value of the PCF at the given date.
     * @return The value of the PCF at the given date
     */
    public double getValueAt(Date date) {
        int index = findInsertionIndex(date, false);

        // Steps back to the point in force at date; dates before the first point take the first
        // value.
        if (index != 0) {
            index--;
        }

        return (((PCFPoint)(pcf_.elementAt(index))).getValue());
    }


    /**
     * Read off the number of intervals the PCF consists of.
     * @return The number of intervals the PCF consists of.
     */
    public int getIntervalCount() {
        // Every point starts an interval, so points and intervals are counted alike.
        return (pcf_.size());
    }


    /**
     * Read of a point instead of an interval.
     * @param i The index of a point.
     */
    public PCFPoint getPointAt(int i) {
        return ((PCFPoint)(pcf_.elementAt(i)));
    }


    /**
     * Read off a particular PCF interval.
     * @param i The index of the interval which you wish to read off.
     * @return An interval
     */
    public PCFInterval getIntervalAt(int i) {
        PCFPoint p = (PCFPoint)(pcf_.elementAt(i));
        Date newStart = p.getStart();
        double newValue = p.getValue();
        Date newEnd = null;

        // The interval ends where the next point starts, or at PositiveInfinity for the last
        // point.
        i++;

        if (i < pcf_.size()) {
            newEnd = ((PCFPoint)(pcf_.elementAt(i))).getStart();
        } else {
            newEnd = PositiveInfinity;
        }

        return (new PCFInterval(newStart, newEnd, newValue));
    }


    /**
     * Set the PCF according to an interval and overwrite any existing values in
     * that interval.  Entries following the added interval are deleted.
     */
    public boolean setInterval(PCFInterval pcfint) {
        return (setInterval(pcfint.getStart(), pcfint.getEnd(), pcfint.getValue()));
    }


    /**
     * Set the PCF according to an interval and overwrite any existing values in
     * that interval.  Entries following the added interval are deleted.
     */
    public boolean setInterval(Date start, Date end, double value) {
        // Unlike addInterval, this clears the points inside [start, end] and then writes, so an
        // interval spanning existing points is accepted. Zero length is allowed past the check but
        // addInterval still rejects it.
        boolean outcome = true;

        if (end.before(start)) {
            outcome = false;  // interval is -ve length
        } else {
            int finsert = findInsertionIndex(start, true);
            int binsert = findInsertionIndex(end, false);

            // Delete entries
            if (finsert != binsert) {
                // Set the start of the entry before the deletion point
                PCFPoint pss;
                // The last point at or before end is moved to start at end, so whatever value held
                // at end keeps holding after the written interval.
                binsert--;
                pss = (PCFPoint)(pcf_.elementAt(binsert));
                pss.setStart(end);

                // Removes the points from finsert up to the moved point, which slides down to
                // finsert.
                while (binsert > finsert) {
                    pcf_.removeElementAt(finsert);
                    binsert--;
                }
            }

            outcome = addInterval(start, end, value);
        }

        return (outcome);
    }


    /**
     * Normalize the function:  y = (y - 0) / 1
     */
    public void normalize() {
        normalize(1.0, 0.0);
    }


    /**
     * Normalize the function:  y = (y - 0) / divisor.
     */
    public void normalize(double divisor) {
        normalize(divisor, 0.0);
    }


    /**
     * Normalize the function:  y = (y - subtraction) / divisor.
     */
    public void normalize(double divisor, double subtraction) {
        // A zero divisor leaves the function unchanged instead of giving infinities or NaN.
        if (divisor != 0) {
            for (Enumeration e = pcf_.elements(); e.hasMoreElements(); ) {
                PCFPoint pp = (PCFPoint)(e.nextElement());

                pp.setValue((pp.getValue() - subtraction) / divisor);
            }
        }
    }


    /**
     * Print out the PCF's table of points.
     * @return Useful output describing the PCF.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("Time\t\tValue\n");

        for (Enumeration e = pcf_.elements(); e.hasMoreElements(); ) {
            PCFPoint p = (PCFPoint)(e.nextElement());

            if (dateIsPositiveInfinity(p.getStart())) {
                buf.append("+ve inf");
            } else if (dateIsNegativeInfinity(p.getStart())) {
                buf.append("-ve inf");
            } else {
                buf.append(p.getStart());
            }

            buf.append("\t\t" + p.getValue() + "\n");
        }

        return (buf.toString());
    }


    /**
     * Check that a date is not actually "+ve inf".
     * @return True if the given date is +ve inf, otherwise false.
     */
    public static boolean dateIsPositiveInfinity(Date date) {
        return (date.equals(PositiveInfinity));
    }


    /**
     * Check that a date is not actually "-ve inf".
     * @return True if the given date is -ve inf, otherwise false.
     */
    public static boolean dateIsNegativeInfinity(Date date) {
        return (date.equals(NegativeInfinity));
    }


    /**
     * Exclude the given PCF by setting the function being built to zero
     * wherever the given PCF is non-zero.
     *
     * The PCF that is "excluded" we call the "exclusion PCF".
     *
     * @param function     The PCF to test against the function being built
     */
    public void exclude(PCF function) {
        filter(function, true);
    }


    /**
     * A version of exclude(PCF) that sets the excluded regions to the given
     * value instead of zero.
     *
     * @param function     The PCF to test against the function being built
     * @param value        The value set in the excluded regions
     */
    public void exclude(PCF function, double value) {
        filter(function, true, value);
    }


    /**
     * Confine the function being built to the region of a given PCF by setting
     * all points on the function being built to zero except for those that
     * occur where the given PCF is non-zero.
     *
     * @param function       The PCF to use as the confining PCF.
     */
    public void confine(PCF function) {
        filter(function, false);
    }


    /**
     * A version of confine(PCF) that sets the regions outside the confining
     * PCF to the given value instead of zero.
     *
     * @param function       The PCF to use as the confining PCF.
     * @param value          The value set outside the confining PCF
     */
    public void confine(PCF function, double value) {
        filter(function, false, value);
    }


    /**
     * Set the value of the function being built to zero where the value of the
     * filter is non-zero (retain true) or zero (retain false).
     *
     * @param filter       The PCF to test against the function being built
     * @param retain       If true, clear where the filter is non-zero;
     *                     otherwise clear where the filter is zero
     */
    private void filter(PCF filter, boolean retain) {
        for (int i = 0; i < filter.getIntervalCount(); i++) {
            PCFInterval filteri = filter.getIntervalAt(i);

            // Each matching filter interval is written with setInterval, so it may split or remove
            // this PCF's points; the filter itself is only read.
            if (((retain) && (filteri.getValue() != 0))
                || ((!retain) && (filteri.getValue() == 0))) {
                setInterval(filteri.getStart(), filteri.getEnd(), 0);
            }
        }
    }


    /** A version of filter(PCF, boolean) that sets the given value instead of zero. **/
    private void filter(PCF filter, boolean retain, double value) {
        for (int i = 0; i < filter.getIntervalCount(); i++) {
            PCFInterval filteri = filter.getIntervalAt(i);

            if (((retain) && (filteri.getValue() != 0))
                || ((!retain) && (filteri.getValue() == 0))) {
                setInterval(filteri.getStart(), filteri.getEnd(), value);
            }
        }
    }


    /**
     * Filter the PCF by cutting off spikes of height less than or equal to a
     * particular level.  These spikes are set to zero.
     *
     * @param threshold    The maximum height of spike, up to which the
     *                     spike will be set to zero.
     */
    public void filter(double threshold) {
        // getIntervalCount is read again on every pass because setInterval changes the number of
        // points while the loop runs.
        for (int i = 0; i < getIntervalCount(); i++) {
            PCFInterval interval = getIntervalAt(i);

            if (interval.getValue() <= threshold) {
                setInterval(interval.getStart(), interval.getEnd(), 0);
            }
        }
    }


    /**
     * Returns a copy of this PCF.
     *
     * @return       A clone of this PCF.
     */
    public Object clone() {
        // Copying intervals in order into a fresh PCF rebuilds the same points. In PCFPlotter this
        // goes through the overridden addInterval, so the filter runs on each copied interval.
        PCF c = new PCF();
        for (int i = 0 ; i < getIntervalCount() ; i++) {
            c.addInterval(getIntervalAt(i));
        }
        return c;
    }

}
