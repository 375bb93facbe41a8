/*
 * Checked exception used when the properties file cannot be read, nothing is loaded, or a key is
 * missing.
 */
package org.renvivel.oca.properties;

public class OCAPropertiesException extends Exception{
	public OCAPropertiesException(){
		super();
	}
	public OCAPropertiesException(String message){
		super(message);
	}
	public OCAPropertiesException(String message, Throwable cause){
		super(message,cause);
	}
	public OCAPropertiesException(Throwable cause){
		super(cause);
	}
}
