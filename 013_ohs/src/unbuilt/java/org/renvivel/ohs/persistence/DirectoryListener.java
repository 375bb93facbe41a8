/*
 * Declares a listener type with four callbacks, each taking a DirectoryEvent, for directory
 * additions, moves, changes and removals.
 */
package org.renvivel.ohs.persistence;

import java.util.EventListener;

public interface DirectoryListener extends EventListener{
    public void directoryAdded(DirectoryEvent evt);
    public void directoryMoved(DirectoryEvent evt);
    public void directoryChanged(DirectoryEvent evt);
    public void directoryRemoved(DirectoryEvent evt);
}
