package org.renvivel.ohs.phrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * OpcReferee's main as the README starts it, in 015's phrs folder (config/phrs-db.cf): it prints
 * the referees of panel A, OPC subpanel 1, read from the stand-in's opc63.
 */
public class OpcRefereeMainTest {

    @Test(timeout = 60000)
    public void mainPrintsTheRefereesOfPanelAOpcSubpanel1() throws Exception {
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"), OpcReferee.class.getName());
        pb.directory(new File("015_ohs/src/main/resources/phrs"));
        Process p = pb.redirectErrorStream(true).start();
        String out = new java.util.Scanner(p.getInputStream()).useDelimiter("\\A").next();
        assertEquals(out, 0, p.waitFor());
        assertTrue(out, out.contains("RefereeAcronym: <MR>\n   Chair: <true>"));
        assertTrue(out, out.contains("Surname: <Rossi>"));
        assertTrue(out, out.contains("OpcSubpanel: <1>"));
    }
}
