/*
 * Sends EVENT and SCRIPT commands to its own process over CCS and checks what the broadcasters
 * hand to their listeners. The class setup names the process before building both broadcasters,
 * and send addresses every command to that same name, so each command comes back into the
 * broadcasters made here. The broadcasters are static and shared by all tests, so each test adds
 * its listeners and removes them in a finally block. Recorded calls are asserted only after the
 * replies arrive, because send blocks until a reply or an error comes back.
 */
package org.renvivel.ohs.icdVcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.vlt.base.Ccs.CcsCommand;
import org.renvivel.vlt.base.Ccs.CcsErrorReplyEvent;
import org.renvivel.vlt.base.Ccs.CcsObject;
import org.renvivel.vlt.base.Ccs.CcsReplyEvent;

/**
 * The BOB's EVENT and SCRIPT broadcasters: commands arriving through CCS reach the registered
 * listeners with their Tcl arguments split, and the SCRIPT reply is the listeners' answer.
 */
public class CmdBroadcasterTest {

    /**
     * The CCS application name. register sets it and send uses it as the destination, which is
     * what routes commands back to this process.
     */
    private static final String PROC = "bobTest";

    private static EventCmdBroadcaster events;
    private static ScriptCmdBroadcaster scripts;

    @BeforeClass
    public static void register() throws Exception {
        // The name is set before the broadcasters are created, so commands sent to PROC reach this
        // process.
        CcsObject.setAppName(PROC);
        events = new EventCmdBroadcaster();
        scripts = new ScriptCmdBroadcaster();
    }

    /** Sends a command to this process and waits for its reply (or error text). */
    private static String send(String command, String buffer) throws Exception {
        // The callbacks run on another thread, so they pass the reply back through a one-element
        // array and a latch. After await returns, countDown guarantees that reply[0] is visible
        // here.
        final String[] reply = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        new CcsCommand("wenv", PROC, command, buffer) {
            public void replyReceived(CcsReplyEvent r) {
                reply[0] = r.getBuffer();
                done.countDown();
            }
            // Error replies get an ERROR prefix, so a test comparing reply text can tell an error
            // from a normal answer.
            public void errorReplyReceived(CcsErrorReplyEvent r) {
                reply[0] = "ERROR " + r.getBuffer();
                done.countDown();
            }
        };
        // Fails the test after 5 seconds without a reply instead of hanging.
        assertTrue("no reply", done.await(5, TimeUnit.SECONDS));
        return reply[0];
    }

    /**
     * Records each callback as a tag followed by its arguments joined by |. An argument missing
     * from the command shows as an empty field, for example a trailing | after Executed.
     */
    private static class Recorder implements EventCmdListener {
        final List<String> calls = new ArrayList<String>();
        public void ObsBlockStatus(String obid, String user, String stat, String tpid) {
            calls.add("OB " + obid + "|" + user + "|" + stat + "|" + tpid);
        }
        public void TemplateStatus(String stat, String obid, String tpid, String msg) {
            calls.add("TPL " + stat + "|" + obid + "|" + tpid + "|" + msg);
        }
        public void GetPAFResult(String stat) {
            calls.add("PAF " + stat);
        }
    }

    @Test
    public void eventStatusesReachListenersWithBracedItemsAndMissingFourthAsEmpty() throws Exception {
        Recorder r = new Recorder();
        events.addEventCmdListener(r);
        // Removing the listener in finally keeps a failing send from leaving it on the shared
        // broadcaster for later tests.
        try {
            send("EVENT", "ObsBlockStatus 200123 jdoe Executed");
            send("EVENT", "TemplateStatus Failed 200123 3 {detector not ready}");
        } finally {
            events.removeEventCmdListener(r);
        }
        assertEquals(2, r.calls.size());
        // The command carried only three words, so the fourth argument arrives as an empty string,
        // which gives the trailing |.
        assertEquals("OB 200123|jdoe|Executed|", r.calls.get(0));
        // The braces group the last three words into one argument, and the braces themselves are
        // dropped.
        assertEquals("TPL Failed|200123|3|detector not ready", r.calls.get(1));
    }

    @Test
    public void aBracedItemBeforeAnotherIsOneItem() throws Exception {
        Recorder r = new Recorder();
        events.addEventCmdListener(r);
        try {
            send("EVENT", "ObsBlockStatus 200123 {J Doe} Executed");
        } finally {
            events.removeEventCmdListener(r);
        }
        assertEquals(1, r.calls.size());
        // A braced item in the middle counts as one argument and does not shift the later ones, so
        // Executed is still the third.
        assertEquals("OB 200123|J Doe|Executed|", r.calls.get(0));
    }

    @Test
    public void nextObsBlocksTakesNewestNonEmptyAnswerAndReadsCountAndClearFlag() throws Exception {
        final List<String> asked = new ArrayList<String>();
        ScriptCmdListener older = new ScriptCmdListener() {
            public String NextObsBlocks(int howMany, Boolean clearQueue) {
                asked.add("older " + howMany + " " + clearQueue);
                return "201 202";
            }
        };
        ScriptCmdListener newer = new ScriptCmdListener() {
            public String NextObsBlocks(int howMany, Boolean clearQueue) {
                asked.add("newer " + howMany + " " + clearQueue);
                return "";
            }
        };
        // Older is added before newer, yet the assertions below show that newer is asked first.
        scripts.addScriptCmdListener(older);
        scripts.addScriptCmdListener(newer);
        try {
            // Newer answers with an empty string, so older is asked as well, and its non-empty
            // answer becomes the reply.
            assertEquals("201 202", send("SCRIPT", "NextObsBlocks 2 true"));
            // The count word "all" reaches the listeners as ScriptCmdListener.ALL_AVAILABLE, and
            // the missing clear flag arrives as null.
            assertEquals("201 202", send("SCRIPT", "NextObsBlocks all"));
        } finally {
            scripts.removeScriptCmdListener(newer);
            scripts.removeScriptCmdListener(older);
        }
        assertEquals("newer 2 true", asked.get(0));
        assertEquals("older 2 true", asked.get(1));
        assertEquals("newer " + ScriptCmdListener.ALL_AVAILABLE + " null", asked.get(2));
        // With both listeners removed nobody answers, and the reply is an empty string rather than
        // an error.
        assertEquals("", send("SCRIPT", "NextObsBlocks 1"));
    }
}
