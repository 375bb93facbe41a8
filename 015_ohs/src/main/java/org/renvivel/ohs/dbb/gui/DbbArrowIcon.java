/*
 * Draws a small raised 3D box holding a filled black triangle: state 1 points the triangle up,
 * state 0 leaves the box empty, and any other state points it down. Size and state are fixed at
 * construction, and the triangle's vertices are recomputed on every paintIcon call.
 */
package org.renvivel.ohs.dbb.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.Icon;

/** An icon encoding a cyclic state, indicating upward arrow, downward arrow or nothing*/
public class DbbArrowIcon implements Icon {
	private static final int defWidth = 12;
	private static final int defHeight = 12;

	/**
	 * Inset of the triangle from each edge of the icon, in pixels.
	 */
	private static final int x_margin = 2;
	private static final int y_margin = 2;

	private int state = 0;
	private int width = defWidth; 
	private int height = defHeight;

	/**
	 * Vertex buffers reused across paints; paintIcon overwrites all three entries each time before
	 * building the Polygon.
	 */
	private int[] yn = new int[3];
	private int[] xn = new int[3];

	/** Constructs the default instance with default dimension and default state*/
	public DbbArrowIcon() {
		this(defWidth, defHeight, 0);
	}

	/** Constructs an instance with default dimension and the specified state*/
	public DbbArrowIcon(int state) {
		this(defWidth, defHeight, state);
	}
		
	/** Constructs the instance with the specified dimension and state*/
	public DbbArrowIcon(int initWidth, int initHeight, int initState) {
		this.width = initWidth;
		this.height = initHeight;
		this.state = initState;
	}
	
	/** Returns the height of the icon*/
	public int getIconHeight() {
		return this.height;
	}

	/** Returns the width of the icon*/
	public int getIconWidth() {
		return this.width;
	}
	
	/** Paints the graphics inside the icon bounds to comply with the state*/	
	public void paintIcon(Component component, Graphics g, int x, int y) {
		this.xn[0] = x + DbbArrowIcon.x_margin;
		// With the default 12x12 size at x=0, y=0, the vertices fall at x 2, 6 and 10, with top at
		// y 2 and bottom at y 10.
		this.xn[1] = x + this.width / 2;
		this.xn[2] = x + this.width - DbbArrowIcon.x_margin;
		int top = y + DbbArrowIcon.y_margin;
		int bot = y + this.height - DbbArrowIcon.y_margin;
		
		if (this.state == 1) { // up arrow
			this.yn[0] = bot;
			this.yn[1] = top;
			this.yn[2] = bot;
		}
		else { // down arrow
			this.yn[0] = top;
			this.yn[1] = bot;
			this.yn[2] = top;
		}	
									
		// now draw
		g.draw3DRect(x, y, this.width, this.height, true); 
		Polygon pg = new Polygon(this.xn, this.yn, 3); 
		if (this.state != 0) {
			g.setColor(Color.black);
			g.drawPolygon(pg);
			g.fillPolygon(pg);
		}
	}
}
