package org.renvivel.ohs.evm;

/**
 * Interface : EVMMessageListener
 * 
 * This interface must be implemented by all objects that wish to receive the messages 
 * emitted by an EVM object.
 */
public interface EVMMessageListener {

    /**
     * Method: infoMessage
     * 
     * This method is called whenever the EVM object emits an information message.
     * 
     * @param msg the contents of the emitted message.
     */
    public void infoMessage(String msg);

    /**
     * Method: warningMessage
     * 
     * This method is called whenever the EVM object emits an execution warning.
     * 
     * @param msg the contents of the emitted message.
     */
    public void warningMessage(String msg);

    /**
     * Method: errorMessage
     * 
     * This method is called whenever the EVM object emits an error 
     * message.
     * 
     * @param msg the contents of the emitted message.
     */
    public void errorMessage(String msg);

    /**
     * Method: headerMessage
     * 
     * The execution of a script begins with a header message. This allows 
     * an inplementation to separate the output of script
     * execution from other output.
     * 
     * @param msg the contents of the emitted message.
     */
    public void headerMessage(String msg);

    /**
     * Method: footerMessage
     * 
     * The execution of a script ends with a footer message. This allows 
     * an implementation to separate the output of one script
     * execution from other output.
     * 
     * @param msg the contents of the emitted message.
     */
    public void footerMessage(String msg);

    /**
     * Method: errorsWereCleared
     * 
     * Called by an EVMImpl object before the initial execution of a script
     */
    public void errorsWereCleared();

    /**
     * Method: warningsWereCleared
     * 
     * Called by an EVMImpl object before the initial execution of a script
     */
    public void warningsWereCleared();
}
