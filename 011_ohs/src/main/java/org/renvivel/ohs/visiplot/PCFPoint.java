/*
 * Holds one breakpoint of a PCF: its value applies from start until the next point's start, and
 * both fields can be changed in place.
 */
package org.renvivel.ohs.visiplot;

import java.util.Date;

public class PCFPoint {
    Date start_;
    double value_;


    PCFPoint(Date start, double value) {
        start_ = start;
        value_ = value;
    }


    Date getStart() {
        return (start_);
    }


    void setStart(Date start) {
        start_ = start;
    }


    double getValue() {
        return (value_);
    }


    void setValue(double value) {
        value_ = value;
    }
}
