package org.renvivel.ohs.core.utilities;

/**
 * Range of occurrences, as given by the XML Schema 'minOccurs' and
 * 'maxOccurs' attributes. The single characters '*' (zero or more) and
 * '+' (one or more) are also accepted.
 */
public class Cardinality extends Range
{
  
  /** Default constructor: (0, Integer.MAX_VALUE). */
  public Cardinality()
  {
    super(0, Integer.MAX_VALUE);
    // Cardinality(String) relies on this default: an empty or null string yields (0, MAX_VALUE).
    absLower = 0;
  }
  
  /**
   * Creates a cardinality with the given limits; the lower limit
   * must not be negative.
   */
  public Cardinality(int lower, int upper)
  {
    super(lower, upper);
    
    if (lower < 0)
	  throw new RuntimeException("negative lower limit");
  }
  
  /**
   * Parses String specifications from an XML schema document,
   * like "1", "2", "*", "+", "0..", "1..4" etc.
   */
  public Cardinality(String range)
  {
    this();
    int l; // length
    
    if (range == null || (l = range.length()) == 0)
      return;
    
    if (l == 1)
	{
      final char c = range.charAt(0);
	  if (c == '*')
	    {lower = 0; return;}
	  if (c == '+')
	    {lower = 1; return;}
	}
    
    try
	{
	  // A plain number means an exact count, e.g. "2" gives (2, 2).
	  upper = Integer.parseInt(range);
      // Reached only when parsing succeeds; for "1..4" parseInt fails first and the range branch
      // handles it.
      lower = upper;
      return;
	}
    catch (NumberFormatException e) {}
	
    int s;
    try
	{
      if ((s = range.indexOf("..")) != -1)
		{
	      // "..4" gives lower Integer.MIN_VALUE, a negative lower limit that the int constructor
	      // would reject.
	      final String tmp1 = range.substring(0, s); // lower limit, empty for Integer.MIN_VALUE
          final int l1 = tmp1.length();
          if (l1 > 0)
			lower = Integer.parseInt(tmp1);
		  else
			lower = Integer.MIN_VALUE;
          
	      final String tmp2 = range.substring(s+2); // upper limit, empty for Integer.MAX_VALUE
          final int l2 = tmp2.length();
          if (l2 > 0)
			upper = Integer.parseInt(tmp2);
		  else
			upper = Integer.MAX_VALUE;
          
          // ".." alone holds no limit and is rejected.
          if (l1 == 0 && l2 == 0)
            throw new RuntimeException("unrecognized input: '"+range+"'");
          
          checkLowerUpper();
          return;
		}
	}
    catch (NumberFormatException e) {}
    
    throw new RuntimeException("unrecognized input: '"+range+"'");
  }
}
