/*
 * Builds BusinessObject instances reflectively through their public no-argument constructors.
 * create makes one object, and createRecursive also fills its child properties. For each public
 * method whose return type is a BusinessObject but not an ObservingRun, createRecursive
 * recursively creates that child and passes it to the matching setter. Failures surface as
 * IllegalArgumentException.
 */
package org.renvivel.ohs.dfs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ObjectFactory {

    public static BusinessObject create(Class<?> objType) {
        // Accepts objType itself or any subclass; anything else falls through to the "Not a
        // BusinessObject" exception.
        if (BusinessObject.class.isAssignableFrom(objType)) {
            try {
                return (BusinessObject)objType.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            // Reached only after a caught instantiation failure, so callers get either an object
            // or an exception, never null.
            throw new IllegalArgumentException(
             "Cannot create: " + objType.getName()
            );
        }
        
        throw new IllegalArgumentException(
         "Not a BusinessObject: " + objType.getName()
        );
    }

    public static BusinessObject createRecursive(Class<?> objType) {
        BusinessObject bo = create(objType);
        
        Method[] meths = objType.getMethods();

        for (int j = 0; j < meths.length; j++) {
            Class<?> retType = meths[j].getReturnType();

            // ObservingRun-typed properties are left unset and are never recursed into.
            if ( ! ObservingRun.class.isAssignableFrom(retType)
             && BusinessObject.class.isAssignableFrom(retType)) {
                // Drops the first three characters of the getter name. For example, getTarget
                // gives "Target", so the setter searched for is "setTarget".
                String propName = meths[j].getName().substring(3);
                String setterName = "set" + propName;
                
                for (int k = 0; k < meths.length; k++ ) {
                    if (setterName.equals(meths[k].getName())) {
                        // Each setter with that name gets its own newly built child.
                        BusinessObject subBO = createRecursive(retType);
                        try {
                            meths[k].invoke(bo, new Object[]{subBO});
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            throw new IllegalArgumentException(
                                "Constructor inaccessible: " + retType.getName()
                            );
                        } catch (InvocationTargetException e) {
                            e.getTargetException().printStackTrace();
                            throw new IllegalArgumentException(
                                "Exception in constructor: " + retType.getName()
                                 + ": " + e.getTargetException().getMessage()
                            );
                        }
                    }
                }
            }
        }
        return bo;
    }
}
