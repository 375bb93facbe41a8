package org.renvivel.dataorganiser;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.TypedHeaderCard;

/**
 * FrameSelector defines the raw file filter for a single instrument.
 *   Structurally, it encapsulates an arbitrary number (zero or more) of typed
 *   FITS header cards.  If the number is zero, it is the null FrameSelector,
 *   which selects no frame.  Otherwise a frame is selected only if it matches
 *   the value of every criterion.
 */

class FrameSelector
{
  /**
   * <p>logger
   */
  static final Logger logger = Logger.getLogger(FrameSelector.class);

  /**
   * <p>classLogName
   */
  private static final String classLogName = "FrameSelector";

  /**
   * <p>the instrument name to which the frame-selection criteria apply
   */
  private final String instrumentName;

  /**
   * <p>the header card criteria by which raw files may be selected
   */
  private final TypedHeaderCard[] criterionArray;

  /**
   * <p>constructor for a FrameSelector object (also the null FrameSelector when criteria has zero size)
   * <p>@param instrumentName the instrument name to which the selection criteria apply
   * <p>@param criteria array of header cards which define the frame-selection criteria
   * <p>@throws IllegalArgumentException if a criterion is of type 1 or 2, i.e. does not define a value to select for
   * <p>@throws NullPointerException if the instrument name or criteria are null
   */
  FrameSelector(final String instrumentName, final TypedHeaderCard[] criteria)
                  throws IllegalArgumentException, NullPointerException
  {
    logger.trace(classLogName+"::"+classLogName+"()");
    if ((instrumentName == null)||(criteria == null))
    {
      final String errorFatal =
                      classLogName+"::"+classLogName+"()"
                     +" - instrumentName ["+instrumentName+"] and criteria"+((criteria == null) ? " [null]" : "")
                     +" must not be null.";
      logger.fatal(errorFatal);
      throw new NullPointerException(errorFatal);
    } // if ((instrumentName == null)||(criteria == null))
    for (int i = 0; i < criteria.length; i++)
    {
      // Types 1 and 2 carry no value to compare against, so such a criterion could never match.
      if ((criteria[i].getType() == 1)||(criteria[i].getType() == 2))
      {
        final String errorFatal =
                        classLogName+"::"+classLogName+"()"
                       +" - criterion "+(i+1)+" ["+criteria[i].getKey(0)+"] of "+criteria.length
                       +" does not define a value to select for.";
        logger.fatal(errorFatal);
        throw new IllegalArgumentException(errorFatal);
      } // if ((criteria[i].getType() == 1)||(criteria[i].getType() == 2))
    } // for (int i = 0; i < criteria.length; i++)
    this.instrumentName = instrumentName;
    // The array is kept as passed, not copied; changes the caller makes later alter the selection.
    this.criterionArray = criteria;
  } // FrameSelector(final String instrumentName, final TypedHeaderCard[] criteria)

  /**
   * <p>@return the instrument name to which the frame-selection criteria apply
   */
  String getInstrumentName()
  {
    logger.trace(classLogName+"::getInstrumentName()");
    return instrumentName;
  } // String getInstrumentName()

  /**
   * <p>was the criteria array specified to be of size zero?
   * <p>@return true only if this is the null FrameSelector
   */
  boolean isNullFrameSelector()
  {
    logger.trace(classLogName+"::isNullFrameSelector()");
    return (criterionArray.length == 0);
  } // boolean isNullFrameSelector()

  /**
   * <p>does this FrameSelector select for the OCAFile given as argument?
   * <p>@param frame the raw file to test with the frame-selection criteria
   * <p>@return true only if the frame should be selected
   */
  boolean selects(final OCAFile frame) throws NullPointerException
  {
    logger.trace(classLogName+"::selects()");
    if (frame == null)
    {
      final String errorFatal =
                      classLogName+"::selects()"
                     +" - frame must not be null.";
      logger.fatal(errorFatal);
      throw new NullPointerException(errorFatal);
    } // if (frame == null)
    Object frameKeywordValue = null;
    final String filename = OCAFileWrappers.getLeafFilename(frame, "LINKNAME");
    // Zero criteria selects nothing, whereas an all-criteria loop over an empty array would select
    // everything.
    if (isNullFrameSelector())
    {
      logger.debug(classLogName+"::selects()"
                  +" - this is the null FrameSelector. "
                  +"Frame '"+filename+"' not selected.");
      return false;
    } // if (isNullFrameSelector())
    for (int i = 0; i < criterionArray.length; i++)
    {
      frameKeywordValue = OCAFileWrappers.getValueObject(frame, criterionArray[i].getKey(0));
      // Each value is compared with equals, so the value types must match as well: a missing
      // keyword gives an UndefinedFITSValue and never equals a criterion value.
      if (!(frameKeywordValue.equals(criterionArray[i].getValueObject())))
      {
        logger.debug(classLogName+"::selects() - frame '"+filename+"'"
                    +" does not match the specified value for keyword '"+criterionArray[i].getKey(0)+"'"
                    +" [specified: "+criterionArray[i].getValueObject()+"]"
                    +"[actual: "+frameKeywordValue+"]. Frame not selected.");
        return false;
      } // if (!(frameKeywordValue.equals(criterionArray[i].getValueObject()))
    } // for (int i = 0; i < criterionArray.length; i++)
    logger.debug(classLogName+"::selects() - frame '"+filename+"' selected.");
    return true;
  } // boolean selects(final OCAFile frame)

} // class FrameSelector
