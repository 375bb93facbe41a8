/*
 * Angle field for Target's RA attribute that divides stored integers by 15 for display and
 * multiplies entered values by 15 for storage.
 */
package org.renvivel.ohs.utilities;

import org.renvivel.ohs.dfs.Target;

public class DbaseRA extends DbaseAngle {

    public DbaseRA() {
        super(Target.class, "RA");
    }

     public String fromDatabaseData(Object o) {
        if (o == null)
            return super.fromDatabaseData(new Integer(0));
        // A stored 1500 is shown as the adaptor's text for 100.
        int i = (Integer)o/15;
        String field = super.fromDatabaseData(new Integer(i));
        return field;
     }

     public Object toDatabaseData(String s) {
	Integer i = (Integer) super.toDatabaseData(s);
	int v = i.intValue()*15;		
	return (Object) new Integer(v);
     }
}
