package org.renvivel.ohs.core.gui.models;

/**
 * Configuration of the document model classes of this package (maximum name and text lengths).
 * It is the one configuration object kept by <code>org.renvivel.ohs.gui.models.ModelsCfg</code>:
 * <code>getCfg()</code> and <code>setCfg()</code> are inherited from there.
 */
public class ModelsCfg extends org.renvivel.ohs.gui.models.ModelsCfg
{
    /**
     * Constructor
     */
    protected ModelsCfg()
    {
    }
}
