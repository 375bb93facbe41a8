package org.renvivel.ohs.core.utilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * General debugging tools. Invoke static methods on this class to get
 * stack traces, and other useful information, to the System.err stream
 * or the log4j logging system.
 */

public class DebugUtils {
    private static org.apache.log4j.Logger stdlog_ = 
                            org.apache.log4j.Logger.getLogger(DebugUtils.class);

    static public void stackTrace() {
        stackTrace("@@@@@@@");
    }

    /**
     * Cause the stack trace back to the current point to be printed 
     * to System.err. The title is used
     * to delineate the output in repeated calls.
     * @param title output delimiter for the stack trace
     */
    static public void stackTrace(String title) {
       new Exception(title).printStackTrace();
    }

    /**
     * Return a printed representation of the Java Beans get*() properties
     * for a given object. The toString() method on this object should
     * return a sensible value (which includes class name)
     * @param obj the object for which get*() properties are printed
     * @return a String buffer containing a formatted object properties
     */
    static public String printFields(Object obj) {
        return printFields(obj, propertyNames(obj));
    }

    /**
     * Return a printed representation of the named properties
     * for a given object. The toString() method on this object should
     * return a sensible value (which includes class name)
     * @param obj the object for which get*() properties are printed
     * @param propNames an array of properties that should be printed
     * @return a String buffer containing a formatted object properties
     */
    public static String printFields(Object obj, String[] propNames) {
        StringBuffer rc = new StringBuffer();
        Class<? extends Object> cls = obj.getClass();

        rc.append("\n");
        try {
           for (int j=0; j<propNames.length; j++) {
              Method get = cls.getMethod("get"+propNames[j]);
              Object result = get.invoke(obj);
              if (result instanceof Object[]) {
                 rc.append(propNames[j]+"--> array of size "+
                               ((Object[])result).length+"\n");
              } else {
                 rc.append(propNames[j]+"--> "+ result+"\n");
              }
           }
        } catch (IllegalAccessException e) { 
           rc.append(e.getMessage()+"\n"); 
        } catch (InvocationTargetException e) {
           rc.append(e.getTargetException().getMessage()+"\n");
        } catch (java.lang.NoSuchMethodException e) {
           rc.append(e.getMessage()+"\n");
        }
        rc.append("\n");
        return rc.toString();
    }

    /**
     * The names of the public properties associated with this
     * object specified as string values, suitable for actual usage in
     * dynamic calling or printing. These are the names exclusive of the 'get'
     * prefix in the method.
     * @param obj the object whose properties are to be enumerated
     * @return the array of property names
     */
    static public String[] propertyNames(Object obj) {
        return propertyNames(obj.getClass());
    }
  
    /**
     * The names of the public properties associated with this
     * class specified as string values, suitable for actual usage in
     * dynamic calling or printing. These are the names exclusive of the 'get'
     * prefix in the method.
     * @param cls the class whose properties are to be enumerated
     * @return the array of property names
     */
    static public String[] propertyNames(Class<? extends Object> cls) {
        Method[] methods = cls.getMethods();
        Vector<String> names = new Vector<String>();
        for (int j=0; j<methods.length; j++) {
           String methName = methods[j].getName();
           if (methName.startsWith("get")) {
              names.addElement(methName.substring(3));
           }
        }
        String[] result= new String[names.size()];
        names.copyInto(result);
        return result;
    }

    /**
     * Print the Java Beans get*() properties from a given object.
     * Lists the object fields and the object property names.
     * This is all sent to the log4j standard logging system,
     * at priority leve debug.
     * @param obj the object for which get*() property data will be printed
     */
    static public void printPropertyNames(Object obj) {
        StringBuffer rc = new StringBuffer(printFields(obj));
        String[] propNames = propertyNames(obj);
        rc.append("\nProperty names:\n");
        for (int j=0; j<propNames.length; j++) {
           rc.append("--> "+propNames[j]+"\n");
        }
        rc.append("\n");
        stdlog_.debug(rc.toString());
    }
}
