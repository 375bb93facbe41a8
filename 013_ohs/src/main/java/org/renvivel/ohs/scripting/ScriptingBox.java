/*
 * Gives scripts one global object for reading observation blocks and sending report messages. Each
 * time a subclass is constructed it stores itself as the static instance, so getInstance returns
 * whichever box was built last, or null before any exists. The message methods here only write to
 * this class's log4j logger at debug level with a prefix, and the clear methods do nothing;
 * subclasses can override them. Access to the blocks is left abstract for subclasses to supply.
 */
package org.renvivel.ohs.scripting;

import org.apache.log4j.Logger;

/**
 * Base class giving scripts access to observation blocks and
 * report messages. The most recently constructed instance is
 * returned by getInstance().
 */
public abstract class ScriptingBox {

    protected ScriptingUtilities scriptingUtils;

    /** Logger for this class. */
    private static Logger stdlog_ = Logger.getLogger(ScriptingBox.class);

    public ScriptingBox(){
        instance_ = this;
    }

    private static ScriptingBox instance_ = null;
    public static ScriptingBox getInstance(){
            if(instance_ == null){
                // This only prints a warning; the null is still returned, so callers must check
                // for it.
                System.out.println("!!!!!!!!!!!!!!!!! Imoending Disaster");
            }
            return instance_;
    }

    /** The version of the class. */
    private static final String version = "OBData_ScriptingBox_1_1";

    /**
     * Get the version of this class.
     */
    public String getVersion(){
        return version;
    }

    //-------------------- Logging

    public void infoMessage(String message){
        stdlog_.debug("INFO: "+message);
    }

    public void warningMessage(String message){
        stdlog_.debug("WARNING: "+message);
    }

    public void errorMessage(String message){
        stdlog_.debug("ERROR: "+message);
    }

    public void headerMessage(String message){
        stdlog_.debug("REPORT HEADER: "+message);
    }

    public void footerMessage(String message){
        stdlog_.debug("REPORT FOOTER: "+message);
    }

    public void clearWarnings(){}

    public void clearErrors(){}

    //--------------------

    public ScriptingUtilities getUtils(){
        // Creates the utilities on first use unless setUtils has already supplied some.
        if(scriptingUtils == null){
            scriptingUtils = new ScriptingUtilities();
        }
        return scriptingUtils;
    }

    public void setUtils(ScriptingUtilities utils){
        // A null argument is ignored, so the utilities already in place are kept.
        if(utils != null){
            scriptingUtils = utils;
        }
    }

    public abstract int getNumberOfObservationBlocks();

    public abstract ObservationBlockAPI getObservationBlockAt(int index);
    
}
