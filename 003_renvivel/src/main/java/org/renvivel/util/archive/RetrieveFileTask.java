/*
 * Downloads one file id into downloadDir by sending the GET built by RetrieveTask through
 * NgasFileResponseHandler. It follows one 303 redirect and returns the id paired with the written
 * file. Any protocol or I/O failure, including one on the redirected request, is rethrown as
 * ArchiveException.
 */
package org.renvivel.util.archive;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.log4j.Logger;

public class RetrieveFileTask extends RetrieveTask implements Callable<Pair<String, File>> {
	static final Logger logger = Logger.getLogger(RetrieveFileTask.class);

	private final String downloadDir;
	private final boolean overwrite;
	
	public RetrieveFileTask(HttpClient httpClient, NgasHost host, String fileId,
					String downloadDir, boolean hotfly, boolean irafKeywords, boolean overwrite) {
		super(httpClient, host, fileId, hotfly, irafKeywords);
		this.downloadDir = downloadDir;
		this.overwrite = overwrite;
	}

	public RetrieveFileTask(HttpClient httpClient, NgasHost host, String fileId,
					String downloadDir, boolean hotfly, boolean irafKeywords) {
		super(httpClient, host, fileId, hotfly, irafKeywords);
		this.downloadDir = downloadDir;
		// Without the flag, downloads always rewrite existing files.
		this.overwrite = true;
	}

	@Override
	public Pair<String, File> call() throws Exception {
		logger.info("Donwloading file " + fileId);

		HttpGet get = prepareHttpCall();

		ResponseHandler<File> rh = new NgasFileResponseHandler(downloadDir, overwrite);

		try {
			File archiveFile;
			try {
				archiveFile = httpClient.execute(get, rh);
			} catch (HttpResponseException e) {
				// HTTP 303 REDIRECT
				String newLocation = ((NgasRedirectResponseException) e).getRedirectLocation();
				// Only one redirect is followed; a second 303 from the new location ends as an
				// ArchiveException.
				get = new HttpGet(newLocation);
				archiveFile = httpClient.execute(get, rh);
			}

			// Returning the id with the file lets the batch retrieve build its map directly from
			// each future's result.
			return new Pair<String, File>(fileId, archiveFile);

		} catch (ClientProtocolException e) {
			throw new ArchiveException(e);
		} catch (IOException e) {
			throw new ArchiveException(e);
		}

	}
}
