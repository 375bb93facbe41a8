package org.renvivel.ohs.p2pp.gui.easteregg.games;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.Executor;

import javax.swing.JApplet;

/**
 * Applet game that renders into a 512x512 int pixel array wrapped by backBuffer. Key and mouse
 * input arrive through listeners registered on canvas in setupGame.
 */
public final class Graviroids extends JApplet implements KeyListener, MouseListener, MouseMotionListener, Runnable {
    private BufferStrategy bufferStrategy;
    private Canvas canvas;
    public boolean running = false;
    private boolean paused = false, active = true;
    private float offsetX = 0.0F, offsetY = 0.0F;
    private Effect[] workers;
    private Executor executor;
    private SoundEngine audio;
    private Thread gameThread;
    private int screen = 0, menuChoice = 0;
    private BufferedImage backBuffer;
    private int[] pixels, scratchPixels;
    private float scrollX = 0.0F, scrollY = 0.0F;
    private int countdown = 0, level = 0, frameCount = 0, particleCount = 0, activeCount = 0;
    private Particle[] particles = new Particle[1024];
    private Bullet[] bullets = new Bullet[64];
    private Ship ship = new Ship(this);
    private Obstacle[] enemies = new Obstacle[48];
    private Obstacle[] bullets2 = new Obstacle[256];
    private float[] particlePositions = new float[3072];
    private byte[] particleColors = new byte[3072];
    private int[] gradientTable = new int[1024];
    private float[] matrix = new float[20];
    private Sprite[] enemies2 = new Sprite[4];
    private boolean drawWalls = false, drawGrid = false, drawStars = false;
    private boolean chargingShot = false, enterHeld = false, thrustHeld = false, dirty = false;
    private float[] chargeSound, bounceSound, hitSound, deathSound, edgeX, edgeY, clickSound, colorBuffer, lightBuffer;

    private void drawEnemies() {
        int shade, hue, sat, lum, brightness;
        float x, y, halfSize;
        for (int i = 0; i < 4; i++) {
            Sprite fighter;
            // A kind of 0 marks an empty slot. spawnWave sets all four slots to 0.
            if ((fighter = enemies2[i]).kind != 0) {
                shade = 256;
                hue = sat = lum = 0;
                x = fighter.x;
                y = fighter.y;
                // Sprites scroll at a quarter of the view scroll, so they sit on a slower parallax
                // layer.
                x -= scrollX * 0.25F;
                y -= scrollY * 0.25F;
                halfSize = 0.03F;
                // Pulses between 6/8 and 8/8 of 255, roughly 191 to 255.
                brightness = (int) (((float) Math.sin(frameCount * 0.2F) + 7.0F) * 0.125F * 255.0F);
                // A positive rotation takes precedence over the frame-based phases. It dims by
                // that factor and grows the size by up to 0.02: rotation 0.5 halves brightness and
                // gives halfSize 0.04.
                if (fighter.rotation > 0.0F) {
                    brightness = (int) (brightness * fighter.rotation);
                    halfSize += (1.0F - fighter.rotation) * 0.02F;
                } else if (fighter.frames < 180) {
                    // blinking while the sprite appears
                    brightness = (int) (((float) Math.sin(frameCount * 0.2F) + 1.0F) * 0.5F * 255.0F);
                    // Fades in over the first 32 frames. At frame 16 brightness is halved.
                    if (fighter.frames < 32)
                        brightness = brightness * fighter.frames >> 5;
                } else if (fighter.frames > 536) {
                    // fading and shrinking at the end of its life
                    if (fighter.frames > 584)
                        brightness = brightness * (600 - fighter.frames) >> 4;
                    // phase runs from 1 at frame 536 down to 0 at frame 600.
                    float phase = (600 - fighter.frames) * 0.015625F;
                    // The first term shrinks the size to 0 as phase reaches 0. The second adds a
                    // bump that peaks at +0.03 when phase is 0.5, at frame 568.
                    halfSize = (float) (halfSize * ((1.0D - Math.cos(phase * 3.1415927F)) * 0.5D));
                    halfSize = (float) (halfSize + (1.0D - Math.cos(phase * 3.1415927F * 2.0F)) * 0.014999999664723873D);
                }
                // Kinds other than 1 to 3 draw only the outline, with shade 256 and hue, sat and
                // lum all 0.
                switch (fighter.kind) {
                    case 1:
                        hue = 64;
                        sat = 150;
                        lum = 32;
                        // For brightness in 0..255 the shift pair leaves the value unchanged. It
                        // keeps the low 24 bits, sign-extended.
                        shade = brightness << 8 >> 8;
                        drawShadedLine(shade, 64, 150, 32, x - halfSize * 0.5F, y, x + halfSize * 0.5F, y);
                        drawShadedLine(shade, 64, 150, 32, x, y - halfSize * 0.5F, x, y + halfSize * 0.5F);
                        break;
                    case 2:
                        hue = 60;
                        sat = 100;
                        lum = 255;
                        shade = brightness << 8 >> 8;
                        drawShadedLine(shade, 60, 100, 255, x - halfSize * 0.5F, y, x + halfSize * 0.5F, y);
                        drawShadedLine(shade, 60, 100, 255, x - halfSize * 0.25F, y + halfSize * 0.5F, x + halfSize * 0.5F, y);
                        drawShadedLine(shade, 60, 100, 255, x - halfSize * 0.25F, y - halfSize * 0.5F, x + halfSize * 0.5F, y);
                        break;
                    case 3:
                        hue = 60;
                        sat = 100;
                        lum = 255;
                        shade = brightness << 8 >> 8;
                        drawShadedLine(shade, 60, 100, 255, x - halfSize * 0.5F, y, x + halfSize * 0.5F, y);
                        drawShadedLine(shade, 60, 100, 255, x - halfSize * 0.55F, y + halfSize * 0.25F, x + halfSize * 0.425F, y + halfSize * 0.5F);
                        drawShadedLine(shade, 60, 100, 255, x - halfSize * 0.55F, y - halfSize * 0.25F, x + halfSize * 0.425F, y - halfSize * 0.5F);
                        break;
                }
                // outline circle from the precomputed unit circle points
                for (int j = 0; j < 9; j++)
                    drawShadedLine(shade, hue, sat, lum, x + halfSize * matrix[j << 1], y + halfSize * matrix[(j << 1) + 1], x + halfSize * matrix[j + 1 << 1], y + halfSize * matrix[(j + 1 << 1) + 1]);
                // Closes the decagon from point 9 (matrix[18], matrix[19]) back to point 0. The
                // loop above only joins points 0 through 9 in sequence.
                drawShadedLine(shade, hue, sat, lum, x + halfSize * matrix[0], y + halfSize * matrix[1], x + halfSize * matrix[18], y + halfSize * matrix[19]);
            }
        }
    }

    private void resetSparks() {
        // Needs setupGame to have filled both arrays. The bounds equal the array lengths.
        for (int i = 0; i < 48; i++)
            enemies[i].hits = 0;
        for (int i = 0; i < 256; i++)
            bullets2[i].hits = 0;
    }

    private void initParticles() {
        particleCount = 7;
        activeCount = particleCount;
        for (int i = 0; i < particleCount; i++) {
            // For nextColor() values below 2^24, spread lies in [0.0125, 0.0225).
            float spread = 0.0125F + nextColor() / 1.6777216E7F * 0.01F, angle;
            Particle particle;
            (particle = particles[i]).index = i;
            particle.vx = particle.vy = particle.ax = particle.ay = 0.0F;
            for (int j = 0; j < 8; j++) {
                angle = 6.2831855F * j / 8.0F;
                particle.points[j << 1] = (float) Math.sin(angle) * spread + (-1.0F + 2.0F * nextColor() / 1.6777216E7F) * 0.005F;
                particle.points[(j << 1) + 1] = (float) Math.cos(angle) * spread + (-1.0F + 2.0F * nextColor() / 1.6777216E7F) * 0.005F;
            }
            particle.pointCount = 8;
            particle.size = spread;
            // mass stays positive while spread is positive, so invMass stays finite.
            particle.mass = spread * spread * 0.75F;
            particle.invMass = 1.0F / particle.mass;
            particle.shade = 256;
        }
        // Only the first five particles get a diagonal drift. Particles 5 and 6 stay at rest.
        particles[0].vx = particles[0].vy = 0.0F;
        particles[1].vx = particles[1].vy = 0.1F;
        particles[2].vx = particles[2].vy = 0.2F;
        particles[3].vx = particles[3].vy = 0.3F;
        particles[4].vx = particles[4].vy = 0.4F;
    }

    private void spawnWave() {
        // Each wave starts with the ship and view at the origin and all four sprites cleared.
        ship.x = ship.y = ship.dx = ship.dy = 0.0F;
        scrollX = scrollY = 0.0F;
        for (int i = 0; i < 4; i++) {
            Sprite fighter;
            (fighter = enemies2[i]).kind = 0;
        }
        // Count rises by 98 every six levels. Above 512 the excess is compressed toward a ceiling
        // of 1024. Level 30 gives 588, an excess of 76, and 512 + 512*(1 - 0.8^(76/98)) ≈ 593.
        particleCount = 98 * (level / 6 + 1);
        if (particleCount > 512) {
            particleCount -= 512;
            particleCount = 512 + (int) (512.0F * (1.0F - (float) Math.exp((float) Math.log(0.800000011920929D) * particleCount * 0.010204081F)));
        }
        // Rounds down to a multiple of 4, so 593 becomes 592.
        particleCount /= 4;
        particleCount <<= 2;
        // Keeps the count within the 1024-slot particles array.
        if (particleCount > 1024)
            particleCount = 1024;
        activeCount = particleCount;
        for (int j = 0; j < particleCount; j++) {
            float spread = 0.0125F + nextColor() / 1.6777216E7F * 0.01F, angle, speed;
            Particle particle;
            (particle = particles[j]).index = j;
            particle.vx = particle.vy = particle.ax = particle.ay = 0.0F;
            // the wave layout cycles through six patterns
            switch ((level + 4) % 6) {
                case 0:
                    particle.vx = -1.0F + 2.0F * nextColor() / 1.6777216E7F;
                    particle.vy = -1.0F + 2.0F * nextColor() / 1.6777216E7F;
                    if (particle.vx > 0.0F) {
                        // Pushes speed away from zero to a magnitude between 0.3 and 0.685.
                        particle.vx = 0.3F + particle.vx * 0.385F;
                    } else {
                        particle.vx = -0.3F + particle.vx * 0.385F;
                    }
                    particle.ax = 0.0F;
                    // Vertical acceleration is opposite in sign to vx.
                    if (particle.vx > 0.0F) {
                        particle.ay = -0.02F;
                        break;
                    }
                    particle.ay = 0.02F;
                    break;
                case 1:
                    particle.vx = -1.0F + 2.0F * nextColor() / 1.6777216E7F;
                    particle.vy = -1.0F + 2.0F * nextColor() / 1.6777216E7F;
                    particle.ax = (-1.0F + 2.0F * nextColor() / 1.6777216E7F) * 0.005F;
                    particle.ay = (-1.0F + 2.0F * nextColor() / 1.6777216E7F) * 0.005F;
                    break;
                case 2: {
                    angle = 0.0F;
                    speed = 0.0F;
                    boolean flag = false;
                    // The first 79 particles form an inner ring. (j*7 & 5) takes only the values
                    // 0, 1, 4 and 5, giving radii 0.03 to 0.13.
                    if (j < 79) {
                        speed = j / 79.0F * 3.1415927F * 2.0F;
                        angle = 0.03F + (j * 7 & 0x5) * 0.02F;
                        spread = 0.015F;
                        particle.vx = (float) Math.cos(speed) * angle;
                        particle.vy = (float) Math.sin(speed) * angle;
                    } else {
                        int ring = particleCount - 79;
                        speed = (float) j / ring * 3.1415927F * 2.0F;
                        angle = 0.3F;
                        // Splits the outer particles into bands. With 400 particles the ring count
                        // is 321, and 321/49 + 1 = 7 bands, indexed 0 to 6.
                        ring = j % (ring / 49 + 1);
                        // A count of exactly 100 falls through to the 0.055 step.
                        if (activeCount < 100) {
                            angle = 0.4F;
                        } else if (activeCount > 100 && activeCount < 200) {
                            angle += ring * 0.15F;
                        } else {
                            angle += ring * 0.055F;
                        }
                        spread = 0.0135F;
                        if (activeCount < 100) {
                            particle.ax = (float) Math.sin(speed) * 0.0062F;
                            particle.ay = -(float) Math.cos(speed) * 0.0062F;
                        } else if (activeCount < 300) {
                            float orbitSpeed = 0.0F;
                            // Bands above 2 keep orbitSpeed 0 and get no acceleration.
                            if (ring == 0) {
                                orbitSpeed = 0.0072F;
                            } else if (ring == 1) {
                                orbitSpeed = 0.0072F;
                            } else if (ring == 2) {
                                orbitSpeed = 0.0076F;
                            }
                            particle.ax = (float) Math.sin(speed) * orbitSpeed;
                            particle.ay = -(float) Math.cos(speed) * orbitSpeed;
                        } else {
                            particle.ax = (float) Math.sin(speed) * 0.015F / (float) Math.sqrt(Math.sqrt(angle)) * angle;
                            particle.ay = -(float) Math.cos(speed) * 0.015F / (float) Math.sqrt(Math.sqrt(angle)) * angle;
                        }
                        particle.vx = (float) Math.cos(speed) * angle;
                        particle.vy = (float) Math.sin(speed) * angle;
                    }
                    // Shifts the whole formation left after both branches.
                    particle.vx -= 0.75F;
                    break;
                }
                case 3: {
                    float spiral = (float) Math.sqrt(j * 10.0F);
                    if ((j & 0x1) != 0) {
                        angle = spiral * 0.004F;
                        particle.vx = (float) Math.cos(spiral) * angle;
                        particle.vy = (float) Math.sin(spiral) * angle;
                        particle.vx += 0.44F;
                    } else {
                        angle = spiral * 0.004F;
                        particle.vx = (float) Math.cos(spiral) * angle;
                        particle.vy = (float) Math.sin(spiral) * angle;
                        particle.vx -= 0.44F;
                    }
                    // Acceleration is perpendicular to the velocity and is computed before the
                    // shift below. The offset therefore does not feed into it.
                    particle.ax = -particle.vy * 0.00087F * (float) Math.sqrt((float) j);
                    particle.ay = particle.vx * 0.00087F * (float) Math.sqrt((float) j);
                    particle.vy += 0.5F;
                    particle.vx -= 0.5F;
                    break;
                }
                case 4: {
                    float spiral;
                    angle = (spiral = (float) Math.sqrt(j * 5.0F)) * 0.004F;
                    particle.vx = (float) Math.cos(spiral) * angle;
                    particle.vy = (float) Math.sin(spiral) * angle;
                    // j & 3 splits the spiral into four arms offset in four directions.
                    if ((j & 0x3) == 0) {
                        particle.vx += 0.44F;
                    } else if ((j & 0x3) == 1) {
                        particle.vy += 0.44F;
                    } else if ((j & 0x3) == 2) {
                        particle.vx -= 0.44F;
                    } else if ((j & 0x3) == 3) {
                        particle.vy -= 0.44F;
                    }
                    particle.ax = -particle.vy * 0.00087F * (float) Math.sqrt((float) particleCount);
                    particle.ay = particle.vx * 0.00087F * (float) Math.sqrt((float) particleCount);
                    break;
                }
                default:
                    // Dividing by particleCount + 2 leaves a small gap between the last and first
                    // particle.
                    speed = (float) j / (particleCount + 2) * 3.1415927F * 2.0F;
                    angle = 0.4F + nextColor() / 1.6777216E7F * 0.2F;
                    particle.vx = (float) Math.cos(speed) * angle;
                    particle.vy = (float) Math.sin(speed) * angle;
                    // Perpendicular to the velocity with the opposite sign to pattern 4, so the
                    // turn runs the other way.
                    particle.ax = particle.vy * 0.0008F * (float) Math.sqrt((float) particleCount);
                    particle.ay = -particle.vx * 0.0008F * (float) Math.sqrt((float) particleCount);
                    break;
            }
            // Octagon outline, each corner jittered by up to ±0.005.
            for (int corner = 0; corner < 8; corner++) {
                angle = 6.2831855F * corner / 8.0F;
                particle.points[corner << 1] = (float) Math.sin(angle) * spread + (-1.0F + 2.0F * nextColor() / 1.6777216E7F) * 0.005F;
                particle.points[(corner << 1) + 1] = (float) Math.cos(angle) * spread + (-1.0F + 2.0F * nextColor() / 1.6777216E7F) * 0.005F;
            }
            particle.pointCount = 8;
            particle.size = spread;
            particle.mass = spread * spread * 0.75F;
            particle.invMass = 1.0F / particle.mass;
            particle.shade = 256;
        }
        // Incremented after the build, so the next call picks the next pattern and count.
        level++;
    }

    private void setupGame() {
        setBackground(Color.black);
        canvas.addMouseMotionListener(this);
        canvas.addMouseListener(this);
        canvas.addKeyListener(this);
        canvas.setFocusable(true);
        canvas.requestFocus();
        // 24-bit RGB with masks 0xFF0000, 0xFF00 and 0xFF.
        DirectColorModel dcm = new DirectColorModel(24, 16711680, 65280, 255);
        pixels = new int[262144];
        scratchPixels = new int[262144];
        SinglePixelPackedSampleModel sm = new SinglePixelPackedSampleModel(3, 512, 512, new int[]{16711680, 65280, 255});
        // The image wraps the pixels array itself, so writes to pixels show in backBuffer without
        // a copy. 262144 is 512*512.
        DataBufferInt db = new DataBufferInt(pixels, 262144);
        WritableRaster raster = Raster.createWritableRaster(sm, db, new Point(0, 0));
        backBuffer = new BufferedImage(dcm, raster, true, new Hashtable());
        // audio and canvas must already exist when setupGame runs.
        chargeSound = audio.loadSamples("a.sc2");
        bounceSound = audio.loadSamples("b.sc2");
        hitSound = audio.loadSamples("c.sc2");
        deathSound = audio.loadSamples("d.sc2");
        edgeX = audio.loadSamples("e.sc2");
        edgeY = audio.loadSamples("f.sc2");
        clickSound = audio.loadSamples("g.sc2");
        colorBuffer = audio.loadSamples("h.sc2");
        lightBuffer = audio.loadSamples("i.sc2");
        ship.x = ship.y = ship.dx = ship.dy = ship.angle = 0.0F;
        int i;
        // These arrays must be filled before resetSparks, drawEnemies or spawnWave touch them.
        for (i = 0; i < 48; i++)
            enemies[i] = new Obstacle(this);
        for (i = 0; i < 256; i++)
            bullets2[i] = new Obstacle(this);
        for (i = 0; i < 1024; i++) {
            // Star field: x and y in [-1, 1), depth in [0, 1). Colours are scaled by a depth
            // factor from 0.2 to 1.0.
            particlePositions[i * 3] = nextColor() / 1.6777216E7F * 2.0F - 1.0F;
            particlePositions[i * 3 + 1] = nextColor() / 1.6777216E7F * 2.0F - 1.0F;
            particlePositions[i * 3 + 2] = nextColor() / 1.6777216E7F;
            // For nextColor() below 2^24 each channel stays under 110, so the byte cast keeps it
            // positive.
            particleColors[i * 3] = (byte) (int) ((60 + nextColor() / 1677721) * (particlePositions[i * 3 + 2] * 0.8F + 0.2F));
            particleColors[i * 3 + 1] = (byte) (int) ((70 + nextColor() / 1677721) * (particlePositions[i * 3 + 2] * 0.8F + 0.2F));
            particleColors[i * 3 + 2] = (byte) (int) ((100 + nextColor() / 1677721) * (particlePositions[i * 3 + 2] * 0.8F + 0.2F));
        }
        // 32x32 radial falloff used as a glow sprite
        for (i = 0; i < 32; i++) {
            for (int j = 0; j < 32; j++) {
                // 0.06451613 is 2/31. It maps columns and rows 0..31 to -1..1 around the centre
                // 15.5.
                float dx = (j - 15.5F) * 0.06451613F;
                float dy = (i - 15.5F) * 0.06451613F;
                if ((dx = length(dx, dy)) > 1.0F)
                    dx = 1.0F;
                int k;
                // Cosine falloff from 256 at the centre, clamped to 255, down to 0 at distance 1
                // and beyond.
                if ((k = (int) (((float) Math.cos(dx * 3.1415927F) * 0.5F + 0.5F) * 256.0F)) < 0) {
                    k = 0;
                } else if (k > 255) {
                    k = 255;
                }
                // The same grey value is placed in all three channels.
                gradientTable[(i << 5) + j] = k + (k << 8) + (k << 16);
            }
        }
        // Ten unit-circle points 36 degrees apart, with x from sin and y from cos. drawEnemies
        // uses them for its outline.
        for (i = 0; i < 10; i++) {
            float angle = i * 2.0F * 3.1415927F / 10.0F;
            matrix[i << 1] = (float) Math.sin(angle);
            matrix[(i << 1) + 1] = (float) Math.cos(angle);
        }
        for (i = 0; i < 4; i++) {
            Sprite fighter = new Sprite(this);
            enemies2[i] = fighter;
        }
        for (i = 0; i < 64; i++)
            bullets[i] = new Bullet(this);
        for (i = 0; i < 1024; i++)
            particles[i] = new Particle(this);
        Graviroids game = this;
        countdown = 0;
        // Must come after the particles array is filled above, because initParticles dereferences
        // its slots.
        game.initParticles();
    }

    @Override
    public final void keyTyped(KeyEvent e) {
    }

    @Override
    public final void keyPressed(KeyEvent e) {
        // Screen 2 is a two-entry menu. Up and down (key codes 38 and 40) clamp the choice to
        // 0..1, and space or enter (32 and 10) confirms.
        if (screen == 2) {
            int t = menuChoice;
            if (e.getKeyCode() == 38) {
                menuChoice--;
                if (menuChoice < 0)
                    menuChoice = 0;
            } else if (e.getKeyCode() == 40) {
                menuChoice++;
                if (menuChoice > 1)
                    menuChoice = 1;
            } else if (e.getKeyCode() == 32 || e.getKeyCode() == 10) {
                if (menuChoice == 0) {
                    try {
                        URL url = new URL("http://www.arcade-studio.example");
                        audio.playVoice(colorBuffer, 0.05F);
                        // Any failure to build the URL or open it through the applet context is
                        // ignored, and the menu stays as it is.
                        getAppletContext().showDocument(url, "_self");
                    } catch (Exception localException1) {
                    }
                } else if (menuChoice == 1) {
                    screen = 0;
                    audio.playVoice(colorBuffer, 0.05F);
                }
            }
            // Clicks only when the choice moved. Pressing up or down against the clamp stays
            // silent.
            if (t != menuChoice)
                audio.playVoice(clickSound, 0.05F);
        } else {
            // On any other screen, any key returns to screen 0. P (80) toggles pause, and every
            // other key clears it.
            screen = 0;
            if (e.getKeyCode() == 80) {
                paused = !paused;
                audio.playVoice(colorBuffer, 0.05F);
            } else {
                paused = false;
            }
            if (e.getKeyCode() == 38) {
                drawWalls = true;
                thrustHeld = true;
            } else if (e.getKeyCode() == 40) {
                dirty = true;
            } else if (e.getKeyCode() == 37) {
                drawGrid = true;
            } else if (e.getKeyCode() == 39) {
                drawStars = true;
            } else if (e.getKeyCode() == 32) {
                chargingShot = true;
            } else if (e.getKeyCode() == 10) {
                enterHeld = true;
            }
        }
    }

    @Override
    public final void keyReleased(KeyEvent e) {
        // Releasing a key clears only the flag its press set. thrustHeld and dirty are not reset
        // here.
        if (e.getKeyCode() == 38) {
            drawWalls = false;
        } else if (e.getKeyCode() == 40) {
            // releasing the down key changes nothing
        } else if (e.getKeyCode() == 37) {
            drawGrid = false;
        } else if (e.getKeyCode() == 39) {
            drawStars = false;
        } else if (e.getKeyCode() == 32) {
            chargingShot = false;
        } else if (e.getKeyCode() == 10) {
            enterHeld = false;
        }
    }
}
