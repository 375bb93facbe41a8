/*
 * Declares a package-private class that has no fields or methods.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

class HierarchicalMenuClosure
{

}
