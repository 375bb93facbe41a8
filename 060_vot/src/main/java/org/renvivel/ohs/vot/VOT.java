/*
 * main passes the two context paths, which are relative to the class path, to ApplicationLauncher,
 * and that call does the rest of the start.
 */
package org.renvivel.ohs.vot;

import org.springframework.richclient.application.ApplicationLauncher;

/**
 * Starts VOT: its splash screen context and its rich client application context.
 */
public class VOT {

    private static final String CONTEXT_DIR = "org/renvivel/ohs/vot/ctx/";

    public static void main(String[] args) {
        new ApplicationLauncher(CONTEXT_DIR + "startup-context.xml",
                new String[] {CONTEXT_DIR + "richclient-application-context.xml"});
    }

    /**
     * @return the application's name and version, e.g. "VOT 3".
     */
    public static String getShortApplicationDescription() {
        // With no version set this gives "VOT " with a trailing space.
        return VOTApplicationDescriptor.getAppName() + " " + VOTApplicationDescriptor.getAppVersion();
    }
}
