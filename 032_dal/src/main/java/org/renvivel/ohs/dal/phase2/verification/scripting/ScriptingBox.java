package org.renvivel.ohs.dal.phase2.verification.scripting;

import org.renvivel.ohs.dal.phase2.verification.scripting.adapters.ContainerAPI;
import org.renvivel.ohs.dal.phase2.verification.scripting.adapters.ObservationBlockAPI;

/**
 * Base API for the Scripting 'box' - methods which are passed into the
 * environment where the scripts are executing.
 * <p>
 * Without this, the scripting languages would have no access to the
 * phase2 / obrep APIs!
 * <p>
 * This class serves two purposes: allows the users of the scripting service to
 * pass in the data they want (OBs and containers, which they need to be able to change).
 * <p>
 * AND it enforces what the scripting libs can/cannot do.
 */
public abstract class ScriptingBox {
    /** the version used in scripts: */
    private static final String version = "OBData_ScriptingBox_3_3";
    /**
     * Created lazily by getUtils; setUtils ignores null, so getUtils never returns null.
     */
    private ScriptingUtilities scriptingUtils;

    /**
     * Scripts can read this string to check which scripting-box API they are running against.
     */
    public String getVersion() {
        return version;
    }

    public abstract void infoMessage(String message);

    public abstract void warningMessage(String message);

    public abstract void errorMessage(String message);

    public abstract void containerErrorMessage(Integer containerId, String message);

    public abstract void obsBlockErrorMessage(Integer obId, String message);

    public abstract void headerMessage(String message);

    public abstract void footerMessage(String message);

    public abstract void clearWarnings();

    public abstract void clearErrors();

    public ScriptingUtilities getUtils() {
        if (scriptingUtils == null) {
            scriptingUtils = new ScriptingUtilities();
        }
        return scriptingUtils;
    }

    /**
     * A null argument keeps the current utilities instead of clearing them.
     */
    public void setUtils(ScriptingUtilities utils) {
        if (utils != null) {
            scriptingUtils = utils;
        }
    }

    /**
     * Scripts iterate 0..getNumberOfObservationBlocks()-1 and 0..getNumberOfContainers()-1.
     * Fetching an item also marks it as the current subject of the report.
     */
    public abstract int getNumberOfObservationBlocks();

    public abstract ObservationBlockAPI getObservationBlockAt(int i);

    public abstract int getNumberOfContainers();

    public abstract ContainerAPI getContainerAt(int i);

}
