/*
 * Command-line tool that turns a directory of raw files into reduction blocks. It parses OCA rules
 * and loads and classifies raw and calibration files, then sorts the raw files by MJD-OBS. It then
 * walks the raw frames in time order, writing blocks first for each single frame and again for
 * each template once its last exposure is seen. `parseCmdLine` must run before anything else,
 * because it fills the directory fields that `createReductionBlock` reads later. `run` carries the
 * frame and template signals to the rules as meta cards on each file.
 */
package org.renvivel.createab;

import jargs.gnu.CmdLineParser;

import java.io.FileInputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.oca.backend.ABVisitor;
import org.renvivel.oca.backend.ABVisitorException;
import org.renvivel.oca.backend.AssociationBlock;
import org.renvivel.oca.backend.RBFileWriter;
import org.renvivel.oca.fits.DefaultFileFilter;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.OCAFileFactory;
import org.renvivel.oca.fits.OCAFileFilter;
import org.renvivel.oca.parser.ASTStart;
import org.renvivel.oca.parser.OcaParser;

public class ProtoDO {

  private static Logger logger = Logger.getLogger(ProtoDO.class);

  final static String EOL = System.getProperty("line.separator");
  /**
   * Group-event extension set on blocks built from a whole template, so they can be told apart
   * from per-frame blocks.
   */
  final static String TPL = "tpl";

  /**
   * Values for the `SIG.FRAME`/`SIG.TEMPLATE` meta cards: a frame first gets FRAME=1, TEMPLATE=0,
   * and when its template closes it is flipped to FRAME=0, TEMPLATE=1.
   */
  final static BigInteger ONE = new BigInteger("1");
  final static BigInteger ZERO = new BigInteger("0");

  /**
   * Recipe and action given to blocks built by `createDefaultReductionBlock` without going through
   * the rules.
   */
  final static String DEFAULT_RECIPE = "load_ima";
  final static String DEFAULT_ACTION = "DEFAULT_ACTION";

  final static String SIG_FRAME = "SIG.FRAME";
  final static String SIG_TEMPLATE = "SIG.TEMPLATE";

  /**
   * Set by `parseCmdLine`; all but `instrume` are required, and `createReductionBlock` reads
   * `rbDir`, `proDir` and `instrume`.
   */
  private String rawDir = null;
  private String calDir = null;
  private String proDir = null;
  private String rbDir = null;
  private String ocaRules = null;
  private String instrume = null;

  private void printUsage() {
    System.out.println("Usage: protoDO [options]");
    System.out.println("where [options] are:");
    System.out.println("   -r   --raw-dir   directory containing raw data");
    System.out.println("   -c   --cal-dir   directory containing calib data");
    System.out.println("   -p   --pro-dir   where pipeline products are created");
    System.out.println("   -a   --ab-dir    where association blocks are created");
    System.out.println("   -o   --oca-rules file containing OCA rules");
    System.out.println("   -i   --instrume  instrument");
  }

  /**
   * Ends the JVM with status 1 at the first missing required option, so a user learns of only one
   * missing option per attempt. An unknown option or bad value throws instead, and the `Throwable`
   * handler in `run` catches it.
   */
  private void parseCmdLine(String argv[]) 
    throws CmdLineParser.IllegalOptionValueException, CmdLineParser.UnknownOptionException {

    CmdLineParser getopt = new CmdLineParser();
    CmdLineParser.Option rawDirOpt = getopt.addStringOption('r', "raw-dir");
    CmdLineParser.Option calDirOpt = getopt.addStringOption('c', "cal-dir");
    CmdLineParser.Option proDirOpt = getopt.addStringOption('p', "pro-dir");
    CmdLineParser.Option rbDirOpt  = getopt.addStringOption('a', "ab-dir");
    CmdLineParser.Option ocaRulesOpt  = getopt.addStringOption('o', "oca-rules");
    CmdLineParser.Option instrumeOpt  = getopt.addStringOption('i', "instrume");

    // Values can only be read after `parse`; an option that was not given yields null.
    getopt.parse(argv);

    // retrieve the option values
    rawDir = (String)getopt.getOptionValue(rawDirOpt);
    calDir = (String)getopt.getOptionValue(calDirOpt);
    proDir = (String)getopt.getOptionValue(proDirOpt);
    rbDir  = (String)getopt.getOptionValue(rbDirOpt);
    ocaRules  = (String)getopt.getOptionValue(ocaRulesOpt);
    instrume  = (String)getopt.getOptionValue(instrumeOpt);

    // check args
    if (rawDir == null) {
      System.out.println("Please use option --raw-dir to specify where raw data is located");
      printUsage();
      System.exit(1);
    }
    if (calDir == null) {
      System.out.println("Please use option --cal-dir to specify where calibration data is located");
      printUsage();
      System.exit(1);
    }
    if (proDir == null) {
      System.out.println("Please use option --pro-dir to specify the product directory");
      printUsage();
      System.exit(1);
    }
    if (rbDir == null) {
      System.out.println("Please use option --ab-dir to specify the AB directory");
      printUsage();
      System.exit(1);
    }
    if (ocaRules == null) {
      System.out.println("Please use option --oca-rules to specify the OCA configuration file");
      printUsage();
      System.exit(1);
    }
  }

  /**
   * Orders files by MJD-OBS. If either file's value cannot be read, the pair counts as equal
   * rather than aborting the sort.
   */
  private class CompareMjdObs implements Comparator {
    public int compare(Object first, Object second) {
      BigDecimal x;
      BigDecimal y;
      try {
	x = ((OCAFile) first).getMjdObs();
	y = ((OCAFile) second).getMjdObs();
      }
      catch(Exception e) { return 0; }
      return x.compareTo(y);
    }
  }

  /**
   * The whole pipeline sits in one try block that prints any `Throwable`, so a failure at any step
   * stops all later frames without a non-zero exit code.
   */
  private void run(String argv[]) {
    try {
      logger.info("Program start");

      parseCmdLine(argv);

      logger.info("Raw Dir: " + rawDir);
      logger.info("Calib Dir: " + calDir);
      logger.info("Product Dir: " + proDir);
      logger.info("RB Dir: " + rbDir);
      logger.info("OCA Rules: " + ocaRules);

      // Parse OCA rules
      logger.info("Parsing OCA rules");
      OcaParser parser = new OcaParser(new FileInputStream(ocaRules));
      // Builds the rule tree. Its keyword lists are only logged, while `getRequestedData` supplies
      // the keywords each file factory reads.
      ASTStart start = parser.Start();

      java.util.Iterator keywordIterator = start.getKeywordCorpus().iterator();
      while (keywordIterator.hasNext()) {
	logger.info("Fits-Keyword " + keywordIterator.next());
      }

      java.util.Iterator metaKeywordIterator = start.getMetaKeywordCorpus().iterator();
      while (metaKeywordIterator.hasNext()) {
	logger.info("Meta-Keyword " + metaKeywordIterator.next());
      }


      // Load OCA files
      long startTime = Calendar.getInstance().getTimeInMillis();
      double secs = startTime / 1000.;

      OCAFileFilter filter = new DefaultFileFilter();
      String[] requestedData = start.getRequestedData();

      // raw files
      OCAFileFactory rawFactory = new OCAFileFactory(rawDir);
      rawFactory.setRecursiveFileSelection(); // recurse through dir
      OCAFile[] rawFiles = rawFactory.createOCAFiles(0, requestedData, filter);

      {
	// Each timing block measures time since the previous checkpoint and then resets `startTime`,
	// so every log line shows only that step's duration, e.g. 1500 ms logs as 1.5 s.
	double elapsed = (Calendar.getInstance().getTimeInMillis() - startTime) / 1000.;
	secs = elapsed;
	startTime = Calendar.getInstance().getTimeInMillis();
	logger.info("Loading " + rawFiles.length + " raw files : " + secs + " s");
      }

      // Classification returns a new array, and the following log reports its length.
      rawFiles = start.classify(rawFiles);

      {
	double elapsed = (Calendar.getInstance().getTimeInMillis() - startTime) / 1000.;
	secs = elapsed;
	startTime = Calendar.getInstance().getTimeInMillis();
	logger.info("Classify " + rawFiles.length + " raw files : " + secs + " s");
      }

      // Sorting raw files
      logger.info("Sorting raw files in order of creation date (MJD-OBS)");
      // `Collections.sort` is stable and sorts the list backed by `rawFiles` in place, so files
      // with equal or unreadable MJD-OBS keep their classified order.
      List sorted = Arrays.asList(rawFiles);
      Collections.sort(sorted, new CompareMjdObs());
      rawFiles = (OCAFile[]) sorted.toArray(new OCAFile[0]); // sorted array

      // Display first/last raw file
      if (rawFiles.length > 1) {
	logger.info("First/Last raw file : " + rawFiles[0].getDpId() + "/" + rawFiles[rawFiles.length-1].getDpId());
      }
      
      // Start: Part 1,   create new frame block
      {
	//////////////////////////////////////////////////////////////////
	// calib files, add PIPEFILE to requested data
	Vector calibRequestedData = new Vector(Arrays.asList(requestedData));
	// Calibration files also read PIPEFILE. The keywords are copied into a Vector because the list
	// from `Arrays.asList` is fixed-size and cannot grow.
	calibRequestedData.add("PIPEFILE");
	String[] creq = (String[]) calibRequestedData.toArray(new String[0]);
	OCAFileFactory calibFactory = new OCAFileFactory(calDir);
	calibFactory.setRecursiveFileSelection(); // recurse through dir
	OCAFile[] calibFiles = calibFactory.createOCAFiles(0, creq, filter);
	
	{
	  double elapsed = (Calendar.getInstance().getTimeInMillis() - startTime) / 1000.;
	  secs = elapsed;
	  startTime = Calendar.getInstance().getTimeInMillis();
	  logger.info("Loading " + calibFiles.length + " calib files : " + secs + " s");
	}
	
	calibFiles = start.classify(calibFiles);
	
	{
	  double elapsed = (Calendar.getInstance().getTimeInMillis() - startTime) / 1000.;
	  secs = elapsed;
	  startTime = Calendar.getInstance().getTimeInMillis();
	  logger.info("Classify " + calibFiles.length + " calib files : " + secs + " s");
	}
	//////////////////////////////////////////////////////////////////
	
	OCAFile[] newFrame = new OCAFile[1];
	// Collects raw files since the last end of template; it is replaced after each template
	// closes.
	Vector template = new Vector();

	// loop over raw files
	for (int i = 0; i < rawFiles.length; i++) {

	  logger.info("Signal New Frame : " + rawFiles[i].getDpId());

	  // set frame signal meta info
	  rawFiles[i].addMetaCard(SIG_FRAME, ONE);
	  rawFiles[i].addMetaCard(SIG_TEMPLATE, ZERO);
	  
	  // process single file
	  newFrame[0] = rawFiles[i];

	  // keep files for current template
	  template.add(rawFiles[i]);    

	  // create reduction blocks
	  AssociationBlock[] assocBlocks = new AssociationBlock[0];
	  assocBlocks = start.organize(newFrame);
	  // Association searches the full raw and calibration sets, including raw frames later in time
	  // than this one.
	  assocBlocks = start.associate(assocBlocks, rawFiles, calibFiles);
	  if (assocBlocks.length == 0) {
	    logger.info("No RB created for frame : " + newFrame[0].getDpId());
	  }
	  else {
	    for (int j = 0; j < assocBlocks.length; j++) {
	      // Only valid blocks are written; invalid ones are logged and dropped.
	      if (assocBlocks[j].isValid()) {
		logger.info("Creating RB for frame : " + newFrame[0].getDpId());
		createReductionBlock(assocBlocks[j]);
	      }
	      else {
		logger.warn("Not writing to disk invalid/incomplete RB for frame : " + newFrame[0].getDpId());
	      }
	    }
	  }
	  
	  // check end of template
	  String tplExpnoStr = null;
	  String tplNexpStr = null;
	  // If the template keywords cannot be read, `continue` skips the end-of-template check, but
	  // the file stays in `template` and is carried into the next group.
	  try {
	    tplExpnoStr = rawFiles[i].getTplExpno();
	    tplNexpStr  = rawFiles[i].getTplNexp();
	  }
	  catch(Exception e) {
	    logger.error("Can't detect end of template");
	    continue;
	  }
	  // A non-numeric value throws `NumberFormatException`, which reaches the handler in `run` and
	  // ends the loop.
	  Integer tplExpno = new Integer(tplExpnoStr);
	  Integer tplNexp = new Integer(tplNexpStr);
	  logger.info("TPL.EXPNO/TPL.NEXP : " + tplExpno + "/" + tplNexp);
	  logger.info("No of files in current template : " + template.size());

	  // Integer comparison by value: with TPL.NEXP 3, files with EXPNO 1 and 2 accumulate, and
	  // EXPNO 3 closes the template.
	  if (tplExpno.equals(tplNexp)) {
	    ////////////////////////////////////////////////////////////////
	    ///////////////// End of new template detected /////////////////
	    ////////////////////////////////////////////////////////////////
	    logger.info("Signal End Of Template");

	    // attach detected template signal to all files belonging to the template
	    OCAFile lastFrame = rawFiles[i];
	    // Stays empty when DO.CATG cannot be read, so LF.DO.CATG is then set to an empty string.
	    String lastFrameDoCatg = "";
	    try {
	      lastFrameDoCatg = lastFrame.getDoCatg();
	    }
	    catch(Exception e) {
	      logger.error("Can't get DO.CATG of last frame");
	    }

	    // list of template files for logging
	    String tplFiles = "[";

	    // attach template signal to each file
	    Iterator templateIterator = template.iterator();
	    while (templateIterator.hasNext()) {
	      OCAFile file = (OCAFile) templateIterator.next();
	      // These are the same objects as in `rawFiles`, so the flipped flags and LF.DO.CATG are
	      // also seen by later `associate` calls that search `rawFiles`.
	      file.addMetaCard(SIG_FRAME, ZERO);
	      file.addMetaCard(SIG_TEMPLATE, ONE);
	      file.addMetaCard("LF.DO.CATG", lastFrameDoCatg);
	      tplFiles += file.getDpId() + ",";
	    }

	    // finish tplFiles info
	    tplFiles = tplFiles.substring(0, tplFiles.length()-1) + "]";

	    // create reduction blocks
	    assocBlocks = start.organize((OCAFile[]) template.toArray(new OCAFile[0]));
	    assocBlocks = start.associate(assocBlocks, rawFiles, calibFiles);
	    if (assocBlocks.length == 0) {
	      logger.info("No RB created for template : " + tplFiles);
	    }
	    else {
	      for (int j = 0; j < assocBlocks.length; j++) {
		if (assocBlocks[j].isValid()) {
		  logger.info("Creating RB for template : " + tplFiles);

		  // tag as template RB
		  assocBlocks[j].setGroupEventExt(TPL);

		  createReductionBlock(assocBlocks[j]);
		}
		else {
		  logger.info("Not writing to disk invalid/incomplete RB for template : " + tplFiles);
		}
	      }
	    }
	    
	    // prepare for next template
	    template = new Vector();
	  }
	} // end of raw data loop
      } // end of Part 1


      // end of program
      logger.info("Program exit");
    }
    catch(Throwable t) {
      t.printStackTrace();
    }
  } // end of function run


  /**
   * Creates a new writer per block, then sets the product directory and, if one was given, the
   * instrument before the visitor writes the block.
   */
  private void createReductionBlock(AssociationBlock ab) throws ABVisitorException {
    ABVisitor rbWriter = new RBFileWriter(rbDir);

    // Where to find the pipeline product
    ab.setProductDir(proDir);

    // Instrument
    if (instrume != null) {
      ab.setInstrument(instrume);
    }

    // write reduction block
    ab.accept(rbWriter);
  }


  /**
   * Builds a block straight from the given files with the default recipe and an empty parameter
   * list, without the rules; it is tagged as a template block only when `signal` equals
   * `SIG_TEMPLATE`.
   */
  private void createDefaultReductionBlock(OCAFile[] rawFiles, String signal) 
    throws ABVisitorException {
    // create ab
    AssociationBlock ab = new AssociationBlock();
    ab.setInputFiles(rawFiles);
    ab.setRecipe(DEFAULT_RECIPE);
    ab.setRecipeParams(new Vector());
    ab.setAction(DEFAULT_ACTION);

    if (signal.equals(SIG_TEMPLATE)) {
      // tag as template RB
      ab.setGroupEventExt(TPL);
    }

    // create RB
    createReductionBlock(ab);
  }


  /**
   * Entry point; all work and error handling happen in `run`.
   */
  public static void main (String argv []) {
    ProtoDO createAB = new ProtoDO();
    createAB.run(argv);
  }
  
}
