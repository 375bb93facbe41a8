package org.renvivel.ohs.p2pp.gui.easteregg.games;

/**
 * Attributes of an in-game object.
 */
final class Sprite {
    int kind, frames;
    float x, y, rotation;

    /**
     * All fields start at zero: kind 0, at the origin, unrotated.
     */
    Sprite(Graviroids game) {
    }
}
