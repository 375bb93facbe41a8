/*
 * Declares an empty package-private class with no fields or methods.
 */
package org.renvivel.ohs.phase2.actions;

class PrintFindingChartsClosure {}
