/*
 * Common reading interface for FITS-style headers: all cards of one header by index, only the
 * requested cards, and the header count.
 */
package org.renvivel.oca.fits;

public interface DataTransportFormatHandler {

  public TypedHeaderCard[] getFITSCards(int header) 
  throws FileHandlerException, TypedHeaderCardException;
  
  public TypedHeaderCard[] getFITSCards(int header, String[] requestedCards) 
  throws FileHandlerException, TypedHeaderCardException;

  public int getNumberOfHDUs() 
  throws FileHandlerException, TypedHeaderCardException;
}
