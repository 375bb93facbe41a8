/*
 * Runs the guide-camera channel from start to finish. It gets the remote proxy bean from a Spring
 * context and reads the observation-block info, printing the error and stopping if the server
 * reported one. Otherwise it uploads a finding-chart image and sends RA/Dec coordinates back,
 * printing each report.
 */
package org.renvivel.guideCamChannel.example;

import java.io.File;
import java.util.HashMap;

import org.renvivel.guideCamChannel.rmi.GuideCamInput;
import org.renvivel.guideCamChannel.rmi.OBGuideCamP2PPChannel;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Client {

	public static void main(String[] args) {
		ApplicationContext context = new ClassPathXmlApplicationContext(
				"client-context.xml");
		OBGuideCamP2PPChannel p2ppInterface = (OBGuideCamP2PPChannel) context
				.getBean("proxyBean");

		// getOBInfo
		GuideCamInput obInfo = p2ppInterface.getOBInfo();
		// setOBInfo below sends obInfo back, so a failed fetch ends the run before anything is
		// uploaded or written.
		if(obInfo.hasError())
		{
			System.out.println(obInfo.getErrorMessage()+": EXIT");
			return;
		}
		System.out.println(obInfo.toString());
		// addFindingChart
		String report = p2ppInterface.addFindingChart(new File("H:/p2pp.JPG"));
		System.out.println("Finding chart:" + report);
		// setOBInfo
		HashMap<String, String> guideCamResult = new HashMap<>();
		// The coordinates go as sexagesimal strings keyed "RA" and "Declination", not as the
		// decimal values GuideCamInput holds.
		guideCamResult.put("RA", "05:45:36.5");
		guideCamResult.put("Declination", "+47:11:40.650");
		report = p2ppInterface.setOBInfo(guideCamResult, obInfo);
		System.out.println("Coordinates added:" + report);
	}
}
