/*
 * Holds the keyword values of one file in two tables, the header cards and the meta cards, and
 * answers typed questions about them. Every getter goes through getKeywordValueObject, which looks
 * in the cards before the meta cards and turns a missing or valueless keyword into an exception,
 * so callers must handle KeywordNotFoundException and UndefinedValueException. The constructors
 * copy the map they are given. getCards and getMetaCards, however, hand out the live tables, so
 * changes made through them show up in the file.
 */
package org.renvivel.oca.fits;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A file as the OCA rules see it: the values of the header keywords read from
 * it (cards), keyed by the short dotted keyword (e.g. <code>DPR.CATG</code>,
 * <code>MJD-OBS</code>), and the meta keywords the rules gave it (meta cards,
 * e.g. <code>DO.CATG</code>). Values are String, Boolean, BigInteger, BigDecimal,
 * {@link UndefinedFITSValue} or {@link UntypedFITSValue}. A file made from a
 * symbol table without <code>FILENAME</code> is virtual: a product still to be
 * made.
 */
public class OCAFile {
  static Logger logger = Logger.getLogger(OCAFile.class);

  /** The path of the file. */
  public static final String FILENAME = "FILENAME";

  /** The data product identifier of the file. */
  public static final String DP_ID = "DP.ID";

  /** The name a file goes by in the selection that associated it. */
  public static final String ALIAS = "ALIAS";

  /**
   * Read by getMjdObs, which accepts the value as a decimal, an integer or numeric text.
   */
  public static final String MJD_OBS = "MJD-OBS";

  /** The archive file name of the file. */
  public static final String ARCFILE = "ARCFILE";

  public static final String PIPEFILE = "PIPEFILE";

  /**
   * Header values by keyword. getKeywordValueObject looks here first, so a header keyword hides a
   * meta keyword of the same name.
   */
  private final Hashtable cards;

  private final Hashtable metaCards;

  /**
   * Fixed at construction. The map constructor sets it when FILENAME is absent, the copy
   * constructor takes it from the source, and the empty constructor leaves it false.
   */
  private final boolean virtual;

  /** An empty file, to be filled with meta cards. */
  public OCAFile() {
    this(new Hashtable(), new Hashtable(), false);
  }

  /** A file with the given keyword values as cards; virtual without FILENAME. */
  public OCAFile(Map keywords) {
    // Example: a map holding only DPR.CATG gives a virtual file; adding a FILENAME entry, whatever
    // its value, makes the file non-virtual.
    this(new Hashtable(keywords), new Hashtable(), !keywords.containsKey(FILENAME));
  }

  /** A copy of the file, with its own card tables. */
  public OCAFile(OCAFile file) {
    // The copy gets new tables, so meta cards set on it do not reach the original. The values
    // themselves are shared, because Hashtable copies only references.
    this(new Hashtable(file.cards), new Hashtable(file.metaCards), file.virtual);
  }

  private OCAFile(Hashtable cards, Hashtable metaCards, boolean virtual) {
    this.cards = cards;
    this.metaCards = metaCards;
    this.virtual = virtual;
  }

  /** The header keyword values, by keyword. */
  public Hashtable getCards() {
    return cards;
  }

  /** The meta keyword values, by keyword. */
  public Hashtable getMetaCards() {
    return metaCards;
  }

  /**
   * Replaces any value already stored under the keyword; addMetaCard below does exactly the same
   * put.
   */
  public void setMetaCard(String keyword, Object value) {
    metaCards.put(keyword, value);
  }

  public void addMetaCard(String keyword, Object value) {
    metaCards.put(keyword, value);
  }

  public boolean isVirtual() {
    return virtual;
  }

  /**
   * The value of a keyword, looked up in the cards and then in the meta cards.
   * 
   * @throws KeywordNotFoundException
   *           if the file has no such keyword.
   * @throws UndefinedValueException
   *           if its value is undefined or untyped.
   */
  public Object getKeywordValueObject(String keyword) throws KeywordNotFoundException, UndefinedValueException {
    Object value = cards.get(keyword);
    // A Hashtable holds no null values, so null here means the cards lack the keyword; only then
    // are the meta cards asked.
    if (value == null) {
      value = metaCards.get(keyword);
    }
    if (value == null) {
      throw new KeywordNotFoundException("Keyword '" + keyword + "' not found.");
    }
    if (value instanceof UndefinedFITSValue || value instanceof UntypedFITSValue) {
      throw new UndefinedValueException("Keyword '" + keyword + "' has no value.");
    }
    return value;
  }

  /**
   * The value of a keyword as text; see {@link #getKeywordValueObject(String)}. A meta
   * keyword the rules left undefined gives the text of its undefined value, so that a
   * listing of the meta keywords shows every file.
   */
  public String getKeywordValue(String keyword) throws KeywordNotFoundException, UndefinedValueException {
    // This path applies only to a meta keyword; if the cards hold the keyword, the usual lookup
    // runs and may throw. Example: with DO.CATG absent from the cards and mapped to an
    // UndefinedFITSValue in the meta cards, the text of that value comes back instead of an
    // UndefinedValueException.
    if (!cards.containsKey(keyword) && metaCards.get(keyword) instanceof UndefinedFITSValue) {
      return metaCards.get(keyword).toString();
    }
    return getKeywordValueObject(keyword).toString();
  }

  /**
   * The value of a keyword as an SQL literal: strings quoted (quotes doubled),
   * booleans as 1 or 0, numbers as they are.
   */
  public String getKeywordValueForSQL(String keyword) throws KeywordNotFoundException, UndefinedValueException {
    Object value = getKeywordValueObject(keyword);
    if (value instanceof String) {
      // Example: the string it's becomes the literal 'it''s'.
      return "'" + ((String) value).replace("'", "''") + "'";
    }
    if (value instanceof Boolean) {
      return ((Boolean) value).booleanValue() ? "1" : "0";
    }
    // Numbers print as toString gives them; a BigDecimal with a negative scale comes out with an
    // exponent, such as 1E+3.
    return value.toString();
  }

  public String getFilename() throws KeywordNotFoundException, UndefinedValueException {
    return getKeywordValueObject(FILENAME).toString();
  }

  public String getDpId() throws KeywordNotFoundException, UndefinedValueException {
    return getKeywordValueObject(DP_ID).toString();
  }

  public void setDpId(String dpId) {
    // Written to the cards, so the new DP.ID hides any meta card of the same name.
    cards.put(DP_ID, dpId);
  }

  /**
   * MJD-OBS as a number, whatever type the header gave it.
   */
  public BigDecimal getMjdObs() throws KeywordNotFoundException, UndefinedValueException {
    // Header values may arrive as BigDecimal, BigInteger or text, and each becomes a BigDecimal.
    // Example: the string " 55000.5 " is trimmed and gives 55000.5.
    Object value = getKeywordValueObject(MJD_OBS);
    if (value instanceof BigDecimal) {
      return (BigDecimal) value;
    }
    if (value instanceof BigInteger) {
      return new BigDecimal((BigInteger) value);
    }
    try {
      // Any other type, Boolean included, is parsed from its text, and a value that is no number
      // lands in the catch below.
      return new BigDecimal(value.toString().trim());
    } catch (NumberFormatException e) {
      throw new UndefinedValueException("MJD-OBS '" + value + "' is no number.", e);
    }
  }

  /** The data product category of the frame (DPR.CATG: CALIB, SCIENCE, ...). */
  public String getCatg() throws KeywordNotFoundException, UndefinedValueException {
    return getKeywordValueObject("DPR.CATG").toString();
  }

  public String getDoCatg() throws KeywordNotFoundException, UndefinedValueException {
    return getKeywordValueObject("DO.CATG").toString();
  }

  public String getDoClass() throws KeywordNotFoundException, UndefinedValueException {
    return getKeywordValueObject("DO.CLASS").toString();
  }

  /** The category the rules gave a raw frame (DO.CATG). */
  public String getRawType() throws KeywordNotFoundException, UndefinedValueException {
    return getDoCatg();
  }

  public String getProCatg() throws KeywordNotFoundException, UndefinedValueException {
    return getKeywordValueObject("PRO.CATG").toString();
  }

  public String getPipefile() throws KeywordNotFoundException, UndefinedValueException {
    return getKeywordValueObject(PIPEFILE).toString();
  }

  public String getAlias() throws KeywordNotFoundException, UndefinedValueException {
    return getKeywordValueObject(ALIAS).toString();
  }

  public String getTplExpno() throws KeywordNotFoundException, UndefinedValueException {
    return getKeywordValueObject("TPL.EXPNO").toString();
  }

  public String getTplNexp() throws KeywordNotFoundException, UndefinedValueException {
    return getKeywordValueObject("TPL.NEXP").toString();
  }

  /**
   * The canonical form of a path: absolute, links and "..", "." resolved; the
   * absolute path where the file system can not be asked.
   */
  public static String getCanonicalPath(String path) {
    try {
      // getCanonicalPath may consult the file system and throws IOException when it cannot. The
      // fallback only makes the path absolute, leaving links and dot segments as given.
      return new File(path).getCanonicalPath();
    } catch (IOException e) {
      logger.warn("Can't resolve [" + path + "]: " + e.getMessage());
      return new File(path).getAbsolutePath();
    }
  }

  public String getInstrument() throws KeywordNotFoundException, UndefinedValueException {
    return getKeywordValueObject("INSTRUME").toString();
  }

  public String toString() {
    try {
      // Catching every exception means a virtual file, or one with an undefined FILENAME, prints
      // its card table instead of throwing.
      return getFilename();
    } catch (Exception e) {
      return cards.toString();
    }
  }
}
