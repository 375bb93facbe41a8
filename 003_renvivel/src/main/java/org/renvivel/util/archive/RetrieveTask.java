/*
 * Base for retrieve tasks; it builds the RETRIEVE GET for one file id on one host and adds hotfly
 * processing parameters when they are requested.
 */
package org.renvivel.util.archive;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.log4j.Logger;

public abstract class RetrieveTask {
	protected static final String NGAS_HEADONFLY_PLUGIN = "ngamsHeaderOnTheFlyDppi";
	protected static final String ADD_IRAF_KEYWORDS = "add_iraf_keywords";
	static final Logger logger = Logger.getLogger(RetrieveTask.class);

	protected HttpClient httpClient;
	protected NgasHost host;
	protected String fileId;
	protected boolean hotflyEnabled;
	protected boolean addIrafKeywords;

	public RetrieveTask(HttpClient httpClient, NgasHost host, String fileId, boolean hotfly, boolean irafKeywords) {
		this.httpClient = httpClient;
		this.host = host;
		this.fileId = fileId;
		this.hotflyEnabled = hotfly;
		this.addIrafKeywords = irafKeywords;
	}

	protected HttpGet prepareHttpCall() throws URISyntaxException {
		// Example: id F1 with hotfly and IRAF set gives
		// file_id=F1&processing=ngamsHeaderOnTheFlyDppi&processing_pars=add_iraf_keywords; IRAF
		// without hotfly adds nothing.
		String query = "file_id=" + fileId;
		if (hotflyEnabled) {
			query += "&processing=" + NGAS_HEADONFLY_PLUGIN;
			if (addIrafKeywords)
				query += "&processing_pars=" + ADD_IRAF_KEYWORDS;
		}
		// createURI throws URISyntaxException when the parts do not form a valid URI, and the
		// tasks' call methods do not catch it.
		URI uri = URIUtils.createURI("http", host.host, host.port, "/RETRIEVE", query, null);

		HttpGet get = new HttpGet(uri);
		return get;
	}
}
