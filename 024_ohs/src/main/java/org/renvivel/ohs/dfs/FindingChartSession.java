package org.renvivel.ohs.dfs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
Merges and removes Finding Charts of an Observation Block. New charts are appended to the end of the
existing set, replacing any existing chart with the same name.
 */

public class FindingChartSession {

	/**
	 * Matching is by chart name. Result order: kept old charts in their old order, then new unique
	 * charts in the given order, then replacing charts in HashMap order. If several new charts
	 * share an existing name, only the last is kept. New charts that share a name not already
	 * present are all appended.
	 */
	public static void appendFindingCharts(ObservationBlock ob, FindingChart[] newFCs) {
		// new images (with unique image name) are appended to the list
		List newFCsList = new ArrayList();
		// new duplicate images are kept separately
		Map newFCsSet = new HashMap();

		// in a "new set" keep the new ones apart. separate list for unique ones and
		// separate set for the duplicates.
		FindingChart[] tmpFCArr = ob.getFindingCharts();
		ob.getObsRun();
		for (int x = 0; x < newFCs.length; x++) {
			boolean isDup = false;
			for (int y = 0; y < tmpFCArr.length; y++) {
				if (newFCs[x].getFcName().equals(tmpFCArr[y].getFcName())) {
					isDup = true;
					break;
				}
			}
			if (isDup == false) {
				newFCsList.add(newFCs[x]);
			} else {
				newFCsSet.put(newFCs[x].getFcName(), newFCs[x]);
			}
		}

		// old list should keep all the old images except the ones that also appear in the new set
		Vector oldListV = new Vector();
		for (int s = 0; s < tmpFCArr.length; s++) {
			if (newFCsSet.containsKey(tmpFCArr[s].getFcName()) == false) {
				oldListV.add(tmpFCArr[s]);
			}
		}

		// the unique and the duplicate image lists have to be added to the old list and finally set as the images
		// of the block

		for (int p = 0; p < newFCsList.size(); p++) {
			oldListV.add((FindingChart)newFCsList.get(p));
		}


		Object[] duplicates = newFCsSet.values().toArray();
		for (int q = 0; q < duplicates.length; q++) {
			oldListV.add((FindingChart)duplicates[q]);
		}
		FindingChart[] fCharts = new FindingChart[oldListV.size()];
		oldListV.copyInto(fCharts);
		ob.setFindingCharts(fCharts);
	}


	/**
	 * Removal is by checksum, not by name. Every old chart whose checksum equals any entry in
	 * details is dropped, so charts sharing a checksum all go together.
	 */
	public static void detatchFindingCharts(ObservationBlock ob, FindingChart[] details) {
		ob.getObsRun();

		// from the old image list, remove the newly selected ie., details. What remains
		// in the old set is set as the images of the block
		FindingChart[] oldImages = ob.getFindingCharts();
		List oldListImages = new ArrayList();

		// for each element in the olderList see if
		// it appears in the details list; if NOT add
		// that image to the NEW image list.
		for (int i = 0; i < oldImages.length; i++) {
			boolean found = false;
			int indexF = -1;
			for (int j = 0; j < details.length; j++) {
				if (details[j].getCheckSum() == oldImages[i].getCheckSum()) {
					found = true;
				}
			}
			if (found == false) {
				oldListImages.add(oldImages[i]);
			}
		}

		FindingChart[] fcharts = new FindingChart[oldListImages.size()];

		oldListImages.toArray(fcharts);
		ob.setFindingCharts(fcharts);
	}
}
