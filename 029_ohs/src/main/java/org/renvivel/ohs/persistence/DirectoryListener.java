package org.renvivel.ohs.persistence;

import java.util.EventListener;

/**
 * Interface describing an object that listens for directory changes.
 */
 
public interface DirectoryListener extends EventListener{

    /** Called to notify that a directory has been added. */
    public void directoryAdded(DirectoryEvent devt);
  
    /** Called to notify that a directory has been changed. */
     public void directoryChanged(DirectoryEvent devt);
   
     /** Called to notify that a directory has been moved(ie parent changed).*/
     public void directoryMoved(DirectoryEvent devt);
    
    /** Called to notify that a directory has been deleted. */
    public void directoryRemoved(DirectoryEvent devt);
    
    
}
