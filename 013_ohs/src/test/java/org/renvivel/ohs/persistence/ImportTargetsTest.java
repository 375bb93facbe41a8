/*
 * Writes a one-line, tab-separated target list to a temporary file and imports it with
 * ImportTargets under a fresh ObjectFactory. The RA, turned back into text with
 * Convert.millisecToHHMMSS, must equal the listed value, and the text verify returns must not
 * mention Right Ascension.
 */
package org.renvivel.ohs.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.Target;

/**
 * File > Import Target List (ImportTargetListAction) reads the list with ImportTargets (objects made
 * through the ObjectFactory P2PP sets up): a target's RA is held in milliseconds of time, as dfs.Target
 * stores and verifies it.
 */
public class ImportTargetsTest {

    @Test
    public void theRAOfAnImportedTargetIsTheOneInTheListAndVerifies() throws Exception {
        File list = Files.createTempFile("targets", ".txt").toFile();
        // The factory is global, so the current one is saved and put back in finally, together
        // with deleting the file.
        ObjectFactory saved = ObjectFactory.getFactory();
        ObjectFactory.setFactory(new ObjectFactory());
        try {
            FileUtils.writeStringToFile(list, "LMC-X1\t05:39:38.8\t-69:44:36\n");
            Target[] targets = new ImportTargets().importTargets(list);
            assertEquals(1, targets.length);
            assertEquals("05:39:38.800", Convert.millisecToHHMMSS(targets[0].getRA()).trim());
            assertFalse(targets[0].verify(), targets[0].verify().contains("Right Ascension"));
        } finally {
            ObjectFactory.setFactory(saved);
            list.delete();
        }
    }
}
