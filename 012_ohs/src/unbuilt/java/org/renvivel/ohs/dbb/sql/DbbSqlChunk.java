package org.renvivel.ohs.dbb.sql;

import java.io.Serializable;

/**
 *  Manages one chunk of SQL. The chunk is a column name with:<br>
 *  <ul>
 *  <li>a SQL schema/table name and
 *  <li>information about the data type (string or number) and
 *  <li>a selection operator (=, !=, <=, >=, ...) and
 *  <li>a value (usually entered by the user in the GUI).
 *  </ul>
 *<p>
 *     Then a SQL select clause can be returned.
 *<p>
 *  Either its value or its operator can be edited.
 * <p>
 * The text handling of the value works like this: <br>
 *   The value is matched against the known operator symbols; a leading
 *   operator is split off from the value.
 *<p>
 *    Next, if the DbbSqlChunk's datatype is 'String' enclosing quotes are deleted.
 *    Then, 'quoteSqlString()' is called in order to escape the value.
 *    Next, a String value is requoted.
 *<p>
 * DbbSqlChunk data structure:
 *<pre>
 * DbbSqlTable table_;
 * String      column_;
 * Class       datatype_ [the datatype of the column];
 * DbbSqlOperator operator_ [ = > >= != < <= like ... ] ;
 *</pre>
 *<pre>
 * USAGE: chunk = new DbbSqlChunk(table, column name, data type);
 *        if the label is null, the column name is used instead.
 *</pre>
 */

public class DbbSqlChunk implements Serializable {

   public static final char QUOTE       = '\'';
   public static final char DOUBLEQUOTE = '"';
   /**
    *   Empty, a number, a list of numbers or a range "n and m" (or null): a
    *   value of a numeric column that is not one of these is quoted like a string.
    */
   private static final String NUMBER  = "[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?";
   private static final String NUMBERS = "(?i)|null|\\(?\\s*" + NUMBER + "(\\s*,\\s*" + NUMBER
                                       + ")*\\s*\\)?|" + NUMBER + "\\s+and\\s+" + NUMBER;

   protected Class            datatype_;
   protected DbbSqlTable      table_;
   protected String           column_;
   protected String           value_;
   protected String           label_;
   protected String           expression_ = "";
   protected String           alias_ = "";
   protected DbbSqlOperator   operator_;
   protected DbbSqlOperator   defaultOperator_;

   /**
    *   Constructor with no default operator and no label.
    */
    public DbbSqlChunk(DbbSqlTable table,
                       String      column,
                       Class       dataType) {
        this(table, column, null, null, dataType);
    }

   /**
    *  Constructor with no label, operator or datatype; the datatype
    *  defaults to String.
   */
   public DbbSqlChunk(DbbSqlTable table,
                      String      column) {
       this(table, column, null, null, null);
   }

   public DbbSqlChunk(DbbSqlTable table,
                      String      column,
                      String      label,
                      Class       dataType) {
       this(table, column, label, null, dataType);
   }

   public DbbSqlChunk(DbbSqlTable table,
                      String      column,
                      DbbSqlOperator operator,
                      Class       dataType) {
       this(table, column, null, operator, dataType);
       label_ = column;
   }

   public DbbSqlChunk(DbbSqlTable table,
                      String      column,
                      DbbSqlOperator operator) {
       this(table, column, null, operator, null);
   }

   /**
    *  Constructor with label and default operator. The value is not set.
    */
   public DbbSqlChunk(DbbSqlTable table,
                      String      column,
                      String         label,
                      DbbSqlOperator operator) {
       this(table, column, label, operator, null);
   }

   public DbbSqlChunk(DbbSqlTable table,
                      String      column,
                      String      label) {
       this(table, column, label, null, null);
   }
 
  /**
   *  Full constructor.
   */
   public DbbSqlChunk(DbbSqlTable table,
                      String      column,
                      String      label,
                      DbbSqlOperator operator,
                      Class       dataType) {
      super();
      table_           = table;
      column_          = column;
      defaultOperator_ = operator;
      operator_        = defaultOperator_;
      datatype_        = dataType;
      if (label == null) {
         label_ = column;
      } else {
         label_ = label;
      }
      if (dataType == null) {
         datatype_ = String.class;
      }
   }

   public static String quoteSqlString(String stringValue) {
      if (stringValue.indexOf(QUOTE) == -1) {
         return stringValue;
      }
      String result = "";
      int    length = stringValue.length();
      for (int i=0; i<length; i++) {
         char c = stringValue.charAt(i);
         if (c == QUOTE) {
            result = result + c;
         }
         result = result + c;
      }
      return result;
   }

   /**
    *   Parses value_: a leading operator (=, >, <, >=, <=, !=, like, ...)
    *   is split off into operator_; if none is found operator_ is reset to
    *   null. For String columns enclosing single or double quotes are
    *   stripped, the value is escaped and then enclosed in single quotes.
    *   <p>
    *   In this class, the wildcards '*' and '?' are not treated.
    */
   protected void processText() {

      Class stringClass;
      stringClass  = String.class;

      String[] operators  = DbbSqlOperator.getOperatorValues();

      int      curLen     = -1;
      String   init = value_.trim();
      String   cc = init.toLowerCase();

      operator_  = null;
      for (int i=0; i<operators.length; i++) {
         String operIt = operators[i];
         if (cc.indexOf(operIt) == 0) {
            int dim = operIt.length();
            // word operators such as 'in' and 'is' must be followed by a space
            if (DbbSqlOperator.isLiteral(operIt)) {
               if (cc.length() <= dim || cc.charAt(dim) != ' ') {
                  continue;
               }
            }
            try {
               operator_ = new DbbSqlOperator(operIt);
               value_     = init.substring(dim);
               if (datatype_ == stringClass) {
                  value_ = value_.trim();
                  int    dd         = value_.length();
                  char   firstQuote = (dd > 1) ? value_.charAt(0) : ' ';
                  char   lastQuote  = (dd > 1) ? value_.charAt(dd-1) : ' ';
                  if ((firstQuote == QUOTE) && (lastQuote == QUOTE)) {
                     value_ = value_.substring(1, dd-1);
                  }
                  if ((firstQuote == DOUBLEQUOTE) && (lastQuote == DOUBLEQUOTE)) {
                     value_ = value_.substring(1, dd-1);
                  }
               }
               break;
            } catch (DbbInvalidSqlOperatorType ei) {
               ei.printStackTrace();
               break;
            }
         }
      }

      // Build the SQL value_ for this form:
      // [' '] value [\']
      value_ = value_.trim();
      value_ = quoteSqlString (value_);
      if (datatype_ == stringClass
          || (Number.class.isAssignableFrom(datatype_) && !value_.matches(NUMBERS))) {
         value_ = QUOTE + value_ + QUOTE;
      }
   }

  /**
   * Returns the table this chunk works on.
   */
   public DbbSqlTable getTable() {
      return table_;
   }

   /**
    *  Returns the column name for this chunk.
    */
   public String getColumn() {
      return column_;
   }


  /**
   *  Returns the datatype for this chunk.
   */
   public Class getDataType() {
      return datatype_;
   }

   /**
    * Returns the label of this chunk that can be shown to the user.
    * The label can be the same as the column name, an
    * abbreviation, or a longer description.
    * <p>
    * The label does not include enclosing single quote
    */
   public String getLabelWithoutQuotes () {
      return label_;
   }

   /**
    *  Returns the label of this chunk that can be shown to the user.
    *  The label can be the same as the column name, an
    *  abbreviation, or a longer description.
    *  <p>
    * The label does include enclosing single quote
    */
   public String getLabel () {
      return QUOTE + label_ + QUOTE;
   }

   /**
    *  Changes the label of this chunk.
   */
   public void setLabel(String label) {
      label_ = label;
   }

   /**
    *  Returns a string to be shown to the user as the table's column title.
    */
   public String getColumnTitle() {
      if ((label_ == null) || (label_.equals(""))) {
           return column_;
      } else {
           return label_;
      }
   }

  /**
   *  Returns column with table indication.
   */
   public String getColumnSpec() {
      return (table_.get() + "." + column_);
   }

  /**
   *  Returns the default operator for this chunk (like, =, !=, <, >, ...),
   *  as set in the constructor or by setOperator().
   */
   public DbbSqlOperator getDefaultOperator() {
      return defaultOperator_;
   }

   /**
    *  Returns the current selection operator for this chunk (=, >, like, ...).
   */
   public DbbSqlOperator getOperator() {
      if (operator_ == null) {
         return defaultOperator_;
      }
      return operator_;   
   }


   /**
    *   Sets the value. Unless the default operator is 'in' or 'not in',
    *   the value is parsed for a leading operator and quoted according to
    *   the datatype. This does not affect the <em>defaultOperator_</em>.
    */
   public void setValue(String v) {
      value_ = v;
      if ((getDefaultOperator () != null) && (getDefaultOperator().equals("in") || getDefaultOperator().equals("not in"))) { 
         //
         // This covers the following operators: in (v1, v2, v3) and not in (v1, v2, v3)
         // The parsing does not work in this case, leave the entry alone.
         //
      } else {
         processText();
      }
   }

   /**
    *  Changes the operator for this chunk.
    *  <br>
    *  The default operator stored in the defaultOperator_ field is set as well.
    */
    public void setOperator(DbbSqlOperator operator) {
       operator_        = operator;
       defaultOperator_ = operator;
    }

    /**
     *  Returns the value_ field.
     */
    public String getValue() {
       return value_;
    }

   /**
    *  Returns the where clause condition, or only the column spec when no
    *  default operator is set.<br>
    *
    *   [table].[column][ ][operator > < = ...][ ][value]
    *   TABLE_1.NAME_1 = 'ONE STRING'
    */
   public String getSelectClause() {
      if (defaultOperator_ == null) {
         return getColumnSpec();
      }
      DbbSqlOperator oper = getOperator();
      String result = getColumnSpec();
      return (result + " " + oper.get() + " " + value_);
   }

  /**
   * Displays the current content of this
   * DbbSqlChunk structure as a String.
   */
   public String toString() {

      DbbSqlOperator operator = getOperator();
      // Print these parts starting from top.
      String text = "Column:   " + getColumnSpec();
      text = text + "\nLabel:    " + label_;
      if (operator != null) {
         text = text + "\nOperator: " + operator.get();
      }
      text = text + "\nValue:    " + value_ + "\n";
      return text;
   }



   public static void main(String argv[]) {

      DbbSqlOperator operEq     = null,
                     operNEq    = null,
                     operLike   = null;
   
      DbbSqlTable    tableA     = null,
                     tableB     = null,
                     tableC     = null;
   
      DbbSqlChunk    chunkS0    = null,
                     chunkN0    = null,
                     chunkN1    = null;

      String         expr       = null;

      try {

         operEq = new DbbSqlOperator("=");
         operNEq = new DbbSqlOperator("!=");
         operLike = new DbbSqlOperator("like");

         tableA = new DbbSqlTable("opc63", "dbo", "eso_users");
         tableB = new DbbSqlTable("obs_programmes");
         tableC = new DbbSqlTable("obrep", null, "obs_runs");

         //--------------------
         // INTEGER    TEST #1
         //--------------------
         chunkN0 = new DbbSqlChunk(tableA, "user_id", operEq, Integer.class);
         expr    = "1685";
         chunkN0.setValue(expr);
         System.out.println("Value:   {" + expr + "}\n" +
                            "Default:  " + chunkN0.getDefaultOperator() + "\n" +
                            "Sql:      " + chunkN0.getSelectClause()    + "\n");

         //--------------------
         // STRING TEST #1
         //--------------------
         chunkS0 = new DbbSqlChunk(tableB, "title", operEq, String.class);
         expr    = "Likely a 1'.22'' declination";
         chunkS0.setValue(expr);
         System.out.println("Value:   {" + expr + "}\n" +
                            "Default:  " + chunkS0.getDefaultOperator() + "\n" +
                            "Sql:      " + chunkS0.getSelectClause()    + "\n");
         //--------------------
         // STRING TEST #2
         //--------------------
         expr   = "ISAAC";
         chunkS0.setValue(expr);
         System.out.println("Value:   {" + expr + "}\n" +
                            "Default:  " + chunkS0.getDefaultOperator() + "\n" +
                            "Sql:      " + chunkS0.getSelectClause()    + "\n");
         //--------------------
         // STRING TEST #3
         //--------------------
         expr   = "like 'paperino'";
         chunkS0.setValue(expr);
         System.out.println("Value:   {" + expr + "}\n" +
                            "Default:  " + chunkS0.getDefaultOperator() + "\n" +
                            "Sql:      " + chunkS0.getSelectClause()    + "\n");
         //--------------------
         // STRING TEST #4
         //--------------------
         expr   = "pippo";
         chunkS0.setValue(expr);
         System.out.println("Value:   {" + expr + "}\n" +
                            "Default:  " + chunkS0.getDefaultOperator() + "\n" +
                            "Sql:      " + chunkS0.getSelectClause()    + "\n");
         //--------------------
         // STRING TEST #5
         //--------------------
         expr   = "!= \"pluto\"";
         chunkS0.setValue(expr);
         System.out.println("Value:   {" + expr + "}\n" +
                            "Default:  " + chunkS0.getDefaultOperator() + "\n" +
                            "Sql:      " + chunkS0.getSelectClause()    + "\n");

         chunkN1 = new DbbSqlChunk(tableC, "programme_id", operEq, Integer.class);
         expr    = "1685";
         chunkN1.setValue(expr);
         System.out.println("Value:   {" + expr + "}\n" +
                            "Default:  " + chunkN1.getDefaultOperator() + "\n" +
                            "Sql:      " + chunkN1.getSelectClause()    + "\n");
         //--------------------
         // INTEGER    TEST #2
         //--------------------
         expr    = " > 1685";
         chunkN1.setValue(expr);
         System.out.println("Value:   {" + expr + "}\n" +
                            "Default:  " + chunkN1.getDefaultOperator() + "\n" +
                            "Sql:      " + chunkN1.getSelectClause()    + "\n");
         //--------------------
         // INTEGER    TEST #3
         //--------------------
         expr    = " <= 1685";
         chunkN1.setValue(expr);
         System.out.println("Value:   {" + expr + "}\n" +
                            "Default:  " + chunkN1.getDefaultOperator() + "\n" +
                            "Sql:      " + chunkN1.getSelectClause()    + "\n");

         //--------------------
         // INTEGER    TEST #4
         //--------------------
         expr    = "!= 1685";
         chunkN1.setValue(expr);
         System.out.println("Value:   {" + expr + "}\n" +
                            "Default:  " + chunkN1.getDefaultOperator() + "\n" +
                            "Sql:      " + chunkN1.getSelectClause()    + "\n");

         //--------------------
         // INTEGER    TEST #5
         //--------------------
         expr    = "in (1671, 1685, 1686)";
         chunkN1.setValue(expr);
         System.out.println("Value:   {" + expr + "}\n" +
                            "Default:  " + chunkN1.getDefaultOperator() + "\n" +
                            "Sql:      " + chunkN1.getSelectClause()    + "\n");

         //--------------------
         // INTEGER    TEST #6
         //--------------------
         expr    = "not in (1721, 1750)";
         chunkN1.setValue(expr);
         System.out.println("Value:   {" + expr + "}\n" +
                            "Default:  " + chunkN1.getDefaultOperator() + "\n" +
                            "Sql:      " + chunkN1.getSelectClause()    + "\n");


         //--------------------
         // INTEGER    TEST #7
         //--------------------
         chunkN1 = new DbbSqlChunk(tableC, "programme_id");
         System.out.println("Value:   {" + chunkN1.getValue()          + "}\n" +
                            "Default:  " + chunkN1.getDefaultOperator() + "\n" +
                            "Sql:      " + chunkN1.getSelectClause()    + "\n");


      } catch (Exception e) {
         e.printStackTrace();
      }
   }

}
