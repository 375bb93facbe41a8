package org.renvivel.ohs.phase2.apps.ot.configreport;

/**
 * One report column: a display name plus alternative template parameter names, tried in order.
 */
public class ConfigReportParameter {
    protected static final String PafIndirectionToken = "->";

    protected String name_ = "";
    protected java.util.Vector parameters_ = new java.util.Vector();

    public ConfigReportParameter(String name) {
        name_ = name;
    }

    public String getName() {
        return name_;
    }

    /**
     * Add the name of the parameter.
     * If the name is a PAF name use -> + dfs item.
     * @input p - the name of the parameter in an instrument template.
     * NOTE: -- if the parameter is null or blank it is ignored.
     */
    public void addParameter(String p) {
        // Null or empty names are skipped, so getParameterCount may be lower than the number of
        // config children.
        if (p != null && p.length() > 0) {
            parameters_.addElement(p);
        }
    }

    public int getParameterCount() {
        return parameters_.size();
    }

    public String getParameter(int i) {
        return (String) parameters_.elementAt(i);
    }

    public boolean isPafParameter(int idx) {
        String p = getParameter(idx);
        // Uses "> 0" here but ">= 0" below, so an entry starting with "->" is not a PAF parameter
        // but still gets split.
        return p.indexOf(PafIndirectionToken) > 0;
    }

    public String getTemplateParameter(int idx) {
        String p = getParameter(idx);
        int twinPos = p.indexOf(PafIndirectionToken);
        if (twinPos >= 0) {
            // For "TPL->PAF" returns "TPL"; an entry without "->" is returned unchanged.
            p = p.substring(0, twinPos);
        }
        return p;
    }

    public String getPafParameter(int idx) {
        String ret = null;
        String p = getParameter(idx);
        int twinPos = p.indexOf(PafIndirectionToken);
        if (twinPos >= 0) {
            ret = p.substring(twinPos + PafIndirectionToken.length());
        }
        return ret;
    }

}
