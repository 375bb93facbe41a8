/*
 * Declares the validate, revalidate and repaint methods an implementing component must supply.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.Rectangle;

public interface TableRendererPerformance {

	public void validate();

	public void revalidate();
	
	public void repaint(long tm, int x, int y, int width);
	
	public void repaint(Rectangle r);

}
