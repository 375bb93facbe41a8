package org.renvivel.ohs.core.utilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Class to print stack traces and the getter-accessible properties of a given object
 */
public class DebugUtils {

    /**
     * Prints the current stack trace.
     */
    public static void stackTrace() {
        stackTrace("@@@@@@@");
    }

    /**
     * Prints the current stack trace.
     *
     * @param title Header text for the stack trace.
     */
    public static void stackTrace(String title) {
        (new Exception(title)).printStackTrace();
    }

    /**
     * Lists all accessible properties present in a given Object.
     *
     * @param obj the Object containing field data.
     */
    public static String printFields(Object obj) {
        return printFields(obj, propertyNames(obj));
    }

    /**
     * Lists the fields named in an array.
     *
     * @param obj       the Object containing field data.
     * @param propNames the field names.
     */
    public static String printFields(Object obj, String[] propNames) {
        StringBuffer rc = new StringBuffer();
        Class cls = obj.getClass();
        rc.append("\n");
        try {
            for (int j = 0; j < propNames.length; j++) {
                Method get = cls.getMethod(new StringBuffer().append("get").append(propNames[j]).toString());
                Object result = get.invoke(obj);
                if (result instanceof Object[]) {
                    rc.append(new StringBuffer().append(propNames[j]).append("--> array of size ").append(((Object[])result).length).append("\n").toString());
                }
                else {
                    rc.append(new StringBuffer().append(propNames[j]).append("--> ").append(result).append("\n").toString());
                }
            }
        } catch (IllegalAccessException e) {
            rc.append(new StringBuffer().append(e.getMessage()).append("\n").toString());
        } catch (InvocationTargetException e) {
            rc.append(new StringBuffer().append(e.getTargetException().getMessage()).append("\n").toString());
        } catch (NoSuchMethodException e) {
            rc.append(new StringBuffer().append(e.getMessage()).append("\n").toString());
        }
        rc.append("\n");
        return rc.toString();
    }

    /**
     * Looks for all the 'getXX' methods of a class.
     *
     * @param obj the object whose class must be scanned.
     * @return an array of all the 'getXX' names.
     */
    public static String[] propertyNames(Object obj) {
        return propertyNames(obj.getClass());
    }

    /**
     * Looks for all the 'getXX' methods of a class.
     *
     * @param cls the class to be scanned.
     * @return an array of all the 'getXX' names.
     */
    public static String[] propertyNames(Class cls) {
        Method[] methods = cls.getMethods();
        Vector names = new Vector();
        for (int j = 0; j < methods.length; j++) {
            String methName = methods[j].getName();
            if (methName.startsWith("get")) {
                names.addElement(methName.substring(3));
            }
        }
        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }

    /**
     * Logs a listing of all the property names of an object.
     */
    public static void printPropertyNames(Object obj) {
        StringBuffer rc = new StringBuffer(printFields(obj));
        String[] propNames = propertyNames(obj);
        rc.append("\nProperty names:\n");
        for (int j = 0; j < propNames.length; j++) {
            rc.append(new StringBuffer().append("--> ").append(propNames[j]).append("\n").toString());
        }
        rc.append("\n");
        stdlog_.debug(rc.toString());
    }


  /** Loads a class by name, turning a missing class into NoClassDefFoundError.
   */
  static Class loadClass(String className) {
      try {
        return Class.forName(className);
      }
      catch(ClassNotFoundException e) {
        throw new NoClassDefFoundError(	e.getMessage());
      }
  }
  static Class debugUtilsClass;
    private static org.apache.log4j.Logger
	stdlog_ = org.apache.log4j.Logger.getLogger((debugUtilsClass!=null)?debugUtilsClass:(debugUtilsClass = loadClass("org.renvivel.ohs.core.utilities.DebugUtils")));
}
