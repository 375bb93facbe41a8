package org.renvivel.util.datatransfer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * A transfer request is encapsulated in a TRQ file and is essentially a set
 * of properties stored in `text` format one per line as: KEYWORD = value.
 * 
 * This class extends Hashtable<String, String> so TransferRequest objects
 * are by themselves Key-Value collections.  However TransferRequest objects
 * enforces the concept of a keyword types when using the setProperty()
 * methods.  The same type is then enforced when retrieving the value
 * of the property with the getPropertyAs...() methods.
 */
public class TransferRequest extends Hashtable<String, String> {

	/**
	 * Name of the TRQ file associated to the TransferRequest
	 */
	private String requestFilename;

	/**
	 * TransferRequestValidator used to validate this TransferRequest
	 */
	private TransferRequestValidator validator = null;
	
	// -------------------------------------------------- private global data
	
	/**
	 * Data structure describing all the supported keywords and their type
	 */
	private static final Hashtable<String,String> TransferRequestDictionary;
	
	private static final String BEGIN = "TRANSFER.REQUEST.BEGIN";
	private static final String END = "TRANSFER.REQUEST.END";
	
	/**
	 * Accepted property types.
	 */
	private static final String TYPE_STRING = "STRING";
	private static final String TYPE_INT = "INT";
	private static final String TYPE_BOOLEAN = "BOOLEAN";
	
	/**
	 * End Of Line string
	 */
	private static final String EOL = System.getProperty("line.separator");
	
	// -------------------------------------------------- public accepted keywords
	/**
	 * BeginningOfDoc: TransferRequest properties
	 */
	/* ---------------------------------------------------------------------
	 * MANDATORY PROPERTIES
	 * --------------------------------------------------------------------- */
	/**
	 * Uinque identifier 
	 */
	public static final String FILEID = "FILEID";
	/**
	 * Full path to the file on the SOURCE source computer.
	 */
	public static final String FILENAME = "FILENAME";
	/**
	 * Full path to the uncompressed file on the SOURCE source computer.  
	 * This IS_OPTIONAL if no compression has been used but it is mandatory
	 * if compression was involved.
	 */
	public static final String UNCOMPRESSED_FILENAME = "UNCOMPRESSED.FILENAME";
	/**
	 * Method to transfer the file to the DESTINATION computer.
	 */
	public static final String TRANSFER_METHOD = "TRANSFER.METHOD";
	/**
	 * Integer representing the priority of the file.
	 */
	public static final String TRANSFER_PRIORITY = "TRANSFER.PRIORITY";
	/**
	 * Method used to compress the file. 
	 */
	public static final String COMPRESSION_METHOD = "COMPRESSION.METHOD";
	/**
	 * Size of the compressed file.  In the case of a multi file transfer
	 * the SIZE includes the size of all the components.
	 */
	public static final String SIZE = "SIZE";
	/**
	 * Size of the uncompressed file.  In the case of a multi file transfer
	 * the UNCOMPRESSED.SIZE includes the size of all the components.  This 
	 * IS_OPTIONAL if no compression has been used but it is mandatory
	 * if compression was involved.
	 */
	public static final String UNCOMPRESSED_SIZE = "UNCOMPRESSED.SIZE";
	/**
	 * Unsigned integer checksum of the uncompressed file.
	 */
	public static final String CHECKSUM = "CHECKSUM";
	/**
	 * Specification of the category of desired transfer. Expected values are:
	 * <UL>
	 * <LI> multifile
	 * <LI> too
	 * <LI> rawfile (and simply transfer)
	 * <LI> header
	 * </UL>
	 */
	public static final String TRANSFER_CATG = "TRANSFER.CATG";
	/**
	 * Login and destination account for the service user.
	 */
	public static final String USER = "USER";
	
	/* ---------------------------------------------------------------------
	 * OPTIONAL PROPERTIES
	 * --------------------------------------------------------------------- */

	/**
	 * Destination directory for the file on the DESTINATION computer.
	 */
	public static final String DESTDIR = "DESTDIR";
	
	/**
	 * List of components of a multi-file request
	 */
	public static final String MULTI_FILE_COMPONENTS = "MULTI.FILE.COMPONENTS";
	
	/**
	 * Format of the file
	 */
	public static final String FORMAT = "FORMAT";
	
	// -------------------------------------------------- public possible values
	/**
	 * Accepted TRANSFER_CATG properties values.
	 */
	public static final String RAW_FILE_CATG = "rawfile";
	public static final String TOO_CATG = "too";
	public static final String MULTI_FILE_CATG = "multifile";
	public static final String HEADER_FILE_CATG ="header";
	
	/**
	 * Accepted TRANSFER_METHOD properties values.
	 */
	public static final String TRANSFER_METHOD_DISK = "disk";
	public static final String TRANSFER_METHOD_NETWORK = "network";
	
	/**
	 * Accepted COMPRESSION_METHOD properties values
	 */
	public static final String COMPRESSION_METHOD_NONE = "none";
	public static final String COMPRESSION_METHOD_UNIXCOMPRESS = "unixcompress";

	static {
		TransferRequestDictionary = new Hashtable<String,String>();
		TransferRequestDictionary.put(FILEID,               TYPE_STRING);
		TransferRequestDictionary.put(FILENAME,             TYPE_STRING);
		TransferRequestDictionary.put(UNCOMPRESSED_FILENAME,TYPE_STRING);
		TransferRequestDictionary.put(TRANSFER_METHOD,      TYPE_STRING);
		TransferRequestDictionary.put(TRANSFER_PRIORITY,    TYPE_INT);
		TransferRequestDictionary.put(COMPRESSION_METHOD,   TYPE_STRING);
		TransferRequestDictionary.put(SIZE,                 TYPE_INT);
		TransferRequestDictionary.put(UNCOMPRESSED_SIZE,    TYPE_INT);
		TransferRequestDictionary.put(CHECKSUM,             TYPE_INT);
		TransferRequestDictionary.put(TRANSFER_CATG,        TYPE_STRING);
		TransferRequestDictionary.put(USER,                 TYPE_STRING);
		TransferRequestDictionary.put(DESTDIR,              TYPE_STRING);
		TransferRequestDictionary.put(MULTI_FILE_COMPONENTS,TYPE_STRING);
		TransferRequestDictionary.put(FORMAT,               TYPE_STRING);
	}

	// ------------------------------------------------------------- logger stuff
	static Logger logger = Logger.getLogger(TransferRequest.class);
	private static final String classLogName = "TransferRequest"; 

	// ------------------------------------------------------------- constructors
	
	public TransferRequest() {
		String methodLogName = classLogName + "::TransferRequest()";
		logger.trace(methodLogName);
	}
	
	/**
	 * Copy Constructor.  Performs a shallow copy.
	 * @param anotherTransferRequest
	 */
	public TransferRequest(TransferRequest anotherTransferRequest) {
		// The Hashtable copy shares the String values; the validator is not copied, so isValid on
		// the copy returns false until setValidator is called.
		super(anotherTransferRequest);
		String methodLogName = classLogName + "::TransferRequest(TransferRequest)";
		logger.trace(methodLogName);
		requestFilename = anotherTransferRequest.requestFilename;
	}
	
	/**
	 * This constructor sets no validator; isValid returns false until one is set.
	 */
	public TransferRequest(String filename) throws TransferRequestException {
		
		String methodLogName = classLogName + "::TransferRequest(String)";
		logger.trace(methodLogName);
		load(filename);
	}
	
	public TransferRequest(String filename, TransferRequestValidator validator) throws TransferRequestException {
		
		String methodLogName = classLogName + "::TransferRequest(String,TransferRequestValidator)";
		logger.trace(methodLogName);
		if (filename == null) {
			String message = methodLogName + " - filename must not be null.";
			logger.fatal(message);
			throw new IllegalArgumentException(message);
		}
		if (validator == null) {
			String message = methodLogName + " - validator must not be null.";
			logger.fatal(message);
			throw new IllegalArgumentException(message);
		}
		this.validator = validator;
		// Validation runs only after a successful load, so parse errors are reported before
		// validation failures.
		load(filename);
		if (!validator.isValid(this)) {
			String message = "TransferRequest file is not valid.";
			logger.error(message);
			throw new TransferRequestException(message);
		}
	}
	
	public void setValidator(final TransferRequestValidator validator) {
		String methodLogName = classLogName + "::setValidator(TransferRequestValidator)";
		logger.trace(methodLogName);
		if (validator == null) {
			String message = methodLogName + " - validator must not be null.";
			logger.fatal(message);
			throw new IllegalArgumentException(message);
		}
		this.validator = validator;
	}
	
	public boolean isValid() {
		// A missing validator is reported as invalid rather than as an exception.
		if (this.validator == null) {
			logger.error("The TransferRequestValidator is not set.");
			return false;
		}
		return this.validator.isValid(this);
	}

	// ------------------------------------------------------------- getter/setter methods
	
	/**
	 * @return the requestFilename
	 */
	public String getRequestFilename() {
		return requestFilename;
	}

	public void setRequestFilename(String f) {
		requestFilename = f;
	}
	
	
	// ------------------------------------------------------------- some public methods
	
	/**
	 * Reads a TransferRequest from a trq file.
	 * Invoked by the constructor.
	 * @param filename the name of the transfer request file
	 * @throws TransferRequestException
	 */
	private void load(String filename) throws TransferRequestException {

		String thisMethod = "TransferRequest::load(String)";
		logger.trace(thisMethod);
		
		if (filename == null) 
			throw new IllegalArgumentException(thisMethod + " - filename must not be null");

		String currentLine;
		boolean endKeywordFound;
		
		// Might fail in case the files does not exist.
		BufferedReader trFileReader;
		try {
			logger.debug(thisMethod + " - Opening file " + filename);
			trFileReader = new BufferedReader(new FileReader(filename));
		}
		catch (FileNotFoundException fnfe)	{
			String message = "Could not open file " + filename;
			logger.error(thisMethod + " - " + message);
			throw new TransferRequestException(message, fnfe);
		}
		
		// remember the file this request is read from
		setRequestFilename(filename);
		
		endKeywordFound = false;
		try {		
					
			// read up to the first keyword
			currentLine = trFileReader.readLine();
			if (currentLine == null) {
				String message = "File " + requestFilename + " is empty.";
				logger.error(thisMethod + " - " + message);
				throw new TransferRequestException(message);
			}
			if (!currentLine.equals(BEGIN)) {
				String message = "File " + requestFilename +" is not a valid TransferRequest" +
				" because it doesn't start with '" + BEGIN + "'.";
				logger.error(thisMethod + " - " + message);
				throw new TransferRequestException(message);
			}
			
			while ( (currentLine = trFileReader.readLine()) != null ) {

				logger.debug(thisMethod + " - Parsing line: " + currentLine);
				
				// If I encounter another line after END I 
				// don't like the file.
				if (endKeywordFound) {
					String message = "File '" + requestFilename +
					"' is not a valid TransferRequest" +
					" because it doesn't end with '" + END + "'.";
					logger.error(thisMethod + " - " + message);
					throw new TransferRequestException(message);
				}
				// BEGIN and END must match exactly, with no surrounding spaces, unlike keyword
				// lines, which are trimmed.
				if (currentLine.equals(END)) {
					endKeywordFound = true;
					continue;
				}
				
				// skip empty lines...
				if (currentLine.trim().equals("")) {
					continue;
				}
				
				// Only the first '=' splits, so a value may itself contain '='; "SIZE = 999"
				// gives "SIZE " and " 999", trimmed below.
				String[] currentCard = currentLine.split("=", 2);
				
				// A line with no '=' yields a length other than 2.
				if (currentCard.length != 2) {
					String message = "Could not parse line " + currentLine;
					logger.error(thisMethod + " - " + message);
					throw new TransferRequestException(message);
				}

				// Loaded keys go straight into the table with no dictionary or type check, so a
				// file may carry keywords the typed getters reject.
				super.put(currentCard[0].trim(),currentCard[1].trim());
			}

			if (!endKeywordFound) {
				String message = "File '" + requestFilename +
				"' is not a valid TransferRequest" +
				" because it doesn't end with '" + END + "'.";
				logger.error(thisMethod + " - " + message);
				throw new TransferRequestException(message);
			}
			
		}
		catch (IOException ioe) {
			String message = "An IO error occurred whilst reading from TRQ file '" + requestFilename + "'.";
			logger.error(thisMethod + " - "+ message);
			throw new TransferRequestException(message, ioe);
		}
		finally {
			try {
				logger.debug(thisMethod + " - Closing file " + filename);
				// An exception thrown here replaces any exception already propagating from the try
				// block.
				trFileReader.close();
			} catch (IOException ioe) {
				String message = "Could not close file " + filename;
				logger.error(thisMethod + " - " + message); 
				throw new TransferRequestException(message, ioe);
			}
		}
		
	}
	
	/**
	 * Saves a TransferRequest to a trq file (overwriting it is already exists)
	 * @param filename name of the TRQ file to create
	 */
	public void save(String filename) throws TransferRequestException {

		String thisMethod = "TransferRequest::save()";
		
		if (filename == null) 
			throw new IllegalArgumentException(thisMethod + " - filename must not be null");
		
		// An empty request is refused, so every saved file has at least one keyword line between
		// BEGIN and END.
		if (isEmpty()) {
			String message = "Could not save empty TransferRequest.";
			logger.error(message);
			throw new TransferRequestException(message);
			
		}
		
		FileWriter trFileWriter;
		try {
			trFileWriter = new FileWriter(new File(filename));
			trFileWriter.write(BEGIN);
			trFileWriter.write(EOL);
			// Hashtable order is unspecified, so the card order in the file can differ from
			// insertion and load order.
			Iterator<String> iter = keySet().iterator();

			while (iter.hasNext()) {
				String key = iter.next();
				String value = super.get(key);
				
				String currentCard =  key + " = " + value;
				trFileWriter.write(currentCard);
				trFileWriter.write(EOL);
			}

			// END is written without a trailing line separator; load still accepts this, since
			// readLine returns the last line without one.
			trFileWriter.write(END);
			// When a write fails, the writer is not closed, and the message says "open" even
			// though the failure may have happened while writing.
			trFileWriter.close();
		} catch (IOException ioe) {
			String message = "Could not open TRQ file " + filename;
			logger.error(message);
			throw new TransferRequestException(message, ioe);
		}
		
		// Update the filename OK, it's been saved correctly.
		setRequestFilename(filename);
	}

	/**	The property is expected to be a valid INTEGER
	 * @param key
	 * @return
	 * @throws TransferRequestException
	 */
	public Long getPropertyAsInt(String key) throws TransferRequestException {
		
		if (!TransferRequestDictionary.containsKey(key)) {
			String message = "Keyword '" + key + "' is not in the dictionary.";
			logger.error(message);
			throw new TransferRequestException(message);
		}
		
		String keyType = TransferRequestDictionary.get(key);
		// Type tags are compared by reference; this holds only because the dictionary stores the
		// same TYPE_ constants, so a tag built elsewhere with equal text would fail here.
		if (keyType != TYPE_INT) {
			String message = "Requested INT value for keyword '"
					+ key
					+ "', which has type " + keyType;
			logger.error(message);
			throw new TransferRequestException(message);
		}
		
		if (containsKey(key)) {
			// A stored value that is not an integer makes this throw NumberFormatException, which
			// is unchecked and not wrapped in TransferRequestException. Sizes and unsigned checksums
			// may exceed the int range, so the value is read as a long.
			return new Long(super.get(key));
		} else {
			return null;
		}
	}

	
	/**	The property is expected to be a valid STRING
	//	I do not check that it is a valid string.
	 * @param key
	 * @return
	 * @throws TransferRequestException
	 */
	public String getPropertyAsString(String key) throws TransferRequestException {
		
		if (!TransferRequestDictionary.containsKey(key)) {
			String message = "Keyword '" + key + "' is not in the dictionary.";
			logger.error(message);
			throw new TransferRequestException(message);
		}
		
		String keyType = TransferRequestDictionary.get(key);
		if (keyType != TYPE_STRING) {
			String message = "Requested STRING value for keyword '"
					+ key
					+ "', which has type " + keyType;
			logger.error(message);
			throw new TransferRequestException(message);
		}
		
		return super.get(key); // can be null
	}

	/**	The property is expected to be a valid BOOLEAN
	 * @param key
	 * @return
	 * @throws TransferRequestException
	 */
	public Boolean getPropertyAsBoolean(String key) throws TransferRequestException {
		
		if (!TransferRequestDictionary.containsKey(key)) {
			String message = "Keyword '" + key + "' is not in the dictionary.";
			logger.error(message);
			throw new TransferRequestException(message);
		}
		
		String keyType = TransferRequestDictionary.get(key);
		// No keyword in the dictionary has type BOOLEAN, so this check always throws for any known
		// keyword.
		if (keyType != TYPE_BOOLEAN) {
			String message = "Requested BOOLEAN value for keyword '"
					+ key
					+ "', which has type " + keyType;
			logger.error(message);
			throw new TransferRequestException(message);
		}
		
		if (containsKey(key)) {
			// Any text other than "true" (ignoring case) becomes false here.
			return new Boolean(super.get(key));
		} else {
			return null;
		}
	}
	
	/**	Checks the value of a property against its type
	 * 
	 * @param key
	 * @return
	 * @throws TransferRequestException
	 */
	public Boolean isValidProperty(String key) throws TransferRequestException {
		
		Boolean isValid = true;
		
		if (!TransferRequestDictionary.containsKey(key)) {
			String message = "Keyword '" + key + "' is not in the dictionary.";
			logger.error(message);
			throw new TransferRequestException(message);
		}
		
		String keyType = TransferRequestDictionary.get(key);
		String keyValue = super.get(key);
		
		// Only INT keywords are parsed; STRING values always pass. A missing INT keyword also
		// counts as invalid, because parsing null fails.
		if (keyType == TYPE_INT) {
			try {
				Long.valueOf(keyValue);
			} catch ( NumberFormatException e ) { 
				String message = "NumberFormatException " + e.getMessage() + " " + key +" value is not a valid integer";
				logger.error(message);
				isValid = false; 
				} 
		}
		
		return isValid;
	}
	
	public void setProperty(String key, String value) throws TransferRequestException {
		setProperty(key, TYPE_STRING, value);
	}
	
	public void setProperty(String key, int value) throws TransferRequestException {
		setProperty(key, TYPE_INT, value);
	}
	
	private void setProperty(String key, String type, Object value) throws TransferRequestException {
		
		if (!TransferRequestDictionary.containsKey(key)) {
			String message = "Keyword '" + key + "' is not in the dictionary.";
			logger.error(message);
			throw new TransferRequestException(message);
		}
		
		String keyType = TransferRequestDictionary.get(key);
		// The reference comparison works because both sides are TYPE_ constants: the public
		// setProperty overloads pass them and the dictionary stores them.
		if (keyType != type) {
			String message = "Keyword '"
					+ key
					+ "' must have type '" + keyType +"' not '" + type + "'.";
			logger.error(message);
			throw new TransferRequestException(message);
		}
		
		// The value is stored as text; an int is turned into its decimal string, for example 999
		// becomes "999".
		super.put(key,value.toString());
	}



	
	// ---------------------------------------------------------------------------------------
	// TEST
	// ---------------------------------------------------------------------------------------
	public static void main(String[] args) {
		BasicConfigurator.configure();
		TransferRequest tr = new TransferRequest();
		String filename = "c:\\temp\\pippo.trq";
		String filename2 = "c:\\temp\\pippo2.trq";
		
		try {
			tr.setProperty(FILENAME,"/tmp/pippo");
			tr.setProperty(FILEID,"pippo");
			tr.setProperty(SIZE,999);
			tr.save(filename);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			TransferRequest tr2 = new TransferRequest(filename);
			logger.debug(tr2.getRequestFilename());
			logger.debug(tr2.getPropertyAsString(FILENAME));
			logger.debug(tr2.getPropertyAsInt(SIZE));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			new TransferRequest(filename2,new DefaultTransferRequestValidator()); 
		}
		catch (TransferRequestException e) {
			e.printStackTrace();
		}
	}

}
