/*
 * Draws a bar chart in which a bar whose index has a positive Y value in a separate control
 * dataset is painted with the control dataset's graphics context instead of its own dataset's.
 */
package org.renvivel.ohs.phase2.visiplot;

import java.awt.Graphics;

import javachart.chart.AxisInterface;
import javachart.chart.Dataset;
import javachart.chart.Plotarea;

public class ColorChangeBar extends javachart.chart.Bar
{

	private static final long serialVersionUID = 1L;
	private javachart.chart.Dataset colorControl_ = null;

	/**
	 * Constructor.
	 * 
	 * @param d
	 *            Dataset[] array of datasets
	 * @param colorControl
	 *            dataset whose positive values switch a bar to its colours
	 */

	public ColorChangeBar(Dataset[] d, Dataset colorControl, AxisInterface xAx,
			AxisInterface yAx, Plotarea subplot)
	{
		super(d, xAx, yAx, subplot);
		colorControl_ = colorControl;
	}

	protected void doBar(Graphics g, double howWide, int whichSet,
			int whichBar, boolean individualColors)
	{

		javachart.chart.Datum colorPoint = colorControl_.getDataElementAt(whichBar);

		if (colorPoint != null && colorPoint.getY() > 0)
		{

			// The dataset's own Gc is swapped out for this one bar only and put back right after,
			// so bars with a zero, negative or missing control value keep their normal colours.
			javachart.chart.Gc origGc = datasets[whichSet].getGc();

			datasets[whichSet].setGc(colorControl_.getGc());
			super.doBar(g, howWide, whichSet, whichBar, individualColors);
			datasets[whichSet].setGc(origGc);
		}
		else super.doBar(g, howWide, whichSet, whichBar, individualColors);

	}
}
