/*
 * A one-time setup loads ViewPro's parameters and connects the persistence layer to OpcDbaseMgr
 * for the Phase 1 media. Each test then adds a small parameter file that points the output path at
 * a temporary folder and the print command at a chosen program. It then loads programme 1 and runs
 * an action on it. Results are checked on disk: either the exact bytes written or the file the
 * command produced.
 */
package org.renvivel.ohs.phrs.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * The GetProposal actions take a programme's proposal file from the proposal output cache of the
 * Phase 1 database (the stand-in, with ViewPro's settings), write it to the output folder as
 * <id>.<format> and hand it on; the Show action runs the configured command on it.
 */
public class GetProposalActionTest {

    /**
     * A new folder for each test, deleted afterwards, so a file left by one test cannot satisfy
     * another test's check.
     */
    @Rule
    public TemporaryFolder out = new TemporaryFolder();

    @BeforeClass
    public static void viewProStorage() throws Exception {
        OHSConfig config = OHSConfig.getInstance();
        // The path is relative to the working directory, so the tests must run from the directory
        // that holds 029_ohs.
        config.addParamfile("029_ohs/src/main/resources/phrs/config/viewpro.cf");
        Config.setCfg(new PhrsPersistCfg());
        PhrsObjectManager.getObjectManager().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        ObjectFactory.setFactory(new ObjectFactory());
        // Phase 1 table names are qualified with the database and owner read from the parameters
        // just loaded, so this must follow addParamfile.
        Phase1SelectStmt.defineTableDb(config.getValue("phrs.phase1.database"),
                                       config.getValue("phrs.phase1.owner"));
    }

    private ObsProgramme settings(String printCmd) throws Exception {
        File cf = out.newFile("getproposal.cf");
        FileWriter w = new FileWriter(cf);
        // The value is quoted so that a path containing spaces is read as one value.
        w.write("phrs.latex.beginPath \"" + out.getRoot().getAbsolutePath() + "\";\n");
        w.write("phrs.print.cmd \"" + printCmd + "\";\n");
        w.close();
        OHSConfig.getInstance().addParamfile(cf.getAbsolutePath());
        return (ObsProgramme) PhrsObjectManager.getObjectManager().getBusObjNoRecursive(1, ObsProgramme.class);
    }

    @Test(timeout = 30000)
    public void theCachedProposalIsWrittenAsIdDotFormat() throws Exception {
        // The command "true" does nothing and succeeds, so this test checks only the written file.
        ObsProgramme prog = settings("true");
        new GetProposalAction(null, null, "Get").execCommand(prog);
        // The bytes must match exactly, so the cached content is written unchanged. The name 1.pdf
        // is the programme id, a dot and the format.
        assertArrayEquals("%PDF-1.4 proposal 067.A-0001\n".getBytes("US-ASCII"),
                          Files.readAllBytes(new File(out.getRoot(), "1.pdf").toPath()));
    }

    @Test(timeout = 30000)
    public void showRunsTheConfiguredCommandOnTheFile() throws Exception {
        // gzip -k keeps the input and -f overwrites an old result. 1.pdf.gz next to 1.pdf
        // therefore proves that the command was given the file's path.
        ObsProgramme prog = settings("gzip -kf");
        new GetProposalShowAction(null, null, "Show").execCommand(prog);
        assertTrue(new File(out.getRoot(), "1.pdf.gz").isFile());
    }

    @Test(timeout = 30000)
    public void showHandsAFolderWithASpaceToTheCommandAsOneArgument() throws Exception {
        ObsProgramme prog = settings("gzip -kf");
        File folder = out.newFolder("proposal files");
        File cf = out.newFile("folder.cf");
        FileWriter w = new FileWriter(cf);
        w.write("phrs.latex.beginPath \"" + folder.getAbsolutePath() + "\";\n");
        w.close();
        // Added after settings(), so the output path now points at the folder whose name contains
        // a space.
        OHSConfig.getInstance().addParamfile(cf.getAbsolutePath());
        new GetProposalShowAction(null, null, "Show").execCommand(prog);
        // If the path were split at the space, gzip would get two wrong arguments and no .gz file
        // would appear in the folder.
        assertTrue(new File(folder, "1.pdf.gz").isFile());
    }
}
