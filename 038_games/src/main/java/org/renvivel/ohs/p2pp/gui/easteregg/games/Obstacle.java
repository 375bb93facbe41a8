/*
 * Plain data holder without logic; the constructor ignores the game, and every field starts at 0.
 */
package org.renvivel.ohs.p2pp.gui.easteregg.games;

/**
 * A shot or a spark: position, the position before its last move, velocity and the frames it has
 * left to live.
 */
final class Obstacle {
    int life;
    float x, y, prevX, prevY, vx, vy;

    Obstacle(Graviroids game) {
    }
}
