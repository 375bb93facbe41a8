/*
 * Draws the Gantt bars of the time interval chart in one blue, except the selected bar, which is
 * orange. All bars belong to one task and share a row and column, so the renderer tells them apart
 * by each bar's left x. The bar painter records that x just before the paint colour is asked for,
 * and getItemPaint compares it with the selected position set by the panel. The same x is passed
 * to the tooltip generator as each item's entity is added, so tooltips also find their subtask by
 * position.
 */
package org.renvivel.ohs.gui.obsblock.timeinterval;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.RectangularShape;

import org.apache.log4j.Logger;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.renderer.category.BarPainter;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.GanttRenderer;
import org.jfree.chart.renderer.category.GradientBarPainter;
import org.jfree.data.category.CategoryDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.util.Log;

/**
 * This class is responsible for setting the colour of the Time Interval in accordance with its 
 * state. It differentiates between selected and unselected states.
 *
 */
class SubtaskSelectingRenderer extends GanttRenderer {
	private static final Logger LOG = Logger.getLogger(SubtaskSelectingRenderer.class);

	private static final long serialVersionUID = 1L;
	
	public static final Color ESO_BLUE = new Color(0, 91, 160);
	
	private final Color esoOrange = new Color(255, 132, 30);

	/**
	 * Left x of the bar being painted, written by the painter from getBarPainter.
	 */
	private double positionOfCurrentlyRenderingSubtask;

	/**
	 * Left x of the selected bar; 0 or less means no selection, and noSubtaskSelected sets -1.
	 */
	private double positionOfSelectedSubtask;

	private TaskAwareTooltipGenerator toolTipGenerator;

	public SubtaskSelectingRenderer(TaskAwareTooltipGenerator toolTipGenerator) {
		super();
		this.toolTipGenerator = toolTipGenerator;
	}
	
	public Paint getItemPaint(int row, int column){
		if (Log.isDebugEnabled())
			LOG.trace("selectedX: " + positionOfSelectedSubtask + ", paintingX: " + positionOfCurrentlyRenderingSubtask);
		
        // Uses a tolerance of 1 pixel: with a selection at x 120.0, a bar at 120.6 is orange and
        // one at 121.5 is blue.
        if (positionOfSelectedSubtask > 0 
        		&& Math.abs(positionOfSelectedSubtask - positionOfCurrentlyRenderingSubtask) <= 1) {

        	return esoOrange;
        }
        
        return ESO_BLUE;
    }
	
	public CategoryToolTipGenerator getToolTipGenerator(int row, int column){
		return toolTipGenerator;
    }

    public BarPainter getBarPainter() {
         // A new painter is returned on each call; it keeps the gradient look and only records the
         // bar's position.
         return new GradientBarPainter() {
        	private static final long serialVersionUID = 1L;
        	
			@Override
            public void paintBar(Graphics2D g2, BarRenderer renderer,
                    int row, int column, RectangularShape bar, RectangleEdge base) {
                // This is set before super.paintBar, which asks the renderer for the item paint,
                // so getItemPaint sees this bar's x.
                positionOfCurrentlyRenderingSubtask = bar.getX();
                super.paintBar(g2, renderer, row, column, bar, base);
           }
         };
    }

	public void setPositionOfSelectedSubtask(double positionOfSelectedSubtask) {
		this.positionOfSelectedSubtask = positionOfSelectedSubtask;
	}
	
	protected void addItemEntity(EntityCollection entities, CategoryDataset dataset, int row, int column, Shape hotspot) { 
	    // Must come before super.addItemEntity, which asks the tooltip generator for this item's
	    // text.
	    toolTipGenerator.setCurrentSubtaskPosition(hotspot.getBounds().getX());
        super.addItemEntity(entities, dataset, row, column, hotspot);
    }

	public void noSubtaskSelected() {
		positionOfSelectedSubtask = -1;
	}
}
