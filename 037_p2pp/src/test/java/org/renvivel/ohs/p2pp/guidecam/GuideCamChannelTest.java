/*
 * Runs the guide-camera channel in a P2PP context with guidecam-context.xml on two free ports and
 * an in-memory store, then calls it as outside clients would. The RMI proxies are bound under each
 * interface's fully qualified name, and the HTTP invoker serves /guidecam. Because the runs view
 * has no OB selected, every call gives the "no selection" answer. The context is shared by both
 * tests, built once and closed after them.
 */
package org.renvivel.ohs.p2pp.guidecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renvivel.ohs.p2pp.gui.springrc.SelectedOBTestSupport.freePort;
import static org.renvivel.ohs.p2pp.gui.springrc.SelectedOBTestSupport.p2ppContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.guideCamChannel.GuideCamInput;
import org.renvivel.guideCamChannel.OBGuideCamP2PPChannel;
import org.renvivel.ohs.dal.phase2.local.LocalDB;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;

/**
 * The guide-camera channel as P2PP serves it (its context with guidecam-context.xml) and as the
 * guide-camera tool reaches it: over RMI in both forms of the channel and over the HTTP invoker.
 * With no run open in the runs view no OB is selected, and each call answers so.
 */
public class GuideCamChannelTest {

    /**
     * Built in serveChannel, shared by every test and closed in closeContext.
     */
    private static ClassPathXmlApplicationContext context;

    private static int rmiPort;

    private static int httpPort;

    @BeforeClass
    public static void serveChannel() throws Exception {
        // Two calls give two distinct ports, used for RMI and HTTP.
        rmiPort = freePort();
        httpPort = freePort();
        // The store name gives the in-memory database jdbc:h2:mem:guidecam, kept apart from other
        // tests' stores. The local database is initialised before any call.
        context = p2ppContext("guidecam", rmiPort, httpPort);
        ((LocalDB) context.getBean("localDB")).init();
    }

    @AfterClass
    public static void closeContext() {
        context.close();
    }

    private static Object rmiClient(Class<?> channel) {
        RmiProxyFactoryBean proxy = new RmiProxyFactoryBean();
        proxy.setServiceUrl("rmi://localhost:" + rmiPort + "/" + channel.getName());
        proxy.setServiceInterface(channel);
        proxy.afterPropertiesSet();
        return proxy.getObject();
    }

    @Test
    public void theToolAsksTheSelectedOBOverRmiAndHttp() {
        OBGuideCamP2PPChannel rmi = (OBGuideCamP2PPChannel) rmiClient(OBGuideCamP2PPChannel.class);
        GuideCamInput info = rmi.getOBInfo();
        assertTrue(info.hasError());
        assertEquals("No OB selected.", info.getErrorMessage());

        // The same interface over HTTP, at the fixed path /guidecam on the second port.
        HttpInvokerProxyFactoryBean http = new HttpInvokerProxyFactoryBean();
        http.setServiceUrl("http://localhost:" + httpPort + "/guidecam");
        http.setServiceInterface(OBGuideCamP2PPChannel.class);
        http.afterPropertiesSet();
        assertEquals("No OB selected.", ((OBGuideCamP2PPChannel) http.getObject()).getOBInfo().getErrorMessage());

        // The interface of the same name in the rmi package is reached at its own URL, since
        // rmiClient builds the path from the class name.
        org.renvivel.guideCamChannel.rmi.OBGuideCamP2PPChannel older =
                (org.renvivel.guideCamChannel.rmi.OBGuideCamP2PPChannel) rmiClient(
                        org.renvivel.guideCamChannel.rmi.OBGuideCamP2PPChannel.class);
        assertEquals("No OB selected.", older.getOBInfo().getErrorMessage());
    }

    @Test
    public void withNoOBSelectedNoChartIsAddedAndNoCoordinatesAreSet() {
        OBGuideCamP2PPChannel rmi = (OBGuideCamP2PPChannel) rmiClient(OBGuideCamP2PPChannel.class);
        // each selected OB reports its own failure: none selected, nothing to report
        assertEquals("", rmi.addFindingChart(new File("chart.jpg")));
        // Any coordinates serve here, because with no OB selected the channel rejects them before
        // using them.
        Map<String, String> coordinates = new HashMap<String, String>();
        coordinates.put("RA", "05:45:36.5");
        coordinates.put("Declination", "+47:11:40.650");
        // the coordinates go to exactly one OB
        assertEquals("Only one OB should be selected. Instead:0", rmi.setOBInfo(coordinates, new GuideCamInput()));
    }
}
