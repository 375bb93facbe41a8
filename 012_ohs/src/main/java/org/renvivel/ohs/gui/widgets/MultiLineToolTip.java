package org.renvivel.ohs.gui.widgets;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalToolTipUI;

/**
 * <code>MultiLineToolTip</code> implements a tool tip that can properly show
 * multiples lines in a same tool tip.
 *
 */
public class MultiLineToolTip
  extends JToolTip
{
  /**
   * Deals with the <code>MultiLineToolTip</code> user interface as defined
   * by <i>Swing</i>.
   */
  private static class MultiLineToolTipUI extends MetalToolTipUI
  {
    /**
     * Tool tip callback pointer.
     */
    private MultiLineToolTip tip;
    /**
     * Lines for the tool tip text.
     */
    private String strs[];
    /**
     * Maximum width for the lines.
     */
    private int maxWidth;

    /**
     * Constructor for the class suitable for the tool tip being passed as an
     * argument.
     * @param mlt the tool tip concerned.
     */
    MultiLineToolTipUI(MultiLineToolTip mlt)
    {
      tip = mlt;
    }
    /**
     * Redefines <a href="#paint(Graphics g, JComponent c)">paint</a> from class
     * <code>MetalToolTipUI</code> to paint the object the way we want.
     * @param g the graphics context.
     * @param c the tool tip concerned.
     */
    public void paint(Graphics g, JComponent c)
    {
      // strs is filled in by getPreferredSize; until that has run, only the background is painted.
      FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(g.getFont());
      Dimension   d  = c.getSize();

      g.setColor(c.getBackground());
      g.fillRect(0, 0, d.width, d.height);
      g.setColor(c.getForeground());
      if (strs != null) {
        for (int i = 0; i < strs.length; ++i)
          g.drawString(strs[i], 3, (i + 1) * fm.getHeight());
      }
    }
    /**
     * Redefines <a href="#getPreferredSize(JComponent c)">getPreferredSize</a>
     * from class <code>MetalTooltipUI</code> to display the tool tip the way we
     * need.
     * @param c the tool tip concerned.
     */
    public Dimension getPreferredSize(JComponent c)
    {
      // Splits the tip text at line breaks, keeps the lines for paint and measures the widest one.
      FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(c.getFont());
      String str = ((JToolTip)c).getTipText();
      int strw;
      int maxw = 0;

      // A null tip is treated as empty text, which yields no lines.
      if (str == null)
        str = "";
      BufferedReader br = new BufferedReader(new StringReader(str));
      Vector v = new Vector();
      try {
        while ((str = br.readLine()) != null) {
          strw = SwingUtilities.computeStringWidth(fm, str);
          maxw = (maxw < strw) ? strw : maxw;
          v.addElement(str);
        }
      } catch(IOException e) {
        e.printStackTrace();
      }
      int size = v.size();
      if (size >= 1) {
        strs = new String[size];
        Enumeration e = v.elements();
        int i = 0;
        while (e.hasMoreElements()) {
          strs[i] = (String)e.nextElement();
          ++i;
        }
      }
      else {
        // With no lines nothing is drawn, but size is raised to 1 so the tip keeps the height of
        // one line.
        strs = null;
        ++size;
      }
      size *= fm.getHeight();
      maxWidth = maxw;
      // Adds 6 pixels to the width and 4 to the height; e.g. two lines 100 pixels wide in a
      // 15-pixel font give 106 x 34.
      return new Dimension(maxw + 6, size + 4);
    }
  }
  public MultiLineToolTip()
  {
    super();

    setUI(new MultiLineToolTipUI(this));
  }
}
