/*
 * Callback interface that receives a ProgressModelEvent whenever a progress source reports a
 * change.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.util.EventListener;

public interface ProgressModelListener extends EventListener {
   public void modelChanged(ProgressModelEvent e);
}
