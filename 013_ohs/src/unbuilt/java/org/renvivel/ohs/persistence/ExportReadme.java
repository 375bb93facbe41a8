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
 * <p>This class exports data in
 * Readme to a text file.
 * </p>
 * 
 */
public class ExportReadme{
   
    public ExportReadme(){
    }
    
    /**
     * Export Readme data to text file.
     * @param obsRun the observing run holding the readme
     * @param f File to write to
     */
    public boolean export(ObservingRun obsRun, File f)
    throws FileNotFoundException, IOException{
        Readme readme = obsRun.getReadme();
        ReadmeAttribute readmeAttributes[] = readme.getRedmeAttributes();
        StringBuffer buf = new StringBuffer();
        
        for(int i = 0; i < readmeAttributes.length; i++){
            String name = readmeAttributes[i].getName();
            String value = readmeAttributes[i].getValue();
            String tooltp = readmeAttributes[i].getToolTipText();
            
            // Each attribute is written as: name "value" #tooltip, followed by a blank line.
            // Quotes in the value are escaped, and an empty value gives "".
            if(value.length() > 0) {
                buf.append(name + " " + "\"" + TextUtils.escapedQuoteString(value) + "\"" + " #" + tooltp);
            }
            else {
                buf.append(name + " " + "\"" + "\"" + " #" + tooltp); 
            }
            buf.append("\n\n");
        }
        FileIOUtils.stringToFile(buf.toString(), f);
        // Always returns true; failures surface only as exceptions.
        return true;
    }
}
