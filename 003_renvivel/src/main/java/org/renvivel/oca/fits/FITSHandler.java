/*
 * Opens a FITS file through the nom.tam library and returns the header cards of an HDU, chosen by
 * index, as TypedHeaderCard objects. The constructor opens the file once. Both card methods fetch
 * the HDU, reject a missing one, and then convert either every card in order or only the named
 * cards. getNumberOfHDUs reads every HDU once before counting and remembers this in readAllHDUs.
 * Failures are logged and rethrown as FileHandlerException or TypedHeaderCardException.
 */
package org.renvivel.oca.fits;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.FitsFactory;
import nom.tam.fits.Header;
import nom.tam.fits.HeaderCard;
import nom.tam.util.Cursor;

import org.apache.log4j.Logger;

/**
 * This class can be used to read the header cards of the HDUs of a FITS file.
 * Keywords are specified in the *usual case* (e.g. DPR.CATG, DET.ID) and
 * all must be HIERARCH keywords.
 * Problems are logged and reported by throwing FileHandlerException or
 * TypedHeaderCardException.
 */
public class FITSHandler implements DataTransportFormatHandler {

  /**
   * The Log4J logger
   */
  static Logger logger = Logger.getLogger(FITSHandler.class);

  public static final int PRIMARY_HDU_INDEX = 0;
  
  private Fits fitsFile;
  private String fitsFilename;
  private boolean readAllHDUs = false;
  
  public FITSHandler(String filename) throws FileHandlerException {
    
    // This process-wide nom.tam setting lets HIERARCH keywords be parsed. It is applied before the
    // file is opened, so the file's headers are read with it in effect.
    FitsFactory.setUseHierarch(true);
    try {
      fitsFile = new Fits(filename);
    } catch (FitsException fe) {
      String message = "Could not open FITS file '" + filename + "'.";
      logger.error(message);
      throw new FileHandlerException(message, fe);
    }
    fitsFilename = filename;
  }
  
  /* (non-Javadoc)
   * @see org.renvivel.oca.fits.DataTransportFormatHandler#getFITSCards(int)
   */
  public TypedHeaderCard[] getFITSCards(int hdu)
  throws FileHandlerException, TypedHeaderCardException {
    BasicHDU selectedHDU;
    try {
      selectedHDU = fitsFile.getHDU(hdu);
    } catch (Exception e) {
      String message = "Could not retrieve HDU " + hdu + " from FITS file '" + 
          fitsFilename + "'.";
      logger.error(message);
      throw new FileHandlerException(message, e);
    }
    // getHDU can also yield null instead of throwing, so that case is reported separately.
    if (selectedHDU == null) {
      String message = "HDU " + hdu + " could not be found in FITS file '" + 
      fitsFilename + "'.";
      logger.error(message);
      throw new FileHandlerException(message);
    }

    Header  header   = selectedHDU.getHeader ();
    Cursor  iterator = header.iterator ();
  
    // The array is sized to the header's card count and filled in cursor order, so the results
    // line up with the header. A single card that fails conversion aborts the whole call.
    TypedHeaderCard[] results = new TypedHeaderCard[header.getNumberOfCards()];
    int i = 0;
    while(iterator.hasNext()) {
      HeaderCard currentCard = (HeaderCard) iterator.next();
      try {
        results[i++] = new TypedHeaderCard(currentCard);
      } catch (Exception e) {
        String message = "Could not use FITS header card '" + currentCard + "' " + 
        "to construct a TypedHeaderCard object.";
        logger.error(message);
        throw new TypedHeaderCardException(message, e);
      }
    }
    return results;
  }

  /* (non-Javadoc)
   * @see org.renvivel.oca.fits.DataTransportFormatHandler#getFITSCards(int, java.lang.String[])
   */
  public TypedHeaderCard[] getFITSCards(int hdu, String[] requestedCards) 
  throws FileHandlerException, TypedHeaderCardException {
    BasicHDU selectedHDU;
    try {
      selectedHDU = fitsFile.getHDU(hdu);
    } catch (Exception e) {
      String message = "Could not retrieve HDU " + hdu + " from FITS file '" + 
          fitsFilename + "'.";
      logger.error(message);
      throw new FileHandlerException(message, e);
    }
    if (selectedHDU == null) {
      String message = "HDU " + hdu + " could not be found in FITS file '" + 
      fitsFilename + "'.";
      logger.error(message);
      throw new FileHandlerException(message);
    }

    Header  header = selectedHDU.getHeader();
    TypedHeaderCard[] results = new TypedHeaderCard[requestedCards.length];
    String currentKey;
    HeaderCard fitsCard;
    for(int i=0; i<requestedCards.length; i++) {
      // Requested names, given in the usual form such as DPR.CATG, are turned into header keys by
      // TypedHeaderCard.formatKey before the lookup.
      currentKey = TypedHeaderCard.formatKey(requestedCards[i], 2);
      fitsCard = header.findCard(currentKey);
      // An absent keyword still gets an entry, built as an undefined card, so the results keep one
      // slot per requested name in the same order.
      if(fitsCard == null) {
        try {
          results[i] = new TypedHeaderCard(currentKey, false);
        } catch (Exception e) {
          String message = "Could not use undefined keyword '" + currentKey + "' " + 
          "to construct a TypedHeaderCard object " + 
          "with type set to UNDEFINED.";
          logger.error(message);
          throw new TypedHeaderCardException(message, e);
        }
      } else {
        try {
          results[i] = new TypedHeaderCard(fitsCard);
        } catch (Exception e) {
          String message = "Could not use FITS header card '" + fitsCard + "' " + 
          "to construct a TypedHeaderCard object.";
          logger.error(message);
          throw new TypedHeaderCardException(message, e);
        }
      }
    }
    return results;
  }

  /* (non-Javadoc)
   * @see org.renvivel.oca.fits.DataTransportFormatHandler#getNumberOfHDUs()
   */
  public int getNumberOfHDUs() throws FileHandlerException, TypedHeaderCardException {
    // Successive HDUs are requested until getHDU returns null, so every HDU has been read before
    // the count is taken. The flag stops later calls from repeating this scan.
    if(!readAllHDUs) {
      try {
        int i=0;
        while(fitsFile.getHDU(i++) != null);
        readAllHDUs = true;
      } catch (Exception e) {
        throw new FileHandlerException(e.getMessage());
      } 
    }
    return fitsFile.getNumberOfHDUs();
  }
}
