/*
 * Authorisation failure that also carries the Media it was raised for, returned by getMedia.
 */
package org.renvivel.ohs.persistence;

public class ObjectAuthorisationException extends ObjectIOException {

  private Media device_;

  public ObjectAuthorisationException(Media device, String message)
  {
    super(message);
     device_=device;
  }

  public Media getMedia()
  {
    return device_;
   }
}
