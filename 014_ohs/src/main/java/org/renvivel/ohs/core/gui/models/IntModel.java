/*
 * Adds nothing but a serialVersionUID; all behaviour comes from the org.renvivel.ohs.gui.models
 * IntModel it extends.
 */
package org.renvivel.ohs.core.gui.models;

/**
 * PlainDocument having an integer as text string: the model of
 * org.renvivel.ohs.gui.models.IntModel under the core package.
 */
public class IntModel extends org.renvivel.ohs.gui.models.IntModel {

    private static final long serialVersionUID = 1L;
}
