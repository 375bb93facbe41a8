package org.renvivel.util.archive;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public abstract class PostTask implements Callable<Pair<String, File>> {
	static final Logger logger = Logger.getLogger(PostTask.class);

	protected HttpClient httpClient;
	protected NgasHost host;
	protected File file;
	protected String command;
	/**
	 * Defaults to the AUTO type and is used for both the Content-Type header and the file entity.
	 */
	protected String mimeType = MimeType.AUTO.toString();
	protected String fileId = null;
	protected Integer version = null;

	public PostTask(HttpClient httpClient, NgasHost host, File file) {
		this.httpClient = httpClient;
		this.host = host;
		this.file = file;
	}

	@Override
	public Pair<String, File> call() throws Exception {
		HttpPost post = new HttpPost("http://" + host.host + ":" + host.port + "/" + command);

		post.addHeader("User-Agent", "NG/AMS J-API");
		post.addHeader("Content-Type", mimeType.toString());
		post.addHeader("Content-Disposition", createContentDisposition());

		FileEntity entity = new FileEntity(file, mimeType.toString());

		post.setEntity(entity);
		logger.debug("Executing request " + post.getRequestLine());

		HttpResponse response = httpClient.execute(post);
		HttpEntity resEntity = response.getEntity();
		int statusCode = response.getStatusLine().getStatusCode();

		// Reading the body before the status check releases the connection and supplies the
		// server's text for the error.
		String ngasStatus = EntityUtils.toString(resEntity);

		if (statusCode == HttpStatus.SC_OK) {
			// Success yields a null pair; callers only wait for completion.
			return null;
		} else {
			throw new ClientProtocolException(ngasStatus);
		}
	}

	protected abstract String createContentDisposition() throws IOException;

}
