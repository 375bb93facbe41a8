/*
 * Converts between the interval GUI's long[][] value and its DocView text, and marks itself
 * modified on any property change the GUI fires.
 */
package org.renvivel.ohs.p2pp.views;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import org.renvivel.ohs.gui.docview.GuiAdaptor;

/**
 * Gui adaptor for TIView's time interval rows: the DocView value is a string such as
 * "0:3600;7200:3600;", one start:end pair in seconds per interval.
 */
public class TimeIntGuiAdaptor implements GuiAdaptor, PropertyChangeListener {
  private TIView.TimeIntervalsGUI tig_;
  /**
   * Set by each property change from the GUI and cleared only by callers through setModified.
   */
  private boolean modified_;

  public TimeIntGuiAdaptor(TIView.TimeIntervalsGUI tig) {
    tig_ = tig;
    tig_.addPropertyChangeListener(this);
  }

  public void setForeground(Color color) {
    tig_.setForeground(color);
  }

  public void setEnabled(boolean bv) {
    tig_.setEnabled(bv);
  }

  public void setValue(String v) {
    Vector tiv = new Vector();
    int start = 0;
    do {
      // Only text closed by ';' counts: "0:3600;7200:3600;" gives {0,3600} and {7200,3600}, text
      // after the last ';' is dropped, and an empty string gives no intervals.
      int end = v.indexOf(';', start);
      if (end < 0)
        break;
      String tiStr = v.substring(start, end);
      int ind = tiStr.indexOf(':');
      if (ind < 0)
        throw new IllegalArgumentException("Missing ':' separator in TimeInterval");
      // The part before ':' becomes the first number and the rest the second; text that is not a
      // long throws NumberFormatException.
      tiv.addElement(new long[] {Long.parseLong(tiStr.substring(0, ind)),
                                 Long.parseLong(tiStr.substring(ind + 1))});
      start = end + 1;
    } while (true);

    long[][] ti = new long[tiv.size()][2];
    tiv.copyInto(ti);
    tig_.setValue(ti);
  }

  public String getValue() {
    long[][] ti = tig_.getValue();
    StringBuffer sb = new StringBuffer();
    // Writes every pair followed by ';', the form setValue reads, so an empty GUI value gives "".
    for (int i = 0; i < ti.length; i++) {
      sb.append(ti[i][0]);
      sb.append(":");
      sb.append(ti[i][1]);
      sb.append(";");
    }
    return sb.toString();
  }

  public void setModified(boolean modified) {
    modified_ = modified;
  }

  public boolean isModified() {
    return modified_;
  }

  public void propertyChange(PropertyChangeEvent event) {
    setModified(true);
  }
}
