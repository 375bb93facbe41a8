/*
 * Builds BusinessObject instances by reflection through their no-argument constructors.
 * createRecursive also fills each business-object-typed property, other than ObservingRun ones,
 * with a freshly built object, going down the tree depth first. Class references are looked up
 * once and cached in static fields.
 */
package org.renvivel.ohs.dfs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ObjectFactory {

	/**
	 * Rejects any class that is not a BusinessObject before trying to build it. If access or
	 * instantiation fails, the trace is printed and an IllegalArgumentException naming the class
	 * is thrown.
	 */
	public static BusinessObject create(Class objType)
	throws IllegalArgumentException {
		if (! (businessObjectClass != null?businessObjectClass:(businessObjectClass = classForName("org.renvivel.ohs.dfs.BusinessObject"))).isAssignableFrom(objType))
			throw new IllegalArgumentException("Not a BusinessObject: " +
			objType.getName ());
		try {
			return (BusinessObject)objType.newInstance();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InstantiationException e2) {
			e2.printStackTrace();
		}
		throw new IllegalArgumentException("Cannot create: " +
		objType.getName ());
	}

	/**
	 * Creates an object and, through its setters, the business objects
	 * returned by its getters, except observing runs.
	 */
	public static BusinessObject createRecursive(Class objType) {
		BusinessObject bo = create (objType);
		// getMethods lists public methods only, including inherited ones, so non-public accessors
		// are never filled.
		Method meths[] = objType.getMethods();

		for (int j = 0; j < meths.length; ++j) {
			Class retType = meths[j].getReturnType();

			// Properties whose return type is an ObservingRun or a subtype are skipped and stay
			// unset.
			if (! (observingRunClass != null ? observingRunClass : (observingRunClass = classForName("org.renvivel.ohs.dfs.ObservingRun")))
				.isAssignableFrom(retType))
				if ((businessObjectClass != null?businessObjectClass:(businessObjectClass = classForName("org.renvivel.ohs.dfs.BusinessObject"))).isAssignableFrom (retType))
				{
					// Drops the first three characters of the method name, so getPanel gives Panel
					// and the setter searched for is setPanel.
					String
					propName = meths[j].getName().substring (3);
					String setterName = "set" + propName;
					// Each method with the setter's name gets its own new sub-object, built before
					// the call.
					for (int k = 0; k < meths.length; ++k) {
						if (setterName.equals (meths[k].getName())) {
							BusinessObject subBO = createRecursive(retType);
							try {
								meths[k].invoke (bo, new Object[]{subBO});
							} catch (IllegalAccessException e3) {
								e3.printStackTrace();
								throw new IllegalArgumentException("Constructor inaccessible: " +
								retType.getName());
							} catch (InvocationTargetException e4) {
								// Reports the exception thrown inside the setter, not the
								// reflective wrapper.
								e4.getTargetException().printStackTrace();
								throw new IllegalArgumentException("Exception in constructor: "
								+ retType.getName() +
								": " +
								e4.getTargetException().getMessage());
							}
						}
					}
				}
		}
		return bo;
	}


	/**
	 * Both caches are null until first needed and are then reused.
	 */
	static Class businessObjectClass;
	static Class observingRunClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnf) {
			throw new NoClassDefFoundError(cnf.getMessage());
		}
	}

}
