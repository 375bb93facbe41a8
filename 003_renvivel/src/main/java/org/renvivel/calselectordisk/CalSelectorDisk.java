/*
 * Drives one full pass over the pipeline. Header files are scanned into the working tree, the
 * builder runs once per instrument node, and every resulting .ab file is parsed into the local
 * mirror and the database. Each top-level mirror entry is then copied out with a configured shell
 * command, and finally science links and mirror directories are removed. Each stage reads files
 * the previous stage left on disk. Failures of a single parser, insert or copy are logged and the
 * loop continues.
 */
package org.renvivel.calselectordisk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.renvivel.util.misc.SystemCommand;

/**
 * CalSelectorDisk implementation.
 */

public class CalSelectorDisk {

    // Static member data for customizations...
    static final Logger logger = Logger.getLogger (CalSelectorDisk.class);

    private CSDConfiguration d_config;
    /**
     * Rooted at the configured working directory and shared by every stage of run.
     */
    private ABBuilderWorkingTree d_abbuilderTree;

    public CalSelectorDisk (final CSDConfiguration config)
        throws Exception {

        // Copy off the configuration
        d_config = config;

        // Build work trees
        d_abbuilderTree =
            new ABBuilderWorkingTree (
                d_config,
                d_config.getString ("csd.abbuilder.working.directory"));
    }

    /**
     * Run the application.
     */
    public void run () {

        // Parse raw headers and build the work trees
        d_abbuilderTree.findTooFiles (d_config.getHeaderDir ());
        // Must follow findTooFiles, which fills the instrument set passed here. Calibration links
        // are also dropped for instruments that have no science files.
        d_abbuilderTree.findCalibFiles (d_config.getHeaderDir (),
                                        d_abbuilderTree.getInstruments ());

        // Run the ABBuilder instances in the local directories
        for (InstrumentNode instrument :
                 d_abbuilderTree.getInstrumentNodes ()) {
            ABBuilderExecuter exec =
                new ABBuilderExecuter (d_config, instrument);
            exec.run ();
        }

        // Parse the AB files
        List<ABParser> parsers = new ArrayList<ABParser> ();
        // Walks the tree directly rather than calling getInstrumentNodes, because each program
        // node's location name is needed as the program ID.
        for (Node prog : d_abbuilderTree.getLeaves ().values ()) {
            for (Node instrument : prog.getLeaves ().values ()) {
                String abDir = ((InstrumentNode) instrument).getABDir ();
                File[] abFiles = (new File (abDir)).listFiles (new ABFileFilter ());

                for (File abFile : abFiles) {
                    try {
                        ABParser parser = new ABParser (d_config, abFile);
                        parser.setInstrument (((InstrumentNode) instrument).getInstrument ());
                        // The program ID comes from the program node's location name. dumpContents
                        // later uses it as a key into the ToO programs map.
                        parser.setProgId (prog.getLocation ().getName ());
                        parsers.add (parser);
                    } catch (CSDException e) {
                        logger.error (e.getMessage ());
                    }
                }
            }
        }

        // Fill the local mirror and update database
        for (ABParser parser : parsers) {
			
			// Update the local mirror tree
            parser.dumpContents ();
			
            // A failed insert is only logged and does not undo the mirror files written just
            // above.
            try {
                parser.updateDatabase ();
            } catch (CSDException e) {
                logger.error (e.getMessage ());
            }
        }

        // Copy local mirror's contents to the destination FTP directory
        File localMirror =
            new File (d_config.getString ("csd.directories.localmirror"));
        File[] files = localMirror.listFiles ();
        for (File file : files) {			
            // The template is re-read for each entry. $SRC gets the entry's absolute path, $DST
            // the destination directory and $USER the entry's own name. For example, entry
            // /m/alpha gives $SRC=/m/alpha and $USER=alpha.
            String cmd = d_config.getString ("csd.copy.to.ftp.command");
            cmd = cmd.replace ("$SRC", file.getAbsolutePath ());
            cmd = cmd.replace ("$DST", d_config.getString ("csd.directories.destination"));
            cmd = cmd.replace ("$USER", file.getName ());
            SystemCommand systemCommand;
            try {
                systemCommand =
                    new SystemCommand ();
                systemCommand.setTimeout (600L);
                systemCommand.setCommandLine (cmd);
                logger.info ("Executing [" + cmd + "]");
                systemCommand.execute ();
                logger.info ("Execution completed");
                // A non-zero exit status becomes CSDException so that it is logged like the other
                // failures, with the command's stderr included.
                if (systemCommand.getExitStatus () != 0) {
                    throw new CSDException (
                        "Unable to copy file, stderr: [" +
                        systemCommand.getStandardErrorString () + "]");
                }
            } catch (TimeoutException e) {
                logger.error (e.getMessage ());
            } catch (IOException e) {
                logger.error (e.getMessage ());
            } catch (InterruptedException e) {
                logger.error (e.getMessage ());
            } catch (CSDException e) {
                logger.error (e.getMessage ());
            } catch (Exception e) {
                logger.error ("Unexpected exception: " + e.getMessage ());
            }
        }

        // Clean up the local mirror
        d_abbuilderTree.removeScienceLinks ();
        // Every top-level mirror entry is deleted, whether or not its copy succeeded.
        for (File file : localMirror.listFiles ()) {
            try {
                logger.info ("Removing " + file.getAbsolutePath () + " contents");
                FileUtils.deleteDirectory (file);
            } catch (IOException e) {
                logger.error (e.getMessage ());
            }
        }
    }

    /**
     * Main entry point
     *
     * @param argv the arguments
     */
    public static void main (String argv[]) {
        // Created outside the try, so an error while loading the meta-configuration leaves main
        // without being logged here.
        CSDConfiguration config = new CSDConfiguration ();

        try {
            config.initConfig (argv);
            CalSelectorDisk cal = new CalSelectorDisk (config);
            cal.run ();
        } catch (Exception e) {
            logger.error (e.getMessage ());
            e.printStackTrace ();
        }
    }
}
