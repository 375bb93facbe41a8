package org.renvivel.ohs.phase2.icdVcs;

import java.awt.Component;

/**
 * Interface defining operations to interact with the configuration file(s).
 * The same settings as the older ohs.icdVcs.IcdVcsCfg, which it extends.
 *
 */
public abstract class IcdVcsCfg extends org.renvivel.ohs.icdVcs.IcdVcsCfg
{

    /**
     * Current configuration file.
     */
    private static IcdVcsCfg cfg_ = null;

    /**
     * Protected constructor.
     */
    protected IcdVcsCfg()
    {
        // empty constructor
    }

    /**
     * Return the current configuration file.
     */
    public static IcdVcsCfg getCfg()
    {
        // Returns null until setCfg is called. BOB.initialiseCcs uses the returned value without a
        // check, so the configuration must be set before a BOB is created.
        return cfg_;
    }

    /**
     * Sets the current configuration.
     *
     * @param cfg The current configuration file
     */
    public static void setCfg(IcdVcsCfg cfg)
    {
        // Replaces the one process-wide configuration; the last call wins.
        cfg_ = cfg;
    }


    /**
     * get the name of the CCS Server to log on to
     */
    public abstract String getCCSServer();


    /**
     * Indicates if the portal is running in engineering mode.
     *
     * @return <code>true</code> if the mode is configured and the application is
     *         instantiating the required components, <code>false</code> otherwise.
     */
    public abstract boolean isInEngineeringMode();

    /**
     * Indicates if the portal is running in visitor mode.
     * Similar to <em>isInEngineeringMode()</em> but with visitor.
     *
     * @return <code>true</code> if the mode is configured and the application is
     *         instantiating the required components, <code>false</code> otherwise.
     */
    public abstract boolean isInVisitorMode() ;

    /**
     * Indicates if the portal is running in cloning mode.
     * Similar to <em>isInEngineeringMode()</em> but with cloning.
     *
     * @return <code>true</code> if the mode is configured and the application is
     *         instantiating the required components, <code>false</code> otherwise.
     */
    public abstract boolean isInCloneMode() ;


    /**
     * Return the object in the current selection that can be sent.
     *
     * @return the class of the object in the current selection, if the
     *         object can be sent, <code>null</code> otherwise.
     */
    public abstract Class getObjectClassToSend() ;


    /**
     * Indicates if there is a valid selection. A selection is considered valid if it matches and object
     * type to be sent.
     *
     * @return <code>true</code> if the current selection is valid, <code>false</code> otherwise.
     */
    public abstract boolean hasValidSelection() ;


    /**
     * Return the current ID selected for the given type of object.
     *
     * @param objectClass the class of the object type that must be sent.
     *
     * @return the ID of the object that is going to be sent.
     */
    public abstract long getSelection(Class objectClass) ;


    /**
     * Return the currently selected type of object to be sent.
     */
    public abstract Class getObjType(long objectId);


    /**
     * For getting proper the container supporting the message
     */
    public abstract  java.awt.Component getContainer();


    /**
     * Return the current IDs selected for the given type of object.
     *
     * @return the currently selected IDs.
     */
    public abstract long[] getSelections(int totalOBsSelected) ;



}
