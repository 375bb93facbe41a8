package org.renvivel.ohs.p2pp.gui.easteregg.games;

import java.awt.Canvas;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.util.Random;
import java.util.concurrent.Executor;

import javax.swing.JApplet;

public final class Graviroids extends JApplet implements KeyListener, MouseListener, MouseMotionListener, Runnable {

    private BufferStrategy bufferStrategy;
    private Canvas canvas;

    public boolean running = false;
    private boolean paused = false;
    private boolean active = true;
    private float offsetX = 0;
    private float offsetY = 0;
    private int level2 = 1; // upper bound on the number of gravity workers
    private Effect[] workers;
    private Executor executor;
    private Thread gameThread;
    private int screen = 0;// menu screen shown, 0 for none
    private int menuChoice = 0;// Menu item selected
    private int frameCount2 = 0;
    /**
     * The back buffer
     */
    private BufferedImage backBuffer;
    /**
     * Directly accessed pixels of the back buffer
     */
    private int[] pixels;
    /**
     * Random generator
     */
    private Random random = new java.util.Random(1234);
    /**
     * Bounds of the highlighted menu item
     */
    private float[] pointerA = new float[]{0, 0, 0, 0};
    private float[] backBounds = new float[]{0, 0, 0, 0};// Bounds of 'return' menu item
    private float zoom = 0;// fade level scaling the alpha while below 1
    private int phase = 0;// intro phase
    private int energy = 0;// scales the drawn particle shapes, full size from 10 on
    private int frameCount = 0;// frame counter
    private int particleCount = 0;// Number of used particles
    private int activeCount = 0;

    private Particle[] particles = new Particle[1024];// particle pool
    private Bullet[] bullets = new Bullet[64];// 8 x 8 grid of cells for gravity and collision lookup
    private int mouseX = 0, mouseY = 0;// Mouse coordinates
    private boolean pixelSnap = false;// set while the menu is drawn
    private float intensity = 0;// fades the particles out in intro phase 3

    private void drawMenu() {
        if (screen == 0) {
            return;
        }
        // Zoom is forced to 1 so the menu is drawn unfaded; the caller's value is restored at the
        // end.
        this.initShadeConstants();
        float softFade = this.zoom;
        this.zoom = 1;
        this.pixelSnap = true;
        // Corners of the menu frame in normalized coordinates
        float minX = -0.5f;
        float maxX = 0.5f;
        float minY = -0.25f;
        float maxY = 0.25f;
        // Darken the back buffer behind the menu
        for (int y = 192; y <= 320; y++) {
            for (int x = 128; x <= 384; x++) {
                int value;
                // The pixel index (y << 9) + x assumes rows 512 pixels wide. The loops cover rows
                // 192 to 320 and columns 128 to 384 inclusive.
                int targetPixel = this.pixels[(y << 9) + x];
                // Shifting right by 3 divides every channel by 8. The mask clears the top three
                // bits of each channel, which the shift filled from the channel above. Example:
                // 0x00FF8040 gives 0x001F1008.
                value = (targetPixel >> 3) & ~0xe0e0e0;
                this.pixels[(y << 9) + x] = value;
            }
        }
        this.drawShadedLine(256, 200, 230, 255, minX, maxY, minX, minY);
        this.drawShadedLine(256, 200, 230, 255, minX, minY, maxX, minY);
        this.drawShadedLine(256, 200, 230, 255, maxX, minY, maxX, maxY);
        this.drawShadedLine(256, 200, 230, 255, maxX, maxY, minX, maxY);
        this.frameCount2++;
        switch (this.screen) {
            case 1: {// Instructions
                this.setLineColor(256, 200, 230, 255);// white
                this.setPen(-0.4f, 0.171f);// [label]
                this.drawText("Use the Keyboard to Play graviroids");
                // Text
                float textX = -0.347f;
                float textY = 0.148f;
                this.setLineColor(256, 150, 150, 150);// Gray
                this.setPen(textX, textY += -0.08f);
                this.drawText(" Arrow Keys      ");
                this.setLineColor(256, 150, 200, 250);// light-blue
                this.drawText("Control Ship");
                this.setPen(textX, textY += -0.08f);
                this.setLineColor(256, 150, 150, 150);// Gray
                this.drawText("      Space      ");
                this.setLineColor(256, 150, 200, 250);// light-blue
                this.drawText("Fire");
                this.setPen(textX, textY + -0.08f);
                this.setLineColor(256, 150, 150, 150);// Gray
                this.drawText("          P      ");
                this.setLineColor(256, 150, 200, 250);// light-blue
                this.drawText("Pause");
                this.setLineColor(256, 150, 150, 150);// Gray
                // Menu choice, pulsing highlight
                int pulse = (int) ((Math.sin(this.frameCount2 * 0.2f) * 0.25 + 0.75) * 256.0);
                // The shift binds after the addition, and 38400 is 150 * 256, so each channel is
                // 150 plus a pulsing share. Red runs 160..170, green 185..220, blue 202..255.
                int red = 38400 + pulse * 20 >> 8;
                int green = 38400 + pulse * 70 >> 8;
                int blue = 38400 + pulse * 105 >> 8;
                // The hit test uses the bounds that getClip stored on an earlier frame, so on the
                // first frame it tests against all zeros.
                if (isInsideClip(this.pointerA, this.mouseX, this.mouseY)) {
                    this.setLineColor(256, red, green, blue);
                } else {
                    this.setLineColor(256, 150, 200, 250);// light-blue
                }
                this.setPen(-0.269f, -0.195f);
                this.resetClip();
                this.drawText("return to to graviroids");
                this.getClip(this.pointerA);// remember the bounds of the menu item
                break;
            }
            case 2: {// Find More Games
                this.setLineColor(256, 200, 230, 255);// white
                this.setPen(-0.164f, 0.14f);// [label]
                this.drawText("Find More Games");
                // Menu choice, pulsing highlight
                int pulse = (int) ((Math.sin(this.frameCount2 * 0.2f) * 0.25 + 0.75) * 256.0);
                int red = 38400 + pulse * 20 >> 8;
                int green = 38400 + pulse * 70 >> 8;
                int blue = 38400 + pulse * 105 >> 8;
                if (this.menuChoice == 0) {
                    this.setLineColor(256, red, green, blue);
                } else {
                    this.setLineColor(256, 150, 150, 150);// Gray
                }
                this.setPen(-0.269f, 0.02f);
                this.resetClip();
                this.drawText("at www.arcadehub.example");
                this.getClip(this.pointerA);// remember the bounds of the menu item
                if (this.menuChoice == 1) {
                    this.setLineColor(256, red, green, blue);
                } else {
                    this.setLineColor(256, 150, 150, 150);// Gray
                }
                this.setPen(-0.281f, -0.077f);
                this.resetClip();
                this.drawText("or return to to graviroids");
                this.getClip(this.backBounds);// remember the bounds of the menu item
                break;
            }
            case 3:// Graviroids Paused
                this.setLineColor(256, 200, 230, 255);// white
                this.setPen(-0.398f, 0.0f);// [label]
                this.drawText("Graviroids Paused: Click To Continue");
                break;
            default:
                break;
        }// switch(this.screen)
        this.pixelSnap = false;
        this.zoom = softFade;
    }

    private static float length(float dx, float dy) {
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Generates a random color value with the format 0RGB
     *
     * @return Generates a random color value with the format 0RGB
     */
    final int nextColor() {
        // Keeps the low 24 bits, so the top byte is always zero. The seed 1234 gives the same
        // sequence on every run.
        return this.random.nextInt() & 0x00ffffff;
    }

    private void drawParticles() {
        // An alpha of 256 is fully opaque.
        int i1 = 256;// Alpha in [0,256]
        float size;
        if (this.zoom < 1) {
            i1 = (int) (256 * this.zoom);
        }
        // In intro phase 3 the particles fade out with growing intensity
        if (this.phase == 3) {
            // Intensity 0 keeps the full alpha. Intensity 1 gives 1/3, turning 256 into 85.
            float f = 1 / (1 + this.intensity * 2);
            i1 = (int) (i1 * f);
        }
        // Example: energy 5 draws the shapes at half size.
        if ((size = (float) this.energy / 10) > 1) {
            size = 1;
        }
        for (int i2 = 0; i2 < this.particleCount; i2++) {
            Particle particle;
            if ((particle = this.particles[i2]) == null || particle.life <= 0) {
                continue;
            }
            // Particles are drawn evenly spaced on an ellipse by index, turning 0.005 rad per
            // frame. Their x and y are not used here.
            float angle = (float) i2 / this.particleCount * 6.2831855f + this.frameCount * 0.005f;
            float x = (float) Math.cos(angle) * 0.2f + -86f / 256f;
            float y = (float) Math.sin(angle) * 0.1f + -43f / 256f;
            // x,y center of polygon
            for (int i3 = 0; i3 < particle.pointCount - 1; i3++) {
                drawShadedLine(i1, 95, 36, 12, x + size * particle.points[i3 << 1], y + size * particle.points[(i3 << 1) + 1], x + size * particle.points[i3 + 1 << 1],
                        y + size * particle.points[(i3 + 1 << 1) + 1]);
            }
            // Closes the polygon from the first point back to the last.
            drawShadedLine(i1, 95, 36, 12, x + size * particle.points[0], y + size * particle.points[1], x + size * particle.points[particle.pointCount - 1 << 1],
                    y + size * particle.points[(particle.pointCount - 1 << 1) + 1]);
        }
    }

    final void applyGravity(int start, int end) {
        Bullet bullet;
        Particle particle, particleB;
        float x, y, r, dx, dy, d, d2, f;

        // Writes only vx and vy of particles in [start, end), so separate ranges never write the
        // same particle. particles[i] must be non-null here.
        for (int i = start; i < end; i++) {
            if ((particle = this.particles[i]).life <= 0) {
                continue;// Skip inactive particles
            }
            x = particle.x;
            y = particle.y;
            r = particle.radius;
            float ax = 0;
            float ay = 0;
            for (int ny = 0; ny < 8; ny++) {
                float cellY = (ny + 0.5f) * 0.25f - 1;
                for (int nx = 0; nx < 8; nx++) {
                    if ((bullet = this.bullets[(ny << 3) + nx]).head == null) {
                        continue;// Cell empty
                    }
                    float cellX = (nx + 0.5f) * 0.25f - 1;
                    // Wrap the distance around the edges (modulo 2)
                    dx = cellX - x;
                    dy = cellY - y;
                    // Takes the nearest periodic image on a field 2 units wide.
                    if (dx > 1) {
                        dx -= 2;
                    } else if (dx < -1) {
                        dx += 2;
                    }
                    if (dy > 1) {
                        dy -= 2;
                    } else if (dy < -1) {
                        dy += 2;
                    }
                    d2 = dx * dx + dy * dy;
                    // For a cell center more than 0.5 away, the whole cell acts as one mass at its
                    // center of mass.
                    if (d2 > 0.25f) {
                        // Distant cell: use its center of mass only
                        dx = bullet.centerX - x;
                        dy = bullet.centerY - y;
                        if (dx > 1) {
                            dx -= 2;
                        } else if (dx < -1) {
                            dx += 2;
                        }
                        if (dy > 1) {
                            dy -= 2;
                        } else if (dy < -1) {
                            dy += 2;
                        }
                        d = length(dx, dy);
                        // Very close sources are skipped to avoid dividing by a near-zero cube.
                        if (d > 1.e-3f) {
                            // Dividing by d cubed turns dx into a pull of magnitude 1e-3 * mass /
                            // d^2.
                            f = 1.e-3f / (d * d * d) * bullet.mass;
                            ax += dx * f;
                            ay += dy * f;
                        }
                        continue;
                    }
                    // Nearby cell: pull of each particle in it
                    for (particleB = bullet.head; particleB != null; particleB = particleB.next) {
                        if (particleB.life <= 0 || particleB == particle) {
                            continue;
                        }
                        dx = particleB.x - x;
                        dy = particleB.y - y;
                        if (dx > 1) {
                            dx -= 2;
                        } else if (dx < -1) {
                            dx += 2;
                        }
                        if (dy > 1) {
                            dy -= 2;
                        } else if (dy < -1) {
                            dy += 2;
                        }
                        d = length(dx, dy);
                        if (d > 1.e-3f) {
                            // Closer than the touching distance counts as touching
                            float minDistance = r + particleB.radius;
                            float clamped = d;
                            if (d < minDistance) {
                                clamped = minDistance;
                            }
                            f = 1.e-3f / (d * clamped * clamped) * particleB.mass;
                            ax += dx * f;
                            ay += dy * f;
                        }
                    }// for
                }// for(nx)
            }// for(ny)
            particle.vx += ax;// Update velocity
            particle.vy += ay;
        }// for(int i...)

    }

    /**
     * Collision solver
     *
     * @param iteration
     */
    final void resolveCollisions(int iteration) {
        Particle particle, particleB;
        float dx, dy, r, d, d2, f, dvx, dvy, dvn, jx, jy, minMass, push;
        int idx;
        int x0, y0, x1, x2, y1, y2;
        for (int i1 = 0; i1 < this.particleCount; i1++) {
            // Each pass starts a third of the way further along, and odd passes run backwards, so
            // no particle is always resolved first. Example with 9 particles: on pass 1, i1 = 0
            // visits index 5.
            idx = (i1 + iteration * (this.particleCount / 3)) % this.particleCount;
            if ((iteration & 1) != 0) {
                idx = this.particleCount - idx - 1;
            }
            if ((particle = this.particles[idx]).life <= 0) {
                continue;
            }
            // Maps [-1, 1] onto cells 0..7. The & 7 wraps x = 1 (cell 8) to cell 0, and wraps
            // negative cells to 7.
            x0 = (int) ((particle.x * 0.5f + 0.5f) * 8) & 7;
            y0 = (int) ((particle.y * 0.5f + 0.5f) * 8) & 7;
            x1 = x0 - 1;
            x2 = x0 + 1;
            y1 = y0 - 1;
            y2 = y0 + 1;
            // Scans the 3 x 3 block of cells around the particle, wrapping across the edges. x0
            // and y0 are reused as loop counters.
            for (y0 = y1; y0 <= y2; y0++) {
                int row = ((y0 & 7) << 3);
                for (x0 = x1; x0 <= x2; x0++) {
                    idx = row + (x0 & 7);
                    if (this.bullets[idx].head == null) {
                        continue;
                    }
                    for (particleB = this.bullets[idx].head; particleB != null; particleB = particleB.next) {
                        // The particle itself meets this test, but it is dropped below because its
                        // d2 is 0.
                        if (particleB.life > 0 || particleB.age < particle.age) {
                            dx = particleB.x - particle.x;
                            dy = particleB.y - particle.y;
                            if (dx > 1) {
                                dx -= 2;
                            } else if (dx < -1) {
                                dx += 2;
                            }
                            if (dy > 1) {
                                dy -= 2;
                            } else if (dy < -1) {
                                dy += 2;
                            }
                            d2 = dx * dx + dy * dy;
                            r = particle.radius + particleB.radius;
                            // The lower bound skips coincident pairs, whose normal would divide by
                            // zero. It also skips the particle itself.
                            if (d2 < r * r && d2 > 1.e-5f) {
                                // Normalize dx,dy
                                d = (float) Math.sqrt(d2);
                                f = 1 / d;
                                dx *= f;
                                dy *= f;
                                // Approaching speed along the normal
                                dvx = particle.vx - particleB.vx;
                                dvy = particle.vy - particleB.vy;
                                dvn = dvx * dx + dvy * dy;
                                // A separating pair gets no bounce, but the overlap push below
                                // still applies.
                                if (dvn < 0) {
                                    dvn = 0;
                                }
                                // This is the reduced mass m1 * m2 / (m1 + m2) of the pair.
                                dvn *= particle.mass * particleB.mass / (particle.mass + particleB.mass);
                                // The factor 1.5 is (1 + e) with a restitution e of 0.5.
                                dvn *= 1.5f;
                                jx = dx * dvn;
                                jy = dy * dvn;
                                // Push overlapping particles apart, limited by the smaller mass
                                minMass = particle.mass < particleB.mass ? particle.mass : particleB.mass;
                                // The push grows with overlap until it reaches minMass * 5e-05,
                                // which happens at an overlap of 0.002.
                                if ((push = (r - d) * minMass * 0.025f) > minMass * 5e-05f) {
                                    push = minMass * 5e-05f;
                                }
                                jx += dx * push;
                                jy += dy * push;
                                // Apply impulse directly to velocity
                                particle.vx -= jx * particle.invMass;
                                particle.vy -= jy * particle.invMass;
                                particleB.vx += jx * particleB.invMass;
                                particleB.vy += jy * particleB.invMass;
                            }// if
                        }// if
                    }// for(linked list)
                }// for
            }// for
        }// for

    }

    /**
     * Update the physics
     */
    private void updatePhysics() {
        int i1, i2, i3;
        Particle particle;
        Bullet bullet;
        int ix, iy;
        // 0. Reset cells
        this.activeCount = 0;
        // The cells are rebuilt from scratch every step.
        for (i3 = 0; i3 < 8 * 8; i3++) {
            this.bullets[i3].head = null;
            this.bullets[i3].centerX = 0;
            this.bullets[i3].centerY = 0;
            this.bullets[i3].mass = 0;
        }// for
        // 1. Build neighborhood table from the active particles and count them
        for (i1 = 0; i1 < this.particleCount; i1++) {
            if ((particle = this.particles[i1]).life <= 0) {
                continue;
            }
            this.activeCount++;
            // Insert into one-way linked list
            ix = (int) ((particle.x * 0.5f + 0.5f) * 8) & 7;
            iy = (int) ((particle.y * 0.5f + 0.5f) * 8) & 7;
            bullet = this.bullets[(iy << 3) + ix];
            // Prepending makes each cell's list run in reverse array order.
            particle.next = bullet.head;
            bullet.head = particle;
            // Compute the center of mass
            bullet.centerX += particle.x * particle.mass;
            bullet.centerY += particle.y * particle.mass;
            bullet.mass += particle.mass;
        }
        for (i1 = 0; i1 < 8 * 8; i1++) {
            // An empty cell has mass 0; it is skipped and its center stays at 0.
            if (this.bullets[i1].mass > 0) {
                float f = 1 / this.bullets[i1].mass;
                this.bullets[i1].centerX *= f;
                this.bullets[i1].centerY *= f;
            }
        }
        // 2. Apply gravity, one worker per 50 active particles up to the limit
        i3 = this.level2;
        // Example: 120 active particles give 2 workers, capped by level2. workers must hold at
        // least level2 entries.
        if ((i1 = this.activeCount / 50) > i3) {
            i1 = i3;
        }
        // The workers take equal ranges, this thread the rest
        i2 = this.particleCount / (i1 + 1);
        for (i3 = 0; i3 < i1; i3++) {
            this.workers[i3].finished = false;
            this.workers[i3].task = 0;
            this.workers[i3].start = i2 * i3;
            this.workers[i3].end = i2 * (i3 + 1);
            this.executor.execute(this.workers[i3]);
        }// for
        this.applyGravity(i2 * i1, this.particleCount);
        // Collision passes
        for (i2 = 0; i2 < 5; i2++) {
            for (i3 = 0; i3 < i1 && i2 < 4; i3++) {
                i2++;
                this.workers[i3].task = 1;
                this.workers[i3].start = i1 + 1 - i3;

                this.executor.execute(this.workers[i3]);
            }// for(i3)
            this.resolveCollisions(0);
        }// for(i2)
        // 3. Update particle position and life
        for (i2 = 0; i2 < this.particleCount; i2++) {
            if ((particle = this.particles[i2]).life <= 0) {
                continue;
            }
            // Life grows by 4 per step up to 256, so a particle at life 1 reaches full life in 64
            // steps.
            particle.life += 4;
            if (particle.life > 256) {
                particle.life = 256;
            }
            // Positions move after gravity and collisions have changed the velocities.
            particle.x += particle.vx;
            particle.y += particle.vy;
            // Wrap around the edges of [-1,1]
            if (particle.x > 1) {
                particle.x -= 2;
            } else if (particle.x < -1) {
                particle.x += 2;
            }
            if (particle.y > 1) {
                particle.y -= 2;
            } else if (particle.y < -1) {
                particle.y += 2;
            }
        }
    }
}
