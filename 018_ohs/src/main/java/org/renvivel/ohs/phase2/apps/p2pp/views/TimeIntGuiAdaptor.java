/*
 * Adapts a time-intervals widget to a string-valued GUI adaptor. setValue parses "a:b;" pairs into
 * a long[][] for the widget, and getValue formats the widget's pairs back the same way. Any
 * property change the widget fires marks the adaptor modified, until setModified(false) clears it.
 */
package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import org.renvivel.ohs.docview.gui.GuiAdaptor;

/**
 * Gui adaptor for a set of time Interval fields.
 */

public class TimeIntGuiAdaptor implements GuiAdaptor, PropertyChangeListener {
  private TIView.TimeIntervalsGUI tig_;
  private boolean modified_;
  public TimeIntGuiAdaptor(TIView.TimeIntervalsGUI tig) {
    tig_ = tig;
    tig_.addPropertyChangeListener(this);
  }
  public void setForeground(Color color) {
      tig_.setForeground(color);
  }
  public void setEnabled(boolean bv)
  {
   tig_.setEnabled(bv);
  }
  public boolean isEnabled() {
   return tig_.isEnabled();
  }
//------ setValue: string such as "0:3600;7200:3600;"
    public void setValue(String v)
    {
        Vector tiv = new Vector();
        int start = 0;
        do	{
            // Text after the last ';' is ignored, and an empty string yields zero intervals;
            // "0:3600;7200" gives just one pair.
            int end = v.indexOf(';', start);
            if (end < 0)
                break;
            String tiStr = v.substring(start, end);
            int ind = tiStr.indexOf(':');
            if (ind < 0)
                throw new IllegalArgumentException("Missing ':' separator in TimeInterval");
            // Either side that is not a valid long makes new Long throw NumberFormatException, so
            // the widget keeps its old value.
            tiv.addElement(new long[]{new Long(tiStr.substring(0,ind)).longValue(),
            new Long(tiStr.substring(ind+1)).longValue()});
            start = end + 1;
        }	while (true);

        long[][] ti = new long[tiv.size()][2];
        tiv.copyInto(ti);
        tig_.setValue(ti);
    }


//------ getValue: string such as "0:3600;7200:3600;"
    public String getValue()
    {
        long[][] ti = tig_.getValue();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ti.length; i++) {
            sb.append(ti[i][0]);
            sb.append(":");
            sb.append(ti[i][1]);
            // Every pair ends with ';', so this output parses back unchanged through setValue.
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
    // Any property change from the widget, whatever its name, sets the flag.
    setModified(true);
  }
}
