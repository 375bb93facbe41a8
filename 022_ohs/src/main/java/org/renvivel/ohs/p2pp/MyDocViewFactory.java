package org.renvivel.ohs.p2pp;

import org.renvivel.ohs.apps.OHSDocViewFactory;

/**
 * The application's DocView factory under its older name (apps.OHSDocViewFactory).
 */
public class MyDocViewFactory extends OHSDocViewFactory {
}
