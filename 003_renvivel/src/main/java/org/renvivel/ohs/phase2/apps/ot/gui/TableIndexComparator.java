/*
 * Orders RankInfo objects by table position; any pair where either object is not a RankInfo
 * compares as equal.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.Comparator;

public class TableIndexComparator implements Comparator {

    public int compare(Object o1, Object o2) {
	int result = 0;
	if (o1 instanceof RankInfo && o2 instanceof RankInfo) {
	    RankInfo rank1 = (RankInfo) o1;
	    RankInfo rank2 = (RankInfo) o2;

	    result = rank1.getPosition().compareTo(rank2.getPosition());
	}
	return result;
    }
}
