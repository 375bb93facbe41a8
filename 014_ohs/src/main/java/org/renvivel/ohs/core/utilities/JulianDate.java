package org.renvivel.ohs.core.utilities;

/**
 * The Julian date conversions the core utilities call (SunUtilsJSkyCalc): those of
 * phase2.visibility.JulianDate.
 */
public class JulianDate extends org.renvivel.ohs.phase2.visibility.JulianDate {
}
