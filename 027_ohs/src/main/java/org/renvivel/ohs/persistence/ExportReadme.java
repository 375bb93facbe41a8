package org.renvivel.ohs.persistence;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.instruments.ReadmeAttribute;

/**
 * 
 * The <strong> ExportReadme </strong> class saves readme attributes
 * as keyword/value lines
 * to a flat file.  
 * 
 */
public class ExportReadme {
	
   /**
    * 
    * @param obsRun - the run object 
    * @param f - the flat file
    * @return always true
    * @throws FileNotFoundException
    * @throws IOException
    */
	public boolean export(ObservingRun obsRun, File f) throws FileNotFoundException, IOException
	{
		Readme readme = obsRun.getReadme();
		ReadmeAttribute[] readmeAttributes = readme.getRedmeAttributes();
		StringBuffer buf = new StringBuffer();
		
		// Writes one entry per attribute in array order: name, quoted value, then the tooltip
		// after "#", followed by a blank line. A null value throws NullPointerException.
		for (int i = 0; i < readmeAttributes.length; i++) {
			String name = readmeAttributes[i].getName();
			String value = readmeAttributes[i].getValue();
			String tooltp = readmeAttributes[i].getToolTipText();
			
			if(value.length()>0){
				// Quotes are escaped first, before the general escaping.
				value = TextUtils.escapedQuoteString(value);
				value = TextUtils.escapedString(value);
				buf.append(name + " " + "\"" + value + "\"" + " " + "#"+ tooltp);				
			}else{
				buf.append(name + " " + "\"" + "\"" + " " + "#"+ tooltp);
			}
			
			buf.append("\n\n");
		}

		FileIOUtils.stringToFile(buf.toString(), f);
		return true;
	}
}
