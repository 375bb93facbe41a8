package org.renvivel.ohs.dbb.client;

/**
  * Shows the moon distance as the part of the coordinate string
  * before the first colon.
  */
public class MoonDistance extends Coordinate {

     public int getDataTypeLength() {
	return 3;
    }

    public String fromDatabaseData(Object dbdata) {

		// Construct the string.
		String outstr = super.fromDatabaseData(dbdata);
		// Expects a colon in the formatted coordinate; without one indexOf gives -1 and substring
		// throws.
		int pos = outstr.indexOf(":");
		outstr = outstr.substring(0,pos);
		return outstr;
    }
}
