package org.renvivel.dataorganiser;

import java.math.BigDecimal;
import java.util.Comparator;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.OCAFile;

/**
 * OCAFileComparator is a singleton and implementer of the Comparator interface.
 *   It allows the data-organiser to sort <code>OCAFile</code> Java objects, as required by
 *   <code>Arrays.sort()</code>, <code>Arrays.binarySearch()</code> and sorted sets.
 *   The order is defined first by OLAS-ID and second by the MJD-OBS value of the
 *   <code>OCAFile</code> object.
 */
class OCAFileComparator implements Comparator<OCAFile>
{
  /**
   * <p>logger
   */
  static final Logger logger = Logger.getLogger(OCAFileComparator.class);

  /**
   * <p>classLogName
   */
  private static final String classLogName = "OCAFileComparator";

  /**
   * <p>OCAFileComparator is a singleton - this is a singleton instance
   */
  private static final OCAFileComparator instance = new OCAFileComparator();

  /**
   * <p>accessor: instances are handled via the singleton pattern
   * <p>@return the singleton OCAFileComparator instance
   */
  static OCAFileComparator instance()
  {
    logger.trace(classLogName+"::instance()");
    return instance;
  } // static OCAFileComparator instance()


  /**
   * empty private constructor; instances are handled via the singleton pattern
   */
  private OCAFileComparator()
  {
    logger.trace(classLogName+"::"+classLogName+"()");
  } // private OCAFileComparator()

  /**
   * Compares its two arguments for order.  Returns a negative integer,
   *   zero or a positive integer as the first argument is less than,
   *   equal to or greater than the second.
   * If the OLAS IDs are equal and the MJD-OBS values cannot be read, the two
   *   <code>OCAFile</code> Java objects are considered to be 'equal'.
   * <p>@param file the first file
   * <p>@param other the second file
   * <p>@return a negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater than the second
   */
  @Override
  public int compare(final OCAFile file, final OCAFile other)
  {
    logger.trace(classLogName+"::compare()");
    final String fnOne = OCAFileWrappers.getValueString(file, "OLAS-ID");
    final String fnTwo = OCAFileWrappers.getValueString(other, "OLAS-ID");
    // OLAS IDs compare as strings; an undefined OLAS-ID becomes "" and sorts before all others.
    if (fnOne.compareTo(fnTwo) != 0)
    {
      // if the OLAS IDs differ, string-compare the two and return the value
      return fnOne.compareTo(fnTwo);
    } // if (fnOne.compareTo(fnTwo) != 0)
    else
    {
      // same OLAS ID: order by MJD-OBS
      final BigDecimal nbOne;
      final BigDecimal nbTwo;
      try
      {
        nbOne = file.getMjdObs();
        nbTwo = other.getMjdObs();
      } // try
      catch (Exception e)
      {
        return 0;
      }
      return nbOne.compareTo(nbTwo);
    } // else if (fnOne.compareTo(fnTwo) != 0)
  } // public int compare(OCAFile file, OCAFile other)

} // class OCAFileComparator
