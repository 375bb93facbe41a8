package org.renvivel.ohs.p2pp.gui.easteregg.games;

/**
 * A sound a track plays its notes with. Type 0 is a drum kit whose notes pick one of several
 * tables; any other type plays its one table, pitched by the note. A loopMode of 0 plays the
 * table once, any other value repeats it.
 */
final class Instrument {
    int type;
    int loopMode = 1;
    float pitchScale = 1;
    float[][] waveTables;

    /**
     * An instrument whose table is rendered from a sound file, the same way as the effects.
     */
    Instrument(SoundEngine engine, String fileName) {
        type = 1;
        waveTables = new float[][] { engine.loadSamples(fileName) };
    }

    /**
     * A drum kit over the given tables, each played once.
     */
    Instrument(SoundEngine engine, float[][] waveTables) {
        type = 0;
        loopMode = 0;
        this.waveTables = waveTables;
    }
}
