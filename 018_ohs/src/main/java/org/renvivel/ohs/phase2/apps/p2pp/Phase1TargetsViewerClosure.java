/*
 * Declares an empty package-private class, with no fields, methods or constructors.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

class Phase1TargetsViewerClosure {}
