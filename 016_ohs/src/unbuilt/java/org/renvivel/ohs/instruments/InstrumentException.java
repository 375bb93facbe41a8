/*
 * Checked exception for instrument-loading failures, built from a message or by wrapping a cause;
 * InstrumentInitialiser.run catches it and keeps the message.
 */
package org.renvivel.ohs.instruments;

public class InstrumentException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InstrumentException(Throwable e)
	{
		super(e);
	}
	
	public InstrumentException(String msg)
	{
		super(msg);
	}
}
