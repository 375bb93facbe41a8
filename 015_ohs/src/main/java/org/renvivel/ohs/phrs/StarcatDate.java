package org.renvivel.ohs.phrs;

/**
 * The StarCat date column type (seconds since 1980, shown as a date) of the older ohs.phrs
 * browsers: the one of phrs.common.
 */
public class StarcatDate extends org.renvivel.ohs.phrs.common.StarcatDate {
}
