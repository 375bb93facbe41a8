/*
 * Uploads a file with the ARCHIVE command through the shared POST logic of PostTask, supplying
 * only the Content-Disposition header.
 */
package org.renvivel.util.archive;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.log4j.Logger;

/**
 * 
 * Upload a file to NGAS
 * 
 */
public class ArchiveTask extends PostTask  {
	static final Logger logger = Logger.getLogger(ArchiveTask.class);
	
	public ArchiveTask(HttpClient httpClient, NgasHost host, File file, String mimeType, String fileId) {
		super(httpClient, host, file);
		this.command = "ARCHIVE";
		this.mimeType = mimeType;
		this.fileId = fileId;
	}

	@Override
	protected String createContentDisposition() throws IOException {
		// Example: file a.fits with the octet-stream type and id X gives
		// attachment;filename="a.fits";wait="1";file_id="X";checksum="<crc>";checksum_cmd="ngamsGenCrc32";
		// while any other type stops after wait.
		String contentDisposition = "attachment;";
		contentDisposition+="filename=\"" + file.getName() + "\";";
		contentDisposition+="wait=\""+ 1 + "\";";
		
		// Compares contents: only a string equal to
		// MimeType.OCTET_STREAM.toString() adds the id and checksum.
		if (MimeType.OCTET_STREAM.toString().equals(mimeType)){
			if(fileId != null){
				contentDisposition+="file_id=\""+ fileId + "\";";
			}
			// The checksum reads the whole file, so this can throw IOException before any request
			// is sent.
			contentDisposition+="checksum=\"" + ChecksumUtil.calculateNgamsCrc32(file.getAbsolutePath()) + "\";";
			contentDisposition+="checksum_cmd=\""+ "ngamsGenCrc32" + "\";";
		}
		
		return contentDisposition;
	}
	



}
