package org.renvivel.ohs.dfs;

import gnu.regexp.RE;
import gnu.regexp.REException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.utilities.Convert;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.Paramfile;

/**
 * This is the Java class that represents OT object
 * composition property "Targets". It is stored as a
 * file with the file type extent of "tp".
 *
 * It is a Business Object
 */
public class Target 
    extends BusinessObject
{

    /**
     * Logger for this class.
     */

    private static Category stdlog_ = Category.getInstance(cachedTargetClass = classForName("[Lorg.renvivel.ohs.dfs.Target;", false) );


    /**
     * The maximum allowed value of the Right Ascension in milliseconds.
     * <p>
     * <b>Warning:</b> the unit of the Right Ascension is milliseconds,
     *           i.e. <b>1/1000</b> of a second !!
     */
    protected static final int MAX_MILLISECS_RA = 24*60*(60*1000);

    /**
     * The minimum allowed value of the Right Ascension in milliseconds.
     * <p>
     * <b>Warning:</b> the unit of the Right Ascension is milliseconds,
     *           i.e. <b>1/1000</b> of a second !!
     */
    protected static final int MIN_MILLISECS_RA = 0;

    /**
     * The maximum allowed value of the Declination in milliseconds.
     * <p>
     * <b>Warning:</b> the unit of the Declination is milliseconds,
     *           i.e. <b>1/1000</b> of a second !!
     */
    protected static final int MAX_MILLISECS_DEC = 90*60*(60*1000);

    /**
     * The minimum allowed value of the Declination in milliseconds.
     * <p>
     * <b>Warning:</b> the unit of the Declination is milliseconds,
     *           i.e. <b>1/1000</b> of second !!
     */
    protected static final int MIN_MILLISECS_DEC = -(90*60*(60*1000));

    /**
     * The maximum allowed value of the Proper Motion RA.
     */
    protected static final float MAX_PROP_RA = (float) 99999.99;

    /**
     * The minimum allowed value of the Proper Motion RA.
     */
    protected static final float MIN_PROP_RA = (float) -99999.99;

    /**
     * The maximum allowed value of the Proper Motion Declination.
     */
    protected static final float MAX_PROP_DEC = (float) 99999.99;

    /**
     * The minimum allowed value of the Proper Motion Declination.
     */
    protected static final float MIN_PROP_DEC = (float) -99999.99;

    /**
     * The maximum allowed value of the offset RA.
     */
    protected static final float MAX_DIFF_RA = (float) 99999.99;

    /**
     * The minimum allowed value of the offset RA.
     */
    protected static final float MIN_DIFF_RA = (float) -99999.99;

    /**
     * The maximum allowed value of the offset DEC.
     */
    protected static final float MAX_DIFF_DEC = (float) 99999.99;

    /**
     * The minimum allowed value of the offset DEC.
     */
    protected static final float MIN_DIFF_DEC = (float) -99999.99;

    /**
     * The minimum length of the Equinox string.
     */
    protected static final int MIN_EQUINOX = 4;

    /**
     * Id for Serialisation.
     */
    static final long serialVersionUID = -7526074509242805287L;


     /**
      * Holds the choices offered for the object class. Element 0 is the fallback that
      * setObjectClass stores when no other entry matches, so the array must never be empty.
      * initialiseBusinessObjects replaces the whole array with the entries read from the file.
      */
     public static String[] objectClassValues_ = {
       "Unknown"
     };

     /**
      * Kept parallel to objectClassValues_ by initialiseBusinessObjects, which fills both arrays
      * from the same file lines. Until that runs, this array is empty while the values array holds
      * one entry.
      */
     public static String[] objectClassTooltips_ = {
     };



     /**
     * The Right Ascension in milliseconds.
     * <p>
     * <b>Warning:</b> the unit of the Right Ascension is milliseconds,
     *           i.e. <b>1/1000</b> of a second !!
     */
    private int ra_;

    /**
     * The Declination in milliseconds.
     * <p>
     * <b>Warning:</b> the unit of the Declination is milliseconds,
     *           i.e. <b>1/1000</b> of a second !!
     */
    private int dec_;

    /**
     * Epoch of observations.
     */
    private float epoch_;

    /**
     * Not to be used.
     */
     private transient PafFile paramPaf_;

    /**
     * Equinox is a undefined length string the first character
     * of which may be a letter B or J.
     */
    private String equinox_;
    /**
     * Proper motion values are kept rounded to two decimal places by their setters. readObject
     * clamps them to plus or minus 99999.99.
     */
    private float propRA_;
    private float propDec_;

    /**
     * The offset RA relative the field centre position.
     */
    private float diffRA_;

    /**
     * The offset Dec relative the field centre position.
     */
    private float diffDec_;

    /**
     * The class assigned by the observer to categorise
     * what they regard as the major class of this object.
     */
    private String objectClass_;

    /**
     * The magnitude of the specified object.
     */
    private float mag_;

    /**
     * The color of the specified object.
     */
    private float color_;

    /**
     * The comments any remarks made by a user about the Target.
     */
    private String userComments_;

    /**
     * Filled as a side effect of initialising stdlog_. It holds the Target class, which
     * classForName takes from the component type of the Target array type.
     */
    static Class cachedTargetClass;


  /**
   * Initializes this Target with the parameters found
   * in the <code>Paramfile</code> of the
   * supplied <code>ParamFileParameter</code>.
   *
   * @param ppr a <code>ParamFileParameter</code> containing
   *            the Paramfile to parse the message from.
   * @exception IllegalArgumentException if a format exception is caught.
   */

  public void updateFromParamFileParameter(ParamFileParameter ppr)
    throws IllegalArgumentException
  {
				// If the value of this parameter
				// is NODEFAULT then no Paramfile exists
    if (!ppr.getValue().equals("NODEFAULT"))
      updateFromParamfile( ppr.getParamfile() );

  }


  /**
   * Takes the value in milliseconds. The range is not checked here; verify reports an out of range
   * value, and readObject clamps a deserialised value to 0 .. 86,400,000.
   */
  public void setRA(int ra)
  {
    ra_ = ra;

    firePropertyChangeEvent();
  }


  /**
   * get Right Ascension (RA)
   * <p>
   * <b>Warning:</b> the unit of the Right Ascension is milliseconds,
   *           i.e. <b>1/1000</b> of a second !!
   */
  public int getRA()
  {

    return ra_;
  }



  /**
   * Takes the value in milliseconds, with no range check here. 90 degrees is 90*60*60*1000 =
   * 324,000,000, and readObject clamps to plus or minus that value.
   */
  public void setDeclination(int dec)
  {
    dec_ = dec;

    firePropertyChangeEvent();
  }


  /**
   * get Declination
   * <p>
   * <b>Warning:</b> the unit of the Declination is milliseconds,
   *           i.e. <b>1/1000</b> of a second !!
   */
  public int getDeclination()
  {
    return dec_;
  }



  public void setEpoch(float epoch)
  {
    epoch_ = epoch;

    firePropertyChangeEvent();
  }


  public float getEpoch()
  {
    return epoch_;
  }


  /**
   * Set Equinox.
   * See the P2PP for a description of this field.
   *
   * @param equinox the new equinox.
   */
  public void setEquinox(String equinox)
  {
    equinox_ = equinox;

    firePropertyChangeEvent();
  }



  /**
   * Get the Equinox.
   * See the P2PP for a description of this field.
   *
   * @return      value of Equinox.
   */
  public String getEquinox()
  {
    return equinox_;
  }


  /**
   * Set Proper Motion Declination rounded to the nearest 2 decimal places.
   * See the P2PP documentation for a description of this field.
   * <p>
   *
   * @param newValue the new Proper Motion Declination.
   */

  public void setProperDeclination(float newValue)

  {
    // Round to the nearest 2 decimal places and set the value.

    propDec_ = Math.round(newValue * 100) / (float)100.0;

    firePropertyChangeEvent();
  }


  /**
   * Returns Declination Proper Motion
   *
   * @return the Proper Declination Proper Motion.
   */
  public float getProperDeclination()
  {
    return propDec_;
  }


  /**
   * Set Proper Motion Right Ascension rounded to the nearest 2 decimal places.
   * See the P2PP documentation for a description of this field.
   * <p>
   *
   * @param newValue the new Proper Motion of the R.A..
   */
  public void setPropRA(float newValue)
  {
    // Round to the nearest 2 decimal places and set the value.

    propRA_ = Math.round(newValue * 100) / (float)100.0;

    firePropertyChangeEvent();
  }


  /**
   * Returns R.A. Proper Motion.
   *
   * @return the R.A. Proper Motion.
   */
  public float getPropRA()
  {
    return propRA_;
  }


  /**
   * Set the RA relative to the reference RA in arcsec.
   * See the P2PP documentation for a description of this field.
   * <p>
   *
   * @param value the new relative RA.
   */

  public void setDiffRA(float value)
  {
    // Set the value to 2 decimal places.

    diffRA_ = Math.round(value * 100) / (float)100.0;

    firePropertyChangeEvent();
  }


  /**
   * Returns the RA relative to the reference RA in arcsec.
   *
   * @return the relative RA in arcsec.
   */
  public float getDiffRA()
  {
    return diffRA_;
  }


  /**
   * Set the Dec relative to the reference RA in arcsec.
   * See the P2PP documentation for a description of this field.
   * <p>
   *
   * @param value - the new relative Dec.
   */
  public void setDiffDec(float value)
  {
    // Set the value to 2 decimal places.

    diffDec_ = Math.round(value * 100) / (float)100.0;

    firePropertyChangeEvent();
  }


  /**
   * Returns the Dec relative to the reference RA in arcsec.
   *
   * @return the relative Dec in arcsec.
   */
  public float getDiffDec()
  {
    return diffDec_;
  }


  /**
   * Set Users Comments.
   * See the P2PP documentation for a description of this field.
   * <p>
   *
   * @param comments the new comments.
   */
  public void setUserComments(String comments)
  {
    userComments_ = comments;

    firePropertyChangeEvent();
  }


  /**
   * Returns the user comments.
   *
   * @return      value of userComments_.
   */
  public String getUserComments()
  {
    return userComments_;
  }


  /**
   * Set the magnitude of the Target.
   * See the P2PP documentation for a description of this field.
   * <p>
   *
   * @param mag the new magnitude.
   */
  public void setMag(float mag)
  {
    mag_ = mag;

    firePropertyChangeEvent();
  }


  /**
   * Returns the magnitude of the Target.
   *
   * @return      The value of Mag.
   */
  public float getMag()
  {
    return mag_;
  }


  /**
   * Set the colour of the Target.
   * See the P2PP documentation for a description of this field.
   * <p>
   *
   * @param color the new colour.
   */
  public void setColor(float color)
  {
    color_ = color;

    firePropertyChangeEvent();
  }



  /**
   * Returns the colour of the Target.
   *
   * @return      The value of the Colour.
   */
  public float getColor()
  {
    return color_;
  }


  /**
   * This setter method sets the value of the
   * array indicating the allowed valued of this
   * instance much like an enumerated type might.
   * <p>
   *
   * @param desc The new value of the array of
   *                   values that may be set
   *                   as objectClass.
   */
  public static void setObjectClassValues(String[] desc)
  {
    objectClassValues_ = desc;
  }


  /**
   * Returns the array of valid values for objectClass.
   * <p>
   * @return an <code>String  []</code> value
   */
  public static String[] getObjectClassValues()
  {
    return objectClassValues_;

  }


  /**
   * This setter method sets the value of the
   * array for the tooltips shown in the GUI.
   *
   *
   * @param desc The new value of the array of
   *                   tooltips to show in any GUI.
   */
  public static void setObjectClassTooltips(String[] desc)
  {
    objectClassTooltips_ = desc;
  }


  /**
   * Returns the array of tooltips for the objectClass property.
   *
   * @return an <code>String[]</code> value
   */
  public static String[] getObjectClassTooltips()
  {
    return objectClassTooltips_;

  }


  /**
   * Set the type of object.
   * To put the object class into standard format.
   *
   *
   * @param objectClass the new type of object.
   */
  public void setObjectClass(String objectClass)
  {
    // Because element 0 is read first, an empty values array would throw
    // ArrayIndexOutOfBoundsException here.
    String[]    validOptions    = getObjectClassValues();
    String      newSelection    = validOptions[0];
    stdlog_.debug("setObjectClass: newValue: '"+objectClass+'\'');

    if (objectClass != null)
      {
	// The search starts at 1, so element 0 is never matched and is only reached as the fallback. A
	// null or unknown input also falls back to it.
	for (int i=1; i<validOptions.length; i++)
	  {
	    // Compare ignoring leading and trailing blanks.

	    if ( validOptions[i].trim().equals(objectClass.trim()))
	      {
		// Stores the listed entry itself, with its padding, rather than the trimmed input. For
		// example " Star " matches the entry "Star                " and the 20-character entry is
		// stored.
		newSelection = validOptions[i];
		break;
	      }
	  }
      }


    objectClass_ = newSelection;

    firePropertyChangeEvent();
  }




  /**
   * Returns the type of object.
   *
   * @return name of the object being looked at.
   */
  public String getObjectClass()
  {
    return objectClass_;
  }


  /**
   * Return the display name of this class.
   *
   * @return the display name.
   */
  public static String getDisplayName()
  {
    return "Target";
  }





  /**
   * Returns the suffix for this object (as used in the filename).
   *
   * @return the suffix for this object.
   */
  public static String getSuffix()
  {
    return "tp";
  }






  /**
   * Method called by the serialisation system during
   * the deserialisation of this instance. After
   * reading the object from the stream checks the upper and
   * lower limits of the variables for out of range
   * i.e. due to change in the class definition
   * between writing and reading.
   * <p>
   *
   * @param inp java.io.ObjectInputStream
   * @exception IOException if an error occured obtaining the data.
   */
  private final void readObject(ObjectInputStream inp)
    throws IOException, ClassNotFoundException

  {
				// Read the object
				// from the stream.
    inp.defaultReadObject();

				// Adjust out of bound variables


    if (ra_ > MAX_MILLISECS_RA)
      ra_ = MAX_MILLISECS_RA;

    // The maximum is tested before the minimum. Because the limits do not overlap, each value ends
    // up clamped to within [min, max].
    if (ra_ < MIN_MILLISECS_RA)
      ra_ = MIN_MILLISECS_RA;

    if (dec_ > MAX_MILLISECS_DEC)
      dec_ = MAX_MILLISECS_DEC;

    if (dec_ < MIN_MILLISECS_DEC)
      dec_ = MIN_MILLISECS_DEC;

    // Float comparison against the float limits. A NaN passes both tests unchanged.
    if (propRA_ > MAX_PROP_RA)
      propRA_ = MAX_PROP_RA;

    if (propRA_ < MIN_PROP_RA)
      propRA_ = MIN_PROP_RA;

    if (propDec_ > MAX_PROP_DEC)
      propDec_ = MAX_PROP_DEC;

    if (propDec_ < MIN_PROP_DEC)
      propDec_ = MIN_PROP_DEC;


    if (diffRA_ > MAX_DIFF_RA)
      diffRA_ = MAX_DIFF_RA;

    if (diffRA_ < MIN_DIFF_RA)
      diffRA_ = MIN_DIFF_RA;

    if (diffDec_ > MAX_DIFF_DEC)
      diffDec_ = MAX_DIFF_DEC;

    if (diffDec_ < MIN_DIFF_DEC)
      diffDec_ = MIN_DIFF_DEC;


  }



  /**
   * Verifies the target field as set in the GUI.
   * <P>
   * The following tests are made :
   * <OL>
   * <LI>Equinox is at least four characters in the format Bxxxx.xx, Jxxxx.xx or xxxx.xx where x is 0-9
   * <LI>RA is valid according to <code>Convert.isValidRA</code>
   * <LI>DEC is valid according to <code>Convert.isValidDec</code>
   * <LI>PROPRA is in range -99999.99 to 99999.99
   * <LI>PROPDEC is in range -99999.99 to 99999.99
   * <LI>DIFF RA is in range -99999.99 to 99999.99
   * <LI>DIFF DEC is in range -99999.99 to 99999.99
   * </OL>
   *
   * @return A String with the appropriate error
   *         message if any that should be alerted to the
   *         user via a dialog box or equivalent.
   *         Returned empty string for OK.
   */
  public String verify()
  {
    RE             pattern = null;
    StringBuffer message = new StringBuffer();

				// String to check the Equinox against
    String equinoxTest = "(([BJ])?\\d{0,2}\\d{0,2}(\\.\\d{0,2})?)?";


				// A test pattern for the equinox.
    try
    {
      pattern = new RE( equinoxTest );
    }
    catch (REException rexc)
    {
      stdlog_.debug("CLASS Target - verify(equinox): Autsch!!!!! "+
		    rexc.getMessage() );
    }
				// Must exactly match the pattern above
    if ( (pattern.isMatch(equinox_) == false ) || (equinox_.length() < MIN_EQUINOX))
    {
      message.append("The equinox must be at a minimum a\n"+
		     "four digit whole number with the"+
		     "optional leading letter B or J.\n"+
		     "An optional decimal point with a maximum of two digits is also allowed.\n");
    }

    if ( ! Convert.isValidRA(ra_) )
      message.append("The value of Right Ascension is out of range.\n");

    if ( ! Convert.isValidDec(dec_) )
      message.append("The value of Declination is out of range.\n");

    // The range checks use the same limits as readObject. They can only fire on values set after
    // deserialisation, because readObject has already clamped deserialised values.
    if ( (propRA_ > MAX_PROP_RA)  || (propRA_ < MIN_PROP_RA) )
      message.append("The value of Proper Motion RA is out of range.\n" +
		     "It must be between -99999.99 and 99999.99.\n");

    if ( (propDec_ > MAX_PROP_DEC)  || (propDec_ < MIN_PROP_DEC) )
      message.append("The value of Proper Motion DEC is out of range.\n" +
		     "It must be between 99999.99 and -99999.99.\n");


    if ( (diffRA_ > MAX_DIFF_RA)  || (diffRA_ < MIN_DIFF_RA) )
      message.append("The value of Diff RA is out of range.\n" +
		     "It must  be between" +
		     "-99999.99 and 99999.99.\n");


    if ( (diffDec_ > MAX_DIFF_DEC)  || (diffDec_ < MIN_DIFF_DEC) )
      message.append("The value of Diff DEC is out of range.\n" +
		     "It must  be between" +
		     "-99999.99and 99999.99.\n");


    // An empty string means every check passed. Several messages can be returned together, one
    // after another.
    return ( message.toString() );


  } // verify()




  /**
   * Verifies the values of this BO as entered in
   * the GUI OB display/editor.
   *
   * @return A String with the appropriate error
   *         message if any that should be alerted to the
   *         user via a dialog box or equivalent.
   *         Returned empty string for OK.
   */
  public String verifyBO()
  {
    return verify();
  } // verifyBO




  /**
   * Accept a visitor as part of the visitor design pattern.
   */
  public Object accept(BusinessVisitor visitor, Object arg)
  {
    return visitor.visit(this, arg);
  } // accept()




  /**
   * Initializes this target with the supplied <code>Paramfile</code>.
   * <p>
   * Parameters that are missing from the Paramfile are left
   * unchanged. A format error in the RA or Declination is
   * rethrown after all other parameters have been processed.
   *
   * @param param a <code>Paramfile</code> value to use.
   * @exception IllegalArgumentException if erroneous parameters found in message.
   */
  public void updateFromParamfile(Paramfile param)
    throws IllegalArgumentException
  {
    IllegalArgumentException    errorExc = null;

    String  propertyValue = "";

    // Events are held back while the fields are updated, so that listeners see one change at the
    // end instead of one per setter call.
    suspendPropertyChangeEvents();
    try {


    // Update the Right Ascension.

    propertyValue = OHSConfig.getInstance().evalPropertyFromParamfile(
                                "TARGET.RA.PARAM", param).trim();

    // An empty value, whether missing or all blanks after trimming, leaves the RA unchanged.
    if (propertyValue.length() > 0)
    {
      boolean gotError  = false;
      int     raMillis  = 0;

      try
      {
        raMillis = Convert.HHMMSSToMilliarcsec(propertyValue);
      }
      catch (IllegalArgumentException exc)
      {
        // The exception is kept rather than thrown, so the remaining parameters are still applied.
        // If both RA and Dec fail, only the Dec exception is rethrown at the end.
        errorExc = exc;
        gotError = true;
      }
      if (gotError == false)
        setRA(raMillis);
    }


    // Update the Declination.

    propertyValue = OHSConfig.getInstance().evalPropertyFromParamfile(
                                "TARGET.DEC.PARAM", param).trim();

    if (propertyValue.length() > 0)
    {
      boolean  gotError   = false;
      int      decMillis  = 0;

      try
      {
        decMillis = Convert.DDMMSSToMilliarcsec(propertyValue);
      }
      catch (IllegalArgumentException exc)
      {
        errorExc = exc;
        gotError = true;
      }

      if (gotError == false)
        setDeclination(decMillis);
    }


    // Update the Epoch.

    propertyValue = OHSConfig.getInstance().evalPropertyFromParamfile(
                                "TARGET.EPOCH.PARAM", param).trim();

    if (propertyValue.length() > 0)
    {
      // The epoch is cut down to maxLen - 1 = 5 characters. For example "2000.123" becomes
      // "2000.". The cut is made before parsing.
      int  maxLen    = 6;

      // Crop the value to fit in field length.
      if (propertyValue.length() > maxLen)
        propertyValue = propertyValue.substring(0, maxLen - 1);
      // A non-numeric value throws NumberFormatException, which is an IllegalArgumentException. It
      // is thrown immediately, so the properties after this one are skipped.
      setEpoch( (new Float(propertyValue)).floatValue() );
    }


    // Update the Equinox.

    propertyValue = OHSConfig.getInstance().evalPropertyFromParamfile(
                                "TARGET.EQUINOX.PARAM", param).trim();

    if (propertyValue.length() > 0)
    {
      // An equinox longer than 8 characters is cut to 7. For example "J2000.123" becomes
      // "J2000.1".
      int  maxLen    = 8;

      // Crop the value to fit in field length.
      if (propertyValue.length() > maxLen)
        propertyValue = propertyValue.substring(0, maxLen - 1);
      setEquinox(propertyValue);
    }


    // Update the Proper Motion RA.

    propertyValue = OHSConfig.getInstance().evalPropertyFromParamfile(
                                "TARGET.PROPRA.PARAM", param).trim();

    if (propertyValue.length() > 0)
      setPropRA( (new Float(propertyValue)).floatValue() );


    // Update the Proper Motion Declination.

    propertyValue = OHSConfig.getInstance().evalPropertyFromParamfile(
                                "TARGET.PROPDEC.PARAM", param).trim();

    if (propertyValue.length() > 0)
      setProperDeclination( (new Float(propertyValue)).floatValue() );


    // Update the Color.

    propertyValue = OHSConfig.getInstance().evalPropertyFromParamfile(
                                "TARGET.COLOR.PARAM", param).trim();

    if (propertyValue.length() > 0)
      setColor( (new Float(propertyValue)).floatValue() );


    // Update the Magnitude.

    propertyValue = OHSConfig.getInstance().evalPropertyFromParamfile(
                                "TARGET.MAG.PARAM", param).trim();

    if (propertyValue.length() > 0)
      setMag( (new Float(propertyValue)).floatValue() );


    // Update the Name.

    propertyValue = OHSConfig.getInstance().evalPropertyFromParamfile(
                                "TARGET.NAME.PARAM", param).trim();

    if (propertyValue.length() > 0)
      setName(propertyValue);

    // Events must be resumed before firing, so that the single summary event is delivered to
    // listeners.
    } finally {
      resumePropertyChangeEvents();
    }

    firePropertyChangeEvent();

    // The stored format error is thrown only after every other parameter has been applied and the
    // event has been fired.
    if (errorExc != null)
      throw errorExc;

  }




  /**
   * Initializes the types of object classes known to the OT.
   * <P>
   * It opens a data file bearing the name "objClass.dat"
   * stored in the configuration directory. The contents of
   * this file is parsed to find the keyword names, which the
   * user may select from in the GUI of Target, and their tooltips.
   * </P>
   * <p>
   * Only lines containing a ':' followed by more than 20 characters
   * and a quoted tooltip are used. After a read error the entries
   * read so far are kept; with none read, the error is thrown.
   * </p>
   * <p>
   * @exception IOException if the file cannot be read or closed.
   */
  public static void initialiseBusinessObjects()
    throws IOException
  {
    File     objectClassFile;

    // Setup the name and location of the data file.
    String     fname= "objClass.dat";
    objectClassFile = new File(AppConfig.getAppConfig().getConfigDir(), fname);


    // Get the contents of the file in a vector that may be
    // converted to an array of String values for the choices etc.
    Vector  objectClassVect    = new Vector();
    Vector  tooltipsVect       = new Vector();

    // The input stream of the file and buffered reader to use.
    BufferedReader inp = null;
    String line        = null;
    try
    {
      inp = new BufferedReader ( new FileReader(objectClassFile) );

      while( (line = inp.readLine()) != null )
      {
	// Search for the ':'
	int index = line.indexOf(':');
	if (index < 0)
	{
	  continue;
	}

	// line2 is not trimmed, so the 20-character keyword field starts directly after the ':'.
	String line2 = line.substring(index+1);
	// Skip blank lines and lines too short to hold the keyword field
	if	 ( (line2.trim()).length() == 0 || line2.length() <= 20 )
	{
	  continue;
	}

	// Reusing the index var. here.
	index = line2.indexOf('\"');
	// The tooltip runs from the first quote to the last quote. If there is only one quote, index
	// equals index2 and the tooltip is empty.
	int index2 = line2.lastIndexOf('\"');

	// No tooltip comment found
	if ( (index < 0) || (index2 < 0) )
	{
	  continue;
	}

	// Extract the key word and tooltip
	String obClass	 = line2.substring(0, 20);
	String tooltip	 = (index2 > index) ? line2.substring(index+1, index2) : "";
	objectClassVect.addElement(obClass);
	tooltipsVect.addElement(tooltip);

      } // End while

      }
      catch (IOException excp)
      {
	// Keep whatever entries were read before the error.
	if (objectClassVect.isEmpty())
	{
	  throw excp;
	}
      }

      // The reader is closed only on this path, after the catch. An exception other than
      // IOException would skip the close.
      if (inp != null) inp.close();

      // Keep the current choices when the file supplied none.
      if (objectClassVect.isEmpty()) return;

      // Copy into arrays to pass onto the setters.
      String[]  strArray = new String[objectClassVect.size()];
      objectClassVect.copyInto(strArray);
      setObjectClassValues(strArray);
      strArray = new String[tooltipsVect.size()];
      tooltipsVect.copyInto(strArray);
      setObjectClassTooltips(strArray);
    }


    /**
     * No post-processing is needed for a Target.
     */
    public void postProecess()
    {
    }

    /**
     * With returnArrayType false, this returns the component type of the named array class. For
     * example "[Lorg.renvivel.ohs.dfs.Target;" gives Target. A lookup failure is rethrown as
     * NoClassDefFoundError.
     */
    static Class classForName(String className, boolean returnArrayType) {
        try
        {
            Class clazz = Class.forName(className);
            if(!returnArrayType)
                return clazz.getComponentType();
            else
                return clazz;
        }
        catch(ClassNotFoundException re)
        {
                String msg = re.getMessage();
                throw new NoClassDefFoundError(msg);
        }
    }
    private final void initDefaults()
    {
	// These defaults apply only when the constructor runs. Deserialisation does not call this
	// constructor, so the non-serialised fields are not set by it.
	this.epoch_ = 2000.0f;

	this.paramPaf_ = null;
	this.equinox_ = "2000";
	this.userComments_ = "";
    }

    Target()
    {
	super();
	this.initDefaults();
    }
}
