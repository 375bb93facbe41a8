/*
 * Plain data holder without logic; the constructor leaves every number at 0 and next null, and
 * points is always allocated with 16 entries.
 */
package org.renvivel.ohs.p2pp.gui.easteregg.games;

/**
 * A planet (asteroid): position and velocity in [-1, 1], its mass and radius, its outline and its
 * life. A life of 0 or below marks a destroyed planet.
 */
final class Particle {
    int index, life, pointCount;
    float x, y, vx, vy, radius, mass, invMass;
    /** Outline as interleaved x, y pairs, up to 8 points. */
    float[] points = new float[16];
    /** Next planet in the same grid cell. */
    Particle next;

    Particle(Graviroids game) {
    }
}
