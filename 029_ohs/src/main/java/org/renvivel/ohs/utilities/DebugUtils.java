/*
 * Reflection helpers for debugging. propertyNames collects the text after "get" in each public
 * method name that starts with it. printFields calls the matching no-argument getters and builds
 * one name-value line per property, and printPropertyNames sends that text plus the name list to
 * the debug log. stackTrace prints the caller's stack to standard error without throwing anything.
 */
package org.renvivel.ohs.utilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import org.apache.log4j.Category;

public class DebugUtils {

	private static Category stdlog_ = Category.getInstance(DebugUtils.class);

	public static void stackTrace() {
		stackTrace("@@@@@@@");
	}

	public static void stackTrace(String msg) {
		// The exception only captures the current call stack for printing; it is never thrown.
		Exception e = new Exception(msg);
		e.printStackTrace();
	}

  public static String printFields(Object bean) {
		return printFields(bean, propertyNames(bean));
	}

  public static String printFields(Object bean, String[] propertyNames) {
		StringBuffer strBuf = new StringBuffer();
		Class beanClass = bean.getClass();

		strBuf.append("\n");
		try {
		  for (int i = 0; i < propertyNames.length; i++) {
		  	Method getMethod = beanClass.getMethod("get" +
		  	                          propertyNames[i], new Class[]{});

				Object o = getMethod.invoke(bean, new Object[]{});
				// Arrays are reported by length only, so their elements are not shown.
				if (o instanceof Object[]) {
					int count = ((Object[])o).length;
					strBuf.append(propertyNames[i] + "--> array of size " +
							count + "\n");
				} else {
	       		strBuf.append(propertyNames[i] + "--> " + o + "\n");
				}
		  }
		} catch (IllegalAccessException iae) {
		  strBuf.append(iae.getMessage() + "\n");
		} catch (InvocationTargetException ite) {
		  strBuf.append(ite.getTargetException().getMessage() + "\n");
		} catch (NoSuchMethodException nsme) {
		  strBuf.append(nsme.getMessage() + "\n");
		}
		strBuf.append("\n");
		return strBuf.toString();
	}

	public static String[] propertyNames(Object bean) {
			return propertyNames(bean.getClass());
	}


	public static String[] propertyNames(Class beanClass) {

		Method[] allMethods = beanClass.getMethods();
		Vector allProperties = new Vector();

		for (int i = 0; i < allMethods.length; i++) {
			String mName = allMethods[i].getName();
			// getMethods includes inherited methods, so Object.getClass yields a "Class" entry,
			// and overloaded getters yield duplicate names.
			if (! mName.startsWith("get")) continue;
			allProperties.addElement(mName.substring(3));
		}

		String[] propertyNames = new String[allProperties.size()];
		allProperties.copyInto(propertyNames);
		return propertyNames;
	}

	public static void printPropertyNames(Object o) {
		StringBuffer sb = new StringBuffer(printFields(o));
		String[] pStrings = propertyNames(o);
		sb.append("\nProperty names:\n");
		for (int i = 0; i < pStrings.length; i++) {
			sb.append("--> " + pStrings[i] + "\n");
		}
		sb.append("\n");
		stdlog_.debug(sb.toString());
	}
}
