/*
 * Reads a plain-text file of FITS header card lines, one card per line, and serves the headers by
 * index as TypedHeaderCard arrays. The private getFITSCards parses the whole file on first use,
 * splitting it into headers at each END card, then closes the reader and caches the result; every
 * public method goes through it. Lookups of named cards use a per-header key map that
 * getFITSCardMap builds lazily, and missing keywords come back as undefined cards.
 */
package org.renvivel.oca.fits;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import nom.tam.fits.FitsFactory;

import org.apache.log4j.Logger;

/**
 * This class can be used to handle files containing minimalist (and strict) FITS file headers. 
 * The file is read sequentially once and its headers are then kept in memory;
 * each header ends with an END card.
 * Keywords are specified in the *usual case* (e.g. DPR.CATG, DET.ID) and
 * all must be HIERARCH keywords.
 */
public class HDRHandler implements DataTransportFormatHandler {

  /**
   * The Log4J logger
   */
  static Logger logger = Logger.getLogger(HDRHandler.class);

  public static final int PRIMARY_HDU_INDEX = 0;
  
  private BufferedReader hdrFile;
  private String hdrFilename;
  private boolean headersInMemory = false;
  /**
   * Holds the parsed headers, with the outer index as the header number, and is filled only once.
   * headerMaps holds one lazily built key map per header.
   */
  private TypedHeaderCard[][] headers;
  private Map[] headerMaps;
  
  public HDRHandler(String filename) throws FileHandlerException {
    
    FitsFactory.setUseHierarch(true);
    try {
      hdrFile = new BufferedReader(new FileReader(filename));
    } catch (FileNotFoundException fnfe) {
      String message = "Could not open HDR file '" + filename + "'.";
      logger.error(message);
      throw new FileHandlerException(message, fnfe);
    }
    hdrFilename = filename;
  }
  
  private TypedHeaderCard[][] getFITSCards() 
  throws FileHandlerException, TypedHeaderCardException {
    // The reader can be consumed only once, so later calls must be served from the cache;
    // headersInMemory records that the cache is filled.
    if(!headersInMemory) {
      LinkedList headerList = new LinkedList();
      LinkedList currentHeader = new LinkedList();
      TypedHeaderCard currentCard;
      String currentLine;
      try {
        while((currentLine = hdrFile.readLine()) != null) {
          // Blank or whitespace-only lines are skipped. Every other line must parse as a card, or
          // the whole read fails.
          if(currentLine.trim().equals("")) {
            continue;
          }
          try {
            currentCard = new TypedHeaderCard(currentLine);
          } catch (Exception e) {
            String message = "Could not use FITS header card '" + currentLine + "' " + 
            "to construct a TypedHeaderCard object.";
            logger.error(message);
            throw new TypedHeaderCardException(message, e);
          }
          currentHeader.add(currentCard);
          // The END card is kept as the last entry of its header and closes that header. Cards
          // after the final END are never added to headerList; for example, lines A, END, B, END
          // give two headers of two cards each.
          if(currentCard.getKey().equals("END")) {
            headerList.add(currentHeader);
            currentHeader = new LinkedList();
          }
        }
      } catch (IOException ioe) {
        String message = "An IO error occurred whilst reading from HDR file '" + 
            hdrFilename + "'.";
        logger.error(message);
        throw new FileHandlerException(message, ioe);
      } finally {
        // The reader is closed whether or not parsing succeeded, and a failure to close is only
        // logged.
        try {
          hdrFile.close();
        } catch (IOException ioe) {
          logger.warn("Could not close HDR file '" + hdrFilename + "'.");
        }
      }

      int numHeaders = headerList.size();
      headers = new TypedHeaderCard[numHeaders][];
      int i = 0;
      Iterator iterator = headerList.iterator();
      TypedHeaderCard[] modelArray = new TypedHeaderCard[0];
      while(iterator.hasNext()) {
        headers[i++] = (TypedHeaderCard[]) (((LinkedList) iterator.next()).toArray(modelArray));
      }
      
      headerMaps = new Map[numHeaders];
      
      headersInMemory = true;
      hdrFile = null;
    }
    return headers;
  }

  /* (non-Javadoc)
   * @see org.renvivel.oca.fits.DataTransportFormatHandler#getFITSCards(int)
   */
  public TypedHeaderCard[] getFITSCards(int header) throws FileHandlerException, 
  TypedHeaderCardException {
    // Indices at or past the header count are rejected with FileHandlerException. This check also
    // triggers the first parse if it has not happened yet.
    if(header>=getFITSCards().length) {
      String message = "Header " + header + " could not be found in HDR file '" + hdrFilename + "'.";
      logger.error(message);
      throw new FileHandlerException(message);
    }
    return getFITSCards()[header];
  }

  /* (non-Javadoc)
   * @see org.renvivel.oca.fits.DataTransportFormatHandler#getFITSCards(int, java.lang.String[])
   */
  public TypedHeaderCard[] getFITSCards(int header, String[] requestedCards) throws FileHandlerException,
  TypedHeaderCardException {
    if(header>=getFITSCards().length) {
      String message = "Header " + header + " could not be found in HDR file '" + hdrFilename + "'.";
      logger.error(message);
      throw new FileHandlerException(message);
    }
    // Each requested name costs one hash lookup in the header's map instead of a scan over its
    // cards.
    Map headerCards = getFITSCardMap(header);
    TypedHeaderCard[] results = new TypedHeaderCard[requestedCards.length];
    TypedHeaderCard currentCard;
    String currentKey;
    for(int i=0; i<requestedCards.length; i++) {
      currentKey = TypedHeaderCard.formatKey(requestedCards[i], 2);
      currentCard = (TypedHeaderCard) headerCards.get(currentKey);
      if(currentCard == null) {
        try {
          // A keyword missing from the header still yields an undefined card in its slot, which
          // keeps the results aligned with requestedCards.
          results[i] = new TypedHeaderCard(currentKey, false);
        } catch (Exception e) {
          String message = "Could not use undefined keyword '" + currentKey + "' " + 
          "to construct a TypedHeaderCard object " + 
          "with type set to UNDEFINED.";
          logger.error(message);
          throw new TypedHeaderCardException(message, e);
        }
      } else {
        results[i] = currentCard;
      }
    }
    return results;
  }
  
  private Map getFITSCardMap(int header)
  throws FileHandlerException, TypedHeaderCardException {
    if(header>=getFITSCards().length) {
      String message = "Header " + header + " could not be found in HDR file '" + hdrFilename + "'.";
      logger.error(message);
      throw new FileHandlerException(message);
    }
    // The map is built once per header from its cards, keyed by getKey. If a key occurs twice in
    // one header, the later card replaces the earlier one in the map.
    if(headerMaps[header] == null) {
      headerMaps[header] = 
        new Hashtable((int) (getFITSCards().length / 0.75) + 1);
      TypedHeaderCard[] headerCards = getFITSCards(header);
      for(int i=0; i<headerCards.length; i++) {
        headerMaps[header].put(headerCards[i].getKey(), headerCards[i]);
      }
    }
    return headerMaps[header];
  }
  
  /* (non-Javadoc)
   * @see org.renvivel.oca.fits.DataTransportFormatHandler#getNumberOfHDUs()
   */
  public int getNumberOfHDUs() throws FileHandlerException, TypedHeaderCardException {
    // The header count equals the number of END cards read, and asking for it forces the first
    // parse.
    return getFITSCards().length;
  }
}
