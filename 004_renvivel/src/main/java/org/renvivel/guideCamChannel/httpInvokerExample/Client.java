/*
 * Runs the observing-block channel through the "guidecamService" bean defined in
 * httpInvoker-context.xml. It fetches the block info and stops if that info carries an error. It
 * then attaches a finding chart and sends two coordinate values together with the obInfo it
 * fetched, so getOBInfo must come first.
 */
package org.renvivel.guideCamChannel.httpInvokerExample;

import java.io.File;
import java.util.HashMap;

import org.renvivel.guideCamChannel.GuideCamInput;
import org.renvivel.guideCamChannel.OBGuideCamP2PPChannel;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Client {

    public static void main(String[] args) {

        ApplicationContext context = new ClassPathXmlApplicationContext("httpInvoker-context.xml");

        // The cast throws ClassCastException if the bean does not implement the interface.
        OBGuideCamP2PPChannel  p2ppInterface = (OBGuideCamP2PPChannel ) context.getBean("guidecamService");

        GuideCamInput obInfo = p2ppInterface.getOBInfo();
        if(obInfo.hasError()) {
            System.out.println(obInfo.getErrorMessage() + ": EXIT");
            return;
        }

        // Print OB details once before we start
        System.out.println(obInfo.toString());

     // Attach a finding chart
        String report = p2ppInterface.addFindingChart(new File("H:/p2pp.JPG"));
        System.out.println("Finding chart:" + report);

        HashMap<String, String> guideCamResult = new HashMap<String, String>();
        // Map keys are the field names and values are sexagesimal strings, here a fixed sample
        // position.
        guideCamResult.put("RA", "05:45:36.5");
        guideCamResult.put("Declination", "+47:11:40.650");

        // Attach the information to the OB
        report = p2ppInterface.setOBInfo(guideCamResult, obInfo);
        System.out.println("Coordinates added:" + report);

       
    }
}
