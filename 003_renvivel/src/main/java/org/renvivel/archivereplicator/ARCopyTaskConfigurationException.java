package org.renvivel.archivereplicator;

/**
 * Thrown when a copy task configuration is not valid.
 */
public class ARCopyTaskConfigurationException extends Exception {

    /**
     * Constructor for ARCopyTaskConfigurationException.
     */
    public ARCopyTaskConfigurationException() {
        super();
    }

    /**
     * Constructor for ARCopyTaskConfigurationException.
     */
    public ARCopyTaskConfigurationException(String message) {
        super(message);
    }

    /**
     * Constructor for ARCopyTaskConfigurationException.
     */
    public ARCopyTaskConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor for ARCopyTaskConfigurationException.
     */
    public ARCopyTaskConfigurationException(Throwable cause) {
        super(cause);
    }
}

// ~ End - Class ARCopyTaskConfigurationException
