package org.renvivel.archivedataorganizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.util.stream.Message;
import org.renvivel.util.stream.ProcessingTask;

/**
 * The FileCompressorTask is responsible for compressing the incoming file as 
 * specified by the compression method of its transfer request. If the 
 * transfer request requires that the file be compressed, the task runs the 
 * configured compression command on this file.
 * The FileCompressorTask task does not perform the transfer of the compressed 
 * file, but just creates this file.
 */
public class FileCompressorTask extends ProcessingTask
{
	// The task logger
	private static final Logger logger = Logger.getLogger(IngestionTask.class);

	// The configuration
	private final ADOConfiguration config;

	/**
	 * Constructor.
	 * @param config The configuration. Cannot be null.
	 * @throws NullPointerException If config is null.
	 */
	
	public FileCompressorTask(ADOConfiguration config)
		throws NullPointerException
	{
		// Invoke the parent's constructor and set the thread name
		// Trigger the task if at least one message is available in the stream
		super("FileCompressorTask",1,0);
		
		if (config == null) {
			throw new NullPointerException("Configuration cannot be null.");
		}
		// Save the configuration
		this.config = config;
	}

	/**
	 * The FileCompressorTask can process ADOMessage only.
	 */
	
	@Override
	protected boolean canProcessMessage(Message message)
	{
		// Message type 6 is taken to be an ADOMessage, as the cast in process() relies on.
		return message.getMessageType() == Message.MSG_USER;
	}
	
	/**
	 * For each file to be compressed, the method spawns the external shell 
	 * command to compress the file.
	 */
	
	@Override
	protected void process(List<Message> msgList)
	{
		String logHead = "FileCompressorTask::process() - ";

		// The list of files/messages that need to be rejected 
		// (forwarded to rejected/)
		ArrayList<ADOMessage> toBeRejected = new ArrayList<ADOMessage>();
	
		// Loop over all available messages
	
		Iterator<Message> msgIter = msgList.iterator();
		while (msgIter.hasNext())
		{
			// Get the element as a ADOMessage
			ADOMessage adoMsg = (ADOMessage)msgIter.next();
			
			// Full path of the file to be compressed
			
			String inputFile = OCAFile.getCanonicalPath(
					ADOUtils.getFilename(adoMsg));
			
			// Compress the file using the shell command specified in the 
			// configuration

			// Retrieve the compression method (e.g. None)
			
			String compressionMethod = adoMsg.getTR().getCompressionMethod();

			// A null compression method would throw here; FileClassifierTask always sets one from
			// the rules or the configuration default.
			if (compressionMethod.equalsIgnoreCase("none")) 
			{
				// File does not need to be compressed
				logger.debug(logHead + "File [" + inputFile + 
									"] does not need to be compressed.");
				continue;
			}

			// Get the command string to execute
			String compressCommandString = config.getCompressCommand(compressionMethod);
			// An empty command string means no command is configured for this method, and the file
			// is rejected.
			if (compressCommandString.length() == 0) {
				
				logger.error(logHead + "Compression method [" + 
						compressionMethod + "] unknown. File [" + inputFile +
						"] will be rejected.");
				
				// Signal the message to be rejected and continue with the 
				// next file
				toBeRejected.add(adoMsg);
				continue;
			}
			
			// Get the file extension to expect on the compressed file
			String outputFileExt = config.getCompressCommandOutputFileExtension(compressionMethod);
			// Without an extension the output name would equal the input, so the command would
			// overwrite its own input.
			if (outputFileExt.length() == 0) 
			{
				logger.error(logHead + "No file extension found for compression method [" + 
						compressionMethod + "]. File [" + inputFile + 
						"] will be rejected.");
				
				// Signal the message to be rejected and continue with the 
				// next file
				toBeRejected.add(adoMsg);
				continue;				
			}
			
			// For example, input "/data/a.fits" with extension ".gz" gives "/data/a.fits.gz".
			String outputFile = inputFile + outputFileExt;
			
			// Build the command to execute
			
			ADOSystemCommand adoSysCmd = null;
			
			try {
				// The names are regular expressions, so "$" is escaped to match the literal
				// $INPUTFILE and $OUTPUTFILE placeholders.
				ADOSystemCommand.Pair [] pairs = {
						new ADOSystemCommand.Pair("\\$INPUTFILE",inputFile),
						new ADOSystemCommand.Pair("\\$OUTPUTFILE",outputFile)
				};
			
				adoSysCmd = new ADOSystemCommand(compressCommandString,pairs);
			}catch (Exception e) {
				logger.error(logHead + "Error while creating compress command for [" + 
								inputFile + "]. Reason: " + e.getMessage() +
								" The file will be rejected.");
				toBeRejected.add(adoMsg);
				continue;
			}
			
			// Execute the command
			try {
				// The command runs synchronously, bounded by the configured timeout, so one slow
				// file holds up the whole batch.
				adoSysCmd.execute(config.getSystemCommandsTimeout());
			}catch (Exception e) {
				logger.error(logHead + "Error while executing compress command [" +
						adoSysCmd.getCommandString() + "]. Reason: " + e.getMessage() +
						" File [" + inputFile + 
						"] will be rejected.");
				toBeRejected.add(adoMsg);
				continue;
			}
			
			// Get the exit status of the command
			if (adoSysCmd.getExitStatus() != 0) 
			{
				// A nonzero exit is treated as failure even if an output file was produced.
				logger.error(logHead + "Unable to compress file [" + 
						inputFile + "]. The file will be rejected.");
				toBeRejected.add(adoMsg);
				continue;
			}
			
			logger.info(logHead + "File [" + inputFile + 
					"] successfully compressed into file [" + outputFile + "].");
			
			// Update the filename and file size of the compressed file in the TR
			
			try {
				// Full path of the compressed file
				String compressedFileFullPath = OCAFile.getCanonicalPath(outputFile);
				// The relative path of the compressed file
				String compressedFileRelativePath = 
						compressedFileFullPath.substring(OCAFile.getCanonicalPath(
								config.getDataRootDir()).length()+1);
				// Get information about the compressed file
				long compressedFileSize = new File(compressedFileFullPath).length();
				
				// Update the TR
				
				adoMsg.getTR().setFileName(compressedFileRelativePath);
				adoMsg.getTR().setSize(compressedFileSize);
				
				// FITS files keep their file id unchanged; only non-FITS ids gain the extension,
				// as in "a.wav" becoming "a.wav.gz".
				if (!adoMsg.isFITS())
				{
					// A non-FITS file gets the compressed file extension
					// appended to its file id
					adoMsg.getTR().setFileId(adoMsg.getTR().getFileId()+outputFileExt);
				}
				
				// The compressed flag is set only after every TR update has succeeded.
				adoMsg.setCompressed(true);
				
			}catch (Exception e) {
				logger.error(logHead + 
						"Cannot update file [" + inputFile + 
						"] transfer request. Reason: " + e.getMessage() + 
						" The file will be rejected.");
				// No continue is needed here because this is the last step of the loop.
				toBeRejected.add(adoMsg);
						
			}
		}
		
		// Actually reject the files

		for (ADOMessage adoMsg : toBeRejected)
		{	
			// Rejection is deferred so msgList is not modified while it is being iterated.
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
}
