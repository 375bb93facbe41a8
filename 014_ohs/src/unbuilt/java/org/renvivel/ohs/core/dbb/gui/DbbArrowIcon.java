/*
 * Draws a raised 3D square icon that can hold a black filled triangle pointing up or down, at a
 * configurable size that defaults to 12 by 12.
 */
package org.renvivel.ohs.core.dbb.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.Icon;

public class DbbArrowIcon implements Icon
{
    private static final int defWidth  = 12;
    private static final int defHeight = 12;
    private static final int x_margin = 2;
    private static final int y_margin = 2;

    private int state      = 0; /* 0=zero, 1=up arrow, 2=down arrow   */
    private int width      = defWidth;
    private int height     = defHeight;
    /**
     * Scratch vertex arrays, overwritten on each paint.
     */
    private int yn[]       = new int[3];
    private int xn[]       = new int[3];
    
    public DbbArrowIcon(int w, int h, int s)
    {
	width   = w;
	height  = h;
	state   = s;
    }
    
    public DbbArrowIcon(int s)
    {
	this(defWidth,defHeight,s);
    }

    public DbbArrowIcon()
    {
	this(defWidth,defHeight,0);
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
	int th, bh;

	xn[0] = x+x_margin;
	xn[1] = x+width/2;
	xn[2] = x+width-x_margin;
	th    = y+y_margin;
	bh    = y+height-y_margin;

	// State 1 puts the apex at the top; any other non-zero state points down. For the default 12
	// by 12 icon at (0,0), the up arrow's points are (2,10), (6,2) and (10,10).
	if (state == 1) {
	    yn[0] = bh;
	    yn[1] = th;
	    yn[2] = bh;
	} else {
	    yn[0] = th;
	    yn[1] = bh;
	    yn[2] = th;
	}
	g.draw3DRect(x,y,width,height,true);
	Polygon p = new Polygon(xn,yn,3);
	// In state 0 only the 3D frame is drawn.
	if (state != 0) {
	  g.setColor(Color.black);
	  g.drawPolygon(p);
	  g.fillPolygon(p);
	}
    }

    public int getIconWidth()
    {
	return width;
    }

    public int getIconHeight()
    {
	return height;
    }
}
