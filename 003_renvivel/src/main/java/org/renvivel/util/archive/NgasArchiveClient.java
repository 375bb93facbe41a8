/*
 * Client for an NGAS http interface that turns each retrieve, archive or restore call into a task
 * and runs it on a fixed pool of daemon threads, then blocks on that task's future. Every task
 * takes the next host from one shared iterator and uses one thread-safe HttpClient with automatic
 * redirects off, so the tasks and response handlers follow 303 replies themselves. The shorter
 * overloads fill in hotfly, IRAF and mime defaults and delegate to the fullest overload, and
 * failures reach the caller as ArchiveException.
 */
package org.renvivel.util.archive;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.log4j.Logger;

/**
 * Simple client for the NGAS http interface. Runs requests on a thread pool and
 * picks the NGAS hosts in round-robin order.
 * 
 */
public class NgasArchiveClient implements ArchiveClient {
	static final Logger logger = Logger.getLogger(NgasArchiveClient.class);
	/**
	 * Handed to every RetrieveFileTask; downloaded files are written directly inside it.
	 */
	private String downloadDir;
	private RoundRobin<NgasHost> ngasHosts;
	/**
	 * Taken once in init; each new task calls next on it, so consecutive requests move on to the
	 * next host.
	 */
	private Iterator<NgasHost> ngasHostsIterator;
	private HttpClient httpclient;
	private ExecutorService execService;
	private CompletionService<Pair<String, File>> completionService;
	/**
	 * Passed to each RetrieveFileTask; false lets the handler keep a local file that already has
	 * the same length.
	 */
	private boolean overwrite = false;

	/**
	 * @param downloadDir
	 * @param hosts
	 * @param numThreads
	 * @param timeout
	 * @param overwrite If false skips downloading files already in the downloadDir
	 */
	public NgasArchiveClient(String downloadDir, List<NgasHost> hosts, int numThreads, int timeout, boolean overwrite) {
		init(downloadDir, hosts, numThreads, timeout, overwrite);
	}

	/**
	 * Does not skip already downloaded files
	 * 
	 * @param downloadDir
	 * @param hosts
	 * @param numThreads
	 * @param timeout
	 */
	public NgasArchiveClient(String downloadDir, List<NgasHost> hosts, int numThreads, int timeout) {
		// Passes true, so every download rewrites the local file even when it already exists.
		init(downloadDir, hosts, numThreads, timeout, true);
	}

	public void init(String downloadDir, List<NgasHost> hosts, int numThreads, int timeout, boolean overwrite) {
		this.downloadDir = downloadDir;
		this.ngasHosts = new RoundRobin<NgasHost>(hosts);
		this.ngasHostsIterator = ngasHosts.iterator();
		// Daemon threads keep the pool from holding the JVM open once other threads finish.
		this.execService = Executors.newFixedThreadPool(numThreads, new ThreadFactory() {
			private final ThreadFactory defaults = Executors.defaultThreadFactory();

			public Thread newThread(Runnable r) {
				Thread t = defaults.newThread(r);
				t.setDaemon(true);
				return t;
			}
		});
		this.completionService = new ExecutorCompletionService<Pair<String, File>>(execService);
		this.overwrite = overwrite;
		HttpParams params = new BasicHttpParams();
		// The same value, in milliseconds, bounds both connecting and waiting for data on the
		// socket.
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// The thread-safe connection manager lets all pool threads share this one client.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, registry);
		httpclient = new DefaultHttpClient(cm, params);

		// With automatic redirects off, a 303 reaches the retrieve tasks, which read the new
		// location and reissue the GET themselves.
		httpclient.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false);

		Thread runtimeHookThread = new Thread() {
			@Override
			public void run() {
				logger.debug("Shutting down executor service...");
				execService.shutdown();
				logger.debug("Done");
			}
		};
		// Registered on each init call; at JVM exit it stops the pool from accepting new tasks.
		Runtime.getRuntime().addShutdownHook(runtimeHookThread);

	}

	@Override
	public Map<String, File> retrieve(Set<String> ids, boolean hotfly, boolean addIrafKeywords)
					throws ArchiveException {
		// Checked before any task is submitted, because IRAF keywords are only sent as a parameter
		// of hotfly processing.
		if (!hotfly && addIrafKeywords)
			throw new ArchiveException("Add IRAF keywords option requires hotfly to be enabled");

		Map<String, File> downloadedFiles = new HashMap<String, File>();

		Set<Future<Pair<String, File>>> results = new HashSet<Future<Pair<String, File>>>();

		// All tasks are submitted before any result is awaited, so up to numThreads downloads run
		// at once; an empty set returns an empty map.
		for (String id : ids) {
			Callable<Pair<String, File>> task  = new RetrieveFileTask(
							httpclient, ngasHostsIterator.next(), id, downloadDir, hotfly, addIrafKeywords, overwrite);

			results.add(execService.submit(task));
		}

		// Stays true only if every future completes; one failure does not stop the loop, so the
		// other downloads are still awaited and logged.
		boolean success = true;
		// Waits for the result of each task submitted by this call.
		for (Future<Pair<String, File>> res : results) {
			Pair<String, File> downloadedFile;
			try {
				downloadedFile = res.get();
				logger.info("Successfully downloaded id [" + downloadedFile.getFirst()
								+ "] to [" + downloadedFile.getSecond().getAbsolutePath() + "]");
				// Keyed by the id carried in the task's result, so no mapping from future to id is
				// needed.
				downloadedFiles.put(downloadedFile.getFirst(), downloadedFile.getSecond());
			} catch (InterruptedException e) {
				logger.error(e.getMessage());
				success = false;
			} catch (ExecutionException e) {
				logger.error(e.getMessage());
				success = false;
			}
		}

		// Any failure discards the map of files already fetched, although those files remain in
		// the download directory.
		if (!success) {
			throw new ArchiveException("Errors occurred while retrieving some of the files");
		} else {
			logger.info("All files successfully downloaded");
			return downloadedFiles;
		}

	}

	@Override
	public File retrieve(String id, boolean hotfly, boolean addIrafKeywords) throws ArchiveException {
		if (!hotfly && addIrafKeywords)
			throw new ArchiveException("Add IRAF keywords option requires hotfly to be enabled");

		Callable<Pair<String, File>> task = new RetrieveFileTask(
						httpclient, ngasHostsIterator.next(), id, downloadDir, hotfly, addIrafKeywords, overwrite);
		// The result is awaited through its own future only.
		Future<Pair<String, File>> res = execService.submit(task);
		Pair<String, File> downloadedFile;
		try {
			downloadedFile = res.get();
			logger.info("Successfully downloaded id [" + downloadedFile.getFirst()
							+ "] to [" + downloadedFile.getSecond().getAbsolutePath() + "]");
			// Only the file is returned; the id in the pair is used just for logging.
			return downloadedFile.getSecond();
		} catch (InterruptedException e) {
			// An ExecutionException carries the task's own ArchiveException as its cause.
			throw new ArchiveException(e);
		} catch (ExecutionException e) {
			throw new ArchiveException(e);
		}
	}

	@Override
	public InputStream retrieveStream(String id, boolean hotfly, boolean addIrafKeywords) throws ArchiveException {
		// Runs on the calling thread rather than the pool; unlike retrieve, the hotfly and IRAF
		// flags are not cross-checked here.
		RetrieveStreamTask task = new RetrieveStreamTask(
						httpclient, ngasHostsIterator.next(), id, hotfly, addIrafKeywords);

		try {
			return task.call();
		} catch (Exception e) {
			throw new ArchiveException(e);
		}
	}

	@Override
	public File retrieve(String id) throws ArchiveException {
		return retrieve(id, false, false);
	}

	@Override
	public Map<String, File> retrieve(Set<String> ids) throws ArchiveException {
		return retrieve(ids, false, false);
	}

	@Override
	public Map<String, File> retrieve(Set<String> ids, boolean hotfly) throws ArchiveException {
		return retrieve(ids, hotfly, false);
	}

	@Override
	public File retrieve(String id, boolean hotfly) throws ArchiveException {
		return retrieve(id, hotfly, false);
	}

	@Override
	public InputStream retrieveStream(String id) throws ArchiveException {
		return retrieveStream(id, false, false);
	}

	@Override
	public InputStream retrieveStream(String id, boolean hotfly) throws ArchiveException {
		return retrieveStream(id, hotfly, false);
	}

	@Override
	public void archive(File file, String mimeType, String fileId) throws ArchiveException {
		// The task yields null on success, so only completion or an exception matters here.
		Callable<Pair<String, File>> task = new ArchiveTask(httpclient, ngasHostsIterator.next(), file, mimeType, fileId);
		Future<Pair<String, File>> res = execService.submit(task);

		try {
			// Waits for this upload to complete.
			res.get();
		} catch (InterruptedException e) {
			throw new ArchiveException(e);
		} catch (ExecutionException e) {
			throw new ArchiveException(e);
		}

	}

	@Override
	public void archive(File file, String mimeType) throws ArchiveException {
		// A null id makes ArchiveTask leave out file_id while still adding the checksum for the
		// octet-stream type.
		archive(file, mimeType, null);
	}

	@Override
	public void archive(File file) throws ArchiveException {
		archive(file, MimeType.AUTO.toString(), null);
	}

	@Override
	public void restore(File file, String fileId, int version) throws ArchiveException {
		// Like archive, this blocks until the upload finishes and rethrows any failure as
		// ArchiveException.
		Callable<Pair<String, File>> task = new RestoreTask(httpclient, ngasHostsIterator.next(), file, fileId, version);
		Future<Pair<String, File>> res = execService.submit(task);

		try {
			res.get();
		} catch (InterruptedException e) {
			throw new ArchiveException(e);
		} catch (ExecutionException e) {
			throw new ArchiveException(e);
		}

	}

}
