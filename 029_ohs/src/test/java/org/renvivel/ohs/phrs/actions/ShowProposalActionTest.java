/*
 * Runs the Show action on programme 1 against a temporary folder, and runs the shipped LaTeX
 * script directly on a broken source. A wrapper script in a temporary command folder calls the
 * shipped one with a viewer that does nothing. An extra param file points the action's begin path
 * and command folder at the temporary folders. The first test expects 1.ps under P67/proposals and
 * the LaTeX source gone; the second expects the command to fail and the log to hold LaTeX's
 * message.
 */
package org.renvivel.ohs.phrs.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.utilities.CommandExecutionException;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.RunCommand;

/**
 * ViewPro's Proposal > Show: the programme's LaTeX source (the stand-in's latex_source row) is
 * spooled to <beginPath>/<cycle>/<endPath> and the shipped runlatex.sh makes its PostScript; a
 * LaTeX error makes the pipeline fail, with the error in its log.
 */
public class ShowProposalActionTest {

    /**
     * Relative to the working directory, which must be the repository root.
     */
    private static final File PIPELINE = new File("029_ohs/src/main/resources/phrs/bin/runlatex.sh");

    @Rule
    public TemporaryFolder out = new TemporaryFolder();

    @BeforeClass
    public static void viewProStorage() throws Exception {
        OHSConfig config = OHSConfig.getInstance();
        config.addParamfile("029_ohs/src/main/resources/phrs/config/viewpro.cf");
        Config.setCfg(new PhrsPersistCfg());
        PhrsObjectManager.getObjectManager().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        ObjectFactory.setFactory(new ObjectFactory());
        Phase1SelectStmt.defineTableDb(config.getValue("phrs.phase1.database"),
                                       config.getValue("phrs.phase1.owner"));
    }

    @Test(timeout = 60000)
    public void showMakesThePostScriptOfTheProposal() throws Exception {
        // the command folder holds a runlatex.sh that runs the shipped one with a viewer that does nothing
        File bin = out.newFolder("bin");
        File wrapper = new File(bin, "runlatex.sh");
        FileWriter w = new FileWriter(wrapper);
        // exec replaces the shell with the shipped script, "$@" passes the action's arguments
        // unchanged, and RUNLATEX_VIEWER is set to the true command for that script alone.
        w.write("#!/bin/sh\nRUNLATEX_VIEWER=true exec " + PIPELINE.getAbsolutePath() + " \"$@\"\n");
        w.close();
        // The action runs the wrapper as a command, so it needs the execute bit.
        wrapper.setExecutable(true);
        // Made beforehand as the folder, under the begin path, where the action's output is
        // expected.
        File folder = out.newFolder("P67", "proposals");
        File cf = out.newFile("show.cf");
        w = new FileWriter(cf);
        w.write("phrs.latex.beginPath \"" + out.getRoot().getAbsolutePath() + "\";\n");
        w.write("phrs.cmd.directory \"" + bin.getAbsolutePath() + "\";\n");
        w.close();
        // Added after viewpro.cf so that the action reads these two keys as the temporary paths.
        OHSConfig.getInstance().addParamfile(cf.getAbsolutePath());

        ShowProposalAction show = new ShowProposalAction(null, null, "Show", "preview");
        // IncrementalShowAction is an inner class, so it is created through the outer action;
        // doAction(1) shows programme 1.
        show.new IncrementalShowAction(new long[] {1}, show).doAction(1);

        // ISO-8859-1 maps every byte to a character, so binary parts of the PostScript cannot
        // break the decoding.
        String ps = new String(Files.readAllBytes(new File(folder, "1.ps").toPath()), "ISO-8859-1");
        assertTrue(ps.startsWith("%!PS"));
        // The spooled LaTeX source must be gone once the PostScript is made.
        assertFalse(new File(folder, "1.tex").exists());
    }

    @Test(timeout = 60000)
    public void aLatexErrorFailsThePipelineWithTheErrorInTheLog() throws Exception {
        File tex = out.newFile("9.tex");
        FileWriter w = new FileWriter(tex);
        w.write("\\documentclass{article}\\begin{document}\\nosuchmacro\\end{document}\n");
        w.close();
        File log = new File(out.getRoot(), "log_9.tex");
        try {
            // fail throws an AssertionError, which this catch does not take, so a command that
            // succeeds ends the test as a failure.
            new RunCommand(PIPELINE.getPath() + " -view -log " + log.getPath() + " " + tex.getPath()).executeCmd();
            fail("latex error not reported");
        } catch (CommandExecutionException expected) {
            // "Undefined control sequence" is LaTeX's message for the unknown macro in the source.
            assertTrue(new String(Files.readAllBytes(log.toPath()), "ISO-8859-1").contains("Undefined control sequence"));
        }
    }
}
