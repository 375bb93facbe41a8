/*
 * Plain data holder; every field starts at 0, so a new ship is at rest with heading 0.
 */
package org.renvivel.ohs.p2pp.gui.easteregg.games;

/**
 * The player's ship: position, velocity and heading in radians.
 */
final class Ship {
    float x, y, velX, velY, angle;

    Ship(Graviroids game) {
    }
}
