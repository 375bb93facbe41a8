/*
 * Shows a tool tip's text on several lines, split at line breaks. The UI's getPreferredSize splits
 * the tip text, stores the lines and returns a size that fits the widest line. paint then draws
 * the stored lines, so it shows text only after a size has been computed for the current text.
 */
package org.renvivel.ohs.gui.widgets;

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

import org.apache.log4j.Category;

/*
 * Class: MultiLineToolTip.java
 *
 */

public class MultiLineToolTip extends JToolTip {

    static private Category stdlog_ = 
                   Category.getInstance(MultiLineToolTip.class);

    public MultiLineToolTip() {
	// Each tool tip gets its own UI instance, since the UI holds the split lines of that tip.
	setUI(new MultiLineToolTipUI(this));
    }

    private static class MultiLineToolTipUI extends MetalToolTipUI {

        private String[] strs;
        private int maxWidth = 0;

        private final MultiLineToolTip toolTip;

        public void paint(Graphics g, JComponent c) {
            // Clears the whole area with the background, then draws line i with its baseline at (i
            // + 1) font heights and 3 pixels in, matching the 3-pixel side margin from the +6
            // width.
            FontMetrics metrics = g.getFontMetrics(g.getFont());
            Dimension size = c.getSize();
            g.setColor(c.getBackground());
            g.fillRect(0, 0, size.width, size.height);
            g.setColor(c.getForeground());
            if (strs != null) {
                for (int i = 0; i < strs.length; i++)
                    g.drawString(strs[i], 3, (metrics.getHeight()) * (i + 1));
            }
        }

        public Dimension getPreferredSize(JComponent c) {
            FontMetrics metrics = c.getFontMetrics(c.getFont());
            String tipText = ((JToolTip)c).getTipText();
            if (tipText == null) {
                tipText = "";
            }
            // readLine splits at \n, \r or \r\n and drops the line terminators.
            BufferedReader reader = new BufferedReader(new StringReader(tipText));
            String line;
            int maxWidth = 0;
            Vector<String> v = new Vector<String>();
            try {
                while ((line = reader.readLine()) != null) {
                    int width = SwingUtilities.computeStringWidth(metrics, line);
                    maxWidth = (maxWidth < width) ? width : maxWidth;
                    v.addElement(line);
                }
            } catch (IOException exception) {
                MultiLineToolTip.stdlog_.error(exception);
            }
            int lines = v.size();
            // Empty text yields no lines, so nothing is drawn, but the size still keeps the height
            // of one line.
            if (lines < 1) {
                strs = null;
                lines = 1;
            } else {
                strs = new String[lines];
                int i = 0;
                for (Enumeration<String> e = v.elements(); e.hasMoreElements();) {
                    strs[i++] = e.nextElement();
                }
            }
            int height = metrics.getHeight() * lines;
            this.maxWidth = maxWidth;
            return new Dimension(maxWidth + 6, height + 4);
        }

        private final void initDefaults() {
            maxWidth = 0;
        }

        private MultiLineToolTipUI(MultiLineToolTip toolTip) {
            this.toolTip = toolTip;
            initDefaults();
        }
    }
}
