/*
 * Locates the verification scripts for a calibration block in the directory formed from the
 * application instrument directory, the block's instrument name and "evm". A name filter picks the
 * files, and the matches are sorted with TextUtils.sort and returned as File objects. A missing
 * directory yields an empty Vector. The filter asks the singleton executor for the supported
 * extensions, so when the engine is disabled and reports none, no file matches.
 */
package org.renvivel.ohs.evm;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.utilities.TextUtils;

/**
 *  Implementation of interface for classes capable of finding 
 *  the scripts to be executed
 *  upon CB verification.
 *
 */
class P2PPScriptFinder implements EVMScriptFinder {


    /*
     *  Log4j Logging mechanism
     *
     */
    protected static Category stdlog_ 
        = Category.getInstance( P2PPScriptFinder.class );


    /**
     *  Accepts regular files starting with the EVM script prefix
     *  and ending with one of the supported script extensions.
     *
     */
    private FilenameFilter evmFileFilter_ = new FilenameFilter() {
            // Called once per directory entry, and the extension list is fetched from
            // P2PPEvmExecutor on each call.
            public boolean accept(File dir, String name) {
                String[] scriptext = 
                    org.renvivel.ohs.evm.P2PPEvmExecutor.getInstance().getSupportedScriptExtensions();
                
                File candidate = new File(dir.getAbsolutePath(),
                                          name);
                
                // With extensions {"py"}, "evmCheck.py" is accepted, while "check.py",
                // "evmCheck.pyc" and a directory named "evm.py" are rejected.
                boolean ret    = ((name.startsWith
                                   (org.renvivel.ohs.evm.P2PPEvmExecutor.evmScriptPrefix)) && 
                                  (candidate.isFile()));
                if (ret) {
                    int i = 0;
                    // Linear search over the extensions; i reaching scriptext.length means none
                    // matched, which happens at once when the array is empty.
                    while ((i < scriptext.length) &&
                           !(name.endsWith
                             (new StringBuffer().append(".").
                              append(scriptext[i]).toString())))
                        i++;
                    ret = (i == scriptext.length ? false : true);
                }
                
                return ret;
            } // end of accept(File, String)
        }; // end of anonymous FilenameFilter

    

    public Vector findScripts(CalibrationBlock b) {
        Vector ret = new Vector();

        String instrum       = b.getOd().getInstrument();
        String instrumBase   = AppConfig.getAppConfig().getInstrumDir();
        
        
        // For instrument directory "/cfg" and instrument "X", the path is "/cfg/X/evm" on a
        // Unix-like system.
        File   scriptFileDir = new File(new StringBuffer().
                                        append(instrumBase).
                                        append(File.separator).
                                        append(instrum).
                                        append(File.separator).
                                        append
                                        (org.renvivel.ohs.evm.P2PPEvmExecutor.evmDir).
                                        toString());
        stdlog_.debug(new StringBuffer().
                      append("EVM: Searching for scripts in: ").
                      append(scriptFileDir.toString()).
                      toString());    

        // An empty Vector is returned when the path does not exist or is not a directory.
        if (scriptFileDir.isDirectory()) {
            String[] matchingFiles = TextUtils.sort
                (scriptFileDir.list(evmFileFilter_));
            for (int i=0;i<matchingFiles.length;i++) {
                // Each name is joined to the absolute directory path, so every returned File is
                // absolute.
                File file = new File
                    (new StringBuffer().
                     append(scriptFileDir.getAbsolutePath()).
                     append(File.separator).
                     append(matchingFiles[i]).toString());
                ret.addElement(file);
            } // end of loop on matching candidates
        }                
        return ret;
    }
}
