/*
 * Holds a report parameter name and its lookup specs. Each spec is either a plain template
 * parameter name or name->pafKey, which is split at the first -> into the template part and the
 * PAF key that ConfigReport.getValue reads.
 */
package org.renvivel.ohs.phase2.apps.ot.configreport;

import java.util.Vector;

public class ConfigReportParameter {
    protected static final String PafIndirectionToken = "->";

    protected String name_ = "";
    protected Vector<String> parameters_ = new Vector<String>();

    public ConfigReportParameter(String name){
        name_ = name;
    }

    public String getName(){
        return name_;
    }

    /**
     * Null and empty specs are dropped, so indexes count only the stored specs.
     */
    public void addParameter(String param){
        if ( (param !=null) && param.length()>0 ) {
            parameters_.addElement(param);
        }
    }

    public int getParameterCount(){
        return parameters_.size();
    }

    public String getParameter(int i){
        return parameters_.elementAt(i);
    }

    /**
     * Requires the token after position 0, so a spec starting with -> is not treated as PAF,
     * although getTemplateParameter and getPafParameter still split it.
     */
    public boolean isPafParameter(int i){
        String param = getParameter(i);
        return (param.indexOf(PafIndirectionToken)>0);
    }

    public String getTemplateParameter(int i){
        String param = getParameter(i);

        int pafIdx = param.indexOf(PafIndirectionToken);
        if (pafIdx >=0){
            // Remove paf specific parameter
            param = param.substring(0,pafIdx);
        }

        return param;
    }

    /**
     * Returns null for a spec without the token; A->B gives B.
     */
    public String getPafParameter(int i){
        String param = getParameter(i);

        int pafIdx = param.indexOf(PafIndirectionToken);
        if (pafIdx >=0){
            // Keep only the paf specific parameter
            param = param.substring(pafIdx+PafIndirectionToken.length());
        } else {
            param=null;
        }

        return param;
    }
}
