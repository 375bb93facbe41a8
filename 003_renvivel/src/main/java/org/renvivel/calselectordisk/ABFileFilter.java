/*
 * Accepts names whose last extension is ".ab" in any case, e.g. "x.AB". Names without a dot are
 * rejected.
 */
package org.renvivel.calselectordisk;

import java.io.File;
import java.io.FilenameFilter;

public class ABFileFilter implements FilenameFilter {

	public boolean accept (File dir, String name)
	{
		int dot = name.lastIndexOf ('.');
		if (dot < 0) {
			// no extension
			return false;
		}
		String ext = name.substring (dot).toLowerCase ();
		return ext.equals (".ab");
	}
}
