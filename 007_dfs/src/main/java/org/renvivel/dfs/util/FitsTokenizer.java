package org.renvivel.dfs.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.renvivel.dfs.io.MemMappedFileInputStream;
import org.renvivel.dfs.io.MemMappedFileReader;
import org.renvivel.dfs.io.ZCatReader;

/**
 * This class reads in FITS files and returns tokens representing keywords to a
 * callback listener.
 * 
 */
public class FitsTokenizer
{

	/* Enables memory-mapping of FITS files */
	private static boolean memoryMappingEnabled = true;
	
	/** Character separating comments from values */
	public static String COMMENT_TOKEN = " / ";

    /** String marking the start of a FITS file extension */
    public static final String EXTENDSTART = "XTENSION";

    /** String marking the start of a simple FITS file */
    public static final String SIMPLESTART = "SIMPLE";

    /** String marking NAXIS keys */
    public static final String NAXIS = "NAXIS";

    /** String marking AXIS keys */
    public static final String AXIS = "NAXIS";

    /** String marking BITPIX keys */
    public static final String BITPIX = "BITPIX";

	/**  Set false if memory-mapping is called on an unsupported platform. */
	private static boolean useMemoryMapping = true;
	
	/** Number of characters in a FITS record */
	public static final int FITS_REC_LENGTH = 80;

    /** Number of characters in a group of Fits records */
	public static final int BOUNDARY = 2880;
    	
	/** FITS END string */
	public static final String endToken = "END";

	private String fileAddress;
	
	/** Other source for data, if set */
	private Reader otherReader;

	/**
	 * Listeners are called in the order they were registered; addKeywordListener skips a
	 * duplicate.
	 */
	private List keywordListeners = new Vector();

	private boolean readExtensions = true;

	/**
	 * Class constructor taking a file path name.
	 * @param readExt true if the class is to read extensions, or false
	 *  to stop reading after the first header.
	 */
	public FitsTokenizer(String fileAddr, boolean readExt)
	{
		readExtensions = readExt;
		fileAddress = fileAddr;
	}

	/**
	 * Class constructor taking an instance of another Reader.  Note: this should be a buffering reader.
	 * @param readExt true if the class is to read extensions, or false
	 *  to stop reading after the first header.
	 */
	public FitsTokenizer(Reader rdr, boolean readExt)
	{
		readExtensions = readExt;
		otherReader = rdr;
	}

	/**
	 * This method registers a new keyword listener.  
	 */
	public void addKeywordListener(KeywordListener kwl)
	{
		if(!keywordListeners.contains(kwl))
			keywordListeners.add(kwl);
	}

	/**
	 * This removes an already existing keyword 
	 * listener.  
	 * @returns true if the listener was present.
	 */
	public boolean removeKeywordListener(KeywordListener kwl)
	{
		return keywordListeners.remove(kwl);
	}
	
	/**
	 * Disable/enable memory mapping for subsequent calls to read.
	 * Note this setting is shared by all instances of this class.
	 */
	public static void setMemoryMappingEnabled(boolean b)
	{
		memoryMappingEnabled = b;
	}

	/**
	 * Returns true is this class is set up to read extensions.
	 */
	public boolean isReadExtensions() {
		return readExtensions;
	}
	
	/*
	 * This version of read is an alternative to reading into a String buffer
	 * first. It still uses the 80 char records specified in the Fits standard,
	 * as a processing simplifier.
	 */
	public void read() throws IOException, FileNotFoundException 
    	{	
		boolean endParsed = false;

		boolean isCompressed = false;
        Reader dataSource = null;

        Reader input = null;
        
        // If another reader has been set as data source, then use that. 
        // Otherwise connect to the filepath and attempt to read it.		        
		if (otherReader != null) {
			input = otherReader;
		}
		else {
            // assign file name to the buffer reader.
			dataSource = new InputStreamReader(new FileInputStream(fileAddress), "ISO-8859-1");
			if(dataSource == null)
				throw new IOException("Failed to create reader on " + fileAddress);
			
			// Both suffix checks are case sensitive, so ".FITS.GZ" is read as plain text through
			// the memory-mapped or buffered path.
			if (fileAddress.endsWith(".fits.Z")) {
				input = zcatFile(fileAddress);
				isCompressed = true;
				// This overwrites the constructor's setting for the rest of this instance's life,
				// so a later read of an uncompressed file still stops at the first END.
				readExtensions = false; // extensions are not read from compressed files
			}
			else if (fileAddress.endsWith(".fits.gz")) {
				input = gzipFile(fileAddress);
				isCompressed = true;
				readExtensions = false; // extensions are not read from compressed files
			}
            else {
				if (memoryMappingEnabled && useMemoryMapping)
					input = memMapFile(fileAddress);
				
				// if mem-mapping disabled, or mapping a file fails, use 
				// buffered reader as input
				if (input == null)
					input = new BufferedReader(dataSource);
			}
		}			

		// now create a char-array of one-record length, to use as our internal buffer
		char[] cbuf = new char[FITS_REC_LENGTH];
		
		// internal variables 
		int bBuffered = 0;
		// Counts characters taken from the reader plus characters skipped, and is used as the file
		// offset when aligning to the next 2880-byte block.
		int totalRead = 0;
		int currentExtension= 0;
		int currentKeywordIndex = 0;
		boolean hasExtensions = false;
		long requiredToSkip = 0;
		int requiredToRead = FITS_REC_LENGTH;
		Dictionary naxisKeys = new Hashtable();
        
		// Now keep looping until the input ends or reading is stopped
		while(true)	{
			// fill buffer to the number of bytes required
			int bRead = input.read(cbuf,bBuffered,requiredToRead-bBuffered);
			
			// if read fails, then exit.
			if(bRead < 0) 
				break;

			// update internal variables
			bBuffered += bRead;
			totalRead += bRead;

			// Have we already parsed an END token?  If so, and the current record starts
			// a new XTENSION or SIMPLE header, then a new extension begins.
			if(bBuffered == requiredToRead) {					
				// A record is built only once all 80 characters are buffered; a short read loops
				// back and fills the rest of the buffer.
				String rec = new String(cbuf);
				if(endParsed) {
					// if we had previously parsed an END token and either found an extension or another simple image,
					// then we use them.  Otherwise, we just keep reading keywords.
					if((rec.startsWith(EXTENDSTART) || rec.startsWith(SIMPLESTART) )) 	{						
						// The header that follows an END gets a new extension number, and its
						// keyword indices restart at zero.
						endParsed = false;
						currentExtension++;
						currentKeywordIndex = 0;
					}
				}

				// END carries no '=', so the only effect of this record is to end the header and
				// skip the data.
				if(rec.startsWith(endToken)) {
					endParsed = true;

					if(!readExtensions)
						break;
					
					if(!hasExtensions)
						hasExtensions = true;

					// Extension located. Now work out where the next Extension is.
					long bytesToNextHeader = calculateByteOffsetToNextHeader(naxisKeys);
					
					// create a new set of NAXISX keys
					naxisKeys = new Hashtable();

					// use existence of an extension as a flag for  following our instructions
					if((!hasExtensions) || (bytesToNextHeader < 0)) 
						break;
							
					// Work out how many bytes out we are - FITS files start at offset 0.
					long bytesToEndOfBlock = totalRead % BOUNDARY;						
					// Example: if 3,000 characters have been read, 3000 % 2880 = 120, so 2,760
					// padding characters remain before the data starts.
					bytesToEndOfBlock = (bytesToEndOfBlock > 0) ? BOUNDARY -
							bytesToEndOfBlock : 0;						
					
					// update distance to next header
					bytesToNextHeader += bytesToEndOfBlock;
					
					// The skip assumes one character per byte, which the block arithmetic depends
					// on.
					seek(input,bytesToNextHeader);

					// update the read counter
					totalRead += bytesToNextHeader;
				}					
				
				// Records with no '=' (COMMENT, blank or END) return null and are not counted in
				// the keyword index.
				KeywordToken k = parseKeyword(rec,currentExtension,currentKeywordIndex);

				if (k != null) {
					// NAXIS, NAXIS1 and so on, and also any other name that starts with NAXIS, are
					// kept for the data-size calculation of the current header.
					if (k.getName().equalsIgnoreCase(BITPIX) || k.getName().
						startsWith(NAXIS)) 
					{
						/*store the whole token as a value.*/
						naxisKeys.put(k.getName(),k);
					}

					// register the token with each listener.
					Iterator i = keywordListeners.iterator();
					// Every listener still receives the token even after an earlier listener has
					// asked to stop.
					boolean stopReading = false;
					while(i.hasNext())
						stopReading = stopReading || ((KeywordListener)i.next()).tokenRead(k);

					// If a listener requests that parsing halts, then stop read() and return.
					if(stopReading)
						break;

					currentKeywordIndex ++;
				}					
				
				// if we read a complete record, reset the read-character pointer
				bBuffered = 0;
			}
		}
		// A reader passed in by the caller is left open, so the caller keeps ownership of it.
		if(otherReader == null)
		    input.close();
		if(dataSource != null)
		    dataSource.close();
    }

    /**
	 * Opens a gzip-compressed file for reading, memory-mapping it if possible.
	 */
	private Reader gzipFile(String dataAddress) throws IOException, FileNotFoundException 
	{
		BufferedReader buffRed = null;
		
		File f = new File(dataAddress);
		
		InputStream is = null;
		try {
			is = new MemMappedFileInputStream(f);
		}
		catch(IOException e) {
			// Mapping errors are only printed; reading falls back to a plain FileInputStream.
			System.out.println("Error memory mapping file: " + e.getMessage());
		}
				
		if (is  == null)
			is = new FileInputStream(f);		
				
		buffRed = new BufferedReader(new InputStreamReader(new GZIPInputStream(is)));
		return buffRed;
	}
    
	/**
	 * This method is basically the same as gzipFile, but it uses the
	 * ZCatReader.
	 */
	private Reader zcatFile(String dataAddress) throws IOException 
	{
		return  new BufferedReader(ZCatReader.createZCatReader(dataAddress));
	}
    
	private Reader memMapFile(String dataAddress) 
	{
		Reader rc = null;
		try {
			File f = new File(dataAddress);
			rc = new MemMappedFileReader(f);
		}
		catch(IOException e) {
			System.out.println("Error memory mapping file: " + e.getMessage());
		}
		return rc;
	}

	/**
	 * Returns the value of useMemoryMapping.
	 * @return true if the file should be read using MemMappedFileInputStream[Reader], false if not.
	 */
	public static boolean isUseMemoryMapping() {
		return useMemoryMapping;
	}

	/**
	 * Sets the value of useMemoryMapping.
	 * @param useMemoryMapping false if not.
	 */
	public static void setUseMemoryMapping(boolean useMemoryMapping) {
		FitsTokenizer.useMemoryMapping = useMemoryMapping;
	}

	private KeywordToken parseKeyword(String s, int currentExtension, 
					  int currentIndex) {
		String name = null;
		String value = null;
		KeywordToken rc = null;

		// find equals...
		int eqPos = s.indexOf('=');
		
		// A '=' at position 0 would give an empty name, so that is rejected together with a
		// missing '='.
		if(eqPos <= 0)												
			return rc;
		
		try { 
			name = s.substring(0,eqPos);
			name = name.trim();
		}
		catch (StringIndexOutOfBoundsException e) {
			return rc;
		}

		
		//next find comments...
		int commPos = s.indexOf(COMMENT_TOKEN,
						eqPos);

		if(commPos < 0)	{
			commPos = s.length();
								
		}

		try { 
			value = s.substring(eqPos+1,commPos);
			value = value.trim();
		}
		catch (StringIndexOutOfBoundsException e) {
			return rc;
		}
		rc = new KeywordToken(name,value,currentExtension,
					  currentIndex);

		return rc;
		
	}

	
	/**
	 * Java method skip only skips "up to" the number
	 * of bytes specified.  This version keeps skipping 
	 * until the full number is skipped, and stops 
	 * if nothing more can be skipped.
	 */
	protected static void seek(Reader rdr, long skip) throws IOException                                                                                                       
	{
		long skipped=0;
		try {
			while(skip > 0) {
				skipped = rdr.skip(skip);
				// Stops early at end of input instead of looping forever; the outer read then ends
				// on its next read.
				if(skipped <= 0) {
					System.out.println("Skipped <= 0: exit");
					break;
				}
				skip -= skipped;
			}
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * This method takes a dictionary of keywords - naxisX entries plus a bitpix
	 * key and returns the byte offset to the next header, or -1 if the keys are insufficient. 
	 */
	public static long calculateByteOffsetToNextHeader(Dictionary naxisKeys) {
		
		long pixelSize = 0;
		long[] axis = null;

		KeywordToken k = (KeywordToken) naxisKeys.get(BITPIX);
						
		if(k != null)
			pixelSize = stringToLong(k.getValue(),0);
			
		k = (KeywordToken) naxisKeys.get(NAXIS);

		if(k != null) {
			// A missing or unparsable NAXIS leaves axis null, which counts the same as NAXIS = 0.
			int naxis = (int) stringToLong(k.getValue(),-1);
							
			if(naxis > 0)
				axis = new long[naxis];
		}
		
		if(axis != null) {
			// Now read dimensions - NB if any dim values are missing, then we fail.
			for(int i=0;i<axis.length;i++) {
				// axis length default = bad
				long axisVal = -1;					

				k = (KeywordToken) naxisKeys.get(
					new String(NAXIS + (i+1)));

				// If we find the key, attempt to set an axis dimensions.
				if (k != null)
					axisVal = stringToLong(k.getValue(),-1);

				// if the axis length is bad, then we clean up
				// by resetting the pixel size
				if (axisVal < 0) {
					pixelSize = 0;
					break;
				}
				else
					axis[i] = axisVal;
			}
		}
					
		// return the total error code and check it.
		long rc = -1;
		
		// With NAXIS = 0 and a nonzero BITPIX the data size is 0, so the next header begins at the
		// next block.
		if(axis != null || pixelSize != 0) {
			// we have at least as much information as we need
			pixelSize = Math.abs(pixelSize);
			
			// calculate the image size.  Size stays 0
			// if there are no axes.
			long imageSize=0;
			
			for(int i=0; axis!=null && i<axis.length; i++) {						
				if(imageSize == 0)
					imageSize = 1;

				imageSize *= axis[i];
			}

			// if we had a valid set of naxisX keys, then we turn
			// its number of pixels into a number of bytes.
			if(imageSize >= 0) {
				// BITPIX is a signed bit count, so the absolute value is taken. Example: 100 x 100
				// pixels with BITPIX -32 gives 40,000 bytes, padded up to 40,320, which is 14
				// blocks.
				imageSize = imageSize *				
					(pixelSize/8L);
				
				// A large product of axes can overflow a long without any check.
				long byteUsedInLastBlock = imageSize % BOUNDARY;
								
				// work out the number of unused bytes to complete
				// the extension block
				long unusedBytesInBlock = 
					(byteUsedInLastBlock > 0 ? BOUNDARY - byteUsedInLastBlock : 0);
								
				// now we at last have an answer
				rc = imageSize + unusedBytesInBlock;
			}
		}
		return rc;
	}
	
	/* Converts a string to a long, returning errorValue if it cannot be parsed. */

	private static long stringToLong(String in, long errorValue) {
		long rc;
		try {
		  rc = Long.parseLong(in);
		}
		catch (NumberFormatException e) {
			rc = errorValue;
		}
		return rc;
	}
	

	/**
	 * Test harness: prints the keywords read from the given FITS file.
	 */ 
	public static void main(String[] args) 
	{
		// expect an input arg giving the path to the fits to read
		if (args.length < 1) {
			System.out.println("usage: < file path to fits file> [all]");
			return;
		}

		// no more than 2 args
		boolean doAll = false;
		String filePath = args[0];
					
		// Passing "all" as the second argument turns on extension reading; otherwise reading stops
		// at the first END.
		if(args.length >= 2 && args[1].equalsIgnoreCase("all"))
			doAll = true;
			
		try {
			FitsTokenizer ft = new FitsTokenizer(filePath,doAll);

			ft.addKeywordListener(new KeywordListener() {
				public boolean tokenRead(KeywordToken kwt) {
					System.out.println("Ext: " + kwt.getExtension() + 
											   "\tidx:" +
											   kwt.getIndexInExtension() + 
											   "\t" + kwt.getName() +
											   "\t" + kwt.getValue());
					return false;
				}
				});

			ft.read();
		}
		catch (IOException e){
			e.printStackTrace();
		}
	}
}
