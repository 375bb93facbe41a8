/*
 * Copies PAF keyword values into the readme attributes of an observing run and records any
 * problems it finds. importReadme matches each PAF identifier to the attribute with the same name,
 * sets and verifies the value, and falls back to the attribute's default or a shortened value when
 * verification reports a problem. Names are sorted by outcome into four lists that hasWarning and
 * warningReport read afterwards. The lists are never cleared, so results build up across calls on
 * one instance.
 */
package org.renvivel.ohs.persistence;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.instruments.ReadmeAttribute;

/**
 * <p>This class imports data from a PafFile and populates the:
 * Readme for a Observing Run.
 * </p>
 * 
 */
public class ImportReadme{
    
    /**
     * Attributes that verify reported as INVALID; their value is reset to the default.
     */
    private Vector invalidAttributes_ =  new Vector();
    /**
     * PAF identifiers that match no readme attribute.
     */
    private Vector missingAttributes_ =  new Vector();
    /**
     * Attributes that verify reported as Not Defined, then reset to the default.
     */
    private Vector emptyDataAttributes_ =  new Vector();
    /**
     * Attributes that verify reported as DATA TRUNCATED, then cut to fit.
     */
    private Vector truncDataAttributes_ =  new Vector();

    public ImportReadme(){
    }
    
    /**
     * Import Readme data from a PafFile object.
     * @param obsRun The observing run to populate Readme data.
     * @param pafFile to read data from.
     */
    public void importReadme(ObservingRun obsRun, PafFile pafFile)
    throws FileNotFoundException, IOException{
        // Attributes are changed in place on the run's own readme, which is set back on the run at
        // the end.
        Readme readme = obsRun.getReadme();
        ReadmeAttribute readmeAttributes[] = readme.getRedmeAttributes();
        PafData pafData[] = pafFile.getIdentifierList();
        StringBuffer buf = new StringBuffer();
        boolean found = false;
        String pafdata = null;
        String id = null;
        
        for(int i = 0; i < pafData.length; i++){
            pafdata = pafData[i].getValue();
            id = pafData[i].getIdentifier();
            found = false;
            // Only the first attribute with a matching name is updated, because the break stops
            // the search.
            for( int j = 0 ; j < readmeAttributes.length; j++) {
                //read the default attribute of the field, in case invalid data is read
                String defaultValue = readmeAttributes[j].getReadmeConfig().getMetaData().getDefaultValue();
                if (readmeAttributes[j].getName().equals(id)) {
                    
                    found = true;
                    //Set value of the pafdata. 
                    readmeAttributes[j].setValue(pafdata);
                    //verify the readme field value
                    String verifyStr = readmeAttributes[j].verify();
                    // verify runs after the value is set, so it judges the imported text; any
                    // other result keeps that text as set.
                    if (verifyStr.equals("Not Defined")) {
                        emptyDataAttributes_.addElement(readmeAttributes[j].getName());
                        readmeAttributes[j].setValue(defaultValue);
                    } else if (verifyStr.equals("INVALID")) {
                        invalidAttributes_.addElement(readmeAttributes[j].getName());
                        readmeAttributes[j].setValue(defaultValue);
                    } else if (verifyStr.equals("DATA TRUNCATED")) {
                        truncDataAttributes_.addElement(readmeAttributes[j].getName());
                        // Keeps the first maxLength minus one characters. Example: with maxLength
                        // 5, the value abcdefgh becomes abcd.
                        readmeAttributes[j].setValue(pafdata.substring(0, readmeAttributes[j].getReadmeConfig().getMetaData().getMaxLength() - 1));
                    } 
                    break;
                }
            }
            // Unknown identifiers are recorded, and the import continues with the next one.
            if(!found){
                missingAttributes_.addElement(id);
            }
        }
        obsRun.setReadme(readme);
    }
    
    /* check if the warning flag is set */
    public boolean hasWarning() {
        // True if any of the four lists has an entry.
        if (emptyDataAttributes_.size() > 0 || invalidAttributes_.size() > 0 || truncDataAttributes_.size() > 0 || missingAttributes_.size() > 0) 
            return true;
        else 
            return false;
    }
    
    /* report the warnings generated during import */
    public String warningReport() {
        // Sections appear in a fixed order (unknown keywords, invalid, empty, truncated), each
        // only when its list has entries; with no warnings the result is the empty string.
        StringBuffer buf = new StringBuffer();
        
        if (missingAttributes_.size()>0) {
            buf.append("Invalid readme keywords \n");
            for (int i = 0; i < missingAttributes_.size(); i++){
                buf.append(missingAttributes_.elementAt(i) +  " invalid keyword \n");
            }
        }
        
        if (invalidAttributes_.size() > 0) {
            buf.append("Data Invalid for the following keywords \n");
            for (int i = 0; i < invalidAttributes_.size(); i++) {
                buf.append(invalidAttributes_.elementAt(i)+"\n");
            }
        }
        
        if (emptyDataAttributes_.size() > 0) {
            buf.append("Data Missing for the following keywords \n");
            for (int i = 0; i < emptyDataAttributes_.size(); i++){
                buf.append(emptyDataAttributes_.elementAt(i)+"\n");
            }
        }
        
        if (truncDataAttributes_.size() > 0) {
            buf.append("Data Truncated for the  following keywords \n");
            for (int i = 0; i < truncDataAttributes_.size(); i++){
                buf.append(truncDataAttributes_.elementAt(i)+"\n");
            }
        }
        
        return buf.toString();
        
    }
    
}
