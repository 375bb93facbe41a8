package org.renvivel.ohs.phase2.visiplot;

/**
 * The native SLALIB routines for the plot's calculators (AirMass, FLI, MoonDistance):
 * those of the visibility package's wrapper, which loads the library.
 */
public class JNIWrapper extends org.renvivel.ohs.phase2.visibility.JNIWrapper
{
}
