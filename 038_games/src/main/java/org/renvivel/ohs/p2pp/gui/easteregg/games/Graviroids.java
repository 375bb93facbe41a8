package org.renvivel.ohs.p2pp.gui.easteregg.games;

import java.awt.Canvas;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.JApplet;

/**
 * Applet that takes its own keyboard and mouse input and is the Runnable for the thread started in
 * init().
 */
public final class Graviroids extends JApplet implements KeyListener, MouseListener, MouseMotionListener, Runnable {
    private BufferStrategy bufferStrategy;
    private Canvas canvas;
    public boolean running = false;
    private boolean paused = false;
    private boolean active = true;
    private float offsetX = 0;
    private float offsetY = 0;
    private int level2 = 1;

    private Effect[] workers;
    private Executor executor;
    private SoundEngine audio;
    private Thread gameThread;

    private int screen = 0;
    private int menuChoice = 0;
    private int frameCount2 = 0;
    private BufferedImage backBuffer;
    private int[] pixels;
    private int[] scratchPixels;
    /**
     * A fixed seed gives the same random sequence on every run.
     */
    private Random random = new Random(1234);

    private float[] edgeX2 = { 0, 0, 0, 0 };
    private float[] edgeY2 = { 0, 0, 0, 0 };
    private float[] edgeSpeed = { 0, 0, 0, 0 };
    private float[] menuAnimW = { 0, 0, 0, 0 };
    private float[] exitItemBounds = { 0, 0, 0, 0 };
    private float[] helpButtonGlow = { 0, 0, 0, 0 };
    private float[] level2Bounds = { 0, 0, 0, 0 };
    private float[] level3Bounds = { 0, 0, 0, 0 };
    private float[] level4Bounds = { 0, 0, 0, 0 };
    private float[] pointerA = { 0, 0, 0, 0 };
    private float[] backBounds = { 0, 0, 0, 0 };

    private float scrollX = 0;
    private float scrollY = 0;
    private float zoom = 0;
    private int keyLeft = 0;
    private int phase = 0;
    private int energy = 0;
    private int countdown = 0;
    private int level = 0;
    private int keyPause = 0;
    private float ammoRatio = 1;
    private float healthRatio = 1;
    private float damage = 0;
    private int lives = 9;
    private float boostFlash = 0;
    private float accelX = 0;
    private float accelY = 0;
    private float spin = 0;
    private float zoom2 = 1;
    private int alarm = 0;
    private int idleTimer = 0;
    private int ammoDepletedTimer = 0;
    private int frameCount = 0;
    private int frame = 0;
    private float shieldLevel = 0;
    private int particleCount = 0;
    private int activeCount = 0;
    private Particle[] particles = new Particle[1024];
    private Bullet[] bullets = new Bullet[64];
    private Ship ship = new Ship(this);
    private Obstacle[] enemies = new Obstacle[48];
    private int obstacleCount = 0;
    private Obstacle[] bullets2 = new Obstacle[256];
    private int particleIndex = 0;
    private float[] particlePositions = new float[3072];
    private byte[] particleColors = new byte[3072];
    private int[] gradientTable = new int[1024];
    private float[] matrix = new float[20];
    private Sprite[] enemies2 = new Sprite[4];
    private int playerCount = 0;
    private boolean drawWalls = false;
    private boolean drawGrid = false;
    private boolean drawStars = false;
    private boolean chargingShot = false;
    private boolean musicOn = false;
    private boolean enterHeld = false;
    private boolean firePrev = false;
    private boolean fireHeld = false;
    private boolean thrustHeld = false;
    private boolean dirty = false;
    private boolean clicked = false;
    private float[] chargeSound;
    private float[] bounceSound;
    private float[] hitSound;
    private float[] deathSound;
    private float[] edgeX;
    private float[] edgeY;
    private float[] clickSound;
    private float[] colorBuffer;
    private float[] lightBuffer;

    private boolean audioPauseRequest = false;
    private int frameIndex = 0;
    private int lastBounceFrame = 0;

    private boolean dragging = false;
    private int mouseX = 0;
    private int mouseY = 0;
    private int clickCount = 0;

    private int brightness = 256;
    private boolean pixelSnap = false;

    private int hudPage = 0;
    private boolean highlightText = false;

    private float intensity = 0;

    private boolean clipActive = false;
    private float clipLeft = 0;
    private float clipTop = 0;
    private float clipRight = 0;
    private float clipBottom = 0;

    private byte[][] glyphStrokes;
    private float glyphScaleX;
    private float glyphScaleY;
    private float charAdvance;
    private float penX;
    private float penY;
    private int lineIntensity;
    private int colorRed;
    private int colorGreen;
    private int colorBlue;
    private float fadeIn;

    private static float depthOffset = 0.015f;

    private int textColumn;
    private int textRow;

    /**
     * Builds the 36-entry glyph stroke table and sets the defaults for the text drawing state.
     */
    public Graviroids() {
        // stroke data for the 36 vector glyphs
        byte[][] strokes = new byte[36][];

        strokes[0] = new byte[] { -64, -64, -64, 64, 64, 64, 64, -64, -128, -128, -64, 0, 64, 0 };
        strokes[1] = new byte[] { -64, 0, 64, 0, 64, -64, -64, -64, -64, 64, 32, 64, 32, 0 };
        strokes[2] = new byte[] { 64, -64, -64, -64, -64, 64, 64, 64 };
        strokes[3] = new byte[] { -64, -64, -64, 64, 32, 64, 64, 32, 64, -32, 32, -64, -64, -64 };
        strokes[4] = new byte[] { 64, -64, -64, -64, -64, 64, 64, 64, -128, -128, -64, 0, 32, 0 };
        strokes[5] = new byte[] { -64, -64, -64, 64, 64, 64, -128, -128, -64, 0, 32, 0 };
        strokes[6] = new byte[] { 64, 0, 64, -64, -64, -64, -64, 64, 64, 64 };
        strokes[7] = new byte[] { -64, -64, -64, 64, -128, -128, 64, -64, 64, 64, -128, -128, -64, 0, 64, 0 };
        strokes[8] = new byte[] { -64, -64, 64, -64, -128, -128, -64, 64, 64, 64, -128, -128, 0, -64, 0, 64 };
        strokes[9] = new byte[] { -64, -32, -64, -64, 32, -64, 32, 64, -128, -128, -32, 64, 64, 64 };
        strokes[10] = new byte[] { -64, -64, -64, 64, -128, -128, -64, 0, 64, 64, -128, -128, 0, 32, 64, -64 };
        strokes[11] = new byte[] { -64, 64, -64, -64, 64, -64 };
        strokes[12] = new byte[] { -64, -64, -64, 64, 0, 0, 64, 64, 64, -64 };
        strokes[13] = new byte[] { -64, -64, -64, 64, 64, -64, 64, 64 };
        strokes[14] = new byte[] { -64, -64, -64, 64, 64, 64, 64, -64, -64, -64 };
        strokes[15] = new byte[] { -64, -64, -64, 64, 64, 64, 64, 0, -64, 0 };
        strokes[16] = new byte[] { -64, -64, -64, 64, 64, 64, 64, -64, -64, -64, -128, -128, 16, -32, -16, -96 };
        strokes[17] = new byte[] { -64, -64, -64, 64, 64, 64, 64, 0, -64, 0, -128, -128, 0, 0, 64, -64 };
        strokes[18] = new byte[] { -64, -64, 64, -64, 64, 0, -64, 0, -64, 64, 64, 64 };
        strokes[19] = new byte[] { -64, 64, 64, 64, -128, -128, 0, 64, 0, -64 };
        strokes[20] = new byte[] { -64, 64, -64, -64, 64, -64, 64, 64 };
        strokes[21] = new byte[] { -64, 64, 0, -64, 64, 64 };
        strokes[22] = new byte[] { -64, 64, -64, -64, 0, 0, 64, -64, 64, 64 };
        strokes[23] = new byte[] { -64, -64, 64, 64, -128, -128, -64, 64, 64, -64 };
        strokes[24] = new byte[] { -64, -64, 64, 64, -128, -128, 0, 0, -64, 64 };
        strokes[25] = new byte[] { -64, 64, 64, 64, -64, -64, 64, -64 };
        strokes[26] = new byte[] { -64, -64, -64, 64, 64, 64, 64, -64, -64, -64 };
        strokes[27] = new byte[] { -64, -64, 64, -64, -128, -128, 0, -64, 0, 64, -64, 64 };
        strokes[28] = new byte[] { 64, -64, -64, -64, -64, 0, 64, 0, 64, 64, -64, 64 };
        strokes[29] = new byte[] { -64, -64, 64, -64, 64, 64, -64, 64, -128, -128, 64, 0, -32, 0 };
        strokes[30] = new byte[] { 0, -64, 0, 32, -128, -128, -64, 64, -64, 0, 64, 0 };
        strokes[31] = new byte[] { -64, -64, 64, -64, 64, 0, -64, 0, -64, 64, 64, 64 };
        strokes[32] = new byte[] { -64, 0, 64, 0, 64, -64, -64, -64, -64, 64, 64, 64 };
        strokes[33] = new byte[] { -64, 64, 64, 64, 64, -64 };
        strokes[34] = new byte[] { -64, -64, -64, 64, 64, 64, 64, -64, -64, -64, -128, -128, -64, 0, 64, 0 };
        strokes[35] = new byte[] { 64, -64, 64, 64, -64, 64, -64, 0, 64, 0 };

        glyphStrokes = strokes;
        glyphScaleX = 0.0001296997F;
        glyphScaleY = 0.000234375F;
        charAdvance = 0.0234375F;
        penX = 0.0F;
        penY = 0.0F;
        lineIntensity = 256;
        colorRed = 255;
        colorGreen = 255;
        colorBlue = 255;
        fadeIn = 0.01F;
        textColumn = 0;
        textRow = 0;
    }

    /**
     * The applet container calls this once, before the applet is started.
     */
    @Override
    public final void init() {
        // The thread is created here but only started after setupGame(), so it never runs against
        // a game that is not yet set up.
        Thread thread = new Thread(this);
        canvas = new Canvas();
        // System paint requests are ignored, so drawing is left to the applet's own loop rather
        // than AWT repaint calls.
        setIgnoreRepaint(true);

        // One core is left free and the worker count is capped at 7. For example, 4 cores give 3
        // workers, 16 cores give 7, and a single core gives 0.
        level2 = Runtime.getRuntime().availableProcessors() - 1;
        if (level2 > 7) level2 = 7;
        // Each worker Effect gets its own slot, so the pool size and workers.length are always
        // equal.
        if (level2 > 0) {
            executor = Executors.newFixedThreadPool(level2);
            workers = new Effect[level2];
            for (int threadId = 0; threadId < level2; threadId++) {
                workers[threadId] = new Effect(this);
            }
        } else {
            // With no spare core there is no pool, and executor and workers stay null. Any code
            // that hands work to them must handle that case.
            executor = null;
            workers = null;
        }

        audio = new SoundEngine(this);
        // initialize() reports whether sound can be used. The game is set up and started either
        // way.
        boolean soundReady = audio.initialize();

        setupGame();
        thread.start();

        // The audio thread only exists when sound initialised. Otherwise gameThread stays null.
        if (soundReady) {
            gameThread = new Thread(audio);
            gameThread.start();
        }
    }

    @Override
    public final void destroy() {
        running = true;
        super.destroy();
    }
}
