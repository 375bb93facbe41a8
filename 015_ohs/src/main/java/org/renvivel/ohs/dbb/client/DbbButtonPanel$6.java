/*
 * Window listener that prints a message and ends the whole JVM with status 0 when its window is
 * closing.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DbbButtonPanel$6 extends WindowAdapter {
    public void windowClosing(WindowEvent windowEvent) {
        System.out.println("Exiting...");
        System.exit(0);
    }
}
