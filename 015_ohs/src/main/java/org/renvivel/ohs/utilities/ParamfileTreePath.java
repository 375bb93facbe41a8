package org.renvivel.ohs.utilities;

import java.util.Vector;

/**
 *  A default version of the Paramfile interface uses String[] to build a path from
 *  just the root node to any node below.
 *
 *
 *  This implementation uses the String names array as the unique ids.
 *<ul>
 *  <li> Has Strings for nodes suitable to represent ParamfileTrees
 *  <li> Does the parsing of the path String according to Paramfile conventions.
 *</ul>
 *
 *@see    org.renvivel.ohs.utilities.Paramfile
 *@see org.renvivel.ohs.utilities.DefaultGTreePath
 */
public class ParamfileTreePath extends DefaultGTreePath {

    /**
     *  Constructor for ParamfileTreePath.
     *
     *@param  pathString  paramfile-style pathname
     *
     */
    public ParamfileTreePath(String pathString) {
        // build an array of String , elements delimited by dots
        String[] tmp;
        String ps;

        // Is it a valid keyword?
        if (Paramfile.isValidKeyword(pathString)) {
            // Only valid keywords (letters, digits, dots) are split; anything else gives an empty
            // path, which isValidPath reports as invalid.
            Vector v = new Vector();
            int i;
            for (ps = pathString;
                (i = ps.indexOf('.')) >= 0;
                ps = ps.substring(i)) {

                // get substring before dot if not empty
                String el = ps.substring(0, i);
                // Empty pieces from leading or doubled dots are dropped: ".a..b" gives a, b.
                if (el.length() > 0) {
                    v.addElement(el);
                }

                // The loop update substring(i) runs after this increment, so the next ps starts
                // past the dot: "a.b.c" gives a, b, c.
                i++;    // skip dot
                if (i == ps.length()) {
                    break;
                }
            }

            // save remaining portion of string, be it empty or not
            v.addElement(ps);

            // create and populate tmp array
            // WATCH OUT: this could be a strange path, such as .a.b..c.
            tmp = new String[v.size()];
            for (i = 0; i < tmp.length; i++) {
                tmp[i] = (String)v.elementAt(i);
            }
        }
        else {
            tmp = new String[0];
        }

        // and set path
        setPath(tmp);
    }

    /**
     *  Returns whether this path is valid or not (overrides parent)
     *
     *@return    true if this path is valid, false otherwise.
     */
    public boolean isValidPath() {
        if (getPath().length <= 0) {
            return false;
        }
        return true;
    }

    /**
     *  Returns the node names of this path joined by dots, or
     *  "invalid path" if the path is not valid.
     *
     *@return    the paramfile-style representation of this path
     */
    public String toString() {
        StringBuffer retval = new StringBuffer();

        if (this.isValidPath()) {
            GTreeNode[] nodes = getPath();
            for (int i = 0; i < nodes.length; i++) {
                if (i > 0) {
                    retval.append(".");
                }
                retval.append(nodes[i].getName());
            }
        }
        else {
            retval.append("invalid path");
        }

        return retval.toString();
    }
}
