package org.renvivel.ohs.p2pp.gui.performer;

/**
 * Used to indicate that the performer requires a remote service to work and
 * whether we can currently reach the server
 * 
 */
public interface ServerDependentPerformer {

    /**
     * Has to be called whenever the server status is known, typically before
     * checking if the action can be performed or to call perform of the
     * performer
     * 
     * @param serverReachable
     */
    void setServerReachable(boolean serverReachable);
}
