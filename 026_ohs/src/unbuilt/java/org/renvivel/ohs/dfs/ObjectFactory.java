/*
 * Builds business objects by reflection. create checks that a class is a BusinessObject subtype
 * and calls its no-argument constructor. createRecursive does the same, then fills every
 * BusinessObject-typed property through its setter with a freshly built object, recursing into
 * that object's properties the same way. The BusinessObject and ObservingRun Class objects are
 * looked up by name on first use and cached in static fields.
 */
package org.renvivel.ohs.dfs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ObjectFactory {

	public static BusinessObject create( Class boclass ) {

		//check for object
		if( businessObjectClass == null ) 
			businessObjectClass = loadClass( "org.renvivel.ohs.dfs.BusinessObject" );
		if( ! businessObjectClass.isAssignableFrom( boclass ))
			throw new IllegalArgumentException( "Not a BusinessObject: " + boclass.getName() );

		//create object
		try {
			return (BusinessObject) boclass.newInstance();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		// Reached only when one of the two caught exceptions was thrown; its stack trace has
		// already been printed.
		throw new IllegalArgumentException( "Cannot create: " + boclass.getName() );

	}

	public static BusinessObject createRecursive( Class boclass ){

		//create object
		BusinessObject bo = create( boclass );

		//get all methods

		Method[] methods = boclass.getMethods();
		for( int ii=0; ii<methods.length; ii++ ) {
			Class ret_class = methods[ii].getReturnType();

			//skip over observing runs
			if( observingRunClass == null )
				observingRunClass = loadClass( "org.renvivel.ohs.dfs.ObservingRun" );
			// Methods returning ObservingRun or a subtype are skipped, so no run object is created
			// or set.
			if( observingRunClass.isAssignableFrom( ret_class ))
				continue;

			//recursive behaviour
			if( businessObjectClass == null )
				businessObjectClass = loadClass( "org.renvivel.ohs.dfs.BusinessObject" );
			if( businessObjectClass.isAssignableFrom( ret_class )) {
				String met_name = methods[ii].getName();

				//get setter method
				met_name = met_name.substring( 3 );
				// The first three characters are replaced, so getTarget maps to setTarget.
				met_name = "set" + met_name;

				//find setter with argument
				for( int jj=0; jj<methods.length; jj++ )
					if( met_name.equals( methods[jj].getName() )) {

						//found one, create object and invoke the setter with it
						BusinessObject inner = createRecursive( ret_class );
						try {
							// Each method with the setter's name is invoked with its own newly
							// built inner object.
							methods[jj].invoke( bo, new Object[]{ inner } );
						} catch (IllegalAccessException e) {
							e.printStackTrace();
							throw new IllegalArgumentException( "Constructor inaccessible: " + ret_class.getName() );
						} catch (InvocationTargetException e) {
							e.getTargetException().printStackTrace();
							throw new IllegalArgumentException( "Exception in constructor: " + ret_class.getName() + ": " + e.getTargetException().getMessage() );
						}

					}

			}
		}

		return bo;
	}

	// Loads a class by its name
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class businessObjectClass;
	static Class observingRunClass;
}
