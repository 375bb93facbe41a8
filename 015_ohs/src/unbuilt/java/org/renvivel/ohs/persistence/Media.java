/*
 * Fixed set of storage kinds, each a named singleton with a private constructor; DBASE is the same
 * instance as PHASE2_DB.
 */
package org.renvivel.ohs.persistence;

import java.io.Serializable;

public class Media
	implements Serializable
{
	/** for serialization */
	static final long serialVersionUID = 3692522654642069659L;
	
	public static final Media LOCAL = new Media("local");
	public static final Media PHASE2_DB = new Media("ESO OBREP database");
	// DBASE is an alias for PHASE2_DB
	public static final Media DBASE = PHASE2_DB;
	public static final Media PHASE1_DB = new Media("ESO OPC database");
	private String name_;

	private Media(String name) {
		name_ = name;
	}
	
	public String getName() { return name_; }
	
	public String toString() {
		return "Media[name="+name_+"]";
	}

	public int hashCode() {
		return name_.hashCode();
	}
	
	/**
	 * Equality and hashCode use only the name, so a deserialized copy equals the constant it was
	 * written from.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof Media) {
			Media other = (Media)obj;
			return name_.equals(other.name_);
		}
		return false;
	}
}
