package org.renvivel.ohs.phase2.visibility;

import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;

/**
  * General class for piecewise constant functions.
  */
public class PCF {
  
  // Utility class for writing messages to the standard log.

  private static Logger stdlog_ = Logger.getLogger(PCF.class);


  // ====================
  // PRIVATE ATTRIBUTES
  // ====================

  /**
    * Internal vector of points.
    * i.e. each PCFPoint has .getStart() representing start of interval.
    * End of this interval is start of next.
    * Function holds constant value between each interval.
    * The last interval ends at PositiveInfinity.
    * First interval starts at NegativeInfinity.
    **/
  protected Vector pcf_ = new Vector();

  /** The latest possible start date */
  public static final Date PositiveInfinity = new Date(Long.MAX_VALUE);

  /** The earliest possible start date */
  public static final Date NegativeInfinity = new Date(0L);

  /** The default value of a new interval */
  public static final double DefaultValue = 0.0;



  // =============================
  // CONSTRUCTORS & INITIALISATION
  // =============================


  /**
    * Create a piecewise constant function.
    *
    * @param value           an initial value
    *
    **/

  public PCF(double value) {
    // Every PCF built by a constructor holds at least one point, and its first point starts at
    // NegativeInfinity, so lookups always find an interval.
    pcf_.addElement(new PCFPoint(NegativeInfinity, value));
  }


  /**
    * Create a piecewise constant function with an initial value
    * of 0.0 in the interval defined by the limiting dates
    */

  public PCF() {
    pcf_.addElement(new PCFPoint(NegativeInfinity, DefaultValue));
  }


  /**
    * Construct a PCF from a string representation.
    */

  public PCF(String in) throws IllegalArgumentException, NumberFormatException {

    // In short: we start by defining the SYNTAX error string, which we will refer to
    // frequently. We make sure we have legal inputs; we start by trimming the string
    // "in" and stripping the enclosing parentheses. If "in" is bad, we complain; if not,
    // we split it into whitespace-separated tokens, take the first as the initial value,
    // then loop through the (odd) time tokens (ISO8601 or milliseconds), check that each
    // time is greater than the previous time and add a PCFPoint with the following value.

    // Symbol definition
    String SYNTAX = "Invalid syntax";

    // Example: "(0.5 3600000 1.0)" gives 0.5 from time 0 and 1.0 from 3600000 ms onwards.
    if (null==in || in.length()==0) throw new IllegalArgumentException("Null or empty input");
    in=in.trim();
    if (in.charAt(0)!='(') throw new IllegalArgumentException(SYNTAX);
    in=in.substring(1).trim();
    int index=in.length()-1;
    if (in.charAt(index)!=')') throw new IllegalArgumentException(SYNTAX);
    in=in.substring(0,index).trim();
    String[] elements = in.split("\\s"); // split according to whitespace characters

    // There must be an odd token count: one initial value followed by time/value pairs.
    if (0==elements.length%2) throw new IllegalArgumentException(SYNTAX);
    // This constructor does not call the other constructors, so pcf_ starts empty here and the
    // first value is stored at time 0, which equals NegativeInfinity.
    long curtime=0;
    add(curtime,elements[0]); // should generate exception if bad
    for (int i=1; i<elements.length; i+=2) {
	String timestring=elements[i];
	long time=0;
	// A "T" marks an ISO8601 time; any other token is read as milliseconds and throws
	// NumberFormatException if it is not a number.
	if(-1!=timestring.indexOf("T")) {
	    try {
		time=Convert.ISODateToMilliSec(timestring);
	    } catch(ParseException e) {throw new IllegalArgumentException(SYNTAX+":"+e.getMessage());}
	} else {
	    time=Long.valueOf(elements[i]);
	}
	// Times must strictly increase, and since curtime starts at 0 the first time must be positive.
	if(time<=curtime)throw new IllegalArgumentException("Non-increasing times");
	curtime=time;
	add(time,elements[i+1]);
    }
  }

  private void add(long time, String value) throws NumberFormatException {
    double v=Double.valueOf(value).doubleValue();
    pcf_.addElement(new PCFPoint(new Date(time),v));
  }


  // ===========
  // PUBLIC API
  // ===========



  /**
    * Add an interval to the PCF with a set value.
    * Over the supplied interval, the function becomes constant with
    * supplied value.
    *
    * Existing intervals occurring between start and end dates
    * will be overwritten by this new PCFPoint.
    * Intervals occurring partially within start and end dates will
    * have their start dates adjusted.
    *
    * @param startTime  the starting time of this interval
    * @param endTime    the finish time of this interval
    * @param value      the value.
    * @return           true if the interval could be added, otherwise false, e.g. if endDate before startDate,
    *                   or if PositiveInfinity is supplied as the start date, or if there is a mismatch
    *                   between startDate and endDate and existing intervals.
    **/
  public boolean addInterval(Date startTime, Date endTime, double value) {
    // The interval is rejected when endTime is not after startTime.
    boolean rc=true;
    if (endTime.before(startTime) || endTime.equals(startTime)) {
      rc=false;
    } else {
      // startIndex counts points starting at or before startTime; idx counts points starting
      // strictly before endTime.
      int startIndex = findInsertionIndex(startTime,false);
      int idx = findInsertionIndex(endTime,true);
      // The two counts differ only when some point lies strictly between startTime and endTime, so
      // the new interval must fit inside one existing interval (setInterval removes the inner
      // points first).
      if (startIndex!=idx) {
        rc=false;
      } else {
        // If no point already starts at endTime, one is inserted there carrying the value in force
        // before, so the function keeps its old value after the new interval.
        if (!dateIsPositiveInfinity(endTime) && (idx==pcf_.size() || endTime.before( ((PCFPoint) pcf_.elementAt(idx)).getStart()))) {
          PCFPoint endPt=null;
          // When idx is 0, startTime lies before the first point, so the first point's value
          // continues after endTime.
          if (idx==0) {
            endPt = new PCFPoint(endTime, ((PCFPoint) pcf_.elementAt(idx)).getValue());
          } else {
            endPt = new PCFPoint(endTime, ((PCFPoint) pcf_.elementAt(idx-1)).getValue());
          }
          pcf_.insertElementAt(endPt,idx);
        }
        // now start date;

        int indexBefore=idx;
        if (idx!=0) indexBefore--;
        PCFPoint startPoint = (PCFPoint)pcf_.elementAt(indexBefore);
        // When a point already starts at startTime, its value is overwritten instead of inserting
        // a second point at the same time.
        if (startTime.equals(startPoint.getStart())) {
          startPoint.setValue(value);
        } else {
          startPoint = new PCFPoint(startTime,value);
          // Example: with only (-inf,0), adding [10,20) with value 5 first inserts (20,0), then
          // (10,5) at index 1, giving (-inf,0),(10,5),(20,0).
          pcf_.insertElementAt(new PCFPoint(startTime,value),idx);
        }
        rc=true;
      }
    }
    return rc;
  }


  /**
    * Add a PCFInterval to this PCF
    *
    * @see #addInterval(Date,Date,double)
    * @param p   the PCFInterval
    * @return    true if success else false; see above.
    **/

  public boolean addInterval(PCFInterval p) {
    return addInterval(p.getStart(), p.getEnd(), p.getValue());
  }

  /**
    * Set the value of the PCF from a particular time up to positive infinity
    *
    * @param startTime the time of this change
    * @param value     the value in force from this time until the time of the next change.
    * @return          true if the constraint could be added, otherwise false.
    **/

  public boolean addInterval(Date startTime, double value) {
    return addInterval(startTime, PositiveInfinity, value);
  }

  /**
    * Append to an existing PCF.
    *
    * @param endTime the new endTime
    * @param value   the interval's value
    * @return        true if the interval could be added, otherwise false.
    **/

  public boolean appendInterval(Date endTime, double value) {
    PCFPoint p = (PCFPoint) pcf_.elementAt(pcf_.size()-1);
    return addInterval(p.getStart(), endTime, value);
  }


  /**
    * Find interval containing given date.
    *
    * @param date the date to use to find interval (start or end date).
    * @param firstPossible return first possible location of date (relevant when a point matches)
    * @return the index of the point.
    */
  public int findInsertionIndex(Date date, boolean firstPossible) {
    // The do/while reads one element unconditionally, so the PCF must hold at least one point.
    Enumeration e = pcf_.elements();
    int rc=0;
    // Example: with points at -inf, 10 and 20, date 10 gives 2 when firstPossible is false and 1
    // when it is true.
    do {
      PCFPoint p=(PCFPoint)e.nextElement();
      if (date.before(p.getStart())) {
        return rc;
      } else if (firstPossible && date.equals(p.getStart())) {
        return rc;
      }
      rc++;
    } while (e.hasMoreElements());
    return rc;
  }


  /**
    * Adjacent intervals only aggregated (packed) if their values exactly match.
    * Does not condense interval representation for values that are similar but not identical.
    */
  public void pack() {
    double lastValue=0.0;
    int idx=0;
    if (pcf_.size()>0) {
      do {
        if (idx==0) {
          lastValue = ((PCFPoint)pcf_.elementAt(idx)).getValue();
          idx++;
        } else {
          double val=((PCFPoint)pcf_.elementAt(idx)).getValue();
          // Values are compared exactly; after a removal idx stays put because the next point has
          // shifted into this slot.
          if (lastValue==val) {
            pcf_.removeElementAt(idx);
          } else {
            lastValue=val;
            idx++;
          }
        }
      } while (idx < pcf_.size());
    }
  }

  /**
    * Return the value at a particular time.
    *
    * @param  time
    * @return the value at that time.
    **/

  public double getValueAt(Date time) {
    int index = findInsertionIndex(time,false);
    // Step back to the point at or before time; a time before the first point takes the first
    // point's value.
    if (index!=0) index--;
    return ((PCFPoint)pcf_.elementAt(index)).getValue();
  }


  /**
    * Get the number of intervals in this PCF.
    *
    * @return the number.
    **/

  public int getIntervalCount() {
    return pcf_.size();
  }


  /**
    * Access times and values in order of time.
    *
    * @param i the PCFPoint No., 0 to getIntervalCount()-1.
    * @return the PCFPoint at this location.
    **/

  public PCFPoint getPointAt(int i) {
    return (PCFPoint)pcf_.elementAt(i);
  }

  /**
   * Get the earliest occurrence of the maximum value
   * @return PCFInterval representing the earliest occurrence of the maximum value
   * of this PCF
   */
  public PCFInterval getEarliestMax() {
    return getMax(0, getIntervalCount()-1, 1);
  }


  /**
   * Get the earliest occurrence of the minimum value
   * @return PCFInterval representing the earliest occurrence of the minimum value
   * of this PCF
   */
  public PCFInterval getEarliestMin() {
    return getMin(0, getIntervalCount()-1, 1);
  }
  
  /**
   * Get the earliest occurrence of the minimum value for a interval
   * with a duration of at least 'duration' milliseconds
   * @return PCFInterval representing the earliest occurrence of the minimum value
   * of this PCF
   */
  public PCFInterval getEarliestMin(long duration) {
    return getMin(0, getIntervalCount()-1, 1, duration);
  }

  /**
   * Get the latest occurrence of the maximum value
   * @return PCFInterval representing the latest occurrence of the maximum value
   * of this PCF
   */
  public PCFInterval getLatestMax() {
    return getMax(getIntervalCount()-1, 0, -1);
  }


  /**
   * Get the latest occurrence of the minimum value
   * @return PCFInterval representing the latest occurrence of the minimum value
   * of this PCF
   */
  public PCFInterval getLatestMin() {
    return getMin(getIntervalCount()-1, 0, -1);
  }

  /**
   * Returns the max value for a range of intervals.
   * @see #getEarliestMax()
   * @see #getLatestMax()
   * @param start  the start interval for which to find the max value
   * @param end    the end interval for which to find the max value
   * @param increment  the direction of increment, whether the 'earliest' or the 'latest' max
   * @return PCFInterval representing the earliest occurrence of the maximum value
   * of this PCF
   */
  private PCFInterval getMax(int start, int end, int increment) {
      PCFInterval ret = null;
      double max = Double.NEGATIVE_INFINITY;

      int i=start;
      // This condition covers both scan directions; with a strict comparison, the first interval
      // found in scan order wins ties, so a backward scan yields the latest.
      while ((increment<=0 || i<=end) && (increment>=0 || i>=end)) {
          PCFInterval current = getIntervalAt(i);

          if (ret == null) {
              ret = current;
              max = ret.getValue();
          }

          else if (current.getValue() > max) {
              ret = current;
              max = current.getValue();
          }
          
          i = i + increment;
      }

      return ret;
  }


  /**
   * Returns the min value for a range of intervals.
   * @see #getEarliestMin()
   * @see #getLatestMin()
   * @param start  the start interval for which to find the min value
   * @param end    the end interval for which to find the min value
   * @param increment  the direction of increment, whether the 'earliest' or the 'latest' min
   * @return PCFInterval representing the occurrence of the minimum value
   * of this PCF
   */
  private PCFInterval getMin(int start, int end, int increment) {
    return getMin(start, end, increment, 0);
  }

  /**
   * Returns the min value for a range of intervals.
   * @see #getEarliestMin()
   * @see #getLatestMin()
   * @param start  the start interval for which to find the min value
   * @param end    the end interval for which to find the min value
   * @param increment  the direction of increment, whether the 'earliest' or the 'latest' min
   * @param duration   returned interval duration must be at least this long (ms)
   * @return PCFInterval representing the occurrence of the minimum value
   * of this PCF
   */
  private PCFInterval getMin(int start, int end, int increment, long duration) {
      PCFInterval ret = null;
      double min = Double.POSITIVE_INFINITY;

      int i=start;
      // The do/while always examines the start index, even when it is already past end.
      do {
          PCFInterval current = getIntervalAt(i);
          i = i + increment; 
          
          // find possible min:
          long currDuration = current.getEnd().getTime()-current.getStart().getTime();
          double currValue = current.getValue();

          // Intervals shorter than duration are skipped, so null is returned when none is long
          // enough; the last interval's duration runs to PositiveInfinity.
          if ((ret == null || currValue < min) && currDuration>=duration) {
              ret = current;
              min = ret.getValue();
          } 

      } while ((increment<=0 || i<=end) && (increment>=0 || i>=end));

      return ret;
  }
  

  /**
   * Builds the interval for point i: it ends at the next point's start, or at PositiveInfinity for
   * the last point.
   */
  public PCFInterval getIntervalAt(int i) {
    
    PCFPoint p = (PCFPoint) pcf_.elementAt(i);
    Date startDate=p.getStart();
    double value =p.getValue();

    Date endDate=null;
    i++;
    if (i < pcf_.size()) {
      endDate = ((PCFPoint) pcf_.elementAt(i)).getStart();
    } else {
      endDate = PositiveInfinity;
    }
    
    return new PCFInterval(startDate,endDate,value);
  }

  /**
    * Set a value for an interval
    *
    * @param p           PCFInterval
    * @return            true if successfully set
    **/
  public boolean setInterval(PCFInterval p) {
    return setInterval(p.getStart(), p.getEnd(), p.getValue());
  }

  /**
    * Set a value for an interval
    * Replaces values within the new interval and inserts end points
    * of new intervals with value from previous PCF value at time of
    * insertion.
    *
    * @param startTime   the start date of the interval
    * @param endTime     the end date of the interval
    * @param value       value
    * @return            true if successfully set otherwise false if endTime before startTime.
    *
    * @see #addInterval
    **/
  public boolean setInterval(Date startTime, Date endTime, double value) {
    if (endTime.before(startTime)) {
      return false;
    }
    // startIndex counts points strictly before startTime; endIndex counts points at or before
    // endTime.
    int startIndex = findInsertionIndex(startTime,true);
    int endIndex = findInsertionIndex(endTime,false);

    // When the new interval covers every point and runs to PositiveInfinity, the list is replaced
    // by a single point at startTime.
    if (startIndex == 0 && endIndex == getIntervalCount() && endTime.equals(PositiveInfinity)) {    // special case for single value replacing entire interval list
      pcf_.clear();
      pcf_.addElement( new PCFPoint(startTime,value));
      return true;
    }

    if (startIndex!=endIndex) {

      // decide what to do with last found value -
      // applied from start of last start time overlapped by the new interval to the end of that last interval.
      // An end at PositiveInfinity leaves the last overlapped point untouched.
      if (!endTime.equals(PositiveInfinity)) {
        // The last overlapped point is moved to endTime so its value resumes after the new
        // interval.
        endIndex--;
        PCFPoint p = (PCFPoint) pcf_.elementAt(endIndex);
        p.setStart(endTime);
      }

      // now delete all intermediate values
      for (;endIndex>startIndex;endIndex--) pcf_.removeElementAt(startIndex);
    }
    // Insert start date
    boolean rc = addInterval(startTime,endTime,value);
    return rc;
  }

  /** Normalize values with a span of 1.0 and a zero of 0.0 */
  public void normalize() {
    normalize(1.0,0.0);
  }

  /** Normalize values so that 0 becomes 0 and 'absSpan' becomes 1.0 */
  public void normalize(double absSpan) {
    normalize(absSpan,0.0);
  }

  /** Normalize values so that 'zero' becomes 0 and 'zero'+'absSpan' becomes 1.0 */
  public void normalize(double absSpan, double zero) {
    // A zero span leaves the values unchanged. Example: with absSpan 10 and zero 5, a value of 15
    // becomes 1.0.
    if (0.0!=absSpan) {
      Enumeration e = pcf_.elements();
      while (e.hasMoreElements()) {
        PCFPoint p=(PCFPoint) e.nextElement();
        p.setValue((p.getValue()-zero)/absSpan);
      }
    }
  }


  /**
    * Tab separated string version.
    */

  public String toStringOLD() {
    StringBuffer rc = new StringBuffer();
    rc.append("Time\t\tValue\n");
    Enumeration e = pcf_.elements();
    while (e.hasMoreElements()) {
      PCFPoint p=(PCFPoint) e.nextElement();
      if (dateIsPositiveInfinity(p.getStart())) {
        rc.append("+ve inf");
      } else if (dateIsNegativeInfinity(p.getStart())) {
        rc.append("-ve inf");
      } else {
        rc.append(""+p.getStart());
      }
      rc.append("\t\t"+p.getValue()+"\n");
    }
    return rc.toString();
  }



  /**
    * Return PCF as a string using ISO8601 representations for time points.
    * 
    * A PCF is composed of n pairs:
    * (v0 t1 v1 t2 v2 t3 v3..tn vn)
    * with times t1 to tn increasing w.r.t. time,
    * and with vi the value assumed by the PCF
    * during the interval between ti and ti+1,
    * including during the interval between t0 and t1.
    * Times in ISO8601 with millisecond resolution.
    *
    * @return PCF as a string using ISO8601 representations for time points
    */

  public String toString() {

    StringBuffer rc = new StringBuffer();
    rc.append("(");
    int n = getIntervalCount();
    for(int i=0; i<n; i++) {
      PCFPoint p = getPointAt(i);
      Date d = p.getStart();
      long t = d.getTime();
      String rep;
      // This keeps NegativeInfinity (0) and other small times numeric; the output matches the "(v0
      // t1 v1 ...)" syntax read by the string constructor.
      if(t < 1000000) rep = String.valueOf((int)t); // small times are written as plain milliseconds
      else rep = Convert.longToISODateMilliSec(t);
      if(i>0) {
	rc.append(" ");
	rc.append(rep).append(" ").append(p.getValue());
      } else rc.append(p.getValue());
    }
    rc.append(")");
    return rc.toString();
  }

  public String toStringCommas() {

    StringBuffer rc = new StringBuffer();
    int n = getIntervalCount();
    for(int i=0; i<n; i++) {
      PCFPoint p = getPointAt(i);
      rc.append(p.getStart());
      rc.append(",").append(p.getValue()).append("\n");
    }
    rc.append("\n");
    return rc.toString();
  }


  /**
    * Convenience method to determine if PCF start date = the positive
    * "infinity" start date.
    *
    * @param d  the date to test
    * @return   true if date is +ve infinity.
    **/

  public static boolean dateIsPositiveInfinity(Date d) {
    // Any date within two days (2*86400000 ms) of Long.MAX_VALUE counts as positive infinity.
    return Math.abs(d.getTime() - PositiveInfinity.getTime()) < 86400000L*2L;
  }


  /**
    * Convenience method to determine if PCF start date = the negative
    * "infinity" start date.
    *
    * @param d  the date to test
    * @return   true if date is -ve infinity.
    **/

  public static boolean dateIsNegativeInfinity(Date d) {
    return d.equals(NegativeInfinity);
  }


  /**
    * Filter out the areas same as the excluder pcf FROM
    * this pcf.  Exclude (remove) the regions of this PCF
    * where the excluder is true.
    *
    * @param excluder           PCF to aggregate filter by excluding
    */
  public void exclude(PCF excluder) {
    filter(excluder,true);
  }

  /**
    * Filter out the areas same as the excluder pcf FROM
    * this pcf. Exclude (remove) the regions of this PCF
    * where the excluder is true: and set the value for
    * those regions to the given value.
    *
    * @param excluder     PCF to aggregate filter by excluding
    * @param value        value to apply to the affected regions
    */
  public void exclude(PCF excluder, double value) {
    filter(excluder,true,value);
  }


  /**
    * Confine (exclude) this pcf BY the given confiner pcf.
    * (i.e. exclude all areas where the confiner is false).
    *
    * @param confiner     PCF to confine the intervals.
    */
  public void confine(PCF confiner) {
    filter(confiner,false);
  }

  /**
    * Confine (exclude) this pcf BY the given confiner pcf:
    * i.e. exclude all areas where the confiner is false,
    * and for these areas,
    * set the value to the given value
    *
    * @param confiner   the PCF to test against
    * @param value      value to use as the value in the affected regions.
    */
  public void confine(PCF confiner, double value) {
    filter(confiner,false,value);
  }

  /**
    * Filter out the areas of this pcf against the filterDef pcf.
    *
    * @param filterDef the PCF to filter by
    * @param exclude   if true then exclude the periods where the filterDef is true.
    * if false then exclude the periods where the filterDef is false.
    */
  private void filter(PCF filterDef, boolean exclude) {
    filter(filterDef,exclude,0.0);
  }


  /**
    * Filter out the areas of this pcf against the filterDef pcf.
    *
    * @param filterDef the PCF to filter by
    * @param exclude   if true then exclude the periods where the filterDef is true.
    * if false then exclude the periods where the filterDef is false.
    * @param setValue  value to use as the value in the affected regions.
    */
  private void filter(PCF filterDef, boolean exclude, double setValue) {
    boolean confine = !exclude;
    for (int i=0;i<filterDef.getIntervalCount();i++) {
      PCFInterval p = filterDef.getIntervalAt(i);
      // Only this PCF is modified, so iterating over filterDef's intervals stays stable.
      if (exclude && p.getValue()!=0.0 || confine && p.getValue()==0.0) {
        setInterval(p.getStart(),p.getEnd(),setValue);
      }
    }
  }

  /**
    * Add the other pcf to this pcf,
    * using setValue as the value of the interval in the
    * affected areas (where the other pcf is non-zero).
    *
    * @param other     the PCF to add
    * @param setValue  value to use as the setValue in the affected regions.
    */
  public void add(PCF other, double setValue) {
    for (int i=0;i<other.getIntervalCount();i++) {
      PCFInterval p = other.getIntervalAt(i);
      if (p.getValue()!=0.0) {
        setInterval(p.getStart(),p.getEnd(),setValue);
      }
    }
  }



  /**
    * Filter out all areas not above the given threshold,
    * (set to 0.0)
    *
    * @param threshold
    */
  public void filter(double threshold) {
    for (int i=0;i<getIntervalCount();i++) {
      PCFInterval p = getIntervalAt(i);
      if (p.getValue()<=threshold) {
        setInterval(p.getStart(),p.getEnd(),0.0);
      }
    }
  }

  /**
    * Clone this PCF.
    *
    * @return the clone
    */
  public Object clone() {
    // The copy starts from a fresh PCF and re-adds each interval, so it holds its own point list.
    PCF rc = new PCF();
    for (int i=0;i<getIntervalCount();i++) {
      PCFInterval p = (PCFInterval)getIntervalAt(i).clone();
      rc.addInterval(p);
    }
    return rc;
  }

  /**
    * Builds the PCF from an array of values, starting at begin and with 
    * intervals of minutesInterval minutes.
    * @param begin the date of the first entry
    * @param minutesInterval the interval in minutes between each successive entry
    * @param values an array containing the values at each interval
    * @param constraint the contraint that the values are compared with to determine if
    * a constraint has passed or failed
    * @param greaterThan set to true if we require the PCF to pass if the values are greater than
    * the constraint.  False for less than.
    */
  public void buildFromArrayConstraint(Date begin, int minutesInterval, double[] values, double constraint, boolean greaterThan) {
      int msecsInterval = 60000*minutesInterval;
      // All existing points are replaced; the first point is at begin rather than
      // NegativeInfinity, and an empty array leaves no points.
      pcf_ = new Vector();

      Date d = begin;
      
      for (int i=0; i<values.length; i++) {
          double value = values[i];
          PCFPoint point;
          if (greaterThan) {
              // Comparisons are strict, so a value equal to the constraint gives 0. Example: with
              // minutesInterval 10, points are 600000 ms apart.
              if (value>constraint)
                  point = new PCFPoint(d,1);
              else 
                  point = new PCFPoint(d,0);
          } else {
              if (value<constraint)
                  point = new PCFPoint(d,1);
              else 
                  point = new PCFPoint(d,0);
          }
          pcf_.add(point);
          d = new Date(d.getTime()+msecsInterval);
      }
  }

  /**
    * Builds the PCF from an array of values, starting at begin and with 
    * intervals of minutesInterval minutes.
    */
  public void buildFromArray(Date begin, int minutesInterval, double[] values) {
      int msecsInterval = 60000*minutesInterval;
      pcf_ = new Vector();

      Date d = begin;
      
      for (int i=0; i<values.length; i++) {
          double value = values[i];
          PCFPoint point = new PCFPoint(d,value);
          pcf_.add(point);
          d = new Date(d.getTime()+msecsInterval);
      }
  }

    /**
    * Returns the value of the PCF at startDate, or -1.0 if
    * no point starts at the date.
    */
    private double findValueAt(Date startDate) {
	// Loop through the pcf and find the PCFPoint whose
	// startDate is equal to startDate.
	
	Iterator iter = pcf_.iterator();
	
	while (iter.hasNext()) {
	    PCFPoint pcfPoint = (PCFPoint) iter.next();
	    long msecsDate = startDate.getTime();
	    long msecsPoint = pcfPoint.getStart().getTime();
	    
	    if (msecsDate==msecsPoint) return pcfPoint.getValue();
	}
	
	// -1.0 marks that no point starts at startDate; equals treats it as a mismatch.
	return -1.0;
    }

    public boolean equals2(PCF other) {
        // Requires the same number of points, identical start milliseconds, and values within
        // 0.001.
        double TOLERANCE = 0.001;

        int count = getIntervalCount();
        if(other.getIntervalCount() != count) return false;
        for(int i=0; i<count; i++) {
            PCFPoint myPoint = getPointAt(i);
            PCFPoint otherPoint = other.getPointAt(i);
            if(myPoint.getStart().getTime() != otherPoint.getStart().getTime()) return false;
            double myValue = myPoint.getValue();
            double otherValue = otherPoint.getValue();
            if(Math.abs(myValue-otherValue) > TOLERANCE) return false;
        }

        return true;
    }

    
    /**
     * Returns true if the parameter holds, within a tolerance, the same values
     * at every start date of this PCF.
     */
    public boolean equals(Object pcf) {
	PCF pcfObj = null;
	boolean result = true;
	
	if ((pcf instanceof PCF)) {
	    pcfObj = (PCF) pcf;
	} else {
	    result = false;
	    return result;
	}

	// Loop through this pcfs points and compare values of pcfObj with those of
	// this pcf.  If any one have dissimilar values at the corresponding startDates,
	// then they are not equal.
	
	for (int i=0; i<getIntervalCount(); i++) {
	    PCFPoint mypoint = getPointAt(i);
	    Date mydate = mypoint.getStart();
	    double myvalue = mypoint.getValue();

	    // Only this PCF's start dates are looked up in the other PCF, with a tolerance of 1e-4.
	    double othervalue = pcfObj.findValueAt(mydate);
	    
	    if (othervalue==-1.0) {
		result = false;
		return result;
	    } else if (Math.abs(othervalue-myvalue)>1e-4) {
		result = false;
		return result;
	    }
	}
	
        return result;
    }

    /**
     * The array holds the PCF's own point objects, so changing them changes this PCF.
     */
    public PCFPoint[] getPoints() {
        int count = pcf_.size();
        PCFPoint[] points = new PCFPoint[count];
        for(int i=0; i<count; i++) {
            PCFPoint p = getPointAt(i);
            points[i] = p;
        }
        return points;
    }
}
