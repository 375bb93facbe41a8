package org.renvivel.ohs.utilities;

/**
 * SQL helpers of the older dbase packages: the core utilities' SqlUtils
 * (e.g. {@link #sqlEscapedString}) under the older package name.
 */
public class SqlUtils extends org.renvivel.ohs.core.utilities.SqlUtils {
}
