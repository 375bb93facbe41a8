/*
 * Ordered list of string-keyed pairs kept in a Vector in insertion order. keys and values are
 * returned as arrays whose positions line up.
 */
package org.renvivel.ohs.utilities;

import java.util.Vector;

public class AssocList
{

	private Vector elements_;

	public AssocList()
	{
		elements_ = new Vector();
	}

	/**
	 * Returns this so calls can chain. An existing key is not replaced, so valueFor keeps
	 * returning the first value added under it.
	 */
	public AssocList add(String key, Object value)
	{
		elements_.addElement(new Element(key, value));
		return this;
	}

	/**
	 * Linear scan; a null result means either there is no such key or a null value was stored.
	 */
	public Object valueFor(String key)
	{
		int n = elements_.size();
		for(int i = 0; i < n; i++)
		{
			Element e = (Element)elements_.elementAt(i);
			if(e.key.equals(key))
				return e.value;
		}

		return null;
	}

	public String[] keys()
	{
		String keys[] = new String[elements_.size()];
		for(int i = 0; i < keys.length; i++)
			keys[i] = ((Element)elements_.elementAt(i)).key;

		return keys;
	}

	public Object[] values()
	{
		Object vals[] = new Object[elements_.size()];
		for(int i = 0; i < vals.length; i++)
			vals[i] = ((Element)elements_.elementAt(i)).value;

		return vals;
	}

	public String[] valuesAsStrings()
	{
		// Calls toString on each value, so a null value throws NullPointerException.
		String vals[] = new String[elements_.size()];
		for(int i = 0; i < vals.length; i++)
			vals[i] = ((Element)elements_.elementAt(i)).value.toString();

		return vals;
	}

	public void printKeys()
	{
		System.out.print("Keys: ");
		printList(keys());
	}

	public void printValues()
	{
		System.out.print("Values: ");
		printList(values());
	}

	private void printList(Object objs[])
	{
		System.out.print("[");
		// An empty list prints "[ ]"; two items print "[a, b ]".
		if(objs.length > 0)
		{
			System.out.print(objs[0]);
			for(int i = 1; i < objs.length; i++)
			{
				System.out.print(", ");
				System.out.print(objs[i]);
			}

		}
		System.out.println(" ]");
	}

	public static class Element
	{

		public final String key;
		public final Object value;

		public Element(String key, Object value)
		{
			this.key = key;
			this.value = value;
		}
	}
}
