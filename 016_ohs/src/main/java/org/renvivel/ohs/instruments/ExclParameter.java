/*
 * Holds a shared list of template parameter names that are left out of display; the list starts
 * empty.
 */
package org.renvivel.ohs.instruments;

/**
 * Names of the template parameters that are never displayed in the tree view, whatever their
 * meta data says (see ParamMetaData.isDisplay). None unless a program sets them.
 */
public class ExclParameter {

    public static String[] tgParam = new String[0];

}
