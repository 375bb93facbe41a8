package org.renvivel.ohs.gui.models;

/**
 *  Configuration class containing constants used in the document model
 * classes. NOTE: This class is modifyable so that the design can provide
 * external project specific constants to the classes in this package.
 */
public class ModelsCfg
{
    /**
     * Both limits default to -1, which the length-limited models treat as unlimited.
     */
    protected int  maxNameLen_ = -1;
    protected int  maxTextLen_ = -1;
    /**
     * Shared by all models; replacing it through setCfg only affects models created afterwards.
     */
    private static ModelsCfg modelsCfg_ = new ModelsCfg();

    /**
     * Constructor
     */
    protected ModelsCfg()
    {
    }

    /**
     * Returns the one and only config object (singleton)
     */
    public static ModelsCfg getCfg()
    {
        return modelsCfg_;
    }

    /**
     * Set a new config
     * @param modelsCfg Models configuration
     */
    public static void setCfg(final ModelsCfg modelsCfg)
    {
        // A null argument is stored as is and makes getCfg return null.
        modelsCfg_ = modelsCfg;
    }

    /**
     * Retrieve max. length of object name
     * @return Max. length of object name
     */
    public int getMaxNameLength()
    {
        return maxNameLen_;
    }

    /**
     * Retrieve max. text length
     * @return Max. text length
     */
    public int getMaxTextLength()
    {
        return maxTextLen_;
    }

    /**
     * Set max. length of object name
     * @param len  Max. length of object name
     */
    public void setMaxNameLength(final int len)
    {
        maxNameLen_ = len;
    }

    /**
     * Set max. text length
     * @param len Max. text length
     */
    public void setMaxTextLength(final int len)
    {
        maxTextLen_ = len;
    }
}
