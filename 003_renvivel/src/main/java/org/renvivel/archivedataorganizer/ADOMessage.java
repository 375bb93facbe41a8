package org.renvivel.archivedataorganizer;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.util.dal.TransferRequest;
import org.renvivel.util.misc.StatsProvider;
import org.renvivel.util.stream.Message;

/**
 * Stream message for one file; as a stats provider it reports one element, the uncompressed size
 * and its creation time.
 */
public class ADOMessage extends Message implements StatsProvider {

	private static final Logger logger = Logger.getLogger(ADOMessage.class);


	/**
	 * The information about the archive data organizer as a stream message type
	 */
	private static final int ADO_MSG_SINGLE_FILE = 6;

	/**
	 * This OCA representation of a single file includes the base meta-data read
	 * from the link file plus additional meta-data added later
	 */
	private OCAFile ocaFile;

	/**
	 * This is the data type which encapsulates the meta-data which will
	 * be sent to the data transfer services in order to transfer the file.
	 * The parameters are assembled by necessity and availability. It may be empty
	 * in certain cases.
	 */
	private final TransferRequest transferRequest;
	
	/** The OCA Link which is related to this buffer message. */
	private final ADOLink adoLink; 
	
	/** 
	 * Flag which determines if the file has been already been compressed 
	 */
	private boolean compressed = false;

	private final long creationTime;
	
	/**
	 * Constructor which creates a buffer message for the given OCA file and link.
	 */
	public ADOMessage(OCAFile file, ADOLink theLink) throws NullPointerException {
		super(ADO_MSG_SINGLE_FILE);
		
		// The creation time is taken before the null check and is the start time reported to the
		// stats accumulator.
		creationTime = System.currentTimeMillis();
		final String logHead = "ADOMessage::ADOMessage() - ";
		if (file == null){
			final String message = "File must not be null.";
			logger.fatal(logHead+"File must not be null.");
			throw new NullPointerException(message);
		}
		// The file is wrapped in a new OCAFile, so meta-data set later goes to this message's own
		// instance.
		this.ocaFile = new OCAFile(file);
		// The link is not checked and may be null.
		this.adoLink = theLink;
		this.transferRequest = new TransferRequest();
	}

	/**
	 * Method to obtain the transfer request related to this buffer message.
	 * 
	 * @return the TransferRequest
	 */
	public TransferRequest getTR() {
		return transferRequest;
	}
	
	/**
	 * Method to obtain the link related to the file in this ado message.
	 * 
	 * @return the ADOLink
	 */
	public ADOLink getAdoLink(){
		return adoLink;
	}

	/**
	 * Gets the meta data corresponding to the given OCA keyword
	 * 
	 * @return the value of the given OCA keyword
	 */
	public Object getOCAMetaKeyword(Object key) {
		return ocaFile.getMetaCards().get(key);
	}

	/**
	 * Sets the meta data corresponding to the given OCA keyword
	 * 
	 */
	public void setOCAMetaKeyword(Object key, Object value) {
		this.ocaFile.getMetaCards().put(key, value);
	}

	/**
	 * Gets the whole internal OCA file object, since each meta data keyword is
	 * part of the OCA file description.
	 *
	 * @return the internal OCA file object
	 */
	public OCAFile getOCAFile() {
		return ocaFile;
	}
	
	/**
	 * Sets the whole internal OCA file object, since each meta data keyword is
	 * part of the OCA file description.
	 *
	 * @param ocaFile The OCA file object.
	 */
	public void setOCAFile(OCAFile ocaFile){
		this.ocaFile = ocaFile;
	}


	/**
	 * Returns if the buffer message represents a file in a compressed state or not.
	 * 
	 * @return true if the buffer message represents a compressed file.
	 */
	public boolean isCompressed() {
		return compressed;
	}

	/**
	 * Sets if the buffer message represents a file in a compressed state or not.
	 * 
	 * @param compressed
	 *            The indication if the buffer message represents a compressed
	 *            file.
	 */
	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}
	
	/**
	 * Determines if the ADO message contains a FITS file or not.
	 * 
	 * @return true if the ADO message contains a FITS file, false otherwise
	 */
	public boolean isFITS() {
		String filename = ADOUtils.getFilename(this).toLowerCase();
		// Matches only ".fits" or ".fits.z" at the end, ignoring case; other compressed FITS
		// endings do not count.
		return filename.endsWith(".fits") || filename.endsWith(".fits.z");
	}

	@Override
	public boolean canProvideStats() {
		// getSize unboxes this value, so it must only be called when this returns true, or it
		// throws NullPointerException.
		return this.getTR().getUncompressedSize() != null;
	}

	@Override
	public int getNumElements() {
		return 1;
	}

	@Override
	public long getSize() {
		return this.getTR().getUncompressedSize();
	}

	@Override
	public long getStartTime() {
		return this.creationTime;
	}

}
