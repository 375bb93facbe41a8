/*
 * Declares script access to a finding chart's name, byte size and image dimensions.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

public interface FindingChartAPI {
	
    int getHeight();
    String getName();
    int getSize();
    int getWidth();
}
