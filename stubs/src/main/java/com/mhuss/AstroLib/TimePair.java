/*
 * Stand-in for the AstroLib astronomy library (com.mhuss.AstroLib), which no package registry
 * serves: the members this program calls.
 */
package com.mhuss.AstroLib;

/**
 * Two times, as fractions of a day: a is the rise, b the set.
 */
public class TimePair {

    public double a;
    public double b;

    public TimePair(double a, double b) {
        this.a = a;
        this.b = b;
    }
}
