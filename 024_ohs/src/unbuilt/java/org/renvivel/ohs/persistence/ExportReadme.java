/*
 * Writes an observing run's README attributes to a text file, each as a name, a quoted value and a
 * hash-prefixed tooltip comment, with a blank line between entries.
 */
package org.renvivel.ohs.persistence;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.instruments.ReadmeAttribute;

/**
 * Class for exporting the README to a disk file
 * 
 */
public class ExportReadme {
	
	public boolean export(ObservingRun myOr, File f) 
		throws FileNotFoundException,IOException {

		ReadmeAttribute[] readmeAtt=myOr.getReadme().getRedmeAttributes();
		
		StringBuffer sb = new StringBuffer();
		
		for (int i=0;i<readmeAtt.length;i++) {
			
			String name=readmeAtt[i].getName();
			String value=readmeAtt[i].getValue();
			String comment=readmeAtt[i].getToolTipText();
			
			// The value must be non-null; an empty one gives, for example, X "" #tip, and values
			// are written unescaped.
			if (value.length()>0) {
				sb.append(name+" "+"\""+value+"\""+" "+"#"+comment);
			} else {
				sb.append(name+" "+"\""+"\""+" "+"#"+comment);
			}
			sb.append("\n\n");

		}
		
		FileIOUtils.stringToFile(sb.toString(),f);
		
		// Returns true on every completed write; failures propagate as exceptions.
		return true;

	} 
	
}
