package org.renvivel.util.archive;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.log4j.Logger;

public class RetrieveStreamTask extends RetrieveTask implements Callable<InputStream> {
	static final Logger logger = Logger.getLogger(RetrieveStreamTask.class);

	public RetrieveStreamTask(HttpClient httpClient, NgasHost host, String fileId,
					boolean hotfly, boolean irafKeywords) {
		super(httpClient, host, fileId, hotfly, irafKeywords);
	}

	@Override
	public InputStream call() throws Exception {
		InputStream in;
		logger.info("Donwloading file " + fileId);

		HttpGet get = prepareHttpCall();

		try {
			// No response handler is passed, so a 303 or error status throws no
			// HttpResponseException here; the body of any status is returned as the stream.
			try {
				in = httpClient.execute(get).getEntity().getContent();
			} catch (HttpResponseException e) {
				// HTTP 303 REDIRECT
				String newLocation = ((NgasRedirectResponseException) e).getRedirectLocation();
				get = new HttpGet(newLocation);
				in = httpClient.execute(get).getEntity().getContent();
			}

			// The returned stream holds the connection open until the caller closes it.
			return in;

		} catch (ClientProtocolException e) {
			throw new ArchiveException(e);
		} catch (IOException e) {
			throw new ArchiveException(e);
		}

	}

}
