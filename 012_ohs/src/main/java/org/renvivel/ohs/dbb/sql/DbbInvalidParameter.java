/*
 * A checked exception with no state beyond an optional message.
 */
package org.renvivel.ohs.dbb.sql;

public class DbbInvalidParameter extends Exception {

   public DbbInvalidParameter() {}

   public DbbInvalidParameter(String mess) {
      super(mess);
   }

}
