/*
 * Uploads a file with the RESTORE command, naming an existing file id and a version in the
 * Content-Disposition header.
 */
package org.renvivel.util.archive;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.log4j.Logger;

/**
 * 
 * Upload a file to NGAS as a given version of an existing file id
 * 
 */
public class RestoreTask extends PostTask  {
	static final Logger logger = Logger.getLogger(RestoreTask.class);
	
	public RestoreTask(HttpClient httpClient, NgasHost host, File file, String fileId, int version) {
		super(httpClient, host, file);
		this.command = "RESTORE";
		this.fileId = fileId;
		this.version = version;
	}

	@Override
	protected String createContentDisposition() throws IOException {
		// Example: file a.fits, id X and version 2 give
		// attachment;filename="a.fits";wait="1";file_id="X";file_version="2"; with no checksum.
		String contentDisposition = "attachment;";
		contentDisposition+="filename=\"" + file.getName() + "\";";
		contentDisposition+="wait=\""+ 1 + "\";";
		contentDisposition+="file_id=\""+ fileId + "\";";
		contentDisposition+="file_version=\""+ version + "\";";
		return contentDisposition;
	}
	



}
