package org.renvivel.ohs.utilities;

import java.util.Vector;

/**
 * This class handles a tree path inside a param file, where the
 * separator char used by a keyword is the dot character '.'.
 */
public class ParamfileTreePath extends DefaultGTreePath {

   /**
    * @return true if this is a valid path.
    */
   public boolean isValidPath() {

      boolean result = false;
      // A path is valid only when it has at least one component; an invalid keyword in the
      // constructor gives an empty path.
      if ( getPath().length > 0 )
	 result = true;

      return result;

   } // end of isValidPath()

   /**
    * Return the path components separated by a '.' char
    */
   public String toString() {

      StringBuffer result = new StringBuffer();

      if ( isValidPath() ) {

	 GTreeNode[] pNodes = getPath();
	 for (int i=0; i < pNodes.length; i++) {
	    if (i > 0) result.append(".");
	    result.append( pNodes[i].getName() );
	 } // end for

      } else {
	 result.append( "invalid path" );
      }

      return result.toString();

   } // end of toString()

   /**
    * Constructor
    * @param k a string representing the keyword corresponding to
    * this tree path in the form xxx.yyy.zzz, if null or invalid, the
    * path will be (correctly) set to an empty array.
    */
   public ParamfileTreePath(String k) {

      String[] pathStr = null;

      if ( Paramfile.isValidKeyword(k) ) {

	 // split the keyword into components
	 Vector components = new Vector();
	 int dotIdx = 0;
	 while ( (dotIdx = k.indexOf('.')) >= 0 ) {
	    String tk = k.substring(0, dotIdx);
	    // Empty components from leading or doubled dots, e.g. ".a..b", are dropped, giving
	    // {"a","b"}.
	    if (tk.length() > 0)
	       components.addElement(tk);
	    dotIdx++; // skip dot
	    // A trailing dot ends the split: "a.b." gives {"a","b"} plus a final "b." because k is not
	    // shortened.
	    if (dotIdx == k.length()) break; // no keywords
	    else {
	       k = k.substring(dotIdx);
	    }
	 } // end while

	 // After the loop k holds the text after the last dot, e.g. "zzz" for "xxx.yyy.zzz".
	 components.addElement(k); // the last one or the only one

	 pathStr = new String[ components.size() ];
	 for (int i=0; i < pathStr.length; i++) {
	    pathStr[i] = (String)components.elementAt(i);
	 }
      } // end of if k is valid

      else {

	 pathStr = new String[0];

      } // end of else

      this.setPath(pathStr);

   } // end of constructor

} // end of file
