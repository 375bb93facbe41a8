package org.renvivel.guideCamChannel.rmiExample;

import java.io.File;
import java.util.HashMap;

import org.renvivel.guideCamChannel.GuideCamInput;
import org.renvivel.guideCamChannel.OBGuideCamP2PPChannel;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Client {

    public static void main(String[] args) {

        // Does the same steps as the HTTP invoker client, but takes the channel from the
        // "proxyBean" bean in client-context.xml. Each step prints its report string, and an error
        // on the fetched info ends the run before anything is sent.
        ApplicationContext context = new ClassPathXmlApplicationContext("client-context.xml");

        OBGuideCamP2PPChannel p2ppInterface = (OBGuideCamP2PPChannel) context.getBean("proxyBean");

        GuideCamInput obInfo = p2ppInterface.getOBInfo();
        // Neither the finding chart nor the coordinates are sent unless the fetch succeeded.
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
        guideCamResult.put("RA", "05:45:36.5");
        guideCamResult.put("Declination", "+47:11:40.650");
        // Attach the information to the OB
        report = p2ppInterface.setOBInfo(guideCamResult, obInfo);
        System.out.println("Coordinates added:" + report);
    }
}
