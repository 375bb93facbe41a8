package org.renvivel.ohs.dal.phase2.verification.scripting;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;

/**
 * Filter used to locate script files with a given prefix and one of the given extensions.
 */
class EvmFileFilter implements FilenameFilter {

	private Collection<String> fileExtensions;
	private String prefix;

	public EvmFileFilter(String prefix, Collection<String> fileExtensions) {
		this.prefix = prefix;
		this.fileExtensions = fileExtensions;
	}

	@Override
	public boolean accept(File dir, String name) {
		boolean accepted = false;
		File f = new File(dir, name);
		// A name must both be a regular file and start with the prefix; extensions are matched
		// with a leading dot, so "tcl" accepts "evm1.tcl" but not "evm1tcl".
		if (f.isFile() && name.startsWith(prefix)) {
			// check suffix:
			for (String nextFileExtension : fileExtensions) {
				// The first matching extension stops the search; an empty extension collection
				// accepts nothing.
				accepted = name.endsWith(new StringBuilder(".").append(nextFileExtension).toString());
				if (accepted) {
					break;
				}
			}
		}
		return accepted;
	}

}
