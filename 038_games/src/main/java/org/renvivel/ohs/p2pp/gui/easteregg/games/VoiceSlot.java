/*
 * A slot is reused: start replaces the samples and the volume, rewinds position to 0 and raises
 * pending. Nothing here clears pending.
 */
package org.renvivel.ohs.p2pp.gui.easteregg.games;

/**
 * One of the 16 sound effect slots: the samples playing, the next one to play and the volume.
 * pending marks a start that the audio thread has not taken over yet.
 */
final class VoiceSlot {
    float[] samples;
    int position;
    float volume;
    boolean pending;

    VoiceSlot(SoundEngine engine) {
    }

    final void start(float[] samples, float volume) {
        this.samples = samples;
        this.volume = volume;
        position = 0;
        pending = true;
    }
}
