package org.renvivel.ohs.instruments;

/** Exception to bundle up other exceptions when trying to use an instrument.
 */
public class InstrumentException extends Exception
{

	
    /** Constructor for InstrumentException
     * @param e detail
     */
    public InstrumentException (Throwable e)
    {
        // Exception(Throwable) keeps the cause and uses its toString as this message.
        super(e);
    }
    
	public InstrumentException (String msg)
	{
		super(msg);
	}
}
