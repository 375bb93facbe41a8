/*
 * Abstract DefaultListModel that adds one method, updateList, taking any object, for each subclass
 * to define.
 */
package org.renvivel.ohs.core.gui.models;

import javax.swing.DefaultListModel;

public abstract class SubListModel extends DefaultListModel {
    private static final String rcsid = "$Id: SubListModel.java,v 1.2 2004-03-16 10:53:07 devuser Exp $";

    public abstract void updateList(Object o);

}
