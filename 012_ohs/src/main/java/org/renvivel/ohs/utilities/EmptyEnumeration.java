/*
 * Enumeration with nothing in it: hasMoreElements always answers false, and nextElement always
 * throws NoSuchElementException.
 */
package org.renvivel.ohs.utilities;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class EmptyEnumeration implements Enumeration
{

	public EmptyEnumeration()
	{
	}

	public boolean hasMoreElements()
	{
		return false;
	}

	public Object nextElement()
	{
		throw new NoSuchElementException("DirectoryNode");
	}
}
