/*
 * Builds a temporary scripts folder that holds a Tcl setup script, one ranking script and a
 * non-script file. It points the ORANG.SETUP parameter at the setup script, then checks three
 * things: the singleton OrangScriptingBox finds only the script, runs it over two OBs, and refuses
 * the other name. The setup script binds the box instance to the Tcl variable orangBox, which the
 * ranking script calls back into, so setup must run before rank. Configuration and the app config
 * are global state, set once for the class and cleared afterwards.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.dal.utils.configuration.Parameter;
import org.renvivel.ohs.domain.phase2.ObsBlockTargetConstraintInfo;
import org.renvivel.ohs.orang.OBScheduleInfo;
import org.renvivel.ohs.orang.ObDataContainer;
import org.renvivel.ohs.orang.OrangScriptException;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.gui.OTConfiguration;

/**
 * The wizard's scripted ranking: the Tcl scripts named orang* in the scripts folder are the
 * algorithms; the one chosen scores the OBs by their index.
 */
public class OrangScriptingBoxTest {

    private static File dir;

    private static void write(File f, String text) throws IOException {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    @BeforeClass
    public static void setUp() throws Exception {
        // createTempFile only reserves a unique name as a file; deleting that file and making a
        // directory under the same name gives a fresh folder for each run.
        dir = File.createTempFile("orang", "scripts");
        dir.delete();
        dir.mkdir();
        File init = new File(dir, "setup.tcl");
        write(init, "package require java\n"
                + "set orangBox [java::call " + OrangScriptingBox.class.getName() + " getInstance]\n");
        // the user's priority, then the OB's position, as the score
        write(new File(dir, "orangByPriority.tcl"),
                "set n [$orangBox getNumberOfObservationBlocks]\n"
                + "for {set i 0} {$i < $n} {incr i} {\n"
                + "  set ob [$orangBox getObSchedInfoAt $i]\n"
                + "  $orangBox setOBScore $i \"[$ob getUserPriority]_$i\" \"priority [$ob getUserPriority]\"\n"
                + "}\n");
        // This file has the orang prefix but is not a .tcl file, so the scan must leave it out.
        // The Notes case below depends on that.
        write(new File(dir, "orangNotes.txt"), "not a script\n");

        // Configuration is initialised before OTAppConfig reads its standard keys. ORANG.SETUP is
        // set after those keys, so it points the box at the temporary setup script.
        Configuration.init(new OTConfiguration());
        OTAppConfig cfg = new OTAppConfig();
        cfg.setStandardOTConfigurationKeys();
        Configuration.setParam(Parameter.create("ORANG.SETUP", init.getPath()));
        OTAppConfig.setAppConfig(cfg);
    }

    @AfterClass
    public static void tearDown() {
        // Clearing the global app config keeps later test classes from seeing this one's settings.
        OTAppConfig.setAppConfig(null);
        // The folder holds only plain files, so deleting them first lets the directory delete
        // succeed.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    /**
     * Only the id, right ascension and user priority are set, which is all the ranking script
     * reads. The RA is 270 times 3600 times 1000, the same form used for RA 18h in the visibility
     * tests.
     */
    private static OBScheduleInfo ob(int id, int userPriority) {
        ObsBlockTargetConstraintInfo info = new ObsBlockTargetConstraintInfo();
        info.setObId(id);
        info.setRa(270 * 3600 * 1000);
        info.setUserPriority(userPriority);
        OBScheduleInfo schedInfo = new OBScheduleInfo();
        schedInfo.setOb(new ObDataContainer(info));
        return schedInfo;
    }

    @Test
    public void theChosenScriptScoresTheOBs() throws Exception {
        OrangScriptingBox box = OrangScriptingBox.getInstance();
        box.setup(dir.getPath());
        // The reported names are the script file names without the orang prefix and the .tcl
        // ending, so orangNotes.txt does not appear.
        assertArrayEquals(new String[] {"ByPriority"}, box.getAlgorithmNames());

        List<OBScheduleInfo> obs = new ArrayList<OBScheduleInfo>();
        obs.add(ob(11, 3));
        obs.add(ob(12, 1));
        box.setOBsForRanking(obs);
        box.rank("ByPriority");

        List<OBScheduleInfo> ranked = box.getRankedOBs();
        // The script writes priority_index, and the priorities arrive as 03 and 01. OB 11
        // (priority 3, index 0) therefore scores 03_0, and OB 12 (priority 1, index 1) scores
        // 01_1.
        assertEquals("03_0", ranked.get(0).getRankingScore());
        assertEquals("01_1", ranked.get(1).getRankingScore());
        // The description is the third argument the script passed to setOBScore for index 1.
        assertEquals("priority 01", box.getOBRankDescription(1));

        // fail throws an AssertionError, which the catch below does not take. So the test fails if
        // rank does not throw, and passes only on an OrangScriptException whose message names the
        // folder.
        try {
            box.rank("Notes");
            fail("not a script");
        } catch (OrangScriptException e) {
            assertEquals("No script called Notes found in " + dir.getPath(), e.getMessage());
        }
    }
}
