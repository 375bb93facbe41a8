/*
 * Empty package-private class with no members or behavior.
 */
package org.renvivel.ohs.persistence;

class Import$1 {
}
