/*
 * Each nextSample call reads one table entry at the current phase and scales it by velocity, the
 * attack ramp and the release countdown, then moves the phase. The call clears active in three
 * cases: there is no table, a non-looping table runs out, or the release count reaches 0.
 */
package org.renvivel.ohs.p2pp.gui.easteregg.games;

/**
 * One note playing on a music channel. The table is read at speed / 256 samples per output sample
 * (phase and speed are fixed point), gliding towards targetSpeed. The note rises over its attack,
 * and after a note-off fades out over the release count, then frees the voice.
 */
final class Voice {
    Instrument instrument;
    float[] waveTable;
    int noteId = -1;
    int speed, targetSpeed;
    float velocity;
    int phase;
    int envelopePos;
    boolean active;
    int attackLength, attackStart, attackEnd;
    float attackScale;
    int release;

    Voice(SoundEngine engine) {
    }

    final float nextSample() {
        // Instrument type 0 plays the voice's own waveTable; any other type plays the instrument's
        // first table.
        float[] table = instrument.type == 0 ? waveTable : instrument.waveTables[0];
        if (table == null) {
            active = false;
            return 0;
        }
        // Phase keeps 8 fraction bits, so a phase of 1000 reads entry 3 (1000 >>> 8).
        int index = phase >>> 8;
        if (index >= table.length) {
            if (instrument.loopMode == 0) {
                active = false;
                return 0;
            }
            // Looping steps back by one table length: with 100 entries, phase 25700 (index 100)
            // becomes 100, which is index 0.
            phase -= table.length << 8;
            index = phase >>> 8;
        }
        float sample = table[index] * velocity;
        // Within the attack, gain is (envelopePos - attackStart) * attackScale and rises by one
        // step per sample; from attackEnd on, the gain is 1.
        if (envelopePos < attackEnd) {
            sample *= (envelopePos - attackStart) * attackScale;
        }
        envelopePos++;
        if (release > 0) {
            // Gain is release / 4096, so a release that starts at 4096 fades from 1 to 1/4096 over
            // 4096 samples.
            sample *= release * (1f / 4096);
            release--;
            if (release == 0) {
                active = false;
            }
        }
        // Closes 1/64 of the gap on each sample: speed 256 with target 512 becomes 260.
        speed += (targetSpeed - speed) >> 6;
        phase += speed;
        return sample;
    }
}
