/*
 * Wraps one SQL comparison or ordering keyword, checked against a fixed table and stored in lower
 * case. Static helpers test strings against the tables without making an instance. not() builds
 * the opposite operator through a second table that is index-aligned with the first.
 */
package org.renvivel.ohs.dbb.sql;

import java.io.Serializable;

public class DbbSqlOperator implements Serializable {

   /**
    * Whitelist of accepted operators, all lower case; nOperators_ and not() rely on this exact
    * index order.
    */
   protected static final String   operators_ [] = {"not like", "like", "!=",
                                                    "=", ">=", "<=", ">", "<",
                                                    "not in", "in",
                                                    "ascending", "descending",
                                                    "is", "not"};

   // complement of each entry of operators_, same index
   protected static final String   nOperators_[] = {"like", "not like", "=",
                                                    "!=",
                                                    "<", ">", "<=", ">=",
                                                    "in", "not in",
                                                    "descending", "ascending",
                                                    "not", "is"};

   //----------------------------------------
   //  Word operators, as opposed to symbols.
   //----------------------------------------
   protected static final String   literalOps_[] = {"like", "not like",
                                                    "in", "not in",
                                                    "ascending", "descending",
                                                    "is", "not"};

   /**
    * Holds a member of operators_ once the constructor returns.
    */
   protected              String   value_;


   /**
    * Lowercasing makes "LIKE" and "Like" both valid. A null argument throws NullPointerException
    * before any check runs.
    */
   public DbbSqlOperator(String operator) throws DbbInvalidSqlOperatorType {
      set(operator.toLowerCase());
   }

   /**
    * The comparison is case-sensitive, so the caller must pass lower-case text. On failure the
    * message lists every allowed operator.
    */
   private void set(String operator) throws DbbInvalidSqlOperatorType {
      if (!isValidSQLOperator(operator)) {
         String msg = "Invalid SQL operator: '" + operator + "'\n"
                    + "Should be one of: ";
         for (int i=0; i<operators_.length; i++) {
            msg = msg + "'" + operators_[i] + "' ";
         }
         throw new DbbInvalidSqlOperatorType(msg);
      }
      value_ = operator;
   }

   public String get() {
      return value_;
   }


   /**
    * Finds the current value's index in operators_ and returns a new operator built from the same
    * index in nOperators_. For example, ">=" sits at index 4 and maps to "<", and "<=" at index 5
    * maps to ">".
    */
   public DbbSqlOperator not() throws DbbInvalidSqlOperatorType, DbbInternalError {
      for (int i=0; i<operators_.length; i++) {
         if (value_.equals(operators_[i])) {
            return new DbbSqlOperator(nOperators_[i]);
         }
      }
      throw new DbbInternalError("complement of '" + value_ + "' not found");
   }

   /**
    * An exact, case-sensitive match against operators_, with no lowercasing, so "LIKE" returns
    * false here.
    */
   public static boolean isValidSQLOperator (String operator) {
      for (int i=0; i<operators_.length; i++) {
         if (operator.equals(operators_[i])) {
            return true;
         }
      }
      return false;
   }

   public String toString() {
      return value_;
   }

   /**
    * Returns the array the class validates against, not a copy.
    */
   public static String[] getOperatorValues() {
      return operators_;
   }

   /**
    * Also exact and case-sensitive. Symbolic operators such as "=" or "<=" return false.
    */
   public static boolean isLiteral(String op) {
      for (int i=0; i<literalOps_.length; i++) {
         if (op.equals(literalOps_[i])) {
            return true;
         }
      }
      return false;
   }

   /**
    * This overload is picked only when the argument's static type is DbbSqlOperator. Calls made
    * through Object still use Object.equals.
    */
   public boolean equals(DbbSqlOperator oper) {
      if (oper == null) {
         return false;
      }
      String other = oper.get();
      return value_.equals(other);
   }


   /**
    * A null string gives false, because String.equals(null) is false.
    */
   public boolean equals(String other) {
      return value_.equals(other);
   }

}
