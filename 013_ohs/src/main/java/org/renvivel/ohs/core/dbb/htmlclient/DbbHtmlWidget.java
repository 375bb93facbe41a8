package org.renvivel.ohs.core.dbb.htmlclient;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;

/**
 * A <i>Widget</i> is a Java abstraction of an <a href="http://www.w3.org/TR/REC-html40/interact/forms.html">
 * element of interaction
 * </a> to allow data interchange with an HTML interface.
 * <P>
 * A <i>Widget</i> is composed by a <i>Widget</i> element, and links the element
 * with the corresponding
 * part of a SQL query: DDL, WHERE, ORDER BY, etc.
 * <P>
 * <i>Widget</i> instances may provide for either a single element of a multiple input.
 * This decision should be taken depending on wether
 * the allowable value set may or not likely grow in the future.
 *
 * @see         DbbHtmlPanel
 * @see         DbbHtmlView
 */
abstract public class DbbHtmlWidget {
  protected static Logger stdlog_ = Logger.getLogger(DbbHtmlWidget.class);

  public static final int INDENTSPACES = 2;
  /**
   * indentSpaces takes a prefix of this string, so its length caps the deepest indent level at
   * half the number of spaces.
   */
  private static final String SPACES = "                                                                                                                        ";

  protected String default_;
  /**
   * Starts at -1 so the pre-increment in the constructor names the first widget "DbbHtmlWidget0".
   * The count is shared by all subclasses, which gives each widget a distinct name.
   */
  private static int widgetCount_ = -1;
  protected String label_ = "";

  /**
   * The <i>name</i> of this element.
   * <b>Everything is in a name</b>: this is the main discriminating field
   * when HTML element handling is concerned.
   * Be careful to provide for unique <i>names</i>!
   */
  private String name_ = "";

  public static final String SORT_NO = "none";
  public static final String SORT_ASC = "ascending";
  public static final String SORT_DESC = "descending";
  protected static DbbSqlOperator OP_ASC = null;
  protected static DbbSqlOperator OP_DESC = null;
  protected static DbbSqlOperator OP_EQUALS = null;
  static {
    // The operators are built in order. If one constructor throws, only the stack trace is
    // printed, and that operator and the ones after it stay null.
    try {
      OP_ASC = new DbbSqlOperator(SORT_ASC);
      OP_DESC = new DbbSqlOperator(SORT_DESC);
      OP_EQUALS = new DbbSqlOperator("=");
    }
    catch (DbbInvalidSqlOperatorType e) {
      e.printStackTrace();
    }

  }

  protected Vector sqlAdditionalChunks_ = new Vector();

  /**
   * The SQL chunk corresponding to this Widget.
   * Specializations of this class will create and parse
   * This chunk in the proper way.
   */
  protected DbbSqlChunk sqlChunk_;

  /**
   * The text to show when the cursor stays over the component.
   */
  private String toolTipText;

  /**
   * The stored data of this Widget. This field holds the data stored by this Widget.
   * Note that such not necessarily is a <b>selectable</b> quantity.
   */
  protected String value_ = null;

  /**
   * Creates a Widget with a given SQL chunk.
   * The callers defines its chunk and adds it.
   *
   * @param labeltext the label of the element
   * @param chunk   the chunk related to the element
   */
  public DbbHtmlWidget(String labeltext, DbbSqlChunk chunk) {
    sqlChunk_ = chunk;
    label_ = labeltext;
    // The name depends only on construction order, not on labeltext, so two widgets with equal
    // labels still get different names.
    name_ = "DbbHtmlWidget" + (++widgetCount_);
  }

  /*
   * Simple methods ..................................................................................
   */
  /**
   * Retrieve the values stored by this Widget.
   * @return      a string with the value stored, or the default if none is stored
   *
   */
  public String get() {
    // With no value set and no setDefault call, this returns null.
    if (value_ == null) {
      return default_;
    }
    else {
      return value_;
    }
  }

  /**
   * Retrieve the label for this Widget.
   * @return      a label, possibly blank
   *
   */
  public String getLabel() {
    return label_;
  }

  /**
   * Get the <i>name</i> of the set element.
   *
   * @return     the quantity corresponding to the <i>name</i> of this element
   */
  protected String getName() {
    return name_;
  }

  /**
   * Accessor for the associated <i>Tool Tip Text</i>.
   *
   * @return   a string to show when the cursor stay over the component
   */
  public String getToolTipText() {
    return this.toolTipText;
  }

  public String render() {
    return render(0);
  }

  /*
   * Output methods ..................................................................................
   */
  abstract public String render(int indentLevel);

  /**
   * Resets the value of this Widget to its default.
   *
   * @return     nothing
   */
  public void reset() {
    set(default_);
  }

  /**
   * Explicit setting of this element.
   * <P>
   * This overrides previous settings if any.
   *
   * @param value the value to set
   * @return     nothing
   */
  abstract public void set(String value);

  public void setDefault(String value) {
    default_ = value;
  }

  /**
   * Set active the tip.
   * <P>
   * This tip shows when the cursor stays over the component.
   *
   * @param s        a string to show when the cursor stay over the component
   * @return         nothing
   */
  public void setToolTipText(String s) {
    this.toolTipText = s;
  }

  /*
   * Utility methods ..................................................................................
   */
  protected static String indentSpaces(int indentLevel) {
    // Two spaces per level, so level 3 gives 6 spaces. A negative level, or one beyond half the
    // length of SPACES, throws StringIndexOutOfBoundsException.
    return SPACES.substring(0, indentLevel * INDENTSPACES);
  }

  /**
   * Get the <i>sqlChunk</i> of the set element.
   *
   * @return     the sqlChunk corresponding to this element
   */
  public DbbSqlChunk getSqlChunk() {
    return sqlChunk_;
  }
}
