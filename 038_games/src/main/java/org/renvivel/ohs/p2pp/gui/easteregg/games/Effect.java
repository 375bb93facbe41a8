/*
 * The fields task, start and end must be set before run, which uses task to pick the game method
 * to call and then sets finished.
 */
package org.renvivel.ohs.p2pp.gui.easteregg.games;

/**
 * A worker that runs part of a physics step on the game's executor: task 0 applies gravity to
 * the planets start to end - 1, task 1 runs collision pass number start.
 */
final class Effect implements Runnable {
    private final Graviroids game;
    volatile boolean finished;
    int task, start, end;

    Effect(Graviroids game) {
        this.game = game;
    }

    public void run() {
        if (task == 0) {
            game.applyGravity(start, end);
        } else {
            game.resolveCollisions(start);
        }
        // Set only after the game method returns; if that method throws, finished stays false.
        finished = true;
    }
}
