/*
 * A checked exception with no state beyond an optional message.
 */
package org.renvivel.ohs.dbb.sql;

public class DbbInvalidSqlOperatorType extends Exception {

   public DbbInvalidSqlOperatorType() {}

   public DbbInvalidSqlOperatorType(String mess) {
      super(mess);
   }

}
