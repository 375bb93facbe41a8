package org.renvivel.ohs.dfs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Factory class for business objects.
 */
public class ObjectFactory
{
    /**
     * Stays null until setFactory is called, so getFactory returns null before that.
     */
    protected static ObjectFactory factory_ = null;

/**
 *  Create an instance of a business object.
 * @param clazz  The class of the business object to be created.
 */
public BusinessObject create(Class clazz)
{
    Class businessObjectClass = BusinessObject.class;

    /* Check that the requested class is a business object. */
    if (businessObjectClass.isAssignableFrom(clazz))
    {
	    try
	    {
	        // The class needs an accessible no-argument constructor. An abstract class or an
	        // interface ends in the "Cannot create" exception below.
	        return (BusinessObject) clazz.newInstance();
	    }
	    catch (IllegalAccessException e)
	    {
	        e.printStackTrace();
	    }
	    catch (InstantiationException e)
	    {
	        e.printStackTrace();
	    }
	    throw new IllegalArgumentException(
	        "Cannot create: " + clazz.getName());
    }
    throw new IllegalArgumentException(
        "Not a BusinessObject: " + clazz.getName());
}

    /**
     * Create a business object and recursively creates any business object
     * it contains. This method ASSUMES these objects can be created with a default
     * constructor.
     */
    public BusinessObject createRecursive(Class clazz)
    {
        // Create the found object.
        BusinessObject inst = create(clazz);

        // For each of its methods returning a business object, ensure that
        // the business object it contains is also non-null.
        Method[] methods = clazz.getMethods();
        // getMethods lists public methods only, inherited ones included. Any such method whose
        // return type is a business object is treated as a getter.
        for (int i = 0; i < methods.length; i++)
        {
            Class fieldClass = methods[i].getReturnType();
            // Properties of type ObservingRun are skipped, so they are left unset.
            if (ObservingRun.class.isAssignableFrom(fieldClass)) continue;
            if (!BusinessObject.class.isAssignableFrom(fieldClass)) continue;
            // This assumes a three-letter prefix, so getFoo pairs with setFoo. A method name
            // shorter than three characters makes substring throw.
            String fieldName = methods[i].getName().substring(3);
            String setterName = "set" + fieldName;
            for (int j = 0; j < methods.length; j++)
            {
                if (setterName.equals(methods[j].getName()))
                {
                    // The property types must contain no cycle, because the recursion keeps no
                    // record of the types it has visited.
                    BusinessObject obj = createRecursive(fieldClass);
                    try
                    {
                        methods[j].invoke(inst, new Object[] { obj });
                    }
                    catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                        throw new IllegalArgumentException(
                                "Constructor inaccessible: " +
                                fieldClass.getName());
                    }
                    catch (InvocationTargetException e)
                    {
                        e.getTargetException().printStackTrace();
                        throw new IllegalArgumentException(
                                "Exception in constructor: " +
                                fieldClass.getName() +
                                ": " + e.getTargetException().getMessage());
                    }
                }
            }
        }
        return inst;
    }

    /** Returns the global factory. */
    public static ObjectFactory getFactory()
    {
      return factory_;
    }

    /** Sets the global factory. */
    public static void setFactory(ObjectFactory factory)
    {
        factory_ = factory;
    }
}
