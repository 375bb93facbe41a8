/*
 * Only the constructor computes anything: omega = 314.159, so stiffness = 4 × 98696 × 0.6 / 44000
 * ≈ 5.38, while the state fields start at 0.
 */
package org.renvivel.ohs.p2pp.gui.easteregg.games;

/**
 * State of the damped spring that takes the DC out of the engine rumble. The stiffness is the one
 * the engine's other spring filters use for a 100 Hz cutoff at damping 0.6.
 */
final class DcFilter {
    float lastInput, position, velocity;
    float stiffness;

    DcFilter(SoundEngine engine) {
        float omega = 3.1415927f * 100;
        stiffness = 4 * omega * omega * 0.6f / 44000;
    }
}
