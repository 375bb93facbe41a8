/*
 * Icon that draws a raised 3D frame and, unless state is 0, a filled black triangle inside it;
 * state 1 points up and any other non-zero state points down.
 */
package org.renvivel.ohs.dbb.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.Icon;

public class DbbArrowIcon implements Icon {
    private static final int defWidth = 12;
    private static final int defHeight = 12;
    
    private static final int x_margin = 2;
    private static final int y_margin = 2;

    private int width = defWidth;
    private int height = defHeight;
    /**
     * 0 draws the frame only, 1 an up arrow, any other value a down arrow.
     */
    private int state;
    /**
     * Corner buffers shared by all paints and overwritten on each paintIcon call.
     */
    private int[] yn = new int[3];
    private int[] xn = new int[3];

    /**
     * Constructor for DbbArrowIcon.
     */
    public DbbArrowIcon(int width, int height, int state){
	this.width = width;
	this.height = height;
	this.state = state;
    }

    /**
     * Constructor for DbbArrowIcon.
     */
    public DbbArrowIcon(int state){
	this(defWidth, defHeight, state);
    }

    /**
     * Constructor for DbbArrowIcon.
     */
    public DbbArrowIcon(){
	this(defWidth, defHeight, 0);
    }

    /**
     * @see javax.swing.Icon#paintIcon(Component, Graphics, int, int)
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
	// For the default 12 by 12 icon at x 0 the corners fall at x 2, 6 and 10: both ends inset by
	// x_margin, the tip centred.
	xn[0] = x + x_margin;
	xn[1] = x + width/2;
	xn[2] = x + width - x_margin;
	    
	int upper_margin = y + y_margin;
	int lower_margin =  y + height - y_margin;
	
	// Up puts the tip on the top margin and both ends on the bottom; with y 0 and height 12 that
	// is y 2 and y 10.
	if(state == 1){ //aim up
	    yn[0] = lower_margin;
	    yn[1] = upper_margin;
	    yn[2] = lower_margin;
	}
	else{ // aim down
	    yn[0] = upper_margin;
	    yn[1] = lower_margin;
	    yn[2] = upper_margin;
	}

	g.draw3DRect(x, y, width, height, true);

	Polygon arrow = new Polygon(xn, yn, 3);
	if(state != 0){
	    g.setColor(Color.black);
	    g.drawPolygon(arrow);
	    g.fillPolygon(arrow);
	    
	} 
    }

    /**
     * @see javax.swing.Icon#getIconWidth()
     */
    public int getIconWidth() {
	return width;
    }

    /**
     * @see javax.swing.Icon#getIconHeight()
     */
    public int getIconHeight() {
	return height;
    }
}
