package org.renvivel.ohs.phase2.evm;

/**
   * Execution exception; contains the error
   * message if the execution fails.
*/
public class EVMException
    extends Exception
{
    //---------------------------------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param msg Message
     */
    public EVMException(String msg)
    {
        // Callers report getMessage(). EVMExecutor stores toString(), which also carries the class
        // name, as its status.
        super(msg);
    }


}
