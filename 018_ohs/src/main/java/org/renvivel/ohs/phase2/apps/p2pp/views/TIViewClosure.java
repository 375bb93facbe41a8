/*
 * Declares an empty package-private class with no members or behavior.
 */
package org.renvivel.ohs.phase2.apps.p2pp.views;

class TIViewClosure {
}
