/*
 * Checked exception that carries its own message string, either given directly or taken from a
 * wrapped cause.
 */
package org.renvivel.ohs.esoAuthenticator;

public class ObjectIOException extends java.lang.Exception 
{    private static final long serialVersionUID = 1L;

	String message = null;

	     public ObjectIOException (String msg) 
	    {super (msg); message = msg;}

	 public ObjectIOException (Throwable exc)
	   {
	        this (exc, exc.getMessage());
	    }

	 public ObjectIOException (Throwable exc, String message)
	 {super(exc); this.message=message;}
	 
	


    /**
     * Falls back to the superclass message when none was stored. For a wrapped cause with a null
     * message, this is the cause's toString(), which is what Exception(Throwable) builds.
     */
    @Override
    public String getMessage (){
   
        if (message == null)
        {message = super.getMessage();}
               
        return message;
    }

 

}
