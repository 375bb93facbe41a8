/*
 * Declares an empty package-private class with no members.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

class RmiLocalManagerClosure {
}
