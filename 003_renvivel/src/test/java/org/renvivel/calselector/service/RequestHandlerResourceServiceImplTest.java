/*
 * Tests RequestHandlerResourceServiceImpl against an HttpServer on the loopback interface. Each
 * test gets a fresh server on a free port, with one context under /requests/R1. That context
 * records every request as its method, path and Authorization header, and answers with a fixed
 * body. The tests check the files the service lists, that a refused POST raises ServiceException,
 * and which merge POSTs are sent.
 */
package org.renvivel.calselector.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.calselector.domain.AssociationInformation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * CalSelector -i NGRH: the frames come from the request handler, and what it refuses stops the run.
 * The handler is a small HTTP server on loopback answering as the service expects.
 */
public class RequestHandlerResourceServiceImplTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    /**
     * One entry per request in arrival order, as "METHOD path authorization"; the tests read the
     * last entry or filter the list.
     */
    private final List<String> requests = new ArrayList<String>();
    /**
     * Status of POST replies; GET replies are always 200. A test changes it before calling the
     * service to make the handler refuse.
     */
    private int postStatus = 200;

    @Before
    public void start() throws IOException {
        // Port 0 lets the system pick a free port, which service() reads back; a backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/requests/R1", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                requests.add(ex.getRequestMethod() + " " + path + " " + ex.getRequestHeaders().getFirst("Authorization"));
                // Paths ending in /files get comma-separated "id count" pairs, which listOfFiles
                // turns into ids in listed order; every other path gets the same one-line body.
                byte[] body = (path.endsWith("/files") ? "TEST.2 1,TEST.1 1" : "R1:SAF+TEST.1 x").getBytes("UTF-8");
                // The declared length is the body's byte count, so the client reads the whole
                // body.
                ex.sendResponseHeaders(ex.getRequestMethod().equals("POST") ? postStatus : 200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private RequestHandlerResourceService service() throws ServiceException {
        // The first argument appears unchanged after Basic in every recorded Authorization header.
        return new RequestHandlerResourceServiceImpl("dXNlcjpwdw==",
            "http://127.0.0.1:" + server.getAddress().getPort() + "/requests/R1", null);
    }

    @Test
    public void theFramesAreTheRequestsFiles() throws Exception {
        assertEquals(Arrays.asList("TEST.2", "TEST.1"), service().listOfFiles());
        assertEquals("GET /requests/R1/files Basic dXNlcjpwdw==", requests.get(requests.size() - 1));
    }

    @Test
    public void aRefusedCancelStopsTheRun() throws Exception {
        RequestHandlerResourceService service = service();
        // Set after service() is built, so only the cancel's POST gets the 404.
        postStatus = 404;
        try {
            service.removeAllCalibrationAndAssociationFiles();
            fail("the handler refused the cancel");
        } catch (ServiceException e) {
            assertEquals("POST /requests/R1/dataEntities Basic dXNlcjpwdw==", requests.get(requests.size() - 1));
        }
    }

    private static AssociationInformation inputs(String dpId, String type) {
        AssociationInformation info = new AssociationInformation();
        TreeMap<String, String> files = new TreeMap<String, String>();
        files.put(dpId, type);
        info.setInputFiles(files);
        return info;
    }

    /** Two datasets listing the same other dataset: that one is merged once, into the first. */
    @Test
    public void aDatasetIsMergedOnlyOnce() throws Exception {
        // Linked maps keep TEST.2 ahead of TEST.3, which decides which dataset receives the merge.
        Map<String, AssociationInformation> calFiles = new LinkedHashMap<String, AssociationInformation>();
        calFiles.put("TEST.2", inputs("TEST.1", "BIAS"));
        calFiles.put("TEST.3", inputs("TEST.1", "BIAS"));
        Map<String, File> infoFiles = new LinkedHashMap<String, File>();
        infoFiles.put("TEST.2", tmp.newFile("TEST.2.xml"));
        infoFiles.put("TEST.3", tmp.newFile("TEST.3.xml"));

        service().addAssociationFilesAndInfo(calFiles, infoFiles, null);

        List<String> merges = new ArrayList<String>();
        for (String r : requests) {
            if (r.contains("/merge ")) {
                merges.add(r);
            }
        }
        // TEST.1 is an input of both datasets, yet only one merge request is sent, to TEST.2's
        // data entity.
        assertEquals(Arrays.asList("POST /requests/R1/dataEntities/SAF+TEST.2/merge Basic dXNlcjpwdw=="), merges);
    }
}
