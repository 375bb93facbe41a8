package org.renvivel.ohs.utilities;

/**
   Exception thrown to indicate that some non-ASCII data was encountered where
   only ASCII will do. The basic meaning is that tricky 8-bit characters
   are being passed to a client/server system is only 7bits/character is
   supported.
*/

public  class NotASCIIException extends Exception
{
  /**
     @param msg an exception message for describing the error condition
  */

  public NotASCIIException( String msg)
  {
    super( msg);
  }
}
