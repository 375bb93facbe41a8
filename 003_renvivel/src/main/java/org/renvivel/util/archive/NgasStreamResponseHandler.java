/*
 * Checks a RETRIEVE reply the same way as the file handler: a 303 raises
 * NgasRedirectResponseException and any other non-200 status raises ClientProtocolException. On
 * success it hands back the body stream instead of writing it to disk.
 */
package org.renvivel.util.archive;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.log4j.Logger;

/**
 * Handles the reply from NGAS and returns the incoming stream.
 * 
 */
public class NgasStreamResponseHandler implements ResponseHandler<InputStream> {
	static final Logger logger = Logger.getLogger(NgasStreamResponseHandler.class);

	public NgasStreamResponseHandler(){}

	@Override
	public InputStream handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();

		if (statusCode == HttpStatus.SC_SEE_OTHER) {
			String newLocation = response.getFirstHeader("location").getValue().replace("\"", "");
			throw new NgasRedirectResponseException(newLocation, statusLine.getStatusCode(), statusLine.getReasonPhrase());
		}

		if (statusCode != HttpStatus.SC_OK) {
			throw new ClientProtocolException(response.getStatusLine().toString());
		}

		HttpEntity resEntity = response.getEntity();
		// The body is returned unread; this handler neither reads nor closes it.
		InputStream in = resEntity.getContent();

		return in;
	}

}
