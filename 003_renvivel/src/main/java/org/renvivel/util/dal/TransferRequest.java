package org.renvivel.util.dal;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Transfer request 
 *
 */
public class TransferRequest implements Cloneable {
	final static Logger logger = Logger.getLogger(TransferRequest.class);


	/**
	 * ALL and UNKNOWN sit beside real lifecycle states, so code iterating over values() sees them
	 * too.
	 */
	public enum Status {
		INCOMING, PROCESSING, PROCESSED, REJECTED, SUBMITTED, TRANSFERRED,  ARCHIVED, UNKNOWN, ALL
	};

	/**
	 * Constant order here fixes each field's ordinal, so reordering changes any code that relies
	 * on ordinal().
	 */
	public enum FIELDS {REQUEST_ID,FILE_ID, FILE_NAME,UNCOMPRESSED_FILE_NAME,TRANSFER_METHOD,TRANSFER_PRIORITY,COMPRESSION_METHOD,
		SIZE,UNCOMPRESSED_SIZE,CHECKSUM, TRANSFER_CATG,USER, DEST_DIR, MULTI_FILES_COMPONENT,SUBMISSION_TIME,CREATION_TIME,STATUS, LAST_UPDATE_TIME};

	public final static String RAW_FILE_CATG = "rawfile";
	public final static String TOO_CATG = "too";
	public final static String MULTI_FILE_CATG = "multifile";
	public final static String HEADER_FILE_CATG = "header";

	public final static String TRANSFER_METHOD_DISK = "disk";
	public final static String TRANSFER_METHOD_NETWORK = "network";
	/**
	 * Names a combined value for both transfer methods, distinct from the single methods above.
	 */
	public final static String TRANSFER_METHOD_ALL = "network_disk";


	public final static String COMPRESSION_METHOD_NONE = "none";
	public final static String  COMPRESSION_METHOD_UNIXCOMPRESS = "unixcompress";

	/**
	 * Transfer request ID
	 */
	private String requestId = null;
	/**
	 * file identifier
	 */
	private String fileId = null;
	/**
	 * file name
	 */
	private String fileName = null;
	/**
	 * uncompressed file name
	 */
	private String uncompressedFileName = null;
	/**
	 * 	transfer method. possible values are defined by the transfer method keywords
	 */
	private String transferMethod = null;
	/**
	 * transfer priority.
	 */
	private Integer transferPriority = null;
	/**
	 * compression method. possible values are defined by the compression method keywords
	 */
	private String compressionMethod = null;
	/**
	 * file size 
	 */
	private Long size = null;
	/**
	 * uncompressed file size 
	 */
	private Long uncompressedSize = null;
	/**
	 * file checksum
	 */
	private String checksum = null;
	/**
	 * defined by transfer category keywords
	 */
	private String transferCatg = null;
	/**
	 * transfer request submitter user name
	 */
	private String user = null;
	/**
	 * destination directory
	 */
	private String destDir = null;
	/**
	 * space separated list of  file names belonging to a multi file
	 */
	private String multiFileComponents = null;
	/**
	 * creation time in milliseconds after January 1, 1970, 00:00:00 GMT
	 */
	private Long creationTime = null;
	
	/**
	 * Last update time in milliseconds after January 1, 1970, 00:00:00 GMT
	 */
	private Long lastUpdateTime = null;
	/**
	 * transfer request status
	 */
	private Status status = null;






	/*
	 * Public methods
	 */

	/**
	 * used to test if the category is valid.  Any category can be used for data transfers .
	 * This method is for test purposes
	 * @return a sting containing all valid category values, separated by a space
	 */
	public static String getAllCatg(){

		// Category values are joined by single spaces, e.g. "rawfile too multifile header".
		String trCatg = RAW_FILE_CATG +" "+TOO_CATG+" "+MULTI_FILE_CATG+" "+HEADER_FILE_CATG;
		return trCatg;
	}



	/**
	 * @return the requestId
	 */
	public String getRequestId() {
		return requestId;
	}

	/**
	 * @param requestId the requestId to set
	 */
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * @return the fileId
	 */
	public String getFileId() {
		return fileId;
	}

	/**
	 * @param fileId the fileId to set
	 */
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}


	/**
	 * @return the uncompressedFileName
	 */
	public String getUncompressedFileName() {
		return uncompressedFileName;
	}

	/**
	 * @param uncompressedFileName the uncompressedFileName to set
	 */
	public void setUncompressedFileName(String uncompressedFileName) {
		this.uncompressedFileName = uncompressedFileName;
	}

	/**
	 * @return the transferMethod
	 */
	public String getTransferMethod() {
		return transferMethod;
	}

	/**
	 * @param transferMethod the transferMethod to set
	 */
	public void setTransferMethod(String transferMethod) {
		this.transferMethod = transferMethod;
	}

	/**
	 * @return the transferPriority
	 */
	public Integer getTransferPriority() {
		return transferPriority;
	}

	/**
	 * @param transferPriority the transferPriority to set
	 */
	public void setTransferPriority(Integer transferPriority) {
		this.transferPriority = transferPriority;
	}

	/**
	 * @return the compressionMethod
	 */
	public String getCompressionMethod() {
		return compressionMethod;
	}

	/**
	 * @param compressionMethod the compressionMethod to set
	 */
	public void setCompressionMethod(String compressionMethod) {
		this.compressionMethod = compressionMethod;
	}

	/**
	 * @return the size
	 */
	public Long getSize() {
		return size;
	}

	/**
	 * @param size the size to set
	 */
	public void setSize(Long size) {
		this.size = size;
	}


	/**
	 * @return the uncompressedSize
	 */
	public Long getUncompressedSize() {
		return uncompressedSize;
	}

	/**
	 * @param uncompressedSize the uncompressedSize to set
	 */
	public void setUncompressedSize(Long uncompressedSize) {
		this.uncompressedSize = uncompressedSize;
	}

	/**
	 * @return the checksum
	 */
	public String getChecksum() {
		return checksum;
	}

	/**
	 * @param checksum the checksum to set
	 */
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	/**
	 * @return the transferCatg
	 */
	public String getTransferCatg() {
		return transferCatg;
	}

	/**
	 * @param transferCatg the transferCatg to set
	 */
	public void setTransferCatg(String transferCatg) {
		this.transferCatg = transferCatg;
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * @return the destDir
	 */
	public String getDestDir() {
		return destDir;
	}

	/**
	 * @param destDir the destDir to set
	 */
	public void setDestDir(String destDir) {
		this.destDir = destDir;
	}

	/**
	 * @return the multiFileComponents
	 */
	public String getMultiFileComponents() {
		return multiFileComponents;
	}

	/**
	 * @param multiFileComponents the multiFileComponents to set
	 */
	public void setMultiFileComponents(String multiFileComponents) {
		this.multiFileComponents = multiFileComponents;
	}


	/**
	 * @return the status
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * @return the creationTime
	 */
	public Long getCreationTime() {
		return creationTime;
	}

	/**
	 * @param creationTime the creationTime to set
	 */
	public void setCreationTime(Long creationTime) {
		this.creationTime = creationTime;
	}

	/**
	 * @return the lastUpdateTime
	 */
	public Long getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * @param lastUpdateTime the lastUpdateTime to set
	 */
	public void setLastUpdateTime(Long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	@Override
	public String toString(){

		// requestId, status and lastUpdateTime are left out of this text.
		String res = "Transfer request instance: ";
		res+="\n\tfileId "+fileId;
		res+="\n\tfileName "+fileName;
		res+="\n\tuncompressedFileName "+uncompressedFileName;
		res+="\n\ttransferMethod "+transferMethod;
		res+="\n\ttransferPriority "+transferPriority;
		res+="\n\tcompressionMethod "+compressionMethod;
		res+="\n\tsize "+size;
		res+="\n\tuncompressedSize "+uncompressedSize;
		res+="\n\tchecksum "+checksum;
		res+="\n\ttransferCatg "+transferCatg;
		res+="\n\tuser "+user;
		res+="\n\tdestDir "+destDir;
		res+="\n\tmultiFileComponents "+multiFileComponents;
		res+="\n\tcreation  time "+creationTime;

		return res;
	}


	/**
	 * Clone method. All fields except the last update time are copied.
	 * @return a clone object
	 */
	@Override
	public TransferRequest clone(){	

		// Every field except lastUpdateTime is copied. Strings and the enum are immutable, so
		// sharing them is safe to share between copies; the numeric wrappers are rebuilt as new
		// objects.
		TransferRequest trCopy = new TransferRequest();

		// The null checks only skip copying a null onto a field that already starts as null, so
		// the result equals an unconditional copy.
		if ( requestId != null)
			trCopy.requestId = requestId;
		if (fileId != null )
			trCopy.fileId = fileId;
		if (fileName != null)
			trCopy.fileName = fileName;
		if (uncompressedFileName != null)
			trCopy.uncompressedFileName = uncompressedFileName;
		if (transferMethod != null)
			trCopy.transferMethod = transferMethod;
		if (transferPriority != null)
			trCopy.transferPriority = new Integer(transferPriority.intValue());
		if (compressionMethod != null)
			trCopy.compressionMethod = compressionMethod;
		if (size != null)
			trCopy.size = new Long(size.longValue());
		if (uncompressedSize != null)
			trCopy.uncompressedSize = new Long(uncompressedSize.longValue());
		if (checksum != null)
			trCopy.checksum = checksum;
		if (transferCatg != null)
			trCopy.transferCatg = transferCatg;
		if (user != null)
			trCopy.user = user;
		if (destDir != null)
			trCopy.destDir = destDir;
		if (multiFileComponents != null)
			trCopy.multiFileComponents = multiFileComponents;
		if (status != null)
			trCopy.status = status;
		if (creationTime != null)
			trCopy.creationTime = new Long(creationTime.longValue());
		
		return trCopy;
	}


	 /**
	  * main method to test the TransferRequest class 
	  * @param args
	  */
	 public static void main(final String[] args) {

		 // logger initialization
		 BasicConfigurator.configure();

		 // The validator used for validation purpose
		 TransferRequestValidator trValidator = new DefaultTransferRequestValidator();

		 // Cases 1 and 2 validate the same empty request, so both log the same result.
		 logger.info("Set of tests on the TransferRequest class");




		 //******************************************************
		 // TESTS TRANSFER REQUEST CREATION AND VALIDATION
		 //******************************************************
		 TransferRequest transferRequest = new TransferRequest();

		 // Creats a transfer request and validates it : No validator
		 logger.info("Case 1 : Is transfer request without validator valid : "+trValidator.isValid(transferRequest));
		 // Creats a transfer request and validates it : no field is set
		 logger.info("Case 2 : Is transfer request with validator but no field set valid : "+trValidator.isValid(transferRequest));

		 // add required field and validates
		 transferRequest.setFileId("FILEID");
		 // Only fileId, fileName and size are set before the check labelled as the required-field
		 // case.
		 transferRequest.setFileName("FILENAME");
		 transferRequest.setSize(new Long(1000));			
		 logger.info("Case 3 : Is transfer request with validator and required field set valid : "+trValidator.isValid(transferRequest));
		 logger.info("Transfer Request fileId "+transferRequest.getFileId()
				 + ",filename "+transferRequest.getFileName()
				 + ",size "+transferRequest.getSize());


		 //******************************************************
		 // TESTS TRANSFER REQUEST CLONE
		 //******************************************************


		 TransferRequest tr = new TransferRequest();
		 tr.setFileId("FILEID");
		 tr.setFileName("FILENAME");
		 // The clone check compares only these three fields; the others remain null in both
		 // objects.
		 tr.setSize(new Long(1000));	

		 TransferRequest trCopy;
		 trCopy = tr.clone();

		 // compareTo on the getters would throw NullPointerException if clone dropped any of these
		 // fields.
		 if (trCopy.getFileId().compareTo(tr.getFileId()) == 0 &&
				 trCopy.getFileName().compareTo(tr.getFileName()) == 0  &&
				 trCopy.getSize().compareTo(tr.getSize()) == 0 )
			 logger.info("SUCCESSFUL Test clone ");
		 else
			 logger.error("FAILED testClone ");
	 }
}
