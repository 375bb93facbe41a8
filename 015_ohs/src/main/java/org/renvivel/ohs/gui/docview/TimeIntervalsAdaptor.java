/*
 * Converts an array of TimeInterval to and from text of the form "start:end;start:end;". Parsing
 * splits the text on semicolons, reads the two numbers of each piece as Long values, and numbers
 * the preferences 1, 2 and so on in input order. Formatting writes every interval followed by ';'.
 * For example, "10:20;30:40" becomes two intervals with preferences 1 and 2, which format back as
 * "10:20;30:40;".
 */
package org.renvivel.ohs.gui.docview;

import java.util.Vector;

public class TimeIntervalsAdaptor extends ObjAdaptor {

  /**
   * The empty array exists only to supply the array Class that the ObjAdaptor constructors need.
   */
  private static final org.renvivel.ohs.dfs.TimeInterval [] tiArray_;

  static {
    tiArray_ = new org.renvivel.ohs.dfs.TimeInterval [0];
  }

  public TimeIntervalsAdaptor () {
    super(tiArray_.getClass());
  }

  public TimeIntervalsAdaptor (DocViewObject obj, String fieldName) {
    super(tiArray_.getClass(), obj, fieldName);
  }

  public Object toMetaLevelObject (String gui) {
    // A null string throws NullPointerException at the first indexOf call.
    return parseTimeIntervalArrayString(gui);
  }

  public static org.renvivel.ohs.dfs.TimeInterval [] parseTimeIntervalArrayString (String tia) {
      Vector v = new Vector();
      int i0 = -1;
      int i = 0;
      // i0 holds the position of the previous ';', or -1 before the first one, so each slice
      // covers the text between two separators. An empty slice, as in ";;", has no ':' and throws.
      while ((i = tia.indexOf(';',i)) >= 0) {
        String ti = tia.substring(i0+1,i);
        org.renvivel.ohs.dfs.TimeInterval ti_ = parseTimeIntervalString(ti);
        v.addElement(ti_);
        i0 = i;
        i++;
      }
      // The text after the last ';' is parsed only if it is not blank, so the trailing ';' that
      // fromMetaLevelObject writes adds no empty element.
      if (tia.substring(i0+1).trim().length() > 0)
        v.addElement(parseTimeIntervalString(tia.substring(i0+1)));
      org.renvivel.ohs.dfs.TimeInterval tia_ [] = new org.renvivel.ohs.dfs.TimeInterval [v.size()];
      v.copyInto(tia_);

      // number the preferences in input order
      for (int k=0; k < tia_.length; k++) {
        // Any preference the parsed intervals held is overwritten by their position in the input.
        tia_[k].preference = k + 1;
      }
      return tia_;
  }

  public static org.renvivel.ohs.dfs.TimeInterval parseTimeIntervalString (String ti_) {
    // The text is split at the first ':'. new Long does not trim, so "10: 20" throws
    // NumberFormatException.
    int i = ti_.indexOf(':');
    String st, ed;
    if (i < 0)
      throw new IllegalArgumentException("bad TimeInterval value");

    st = ti_.substring(0,i);
    ed = ti_.substring(i+1);
    org.renvivel.ohs.dfs.TimeInterval ti2 = new org.renvivel.ohs.dfs.TimeInterval();
    ti2.startTime = new Long(st);
    ti2.endTime = new Long(ed);
    return ti2;
  }

  public String fromMetaLevelObject (Object metaLevelValue) {
    if (metaLevelValue == null)
      return "";
    StringBuffer ret_ = new StringBuffer();
    org.renvivel.ohs.dfs.TimeInterval [] timeIntervals = (org.renvivel.ohs.dfs.TimeInterval []) metaLevelValue;
    for (int i=0; i < timeIntervals.length; i++) {
      org.renvivel.ohs.dfs.TimeInterval ti = timeIntervals[i];
      ret_.append(ti.startTime);
      ret_.append(':');
      ret_.append(ti.endTime);
      ret_.append(';');
    }
    return ret_.toString();
  }

}
