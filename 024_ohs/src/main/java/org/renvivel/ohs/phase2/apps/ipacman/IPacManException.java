/*
 * Checked exception used by IPacMan, built from a message or wrapping a cause.
 */
package org.renvivel.ohs.phase2.apps.ipacman;

public class IPacManException extends Exception {
    public IPacManException(String info) {
    super(info);
    }
    public IPacManException(java.lang.Exception e) {
    super(e);
    }
}
