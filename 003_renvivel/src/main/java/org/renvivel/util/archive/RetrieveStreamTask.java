/*
 * Opens a RETRIEVE request and returns the body stream without writing it to disk. It follows at
 * most one 303, seen either as a Location header or as NgasRedirectResponseException, and then
 * rejects any status of 300 or above. The stream keeps its connection in use until the caller
 * reads or closes it.
 */
package org.renvivel.util.archive;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
			// No response handler is passed, so the status is checked here:
			// a 303 is followed and an error status is raised as an HttpResponseException.
			HttpResponse response;
			try {
				response = httpClient.execute(get);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_SEE_OTHER
						&& response.getFirstHeader("Location") != null) {
					String newLocation = response.getFirstHeader("Location").getValue().replace("\"", "");
					// Aborting releases the first response's connection before the redirected
					// request is sent.
					get.abort();
					get = new HttpGet(newLocation);
					response = httpClient.execute(get);
				}
			} catch (HttpResponseException e) {
				// HTTP 303 REDIRECT
				String newLocation = ((NgasRedirectResponseException) e).getRedirectLocation();
				get = new HttpGet(newLocation);
				response = httpClient.execute(get);
			}
			int status = response.getStatusLine().getStatusCode();
			// A second redirect, a 404 or a 500 all end here; aborting frees the connection, and
			// the HttpResponseException is caught below as a ClientProtocolException and wrapped.
			if (status >= 300) {
				get.abort();
				throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
			}
			in = response.getEntity().getContent();

			return in;

		} catch (ClientProtocolException e) {
			throw new ArchiveException(e);
		} catch (IOException e) {
			throw new ArchiveException(e);
		}

	}

}
