/*
 * A fixed set of named storage kinds; the private constructor limits instances to these constants,
 * while equality and hashing go by name, so a deserialized copy equals its constant. DBASE refers
 * to the same object as PHASE2_DB.
 */
package org.renvivel.ohs.persistence;

import java.io.Serializable;

public class Media implements Serializable  {

    static final long serialVersionUID = 3692522654642069659L;

    public static final Media LOCAL = new Media("local");
    public static final Media PHASE2_DB = new Media("ESO OBREP database");
    public static final Media DBASE = PHASE2_DB;
    public static final Media PHASE1_DB = new Media("ESO OPC database");

    private String name_;

    public String getName() {
	return name_;
    }

    public String toString() {
	return "Media[name=" + name_ + "]";
    }

    public int hashCode() {
	return name_.hashCode();
    }

    /** Two media are "equal" if they have the same name.
     */
    public boolean equals(Object rh) {
	if ( rh instanceof Media ) {
	    return name_.equals(((Media) rh).name_);
	}
	return false;
    }

    private Media(String name) {
	name_ = name;
    }
}
