/*
 * Gives index-based access, in string form, to the elements of a wrapped Vector.
 */
package org.renvivel.ohs.utilities;

import java.util.Vector;

public class StringSet  {

	
	private Vector data_;

	public int getElementCount() {
		return data_.size();
	}

	public String getElementAt(int index)  {
		String obj="";
		// An index at or past the size yields an empty string instead of an exception.
		if (index<data_.size())
			obj = data_.elementAt(index).toString();
		return obj;
	}
    
	
	private final void initialize() {
		data_ = new Vector();
	}

	public StringSet(Vector data) {
		initialize();

		// A null argument keeps the empty Vector from initialize; otherwise the caller's Vector is
		// used directly.
		if (data != null)
			data_ = data;		
	}
}
