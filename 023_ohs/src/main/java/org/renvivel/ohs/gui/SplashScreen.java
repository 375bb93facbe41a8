/*
 * Declares the two calls a splash screen must support: showing itself and being disposed.
 */
package org.renvivel.ohs.gui;

public interface SplashScreen {

    public void splash();
    public void dispose();
}
