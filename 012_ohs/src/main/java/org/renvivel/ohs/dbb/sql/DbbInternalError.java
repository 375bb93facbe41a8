/*
 * A checked exception with no state beyond an optional message.
 */
package org.renvivel.ohs.dbb.sql;

public class DbbInternalError extends Exception {

   public DbbInternalError() {}

   public DbbInternalError(String mess) {
      super(mess);
   }

}
