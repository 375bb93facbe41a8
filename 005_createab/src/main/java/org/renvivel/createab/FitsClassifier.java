/*
 * Classifies the FITS files found recursively under a data directory using an OCA rules file, and
 * prints one line per classified file. run parses the two required options and builds the rule
 * tree. It then loads the files with the keywords the rules request, classifies them, and prints
 * each file name followed by key=value pairs for every meta keyword. Failures are only printed as
 * stack traces; run reports nothing back to main.
 */
package org.renvivel.createab;

import jargs.gnu.CmdLineParser;

import java.io.FileInputStream;
import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.oca.fits.DefaultFileFilter;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.OCAFileFactory;
import org.renvivel.oca.parser.ASTStart;
import org.renvivel.oca.parser.OcaParser;

public class FitsClassifier
{
  /** Newline string for this platform */
  final static String EOL = System.getProperty("line.separator");

  private String dataDir = null;
  private String ocaRules = null;

  private static Logger logger = Logger.getLogger( "org.renvivel" );

  private void printUsage()
  {
    System.out.println( "Usage: fitsClassifier [options]" );
    System.out.println( "where [options] are:" );
    System.out.println( "   -d   --dir   directory containing fits data" );
    System.out.println( "   -r   --rules file containing OCA rules" );
  }

  /**
   * A missing --dir or --rules prints usage and ends the JVM with status 1. Unknown options raise
   * a parser exception, which run catches and prints.
   */
  private void parseCmdLine( String args[] )
    throws CmdLineParser.IllegalOptionValueException, CmdLineParser.UnknownOptionException
  {
    CmdLineParser parser = new CmdLineParser();
    CmdLineParser.Option opt;

    opt = parser.addStringOption( 'd', "dir" );
    CmdLineParser.Option dir_opt = opt;

    opt = parser.addStringOption( 'r', "rules" );
    CmdLineParser.Option rules_opt = opt;


    parser.parse( args );
    /*
     * Retrieve command line options
     */
    dataDir = (String)parser.getOptionValue( dir_opt );

    ocaRules = (String)parser.getOptionValue( rules_opt );

    /*
     * Check for presence of required options
     */
    if( dataDir == null )
      {
        System.out.println( "Please use option --dir to specify where fits data is located" );
        printUsage();
        System.exit( 1 );
      }

    /*
     * Check for presence of required options
     */
    if( ocaRules == null )
      {
        System.out.println( "Please use option --rules to specify the OCA configuration file" );
        printUsage();
        System.exit( 1 );
      }
  }

  private void run( String args[] )
  {

    try
      {
        /*
         * Parse the command line:
         * if error an IllegalOptionValueException is thrown
         * and the program stops with an error.
         */
        parseCmdLine( args );

        /*
         * Open the OCA rules file and parse it
         */
        OcaParser parser = new OcaParser( new FileInputStream( ocaRules ) );
        ASTStart ast = parser.Start();

        /*
         * Create Java objects from the fits files
         */
        DefaultFileFilter filter = new DefaultFileFilter();

        String kws[] = ast.getRequestedData();

        OCAFileFactory factory = new OCAFileFactory( dataDir );
        // Recursive selection makes subdirectories of dataDir part of the scan.
        factory.setRecursiveFileSelection();
        OCAFile oks[] = factory.createOCAFiles( 0, kws, filter );

        // The classified array replaces the loaded one, so only the files that classify returns
        // are printed.
        oks = ast.classify( oks );

        for( int i = 0; i < oks.length; i++ )
          {
            OCAFile fits = oks[i];
            StringBuffer buffer = new StringBuffer();
            buffer.append( fits.getFilename() + ' ' );

            // Each printed line has the form "name K1=v1 K2=v2 ", with one pair per meta keyword
            // and a trailing blank.
            for( Iterator it = ast.getMetaKeywordCorpus().iterator(); it.hasNext(); )
              {
                String key = (String)it.next();
                String value = fits.getKeywordValue( key );
                buffer.append( key + "=" + value + ' ' );
              }
            System.out.println( buffer.toString() );
          }
      }
    catch( Throwable t )
      {
        t.printStackTrace();
      }
  }

  /*
   * Entry point
   */
  public static void main( String[] args )
  {
    /*
     * Default logger level
     */
    logger.setLevel( Level.ERROR );

    // The level is set to ERROR before run, so lower-level messages from the "org.renvivel" logger
    // and from loggers inheriting its level are suppressed.
    FitsClassifier tvo = new FitsClassifier();
    tvo.run( args );
  }

}
