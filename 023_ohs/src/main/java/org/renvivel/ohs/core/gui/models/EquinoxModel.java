package org.renvivel.ohs.core.gui.models;

/**
 * Document model for a valid equinox value in equatorial coordinates: the model of
 * org.renvivel.ohs.gui.models.EquinoxModel under the core package.
 */
public class EquinoxModel extends org.renvivel.ohs.gui.models.EquinoxModel {

    private static final long serialVersionUID = 1L;
}
