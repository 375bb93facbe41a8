/*
 * Splits the keyword itself and hands the name array to the inherited setPath. isValidPath and
 * toString then read the inherited node array, so a rejected keyword still leaves an object that
 * reports itself as invalid.
 */
package org.renvivel.ohs.core.utilities;

import java.util.Vector;

/**
 * A path of a parameter file tree, parsed from a Paramfile-style keyword: the elements are
 * the parts of the keyword between the dots ("a.b.c" gives a, b, c). A string that is no
 * valid keyword gives an empty, invalid path.
 */
public class ParamfileTreePath extends DefaultGTreePath {

    /**
     * @param pathString paramfile-style pathname
     */
    public ParamfileTreePath(String pathString) {
        String[] tmp;
        // The validity test belongs to Paramfile, and a rejected string gets an empty array
        // instead of an exception.
        if (org.renvivel.ohs.utilities.Paramfile.isValidKeyword(pathString)) {
            Vector<String> v = new Vector<String>();
            String ps = pathString;
            int i;
            // For "a.b" the loop cuts off "a" and leaves "b" for the step after it; empty parts
            // from a leading, trailing or doubled dot are skipped.
            while ((i = ps.indexOf('.')) >= 0) {
                String el = ps.substring(0, i);
                if (el.length() > 0) {
                    v.addElement(el);
                }
                ps = ps.substring(i + 1);
            }
            if (ps.length() > 0) {
                v.addElement(ps);
            }
            tmp = v.toArray(new String[v.size()]);
        } else {
            tmp = new String[0];
        }
        setPath(tmp);
    }

    /**
     * @return true if this path has at least one element
     */
    public boolean isValidPath() {
        // Empty only for a rejected keyword or for one with no non-empty part.
        return getPath().length > 0;
    }

    /**
     * @return the node names of this path joined by dots, or "invalid path"
     */
    public String toString() {
        StringBuffer retval = new StringBuffer();
        if (isValidPath()) {
            GTreeNode[] nodes = getPath();
            for (int i = 0; i < nodes.length; i++) {
                if (i > 0) {
                    retval.append(".");
                }
                retval.append(nodes[i].getName());
            }
        } else {
            retval.append("invalid path");
        }
        return retval.toString();
    }
}
