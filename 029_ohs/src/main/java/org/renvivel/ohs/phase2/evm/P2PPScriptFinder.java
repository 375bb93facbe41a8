/*
 * Collects the script files to run for a calibration block, either EVM scripts or execution-time
 * scripts. Each find method resolves the block's instrument from its instrument name and IP
 * version, then lists a fixed subdirectory of that instrument's TSF directory through a name
 * filter and sorts the names with TextUtils. It returns absolute File objects in a Vector. The
 * constructor builds both filters, and both find methods depend on them. If no instrument is found
 * or the directory is missing, the result is an empty Vector rather than null.
 */
package org.renvivel.ohs.phase2.evm;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.utilities.TextUtils;

class P2PPScriptFinder implements EVMScriptFinder {

	/**
	 * The logging facility
	 */
	protected static Category stdlog_ = Category.getInstance(P2PPScriptFinder.class);

	/**
	 * Accepts regular files whose names start with "evm" and end in a supported script extension;
	 * set once by initFilters.
	 */
	private FilenameFilter evmFileFilter_;
	/**
	 * Like the EVM filter, but for names starting with "exec"; used only by findScriptsExecTime.
	 */
	private FilenameFilter execFileFilter_;
	
	/**
	 * Returns the sorted scripts from the instrument's "evm" subdirectory. The directory is only
	 * read when it exists as a directory.
	 */
	public Vector findScriptsEVM(CalibrationBlock cb) {
		
		File file;
		String[] fileList;
		int i;
		Vector retVal = new Vector();
		Instrument instr;
		
		String objektInstr = cb.getOd().getInstrument();
		float ipVersion = cb.fetchIPVersionFromOd();
		
		// The IP version matters here because the same instrument name can map to different
		// Instrument entries, and so to different TSF directories.
		instr = InstrumentList.getInstance().getInstrument( objektInstr, ipVersion );
		
		if( instr != null ) {
			String tsfDir = instr.getTSFDirectory();
			file = new File( tsfDir + File.separator + File.separator + "evm" );
			stdlog_.debug( "EVM: Searching for scripts in: " + file.toString() );
			if( file.isDirectory() ) {
				// Locate all matching script files
				fileList = file.list( evmFileFilter_ );
				// Sort the files
				fileList = TextUtils.sort( fileList );
				for( i=0; i < fileList.length; i++ ) {
					retVal.addElement( new File( file.getAbsolutePath() + File.separator + fileList[i] ) );
				}
			}
		}
		else {
			stdlog_.debug("EVM: Could not locate Instrument for this object." );
		}
		return retVal;
	}

	/**
	 * Same lookup as findScriptsEVM, but it reads the "exectime" subdirectory with the exec
	 * filter.
	 */
	public Vector findScriptsExecTime(CalibrationBlock cb) {
		
		File file;
		String[] fileList;
		int i;
		Vector retVal = new Vector();
		Instrument instr;
		
		String objektInstr = cb.getOd().getInstrument();
		float ipVersion = cb.fetchIPVersionFromOd();
		
		instr = InstrumentList.getInstance().getInstrument( objektInstr, ipVersion );
		
		if( instr != null ) {
			String tsfDir = instr.getTSFDirectory();
			file = new File( tsfDir + File.separator + File.separator + "exectime" );
			stdlog_.debug( "EVM: Searching for scripts in: " + file.toString() );
			if( file.isDirectory() ) {
				// Locate all matching script files
				fileList = file.list( execFileFilter_ );
				// Sort the files
				fileList = TextUtils.sort( fileList );
				for( i=0; i < fileList.length; i++ ) {
					retVal.addElement( new File( file.getAbsolutePath() + File.separator + fileList[i] ) );
				}
			}
		}
		else {
			stdlog_.debug("EVM: Could not locate Instrument for this object." );
		}
		// An empty result is only reported at debug level, and callers still receive an empty
		// Vector.
		if( retVal.size() == 0) {
			stdlog_.debug("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! ERROR");            
		}
		return retVal;
	}

	/**
	 * Both filters ask P2PPEvmExecutor for the supported extensions on each accept call, so they
	 * always follow the executor's current list.
	 */
	private final void initFilters() {
	    evmFileFilter_ =  new FilenameFilter() {
	            public final boolean accept(File dir, String name) {
	                String[] extensions = P2PPEvmExecutor.getInstance().getSupportedScriptExtensions();
	                boolean okToAdd = false;
	                File file = new File(dir.getAbsolutePath(), name);
	                
	                if(name.startsWith("evm") && file.isFile()) {
	                    okToAdd = true;
	                }
	                
	                if(okToAdd) {
	                    int i=0;
	                    // The loop breaks on the first matching extension, so i stays below
	                    // extensions.length only on a match. With two extensions and a name ending
	                    // in neither, i reaches 2 and the file is rejected.
	                    while(i < extensions.length) {
	                        if(name.endsWith("." + extensions[i])) {
	                            break;
	                        }
	                        i++;
	                    }
	                    okToAdd = !(i==extensions.length);
	                }
	                return okToAdd;
	            }
	        };
	    
        execFileFilter_ =  new FilenameFilter() {
            public final boolean accept(File dir, String name) {
                String[] extensions = P2PPEvmExecutor.getInstance().getSupportedScriptExtensions();
                boolean okToAdd = false;
                File file = new File(dir.getAbsolutePath(), name);
                
                // The prefix test is case-sensitive, and directories are rejected even when their
                // names match.
                if(name.startsWith("exec") && file.isFile()) {
                    okToAdd = true;
                }
                
                if(okToAdd) {
                    int i=0;
                    while(i < extensions.length) {
                        if(name.endsWith("." + extensions[i])) {
                            break;
                        }
                        i++;
                    }
                    okToAdd = !(i==extensions.length);
                }
                return okToAdd;
            }
        };
	}
	
	
	/**
	 * initFilters must run here, before any find call, because File.list with a null filter would
	 * accept every name.
	 */
	P2PPScriptFinder() {
	    initFilters();
	}
}
