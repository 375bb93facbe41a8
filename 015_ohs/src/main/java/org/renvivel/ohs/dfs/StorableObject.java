package org.renvivel.ohs.dfs;

import java.beans.PropertyChangeListener;
import java.io.Serializable;

/**
 * An object which may be stored.
 */
public interface StorableObject
    extends Serializable
{
    /**
     * Adds the specified PropertyChangeListener to the listener list.
     * @param pchlPropertyChangeListener the PropertyChangeListener 
     * to be added.
     */
    public abstract void addPropertyChangeListener
        (PropertyChangeListener pchlPropertyChangeListener);
    
    /**
     * Returns the ID of the Object.
     * @return the ID of the Object.
     */
    public abstract long getId();
    
    /**
     * Returns the name of the object.
     * @return the name of the object
     */
    public abstract String getName();
    
    /**
     * Removes the specified PropertyChangeListener from the listener list.
     * @param pchldPropertyChangeListener the PropertyChangeListener 
     * to be removed
     */
    public abstract void removePropertyChangeListener
        (PropertyChangeListener pchldPropertyChangeListener);
    
    /**
     * Sets the ID of the Object.
     * @param newId the new ID of the Object
     */
    public abstract void setId(long newId);
    
    /**
     * Sets the name of the Object.
     * @param newName the name of the Object
     */
    public abstract void setName(String newName);
}
