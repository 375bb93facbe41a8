package org.renvivel.ohs.phase2.apps.ot.configreport;

import java.util.Vector;

/**
 * One report column: a display name plus template parameter entries. An entry of the form
 * "A.B->C.D" names template parameter A.B, whose value is PAF text holding C.D.
 */
public class ConfigReportParameter {
    /**
     * Separates a template parameter from the PAF parameter held in its value
     */
    protected static final String PafIndirectionToken = "->";
    /**
     * Protected data member. The mname of the ConfigReportParameter
     */
    protected String name_ = "";
    /**
     * Protected data member. The set of parameters - say used to define the report
     */
    protected Vector parameters_ = new Vector();
    /* Constructor */
    public ConfigReportParameter( String name ) {
        name_ = name;
    }
    /**
     * getName
     */
    public String getName() {
        return name_;
    }
    /**
     * add
     */
    public void addParameter( String param ) {
        // Null and empty entries are ignored, so getParameter indices count only stored entries.
        if( param != null && param.length() > 0 ) {
            parameters_.addElement( param );
        }
    }
    /**
     * get parameter count
     */
    public int getParameterCount() {
        return parameters_.size();
    }
    /**
     * Get parameter at specific index
     */
    public String getParameter( int i ) {
        return (String)parameters_.elementAt( i );
    }

    public boolean isPafParameter( int i ) {
        String param = getParameter( i );
        // The token must come after at least one character, so an entry starting with "->" is
        // never treated as PAF.
        return param.indexOf( PafIndirectionToken ) > 0;
    }

    public String getTemplateParameter( int i ) {
        String param = getParameter( i );
        int pafIdx = param.indexOf( PafIndirectionToken );
        if( pafIdx >= 0 ) {
            param = param.substring( 0, pafIdx );
        }
        return param;
    }

    public String getPafParameter( int i ) {
        String param = getParameter( i );
        int pafIdx = param.indexOf( PafIndirectionToken );
        if( pafIdx >= 0 ) {
            param = param.substring( pafIdx+PafIndirectionToken.length() );
        }
        else {
            // Null marks an entry that holds only a template parameter.
            param = null;
        }
        return param;
    }


}
