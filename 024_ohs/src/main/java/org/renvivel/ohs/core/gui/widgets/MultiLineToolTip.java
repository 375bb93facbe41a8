/*
 * Shows a tooltip whose text can span several lines, drawing one line per row. The constructor
 * installs a private Metal-based UI delegate, and Swing calls that delegate for both sizing and
 * painting. getPreferredSize splits the tip text at line breaks, measures the widest line and
 * stores the lines in strs. paint then draws whatever strs holds, so lines only appear after a
 * sizing pass has filled it.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalToolTipUI;

import org.apache.log4j.Logger;

public class MultiLineToolTip extends JToolTip {

  private static Logger stdlog_;

  static {
    stdlog_ = Logger.getLogger(MultiLineToolTip.class);
  }
  
  /**
  * 
  * Creates MultiLineToolTip with UI
  * 
  */
  public MultiLineToolTip() {
    super();

    // Installing the nested UI is what makes sizing and painting split the text at line breaks.
    setUI(new MultiLineToolTipUI(this));
  }

  private static class MultiLineToolTipUI extends MetalToolTipUI {

    /**
     * Lines cached by the last getPreferredSize call; null when the tip text had no lines, in
     * which case paint draws only the background.
     */
    private String[] strs;
    private int maxWidth;
    private final MultiLineToolTip toolTip;

    private MultiLineToolTipUI(MultiLineToolTip toolTip) {
      super();

      this.toolTip = toolTip;
      this.maxWidth = 0;
    }
    
    /**
    * 
    * Overrides the paint method in super class to paint multiline 
    * tooltip
    * 
    */
    public void paint(Graphics g, JComponent c) {
      FontMetrics metrics = g.getFontMetrics(g.getFont());
      Dimension size = c.getSize();

      g.setColor(c.getBackground());
      g.fillRect(0, 0, size.width, size.height);
      g.setColor(c.getForeground());


      if (strs != null) {
        for (int i = 0; i < strs.length; i++) {
          // Each line is drawn 3 px from the left, with its baseline at fontHeight × (i + 1); with
          // a 15 px font the baselines fall at 15, 30 and 45.
          g.drawString(strs[i], 3, (metrics.getHeight()) * (i + 1));
        }
      }
    }

    public Dimension getPreferredSize(JComponent c) {
      int width = 0;
      FontMetrics fm = c.getFontMetrics(c.getFont());
      String tipText = ((JToolTip)c).getTipText();

      // A null tip is treated as empty, which yields no lines.
      if(tipText == null) {
        tipText = "";
      }

      BufferedReader br = new BufferedReader(new StringReader(tipText));
      String line;
      int fontHeight;
      int height;
      int lineWidth;
      Vector v = new Vector();

      try {
        // readLine splits on \n, \r or \r\n, so "ab\ncd" gives two lines, while an empty string
        // gives none.
        while ((line = br.readLine()) != null) {
          lineWidth = SwingUtilities.computeStringWidth(fm, line);
          width = (width < lineWidth) ? lineWidth : width;
          v.addElement(line);
        }
      } catch (IOException ex) {
        stdlog_.error(ex);
      }

      fontHeight = fm.getHeight();
      height = fontHeight * v.size();

      if(v.size() >= 1) {
        strs = new String[v.size()];

        int i = 0;

        for(Enumeration e = v.elements(); e.hasMoreElements(); i++) {
          strs[i] = (String)e.nextElement();
        }
      } else {
        // With no lines, the height is still one font row so the tooltip keeps a visible size.
        strs = null;
        height = fontHeight;
      }

      this.maxWidth = width;


      // Adds 6 px of width for the 3 px inset on each side and 4 px of height; a widest line of
      // 100 px over 3 rows of 15 px gives 106 × 49.
      return new Dimension(width + 6, height + 4);
    }

  }
}
