package org.renvivel.dfs.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Use this class instead of a FileReader connected to a ZipInputStream if you
 * want to read a compressed file which is an ASCII dataset. The class invokes
 * an operating system zcat command to expand the file and then presents a normal
 * stream connection to a reader so the compressed file can be read as if it was
 * uncompressed.
 * 
 *
 */
public class ZCatReader extends BufferedReader {

    /**
     * Split on whitespace before running, so options can be given here; shared by all readers
     * through the static setter.
     */
    private static String zcatCommand = "zcat"; 

    /**
     * Constructor is private - use the createZCatReader static function instead
     * 
     * @param in The characterstream connected to the process' stdout
     * @param proc The process that stdout corresponds to
     */
    private ZCatReader(Reader in, Process proc) {
        super(in);
        this.proc = proc;
    }

    // holds the process that is running zcat
    private Process proc;
    
    /**
     * Create a BufferedReader which when read from will return the contents of
     * the file at this path transparently ungzipped.
     * 
     * @param dataAddress a string holding the full path to the compressed file.
     * 
     * @return a new BufferedReader connected to the file
     * @throws IOException
     */
    public static ZCatReader createZCatReader(String dataAddress) throws IOException {
        // One extra slot is reserved at the end of the command array for the file path.
        StringTokenizer st = new StringTokenizer(getZcatCommand());
        String[] command = new String[st.countTokens() + 1];
        int n = 0;
        while (st.hasMoreTokens()) {
            command[n++] = st.nextToken();
        }
        String path = dataAddress;
        // A path starting with "-" is prefixed with "./" so the command treats it as a file name,
        // not an option.
        if (path.startsWith("-")) {
            path = "." + File.separator + path;
        }
        command[n] = path;
        Runtime runtime = Runtime.getRuntime();
        // The command array is run directly with no shell, so quoting and globbing do not apply;
        // the default platform charset decodes its output.
        Process process = runtime.exec(command);
        return new ZCatReader(new InputStreamReader(process.getInputStream()), process);
    }   


    /**
     * Override Reader contract
     * 
     * @throws IOException
     */
    public void close() throws IOException {
        // The stream is closed first, then the process is killed, which also stops a zcat still
        // writing.
        super.close();    
        this.proc.destroy();
    }

    public int read() throws IOException {
        int c = super.read();
        if (c < 0) {
            checkExit();
        }
        return c;
    }

    public int read(char[] cbuf, int off, int len) throws IOException {
        int n = super.read(cbuf, off, len);
        if (n < 0) {
            checkExit();
        }
        return n;
    }

    public String readLine() throws IOException {
        String line = super.readLine();
        if (line == null) {
            checkExit();
        }
        return line;
    }

    // At end of stream, waits for the command and reports a non-zero exit status as an error
    private void checkExit() throws IOException {
        try {
            int rc = this.proc.waitFor();
            if (rc != 0) {
                throw new IOException("zcat exited with status " + rc);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted waiting for zcat");
        }
    }
    
    /**
     * @return Returns the zcatCommand.
     */
    public static String getZcatCommand() {
    		return zcatCommand;
    }
    
    /**
     * @param zcatCommand The zcatCommand to set.
     */
        
    public static void setZcatCommand(String zcatCommand) {
    			ZCatReader.zcatCommand = zcatCommand;
    }
    
    
    /**
     * A main method for unit / regression testing of this class - not used in live systems
     * 
     * @param args The compressed files to read, one per argument.
     */
    public static void main(String[] args) {
			if (args.length == 0) {
					System.out.println("Please include .Z files to cat");
					return;
			}
			for (int i=0; i<args.length; i++) {
	    			try {
	    				// === Set up and time perform a read ===
	    				Date start = new Date();
	    				ZCatReader zcat = ZCatReader.createZCatReader(args[i]);
	    				BufferedReader rdr = new BufferedReader(zcat);
	        			// read in 80 char records
	        			char[] rec = new char[80];
	        			while (rdr.read(rec) >= 0) {};
	        			System.out.println("Read "+args[i]+" in: "+(new Date().getTime()-start.getTime())+"ms.");
	        			rdr.close();
	    			} catch (IOException e) {
	    					System.out.println("Error catting file: "+args[i]+": "+e.toString());
	    			}
			}
    }
}
