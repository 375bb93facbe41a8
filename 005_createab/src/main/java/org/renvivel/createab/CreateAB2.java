/*
 * Builds association blocks from raw data files and a set of OCA rules, driven by command-line
 * options. run parses the options into the directory fields and then parses the rules file. It
 * loads raw files, calibration files and, when a virtual-product directory is given, virtual
 * products, reading the keywords the rules request, and classifies both the raw set and the
 * calibration set. Raw files are sorted by MJD-OBS, optionally filtered by category, grouped, and
 * associated with all classified raw and calibration files. Each resulting block is written
 * through a visitor, and with a virtual directory the blocks' product files are also saved there
 * as header text files.
 */
package org.renvivel.createab;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.oca.backend.ABFileWriter;
import org.renvivel.oca.backend.AssociationBlock;
import org.renvivel.oca.fits.DefaultFileFilter;
import org.renvivel.oca.fits.KeywordNotFoundException;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.OCAFileFactory;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;
import org.renvivel.oca.parser.ASTStart;
import org.renvivel.oca.parser.OcaParser;

public class CreateAB2
{
  /** log4j facility */
  private static Logger logger = Logger.getLogger( CreateAB2.class );
  
  /** Newline string for this platform */
  final static String EOL = System.getProperty("line.separator");

  /**
   * These fields hold the option values, so parseCmdLine must run before anything reads them.
   * vcalDir and instrume stay null when their options are absent, and that null switches off the
   * virtual-product steps and the instrument setting.
   */
  String rawDir = null;
  String calDir = null;
  String vcalDir = null;
  String proDir = null;
  String abDir = null;
  String ocaRules = null;
  String instrume = null;
  String mode = null;

  /**
   * Accepted values of the mode option; the comparisons are case sensitive, so "calib" is rejected
   * as invalid.
   */
  private static final String CALIB = "CALIB";
  private static final String SCIENCE = "SCIENCE";
  private static final String ALL = "ALL";

  private void printUsage()
  {
    System.out.println( "Usage: CreateAB [options]" );
    System.out.println( "where [options] are:" );
    System.out.println( "   -r   --raw-dir   directory containing raw data" );
    System.out.println( "   -c   --cal-dir   directory containing calib data" );
    System.out.println( "   -v   --vcal-dir  directory containing virtual products" );
    System.out.println( "   -p   --pro-dir   where pipeline products are created" );
    System.out.println( "   -a   --ab-dir    where association blocks are created" );
    System.out.println( "   -o   --oca-rules file containing OCA rules" );
    System.out.println( "   -i   --instrume  instrument" );
    System.out.println( "   -m   --mode      { CALIB | SCIENCE | ALL(default} }" );
  }

  /**
   * Fills the option fields from args. It prints usage and ends the JVM with status 1 when
   * raw-dir, cal-dir, pro-dir, ab-dir or oca-rules is missing, or when mode is not one of the
   * three accepted values. vcal-dir and instrume are optional. An unknown option or a bad option
   * value raises a parser exception instead of exiting.
   */
  private void parseCmdLine( String args[] )
    throws CmdLineParser.IllegalOptionValueException, CmdLineParser.UnknownOptionException
  {
    CmdLineParser parser = new CmdLineParser();
    CmdLineParser.Option opt;

    opt = parser.addStringOption( 'r', "raw-dir" );
    CmdLineParser.Option rawdir_opt = opt;
    opt = parser.addStringOption( 'c', "cal-dir" );
    CmdLineParser.Option caldir_opt = opt;
    opt = parser.addStringOption( 'v', "vcal-dir" );
    CmdLineParser.Option vcaldir_opt = opt;
    opt = parser.addStringOption( 'p', "pro-dir" );
    CmdLineParser.Option prodir_opt = opt;
    opt = parser.addStringOption( 'a', "ab-dir" );
    CmdLineParser.Option abdir_opt = opt;
    opt = parser.addStringOption( 'o', "oca-rules" );
    CmdLineParser.Option ocarules_opt = opt;
    opt = parser.addStringOption( 'i', "instrume" );
    CmdLineParser.Option instrume_opt = opt;
    opt = parser.addStringOption( 'm', "mode" );
    CmdLineParser.Option mode_opt = opt;

    parser.parse( args );

    /*
     * Retrieve command line options
     */
    rawDir = (String)parser.getOptionValue( rawdir_opt );
    calDir = (String)parser.getOptionValue( caldir_opt );
    vcalDir = (String)parser.getOptionValue( vcaldir_opt );
    proDir = (String)parser.getOptionValue( prodir_opt );
    abDir = (String)parser.getOptionValue( abdir_opt );
    ocaRules = (String)parser.getOptionValue( ocarules_opt );
    instrume = (String)parser.getOptionValue( instrume_opt );
    mode = (String)parser.getOptionValue( mode_opt );

    /*
     * Check for presence of required options
     */
    if( rawDir == null )
      {
        System.out.println( "Please use option --raw_dir to specify where raw data is located" );
        printUsage();
        System.exit( 1 );
      }

    if( calDir == null )
      {
        System.out.println( "Please use option --cal_dir to specify where calibration data is located" );
        printUsage();
        System.exit( 1 );
      }

    if( proDir == null )
      {
        System.out.println( "Please use option --pro_dir to specify the product directory" );
        printUsage();
        System.exit( 1 );
      }

    if( abDir == null )
      {
        System.out.println( "Please use option --ab_dir to specify the AB directory" );
        printUsage();
        System.exit( 1 );
      }

    if( ocaRules == null )
      {
        System.out.println( "Please use option --oca-rules to specify the OCA configuration file" );
        printUsage();
        System.exit( 1 );
      }

    // A missing mode falls back to ALL, which means no category filtering later.
    if( mode == null )
      {
        System.out.println( "Using default mode " + ALL );
        mode = ALL;
      }
    else
      {
        if( !( mode.equals( CALIB ) || mode.equals( SCIENCE ) || mode.equals( ALL ) ) )
          {
            System.out.println( "Invalid mode " + mode );
            printUsage();
            System.exit( 1 );
          }
      }
    
  }

  /**
   * Orders OCA files by their MJD-OBS value in ascending order. If either file's value cannot be
   * read, the pair is reported as equal instead of failing the sort.
   */
  private class CompareMjdObs implements Comparator
  {
    public int compare( Object o1, Object o2 )
    {
      BigDecimal d1;
      BigDecimal d2;

      try
        {
          d1 = ((OCAFile)o1).getMjdObs();
          d2 = ((OCAFile)o2).getMjdObs();
        }
      catch( Exception e )
        {
          return 0;
        }

      return d1.compareTo( d2 );
    }
  };

  /*
   * Creates the association blocks from the command line arguments;
   * returns false if the run failed
   */
  public boolean run( String args[] )
  {

    // Every exception and error from the steps below is caught at the end, including option, parse
    // and I/O failures. It is printed and turned into a false result.
    try
      {

        OCAFile oks[], koks[], classified[], koks_classified[];

        /*
         * Parse the command line:
         * if error an IllegalOptionValueException is thrown
         * and the program stops with an error.
         */
        parseCmdLine( args );

        logger.info( "Raw Dir: " + rawDir );
        logger.info( "Calib Dir: " + calDir );
        logger.info( "Virtual Calib Dir: " + vcalDir );
        logger.info( "Product Dir: " + proDir );
        logger.info( "AB Dir: " + abDir );
        logger.info( "OCA Rules: " + ocaRules );
        logger.info( "Mode: " + mode );

        // Get current system date, if present

        String date = System.getProperty( "DFO_DATE" );
        // When the DFO_DATE system property is set, it is only checked against the yyyy-MM-dd
        // pattern and the parsed date is not kept. A value that cannot be parsed ends the run with
        // a ParseException and a false result.
        if( date != null )
          {
          new SimpleDateFormat( "yyyy-MM-dd" ).parse( date );
          }
        
        /*
         * Open the OCA rules file and parse it
         */
        logger.info("parsing OCA rules");
        // The parsed rule tree supplies the keyword lists below and later performs classification,
        // grouping and association.
        OcaParser parser = new OcaParser( new FileInputStream( ocaRules ) );
        ASTStart ast = parser.Start();

        /*
         * Display the keywords
         */
        Set set = ast.getKeywordCorpus();
        Iterator setiter = set.iterator();
        while( setiter.hasNext() )
          {
            Object key = setiter.next();
            logger.info( "keyword " + key );
          }
        /*
         * Display the meta keywords
         */
        set = ast.getMetaKeywordCorpus();
        setiter = set.iterator();
        while( setiter.hasNext() )
          {
            Object key = setiter.next();
            logger.info( "meta-keyword " + key );
          }

        // kws is the keyword list handed to the raw-file factory; the calibration and virtual
        // lists are built by extending copies of it.
        String[] kws = ast.getRequestedData();

        /*
         * Create Java objects for the raw data files
         */

        double start = Calendar.getInstance().getTimeInMillis();
        /*
         * Scan the directory
         */
        DefaultFileFilter filter = new DefaultFileFilter();

        OCAFileFactory factory = new OCAFileFactory( rawDir );

        oks = factory.createOCAFiles( 0, kws,  filter );

        // start holds milliseconds and is divided by 1000 only just before each log line, so the
        // logged durations are in seconds. For example, a start of 12500 ms and an end of 13750 ms
        // log 1.25 s. Each span runs from the previous reset to the next log line, so the organize
        // figure also covers calibration classification, sorting and filtering.
        start /= 1000;
        double end = Calendar.getInstance().getTimeInMillis();
        end /= 1000;
        logger.info( "loading " + oks.length + " raw files : " + (end-start) + " s" );
        start = Calendar.getInstance().getTimeInMillis();

        /*
         * Create Java objects for the calibration data files,
         * first without virtual products
         */
        Vector tmp = new Vector( Arrays.asList( kws ) );
        // Calibration files additionally need PIPEFILE. A copy of the list is extended, so kws
        // stays unchanged.
        tmp.add( "PIPEFILE" );
        String[] calkws = (String[])tmp.toArray( new String[0] );

        /*
         * Scan the calDir
         */
        DefaultFileFilter calfilter = new DefaultFileFilter();

        factory = new OCAFileFactory( calDir );
        koks = factory.createOCAFiles( 0, calkws, calfilter );

        start /= 1000;
        end = Calendar.getInstance().getTimeInMillis();
        end /= 1000;
        logger.info( "loading " + koks.length + " calib files : " + (end-start) + " s" );
        start = Calendar.getInstance().getTimeInMillis();

        /*
         * Then with virtual products, if available
         */
        if( vcalDir != null )
          {
            // The list is rebuilt from the rule keywords, so VIRTUAL, DATE, AB.NAME and RAW.TYPE
            // are requested only from the virtual directory.
            tmp = new Vector( Arrays.asList( kws ) );
            tmp.add( "PIPEFILE" );
            tmp.add( "VIRTUAL" );
            tmp.add( "DATE" );
            tmp.add( "AB.NAME" );
            tmp.add( "RAW.TYPE" );
            kws = (String[])tmp.toArray( new String[0] );

            /*
             * Scan the vcalDir
             */
            DefaultFileFilter vcalfilter = new DefaultFileFilter();

            OCAFileFactory vcalfactory = new OCAFileFactory( vcalDir );
            
            OCAFile[] vkoks = vcalfactory.createOCAFiles( 0, kws, vcalfilter );

            start /= 1000;
            end = Calendar.getInstance().getTimeInMillis();
            end /= 1000;
            logger.info( "loading " + vkoks.length + " virtual products : " + (end-start) + " s" );
            start = Calendar.getInstance().getTimeInMillis();

            /*
             * Merge koks and vkoks
             */
            OCAFile[] allCalibAndVirtual = new OCAFile[koks.length + vkoks.length];
            System.arraycopy( koks, 0, allCalibAndVirtual, 0, koks.length );
            System.arraycopy( vkoks, 0, allCalibAndVirtual, koks.length, vkoks.length );
            koks = allCalibAndVirtual;
          }

        /*
         * Classify raw and calibration files
         */
        classified = ast.classify( oks );
        start /= 1000;
        end = Calendar.getInstance().getTimeInMillis();
        end /= 1000;
        logger.info( "classify " + classified.length + " raw files : " + (end-start) + " s" );
        start = Calendar.getInstance().getTimeInMillis();

        // The classified calibration files are not sorted; only the raw list is put in
        // chronological order.
        koks_classified = ast.classify( koks );

        logger.info( "Sorting raw files in chronological order" );
        Arrays.sort( classified, new CompareMjdObs() );

        OCAFile[] modeClassified;

        // With CALIB or SCIENCE, only raw files whose category string equals the mode are kept.
        // Files whose category cannot be read are logged and dropped.
        if( mode.equals( ALL ) )
          {
            // No need to filter

            modeClassified = classified;
          }
        else
          {
            // Filter files based on mode

            Vector vect = new Vector();

            for( int i = 0; i < classified.length; i++ )
              {
                String catg = "";
                try
                  {
                    catg = classified[ i ].getCatg();

                    if( ( mode.equals( CALIB ) && catg.equals( "CALIB" ) )
                        || ( mode.equals( SCIENCE ) && catg.equals( "SCIENCE" ) ) )
                      vect.add( classified[ i ] );
                  }
                catch( Exception e )
                  {
                    logger.warn( "Could not determine MODE of file : " + classified[ i ].getFilename() );
                  }
              }

            modeClassified = (OCAFile[])vect.toArray( new OCAFile[ 0 ] );
          }

        AssociationBlock[] abs = new AssociationBlock[ 0 ];

        // Grouping uses only the mode-filtered files, while association below receives the full
        // sorted raw list.
        AssociationBlock[] groups = ast.organize( modeClassified );
        start /= 1000;
        end = Calendar.getInstance().getTimeInMillis();
        end /= 1000;
        logger.info( "organize " + modeClassified.length + " input files : " + (end-start) + " s" );
        start = Calendar.getInstance().getTimeInMillis();

        abs = ast.associate( groups, classified, koks_classified );
        start /= 1000;
        end = Calendar.getInstance().getTimeInMillis();
        end /= 1000;
        logger.info( "associate " + abs.length + " groups : " + (end-start) + " s" );

        // setProductDir and setInstrument are called on each block before accept, so those
        // settings are in place when the block reaches this writer.
        ABFileWriter abfilewriter = new ABFileWriter( abDir );

        Vector vpf = new Vector();

        logger.info( "creating association blocks in " + abDir );
        for( int i = 0; i < abs.length; i++ )
          {
            // Product files of every block are gathered into vpf, duplicates included, for the
            // virtual header step.
            OCAFile[] pf = abs[i].getProductFiles();
            vpf.addAll( Arrays.asList( pf ) );
            abs[ i ].setProductDir( proDir );
            
            if( instrume != null )
              {
                abs[i].setInstrument( instrume );
              }

            abs[ i ].accept( abfilewriter );
          }

        /*
         * Save virtual products in .hdr files
         */
        if( vcalDir != null )
          {
            logger.info( "creating virtual products in " + vcalDir );
            saveVirtualProductsAsHdr( vpf );
          }
        
      }
    catch( Throwable t )
      {
        t.printStackTrace();
        return false;
      }
    return true;
  }

  /*
   * Save virtual products in .hdr files
   */
  private void saveVirtualProductsAsHdr( Collection vpf ) throws KeywordNotFoundException, IOException
  {
    // Nothing is written without a virtual directory.
    if( vcalDir == null )
      return;

    // Writes one text header per product file, named after its PIPEFILE value, into the virtual
    // directory. FileWriter replaces any existing file of that name.
    Iterator iter = vpf.iterator();
    while( iter.hasNext() )
      {
        OCAFile of = (OCAFile)iter.next();
        Hashtable cards = of.getCards();
        /*
         * Add the meta cards to the header cards
         */
        cards.putAll( of.getMetaCards() );

        String pipefile;
        try
          {
            // A file whose PIPEFILE cannot be read is logged and skipped, and no header is written
            // for it.
            pipefile = of.getPipefile();
          }
        catch( Exception e )
          {
            logger.error( e.getMessage() );
            continue;
          }

        String outfile = vcalDir + File.separator + pipefile + ".hdr";
        FileWriter fw = new FileWriter( outfile );
        fw.write( "SIMPLE  = T" + EOL );

        // Cards come out in Hashtable order, so the order of lines between SIMPLE and END is not
        // fixed.
        Set keyset = cards.keySet();
        Iterator kiter = keyset.iterator();
        while( kiter.hasNext() )
          {
            String card = (String)kiter.next();
            Object value = cards.get( card );
            /*
             * skip these two keywords
             */
            if( card.equals( "FILENAME" ) ||
                card.equals( "DP.ID" ) )
              continue;
            /*
             * Times are written with 8 decimals
             */
            if( ( card.equals( "MJD-OBS" ) ||
                  card.equals( "MJD-OBS.MOD" ) ) &&
                !( value instanceof UndefinedFITSValue ) )
              {
                // For example, an MJD-OBS of 53000.123456789 is written as 53000.12345679.
                // Undefined values skip this cast because they are excluded by the test above.
                BigDecimal bd = (BigDecimal)value;
                value = bd.setScale( 8, BigDecimal.ROUND_HALF_EVEN );
              }
            // The formatted key is padded with blanks to eight characters, so a four-character
            // result gains four blanks before the "= ".
            String name = TypedHeaderCard.formatKey( card, 3 );
            /*
             * Add blanks up to 8 characters
             */
            while( name.length() < 8 )
              name += ' ';

            // VIRTUAL is tested before the undefined check and uses the plain card name, so it is
            // always written as "VIRTUAL = T" whatever its stored value.
            if( card.equals( "VIRTUAL" ) )
              {
                fw.write( card + " = T" + EOL );
                
              }
            else if( value instanceof UndefinedFITSValue )
              {
                // skip
                continue;
              }
            else if( value instanceof String )
              {
                // String values are wrapped in single quotes; other defined values are written in
                // their toString form.
                fw.write( name + "= " + "'" + value + "'" + EOL );
              }
            else
              {
                fw.write( name + "= " + value + EOL );
              }
          }
        
        fw.write( "END" + EOL );
        fw.close();
      }
        
  }
  

  
  /*
   * Entry point
   */
  public static void main( String[] args )
  {
    // A false result from run becomes exit status 1.
    CreateAB2 ab = new CreateAB2();
    if( !ab.run( args ) )
      System.exit( 1 );
  }

}
