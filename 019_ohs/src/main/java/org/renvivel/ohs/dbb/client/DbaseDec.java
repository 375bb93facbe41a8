package org.renvivel.ohs.dbb.client;

public class DbaseDec extends DbaseAngle {

    public DbaseDec() {
	// Declination of Target. Passing false resolves the array name to its component type.
	super(classForName("[Lorg.renvivel.ohs.dfs.Target;", false), "Declination");
    }

    static Class classForName(String className, boolean loadClassOnError) {

	try {
	    Class c = Class.forName(className);
	    if(loadClassOnError == false) {
		c = c.getComponentType();
	    }
	    return c;
	}
	
	catch(ClassNotFoundException cnfe) {
	    String msg = cnfe.getMessage();

	    // Replace code below with a more suitable Error

	    throw new NoClassDefFoundError(msg);
	}
    }
}
