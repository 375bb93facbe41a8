package org.renvivel.util.archive;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

/**
 * Interface for NGAS clients
 * 
 */
public interface ArchiveClient {

	/**
	 * Retrieve a file from NGAS
	 * @param id the file identifier
	 * @return the downloaded file
	 * @throws ArchiveException
	 */
	public File retrieve(String id) throws ArchiveException;
	
	/**
	 * When hotFly is true the server applies its header-on-the-fly processing before sending the
	 * file.
	 */
	public File retrieve(String id, boolean hotFly) throws ArchiveException;
	
	/**
	 * addIrafKeywords is only valid together with hotFly; implementations may reject the
	 * combination.
	 */
	public File retrieve(String id, boolean hotFly, boolean addIrafKeywords) throws ArchiveException;
	
	/**
	 * Returns a map from each requested id to its downloaded file.
	 */
	public Map<String,File> retrieve(Set<String> ids) throws ArchiveException;
	
	public Map<String,File> retrieve(Set<String> ids, boolean hotFly)  throws ArchiveException;
	
	public Map<String,File>  retrieve(Set<String> ids, boolean hotFly, boolean addIrafKeywords)  throws ArchiveException;
	
	/**
	 * Retrieve a file from NGAS
	 * @param id the file identifier
	 * @return an input stream to read input bytes from
	 * @throws ArchiveException
	 */
	public InputStream retrieveStream(String id) throws ArchiveException;
	
	public InputStream retrieveStream(String id, boolean hotFly) throws ArchiveException;
	
	public InputStream retrieveStream(String id, boolean hotFly, boolean addIrafKeywords) throws ArchiveException;
	
	
	/**
	 * Upload a file to NGAS using the default mime type
	 * @param file
	 * @throws ArchiveException
	 */
	public void archive(File file) throws ArchiveException;

	/**
	 * Upload a file to NGAS
	 * @param file
	 * @param mimeType
	 * @throws ArchiveException
	 */
	public void archive(File file, String mimeType) throws ArchiveException;
	
	/**
	 * fileId is optional and is sent only for octet-stream uploads.
	 */
	public void archive(File file, String mimeType, String fileId) throws ArchiveException;

	/**
	 * Uploads file as the given version of an existing fileId.
	 */
	public void restore(File file, String fileId, int version) throws ArchiveException;
	
	

}
