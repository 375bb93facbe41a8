/*
 * Checks ProposalViewCacheAction against the Phase 1 database configured by viewpro.cf.
 * getProposal fetches the cached file of a summary, and execAction runs the configured viewer
 * command on it. The viewer command is replaced by a copy into the temporary folder, so the test
 * can read back exactly what would have been shown. A summary that is not yet verified must raise
 * ObjectIOException instead.
 */
package org.renvivel.ohs.phrs.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ProposalFile;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.persistence.ProposalPrintableRetriever;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * View cache: the verified PDF of a proposal summary is taken from the verification cache of the
 * Phase 1 database (summary 100's, `zz_proposal_verify.sql`) and handed to the viewer command; a
 * summary not yet verified is refused.
 */
public class ProposalViewCacheActionTest {

    @Rule
    public TemporaryFolder out = new TemporaryFolder();

    /**
     * Runs once before both tests. It loads the parameter file and installs the persistence
     * configuration, the Phase 1 storage manager and the object factory. It also defines the
     * database and owner in both Phase1SelectStmt classes present on the class path.
     */
    @BeforeClass
    public static void viewProStorage() throws Exception {
        OHSConfig config = OHSConfig.getInstance();
        config.addParamfile("029_ohs/src/main/resources/phrs/config/viewpro.cf");
        Config.setCfg(new PhrsPersistCfg());
        PhrsObjectManager.getObjectManager().setStorageManager(Media.PHASE1_DB, new OpcDbaseMgr());
        ObjectFactory.setFactory(new ObjectFactory());
        Phase1SelectStmt.defineTableDb(config.getValue("phrs.phase1.database"),
                                       config.getValue("phrs.phase1.owner"));
        org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt.definePhase1TableDb(
            config.getValue("phrs.phase1.database"), config.getValue("phrs.phase1.owner"));
    }

    /**
     * The view is null; the tests only call getProposal and execAction, which take the summary
     * number and the file as arguments.
     */
    private final ProposalViewCacheAction action =
        new ProposalViewCacheAction(new JFrame(), (DbbView) null, "View Cache");

    @Test(timeout = 30000)
    public void theVerifiedProposalIsShownWithTheViewer() throws Exception {
        File shown = new File(out.getRoot(), "shown.pdf");
        File cf = out.newFile();
        FileWriter w = new FileWriter(cf);
        // The viewer command is a comma-separated cp invocation in which %file% is the fetched
        // file, so running the viewer copies that file to shown.pdf.
        w.write("proposal.pdf.view \"cp,%file%," + shown.getAbsolutePath() + "\";\n");
        w.close();
        // The file is added to the core OHSConfig, a different class from the utilities OHSConfig
        // set up in viewProStorage.
        org.renvivel.ohs.core.utilities.OHSConfig.getInstance().addParamfile(cf.getAbsolutePath());

        // The fetched file is deleted in finally, so no copy of summary 100's PDF is left behind
        // even when the comparison fails.
        ProposalFile file = action.getProposal(100, new ProposalPrintableRetriever());
        try {
            action.execAction(file);
            assertArrayEquals("%PDF-1.4 verified proposal 067.C-0004\n".getBytes(),
                              Files.readAllBytes(shown.toPath()));
        } finally {
            file.getFile().delete();
        }
    }

    @Test(timeout = 30000)
    public void aSummaryNotYetVerifiedIsRefused() throws Exception {
        try {
            // Summary 102 has status 1, so getProposal must throw before anything is shown, with a
            // message saying the summary is not available.
            action.getProposal(102, new ProposalPrintableRetriever());
            fail("summary 102 (status 1) was shown");
        } catch (ObjectIOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("is not available"));
        }
    }
}
