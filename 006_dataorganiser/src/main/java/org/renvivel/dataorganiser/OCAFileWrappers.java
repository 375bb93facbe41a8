package org.renvivel.dataorganiser;

import java.io.File;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.UndefinedFITSValue;
import org.renvivel.oca.fits.UntypedFITSValue;

/**
 * <p>OCAFileWrappers is a collection of high-level methods built to simplify
 *   OCA library client code.  Its methods are package-private
 *   (default encapsulation) to be used by the components
 *   contained in this package.
 */
public class OCAFileWrappers
{
  /**
   * <p>logger
   */
  static final Logger logger = Logger.getLogger(OCAFileWrappers.class);

  /**
   * <p>classLogName
   */
  private static final String classLogName = "OCAFileWrappers";

  /**
   * <p>@param file OCAFile to query
   * <p>@param keyword keyword of keyword,value pair to be fetched
   * <p>@return the value associated to the keyword from the given OCAFile as a string, or an empty string if the value is undefined or untyped
   * <p>@throws NullPointerException if file or keyword is null
   */
  static String getValueString(final OCAFile file, final String keyword) throws NullPointerException
  {
    logger.trace(classLogName+"::getValueString()");
    final Object obj = getValueObject(file, keyword);
    if ( (obj instanceof UndefinedFITSValue)||
         (obj instanceof UntypedFITSValue) )
    {
      // Undefined and untyped values both map to "", so callers cannot tell a missing keyword from
      // an empty value.
      return "";
    }
    else
    {
      return obj.toString();
    }
  } // static String getValueString(final OCAFile file, final String keyword)

  /**
   * <p>@param file OCAFile to query
   * <p>@param keyword keyword of keyword,value pair to be fetched
   * <p>@return the value associated to the keyword from the given OCAFile, looked up in its cards and then its meta cards,
   *   or an UndefinedFITSValue if neither holds it
   * <p>@throws NullPointerException if file or keyword is null
   */
  static Object getValueObject(final OCAFile file, final String keyword) throws NullPointerException
  {
    logger.trace(classLogName+"::getValueObject()");
    if ((file == null) || (keyword == null))
    {
      final String errorFatal =
            classLogName+"::getValueObject() - file ["+file+"] and keyword ["+keyword+"] must not be null.";
      logger.fatal(errorFatal);
      throw new NullPointerException(errorFatal);
    } // if ((file == null)||(keyword == null))
    // retrieve the mapped object from the cards of the OCAFile
    Object obj = file.getCards().get(keyword);
    if (obj == null)
    {
      // Ordinary cards take precedence; meta cards are searched only when a keyword is absent from
      // them.
      obj = file.getMetaCards().get(keyword);
    }
    if (obj == null)
    {
      // Never returns null, so callers may call equals or toString on the result without a null
      // check.
      obj = new UndefinedFITSValue();
    } // if (obj == null)
    return obj;
  } // static Object getValueObject(final OCAFile file, final String keyword)

  /**
   * <p>@param file OCAFile to query
   * <p>@param keyword keyword of keyword,value pair to be fetched
   * <p>@param valueClass class of value object or array to be fetched
   * <p>@return the value of type valueClass associated to the keyword from the given OCAFile or a null reference if it does not have
   *   the desired type
   * <p>@throws NullPointerException if valueClass is null
   */
  static <T> T getTypedValueObject(final OCAFile file, final String keyword, final Class<T> valueClass) throws NullPointerException
  {
    logger.trace(classLogName+"::getTypedValueObject()");
    if (valueClass == null)
    {
      final String errorFatal =
            classLogName+"::getTypedValueObject() - valueType ["+valueClass+"] must not be null.";
      logger.fatal(errorFatal);
      throw new NullPointerException(errorFatal);
    } // if (valueClass == null)
    final Object valueObject = getValueObject(file, keyword);
    // A missing keyword yields an UndefinedFITSValue, which fails this test unless that class is
    // asked for, so the result is then null.
    if (!valueClass.isInstance(valueObject))
    {
      return null;
    } // if (!valueClass.isInstance(valueObject))
    else
    {
      return valueClass.cast(valueObject);
    } // else if (!valueClass.isInstance(valueObject))
  } // static <T> T getTypedValueObject(final OCAFile file, final String keyword, final Class<T> valueClass)

  /**
   * <p>returns the name of the file, with its directory stripped off
   * <p>@param file file to query
   * <p>@param keyword keyword of keyword,value pair holding the file path
   * <p>@return name of the file with its directory stripped off as a string
   * <p>@see #getValueString(OCAFile, String)
   * <p>@see java.io.File#getName()
   */
  static String getLeafFilename(final OCAFile file, final String keyword) throws NullPointerException
  {
    logger.trace(classLogName+"::getLeafFilename()");
    // An undefined keyword gives "" and so an empty leaf name.
    return (new File(getValueString(file, keyword))).getName();
  } // static String getLeafFilename(final OCAFile file, final String keyword)

} // public class OCAFileWrappers
