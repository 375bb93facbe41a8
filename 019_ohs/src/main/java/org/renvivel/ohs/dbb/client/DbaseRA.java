/*
 * Stores an angle in the database as 15 times the value that the inherited angle conversion reads
 * from and writes to the GUI.
 */
package org.renvivel.ohs.dbb.client;

public class DbaseRA extends DbaseAngle {

    public DbaseRA() {
	super(org.renvivel.ohs.dfs.Target.class, "RA");
    }
    
    // Divide by 15 before formatting
    public String fromDatabaseData(Object dataFromDatabase) {

	if(dataFromDatabase == null)
	    return super.fromDatabaseData(new Integer(0));

	int l = ((Integer)dataFromDatabase).intValue();

	// Integer division truncates, so a stored 44 formats as 2 and the remainder of 14 is lost.
	l = l / 15;

	return super.fromDatabaseData(new Integer(l));

    }

    // Multiply by 15 to store ra in database
    public Object toDatabaseData(String dataFromGUI) {

	int l = ((Integer)super.toDatabaseData(dataFromGUI)).intValue();

	Integer result = new Integer(l * 15);

	return result;
    }

}
