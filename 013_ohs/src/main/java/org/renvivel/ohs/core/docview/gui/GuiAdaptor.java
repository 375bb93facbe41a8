package org.renvivel.ohs.core.docview.gui;

import java.awt.Color;

/**
 * The GUI side of a DocView: a component whose value is shown and edited
 * as a String, and which remembers whether the user changed it.
 */
public interface GuiAdaptor {

    /** Shows value in the component. */
    public void setValue(String value);

    /** Returns the value the component shows. */
    public String getValue();

    public void setModified(boolean modified);

    /** Returns true when the user changed the value since setModified(false). */
    public boolean isModified();

    public void setEnabled(boolean ok);

    public void setForeground(Color c);
}
