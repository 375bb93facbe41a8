/*
 * Runs shell commands through RunCommand and checks five cases: the standard output it collects,
 * failure on a non-zero exit or on any standard-error text, a long stream of error lines before
 * the output ends, and refusal of a null command. It also checks that ImportPafFile rejects a
 * malformed PAF file and accepts a correct one.
 */
package org.renvivel.ohs.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/**
 * An external command succeeds only with exit value 0 and nothing on standard
 * error; a PAF file that does not parse is refused on import.
 */
public class RunCommandTest {

    @Test
    public void aCommandGivesItsOutput() throws Exception {
        RunCommand cmd = new RunCommand(new String[] {"sh", "-c", "echo one; echo two"});
        cmd.executeCmd();
        // The output keeps each line's newline, so two echoes give "one\ntwo\n".
        assertEquals("one\ntwo\n", cmd.getOutput());
    }

    @Test
    public void aFailingExitValueOrErrorOutputThrows() throws Exception {
        // The first command writes to standard error and exits with 3; the second exits with 0 but
        // still writes to standard error. Both must throw, each with a message that starts with
        // its own error text.
        String[][] commands = {{"sh", "-c", "echo broken >&2; exit 3"}, {"sh", "-c", "echo warning >&2"}};
        for (int i = 0; i < commands.length; i++) {
            try {
                new RunCommand(commands[i]).executeCmd();
                fail("no exception for " + commands[i][2]);
            } catch (CommandExecutionException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith(i == 0 ? "broken" : "warning"));
            }
        }
    }

    @Test(timeout = 30000)
    public void muchErrorOutputBeforeTheOutputEndsIsRead() throws Exception {
        // Twenty thousand error lines are written before "done"; the 30-second timeout fails the
        // test if the command does not finish with both streams read.
        RunCommand cmd = new RunCommand(new String[] {"sh", "-c",
            "i=0; while [ $i -lt 20000 ]; do echo warning $i >&2; i=$((i+1)); done; echo done"});
        try {
            cmd.executeCmd();
            fail("no exception for the warnings");
        } catch (CommandExecutionException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("warning 0\n"));
        }
        // Standard output is still collected even though the command threw.
        assertEquals("done\n", cmd.getOutput());
    }

    @Test(expected = IllegalArgumentException.class)
    public void noCommandIsRefused() {
        new RunCommand((String) null);
    }

    @Test
    public void importingAMalformedPafFileFails() throws Exception {
        File paf = File.createTempFile("bad", ".paf");
        try {
            FileWriter w = new FileWriter(paf);
            // The value's closing quote is missing, so parsing must fail; the second write below
            // adds that quote and a semicolon after the type.
            w.write("PAF.HDR.START;\nPAF.TYPE \"Configuration\"\nPAF.HDR.END;\nKEY \"unterminated;\n");
            w.close();
            try {
                new ImportPafFile(paf.getPath());
                fail("malformed PAF file accepted");
            } catch (PafFileSyntaxException e) {
                assertTrue(e.getMessage().length() > 0);
            }
            w = new FileWriter(paf);
            w.write("PAF.HDR.START;\nPAF.TYPE \"Configuration\";\nPAF.HDR.END;\nKEY \"value\";\n");
            w.close();
            assertEquals("value", new ImportPafFile(paf.getPath()).getValueForKeyword("KEY"));
        } finally {
            paf.delete();
        }
    }
}
