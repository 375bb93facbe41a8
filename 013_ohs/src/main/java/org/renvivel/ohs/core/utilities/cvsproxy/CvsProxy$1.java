/*
 * Declares an empty package-private class with no members.
 */
package org.renvivel.ohs.core.utilities.cvsproxy;

class CvsProxy$1 {
}
