/*
 * main ignores its arguments and passes the launcher the startup context, the two application
 * contexts and the property file.
 */
package org.renvivel.ohs.p2pp.gui.springrc;

/**
 * Starts P2PP: its splash screen context, its rich client application context with the
 * guide-camera channel, and the property file that fills in the contexts' placeholders.
 */
public class P2PPMain {

    /**
     * Ends in a slash because the file names are appended to it directly.
     */
    private static final String CONTEXT_DIR = "org/renvivel/ohs/p2pp/ctx/";

    public static void main(String[] args) {
        new P2PPApplicationLauncher(CONTEXT_DIR + "startup-context.xml",
                new String[] {CONTEXT_DIR + "richclient-application-context.xml", CONTEXT_DIR + "guidecam-context.xml"},
                new String[] {"p2pp-context.properties"});
    }
}
