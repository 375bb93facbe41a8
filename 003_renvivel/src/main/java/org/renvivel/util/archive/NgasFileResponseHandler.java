/*
 * Turns a RETRIEVE reply into a local file. A 303 becomes NgasRedirectResponseException carrying
 * the unquoted Location, any other non-200 status becomes ClientProtocolException, and a 200 body
 * is written under downloadDir with the filename from Content-Disposition. The name must resolve
 * inside downloadDir. With overwrite off, an existing file of matching length is kept instead of
 * being fetched again.
 */
package org.renvivel.util.archive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.log4j.Logger;

/**
 * Handles the reply from NGAS and writes the incoming stream to a file.
 * 
 */
public class NgasFileResponseHandler implements ResponseHandler<File> {
	static final Logger logger = Logger.getLogger(NgasFileResponseHandler.class);
	private final String downloadDir;
	private final boolean overwrite; 

	public NgasFileResponseHandler(String downloadDir, boolean overwrite) {
		this.downloadDir = downloadDir;
		this.overwrite = overwrite;
	}
	
	public NgasFileResponseHandler(String downloadDir) {
		this.downloadDir = downloadDir;
		this.overwrite  = true;
	}
	
	@Override
	public File handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();

		if (statusCode == HttpStatus.SC_SEE_OTHER) {
			String newLocation = response.getFirstHeader("location").getValue().replace("\"", "");
			throw new NgasRedirectResponseException(newLocation, statusLine.getStatusCode(), statusLine.getReasonPhrase());
		}

		if (statusCode != HttpStatus.SC_OK) {
			throw new ClientProtocolException(response.getStatusLine().toString());
		}

		String filename = response.getFirstHeader("content-disposition").getElements()[0].getParameterByName("filename").getValue();
		// The filename comes from the server and is joined to downloadDir, so it must pass the
		// containment check before anything is written.
		File fileDestination = new File(downloadDir + System.getProperty("file.separator") + filename);
		if (!isInsideDownloadDir(fileDestination)) {
			throw new ClientProtocolException("Invalid file name in content-disposition: " + filename);
		}

		// Skips only when overwrite is off and the local length equals Content-Length, for example
		// 1024 bytes against content-length 1024; any mismatch rewrites the file.
		if(!overwrite && fileDestination.exists() && fileDestination.length()==Long.valueOf(response.getFirstHeader("content-length").getValue())){
			logger.info(filename + " already downloaded: skipping it");
		}else{
			HttpEntity resEntity = response.getEntity();
			InputStream in = resEntity.getContent();
			OutputStream out = new FileOutputStream(fileDestination);
			// FileOutputStream truncates an existing file, so the body fully replaces it.
			IOUtils.copy(in, out);
			in.close();
			out.close();
		}
		

		return fileDestination;
	}

	private boolean isInsideDownloadDir(File fileDestination) throws IOException {
		// Canonical paths resolve .. and links, and the trailing separator stops a sibling such as
		// /data2 from matching /data.
		String basePath = new File(downloadDir + System.getProperty("file.separator")).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		String destPath = fileDestination.getCanonicalPath();
		// Example: downloadDir /data with filename ../etc/x resolves to /etc/x and fails; an empty
		// filename resolves to /data itself and fails the length test.
		return destPath.startsWith(basePath) && destPath.length() > basePath.length();
	}
}
