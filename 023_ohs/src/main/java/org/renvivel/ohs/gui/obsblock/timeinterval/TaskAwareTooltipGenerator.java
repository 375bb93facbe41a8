package org.renvivel.ohs.gui.obsblock.timeinterval;

import org.jfree.chart.labels.CategoryToolTipGenerator;

/**
 * A tooltip generator that is told which bar's x position it is generating for.
 */
interface TaskAwareTooltipGenerator extends CategoryToolTipGenerator {

	/**
	 * Used by the renderer to indicate which task the tooltip should be generated
	 * for.
	 * 
	 * @param currentHotspotStartX the x position of the current task.
	 */
	void setCurrentSubtaskPosition(double currentHotspotStartX);
}
