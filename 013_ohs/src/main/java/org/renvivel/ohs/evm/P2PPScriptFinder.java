package org.renvivel.ohs.evm;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;

/**
 * A class that locates the scripts of an OB. Scripts are the files in the
 * instrument's TSF script directories whose names start with the script
 * prefix and end with an extension supported by the configured drivers.
 */
class P2PPScriptFinder implements EVMScriptFinder {

    /**
     * Default constructor.
     */
    public P2PPScriptFinder() { }

    // EVMScriptFinder interface implementation

    /**
     * Return a list of all the scripts associated with the given OB.
     *
     * @param ob The observing block.
     * @return A list of all the script files associated with the specified
     * OB.
     */
    public Vector findScriptsEVM(CalibrationBlock ob) {
        // Prepare for the return value
        Vector rc = new Vector();

        // Get the instrument and version
        String instrumentName = ob.getOd().getInstrument();

        // Get the instrument version
        float version = ob.fetchIPVersionFromOd();

        // Get a reference to the instrument object
        Instrument inst = InstrumentList.getInstance().getInstrument
                                         (instrumentName, version);

        // If we have the instrument object, then read all the calibration
        // tasks configured for this instrument. Otherwise just return an
        // empty vector.
        if (inst != null) {
            // Get the name of the TSF directory
            String instrumentDir = inst.getTSFDirectory();
            // Verification scripts live in the "evm" subdirectory of the instrument's TSF
            // directory.
            File evmDir = 
                new File(instrumentDir + File.separator + File.separator + 
                    EvmExecutorImpl.evmDir);
            // stdlog_ is declared at the end of the class but is static, so it is initialised
            // before any instance code runs.
            stdlog_.debug("EVM: Searching for scripts in: " + evmDir.toString());

            // Check if this directory exists, if yes, read all the scripts from
            // this directory
            if (evmDir.isDirectory()) {

                // Read the directory contents
                String [] files = TextUtils.sort(evmDir.list(evmFileFilter_));

                // The result follows the sorted file names, so callers see the scripts in that
                // order.
                for (int i = 0; i < files.length; i++) {
                    rc.addElement(new File(evmDir.getAbsolutePath() + 
                        File.separator + files[i]));
                }
            }
        } else {
            // An unknown instrument or version gives an empty list rather than an error.
            stdlog_.debug("EVM: Could not locate Instrument for this object.");
        }

        return rc;
    }
    
    /**
     * Return a list of all the execution time scripts associated with the
     * given OB.
     *
     * @param ob The observing block.
     * @return A list of all the script files associated with the specified
     * OB.
     */
    public Vector findScriptsExecTime(CalibrationBlock ob) {
        // Prepare for the return value
        Vector rc = new Vector();

        // Get the instrument and version
        String instrumentName = ob.getOd().getInstrument();

        // Get the instrument version
        float version = ob.fetchIPVersionFromOd();

        // Get a reference to the instrument object
        Instrument inst = InstrumentList.getInstance().getInstrument
                                         (instrumentName, version);

        // If we have the instrument object, then read all the calibration
        // tasks configured for this instrument. Otherwise just return an
        // empty vector.
        if (inst != null) {
            // Get the name of the TSF directory
            String instrumentDir = inst.getTSFDirectory();
            // Execution time scripts live in the "exectime" subdirectory of the same TSF
            // directory.
            File execDir = 
                new File(instrumentDir + File.separator + File.separator + 
                    EvmExecutorImpl.execDir);
            stdlog_.debug("EVM: Searching for scripts in: " + execDir.toString());

            // Check if this directory exists, if yes, read all the scripts from
            // this directory
            if (execDir.isDirectory()) {

                // Read the directory contents
                String [] files = TextUtils.sort(execDir.list(execFileFilter_));

                for (int i = 0; i < files.length; i++) {
                    rc.addElement(new File(execDir.getAbsolutePath() + 
                        File.separator + files[i]));
                }
            }
        } else {
            stdlog_.debug("EVM: Could not locate Instrument for this object.");
        }

        // An empty result is only logged. The caller still gets an empty Vector.
        if (rc.size() == 0)
            stdlog_.debug("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! ERROR");

        return rc;
    }

    // Filters selecting the verification scripts
    private FilenameFilter evmFileFilter_ = 
        new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // The extension list is fetched from the singleton for every file, so it follows
                // the implementation the executor currently holds. A disabled executor supports
                // none, and every file is then rejected.
                EvmExecutorImpl executor = EvmExecutorImpl.getInstance();
                String [] fileExtensions = executor.getSupportedScriptExtensions();
                // Build the full path of the file.
                File f = new File(dir.getAbsolutePath(), name);
                // Only regular files whose names start with "evm" are candidates. Directories with
                // that prefix are skipped.
                boolean rc = name.startsWith(EvmExecutorImpl.evmScriptPrefix) && f.isFile();
                if (rc) {
                    int i = 0;
                    for ( ; i<fileExtensions.length; i++) {
                        // The match includes the dot. With extension "ext", "evm1.ext" matches,
                        // but "evm1.extx" and "evmext" do not.
                        if (name.endsWith("." + fileExtensions[i])) break;
                    }
                    // i reaches the array length only when no extension matched.
                    rc = i != fileExtensions.length;
                    return rc;
                }
                return rc;
            }
        };

    // Filters selecting the execution time scripts
    private FilenameFilter execFileFilter_ = 
        new FilenameFilter() {
            public boolean accept(File dir, String name) {
                EvmExecutorImpl executor = EvmExecutorImpl.getInstance();
                String [] fileExtensions = executor.getSupportedScriptExtensions();
                // Build the full path of the file.
                File f = new File(dir.getAbsolutePath(), name);
                // Same rule as the verification filter, but with the "exec" prefix.
                boolean rc = name.startsWith(EvmExecutorImpl.execScriptPrefix) && f.isFile();
                if (rc) {
                    int i = 0;
                    for ( ; i<fileExtensions.length; i++) {
                        if (name.endsWith("." + fileExtensions[i])) break;
                    }
                    rc = i != fileExtensions.length;
                    return rc;
                }
                return rc;
            }
        };

    protected static Logger stdlog_ = Logger.getLogger(P2PPScriptFinder.class);
}
