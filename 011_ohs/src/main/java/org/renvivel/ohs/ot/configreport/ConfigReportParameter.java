package org.renvivel.ohs.ot.configreport;

import java.util.Vector;

/**
 * Contains details of a Configuration Parameter
 *
 */
public class ConfigReportParameter {
    
    /**
     * Separates the template parameter from the PAF parameter inside a clause, as in "tpl->paf".
     */
    protected static final String PafIndirectionToken = "->";
    
    
    
    /**
     * The name of the parameter
     */
    protected String name_ = "";
    
    
    
    /**
     * The possibilities for the value of this parameter.
     */
    protected Vector parameters_ = new Vector();
    
    
    
    /**
     * Create a parameter with the given name.
     */
    public ConfigReportParameter(String name) {
        // name_ may be null when the chosen clause was absent.
        name_ = name;
    }
    
    
    
    /**
     * Return the name of this configuration parameter.
     */
    public String getName() {
        return name_;
    }
    
    
    
    /**
     * Add a value to the set of parameters.
     */
    public void addParameter(String parm) {
        // Null and empty clauses are dropped, so indexes refer only to stored clauses.
        if ((parm != null) && (parm.length() > 0)) {
            parameters_.addElement(parm);
        }
    }
    
    
    
    /**
     * Return the number of parameters that define this value.
     */
    public int getParameterCount() {
        return parameters_.size();
    }
    
    
    
    /**
     * Return a particular parameter.
     */
    public String getParameter(int index) {
        return (String) parameters_.elementAt(index);
    }
    
    
    
    /**
     * Return true if this is a compound parameter.
     */
    public boolean isPafParameter(int index) {
        String parm = getParameter(index);
        int ip = parm.indexOf(PafIndirectionToken);
        // A token at position 0 has no template part, so it is not treated as compound.
        if (  ip <= 0) {
            return false;
        } else {
            return true;
        }
    }
    
    
    
    /**
     * Return the template part of a possible set of templateParameter->paramFormatParameter
     */
    public String getTemplateParameter(int index) {
        String parm = getParameter(index);
        int ip = parm.indexOf(PafIndirectionToken);
        // Unlike isPafParameter, a leading token still splits, giving an empty template name.
        if (ip >= 0) {
            parm = parm.substring(0, ip);
        }
        return parm;
    }
    
    
    
    /**
     * Return the paramformat part of a possible set of templateParameter->paramFormatParameter
     */
    public String getPafParameter(int index) {
        String parm = getParameter(index);
        int ip = parm.indexOf(PafIndirectionToken);
        if (ip >= 0) {
            int tpIndr = ip + PafIndirectionToken.length();
            parm = parm.substring(tpIndr);
        } else {
            // Null signals a plain template clause; getValue relies on this.
            parm = null;
        }
        return parm;
    }
    
    
    
}
