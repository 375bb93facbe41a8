package org.renvivel.ohs.dbb.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.Icon;

/**
 * Icon that draws a raised 3D square and, for a non-zero state, a filled black triangle inside it.
 * State 1 points the triangle up and any other non-zero state points it down. Size defaults to 12
 * by 12.
 */
public class DbbArrowIcon implements Icon {

    private final static int defWidth = 12;
    private final static int defHeight = 12;
    private final static int x_margin = 2;
    private final static int y_margin = 2;
    private int state = 0;
    private int width = defWidth;
    private int height = defHeight;
    private int yn[] = new int[3];
    private int xn[] = new int[3];

    public void paintIcon(Component c,
                          Graphics g,
                          int x, int y) {	
	// The points sit inside a 2-pixel margin; for x 0 and width 12 they fall at 2, 6 and 10.
	xn[0] = x + x_margin;
	xn[1] = x + width/2;
	xn[2] = x + width - x_margin;

	int top = y + y_margin;
	int bottom = y + height - y_margin;

	// For y 0 and height 12, top is 2 and bottom is 10, so state 1 puts the apex at the top.
	if(state == 1) {
	    yn[0] = bottom;
	    yn[1] = top;
	    yn[2] = bottom;
	} else {
	    yn[0] = top;
	    yn[1] = bottom;
	    yn[2] = top;
	}
	g.draw3DRect(x, y, width, height, true);
	Polygon a = new Polygon(xn, yn, 3);
	// State 0 leaves the square empty.
	if(state != 0) {
	    g.setColor(Color.black);
	    g.drawPolygon(a);
	    g.fillPolygon(a);
	}
    }

    public int getIconWidth() { 
	return width;
    }

    public int getIconHeight() { 
	return height;
    }

    public DbbArrowIcon(int w, int h, int s) {
	width = w;
	height = h;
	state = s;
    }

    public DbbArrowIcon(int s) {
	this(defWidth, defHeight, s);
    }

    public DbbArrowIcon() {
	this(defWidth, defHeight, 0);
    }
}
