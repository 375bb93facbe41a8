package org.renvivel.guideCamChannel;

import java.io.File;
import java.util.Map;

/**
 * Every argument and return value must be serializable so that RMI or HTTP invoker proxies can
 * carry it.
 */
public interface OBGuideCamP2PPChannel {
	/**
	 * Returns an OBInfo object when first loading it into the p2pp application.
	 */
	public GuideCamInput getOBInfo();
	
	/**
	 * Sets information/metadata into the Observing Block on the server
	 * 
	 * @param data
	 *            The data associated with each metadata item, with the name of the data field as key and the data as value.  
	 * @param obInfo
	 *            The obInfo object passed to the input form.
	 */
	public String setOBInfo(Map<String, String> data, GuideCamInput obInfo);
		
	/**
	 * Sets a finding chart into the Observing Block on the server
	 * 
	 * @param findingChart
	 *            The chart object to be attached to the OB.
	 */
	public String addFindingChart(File findingChart);
	
}
