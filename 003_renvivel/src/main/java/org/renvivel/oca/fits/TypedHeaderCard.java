package org.renvivel.oca.fits;

import java.math.BigDecimal;
import java.math.BigInteger;

import nom.tam.fits.HeaderCard;
import nom.tam.fits.HeaderCardException;

import org.apache.log4j.Logger;

/**
 * Extends HeaderCard by promoting the value to one of the available FITS type:
 * Boolean, BigDecimal, BigInteger, String, UNDEFINED, UNTYPED
 * ESO FITS has some specialities: A value keyword with the value nan (not a
 * number) is considered as untyped. A card without a value is considered
 * untyped as well.<br />
 * ESO-HIERACH keywords have a hierarchical keyword hierarchy: keywords start
 * with <tt>HIERARCH.ESO.</tt> followed by levels of names separated by dots.
 * However, some implementations separate the levels with single spaces, so
 * something like <tt>HIERARCH ESO DPR CATG</tt> is considered the same by those
 * implementations as <tt>HIERARCH.ESO.DPR.CATG</tt>. This view is inconsistent
 * with the fact that the FITS keyword names cannot contain spaces.
 */
public class TypedHeaderCard extends HeaderCard {
  /**
   * A Logger for this class.
   */
  static Logger logger = Logger.getLogger(TypedHeaderCard.class);
  /**
   * We were not able to determine the type of the value object.
   */
  public static final int UNKNOWN = 0;
  /**
   * The value is undefined.
   * @see UndefinedFITSValue
   */
  public static final int UNDEFINED = 1;
  /**
   * The value is untyped.
   * @see UntypedFITSValue
   */
  public static final int UNTYPED = 2;
  /**
   * The value has type String.
   * @see java.lang.String
   */
  public static final int STRING = 3;
  /**
   * The value has type Boolean.
   * @see java.lang.Boolean
   */
  public static final int BOOLEAN = 4;
  /**
   * The value has type BigInteger.
   * @see java.math.BigInteger
   */
  public static final int INTEGER = 5;
  /**
   * The value has type BigDecimal.
   * @see java.math.BigDecimal
   */
  public static final int FLOAT = 6;
  /**
   * The standard prefix that all FITS HIERARCH keywords should start with.
   * A common extension is to separate the parts of the keyname (delimited
   * by the dots in the FITS file) with single spaces.
   * <tt>HIERARCH ESO DPR TYPE</tt>, for example, would correspond to
   * <tt>HIERARCH.ESO.DPR.TYPE</tt>.
   */
  public static final String KEY_PREFIX_DOTTED = new String("HIERARCH.ESO.");
  /**
   * A common extension of the prefix that standard FITS HIERARCH keywords
   * should start with. See <em>KEY_PREFIX_DOTTED</em> for more detailed
   * information.
   */
  public static final String KEY_PREFIX_SPACED = new String("HIERARCH ESO ");
  /**
   * Flag to request keyword formatting for the standard HIERARCH ESO
   * category DICB with the spaces replaced by dots and the prefix
   * <tt>HIERARCH.ESO.</tt> being removed.
   */
  public static final int SHORT_DOTTED = 0;
  /**
   * Flag to request keyword formatting for the standard HIERARCH ESO
   * category DICB with the dots replaced by single spaces and the prefix
   * <tt>HIERARCH ESO</tt> being removed.
   */
  public static final int SHORT_SPACED = 1;
  /**
   * Flag to request keyword formatting for the standard HIERARCH ESO
   * category DICB with the spaces replaced by dots and the prefix
   * <tt>HIERARCH.ESO.</tt> being present.
   */
  public static final int LONG_DOTTED = 2;
  /**
   * Flag to request keyword formatting for the standard HIERARCH ESO
   * category DICB with the dots replaced by single spaces and the prefix
   * <tt>HIERARCH ESO</tt> being present.
   */
  public static final int LONG_SPACED = 3;
  /**
   * The type of this header card value.
   * @see #UNDEFINED
   * @see #UNKNOWN
   * @see #UNTYPED
   * @see #STRING
   * @see #BOOLEAN
   * @see #INTEGER
   * @see #FLOAT
   */
  private int valueType;
  /**
   * The keyword value as an object.
   */
  private Object valueObject;

  /**
   * Constructor initialized with an existing HeaderCard instance.
   * @param card the HeaderCard instance from which the TypedHeaderCard
   * instance is to be generated.
   * @throws HeaderCardException in case the value string does not comply with
   * FITS syntax requirements.
   * @throws TypeDeterminationException in case the value string could not be
   * magically decoded.
   */
  public TypedHeaderCard(HeaderCard card)
  throws HeaderCardException, TypeDeterminationException {
    // Rebuilds the card from its text form, so this instance parses its own key, value and comment
    // and keeps no reference to the given card.
    super(card.toString());
    establishType();
  }

  /**
   * Constructor initialized with a card image.
   * @param cardImage the card image to parse. Must not be null.
   * @throws HeaderCardException in case the card image does not comply with
   * FITS syntax requirements.
   * @throws TypeDeterminationException in case the value string could not be
   * magically decoded.
   */
  public TypedHeaderCard(String cardImage)
  throws HeaderCardException, TypeDeterminationException {
    // Type detection must come after the parent has parsed the image, because it reads getValue()
    // and isStringValue().
    super(cardImage);
    establishType();
  }

  /**
   * Constructor generating a card without value indicator.
   * @param key the keyword string to set for the value.
   * @param defined <em>true</em> to generate the card as having an UNTYPED
   * value; otherwise generate the card having the UNDEFINED value.
   * @throws HeaderCardException in case the key string does not comply with
   * FITS syntax requirements.
   * @throws TypeDeterminationException in case the value string could not be
   * magically decoded.
   */
  public TypedHeaderCard(String key, boolean defined)
  throws HeaderCardException, TypeDeterminationException {
    // No value is passed and establishType is not called, so the flag alone sets the type. True
    // gives UNTYPED and false gives UNDEFINED, whereas a parsed card with no value always becomes
    // UNTYPED.
    super(key, null, null);
    if (defined) {
      // Establishing UNTYPED type.
      valueType = UNTYPED;
      valueObject = new UntypedFITSValue();
    }
    else {
      // Establishing UNDEFINED type.
      valueType = UNDEFINED;
      valueObject = new UndefinedFITSValue();
    }
  }

  /**
   * Constructor for BOOLEAN value.
   * @param key the keyword string to set for the value.
   * @param val the boolean value to set for the card value.
   * @param comment optional comment to set for the card.
   * @throws HeaderCardException in case the key string does not comply with
   * FITS syntax requirements.
   * @throws TypeDeterminationException in case the value string could not be
   * magically decoded.
   */
  public TypedHeaderCard(String key, boolean val, String comment)
  throws HeaderCardException, TypeDeterminationException{
    // The type is derived from the stored value string, not from the Java type of the parameter.
    super(key, val, comment);
    establishType();
  }

  /**
   * Constructor for FLOAT value.
   * @param key the keyword string to set for the value.
   * @param val the double value to set for the card value.
   * @param comment optional comment to set for the card.
   * @throws HeaderCardException in case the key string does not comply with
   * FITS syntax requirements.
   * @throws TypeDeterminationException in case the value string could not be
   * magically decoded.
   */
  public TypedHeaderCard(String key, double val, String comment)
  throws HeaderCardException, TypeDeterminationException {
    super(key, val, comment);
    establishType();
  }

  /**
   * Constructor for INTEGER value.
   * @param key the keyword string to set for the value.
   * @param val the integer value to set for the card value.
   * @param comment optional comment to set for the card.
   * @throws HeaderCardException in case the key string does not comply with
   * FITS syntax requirements.
   * @throws TypeDeterminationException in case the value string could not be
   * magically decoded.
   */
  public TypedHeaderCard(String key, int val, String comment)
  throws HeaderCardException, TypeDeterminationException {
    super(key, val, comment);
    establishType();
  }

  /**
   * Constructor for INTEGER value.
   * @param key the keyword string to set for the value.
   * @param val the long value to set for the card value.
   * @param comment optional comment to set for the card.
   * @throws HeaderCardException in case the key string does not comply with
   * FITS syntax requirements.
   * @throws TypeDeterminationException in case the value string could not be
   * magically decoded.
   */
  public TypedHeaderCard(String key, long val, String comment)
  throws HeaderCardException, TypeDeterminationException {
    super(key, val, comment);
    establishType();
  }

  /**
   * Constructor for STRING value.
   * @param key the keyword string to set for the value.
   * @param val the string value to set for the card value.
   * @param comment optional comment to set for the card.
   * @throws HeaderCardException in case the key string does not comply with
   * FITS syntax requirements.
   * @throws TypeDeterminationException in case the value string could not be
   * magically decoded.
   */
  public TypedHeaderCard(String key, String val, String comment)
  throws HeaderCardException, TypeDeterminationException {
    super(key, val, comment);
    establishType();
  }

  /**
   * Constructor for STRING value.
   * @param key the keyword string to set for the value.
   * @param val the string value to set for the card value.
   * @param comment optional comment to set for the card.
   * @param nullable whether the value may be null.
   * @throws HeaderCardException in case the key string does not comply with
   * FITS syntax requirements.
   * @throws TypeDeterminationException in case the value string could not be
   * magically decoded.
   */
  public TypedHeaderCard(String key, String val, String comment, boolean nullable)
  throws HeaderCardException, TypeDeterminationException {
    super(key, val, comment, nullable);
    establishType();
  }

  /**
   * Format a keyword according to the ESO HIERARCH categories for FITS files.
   * @param key the keyword to format.
   * @param format the designator for the format (one of LONG_DOTTED, LONG_SPACED,
   * SHORT_DOTTED, SHORT_SPACED).
   * @return the reformatted keyword.
   */
  public static String formatKey(String key, int format) {
    // Assume that "HIERARCH.ESO." is the default.
    String prefix = KEY_PREFIX_DOTTED;
    // Replace all dots with spaces, if the style requires it.
    // Keep spaces if spaces are supposed to get in.
    String result = key;
    // The first switch fixes the separator and the second the prefix. Any other format value
    // matches neither switch, and the key is returned unchanged. For the four known formats a null
    // key throws NullPointerException.
    switch (format) {
      // Fall through expected.
      case SHORT_DOTTED :
      case LONG_DOTTED :
        result = key.replace(' ', '.');
        break;
      // Fall through expected.
      case SHORT_SPACED :
      case LONG_SPACED :
        result = key.replace('.', ' ');
        prefix = KEY_PREFIX_SPACED;
        break;
    }
    // Now consider the prefixes that should or should not be present.
    switch (format) {
      // Fall through expected.
      case SHORT_DOTTED :
      // Only a prefix at the very start is removed. In SHORT_SPACED, 'HIERARCH.ESO.DPR.CATG'
      // becomes 'HIERARCH ESO DPR CATG' and then 'DPR CATG'. SHORT_DOTTED strips the dotted prefix
      // instead.
      case SHORT_SPACED :
        // Remove the prefix, if present.
        if (result.indexOf(prefix) == 0) {
          // Prefix is present and has to be stripped.
          result = result.substring(prefix.length());
        }
        break;
      // A dot after the first character marks a hierarchical key, so 'DPR.CATG' becomes
      // 'HIERARCH.ESO.DPR.CATG' while 'NAXIS' stays as it is. The prefix is searched anywhere in
      // the key, not only at its start.
      case LONG_DOTTED :
        // Prefix the keyword with "HIERARCH.ESO." if the key is a HIERARCH
        // key AND the prefix is missing.
        if ((result.indexOf('.') > 0) && (result.indexOf(prefix) < 0)) {
          // Prefix is missing and must be added.
          result = prefix + result;
        }
        break;
      // Same rule with spaces: 'DPR CATG' becomes 'HIERARCH ESO DPR CATG', and a key without a
      // space keeps no prefix.
      case LONG_SPACED :
        // Prefix the keyword with "HIERARCH ESO " if the key is a HIERARCH
        // key AND the prefix is missing.
        if ((result.indexOf(' ') > 0) && (result.indexOf(prefix) < 0)) {
          // Prefix is missing and must be added.
          result = prefix + result;
        }
        break;
    }
    return result;
  }

  /**
   * Return the keyword value in the requested format..
   * @param format the designator for the format (one of SHORT_DOTTED,
   * SHORT_SPACED, LONG_DOTTED, LONG_SPACED).
   * @return the keyword reformatted keyword.
   * @see #formatKey
   */
  public String getKey(int format) {
    // The format is applied on every call to the parsed keyword, and nothing is stored.
    return formatKey(getKey(), format);
  }

  /**
   * Try to convert the value to an integer.
   * Will set the internal value type, if successful.
   * @return <i>true</i> if successful.
   */
  private boolean tryAsFITSInteger() {
    try {
      // Only called from establishType after its null check, so value is not null here.
      String value = getValue();
      // BigInteger constructor does not accept leading '+' marks!
      // FITS has them.
      if ((value.length() > 0) && (value.charAt(0) == '+')) {
        // For example, '+42' becomes '42'. The length test keeps an empty value from throwing
        // StringIndexOutOfBoundsException, and an empty string still fails in BigInteger and lands
        // in the catch.
        value = value.substring(1);
      }
      // In case of error, this will throw a NumberFormatException
      valueObject = new BigInteger(value);
      // A value with a decimal point or exponent, such as '5.0' or '1E3', fails above and is left
      // to tryAsFITSFloat.
      valueType = INTEGER;
      return true;
    }
    catch (NumberFormatException nfe) {
      // Fail silently.
    }
    return false;
  }

  /**
   * Try to convert the value to an floating point number.
   * Will set the internal value type, if successful.
   * @return <i>true</i> if successful.
   */
  private boolean tryAsFITSFloat() {
    try {
      // BigDecimal accepts a leading '+' itself, so no stripping is needed here.
      String value = getValue();
      // In case of error, this will throw a NumberFormatException
      if (value.matches("[^\\d\\.]\\z")) {
        throw new NumberFormatException();
      }
      // FITS may write the exponent with 'D', which BigDecimal rejects, so '1.5D3' becomes
      // '1.5E3', i.e. 1500. Only the upper-case letter is replaced.
      valueObject = new BigDecimal(value.replace('D', 'E'));
      valueType = FLOAT;
      return true;
    }
    catch (NumberFormatException nfe) {
      // Fail silently.
    }
    return false;
  }

  /**
   * Deduce the value type from the value string.
   * <br />The following types may be established:
   * <br />1. null or "nan" as a value is considered UNTYPED.
   * <br />2. String values are considered STRINGs.
   * <br />3. T as a value is considered BOOLEAN "true".
   * <br />4. F as a value is considered BOOLEAN "false".
   * <br />5. If the value parses as an integer, the type is INTEGER.
   * <br />6. If the value parses as a decimal number (with 'D' accepted as
   * exponent marker), the value type is FLOAT.
   * <br />Otherwise a TypeDeterminationException is thrown.
   */
  private void establishType() throws TypeDeterminationException{
    // I use the value string as an indicator for the type of the
    //  original FITS value.
    String value = getValue();
    // Take care at first of untyped FITS values.
    if (value == null) {
      // Establishing UNTYPED type.
      valueType = UNTYPED;
      // A parsed card without a value is UNTYPED, not UNDEFINED. In this class UNDEFINED only
      // comes from the (key, false) constructor.
      valueObject = new UntypedFITSValue();
      return;
    }
    // Definition of "nan". "Not a number".
    if (value.equalsIgnoreCase("nan")) {
      // Establishing UNTYPED type.
      valueType = UNTYPED;
      // The match ignores case, so 'NaN' and 'NAN' are UNTYPED too.
      valueObject = new UntypedFITSValue();
      return;
    }
    // Checked before the T/F and numeric tests, so a quoted T or 42 stays a STRING.
    if (isStringValue()) {
      // Establishing STRING type.
      valueType = STRING;
      // Surrounding blanks are dropped from the stored object only, and getValue() still returns
      // the untrimmed text.
      valueObject = value.trim();
      return;
    }
    // Is this T or F?
    if (value.equals("T")) {
      // Establishing BOOLEAN type.
      valueType = BOOLEAN;
      // The match is exact and case-sensitive. 't' or 'TRUE' are not booleans and, failing both
      // numeric parses, end in the exception below.
      valueObject = new Boolean(true);
      return;
    }
    if (value.equals("F")) {
      // Establishing BOOLEAN type.
      valueType = BOOLEAN;
      valueObject = new Boolean(false);
      return;
    }
    // Is the value an integer?
    if (tryAsFITSInteger()) {
      // Integer is tried before float, so '42' becomes a BigInteger and not a BigDecimal.
      return;
    }
    // Is the value a floating point number?
    if (tryAsFITSFloat()) {
      return;
    }
    // Nothing worked ...
    // Throw an exception.
    String message =
      "No value type could be deduced for '"
      + getKey()
      + " = "
      + getValue()
      + " / "
      + getComment()
      + "'.";
    // The error is logged as well as thrown, so it leaves a trace even if a caller swallows the
    // exception.
    logger.error(message);
    throw new TypeDeterminationException(message);
  }

  /**
   * Return the type of the FITS value.
   * @return one of UNDEFINED, UNTYPED, STRING, BOOLEAN, INTEGER, FLOAT.
   */
  public int getType() {
    return valueType;
  }

  /**
   * Return the type of the FITS value as a string.
   * @return UNDEFINED, UNTYPED, STRING, BOOLEAN, INTEGER, or FLOAT or
   * UNKNOWN(value type).
   */
  public String getTypeString() {
    switch (valueType) {
      case UNDEFINED : return "UNDEFINED";
      case UNTYPED : return "UNTYPED";
      case STRING : return "STRING";
      case BOOLEAN : return "BOOLEAN";
      case INTEGER : return "INTEGER";
      case FLOAT : return "FLOAT";
      default : // Do nothing
    }
    // Reached for UNKNOWN or any value not among the constants, for example 'UNKNOWN(0)'.
    return "UNKNOWN(" + valueType + ")";
  }

  /**
   * Identify the type of the argument object.
   * Does not accept null objects.
   * @param candidate the object to classify.
   * @return an integer representing the FITS type.
   * @see #UNDEFINED
   * @see #UNTYPED
   * @see #STRING
   * @see #BOOLEAN
   * @see #INTEGER
   * @see #FLOAT
   */
  public static int findFITSType(Object candidate) {
    // Compares exact classes, so subclasses of BigInteger or BigDecimal yield UNKNOWN. A null
    // candidate throws NullPointerException.
    Class type = candidate.getClass();
    if (type.equals(UndefinedFITSValue.class)) {
      return TypedHeaderCard.UNDEFINED;
    }
    if (type.equals(UntypedFITSValue.class)) {
      return TypedHeaderCard.UNTYPED;
    }
    if (type.equals(String.class)) {
      return TypedHeaderCard.STRING;
    }
    if (type.equals(Boolean.class)) {
      return TypedHeaderCard.BOOLEAN;
    }
    if (type.equals(BigInteger.class)) {
      return TypedHeaderCard.INTEGER;
    }
    if (type.equals(BigDecimal.class)) {
      return TypedHeaderCard.FLOAT;
    }
    return TypedHeaderCard.UNKNOWN;
  }

  /**
   * Report the type of the argument object.
   * Does not accept null objects.
   * @param candidate the object to classify.
   * @return the type as a string (one of UNDEFINED, UNTYPED, STRING, BOOLEAN,
   * INTEGER or FLOAT or UNKNOWN(java class name)).
   */
  public static String findFITSTypeString(Object candidate) {
    // Must stay in step with findFITSType. Here UNKNOWN carries the Java class name, for example
    // 'UNKNOWN(java.lang.Integer)'.
    Class type = candidate.getClass();
    if (type.equals(UndefinedFITSValue.class)) {
      return "UNDEFINED";
    }
    if (type.equals(UntypedFITSValue.class)) {
      return "UNTYPED";
    }
    if (type.equals(String.class)) {
      return "STRING";
    }
    if (type.equals(Boolean.class)) {
      return "BOOLEAN";
    }
    if (type.equals(BigInteger.class)) {
      return "INTEGER";
    }
    if (type.equals(BigDecimal.class)) {
      return "FLOAT";
    }
    return "UNKNOWN(" + type.getName() + ")";
  }

  /**
   * Return the FITS value as a generic Object.
   * The caller should check if the value is undefined or untyped.
   * @return the FITS value as a generic Object.
   */
  public Object getValueObject() {
    // Holds an UndefinedFITSValue, UntypedFITSValue, String, Boolean, BigInteger or BigDecimal,
    // matching getType().
    return valueObject;
  }

  /**
   * Determine, whether the keyword is undefined.
   * @return <i>true</i> if the keyword is undefined (FITS keywords without
   * value indicator, ie missing value and comment, are UNDEFINED, but this
   * does not hold for FITS cards with the value indicator present. In the latter
   * case, the keyword is considered defined and the value may be
   * Untyped because "nan" has been specified instead of a value.)
   */
  public boolean isUndefined() {
    return valueType == UNDEFINED;
  }

  /**
   * Determine, whether the keyword is defined.
   * @return <i>true</i> if the keyword is defined.
   * @see #isUndefined
   */
 public boolean isDefined() {
    // UNTYPED counts as defined, so a 'nan' value or a card parsed without a value still gives
    // true.
    return valueType != UNDEFINED;
  }

  /**
   * Determine, whether the keyword is untyped.
   * @return <i>true</i> if the keyword value is untyped.
   */
  public boolean isUntyped() {
    return valueType == UNTYPED;
  }

  /**
   * Determine, whether the keyword is a string.
   * @return <i>true</i> if the keyword value is a string.
   */
  public boolean isString() {
    return valueType == STRING;
  }

  /**
   * Determine, whether the keyword is a boolean.
   * @return <i>true</i> if the keyword value is a boolean.
   */
  public boolean isBoolean() {
    return valueType == BOOLEAN;
  }

  /**
   * Determine, whether the keyword is an integer.
   * @return <i>true</i> if the keyword value is an integer.
   * @see #isFloat
   */
  public boolean isInteger() {
    return valueType == INTEGER;
  }

  /**
   * Determine, whether the keyword is an float.
   * <p>
   * A value that does not parse as an integer but as a decimal number, such
   * as <code>1.0E5</code> or <code>1.5D3</code>, is a FLOAT.
   * </p>
   * @return <i>true</i> if the keyword value is an float.
   * @see #isInteger
   */
  public boolean isFloat() {
    return valueType == FLOAT;
  }
}
