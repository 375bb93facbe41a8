package org.renvivel.ohs.persistence;

import java.util.EventObject;

/**
 * OBEvent represents a change to a property of a group of OBs.
 */

public class OBEvent extends EventObject {

	private long[] obsId;
	private String property;
	private String value;

	/**
	 * Change in OBs property.
	 * @param source The source of the event
	 * @param newOBsId id of the list of OBs to be modified
	 * @param newProperty The property of the OB that has been
	 *                 changed
	 * @param value One of the property's values
	 */ 
	 public OBEvent(Object source, long[] newOBsId, String newProperty, String value) {
		super(source);
		// The array is kept, not copied. getOBsId returns the same array, so changes made through
		// it are seen by every listener.
		this.obsId = newOBsId;
		this.property = newProperty;
		this.value = value;
	}



	/**
	 * The same event for OB ids given as Integer objects.
	 */
	public OBEvent(Object source, Integer[] newOBsId, String newProperty, String value) {
		this(source, new long[newOBsId.length], newProperty, value);
		for (int i = 0; i < newOBsId.length; i++) {
			obsId[i] = newOBsId[i].longValue();
		}
	}

	/**
	 * Return value of OBs property.
	 * @return value of OBs property.
	 */
	 public String getValue() {
		return (this.value);
	}

	/**
		 * Return id of the OBs
		 * @return id of the OBs
		 */
	public long[] getOBsId() {
		return obsId;
	}
	/**
	    * Return property name
	    * @return property name
	    */
	   public String getProperty() {
		   return property;
	   }
	   
	}
