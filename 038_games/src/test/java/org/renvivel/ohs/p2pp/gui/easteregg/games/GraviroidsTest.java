/*
 * Tests the private physics step of Graviroids by filling its private arrays and counters through
 * reflection and invoking updatePhysics directly. One test checks a single step's numbers for two
 * planets pulling each other and one wrapping across the field's edge. The other checks that the
 * step gives the same velocities and positions whether this thread does it alone or a delayed
 * worker takes part through an executor.
 */
package org.renvivel.ohs.p2pp.gui.easteregg.games;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

import org.junit.Test;

public class GraviroidsTest {

    /**
     * Reads a private field by name; a wrong name throws NoSuchFieldException.
     */
    private static Object field(Graviroids game, String name) throws Exception {
        Field field = Graviroids.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
    }

    private static void setField(Graviroids game, String name, Object value) throws Exception {
        Field field = Graviroids.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(game, value);
    }

    /**
     * A planet at (x, y) moving vx per step; invMass is kept as 1 / mass, here 1 / 1e-4 = 1e4.
     */
    private static Particle planet(Graviroids game, float x, float y, float vx) {
        Particle p = new Particle(game);
        p.x = x;
        p.y = y;
        p.vx = vx;
        p.life = 256;
        p.radius = 0.01f;
        p.mass = 1e-4f;
        p.invMass = 1e4f;
        return p;
    }

    /**
     * One physics step: two planets 0.1 apart pull each other by 1e-3 * mass / d^2 = 1e-5 and
     * move by their new velocity; a (nearly massless) planet leaving the field at the right edge
     * comes back at the left one.
     */
    @Test
    public void physicsStepPullsPlanetsTogetherAndWrapsTheField() throws Exception {
        Graviroids game = new Graviroids();
        // Every slot of bullets gets a Bullet before the step, as in step below.
        Bullet[] cells = (Bullet[]) field(game, "bullets");
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new Bullet(game);
        }
        Particle[] planets = (Particle[]) field(game, "particles");
        planets[0] = planet(game, -0.05f, 0f, 0f);
        planets[1] = planet(game, 0.05f, 0f, 0f);
        // Planet 2 moves 0.01 to 1.005, and the expected -0.995 is that less 2. Its mass of 1e-10
        // makes its own pull negligible, while the others' pull on it, 1e-3 * 1e-4 / d^2 with d^2
        // near 1.8, is about 6e-8, well inside the 1e-4 tolerance.
        planets[2] = planet(game, 0.995f, 0.9f, 0.01f);
        planets[2].mass = 1e-10f;
        setField(game, "particleCount", 3);

        Method step = Graviroids.class.getDeclaredMethod("updatePhysics");
        step.setAccessible(true);
        step.invoke(game);

        // The signs give the pull's direction: planet 0 on the left gains +1e-5, planet 1 gains
        // -1e-5, and with both at y 0 no vertical speed arises.
        assertEquals(1e-5f, planets[0].vx, 1e-7f);
        assertEquals(-1e-5f, planets[1].vx, 1e-7f);
        assertEquals(0f, planets[0].vy, 1e-9f);
        assertEquals(-0.05f + 1e-5f, planets[0].x, 1e-7f);
        assertEquals(0.05f - 1e-5f, planets[1].x, 1e-7f);
        assertEquals(-0.995f, planets[2].x, 1e-4f);
        // All three planets are still counted as active after the step.
        assertEquals(3, field(game, "activeCount"));
    }

    /** 100 planets 0.15 apart (none touching), the physics step done by this thread alone or with a worker. */
    private static Particle[] step(Executor executor) throws Exception {
        Graviroids game = new Graviroids();
        Bullet[] cells = (Bullet[]) field(game, "bullets");
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new Bullet(game);
        }
        Particle[] planets = (Particle[]) field(game, "particles");
        for (int i = 0; i < 100; i++) {
            // Ten per row and column, from -0.7 to 0.65 in steps of 0.15; planet 23, for one, sits
            // at (-0.25, -0.4).
            planets[i] = planet(game, -0.7f + 0.15f * (i % 10), -0.7f + 0.15f * (i / 10), 0f);
        }
        setField(game, "particleCount", 100);
        // The two runs differ only here: no executor means no workers, otherwise one worker with
        // the given executor.
        setField(game, "maxWorkers", executor == null ? 0 : 1);
        setField(game, "workers", new Effect[] {new Effect(game)});
        setField(game, "executor", executor);
        Method step = Graviroids.class.getDeclaredMethod("updatePhysics");
        step.setAccessible(true);
        step.invoke(game);
        return planets;
    }

    /** A worker that starts its task a little later gives the same step as this thread alone. */
    @Test
    public void aWorkersGravityIsInTheStep() throws Exception {
        Particle[] alone = step(null);
        // Each task runs on a new thread after 100 ms, so the results below match only if the step
        // takes in the worker's part despite that delay.
        Particle[] withWorker = step(new Executor() {
            public void execute(final Runnable task) {
                new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                        task.run();
                    }
                }.start();
            }
        });
        for (int i = 0; i < 100; i++) {
            // vx is compared within 1e-12 and x within 1e-9, so splitting the work may change the
            // results by rounding at most.
            assertEquals("planet " + i, alone[i].vx, withWorker[i].vx, 1e-12f);
            assertEquals("planet " + i, alone[i].x, withWorker[i].x, 1e-9f);
        }
    }
}
