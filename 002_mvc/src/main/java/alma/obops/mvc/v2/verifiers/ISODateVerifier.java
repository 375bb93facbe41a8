/*
 * Validates a text field holding a date with optional time and rewrites it in one canonical form.
 * validate parses the text with parseIsoDate, checks it against the lower and upper bounds with
 * checkRange when any bound is set, and returns it formatted as YYYY-MM-DD hh:mm:ss.mmm. Bounds
 * come either from fixed strings given at construction or from two other text fields. The text in
 * those two fields is parsed again on every validate call, so later edits to them take effect.
 */
package alma.obops.mvc.v2.verifiers;

import alma.obops.mvc.v2.Editor;
import alma.obops.mvc.v2.OutOfRangeException;
import alma.obops.mvc.v2.utils.Convert;

import java.util.Calendar;

import javax.swing.JTextField;

public class ISODateVerifier extends Verifier {
  protected Calendar min = null;
  protected Calendar max = null;
  protected boolean incMin = true;
  protected boolean incMax = true;
  /**
   * When set, these bound fields replace min and max on every validate call; the String
   * constructors leave them null, so fixed bounds stay as given.
   */
  private JTextField minTF = null;
  private JTextField maxTF = null;
  private static final String FORMATERROR = "Format must be YYYY-MM-DD [hh:mm:ss.mmm]";

  public ISODateVerifier(Editor ed, JTextField w) {
    super(ed, w);
  }
  public ISODateVerifier(Editor ed, JTextField w, String min, String max) {
    this(ed, w, min, max, true, true);
  }
  public ISODateVerifier(Editor ed, JTextField w, JTextField min, JTextField max) {
    this(ed, w, min, max, true, true);
  }
  /**
   * Parses the bound fields once here, so an inverted range already fails at construction with
   * IllegalArgumentException; a null field leaves that side unbounded.
   */
  public ISODateVerifier(Editor ed, JTextField w, JTextField min, JTextField max, boolean incMin, boolean incMax) {
    this(ed, w);
    Calendar minCal = null;
    Calendar maxCal = null;
    if (min != null) {
      minCal = Convert.convertToCalendar(min.getText());
    }
    if (max != null) {
      maxCal = Convert.convertToCalendar(max.getText());
    }
    checkMinMax(minCal, maxCal);
    this.min = minCal;
    this.max = maxCal;
    this.incMin = incMin;
    this.incMax = incMax;
    this.minTF = min;
    this.maxTF = max;
  }
  public ISODateVerifier(Editor ed, JTextField w, String min, String max, boolean incMin, boolean incMax) {
    this(ed,w);
    Calendar minCal = null;
    Calendar maxCal = null;
    if (min != null) {
      minCal = Convert.convertToCalendar(min);
    }
    if (max != null) {
      maxCal = Convert.convertToCalendar(max);
    }
    checkMinMax(minCal, maxCal);
    this.min = minCal;
    this.max = maxCal;
    this.incMin = incMin;
    this.incMax = incMax;
  }
  /**
   * Parses the date and checks it against the range, if one is set
   */
  public Object validate(JTextField w) throws OutOfRangeException, NumberFormatException {
    Calendar minCal = null;
    Calendar maxCal = null;
    Calendar cal = parseIsoDate(w.getText());
    // Parses the bound fields again on every call, so min and max follow their current text; an
    // inverted range throws here, and verify reports it as the field's error.
    if (minTF != null || maxTF != null) {
      if (minTF != null) {
        minCal = Convert.convertToCalendar(minTF.getText());
      }
      if (maxTF != null) {
        maxCal = Convert.convertToCalendar(maxTF.getText());
      }
      checkMinMax(minCal, maxCal);
      this.min = minCal;
      this.max = maxCal;
    }
    // With no bound at all the range check is skipped, which also keeps checkRange from ever
    // receiving two null bounds.
    if (min != null || max != null) {
      checkRange(cal, min, max, incMin, incMax);
    }
    // Normalises the output, e.g. "2010-3-5" becomes "2010-03-05 00:00:00.000".
    return String.format("%tF %tT.%tL", cal, cal, cal);
  }
  
  public static Calendar parseIsoDate(Object o) throws NumberFormatException, IllegalArgumentException {
    final String s = o.toString();
    int      year           = 0;
    int      month          = 0;
    int      day            = 0;
    int      hour           = 0;
    int      minute         = 0;
    int      second         = 0;
    float    fracsecond     = 0;
    int      millisecond    = 0;
    int dummyInt = 0;
    
    // Splits on space, colon and dash, so "2010-03-05 12:30:15.5" yields six tokens: year, month,
    // day, hour, minute and seconds with fraction. Fewer than three tokens raise
    // ArrayIndexOutOfBoundsException at the day lookup; a non-numeric token raises
    // NumberFormatException.
    final String[] dateTokens = s.split("[ :-]");

    
    year  = new Integer(dateTokens[  0]);
    month = new Integer(dateTokens[ 1]);
    day   = new Integer(dateTokens[  2]);
    
    // Calendar months are zero-based
    switch (month) {
      case 1: month = 0; break;
      case 2: month = 1; break;
      case 3: month = 2; break;
      case 4: month = 3; break;
      case 5: month = 4; break;
      case 6: month = 5; break;
      case 7: month = 6; break;
      case 8: month = 7; break;
      case 9: month = 8; break;
      case 10: month = 9; break;
      case 11: month = 10; break;
      case 12: month = 11; break;
    }
    
    // The cases fall through on purpose. Six or more tokens (default) fill seconds, minutes and
    // hours; five fill minutes and hours; four fill only the hour; three keep midnight. Seconds
    // "15.5" give second 15 and millisecond round(1000 * 0.5) = 500.
    switch (6 - dateTokens.length) {
      default:
        fracsecond = new Float(dateTokens[5]);
        second = (int) fracsecond;
        millisecond = Math.round(1000f * (fracsecond - second));
      case 1:
        minute = new Integer(dateTokens[4]);
      case 2:
        hour = new Integer(dateTokens[3]);
      break;
      case 3:
      break;
    }
        
    // getInstance carries the default time zone and the current time, and set overwrites the date
    // and time fields. Non-lenient mode makes an out-of-range field throw instead of rolling over,
    // e.g. day 31 with month index 3.
    Calendar cal = Calendar.getInstance();
    cal.setLenient(false);
    
    cal.set(year,month,day,hour,minute,second);
    cal.set(Calendar.MILLISECOND, millisecond);
    
    try {
      // This is to raise any IllegalArgumentException because some of values
      // passed like the year are out of their respective bounds.
      for (int i=0; i<17; i++) {
        dummyInt = cal.get(i);
      }
      return cal;
    }
    catch(IllegalArgumentException e) {
      // Wraps the error in a message that adds the required format, so the error shown for the
      // field says how to correct the input.
      throw new IllegalArgumentException("Invalid field ("+e.getMessage()+"). Required format is YYYY-MM-DD [hh:mm:ss.mmm]");
    }
  }
  /**
   * Checks that min < max when both Calendar objects are given,
   * if either is null no exception is thrown.
   * @param minCal
   * @param maxCal
   */
  protected static void checkMinMax(Calendar minCal, Calendar maxCal) {
    // Unlike the numeric check in Verifier, equal bounds are rejected here, because a compareTo
    // result of 0 also throws.
    if (minCal != null && maxCal != null && maxCal.compareTo(minCal) <= 0) {
      throw new IllegalArgumentException("Invalid range, max=" + maxCal + " smaller than min=" + minCal);
    }
  }
  /**
   * Requires at least one non-null bound, since with minCal null maxCal is dereferenced directly.
   * minCheck and maxCheck are positive when cal lies strictly inside that bound and zero when it
   * equals it, so the inclusive flags decide whether zero passes.
   */
  public static void checkRange(Calendar cal, Calendar minCal, Calendar maxCal, boolean incMin, boolean incMax) throws OutOfRangeException {
    boolean inRange = false;
    int minCheck = -1;
    int maxCheck = -1;
    if (minCal == null) {
      // if too large
      maxCheck = maxCal.compareTo(cal);
      if (incMax) {
        inRange = maxCheck >= 0;
      }
      else {
        inRange = maxCheck > 0;
      }
    } 
    else {
      if (maxCal == null) {
        // if too small
        minCheck = cal.compareTo(minCal);
        if (incMin) {
          inRange = minCheck >= 0;
        }
        else {
          inRange = minCheck > 0;
        }
      }
      else {
        // both not null.
        minCheck = cal.compareTo(minCal);
        maxCheck = maxCal.compareTo(cal);
        if (incMin  && incMax ) {
          inRange = minCheck >= 0 && maxCheck >= 0;
        }
        else if (incMin  && !incMax) {
          inRange = minCheck >= 0 && maxCheck  > 0;
        }
        else if (!incMin && incMax ) {
          inRange = minCheck  > 0 && maxCheck >= 0;
        }
        else {
          inRange = minCheck  > 0 && maxCheck  > 0;
        }
      }
    }
    // The message names only the bounds that exist, e.g. "Value must be before 2010-03-05
    // 00:00:00.000 (not included)" for an exclusive upper bound alone.
    if (!inRange) {
      StringBuffer b = new StringBuffer();
      b.append("Value must be ");
      if (minCal != null && maxCal != null) {
        b.append("between ").append(String.format("%tF %tT.%tL", minCal, minCal, minCal)).append(incMin ? " (" : " (not ").append("included) and ").append(String.format("%tF %tT.%tL", maxCal, maxCal, maxCal)).append( incMax ? " (" : " (not ").append("included)");
      }
      else {
        if (minCal == null) {
          // if too large
          b.append("before ").append(String.format("%tF %tT.%tL", maxCal, maxCal, maxCal)).append( incMax ? " (" : " (not ").append("included)");
        }
        else if (maxCal == null) {
          // if too small
          b.append("after ").append(String.format("%tF %tT.%tL", minCal, minCal, minCal)).append( incMin ? " (" : " (not ").append("included)");
        }
      }
      throw new OutOfRangeException(b.toString());
    }
  }
}
