/*
 * Builds reduction-block files from raw and calibration data, driven by a rules file. `run` first
 * calls `parseCmdLine`, which fills the directory fields that `createReductionBlock` reads later.
 * It then parses the OCA rules, loads and classifies raw frames recursively, sorts them by
 * MJD-OBS, and loads calibration frames with one extra keyword. Each raw frame is then associated
 * on its own, with frame-signal meta cards set. The frames of the current template are also
 * collected, and when TPL.EXPNO reaches TPL.NEXP the whole group is associated again with
 * template-signal cards. Every valid block is written through an `RBFileWriter` visitor.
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
import org.renvivel.oca.backend.ABVisitorException;
import org.renvivel.oca.backend.AssociationBlock;
import org.renvivel.oca.backend.RBFileWriter;
import org.renvivel.oca.fits.DefaultFileFilter;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.OCAFileFactory;
import org.renvivel.oca.parser.ASTStart;
import org.renvivel.oca.parser.OcaParser;

public class ProtoDO {

    private static Logger logger = Logger.getLogger(ProtoDO.class);

    final static String EOL = System.getProperty("line.separator");

    /**
     * Group-event extension set on blocks built from a completed template, both in `run` and in
     * `createDefaultReductionBlock`.
     */
    final static String TPL = "tpl";

    /**
     * Values written into the SIG.FRAME and SIG.TEMPLATE meta cards, so each flag is stored as 1
     * or 0.
     */
    final static BigInteger ONE  = new BigInteger("1");
    final static BigInteger ZERO = new BigInteger("0");

    /**
     * Recipe and action given to blocks built by `createDefaultReductionBlock`.
     */
    final static String DEFAULT_RECIPE = "load_ima";
    final static String DEFAULT_ACTION = "DEFAULT_ACTION";

    /**
     * Meta-card keys. A frame is first tagged SIG.FRAME=1 and SIG.TEMPLATE=0 for its own
     * association, then set to 0 and 1 once its template completes.
     */
    final static String SIG_FRAME    = "SIG.FRAME";
    final static String SIG_TEMPLATE = "SIG.TEMPLATE";

    /**
     * Option values stay null until `parseCmdLine` runs. `proDir` and `rbDir` are read by
     * `createReductionBlock` for every block written.
     */
    private String rawDir  = null;
    private String calDir  = null;
    private String proDir  = null;
    private String rbDir   = null;
    private String ocaRules= null;
    /**
     * The instrument is optional: `parseCmdLine` does not require it, and `createReductionBlock`
     * applies it only when it is non-null.
     */
    private String instrume= null;

    public ProtoDO()
    {
    }

    private void printUsage()
    {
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
     * An unknown option or a bad value makes `cp.parse` throw, and the exception reaches the
     * Throwable catch in `run`. A missing required option instead ends the JVM here.
     */
    private void parseCmdLine(String [] args)
        throws CmdLineParser.IllegalOptionValueException,
               CmdLineParser.UnknownOptionException
    {
        // Load command line arguments
        CmdLineParser cp = new CmdLineParser();
        CmdLineParser.Option optionRawDir  = cp.addStringOption('r', "raw-dir");
        CmdLineParser.Option optionCalDir  = cp.addStringOption('c', "cal-dir");
        CmdLineParser.Option optionProDir  = cp.addStringOption('p', "pro-dir");
        CmdLineParser.Option optionABDir   = cp.addStringOption('a', "ab-dir");
        CmdLineParser.Option optionOCA     = cp.addStringOption('o', "oca-rules");
        CmdLineParser.Option optionInstru  = cp.addStringOption('i', "instrume");

        cp.parse(args);
        rawDir  = (String)cp.getOptionValue(optionRawDir);
        calDir  = (String)cp.getOptionValue(optionCalDir);
        proDir  = (String)cp.getOptionValue(optionProDir);
        rbDir   = (String)cp.getOptionValue(optionABDir);
        ocaRules= (String)cp.getOptionValue(optionOCA);
        instrume= (String)cp.getOptionValue(optionInstru);

        // Check if all required options are defined
        if(rawDir == null) {
            // The checks run in order, so only the first missing option is reported before
            // `System.exit(1)`.
            System.out.println("Please use option --raw-dir to specify where raw data is located");
            printUsage();
            System.exit(1);
        }
        if(calDir == null) {
            System.out.println("Please use option --cal-dir to specify where calibration data is located");
            printUsage();
            System.exit(1);
        }
        if(proDir == null) {
            System.out.println("Please use option --pro-dir to specify the product directory");
            printUsage();
            System.exit(1);
        }
        if(rbDir == null) {
            System.out.println("Please use option --ab-dir to specify the AB directory");
            printUsage();
            System.exit(1);
        }
        if(ocaRules == null) {
            System.out.println("Please use option --oca-rules to specify the OCA configuration file");
            printUsage();
            System.exit(1);
        }
    }

    /**
     * Orders `OCAFile` objects by MJD-OBS, ascending; for example, 55000.1 sorts before 55000.2
     * because `BigDecimal.compareTo` returns a negative value.
     */
    private class CompareMjd implements Comparator
    {
        public CompareMjd()
        {
        }

        public int compare(Object o1, Object o2)
        {
            BigDecimal m1,m2;

            try {
                m1 = ((OCAFile)o1).getMjdObs();
                m2 = ((OCAFile)o2).getMjdObs();
            }
            catch(Exception ex) {
                // If either MJD-OBS cannot be read, the pair counts as equal, so sorting goes on
                // instead of failing.
                return 0;
            }
            return m1.compareTo(m2);
        }
    }

    private void run(String [] args)
    {
        try {
            logger.info("Program start");

            parseCmdLine(args);

            logger.info("Raw Dir: "  + rawDir );
            logger.info("Calib Dir: "+ calDir );
            logger.info("Product Dir: "+proDir);
            logger.info("RB Dir: "   + rbDir );
            logger.info("OCA Rules: "+ ocaRules);

            logger.info("Parsing OCA rules");
            // The parsed rule tree supplies the requested keywords and later does the
            // classification, organisation and association of frames.
            ASTStart rootA = new OcaParser(new FileInputStream(ocaRules)).Start();

            // Display requested keywords
            Iterator keyIt = rootA.getKeywordCorpus().iterator();
            while(keyIt.hasNext()) {
                logger.info("Fits-Keyword " + keyIt.next());
            }
            keyIt = rootA.getMetaKeywordCorpus().iterator();
            while(keyIt.hasNext()) {
                logger.info("Meta-Keyword " + keyIt.next());
            }

            // Load Raw frames from disk
            long start = Calendar.getInstance().getTimeInMillis();
            double dstart = start / 1000.;
            DefaultFileFilter fits = new DefaultFileFilter();
            // The keyword names requested by the rules; the same list, extended, is used for the
            // calibration files.
            String [] rawReq = rootA.getRequestedData();

            OCAFileFactory ff = new OCAFileFactory(rawDir);
            // In this example we request raw data to search recursively
            // in the target directory
            ff.setRecursiveFileSelection();

            OCAFile[] rawFiles = ff.createOCAFiles(0, rawReq, fits);

            long stop   = Calendar.getInstance().getTimeInMillis();
            // Elapsed seconds for the phase; for example, 2500 ms gives 2.5 s. `start` is reset
            // straight away so the next phase is timed on its own.
            double t    = (stop - start) / 1000.;
            start       = Calendar.getInstance().getTimeInMillis();
            logger.info("Loading " + rawFiles.length + " raw files : " + t + " s");

            // Classify raw files
            rawFiles = rootA.classify(rawFiles);
            stop   = Calendar.getInstance().getTimeInMillis();
            t      = (stop - start) / 1000.;
            start  = Calendar.getInstance().getTimeInMillis();
            // The count logged is the length of the array `classify` returned, which replaces the
            // loaded array.
            logger.info("Classify " + rawFiles.length + " raw files : " + t + " s");

            // Sort raw files in order of creation date
            logger.info("Sorting raw files in order of creation date (MJD-OBS)");
            // `Arrays.asList` is backed by `rawFiles`, so `Collections.sort` reorders that array
            // in place. `toArray` then copies it into a new array.
            List rawFilesAsList = Arrays.asList(rawFiles);
            Collections.sort(rawFilesAsList, new CompareMjd());
            rawFiles = (OCAFile[])rawFilesAsList.toArray(new OCAFile[0]);
            // The first and last files are logged only when there are at least two.
            if(rawFiles.length > 1) {
                logger.info("First/Last raw file : " +
                            rawFiles[0].getDpId() + "/" + rawFiles[rawFiles.length-1].getDpId());
            }

            // Load calibration frames from disk
            Vector req = new Vector(Arrays.asList(rawReq));
            // The calibration request is the raw keyword list plus PIPEFILE. It is copied into a
            // `Vector` because the list from `Arrays.asList` has a fixed size and cannot be added
            // to.
            req.add("PIPEFILE");
            String [] rreq= (String[])req.toArray(new String[0]);

            ff = new OCAFileFactory(calDir);
            // In this example we request calibration data to search recursively
            // in the target directory
            ff.setRecursiveFileSelection();

            OCAFile[] calibFiles = ff.createOCAFiles(0, rreq, fits);

            stop   = Calendar.getInstance().getTimeInMillis();
            t      = (stop - start) / 1000.;
            start  = Calendar.getInstance().getTimeInMillis();
            logger.info("Loading " + calibFiles.length + " calib files : " + t + " s");

            // Classify calibration files
            calibFiles = rootA.classify(calibFiles);
            stop   = Calendar.getInstance().getTimeInMillis();
            t      = (stop - start) / 1000.;
            start  = Calendar.getInstance().getTimeInMillis();
            logger.info("Classify " + calibFiles.length + " calib files : " + t + " s");

            // `frm_fit` is a one-slot array reused for each frame's own association. `tpl_fit`
            // collects the frames of the current template until its end is seen.
            OCAFile[] frm_fit = new OCAFile[1];
            Vector tpl_fit = new Vector();

            // Process detector frames
            for(int i=0; i<rawFiles.length; i++) {

                logger.info("Signal New Frame : " + rawFiles[i].getDpId());

                // Add 'frame signal' flag to raw frame
                rawFiles[i].addMetaCard(SIG_FRAME, ONE);
                // Add 'not a template signal' flag to raw frame
                rawFiles[i].addMetaCard(SIG_TEMPLATE, ZERO);
                frm_fit[0] = rawFiles[i];
                tpl_fit.add(rawFiles[i]);

                AssociationBlock [] frmRB   = new AssociationBlock[0];
                // The single frame is organised, then associated against all raw and calibration
                // files. Each valid block is written and each invalid one is only logged.
                AssociationBlock [] frmRB_0 = rootA.associate(rootA.organize(frm_fit), rawFiles, calibFiles);
                if(frmRB_0.length == 0) {
                    logger.info("No RB created for frame : " + frm_fit[0].getDpId());
                }
                else {
                    for(int f=0; f<frmRB_0.length; f++) {
                        if(frmRB_0[f].isValid()) {
                            logger.info("Creating RB for frame : " + frm_fit[0].getDpId());
                            createReductionBlock(frmRB_0[f]);
                        }
                        else {
                            logger.warn("Not writing to disk invalid/incomplete RB for frame : " + frm_fit[0].getDpId());
                        }
                    }
                }

                Integer expNo = null;
                Integer tplExp= null;
                String expNoS = null;
                String tplExpS= null;
                try {
                    // If either template keyword cannot be read, the frame stays in `tpl_fit` and
                    // the loop moves on to the next frame without the end-of-template test.
                    expNoS = rawFiles[i].getTplExpno();
                    tplExpS= rawFiles[i].getTplNexp();
                }
                catch (Exception ex) {
                    logger.error("Can't detect end of template");
                    continue;
                }

                        // Both strings are turned into `Integer` values so that `equals` compares
                        // numbers. For example, EXPNO "3" with NEXP "3" marks the last exposure of
                        // the template.
                        expNo = new Integer(expNoS);
                        tplExp= new Integer(tplExpS);

                logger.info("TPL.EXPNO/TPL.NEXP : " + expNo + "/" + tplExp);
                logger.info("No of files in current template : " + tpl_fit.size());
                if(expNo.equals(tplExp)) {
                    logger.info("Signal End Of Template");
                    OCAFile frmz = rawFiles[i];
                    String decAcq = null;
                    try {
                        decAcq = frmz.getDoCatg();
                    }
                    catch (Exception ex) {
                        logger.error("Can't get DO.CATG of last frame");
                        // With no readable DO.CATG, an empty string is stored in LF.DO.CATG for
                        // every frame of the template.
                        decAcq = "";
                    }

                    // Builds a bracketed list of the template's DP ids. For ids A and B this gives
                    // "[A,B," and the trailing comma is cut to "[A,B]". `tpl_fit` always holds at
                    // least the current frame, so there is always a comma to cut.
                    String tStr = "[";
                    Iterator mme = tpl_fit.iterator();
                    while(mme.hasNext()) {
                        OCAFile entry = (OCAFile)mme.next();
                        // Add 'template signal' flag to all template frames
                        entry.addMetaCard(SIG_FRAME,    ZERO);
                        entry.addMetaCard(SIG_TEMPLATE, ONE);
                        entry.addMetaCard("LF.DO.CATG", decAcq);
                        tStr += entry.getDpId() + ",";
                    }
                    tStr = tStr.substring(0, tStr.length()-1) + "]";
                    // The collected template frames are organised together and associated against
                    // the full raw and calibration sets.
                    frmRB = rootA.associate(rootA.organize((OCAFile[])tpl_fit.toArray(new OCAFile[0])), rawFiles, calibFiles);
                    if(frmRB.length == 0) {
                        logger.info("No RB created for template : " + tStr);
                    }
                    else {
                        for(int f=0; f<frmRB.length; f++) {
                            if(frmRB[f].isValid()) {
                                logger.info("Creating RB for template : " + tStr);
                                // The TPL extension is set before writing, which tells template
                                // blocks apart from frame blocks.
                                frmRB[f].setGroupEventExt(TPL);
                                createReductionBlock(frmRB[f]);
                            }
                            else {
                                logger.info("Not writing to disk invalid/incomplete RB for template : " + tStr);
                            }
                        }
                    }
                    // Remove processed frames from list
                    tpl_fit = new Vector();
                }
            }
            logger.info("Program exit");
        }
        catch(Throwable t) {
            // Any failure, including option parsing, rule parsing or block writing, is printed
            // here and ends the run.
            t.printStackTrace();
        }
    }

    /**
     * A new writer rooted at `rbDir` is made for each block. The product directory and the
     * optional instrument are set before `accept` hands the block to the writer. An
     * `ABVisitorException` propagates to `run`, which then stops processing frames.
     */
    private void createReductionBlock(AssociationBlock rb)
        throws ABVisitorException
    {
        RBFileWriter rbCreator =
            new RBFileWriter(rbDir);
        rb.setProductDir(proDir);
        if(instrume != null) {
            rb.setInstrument(instrume);
        }
        rb.accept(rbCreator);
    }

    private void createDefaultReductionBlock(OCAFile [] frames, String tag)
        throws ABVisitorException
    {
        // Builds a block directly from the given frames, with the default recipe, an empty
        // parameter list and the default action, without using the rules.
        AssociationBlock rb = new AssociationBlock();
        rb.setInputFiles(frames);
        rb.setRecipe(DEFAULT_RECIPE);
        rb.setRecipeParams(new Vector());
        rb.setAction(DEFAULT_ACTION);

        // Only the SIG.TEMPLATE tag adds the TPL extension; any other tag leaves the block as a
        // frame block.
        if(tag.equals(SIG_TEMPLATE)) {
            rb.setGroupEventExt(TPL);
        }

        createReductionBlock(rb);
    }

    /**
     * Entry point: every step happens inside `run`, which reports errors itself instead of
     * throwing them.
     */
    public static void main(String [] args)
    {
        new ProtoDO().run(args);
    }
}
