package org.renvivel.ohs.phase2.icdVcs;

import java.awt.Component;

/**
 * Abstract configuration used by the ICD/VCS classes, such as the BOB.
 * A concrete subclass must be installed with <code>setCfg</code>
 * before the configuration is accessed through <code>getCfg</code>.
 *
**/
public abstract class IcdVcsCfg {

    /**
     * The configuration instance currently in use, or null if none
     * has been set.
     */
    private static IcdVcsCfg cfg_ = null;

    /**
     * Constructor (empty).
     */
    protected IcdVcsCfg() {}

    /**
     * Returns null until setCfg is called, and callers such as BOB.initialiseCcs dereference the
     * result without checking it.
     */
    public static IcdVcsCfg getCfg() { return cfg_; }

    /**
     * This is a plain static field with no synchronization, so install the configuration before
     * other threads call getCfg. A later call replaces it for every caller.
     */
    public static void setCfg( IcdVcsCfg cfg ) { cfg_ = cfg; }

    public abstract String getCCSServer();

    /**
     * Test whether the system is in engineering mode or not.
     */
    public abstract boolean isInEngineeringMode();

    public abstract boolean isInVisitorMode();

    public abstract boolean isInCloneMode();

    /**
     * Determine the class of the objects to send.
     */
    public abstract Class getObjectClassToSend();


    /**
     * Determine if any object is currently selected.
     */
    public abstract boolean hasValidSelection();

    /**
     * Get the long ID of the current selection.
     */
    public abstract long getSelection(Class cls);

    public abstract long[] getSelections(int status);

    /**
     * Get the appropriate object class for the given type.
     */
    public abstract Class getObjType( long type_index );

    /**
     * Get the component currently acting as a container for containing
     * detached dialogs.
     */
    public abstract Component getContainer();

}
