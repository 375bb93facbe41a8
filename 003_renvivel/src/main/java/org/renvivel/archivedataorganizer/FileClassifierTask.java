package org.renvivel.archivedataorganizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.parser.InterpretationException;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * The FileClassifierTask is responsible for classifying the files with the 
 * OCA rules and deriving the transfer keywords for each file:
 * transfer method, transfer priority, compression method, transfer category, 
 * user, destination directory and format.
 */
public class FileClassifierTask extends ProcessingTask
{
	// This class logger
	private static final Logger logger = 
				Logger.getLogger(FileClassifierTask.class);
	
	// The configuration
	private final ADOConfiguration config;

	/**
	 * The FileClassifierTask can process ADOMessage only.
	 */
	
	@Override
	protected boolean canProcessMessage(Message message)
	{
		// Message type 6 is taken to be an ADOMessage; process() casts every accepted message to
		// ADOMessage without checking.
		return message.getMessageType() == Message.MSG_USER;
	}
	
	/**
	 * Constructor.
	 * @param config The configuration. Cannot be null.
	 * @throws NullPointerException If config is null.
	 */
	
	public FileClassifierTask(ADOConfiguration config)
		throws NullPointerException
	{
		// Invoke the parent's constructor and set the thread name
		// Trigger the task if at least one message is available in the stream
		super("FileClassifierTask",1,0);
		
		// Checked after super() because Java requires the parent constructor call to come first.
		if (config == null) {
			throw new NullPointerException("Configuration cannot be null.");
		}
		// Save the configuration
		this.config = config;
	}

	/**
	 * All the available messages are processed.
	 * @param msgList The list containing all the available messages.
	 */
	
	@Override
	protected void process(List<Message> msgList)
	{
		String logHead = "FileClassifierTask::process() - ";

		// The list of files that need to be rejected (forwarded to rejected/)
		ArrayList<ADOMessage> toBeRejected = new ArrayList<ADOMessage>();
	
		// Loop over all available messages
	
		Iterator<Message> msgIter = msgList.iterator();
		while (msgIter.hasNext())
		{
			// Get the element as a ADOMessage
			ADOMessage adoMsg = (ADOMessage)msgIter.next();
			
			// Classify the current file. The classify method returns an array 
			// of size 1 containing the classified file.
			
			try {
				// classify works on arrays, so the single file is wrapped and the first element of
				// the result is taken back.
				OCAFile [] ocaFile = {adoMsg.getOCAFile()};
				ocaFile = config.getOCAParseTree().classify(ocaFile);
				adoMsg.setOCAFile(ocaFile[0]);
			} catch (InterpretationException ie) {
				// A failed classification is only logged; the message keeps its previous OCA file
				// and is judged by the test below.
				logger.error(logHead + 
						"Error while interpreting OCA files. Reason: " + 
						ie.getMessage());
			}
			
			// An empty filename counts as a classification failure and sends the file to
			// rejected/.
			String filename = ADOUtils.getFilename(adoMsg);
			
			// File correctly classified: 
			// - reject the file if keywords cannot be stored
			// - move on otherwise
			
			if (adoMsg.getOCAFile() != null && filename.length() > 0 && 
				retrieveAndStoreKeywords(adoMsg)) {
				logger.info(logHead + "File [" + filename + 
											"] successfully classified.");
			}else {
				// File not correctly classified: add the file to the list of 
				// files to be moved to rejected/
				logger.error(logHead + "Cannot classify file [" + filename + 
								"]. The file will be rejected.");
				// Rejection is deferred so msgList is not modified while the iterator walks it.
				toBeRejected.add(adoMsg);
			}
		}
		
		// Actually reject the files

		for (ADOMessage adoMsg : toBeRejected)
		{	
			// A failed move is only logged, yet the message is still dropped from the list, so
			// later tasks never see it.
			try {
				// Move the file to the rejected/ directory
				adoMsg.getAdoLink().moveTo(ADOLink.SubDirs.rejected);
			} catch (ADOException adoEx) {
				logger.warn(logHead + ADOUtils.getCannotRejectLog(adoMsg,
															adoEx.getMessage()));
			}
			
			// Remove the file/message from the list
			msgList.remove(adoMsg);
		}
	}
	
	/**
	 * Method retrieving the classification keywords from the input ADOMessage.
	 * @param adoMsg The ADOMessage from which to retrieve the keyword.
	 * @param keyword The keyword name.
	 * @param defaultValue The default value to return.
	 * @return The String value of the keyword as retrieved from the ADOMessage.
	 * defaultValue otherwise.
	 */
	
	private String retrieveKeyword(ADOMessage adoMsg, String keyword, 
								   String defaultValue)
	{
		String value;
		
		// Empty strings and the literal "UNDEFINED" are treated like a missing keyword;
		// "UNDEFINED" is the placeholder FileReceiverTask puts in non-FITS files.
		Object o = adoMsg.getOCAMetaKeyword(keyword);
		if (o == null || o.toString().length() == 0 ||
			o.toString().equals("UNDEFINED") ) {
			// The keyword is undefined or not set
			value = defaultValue;
		}else {
			// The keyword has a value
			value = o.toString();
		}
		
		return value;
	}	
	
	/**
	 * Method taking care of the retrieval and storage in the ADOMessage for 
	 * all the classification keywords.
	 * @param adoMsg The ADOMessage to be classified and whose classification 
	 * keywords are to be set.
	 * @return True if all the keywords have been correctly stored. False 
	 * otherwise.
	 */
	
	private boolean retrieveAndStoreKeywords(ADOMessage adoMsg)
	{
		String logHead = "FileClassifierTask::retrieveAndStoreKeywords() - ";
		
		try {
			// If a keyword is found to have an empty value or it is undefined 
			// its value is reset to the corresponding default as specified in 
			// the configuration.
			
			// Retrieve the keywords calculated by the OCA parser and/or set to 
			// default values if not defined
			
			// Retrieve the transfer method
			
			String transferMethod = retrieveKeyword(adoMsg, "TRANSFER.METHOD", 
										config.getDefaultTransferMethod());
			
			// Retrieve the transfer priority
			
			String transferPriority = retrieveKeyword(adoMsg, 
					"TRANSFER.PRIORITY", 
					String.valueOf(config.getDefaultTransferPriority()));
			
			// Retrieve the compression method (e.g. None)
			
			String compressMethod = retrieveKeyword(adoMsg, 
						"COMPRESSION.METHOD", config.getDefaultCompressionMethod());
						
			// Retrieve the transfer category
			
			String transferCatg = retrieveKeyword(adoMsg, "TRANSFER.CATG", 
						config.getDefaultTransferCatg());
			
			// The transfer user
			
			String user = retrieveKeyword(adoMsg, "USER", 
										config.getDefaultUser());
						
			// Retrieve the destination directory
			
			String destDir = retrieveKeyword(adoMsg, "DESTDIR", 
					config.getDefaultDestDir());
			
			// Retrieve the format of the file
			
			String format = retrieveKeyword(adoMsg, "FORMAT", 
					config.getDefaultFormat());
															
			// Store the keywords into the TR
			
			adoMsg.getTR().setTransferMethod(transferMethod);
			// A non-numeric priority, from the rules or the default, throws NumberFormatException
			// here; the catch below turns it into a rejection.
			adoMsg.getTR().setTransferPriority(Integer.valueOf(transferPriority));
			adoMsg.getTR().setCompressionMethod(compressMethod);
			adoMsg.getTR().setTransferCatg(transferCatg);
			adoMsg.getTR().setUser(user);
			adoMsg.getTR().setDestDir(destDir);

			// Store the keywords into the OCA meta keywords

			adoMsg.setOCAMetaKeyword("TRANSFER.METHOD", transferMethod);
			// The priority is stored back as an Integer, not as the string read, so later readers
			// of this meta keyword get a number.
			adoMsg.setOCAMetaKeyword("TRANSFER.PRIORITY", Integer.valueOf(transferPriority));
			adoMsg.setOCAMetaKeyword("COMPRESSION.METHOD", compressMethod);
			adoMsg.setOCAMetaKeyword("TRANSFER.CATG", transferCatg);
			adoMsg.setOCAMetaKeyword("USER", user);
			adoMsg.setOCAMetaKeyword("DESTDIR", destDir);
			// FORMAT is written only to the meta keywords, never to the TR.
			adoMsg.setOCAMetaKeyword("FORMAT", format);

		}catch (Exception e) {
			// Error while reading/writing the classification keywords
			logger.error(logHead + "Error while reading/writing classification keywords: " + e.getMessage() );
			return false;
		}
		
		return true;
	}
}
