package org.renvivel.dataorganiser;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.OCAFileFilter;

/**
 * A filter implementation to accept OCAFiles whose LINKNAME ends in ".link".  To make things easier,
 * this is a singleton class.
 */
class DOLinkFileFilter implements OCAFileFilter
{

  // Class logger:
  final static Logger logger = Logger.getLogger( DOLinkFileFilter.class );

  // A variable giving the name of the class for use in logging messages:
  private static final String classLogName = "DOLinkFileFilter";

  private static final String LINK_EXTENSION = ".link";

  /**
   * Created eagerly when the class is initialised, so instance() never returns null and needs no
   * locking.
   */
  private static final DOLinkFileFilter instance = new DOLinkFileFilter();

  // Singleton accessor:
  static DOLinkFileFilter instance()
  {
    logger.trace( "DOLinkFileFilter::instance()" );
    return instance;
  }

  private DOLinkFileFilter()
  {
    logger.trace( "DOLinkFileFilter::DOLinkFileFilter()" );
  }

  public boolean filter( OCAFile ocaFile )
  {

      logger.trace( "DOLinkFileFilter::filter()" );

      String nameValue = OCAFileWrappers.getValueString( ocaFile, "LINKNAME" );

      int dotIndex = nameValue.lastIndexOf( '.' );

      // The dotIndex test is needed because substring(-1) throws. Only the text after the last dot
      // counts, and case matters: "a.fits.link" is accepted, while "a.link.gz", "a.LINK" and
      // "link" are rejected.
      if( dotIndex >= 0 &&
          nameValue.substring( dotIndex ).equals( LINK_EXTENSION ) )
      {

       logger.debug( "DOLinkFileFilter::filter() - accepted file [" + nameValue + "]." );

       return true;

      }

      logger.debug( "DOLinkFileFilter::filter() - rejected file [" + nameValue + "]." );

      return false;
    }

}
