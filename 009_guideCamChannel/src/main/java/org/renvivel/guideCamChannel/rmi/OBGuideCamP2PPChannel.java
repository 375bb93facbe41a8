/*
 * Remote contract that reads observation-block info, writes guide-camera results back, and uploads
 * a finding chart.
 */
package org.renvivel.guideCamChannel.rmi;

import java.io.File;
import java.util.Map;

public interface OBGuideCamP2PPChannel {
	public GuideCamInput getOBInfo();
	public String setOBInfo(Map<String,String> guideCamResult, GuideCamInput obGuideCamInput);
	public String addFindingChart(File findingChart);
}
