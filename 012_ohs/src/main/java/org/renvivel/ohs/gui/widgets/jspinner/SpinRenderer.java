/*
 * Callback that supplies the component painting a JSpinnerField's value, given a Format to render
 * it with.
 */
package org.renvivel.ohs.gui.widgets.jspinner;

import java.awt.Component;
import java.text.Format;

public interface SpinRenderer
{

    public abstract Component getSpinCellRendererComponent(JSpinnerField jspinnerfield, Object obj, boolean flag, Format format, int i);
}
