package org.renvivel.ohs.core.dbb.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.Icon;

/**
 * Simple implementation of an icon. The icons are drawn on the spot and painted directly.    
 *
 */

public class DbbArrowIcon implements Icon
{
  // Default values for size.
    private static final int defWidth  = 12;     
    /**
     * Square by default: 12 by 12 pixels.
     */
    private static final int defHeight = defWidth;

    // Basic margin.
    private static final int x_margin = 2;
    private static final int y_margin = x_margin;

 
    private int state  = 0;       // Store state of icon.
    private int width  = defWidth;
    private int height = defHeight;
    /**
     * Reused on every paint to hold the three corners of the triangle.
     */
    private int yn[] = new int[3];
    private int xn[] = new int[3];
    

    /**
     * Initialize icon.
     * @param w The width of the icon.
     * @param h The height of the icon.
     * @param s The state of the Icon.
     *               0 - no arrow drawn
     *               1 - '/\'  arrow upwards
     *           other - '\/'  arrow downwards
     */

    public DbbArrowIcon(int w, int h, int s) 
    {
        width  = w;
	height = h;
	state  = s;
    }

    /**
     * Initialize icon with default size.
     * @param s The state of the Icon.
     */

    public DbbArrowIcon(int s) 
    {
        this(defWidth, defHeight, s);
        
    }
    /**
     * Initialize icon in state 0 (no arrow) with default size.     
     */

    public DbbArrowIcon() 
    {
        this(defWidth, defHeight, 0);
    }
  
    /**
     * Paint the icon.
     */

    public void paintIcon(Component c, Graphics g, int x, int y) 
    {
        // Define points of the arrow.
        
        xn[0] = x + x_margin;
        // Apex sits at the horizontal centre. With the default size painted at (0,0), the x points
        // are 2, 6 and 10, and top and bottom are 2 and 10.
        xn[1] = x + width / 2;
        xn[2] = x + width - x_margin;
    
	int top = y + y_margin;
	int bottom = y + height - y_margin;

        // Only state 1 puts the apex at the top. Every other state, 0 included, gets downward
        // points, but state 0 never draws them.
        if (state == 1) {
	  yn[0] = bottom; yn[1] = top;    yn[2] = bottom;
        }
        else {
	  yn[0] = top;    yn[1] = bottom; yn[2] = top;
        }    

	// The raised frame is drawn in every state, so state 0 shows an empty box.
	g.draw3DRect(x, y, width, height, true);
	
        Polygon p = new Polygon(xn, yn, 3);
	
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
