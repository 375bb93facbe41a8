package org.renvivel.ohs.core.dbb.gui;

/**
 * Supplies a value for the given parameter.
 */
public interface DataProvider
{
    public String retrieveSelected(String parameter);
}
