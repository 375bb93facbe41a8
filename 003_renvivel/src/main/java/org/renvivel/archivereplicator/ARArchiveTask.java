package org.renvivel.archivereplicator;

import org.renvivel.util.stream.Message;

/**
 * This class implement all methods needed to archive a file.
 * 
 */
public class ARArchiveTask extends ARCopyTask {

	/**
	 * Create an ARArchiveTask
	 * 
	 * @param config
	 *            The configuration used by the task
	 * @param name
	 *            The task unique name
	 */
	public ARArchiveTask(ARCopyTaskConfiguration config, String name) {
		super(config, name);
	}


	/**
	 * Decides whether this task takes a request: every category except header and multifile is
	 * archived.
	 */
	protected boolean canProcessMessage(Message message) {

		// The cast assumes every message reaching this task is an ARMessage; any other Message
		// type fails here with a ClassCastException.
		ARMessage arMessage = (ARMessage) message;
		
		String transferRequestCategory = arMessage.getTransReqCatg();

		// header and multifile requests are not archived by this task
        boolean notHeaderFile = true;
        boolean notMultiFile = true;
		
		// A request with no category is accepted, and the match is case-insensitive, so "HEADER"
		// or "MultiFile" are also refused.
		if (transferRequestCategory != null) {
            notHeaderFile = (transferRequestCategory.compareToIgnoreCase("header") != 0);
            notMultiFile = (transferRequestCategory.compareToIgnoreCase("multifile") != 0);
		}
		
		return notHeaderFile && notMultiFile;
	}
}
