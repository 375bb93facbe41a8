/*
 * Declares an empty package-private class with no members or behaviour.
 */
package org.renvivel.ohs.core.gui.widgets;

class SplashScreen$1 {}
