/*
 * Holds a fixed reference to the SplashScreen given to its constructor.
 */
package org.renvivel.ohs.utilities;

final class SplashScreenClosure {
    final SplashScreen outer;

    SplashScreenClosure(SplashScreen screen) {
        outer = screen;
    }
}
