/*
 * Declares an empty package-private class with no members or behaviour.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

class Orang$1 {}
