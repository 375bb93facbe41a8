/*
 * Debug printing through reflection. propertyNames lists the public methods whose names start with
 * "get", minus that prefix, and printFields calls "get" plus each name with no arguments and
 * prints the results. stackTrace prints the current call stack through an exception that is never
 * thrown.
 */
package org.renvivel.ohs.utilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

public class DebugUtils
{

	public DebugUtils()
	{
	}

	public static void stackTrace()
	{
		stackTrace("@@@@@@@");
	}

	public static void stackTrace(String message)
	{
		(new Exception(message)).printStackTrace();
	}

	public static void printFields(Object obj)
	{
		printFields(obj, propertyNames(obj));
	}

	public static void printFields(Object obj, String names[])
	{
		Class sClass = obj.getClass();
		System.out.println();
		try
		{
			for(int field = 0; field < names.length; field++)
			{
				String getter = (new StringBuffer("get")).append(names[field]).toString();
				// A name whose getter needs arguments raises NoSuchMethodException here. Because
				// the try wraps the whole loop, the names after it are not printed.
				Method m = sClass.getMethod(getter, new Class[0]);
				Object value1 = m.invoke(obj);
				// Only reference arrays match this test; primitive arrays are printed through
				// append like any other object.
				if(value1 instanceof Object[])
					System.out.println((new StringBuffer(String.valueOf(names[field]))).append("--> array of size ").append(((Object[])value1).length).toString());
				else
					System.out.println((new StringBuffer(String.valueOf(names[field]))).append("--> ").append(value1).toString());
			}

		}
		catch (IllegalAccessException e)
		{
			System.out.println(e.getMessage());
		}
		catch (InvocationTargetException e)
		{
			System.out.println(e.getTargetException().getMessage());
		}
		catch (NoSuchMethodException e)
		{
			System.out.println(e.getMessage());
		}
		System.out.println();
	}

	public static String[] propertyNames(Object obj)
	{
		return propertyNames(obj.getClass());
	}

	public static String[] propertyNames(Class sClass)
	{
		Method methods[] = sClass.getMethods();
		Vector methodNames = new Vector();
		for(int i = 0; i < methods.length; i++)
		{
			String methodName = methods[i].getName();
			// getMethods includes inherited public methods, so getClass always adds "Class". The
			// order of the names is not fixed.
			if(methodName.startsWith("get"))
				methodNames.addElement(methodName.substring(3));
		}

		String allMethods[] = new String[methodNames.size()];
		methodNames.copyInto(allMethods);
		return allMethods;
	}

	public static void printPropertyNames(Object obj)
	{
		// Values are printed before the list of names.
		printFields(obj);
		String propertyNames[] = propertyNames(obj);
		System.out.println("\nProperty names:");
		for(int i = 0; i < propertyNames.length; i++)
			System.out.println((new StringBuffer("--> ")).append(propertyNames[i]).toString());

		System.out.println();
	}
}
