/*
 * Abstract base giving scripts one global access point. Each constructor call stores the new
 * object in the static instance_, so getInstance returns the most recently built box, or null
 * before any exists. The five message methods (info, warning, error, header, footer) write
 * prefixed text to the log at debug level. Subclasses supply the observation blocks.
 */
package org.renvivel.ohs.scripting;

import org.apache.log4j.Category;

public abstract class ScriptingBox
{
    protected ScriptingUtilities scriptingUtils = null;

	private static Category stdlog_ = Category.getInstance(ScriptingBox.class);
	private static ScriptingBox instance_;
	private static final String version = "OBData_ScriptingBox_1_1";	
	

    public ScriptingBox()
    {
		// A later construction silently replaces the earlier box for every getInstance caller.
		instance_ = this;
    }

    public static ScriptingBox getInstance()
    {
        return instance_;
    }
    public String getVersion(){

		return version;
	}

    public void infoMessage(String s)
    {
		stdlog_.debug("INFO: "+s);
    }

    public void warningMessage(String s)
    {
		stdlog_.debug("WARNING: "+s);
    }

    public void errorMessage(String s)
    {
		stdlog_.debug("ERROR: "+s);
    }

    public void headerMessage(String s)
    {
		stdlog_.debug("REPORT HEADER: "+s);
    }

    public void footerMessage(String s)
    {
		stdlog_.debug("REPORT FOOTER: "+s);
    }

    public void clearWarnings()
	{
		
	}

    public void clearErrors()
	{
	}

    /**
     * Creates default utilities on first use. Because setUtils ignores null, this never returns
     * null.
     */
    public ScriptingUtilities getUtils()
    {
        if(scriptingUtils == null)
            scriptingUtils = new ScriptingUtilities();
        return scriptingUtils;
    }

    public void setUtils(ScriptingUtilities su)
    {
        if(su != null)
            scriptingUtils = su;
    }

    public abstract int getNumberOfObservationBlocks();
    public abstract ObservationBlockAPI getObservationBlockAt(int p1);
}
