package org.renvivel.ohs.core.gui.models;

/**
 * Document model for a valid epoch value in equatorial coordinates: the model of
 * org.renvivel.ohs.gui.models.EpochModel under the core package.
 */
public class EpochModel extends org.renvivel.ohs.gui.models.EpochModel {

    private static final long serialVersionUID = 1L;
}
