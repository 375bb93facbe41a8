/*
 * Plain holder with no logic: head starts the cell's chain of planets, linked through
 * Particle.next, and every field starts as null or 0.
 */
package org.renvivel.ohs.p2pp.gui.easteregg.games;

/**
 * One cell of the 8 x 8 grid used for gravity and collision lookup: the list of the planets in it,
 * their total mass and their centre of mass.
 */
final class Bullet {
    Particle head;
    float centerX, centerY, mass;

    Bullet(Graviroids game) {
    }
}
