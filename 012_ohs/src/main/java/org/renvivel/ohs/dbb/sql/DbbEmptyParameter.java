/*
 * A checked exception with no state beyond an optional message.
 */
package org.renvivel.ohs.dbb.sql;

public class DbbEmptyParameter extends Exception {

   public DbbEmptyParameter() {}

   public DbbEmptyParameter(String mess) {
      super(mess);
   }

}
