package org.renvivel.ohs.persistence;

import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * This exception indicates that the user tried to perform an action that
 * the present access priveleges do not allow.
 *
 */

public class ObjectAuthorisationException extends ObjectIOException {

   /**
   * Symbolic code that classifies the source of the transaction generating
   * the failure.
   */

   private Media device_;



   /**
   * Get the media source, as defined by the {@link Media} class, associated
   * with this exception.
   *
   * @param <none>.
   * @return Semantic source of failure.
   * @see <B>Media</B>
   */

   public Media getMedia() {
         // Returns whatever Media was given to the constructor, which may be null.
         return device_;
   }



   /**
   * Create an authorisation exception containing a textual description of
   * the problem plus a source code symbolizing the area in which the
   * problem occurred.
   *
   * @param errCode Symbol code identifying location of failure.
   * @param reason Textual reason for the failure.
   * @see <B>Media</B>
   */

   public ObjectAuthorisationException(Media errCode, String reason) {
      // The reason becomes the exception message. The Media is kept separately so handlers can
      // tell which device refused the action.
      super(reason);
      device_ = errCode;
   }
}
