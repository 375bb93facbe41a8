/*
 * Declares an empty package-private class that has no fields or methods.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

class Persistence$1 {
}
