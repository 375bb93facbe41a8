package org.renvivel.ohs.p2pp.gui.easteregg.games;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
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
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.JApplet;

@SuppressWarnings("serial")
public final class Graviroids extends JApplet implements KeyListener, MouseListener, MouseMotionListener, Runnable {
    /**
     * Minimum milliseconds between loop rounds; run() spins until the clock has moved this far, so
     * 22 ms gives roughly 45 update-and-draw rounds per second, and every per-step rate in the
     * code (fades, speeds, timers) is tied to that pace.
     */
    private static final int GAME_FRAME = 22;
    /** Size of the planet pool. */
    private static final int MAX_PARTICLES = 1024;
    /**
     * Side of the canvas in pixels; the pixel array, the shifts by 9 and the 0x1ff masks elsewhere
     * are written for 512 directly, so this value and those literals have to stay equal.
     */
    private static final int DEFACTO_RES = 512;
    /**
     * Starting size of each star sprite in world units, restored into depthOffset whenever a game
     * starts; at 0.015 a star covers about 0.015 * 256, close to 4 pixels.
     */
    private static final float INIT_Z = 0.015f;
    /**
     * Lives given at the start of a game and again when the lives counter drops below zero after a
     * lost round.
     */
    private static final int MAX_LIVES = 9;
    /**
     * Number of title-menu rows; menuSelection is clamped to 0..MENU_ITEMS-1, and the title
     * drawing also uses multiples of it as energy thresholds, 60 steps to hide the menu and 10 to
     * grow the help headings.
     */
    private static final int MENU_ITEMS = 5;
    /** Values of gameState. */
    private static final int TITLE = 0;
    private static final int PLAYING = 1;
    private static final int STAGE = 2;
    private static final int RESULT = 3;
    /** Size of the pool of shots fired by the ship. */
    private static final int MAX_SHOTS = 48;
    private static final int MAX_PICKUPS = 4; // maximum number of pickups (gifts)
    private static final int MAX_SPARKS = 256; // size of the spark pool

    /**
     * Created in run() on the game thread after the canvas has been added, with two buffers;
     * nothing may draw through it before that.
     */
    private BufferStrategy bufferStrategy;
    private Canvas canvas;
    /**
     * Loop flag read by run() at the top of each round; destroy() sets it and run() sets it again
     * on exit, so it also tells whether the loop has ended.
     */
    public boolean finished = false;
    /**
     * When true the PLAYING branch skips its whole update, freezing physics and timers while
     * drawing continues; keyPressed and the HUD button toggle it, and outside overlay 2 any other
     * key press clears it.
     */
    private boolean paused = false;
    /**
     * Together with dragging, allows mouseDragged to accumulate offsetX and offsetY.
     */
    private boolean active = true;
    /**
     * Drag offsets in world units, where 512 pixels of mouse movement equal the full width of 2; y
     * is subtracted because pixel rows grow downward while world y grows upward.
     */
    private float offsetX = 0;
    private float offsetY = 0;
    /**
     * Number of pool threads, set in init() to the processor count minus one and capped at 7; zero
     * means updatePhysics does all physics on the game thread.
     */
    private int maxWorkers = 1;

    /**
     * One Effect per pool thread; updatePhysics sets each one's finished, task, start and end
     * fields before handing it to executor, then polls finished to wait for it.
     */
    private Effect[] workers;
    private Executor executor;
    private SoundEngine audio;
    private Thread gameThread;

    /**
     * Overlay shown over the game: 0 none, 1 instructions, 2 the more-games choice, 3 paused.
     * While it is non-zero the game state does not advance, and drawMenu draws the framed panel.
     */
    private int screen = 0;
    /**
     * Highlighted row in overlay 2, 0 or 1, moved by the arrow keys or by hovering.
     */
    private int menuChoice = 0;
    /**
     * Counts drawMenu calls; the pulsing highlight colour is driven by its sine.
     */
    private int menuFrameCount = 0;
    private BufferedImage backBuffer;
    /**
     * The 512x512 frame, index (y << 9) + x holding 0xRRGGBB; setupGame wraps this array as
     * backBuffer's raster, so writes here are what gets shown, and Graphics2D fills on backBuffer
     * land here too.
     */
    private int[] pixels;
    /**
     * Second 512x512 buffer that renderFire blurs into; its contents carry over from one frame to
     * the next.
     */
    private int[] scratchPixels;
    /**
     * Fixed seed, so the star field, planet shapes and random wave layouts come out the same on
     * every run.
     */
    private Random random = new Random(1234);

    /**
     * Each bounds array holds {left, top, right, bottom} in world coordinates as collected by
     * getClip after its text was drawn; isInsideClip tests mouse pixels against them. They are
     * refreshed only when their text is drawn, so hit tests use the last drawn extent.
     */
    private float[] soundButtonBounds = { 0, 0, 0, 0 };
    private float[] musicButtonBounds = { 0, 0, 0, 0 };
    private float[] pauseButtonBounds = { 0, 0, 0, 0 };
    private float[] linkButtonBounds = { 0, 0, 0, 0 };
    private float[] playItemBounds = { 0, 0, 0, 0 };
    private float[] helpItemBounds = { 0, 0, 0, 0 };
    private float[] moreGamesItemBounds = { 0, 0, 0, 0 };
    private float[] soundItemBounds = { 0, 0, 0, 0 };
    private float[] musicItemBounds = { 0, 0, 0, 0 };
    private float[] firstItemBounds = { 0, 0, 0, 0 };
    private float[] secondItemBounds = { 0, 0, 0, 0 };

    /**
     * Camera drift, accumulated from the ship's velocity during play and nudged by screen shake;
     * the scene subtracts a quarter of it and the star field shifts by a fifth of it times star
     * depth, giving parallax.
     */
    private float scrollX = 0;
    private float scrollY = 0;
    /**
     * Fade factor from 0 to 1 rather than a geometric scale: setLineColor multiplies line
     * intensity by it, render multiplies planet alpha and HUD colours by it, and renderFire dims
     * the final image by it.
     */
    private float zoom = 0;
    /**
     * One of TITLE, PLAYING, STAGE or RESULT; run() switches on it twice per round, once to update
     * and once to draw.
     */
    private int gameState = 0;
    /**
     * Sub-state whose meaning depends on gameState: on the title 0 is the menu, 1 the fade into a
     * game, 2 the help page, 3 leaving help and 4 the menu after help; in STAGE and RESULT it
     * counts the hold points passed.
     */
    private int phase = 0;
    /**
     * Steps spent on the help page; reset to 0 by startPhaseOne, startPhaseTwo and on reaching
     * phase 4, and used as the grow-in clock for the help drawing.
     */
    private int energy = 0;
    /**
     * Step counter for the title screen, reset by startPhaseThree; the menu accepts input once it
     * passes 70, or 10 after returning from help, and layoutMenuItem staggers the menu rows by it.
     */
    private int countdown = 0;
    private int level = 0;
    private int menuSelection = 0;
    /**
     * Ship health in 0..1; zero starts the death fade. shownHealth trails it by 0.004 per step for
     * the gauge, and damage is the shake and red-flash amount set by collisions, capped at 0.2.
     */
    private float health = 1;
    private float shownHealth = 1;
    private float damage = 0;
    /**
     * Remaining lives; decremented when a RESULT sequence ends, and shown one lower on that result
     * screen so it matches the value after the decrement.
     */
    private int lives = 9;
    /**
     * Death fade, raised 0.005 per step once health is 0, so the RESULT state begins after about
     * 200 steps; above 0.5 it also drives zoom down.
     */
    private float fadeProgress = 0;
    /**
     * boostFlash and accelX are flash amounts set to 0.25 by health and upgrade pickups and
     * decayed in updatePhysics2; renderFire adds them to the green and blue channels.
     */
    private float boostFlash = 0;
    private float accelX = 0;
    private float accelY = 0;
    private float spin = 0;
    private float pickupSpawn = 0; // grows until the next pickup appears
    /**
     * Ammo level in 0..1, drawn as the right gauge; with no upgrade it is spent 0.03 per shot and
     * refills when fire is released.
     */
    private float weaponCharge = 1;
    /**
     * Bit 1 is rapid fire and bit 2 is spread shot, set by pickups; both clear together when the
     * upgraded charge runs out.
     */
    private int weaponUpgrades = 0;
    /**
     * Counts steps spent holding fire with little charge; ammoDepletedTimer is the number of
     * frames left to show the depleted message, counted down by render.
     */
    private int lowChargeFrames = 0;
    private int ammoDepletedTimer = 0;
    /**
     * Animation clock advanced once in the state update (when no overlay is up) and once per drawn
     * frame; sine pulses, sound spacing and the drawParticles rotation read it.
     */
    private int frameCount = 0;
    /**
     * Steps since the current wave began; zoom ramps in over its first 32 and firing stays blocked
     * for its first 30.
     */
    private int frame = 0;
    /**
     * Timeline value: during play it grows 1/60 per step after a wave is cleared; in STAGE and
     * RESULT it grows 1/15 per step through four segments, 0 to 1 wind in, hold at 2, hold at 3, 3
     * to 4 wind out.
     */
    private float transitionProgress = 0;
    /**
     * particleCount is the number of pool slots in use, filled from index 0 by spawnWave;
     * activeCount is how many of those are alive, recounted by updatePhysics and read to detect a
     * cleared wave.
     */
    private int particleCount = 0;
    private int activeCount = 0;
    /**
     * Planet pool, filled with objects in setupGame and reused; life <= 0 marks a dead slot.
     */
    private Particle[] particles = new Particle[MAX_PARTICLES];
    /**
     * 64 cells of an 8x8 grid over the wrapped square, each holding a linked list of its planets,
     * their total mass and centre of mass; rebuilt from scratch by updatePhysics every play step.
     */
    private Bullet[] bullets = new Bullet[64];
    private Ship ship = new Ship(this);
    /**
     * Ring of ship shots; shotIndex is the next slot to overwrite whether or not its shot is still
     * alive, so the oldest shot is replaced when more than MAX_SHOTS are in flight.
     */
    private Obstacle[] shots = new Obstacle[MAX_SHOTS];
    private int shotIndex = 0;
    /**
     * Ring of short-lived line particles for exhaust, smoke and explosions, written through
     * sparkIndex the same way as shots.
     */
    private Obstacle[] sparks = new Obstacle[MAX_SPARKS];
    private int sparkIndex = 0;
    /**
     * Star field: 1024 triplets of x and y in [-1, 1) and depth in [0, 1), with an RGB byte
     * triplet per star in particleColors.
     */
    private float[] particlePositions = new float[3072];
    private byte[] particleColors = new byte[3072];
    /**
     * 32x32 glow sprite, one grey value per texel repeated into all three channels, brightest at
     * the centre.
     */
    private int[] gradientTable = new int[1024];
    /**
     * Ten unit-circle points as x,y pairs; drawPickups joins them into a ten-sided outline.
     */
    private float[] matrix = new float[20];
    /**
     * Four pickup slots; kind 0 marks a free slot, 1 health, 2 rapid fire, 3 spread shot.
     */
    private Sprite[] pickups = new Sprite[MAX_PICKUPS];
    /**
     * Steps left before the next shot may fire; decremented every play step while alive and
     * allowed to go below zero, since only <= 0 is tested.
     */
    private int shotDelay = 0;
    /**
     * Held flags follow key press and release; the WasHeld pair stores the previous round's state
     * so run() can detect a press edge.
     */
    private boolean upHeld = false;
    private boolean leftHeld = false;
    private boolean rightHeld = false;
    private boolean spaceHeld = false;
    private boolean spaceWasHeld = false;
    private boolean enterHeld = false;
    private boolean enterWasHeld = false;
    /**
     * One-round pulses: upPressed, downPressed and clicked are cleared near the end of every
     * focused round, and firePressed is recomputed at its start.
     */
    private boolean firePressed = false;
    private boolean upPressed = false;
    private boolean downPressed = false;
    private boolean clicked = false;
    /**
     * Sample buffers loaded by setupGame and played through audio.playVoice with a per-call
     * volume.
     */
    private float[] chargeSound;
    private float[] bounceSound;
    private float[] hitSound;
    private float[] deathSound;
    private float[] introSound;
    private float[] transitionSound;
    private float[] clickSound;
    private float[] selectSound;
    private float[] pickupSound;

    /**
     * Set true by updatePhysics2 while thrust is applied and cleared at the start of each focused
     * round; run() passes it to audio.setTensionOn.
     */
    private boolean thrusting = false;
    /**
     * frameCount value at the last hit sound; lastBounceFrame does the same for bounce sounds, and
     * both space those sounds out.
     */
    private int frameIndex = 0;
    private int lastBounceFrame = 0;

    /**
     * Set by mousePressed; with active it lets mouseDragged add mouse movement to the offsets.
     */
    private boolean dragging = false;
    private int mouseX = 0;
    private int mouseY = 0;
    /**
     * Click pressure in the play area: each click adds 100 and it falls by 1 per play step; once
     * above 300 the instructions overlay opens. Four clicks within a few steps give about 400 and
     * open it, while clicks 100 steps apart never build up.
     */
    private int clickCount = 0;

    /**
     * Intensity of the line being drawn, stored by drawShadedLine for the blend helpers: 256 is
     * full strength and lower values fade the line.
     */
    private int brightness = 256;
    /**
     * When true, drawShadedLine rounds both endpoints to whole pixels and drawChar rounds the
     * pen's x, giving crisp HUD text.
     */
    private boolean pixelSnap = false;
    /**
     * State of the linear congruential generator behind the highlightText jitter; kept apart from
     * random, so jittered drawing does not advance the game's random sequence.
     */
    private int jitterSeed = 0;

    private int hudPage = 0;
    /**
     * When true, drawShadedLine rotates, stretches and spreads every segment randomly in
     * proportion to intensity, giving transition text its scattered look.
     */
    private boolean highlightText = false;

    /**
     * Grows during transitions (1/15 or 1/30 per step); it sets the size of the highlight jitter
     * and several fades of the form 1 / (1 + k * intensity).
     */
    private float intensity = 0;

    /**
     * Bounding box of every line drawn between resetClip and getClip, in world coordinates; top
     * tracks the smallest y and bottom the largest.
     */
    private boolean clipActive = false;
    private float clipLeft = 0;
    private float clipTop = 0;
    private float clipRight = 0;
    private float clipBottom = 0;

    /**
     * Text state shared by drawText and drawChar: glyph scale per stroke unit, advance per
     * character, the pen position, and the colour and intensity set by setLineColor. Callers set
     * these before drawing and they persist until changed.
     */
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
    /**
     * Title logo factor: below 1 it shrinks the logo and the TM mark, above 1 drawVectorGlyph
     * spreads and dims the logo strokes.
     */
    private float fadeIn;

    /**
     * Star sprite size in world units read by renderParticles; static, so it is shared by every
     * instance of the class.
     */
    private static float depthOffset = 0.015f;

    /**
     * Steps spent at the current hold point of a STAGE or RESULT sequence; passing 300, about 6.6
     * s at 22 ms per step, moves on without input.
     */
    private int holdCounter;
    /**
     * Draw rounds since focus came back while the pause overlay is up; after 20 of them the
     * overlay closes.
     */
    private int refocusFrames;

    /**
     * Builds the stroke font and sets default text state; AWT and audio setup wait for init().
     */
    public Graviroids() {
        // stroke data for the 36 vector glyphs
        byte[][] strokes = new byte[36][];

        // Each glyph is a flat list of x,y byte pairs in stroke units, multiplied by glyphScaleX
        // and glyphScaleY when drawn; a pair whose x is -128 lifts the pen. drawChar maps 'A' to
        // 'Z' onto entries 0 to 25 and '0' to '9' onto 26 to 35.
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

        // Same scale and advance values that initShadeConstants restores.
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
        // fadeIn starts near zero, so drawVectorGlyph draws the title logo almost collapsed and
        // the TITLE update grows it by 0.04 per step after step 20.
        fadeIn = 0.01F;
        holdCounter = 0;
        refocusFrames = 0;
    }

    /**
     * Sets up in a fixed order: the canvas must exist before setupGame registers listeners on it,
     * audio must exist before setupGame loads samples, and the game thread starts only after
     * setupGame has built the buffers and pools run() uses.
     */
    @Override
    public final void init() {
        Thread thread = new Thread(this);
        canvas = new Canvas();
        setIgnoreRepaint(true);

        // Leaves one processor for the game thread and caps the pool at 7. On a single-processor
        // machine this gives 0, no executor is created, and updatePhysics's worker count, capped
        // by maxWorkers, stays 0, so workers is never touched.
        maxWorkers = Runtime.getRuntime().availableProcessors() - 1;
        if (maxWorkers > 7) maxWorkers = 7;
        if (maxWorkers > 0) {
            executor = Executors.newFixedThreadPool(maxWorkers);
            workers = new Effect[maxWorkers];
            for (int threadId = 0; threadId < maxWorkers; threadId++) {
                workers[threadId] = new Effect(this);
            }
        } else {
            executor = null;
            workers = null;
        }

        audio = new SoundEngine(this);
        // A failed initialize() only skips starting the audio thread; the audio object is still
        // called for playVoice and the toggles throughout.
        boolean soundReady = audio.initialize();

        setupGame();
        thread.start();

        if (soundReady) {
            gameThread = new Thread(audio);
            gameThread.start();
        }
    }

    @Override
    public final void destroy() {
        // Only raises the flag; the loop leaves after finishing its current round and then drops
        // the audio reference itself.
        finished = true;
        super.destroy();
    }

	/**
	 * Game loop: paces updates to GAME_FRAME ms, runs one update while the canvas has focus, then
	 * draws into backBuffer and flips it. It keeps going until finished is set to true; on exit it
	 * sets finished itself and drops the audio reference.
	 */
	@Override
	public final void run() {
		// Canvas setup happens on the game thread before the loop: the canvas is sized, added to
		// the applet and given two buffers, and bufferStrategy must be ready before the first
		// draw.
		setBackground(Color.black);
		canvas.setBackground(Color.black);
		canvas.setSize(new Dimension(DEFACTO_RES, DEFACTO_RES));
		add(canvas);
		canvas.createBufferStrategy(2);
		bufferStrategy = canvas.getBufferStrategy();
		long currentTime = 0;
		// Millisecond clock from nanoTime; only differences are used, so its origin does not
		// matter.
		long nowTime = System.nanoTime() / 1000000l;

		int frame1 = 0;
		while (!finished) {
			currentTime = nowTime;

			// Waits for GAME_FRAME ms to pass since the last round; with focus it spins without
			// sleeping, without focus it sleeps 1 ms between checks.
			while ((nowTime = System.nanoTime() / 1000000l) - currentTime < GAME_FRAME) {
				if (!canvas.hasFocus()) {
					try {
						Thread.sleep(1);
					} catch (Exception e) {
					}
				}
			}
			frame1++;
			if (frame1 >= 60) {
				frame1 = 0;
			}
			currentTime = nowTime;

			// Tells the audio side each round whether the canvas has focus.
			audio.setBoosted(canvas.hasFocus());

			// Update
			if (canvas.hasFocus()) {
				// fire triggers on the press edge of either key
				firePressed = (!spaceWasHeld && spaceHeld) | (!enterWasHeld && enterHeld);
				// firePressed is true for exactly one round when space or enter goes from released
				// to held; holding the key does not repeat it. These stores must follow that test,
				// or the edge would never be seen.
				spaceWasHeld = spaceHeld;
				enterWasHeld = enterHeld;
				// Cleared here so it reflects only thrust applied during this round.
				thrusting = false;

				// State updates run only without an overlay; with one up the state is frozen, but
				// the pulses below are still cleared.
				if (screen == 0) {
					switch (gameState) {
					case TITLE:
						// title screen
						countdown++;

						// Phases 1 and 2 are handled here and break out early, so the menu and
						// intro code below runs only in phases 0, 3 and 4.
						if ((phase != 0) && (phase != 3) && (phase != 4)) {
							if (phase == 1) {
								// fade out into the game
								zoom -= 0.016666668f;
								// Phase 1 fade: zoom drops 1/60 per step, so from 1 the game
								// starts about 60 steps later; fadeIn keeps growing past 1, which
								// makes drawVectorGlyph scatter and dim the logo meanwhile.
								fadeIn += 0.16f;
								hudPage = 0;
								intensity += 0.06666667f;
								if (zoom < 0.0f) {
									zoom = 0.0f;
									// The game starts when zoom reaches 0 with Play selected.
									if (menuSelection == 0) {
										gameState = PLAYING;
										// Full reset for a new game; level starts at 0 and
										// spawnWave advances it to 1 after building the first
										// layout.
										depthOffset = INIT_Z;
										lives = MAX_LIVES;
										level = 0;
										intensity = 0f;
										highlightText = false;
										transitionProgress = 0.0f;
										phase = 0;
										fadeProgress = 0.0f;
										health = 1.0f;
										weaponCharge = 1.0f;
										level = 0;
										lives = MAX_LIVES;
										frame = 0;

										// Old shots and sparks are cleared before the new wave, so
										// none carry over.
										resetSparks();
										spawnWave();
									}
								}
								break;
							}
							if (phase == 2) {
								// Help page: energy counts steps, and fire is accepted only after
								// more than 10 of them, starting phase 3.
								energy++;
								hudPage = 0;
								intensity += 0.06666667f;
								if (energy > 10) {
									if (firePressed) {
										startPhaseThree();
									}
								}
							}
							break;
						}

						if (phase == 0) {
							// intro sounds
							int sfx = countdown;
							// Intro sounds keyed to countdown values during the first title entry
							// (phase 0).
							if (sfx == 5) {
								audio.playVoice(introSound, 0.125f);
							}

							if ((sfx == 50) || (sfx == 62) || (sfx == 62)
									|| (sfx == 74) || (sfx == 86)) {
								audio.playVoice(transitionSound, 0.05f);
							}
						}
						// After 20 steps fadeIn grows 0.04 per step, reaching 1 about 25 steps
						// later, which brings the logo to full size.
						if (countdown > 20) {
							fadeIn += 0.04f;
							if (fadeIn > 1.0f) {
								fadeIn = 1.0f;
							}
						}

						// Grows 1/30 per step; it is clamped to 1 only once the menu becomes
						// active below.
						zoom += 0.033333335f;

						// Menu input is enabled after 70 steps on first entry, or after 10 when
						// returning from the help page (phases 3 and 4).
						if ((countdown > 70)
								|| ((phase != 0) && (countdown > 10))) {
							if (zoom > 1.0f) {
								zoom = 1.0f;
							}

							// Previous selection, kept to play the click sound only when the row
							// actually changes; clamping means pressing up on the top row stays
							// silent.
							int x = menuSelection;

							if (upPressed) {
								menuSelection--;
							}
							if (downPressed) {
								menuSelection++;
							}

							if (menuSelection < 0) {
								menuSelection = 0;
							}
							if (menuSelection > MENU_ITEMS - 1) {
								menuSelection = MENU_ITEMS - 1;
							}

							if (x != menuSelection) {
								audio.playVoice(clickSound, 0.05f);
							}
							// Fire dispatches on the selected row: Play starts phase 1, Help phase
							// 2, row 2 opens overlay 2, and rows 3 and 4 toggle sound and music.
							if (firePressed) {
								if (menuSelection == 0) {
									startPhaseOne();
								} else if (menuSelection == 1) {
									startPhaseTwo();
								} else if (menuSelection == 2) {
									showMoreGames();
								} else if (menuSelection == 3) {
									toggleSound();
								} else if (menuSelection == 4) {
									toggleMusic();
								}
							}
						}

						// Phase 3 leaves the help page: after 60 steps since startPhaseThree reset
						// countdown, phase 4 begins, which the menu code treats like phase 0 apart
						// from the 10-step input gate.
						if (phase == 3) {
							energy++;
							hudPage = 0;
							intensity += 0.033333335f;
							if (countdown > 60) {
								phase = 4;
								energy = 0;
								intensity = 0f;
							}
						}
						break;
					case PLAYING:
						// playing
						if (!paused) {
							// Update order during play: planets first, since updatePhysics
							// recounts activeCount that updatePickups and isCooldownOver read,
							// then the ship, pickups, sparks and shots.
							frame++;
							// Decays click pressure by one per step, floored at 0.
							clickCount--;
							if (clickCount < 0) {
								clickCount = 0;
							}

							updatePhysics();
							updatePhysics2();
							updatePickups();
							updateParticles();
							updateShots();

							// automatic zoom
							zoom = 1.0f;
							// zoom is rebuilt from 1 every step: it ramps over the first 32 steps
							// of a wave, shrinks with transitionProgress once the wave is cleared,
							// and falls to 0 as fadeProgress goes from 0.5 to 1; for example
							// fadeProgress 0.75 halves it.
							if (frame < 32) {
								zoom = frame / 32f;
							}
							if (isCooldownOver()) {
								zoom *= 1.0f - transitionProgress;
							}

							// events
							if (fadeProgress > 0.5f) {
								zoom *= 1.0f - (fadeProgress - 0.5f) * 2f;
							}

							// Screen shake: nextRandom times 2^-24 lies in [0, 1), so each axis
							// moves by up to ±0.25 * damage, at most ±0.05 with damage capped at
							// 0.2.
							if (damage > 0) {
								scrollX += (((nextRandom() * 5.9604645e-08f) - 0.5f)
										* damage * 0.5f);
								scrollY += (((nextRandom() * 5.9604645e-08f) - 0.5f)
										* damage * 0.5f);
							}

							if (health <= 0) {
								// The death sound plays on the first step of the fade, while
								// fadeProgress is still 0.
								if (fadeProgress == 0) {
									audio.playVoice(deathSound, 0.3f);
								}

								fadeProgress += 0.005f;
								// At 0.005 per step the fade passes 1 after about 200 steps and
								// the RESULT sequence starts.
								if (fadeProgress > 1) {
									// You lose
									gameState = RESULT;
									phase = 0;
									zoom = 0;
									transitionProgress = 0.0f;
									fadeIn = 0.0f;

									audio.playVoice(transitionSound, 0.125f);
								}
							} else {
								// A cleared wave (no live planets) runs transitionProgress to 1
								// over 60 steps before STAGE begins; zoom shrinks with it
								// meanwhile.
								if (isCooldownOver()) {
									transitionProgress += 1f / 60f;

									if (transitionProgress >= 1.0f) {
										// next wave
										gameState = STAGE;
										phase = 0;
										zoom = 0;
										transitionProgress = 0.0f;
										fadeIn = 0.0f;

										audio.playVoice(transitionSound, 0.125f);
									}
								}
							}
							countdown++;
						}
						break;
					// STAGE and RESULT share a timeline at 1/15 per step: 0 to 1 wind in, hold at
					// 2 until fire, a click or 300 steps, hold at 3 the same way, 3 to 4 wind out.
					// Without input each hold lasts 300 steps.
					case STAGE:
						// stage cleared

						// fade in - wind out
						transitionProgress += 1f / 15f;
						if (phase == 0) {
							if (transitionProgress > 2.0f) {
								holdCounter++;
								// Non-short-circuit & evaluates all three terms; the hold ends on
								// fire, a click, or holdCounter passing 300.
								if (!firePressed & !clicked
										& (holdCounter <= 300)) {
									// hold frame
									transitionProgress = 2.0f;
								} else {
									// back in
									audio.playVoice(transitionSound, 0.125f);
									phase++;
								}
							} else {
								// holdCounter resets while not at a hold point, so the second hold
								// gets its own 300 steps.
								holdCounter = 0;
							}

						} else if (phase == 1) {
							if (transitionProgress > 3.0f) {
								holdCounter++;

								if (!firePressed & !clicked
										& (holdCounter <= 300)) {
									// hold frame
									transitionProgress = 3.0f;
								} else {
									// off - next level
									audio.playVoice(transitionSound, 0.125f);
									phase++;
								}
							} else {
								holdCounter = 0;
							}
						}

						if (transitionProgress > 4.0f) {
							// new wave
							transitionProgress = 0.0f;
							// Next wave: health gets back 0.25 up to 1, while weapon charge and
							// upgrades carry over.
							gameState = PLAYING;
							phase = 0;
							fadeProgress = 0.0f;
							health += 0.25f;
							if (health > 1.0f) {
								health = 1.0f;
							}
							frame = 0;
							transitionProgress = 0;
							zoom = 0;
							intensity = 0f;
							highlightText = false;

							resetSparks();
							spawnWave();
						} else {
							// Zoom follows the timeline: rising from 0 to 1, held at 1 between 1
							// and 3, falling back to 0 from 3 to 4.
							if (transitionProgress > 3.0f) {
								// wind out
								zoom = 4f - transitionProgress;
							} else if (transitionProgress < 1.0f) {
								// wind in
								zoom = transitionProgress;
							} else {
								zoom = 1.0f;
							}
						}
						break;
					// Lost round: same timeline as STAGE, ending in a retry of the same level.
					case RESULT:
						// result
						transitionProgress += 1f / 15f;
						if (phase == 0) {
							if (transitionProgress > 2.0f) {
								holdCounter++;
								if (!firePressed & !clicked
										& (holdCounter <= 300)) {
									// hold frame
									transitionProgress = 2.0f;
								} else {
									// back in
									audio.playVoice(transitionSound, 0.125f);
									phase++;
								}
							} else {
								holdCounter = 0;
							}

						} else if (phase == 1) {
							if (transitionProgress > 3.0f) {
								holdCounter++;

								if (!firePressed & !clicked
										& (holdCounter <= 300)) {
									// hold frame
									transitionProgress = 3.0f;
								} else {
									// off - next level
									audio.playVoice(transitionSound, 0.125f);
									phase++;
								}
							} else {
								holdCounter = 0;
							}
						}

						if (transitionProgress > 4.0f) {
							intensity = 0f;
							highlightText = false;
							transitionProgress = 0.0f;
							gameState = PLAYING;
							phase = 0;
							fadeProgress = 0.0f;
							health = 1.0f;
							weaponCharge = 1.0f;
							// lives and level both drop by one; spawnWave then raises level again,
							// so the retry rebuilds the layout of the level just lost. For
							// example, losing with level 3 gives 2, spawnWave builds the layout
							// for 2 and sets level back to 3. Below zero lives the game restarts
							// at level 0 with full lives.
							lives--;
							level--;
							if (lives < 0) {
								// game over
								level = 0;
								lives = MAX_LIVES;
							}
							frame = 0;

							resetSparks();
							spawnWave();
						} else {
							if (transitionProgress > 3.0f) {
								// wind out
								zoom = 4f - transitionProgress;
							} else if (transitionProgress < 1.0f) {
								// wind in
								zoom = transitionProgress;
							} else {
								zoom = 1.0f;
							}
						}

						break;
					default:
						break;
					}
					frameCount++;
				}

				// Pulses are cleared at the end of a focused round even when an overlay blocked
				// the update, so a press seen during an overlay does not act afterwards.
				downPressed = false;
				upPressed = false;
				clicked = false;
				// Audio hears whether thrust was applied this round.
				audio.setTensionOn(thrusting);
			}

			// Draw
			Graphics2D g2 = (Graphics2D) bufferStrategy.getDrawGraphics();
			// The labeled block lets an unfocused round skip redrawing; the last backBuffer
			// content is still shown below.
			draw: {
				// Losing focus brings up the pause overlay once; later unfocused rounds with any
				// overlay up skip drawing. After focus returns, overlay 3 stays for 20 draw rounds
				// unless a click or key closes it first.
				if (!canvas.hasFocus()) {
					refocusFrames = 0;
					if (screen != 0) {
						// already unfocused, keep showing the last frame
						break draw;
					}
					screen = 3;
				} else if (screen == 3) {
					refocusFrames++;
					if (refocusFrames > 20) {
						screen = 0;
					}
				}

				// PLAYING draws through render(); the other states clear backBuffer here and draw
				// their own screens.
				switch (gameState) {
				case PLAYING:
					render();
					break;
				case TITLE:
					Graphics2D backBufferG2 = backBuffer.createGraphics();
					backBufferG2.setColor(Color.black);
					backBufferG2.fillRect(0, 0, DEFACTO_RES, DEFACTO_RES);

					// Stars drift upward slowly on title screens.
					scrollY += 0.01f;
					// The star sprites shrink toward 0.01125 at 0.0002 per frame on the help page
					// and grow back to INIT_Z otherwise.
					if (phase == 2) {
						depthOffset -= 0.0002f;
						if (depthOffset < 0.0112499995f) {
							depthOffset = 0.0112499995f;
						}
					} else {
						depthOffset += 0.0002f;
						if (depthOffset > INIT_Z) {
							depthOffset = INIT_Z;
						}

					}

					// Menu rows are drawn until the help page has run 60 steps (energy below 5 *
					// 12), and again while leaving help.
					if ((energy < MENU_ITEMS * 12) || (phase == 3)
							|| (phase == 4)) {
						// Draw menu options

						if ((phase == 1) || (phase == 2)) {
							// During the fade into a game or the help page, menu text is drawn
							// with jitter that grows with intensity.
							highlightText = true;
						}
						float menuY = 0.4f;
						float menuStep = -0.2f;

						// Each row is framed by resetClip and getClip so its drawn extent becomes
						// the hover and click area read by mouseMoved and mouseClicked.
						setPen(-0.6f, menuY);
						layoutMenuItem(0);
						resetClip();
						drawText("Play Game");
						getClip(playItemBounds);

						menuY += menuStep;
						setPen(-0.6f, menuY);
						layoutMenuItem(1);
						resetClip();
						drawText("Help");
						getClip(helpItemBounds);

						menuY += menuStep;
						setPen(-0.6f, menuY);
						layoutMenuItem(2);
						resetClip();
						drawText("More Games");
						getClip(moreGamesItemBounds);

						menuY += menuStep;
						setPen(-0.6f, menuY);
						layoutMenuItem(3);
						resetClip();
						if (audio.getSoundOn()) {
							drawText("Sound fx On");
						} else {
							drawText("Sound fx Off");
						}
						getClip(soundItemBounds);

						menuY += menuStep;
						setPen(-0.6f, menuY);
						layoutMenuItem(4);
						resetClip();
						if (audio.getMusicOn()) {
							drawText("Music On");
						} else {
							drawText("Music Off");
						}
						getClip(musicItemBounds);

						highlightText = false;
					}

					// The title logo is drawn letter by letter, with hand-set spacing added to ax
					// after each letter.
					pixelSnap = false;

					float ax = -0.745f;
					float ay = 0.72f;

					float size = 1.25f;

					drawVectorGlyph('G', ax, ay);
					ax += 0.17f * size;
					drawVectorGlyph('R', ax, ay);
					ax += 0.17f * size;
					drawVectorGlyph('A', ax, ay);
					ax += 0.135f * size;
					drawVectorGlyph('V', ax, ay);
					ax += 0.105f * size;
					drawVectorGlyph('I', ax, ay);
					ax += 0.11f * size;
					drawVectorGlyph('R', ax, ay);

					ax += 0.155f * size;
					drawVectorGlyph('O', ax, ay);
					ax += 0.11f * size;
					drawVectorGlyph('I', ax, ay);
					ax += 0.11f * size;
					drawVectorGlyph('D', ax, ay);
					ax += 0.14f * size;
					drawVectorGlyph('S', ax, ay);

					setLineColor(100, 0xff, 0x80, 0x20);

					ax = 0.851f;
					ay = 0.773f;

					setPen(ax, ay);
					initShadeConstants();

					// The TM mark is scaled by fadeIn on top of the default text size, so it grows
					// in with the logo.
					glyphScaleX *= fadeIn;
					glyphScaleY *= fadeIn;

					drawText("TM");
					float pickupsY = -0.4765625f;

					// energy is above 0 only on the help page and while leaving it, so this block
					// draws the help headings, planet shapes and pickup icons.
					if (energy > 0) {
						int col = 0x100;

						if (phase == 3) {
							highlightText = true;
							// Leaving help dims the headings as 256 / (1 + 8 * intensity); with
							// intensity rising 1/30 per step, after 60 steps it is 2 and the value
							// is about 15.
							float intensity2 = 1.0f / (1.0f + intensity * 8f);
							col = (int) (0x100 * intensity2);
						}

						// Headings grow over the first 10 help steps with a sine ease: energy 5
						// gives ti2 0.5 and a size factor of sin(pi/4), about 0.71.
						float ti2 = energy / (float) (MENU_ITEMS * 2);
						if (ti2 > 1.0f) {
							ti2 = 1.0f;
						}

						float fadeIntensity = (float) (Math.sin(ti2 * 3.141592653f
								* 0.5f));

						glyphScaleX = (0.003125f / 8f) * fadeIntensity;
						glyphScaleY = (0.00375f / 8f) * fadeIntensity;
						charAdvance = 0.08f;

						setLineColor(col, 100, 0x96, 210);
						setPen(-0.31f, 0.523f);
						drawText("Controls");

						setPen(-0.574f, 0.0625f);
						drawText("Things to Shoot");

						setPen(-0.62890625f, pickupsY);
						drawText("Things to Pickup");

						drawParticles();
						highlightText = false;

						// Frame counts that drawPickups reads as an animation clock: 600 - 4 *
						// energy counts down, so the icons play their opening grow animation
						// during the first 16 help steps (frames above 536), and the floor of 180
						// keeps them out of the blinking range. When leaving, 540 + 60 * intensity
						// climbs back toward 600, playing it in reverse.
						int maxFrames = 600 - (energy << 2);
						if (maxFrames < 60 * 3f) {
							maxFrames = (int) (60 * 3f);
						}
						if (phase == 3) {
							maxFrames = 540 + (int) (60f * intensity);
							if (maxFrames > 60 * 10f) {
								maxFrames = 60 * 10;
							}
						}

						pickups[0].kind = 1;
						pickups[0].x = 0.0546875f;
						pickups[0].y = pickupsY + -0.08f + -0.03515625f;
						pickups[0].frames = maxFrames;

						pickups[1].kind = 2;
						pickups[1].x = pickups[0].x;
						pickups[1].y = pickups[0].y + -0.08f;
						pickups[1].frames = maxFrames;

						pickups[2].kind = 3;
						pickups[2].x = pickups[1].x;
						pickups[2].y = pickups[1].y + -0.08f;
						pickups[2].frames = maxFrames;

						// Scroll is zeroed around drawPickups so the icons stay put while the
						// stars drift; it is restored afterwards.
						float tox = scrollX;
						float toy = scrollY;
						scrollX = 0f;
						scrollY = 0f;

						drawPickups();

						scrollX = tox;
						scrollY = toy;

					}

					// renderFire blurs what has been drawn so far into the glow; text drawn after
					// it stays sharp.
					renderParticles(MAX_PARTICLES);
					renderFire();

					// Help text is drawn after renderFire, so it is not blurred; when leaving help
					// it disappears once intensity reaches 2.
					if ((energy > 0) && ((intensity < (1f / 0.5f))
							| (phase != 3))) {
						pixelSnap = false;

						initShadeConstants();

						// Text grows over the first 4 help steps; once full size it is drawn
						// pixel-snapped.
						float sizeby4 = energy / 4f;
						if (sizeby4 > 1f) {
							pixelSnap = true;
						} else {
							glyphScaleX *= sizeby4;
							glyphScaleY *= sizeby4;
						}
						float tapering = 256;

						if (phase == 3) {
							pixelSnap = false;
							highlightText = true;
							float intensity2 = 1.0f / (1.0f + intensity * 8f);
							tapering = 0x100 * intensity2;
						}

						ax = -0.3671875f;
						ay = 0.49175f;
						ay += -0.08f;

						setLineColor((int) tapering, 100 + 50, 100 + 50, 200 - 50);
						setPen(ax, ay);
						drawText(" Arrow Keys      ");
						setLineColor((int) tapering, 100 + 50, 150 + 50, 250);
						drawText("Control Ship");
						ay += -0.08f;
						setPen(ax, ay);
						setLineColor((int) tapering, 100 + 50, 100 + 50, 200 - 50);
						drawText("      Space      ");
						setLineColor((int) tapering, 100 + 50, 150 + 50, 250);
						drawText("Fire");
						ay += -0.08f;
						setPen(ax, ay);
						setLineColor((int) tapering, 100 + 50, 100 + 50, 200 - 50);
						drawText("          P      ");
						setLineColor((int) tapering, 100 + 50, 150 + 50, 250);
						drawText("Pause");

						setLineColor((int) tapering, 100 + 50, 100 + 50, 200 - 50);

						ax = 0.0390625f;
						ay = 0.03125f;
						ay += -0.08f;

						setPen(ax, ay);
						drawText("Crashing into asteroids depletes");
						ay += -0.08f;
						setPen(ax, ay);
						drawText("health.  Destroy them all to move");
						ay += -0.08f;
						setPen(ax, ay);
						drawText("to the next level. Watch out For");
						ay += -0.08f;
						setPen(ax, ay);
						drawText("their strong gravitational pull");

						ax = -0.3671875f;
						ay = pickupsY + -0.03125f;
						ay += -0.08f;

						setPen(ax, ay);
						drawText("     Health");

						ay += -0.08f;
						setPen(ax, ay);
						drawText(" Rapid Fire");

						ay += -0.08f;
						setPen(ax, ay);
						drawText("Spread Shot");

						pixelSnap = false;
					}

					// The footer is drawn sharp and unjittered; the previous highlight state is
					// restored, then both flags are cleared for the next frame.
					boolean hl = highlightText;
					highlightText = false;

					pixelSnap = true;
					initShadeConstants();

					setLineColor(0x100, 0x40, 0x40, 0x40);

					setPen(-0.2530f, -0.83f);
					drawText("A Game By Jo Bell");
					setPen(-0.6800f, -0.945f);
					drawText("Copyright 2008.   Sample Studio.   All rights reserved.");

					highlightText = hl;
					pixelSnap = false;

					pixelSnap = false;
					highlightText = false;

					break;
				case STAGE:
					backBufferG2 = backBuffer.createGraphics();
					backBufferG2.setColor(Color.black);
					backBufferG2.fillRect(0, 0, DEFACTO_RES, DEFACTO_RES);

					scrollY += 0.01f;
					renderParticles(MAX_PARTICLES);
					hudPage = 0;
					highlightText = true;
					float introZoom = 256;

					// The heading grows with a sine ease as transitionProgress goes from 1 to 2;
					// past 2 its intensity falls as 256 / (1 + 4 * intensity) while the level line
					// grows in over the same spot.
					float textScale = transitionProgress - 1.0f;
					if (textScale < 0.0f) {
						textScale = 0.0f;
					} else if (textScale > 1.0f) {
						intensity += 0.033333335f;
						float ooi = 1f / (1f + intensity * 4);
						introZoom = 256 * ooi;
						textScale = 1.0f;
					}
					textScale = (float) Math.sin(textScale * 3.141592653f * 0.5f);
					glyphScaleX = 0.0003125f * textScale;
					glyphScaleY = 0.000625f * textScale;
					charAdvance = 0.14f;

					setLineColor((int) introZoom, 100, 0x96, 210);
					setPen(-0.83f, 0);
					drawText("Stage Cleared");
					highlightText = false;

					if (transitionProgress > 2.0f) {
						textScale = transitionProgress - 2.0f;
						if (textScale < 0.0f) {
							textScale = 0.0f;
						} else if (textScale > 1.0f) {
							textScale = 1.0f;
						}

						textScale = (float) Math.sin(textScale * 3.141592653f * 0.5f);
						glyphScaleX = 0.0003125f * textScale;
						glyphScaleY = 0.000625f * textScale;
						charAdvance = 0.14f;

						setLineColor(0x100, 100, 0x96, 210);
						setPen(-0.6f, 0f);
						drawText("Level ");
						// level already counts the waves spawned, so level + 1 is the number the
						// next wave will show in the HUD.
						drawThreeDigits(level + 1);
					}

					renderFire();
					break;
				case RESULT:
					backBufferG2 = backBuffer.createGraphics();
					backBufferG2.setColor(Color.black);
					backBufferG2.fillRect(0, 0, DEFACTO_RES, DEFACTO_RES);

					scrollY += 0.01f;
					renderParticles(MAX_PARTICLES);
					hudPage = 0;
					highlightText = true;
					introZoom = 256;

					// Same text timing as STAGE, showing lives and the level to be retried.
					textScale = transitionProgress - 1.0f;
					if (textScale < 0.0f) {
						textScale = 0.0f;
					} else if (textScale > 1.0f) {
						intensity += 0.033333335f;
						float ooi = 1f / (1f + intensity * 4);
						introZoom = 256 * ooi;
						textScale = 1.0f;
					}
					textScale = (float) Math.sin(textScale * 3.141592653f * 0.5f);
					glyphScaleX = 0.0003125f * textScale;
					glyphScaleY = 0.000625f * textScale;
					charAdvance = 0.14f;

					setLineColor((int) introZoom, 100, 0x96, 210);
					setPen(-0.425f, 0);
					drawText("Lives ");
					// Shows the count after the decrement that ends this sequence; drawDigit
					// prints only the last digit and 0 for negatives.
					drawDigit(lives - 1);
					highlightText = false;

					if (transitionProgress > 2.0f) {
						textScale = transitionProgress - 2.0f;
						if (textScale < 0.0f) {
							textScale = 0.0f;
						} else if (textScale > 1.0f) {
							textScale = 1.0f;
						}

						textScale = (float) Math.sin(textScale * 3.141592653f * 0.5f);
						glyphScaleX = 0.0003125f * textScale;
						glyphScaleY = 0.000625f * textScale;
						charAdvance = 0.14f;

						setLineColor(0x100, 100, 0x96, 210);
						setPen(-0.6f, 0f);
						drawText("Level ");
						// level is lowered by one and raised again by spawnWave at the end of this
						// sequence, so this equals the level shown once play resumes.
						drawThreeDigits(level);
					}

					renderFire();
					break;
				default:
					break;
				}
				// Border pixels are set after the scene and before the overlay panel, which is
				// drawn last so it sits on top.
				clearBorders();
				drawMenu();
				frameCount++;
			}

			// Drawn 6 pixels up and left; the mouse handlers add 6 to their coordinates to map
			// back into pixel array positions.
			g2.drawImage(backBuffer, -6, -6, null);
			g2.dispose();
			// A frame whose buffer contents were lost is not shown; the next round draws a fresh
			// one.
			if (!bufferStrategy.contentsLost()) {
				bufferStrategy.show();
			}
			Thread.yield();
		}
		// Reached only after finished is set; audio is dropped here.
		finished = true;
		audio = null;
	}

    /**
     * Draws the active overlay panel on top of the frame; zoom is forced to 1 so setLineColor does
     * not fade the text, and restored at the end.
     */
    private void drawMenu() {
        if (screen == 0) {
            return;
        }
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
            // Darkens the panel area: shifting right by 3 divides each channel by 8, and the mask
            // clears bits that slid in from the channel above, e.g. 0x00FF00 shifts to 0x001FE0
            // and the mask drops the 0xE0 in blue, leaving 0x001F00. Rows 192 to 320 and columns
            // 128 to 384 are the frame at x ±0.5 and y ±0.25 mapped to pixels.
            for (int x = 128; x <= 384; x++) {
                int value;
                int targetPixel = this.pixels[(y << 9) + x];
                value = (targetPixel >> 3) & ~0xe0e0e0;
                this.pixels[(y << 9) + x] = value;
            }
        }
        // Four lines close the frame.
        this.drawShadedLine(256, 200, 230, 255, minX, maxY, minX, minY);
        this.drawShadedLine(256, 200, 230, 255, minX, minY, maxX, minY);
        this.drawShadedLine(256, 200, 230, 255, maxX, minY, maxX, maxY);
        this.drawShadedLine(256, 200, 230, 255, maxX, maxY, minX, maxY);
        this.menuFrameCount++;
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
                int pulse = (int) ((Math.sin(this.menuFrameCount * 0.2f) * 0.25 + 0.75) * 256.0);
                // pulse runs from 128 to 256; 38400 is 150 * 256, so each channel is 150 plus a
                // share of the pulse: red 160 to 170, green 185 to 220, blue about 202 to 255.
                int red = 38400 + pulse * 20 >> 8;
                int green = 38400 + pulse * 70 >> 8;
                int blue = 38400 + pulse * 105 >> 8;
                // The instructions overlay highlights its only item while the mouse is over it;
                // firstItemBounds holds the extent from the previous frame.
                if (isInsideClip(this.firstItemBounds, this.mouseX, this.mouseY)) {
                    this.setLineColor(256, red, green, blue);
                } else {
                    this.setLineColor(256, 150, 200, 250);// light-blue
                }
                this.setPen(-0.269f, -0.195f);
                this.resetClip();
                this.drawText("return to to graviroids");
                this.getClip(this.firstItemBounds);// remember the bounds of the menu item
                break;
            }
            case 2: {// Find More Games
                this.setLineColor(256, 200, 230, 255);// white
                this.setPen(-0.164f, 0.14f);// [label]
                this.drawText("Find More Games");
                // Menu choice, pulsing highlight
                int pulse = (int) ((Math.sin(this.menuFrameCount * 0.2f) * 0.25 + 0.75) * 256.0);
                int red = 38400 + pulse * 20 >> 8;
                int green = 38400 + pulse * 70 >> 8;
                int blue = 38400 + pulse * 105 >> 8;
                // In overlay 2 the row matching menuChoice gets the pulsing colour; the two rows'
                // extents go to firstItemBounds and secondItemBounds for the mouse handlers.
                if (this.menuChoice == 0) {
                    this.setLineColor(256, red, green, blue);
                } else {
                    this.setLineColor(256, 150, 150, 150);// Gray
                }
                this.setPen(-0.269f, 0.02f);
                this.resetClip();
                this.drawText("at www.arcadehub.example");
                this.getClip(this.firstItemBounds);// remember the bounds of the menu item
                if (this.menuChoice == 1) {
                    this.setLineColor(256, red, green, blue);
                } else {
                    this.setLineColor(256, 150, 150, 150);// Gray
                }
                this.setPen(-0.281f, -0.077f);
                this.resetClip();
                this.drawText("or return to to graviroids");
                this.getClip(this.secondItemBounds);// remember the bounds of the menu item
                break;
            }
            // Pause overlay; mouseClicked, a key press or 20 focused draw rounds close it.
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
     * Generates a random number of 24 bits
     *
     * @return a random number from 0 to 2^24 - 1
     */
    final int nextRandom() {
        // Keeps the low 24 bits, so callers dividing by 16777216 (2^24) get a value in [0, 1), and
        // comparisons against 0x400000 or 0x800000 give 1-in-4 and 1-in-2 chances.
        return this.random.nextInt() & 0x00ffffff;
    }

    /**
     * Draws the help page's planets, the first particleCount slots, as outlines arranged on a
     * slowly turning ellipse; with particleCount 0 nothing is drawn.
     */
    private void drawParticles() {
        // Line intensity comes from zoom and is further cut during phase 3 as 1 / (1 + 2 *
        // intensity).
        int i1 = 256;// Alpha in [0,256]
        float size;
        if (this.zoom < 1) {
            i1 = (int) (256 * this.zoom);
        }
        // In intro phase 3 the particles fade out with growing intensity
        if (this.phase == 3) {
            float f = 1 / (1 + this.intensity * 2);
            i1 = (int) (i1 * f);
        }
        // Shapes grow with energy over 10 steps; energy 5 draws them at half size.
        if ((size = (float) this.energy / 10) > 1) {
            size = 1;
        }
        for (int i2 = 0; i2 < this.particleCount; i2++) {
            Particle particle;
            if ((particle = this.particles[i2]) == null || particle.life <= 0) {
                continue;
            }
            // Slot i sits at angle i/particleCount of a full turn plus a slow drift, on an ellipse
            // with radii 0.2 and 0.1 around (-86/256, -43/256).
            float angle = (float) i2 / this.particleCount * 6.2831855f + this.frameCount * 0.005f;
            float x = (float) Math.cos(angle) * 0.2f + -86f / 256f;
            float y = (float) Math.sin(angle) * 0.1f + -43f / 256f;
            // x,y center of polygon
            for (int i3 = 0; i3 < particle.pointCount - 1; i3++) {
                drawShadedLine(i1, 95, 36, 12, x + size * particle.points[i3 << 1], y + size * particle.points[(i3 << 1) + 1], x + size * particle.points[i3 + 1 << 1],
                        y + size * particle.points[(i3 + 1 << 1) + 1]);
            }
            // Closing edge from the last corner back to the first.
            drawShadedLine(i1, 95, 36, 12, x + size * particle.points[0], y + size * particle.points[1], x + size * particle.points[particle.pointCount - 1 << 1],
                    y + size * particle.points[(particle.pointCount - 1 << 1) + 1]);
        }
    }

    /**
     * Adds gravitational acceleration to the velocity of each live planet with index in [start,
     * end). It reads positions, masses and radii of other planets but writes only the velocities
     * of its own range, and positions move only after every range is done, so updatePhysics can
     * give disjoint ranges to different threads. The grid cells must already be built for this
     * step.
     */
    final void applyGravity(int start, int end) {
        Bullet bullet;
        Particle particle, particleB;
        float x, y, r, dx, dy, d, d2, f;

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
                // Cell centres run from -0.875 to 0.875 in steps of 0.25; for example nx = 0 gives
                // -0.875.
                float cellY = (ny + 0.5f) * 0.25f - 1;
                for (int nx = 0; nx < 8; nx++) {
                    if ((bullet = this.bullets[(ny << 3) + nx]).head == null) {
                        continue;// Cell empty
                    }
                    float cellX = (nx + 0.5f) * 0.25f - 1;
                    // Wrap the distance around the edges (modulo 2)
                    dx = cellX - x;
                    dy = cellY - y;
                    // Wraps each offset to the nearest copy on the 2-unit wrapped square, so a
                    // planet at 0.9 sees one at -0.9 at distance 0.2, not 1.8.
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
                    // Cells whose centre is more than 0.5 away (d2 above 0.25) act as one mass at
                    // their centre of mass, which keeps the cost per planet near 64 cell checks
                    // plus its nearby planets.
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
                        if (d > 1.e-3f) {
                            // f carries 1/d^3, so dx * f has magnitude 0.001 * mass / d^2 toward
                            // the source; sources within 0.001 are skipped to avoid dividing by
                            // near zero.
                            f = 1.e-3f / (d * d * d) * bullet.mass;
                            ax += dx * f;
                            ay += dy * f;
                        }
                        continue;
                    }
                    // Nearby cell: pull of each particle in it
                    for (particleB = bullet.head; particleB != null; particleB = particleB.next) {
                        // Skips dead planets and the planet itself.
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
                            // Inside the touching distance the force is capped: with radii summing
                            // to 0.03 and d = 0.01 the factor uses 0.03^2 instead of 0.01^2, a
                            // ninth of the uncapped pull.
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
            // Velocity only; updatePhysics moves the planets after all gravity and collision
            // passes are done.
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
        // Applies collision impulses between live overlapping planets, looking through the 3x3
        // cells around each; an impulse changes both planets' velocities at once. iteration varies
        // the visiting order: the start moves by a third of particleCount per iteration and odd
        // iterations run backwards, so with 300 planets iteration 1 starts at 299 - 100 = 199.
        // With no slots the loop does not run, so the modulo is not reached.
        Particle particle, particleB;
        float dx, dy, r, d, d2, f, dvx, dvy, dvn, jx, jy, minMass, push;
        int idx;
        int x0, y0, x1, x2, y1, y2;
        for (int i1 = 0; i1 < this.particleCount; i1++) {
            idx = (i1 + iteration * (this.particleCount / 3)) % this.particleCount;
            if ((iteration & 1) != 0) {
                idx = this.particleCount - idx - 1;
            }
            if ((particle = this.particles[idx]).life <= 0) {
                continue;
            }
            // Cell index from position: [-1, 1] maps onto 0..8 and & 7 wraps 8 to 0; x = 0.9 gives
            // 7.6, cell 7, with neighbours 6, 7 and 0.
            x0 = (int) ((particle.x * 0.5f + 0.5f) * 8) & 7;
            y0 = (int) ((particle.y * 0.5f + 0.5f) * 8) & 7;
            x1 = x0 - 1;
            x2 = x0 + 1;
            y1 = y0 - 1;
            y2 = y0 + 1;
            for (y0 = y1; y0 <= y2; y0++) {
                // & 7 wraps neighbour rows and columns -1 and 8 to the far side, matching the
                // wrapped world.
                int row = ((y0 & 7) << 3);
                for (x0 = x1; x0 <= x2; x0++) {
                    idx = row + (x0 & 7);
                    if (this.bullets[idx].head == null) {
                        continue;
                    }
                    for (particleB = this.bullets[idx].head; particleB != null; particleB = particleB.next) {
                        if (particleB.life > 0 || particleB.index < particle.index) {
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
                            // Overlap test on squared distance; pairs closer than sqrt(1e-5) are
                            // skipped so the normal can be divided out.
                            if (d2 < r * r && d2 > 1.e-5f) {
                                // Normalize dx,dy
                                d = (float) Math.sqrt(d2);
                                f = 1 / d;
                                dx *= f;
                                dy *= f;
                                // Approaching speed along the normal
                                dvx = particle.vx - particleB.vx;
                                dvy = particle.vy - particleB.vy;
                                // Normal speed of approach, with the normal pointing from this
                                // planet to the other; separating pairs are clamped to 0 so they
                                // get no bounce.
                                dvn = dvx * dx + dvy * dy;
                                if (dvn < 0) {
                                    dvn = 0;
                                }
                                dvn *= particle.mass * particleB.mass / (particle.mass + particleB.mass);
                                // Reduced mass times 1.5 makes this the impulse of a bounce with
                                // restitution 0.5, since the impulse for restitution e is (1 + e)
                                // times reduced mass times approach speed.
                                dvn *= 1.5f;
                                jx = dx * dvn;
                                jy = dy * dvn;
                                // Push overlapping particles apart, limited by the smaller mass
                                minMass = particle.mass < particleB.mass ? particle.mass : particleB.mass;
                                // Overlap push proportional to depth, capped at minMass * 5e-5;
                                // overlap 0.01 with minMass 0.0001 gives 2.5e-8, which the cap
                                // cuts to 5e-9.
                                if ((push = (r - d) * minMass * 0.025f) > minMass * 5e-05f) {
                                    push = minMass * 5e-05f;
                                }
                                jx += dx * push;
                                jy += dy * push;
                                // Apply impulse directly to velocity
                                particle.vx -= jx * particle.invMass;
                                // Equal and opposite impulses, each divided by the planet's own
                                // mass through invMass.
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
        // Advances the planets one step: rebuilds the grid, applies gravity, runs collision
        // passes, then moves and wraps positions. Worker tasks must all have finished before
        // positions change, which the wait loops enforce.
        int i1, i2, i3;
        Particle particle;
        Bullet bullet;
        int ix, iy;
        // 0. Reset cells
        this.activeCount = 0;
        for (i3 = 0; i3 < 8 * 8; i3++) {
            // Cells are cleared here and the lists are rebuilt from scratch below; each inserted
            // planet's next link is overwritten, so stale links from the last step do not survive.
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
            // Push-front insertion through particle.next, so each cell's list runs in falling
            // index order.
            particle.next = bullet.head;
            bullet.head = particle;
            // Compute the center of mass
            bullet.centerX += particle.x * particle.mass;
            bullet.centerY += particle.y * particle.mass;
            bullet.mass += particle.mass;
        }
        for (i1 = 0; i1 < 8 * 8; i1++) {
            if (this.bullets[i1].mass > 0) {
                // Turns the mass-weighted sums into the centre of mass; empty cells keep mass 0
                // and are skipped by applyGravity through their null head.
                float f = 1 / this.bullets[i1].mass;
                this.bullets[i1].centerX *= f;
                this.bullets[i1].centerY *= f;
            }
        }
        // 2. Apply gravity, one worker per 50 active particles up to the limit
        i3 = this.maxWorkers;
        // Example: 120 active particles give 2 workers, capped by maxWorkers. workers must hold at
        // least maxWorkers entries.
        if ((i1 = this.activeCount / 50) > i3) {
            // i1 is the worker count for this step, from 0 up to maxWorkers.
            i1 = i3;
        }
        // The workers take equal ranges, this thread the rest
        i2 = this.particleCount / (i1 + 1);
        // The range size is particleCount / (i1 + 1); with 392 slots and 2 workers that is 130, so
        // the workers take [0,130) and [130,260) and this thread takes [260,392).
        for (i3 = 0; i3 < i1; i3++) {
            // finished is cleared before execute, so the wait loop below cannot see a stale true
            // from the last step.
            this.workers[i3].finished = false;
            this.workers[i3].task = 0;
            this.workers[i3].start = i2 * i3;
            this.workers[i3].end = i2 * (i3 + 1);
            this.executor.execute(this.workers[i3]);
        }// for
        // This thread's share runs while the workers run theirs.
        this.applyGravity(i2 * i1, this.particleCount);
        // Wait for the workers' gravity before the collision passes
        for (i3 = 0; i3 < i1; i3++) {
            while (!this.workers[i3].finished) {
                Thread.yield();
            }
        }// for
        // Collision passes
        for (i2 = 0; i2 < 5; i2++) {
            for (i3 = 0; i3 < i1 && i2 < 4; i3++) {
                i2++;
                // A worker still busy with its last pass is awaited before it is given the next
                while (!this.workers[i3].finished) {
                    Thread.yield();
                }
                this.workers[i3].finished = false;
                this.workers[i3].task = 1;
                this.workers[i3].start = i1 + 1 - i3;

                this.executor.execute(this.workers[i3]);
            }// for(i3)
            // The game thread runs a collision pass with iteration 0 on every round of this loop.
            this.resolveCollisions(0);
        }// for(i2)
        // Wait for the workers' collision passes before the positions move
        for (i3 = 0; i3 < i1; i3++) {
            while (!this.workers[i3].finished) {
                Thread.yield();
            }
        }// for
        // 3. Update particle position and life
        for (i2 = 0; i2 < this.particleCount; i2++) {
            if ((particle = this.particles[i2]).life <= 0) {
                continue;
            }
            // Life regrows 4 per step up to 256, so a planet that took a 96-point hit recovers in
            // 24 steps.
            particle.life += 4;
            if (particle.life > 256) {
                particle.life = 256;
            }
            // Positions move only after gravity and collisions are done; a single wrap per axis is
            // enough while speeds stay under 2 units per step.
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

	/**
	 * Updates the ship for one play step: health regen, gauge easing, flash decay, steering,
	 * thrust, firing, planet gravity and collisions, damage smoke and death sparks, then movement
	 * with wrap. Steering, firing and planet contact are skipped once health is 0.
	 */
	private void updatePhysics2()
	{
		// slowly regenerate health
		if ( health > 0f ) health += 0.0002f;
		// Health regrows 0.0002 per step only while above 0, so going from 0.5 to 1 takes 2500
		// steps, about 55 s; a dead ship does not recover.
		if ( health > 1f ) health=1f;

		// the health bar follows the actual health
		if (shownHealth < health )
		{
			// The gauge catches up at 0.004 per step, so a 0.25 change takes about 63 steps.
			shownHealth += 0.004f;
			if (shownHealth > health ) shownHealth = health;
		}
		else if ( shownHealth > health )
		{
			shownHealth -= 0.004f;
			if (shownHealth < health) shownHealth = health;
		}

		// fade out the 'flash' effects
		damage -= 0.30f/36f;
		// damage, boostFlash and accelX fall by 0.3/36 per step; the maximum damage of 0.2 fades
		// out in 24 steps.
		if ( damage < 0f ) damage=0f;

		boostFlash -= 0.30f/36f;
		if ( boostFlash < 0f ) boostFlash=0f;

		accelX -= 0.30f/36f;
		if (accelX < 0f ) accelX=0f;

		float ca = (float)Math.cos( ship.angle );
		float sa = (float)Math.sin( ship.angle );

		float velx, vely;
		float velt, th;


		if ( health > 0f )
		{
			if ( upHeld )
			{
				thrusting = true;

				// Thrust damps velocity by 1% and adds 0.0004 along the heading, so speed settles
				// near 0.0004 / 0.01 = 0.04 units per step while thrusting.
				ship.velX *= 0.99f;
				ship.velY *= 0.99f;

				ship.velX += ca * 0.0004f;
				ship.velY += sa * 0.0004f;

				// exhaust sparks
				for ( int i = 0; i< 2; i++ )
				{
					// Exhaust leaves within ±0.2 rad of straight back; ca and sa are overwritten
					// here with the backward direction.
					float xx = 0.4f * ( ( float ) nextRandom() / 16777216f - 0.5f );
					ca = -(float)Math.cos(ship.angle + xx);
					sa = -(float)Math.sin(ship.angle + xx);

					Obstacle si = sparks[sparkIndex];
					sparkIndex++;
					if ( sparkIndex >= MAX_SPARKS ) sparkIndex=0;

					float ss = 0;

					si.life = 0x10;

					si.x = ship.x;
					si.y = ship.y;

					ss =  0.02f + ( float ) (nextRandom()) / 16777216f * 0.03f ;
					si.x += ca * ss;
					si.y += sa * ss;
					si.prevX = si.x;
					si.prevY = si.y;

					si.vx = ca * 0.03f;
					si.vy = sa * 0.03f;

					si.x += ship.velX;
					si.y += ship.velY;

				}
			}

			th = 0.015f * 6.2831853f;
			if ( leftHeld ) ship.angle += th;
			if ( rightHeld ) ship.angle -= th;

			shotDelay--;

			if ( frame > 30 )
			{

				boolean keepTiming = false;
					
				if (weaponUpgrades == 0 )
				{
					if ( ! spaceHeld )
					{
						weaponCharge += 0.035f;
					}
					else
					{

						// Holding fire while the charge is below 0.3 counts frames. After 180 such
						// frames, ammoDepletedTimer is set to 240. Releasing fire or recharging past 0.3
						// resets the count.
						if ( weaponCharge < 0.3f ) keepTiming = true;
						if ( weaponCharge < 0.1f ) weaponCharge += 0.002f;

					}

					if ( weaponCharge > 1f ) weaponCharge = 1f;

				}

				if (keepTiming )
				{
					if ( ++lowChargeFrames > 180 )
					{
						lowChargeFrames=0;
						if ( ammoDepletedTimer <= 0 )
							ammoDepletedTimer = 240;	// the enforced delay
					}
				}
				else
				{
					ammoDepletedTimer=0;
					lowChargeFrames=0;
				}

				if (spaceHeld && shotDelay <= 0 && (weaponCharge >= 0.1f || weaponUpgrades != 0) )
				{

					audio.playVoice( chargeSound, 0.18f);

					if ( (weaponUpgrades&1) != 0 ) 
						weaponCharge -= 0.005f;	// rapid fire
					else if ( (weaponUpgrades&2) != 0  )
						weaponCharge -= 0.01f;	// triple shot
					else 
						weaponCharge -= 0.03f;

					if ( weaponCharge <= 0f )
					{
						weaponCharge = 0f;
						if (weaponUpgrades != 0 )
						{
							weaponCharge=1f;
							weaponUpgrades=0;
						}
					}
					int start =0;
					int finish =0;
					
					if ( (weaponUpgrades&2 )!= 0 )
					{
						start=-1;
						finish=1;
					}
						
					for ( int i =start; i<=finish; i++ )
					{
						ca = (float)(Math.cos( ship.angle + i * 0.5f));
						sa = (float)(Math.sin(ship.angle + i * 0.5f ));

						if ( (weaponUpgrades&1) != 0 )
							shotDelay=0;	// no delay between shots
						else shotDelay=4 ;

						float p = 0.025f;
						Obstacle si = shots[ shotIndex ];
						shotIndex++;
						if ( shotIndex >= MAX_SHOTS ) shotIndex = 0;

						si.life = 40;

						si.x = ship.x;
						si.y = ship.y;


						si.x += ca * p;
						si.y += sa * p;
						si.prevX = si.x;
						si.prevY = si.y;

						si.vx = ca * 0.03f;
						si.vy = sa * 0.03f;

						si.vx += ship.velX;
						si.vy += ship.velY;

						// recoil
						ship.velX -= ca * 0.0001f;
						ship.velY -= sa * 0.0001f;
					}
							
				}

			}


			for ( int i =  0; i < particleCount; i++ )
			{
				Particle p = particles[ i ];
				if ( p.life > 0 )
				{
					float dx = p.x - ship.x;
					float dy = p.y - ship.y;

					if (dx > 1f ) dx -= 2f;
					else if (dx < -1f ) dx += 2f;
					if (dy > 1f ) dy -= 2f;
					else if ( dy < -1f ) dy += 2f;

					float dd = length( dx,dy );
					float dd2 = dd;
	
					if ( dd2 > 0.00001f )
					{
						if (dd < p.radius ) dd2 = p.radius;

						float force = ( 1f/(dd * dd2 * dd2) ) * 0.001f * p.mass;
				                                
						ship.velX += dx * force; 
						ship.velY += dy * force;

						dd2 = p.radius + 0.02f ;

						if ( dd < dd2 && dd > 0.0001f )
						{
							float lambda = 1f/dd;

							dx = dx * lambda;
							dy =dy * lambda;

							velx = ship.velX;
							vely  = ship.velY;
							velx -= p.vx ;
							vely -= p.vy ;

							velt = dx * velx + dy * vely;
							if (velt < 0f ) velt=0f;
												

							//bounce!!
							velt *= ( p.mass * 0.0005f / (p.mass + 0.0005f) );

							float impact = velt * 100000f;

							damage = impact;
							if ( damage > 0.2f ) damage = 0.2f;
			
							health -= impact;

							if ( health < shownHealth - 0.2f )
								health = shownHealth - 0.2f;

							if (health < 0f ) health = 0f;

							if ( frameCount - lastBounceFrame > 5 )
							{
								lastBounceFrame = frameCount;
								audio.playVoice( bounceSound, 0.125f );
							}

							float impX = dx * ( velt * 2f );
							float impY = dy * ( velt * 2f );
							
							float push = (dd2-dd) * 0.000005f; // prevent overlap sticking to planet
							impX += dx * push;
							impY += dy * push;
							
							p.vx += impX / p.mass;
							p.vy += impY / p.mass;
							
							ship.velX -= impX / 0.0005f  ;
							ship.velY -= impY / 0.0005f  ;

						}

					}

				}
      
			}

		}


		if ( health < 0.3f )
		{
			if ( fadeProgress > 0f )
			{
				if ( fadeProgress < 4f/100f )
				{

					for ( int ii = 0; ii < 0x10; ii++ )
					{
						float xx = 2f * 3.14159265f *( ( float ) nextRandom()/ 16777216f );
						ca = -( float )(Math.cos( xx ));
						sa = -( float )(Math.sin( xx ));

						Obstacle si = sparks[ sparkIndex ];
						sparkIndex++;
						if ( sparkIndex >= MAX_SPARKS ) sparkIndex=0;

						float p = 0.0001f +  ( float )(nextRandom())/ 16777216f * 0.015f;		

						float ss = 0;

						si.life = 0x40;

						si.x = ship.x;
						si.y = ship.y;


						ss = ( 0.02f + ( float ) nextRandom()/ 16777216f * p) ;
						si.x += ca * ss;
						si.y += sa * ss;
						si.prevX = si.x;
						si.prevY = si.y;

						si.vx = ca * p;
						si.vy = sa * p;

					}

				}

			}
			else if ( ( nextRandom() / 16777216f ) > ( health/0.29f ) )
			{
				// smoke from the damaged ship
				for ( int ii = 0; ii < 2; ii++ )
				{
					float xx = 2f * 3.14159265f *( ( float ) nextRandom()/ 16777216f );
					ca = -( float )(Math.cos( xx ));
					sa = -( float )(Math.sin( xx ));

					Obstacle si = sparks[ sparkIndex ];
					sparkIndex++;
					if ( sparkIndex >= MAX_SPARKS ) sparkIndex=0;

					float p = 0.002f +  ( float )(nextRandom())/ 16777216f * 0.005f;		

					float ss = 0;

					si.life = 0x18;

					si.x = ship.x;
					si.y = ship.y;


					ss = ( 0.02f + ( float ) nextRandom()/ 16777216f * p ) ;
					si.x += ca * ss;
					si.y += sa * ss;
					si.prevX = si.x;
					si.prevY = si.y;

					si.vx = ca * p;
					si.vy = sa * p;

				}

			}

		}

		ship.x += ship.velX;
		ship.y += ship.velY;

		scrollX += ship.velX;
		scrollY += ship.velY;

		if ( ship.x > 1.0f )
			ship.x -= 2.0f;
		else if ( ship.x < -1.0f )
			ship.x += 2.0f;

		if ( ship.y > 1.0f )
			ship.y -= 2.0f;
		else if ( ship.y < -1.0f )
			ship.y += 2.0f;

	}

	private void updateShots()
	{
		for ( int i =  0; i < MAX_SHOTS; i++ )
		{
			Obstacle si = shots[ i ];
			if ( si.life > 0 )
			{
				si.prevX = si.x;
				si.prevY = si.y;

				si.x += si.vx;
				si.y += si.vy;

				for ( int ii =  0; ii < particleCount; ii++ )
				{
					Particle p = particles[ ii ];
					if ( p.life > 0 )
					{

						float dx = p.x - si.prevX;
						float dy = p.y - si.prevY;

						if (dx > 1f ) dx -= 2f;
						else if (dx < -1f ) dx += 2f;
						if (dy > 1f ) dy -= 2f;
						else if ( dy < -1f ) dy += 2f;

						float dd = length( dx,dy );
	
						if ( dd < p.radius + 0.04f )
						{
							p.vx += si.vx * 0.02f;
							p.vy += si.vy * 0.02f;
							p.life -= 96;
							if ( p.life <= 0 )
							{

								if ( frameCount - frameIndex > 2 )
								{
									frameIndex = frameCount;
									audio.playVoice( hitSound, 0.15f );
								}
								int max=0x10;

								// explosion sparks
								for ( int xx = 0; xx < max; xx++ )
								{
									float w  = ( ( float ) (nextRandom()) / 16777216f ) * 3.14159265f * 2f;
									float ca = -( float )(Math.cos( w )) ;
									float sa = -( float )(Math.sin( w )) ;

									Obstacle sa2 = sparks[ sparkIndex ];
									sparkIndex++;
									if ( sparkIndex >= MAX_SPARKS ) sparkIndex=0;

									float speed = 0.01f + ( ( float ) (nextRandom()) / 16777216f) * 0.03f;

									sa2.life = 0x10;
									sa2.x = p.x;
									sa2.y = p.y;


									float ss = 0.02f + ( ( float ) (nextRandom()) / 16777216f) * speed;

									sa2.x += ca * ss;
									sa2.y += sa * ss;
									sa2.prevX = sa2.x;
									sa2.prevY = sa2.y;

									sa2.vx = ca * speed;
									sa2.vy = sa * speed;

								}

								p.life=0;

								// push the remaining planets away from the blast
								for ( int iii =  0; iii < particleCount; iii++ )
								{
									Particle p2 = particles[ iii ];
									if ( p2.life > 0 )
									{

										dx = p2.x - p.x;
										dy = p2.y - p.y;

										if (dx > 1f ) dx -= 2f;
										else if (dx < -1f ) dx += 2f;
										if (dy > 1f ) dy -= 2f;
										else if ( dy < -1f ) dy += 2f;

										dd = length( dx,dy );
	
										if ( dd > 0.0001f )
										{

											float dd2 = dd;
											if (dd < 0.05f ) dd2 = 0.05f;

											float force = ( 1f/(dd * dd2 * dd2) ) * 0.00001f;
					                                   
											p2.vx += dx * force;
											p2.vy += dy * force;

										}
									}
								}

							}

							si.life--;
							if ( si.life < 0 ) si.life=0;
						}
						else
						{
							float dd2 = dd;
							if (dd < p.radius ) dd2 = p.radius;

							float force = ( 1f/(dd * dd2 * dd2) ) * 0.001f * 10f * p.mass ;
				                                
							si.vx += dx * force; 
							si.vy += dy * force;


						}
					}

				}

				si.life--;
				if ( si.life < 0 ) si.life=0;
			}
		}
	}

	private void updateParticles()
	{
		for ( int ii = 0; ii < MAX_SPARKS; ii++ )
		{

			Obstacle si = sparks[ ii ];
			if ( si.life > 0 )
			{

				si.prevX = si.x;
				si.prevY = si.y;

				si.x  += si.vx;
				si.y  += si.vy;


				si.life--;
				if ( si.life < 0 ) si.life=0;

			}

		}
	}

	private void updatePickups()
	{

		pickupSpawn += 0.0002f;

		pickupSpawn += 0.004f * ( 1f - health ) *
			( ( float ) activeCount / ( float )( particleCount + 1  ) + 0.4f );

		if ( pickupSpawn > 1f && health > 0f )
		{
			pickupSpawn  = 0f;

			float xx = ( ( float ) nextRandom()  / 16777216f) - 0.5f;
			float yy = ( ( float ) nextRandom()  / 16777216f) - 0.5f;

			xx *= 0.2f;
			yy *= 0.2f;

			if ( xx > 0f ) xx += 0.4f;
			if ( xx < 0f ) xx -= 0.4f;
			if ( yy > 0f ) yy += 0.4f;
			if ( yy < 0f ) yy -= 0.4f;

			xx += ship.x;
			yy += ship.y;

			int type = 1; // health
			if ( health > 0.25f )
				if ( health > 0.8f|| (nextRandom() < 0x400000) )
				{

					if ( (nextRandom()) < 0x800000  )
						type = 3; // triple shot

					else type = 2; // rapid fire

				}

			// take the first free pickup slot
			for ( int i = 0; i < MAX_PICKUPS; i++ )
			{
				Sprite e = pickups[ i ];

				if (  e.kind== 0 )
				{
					e.kind = type;
					e.x = xx;
					e.y = yy;
					e.frames = 600;
					break;
				}
			}

		}


		for ( int i =0; i< MAX_PICKUPS; i++ )
		{
			Sprite e = pickups[ i ];
			if ( e.kind != 0 )
			{

				if ( e.rotation > 0f )
				{
					e.rotation -= 1f/15f;
					if ( e.rotation <= 0f )
					{
						e.kind=0;
					}
				}
				else
				{
					e.frames--;
					if ( e.frames <= 0 ) e.kind=0;
					else
					{

						if ( health > 0f  )
						{
							float dx = ship.x - e.x;
							float dy = ship.y - e.y;

							if (dx > 1f ) dx -= 2f;
							else if (dx < -1f ) dx += 2f;
							if (dy > 1f ) dy -= 2f;
							else if ( dy < -1f ) dy += 2f;

							if ( dx * dx + dy * dy < 0.1f * 0.1f)
							{

								switch( e.kind )
								{
									case 1:
										health += 0.25f;
										if ( health > 1f )
											health = 1f;
										boostFlash = 25f/100f;
										break;

									case 2:
										accelX = 0.25f;
										weaponUpgrades|=1;

										weaponCharge=1f;
										break;

									case 3:
										accelX = 0.25f;
										weaponUpgrades|=2;
										weaponCharge=1f;
										break;

								}

								audio.playVoice( pickupSound, 0.25f );
								e.rotation=1f;

							}
						}

					}

				}
			}

		}
	}

    private void drawPickups() {
        int shade, hue, sat, lum, brightness;
        float x, y, halfSize;
        for (int i = 0; i < MAX_PICKUPS; i++) {
            Sprite pickup;
            if ((pickup = pickups[i]).kind != 0) {
                shade = 256;
                hue = sat = lum = 0;
                x = pickup.x;
                y = pickup.y;
                x -= scrollX * 0.25F;
                y -= scrollY * 0.25F;
                halfSize = 0.03F;
                brightness = (int) (((float) Math.sin(frameCount * 0.2F) + 7.0F) * 0.125F * 255.0F);
                if (pickup.rotation > 0.0F) {
                    brightness = (int) (brightness * pickup.rotation);
                    halfSize += (1.0F - pickup.rotation) * 0.02F;
                } else if (pickup.frames < 180) {
                    // blinking while the sprite appears
                    brightness = (int) (((float) Math.sin(frameCount * 0.2F) + 1.0F) * 0.5F * 255.0F);
                    if (pickup.frames < 32)
                        brightness = brightness * pickup.frames >> 5;
                } else if (pickup.frames > 536) {
                    // fading and shrinking at the end of its life
                    if (pickup.frames > 584)
                        brightness = brightness * (600 - pickup.frames) >> 4;
                    float phase = (600 - pickup.frames) * 0.015625F;
                    halfSize = (float) (halfSize * ((1.0D - Math.cos(phase * 3.1415927F)) * 0.5D));
                    halfSize = (float) (halfSize + (1.0D - Math.cos(phase * 3.1415927F * 2.0F)) * 0.014999999664723873D);
                }
                switch (pickup.kind) {
                    case 1:
                        hue = 64;
                        sat = 150;
                        lum = 32;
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
                drawShadedLine(shade, hue, sat, lum, x + halfSize * matrix[0], y + halfSize * matrix[1], x + halfSize * matrix[18], y + halfSize * matrix[19]);
            }
        }
    }

    private void resetSparks() {
        for (int i = 0; i < MAX_SHOTS; i++)
            shots[i].life = 0;
        for (int i = 0; i < MAX_SPARKS; i++)
            sparks[i].life = 0;
    }

    private void initParticles() {
        particleCount = 7;
        activeCount = particleCount;
        for (int i = 0; i < particleCount; i++) {
            // For nextRandom() values below 2^24, spread lies in [0.0125, 0.0225).
            float spread = 0.0125F + nextRandom() / 1.6777216E7F * 0.01F, angle;
            Particle particle;
            (particle = particles[i]).index = i;
            particle.x = particle.y = particle.vx = particle.vy = 0.0F;
            for (int j = 0; j < 8; j++) {
                angle = 6.2831855F * j / 8.0F;
                particle.points[j << 1] = (float) Math.sin(angle) * spread + (-1.0F + 2.0F * nextRandom() / 1.6777216E7F) * 0.005F;
                particle.points[(j << 1) + 1] = (float) Math.cos(angle) * spread + (-1.0F + 2.0F * nextRandom() / 1.6777216E7F) * 0.005F;
            }
            particle.pointCount = 8;
            particle.radius = spread;
            particle.mass = spread * spread * 0.75F;
            particle.invMass = 1.0F / particle.mass;
            particle.life = 256;
        }
        // Only the first five particles are placed along the diagonal. Particles 5 and 6 stay at the origin.
        particles[0].x = particles[0].y = 0.0F;
        particles[1].x = particles[1].y = 0.1F;
        particles[2].x = particles[2].y = 0.2F;
        particles[3].x = particles[3].y = 0.3F;
        particles[4].x = particles[4].y = 0.4F;
    }

    private void spawnWave() {
        ship.x = ship.y = ship.velX = ship.velY = 0.0F;
        scrollX = scrollY = 0.0F;
        for (int i = 0; i < MAX_PICKUPS; i++) {
            Sprite pickup;
            (pickup = pickups[i]).kind = 0;
        }
        particleCount = 98 * (level / 6 + 1);
        if (particleCount > 512) {
            particleCount -= 512;
            particleCount = 512 + (int) (512.0F * (1.0F - (float) Math.exp((float) Math.log(0.800000011920929D) * particleCount * 0.010204081F)));
        }
        particleCount /= 4;
        particleCount <<= 2;
        if (particleCount > 1024)
            particleCount = 1024;
        activeCount = particleCount;
        for (int j = 0; j < particleCount; j++) {
            float spread = 0.0125F + nextRandom() / 1.6777216E7F * 0.01F, angle, speed;
            Particle particle;
            (particle = particles[j]).index = j;
            particle.x = particle.y = particle.vx = particle.vy = 0.0F;
            // the wave layout cycles through six patterns
            switch ((level + 4) % 6) {
                case 0:
                    particle.x = -1.0F + 2.0F * nextRandom() / 1.6777216E7F;
                    particle.y = -1.0F + 2.0F * nextRandom() / 1.6777216E7F;
                    if (particle.x > 0.0F) {
                        // Pushes x away from the centre to a distance between 0.3 and 0.685.
                        particle.x = 0.3F + particle.x * 0.385F;
                    } else {
                        particle.x = -0.3F + particle.x * 0.385F;
                    }
                    particle.vx = 0.0F;
                    // Vertical velocity is opposite in sign to x.
                    if (particle.x > 0.0F) {
                        particle.vy = -0.02F;
                        break;
                    }
                    particle.vy = 0.02F;
                    break;
                case 1:
                    particle.x = -1.0F + 2.0F * nextRandom() / 1.6777216E7F;
                    particle.y = -1.0F + 2.0F * nextRandom() / 1.6777216E7F;
                    particle.vx = (-1.0F + 2.0F * nextRandom() / 1.6777216E7F) * 0.005F;
                    particle.vy = (-1.0F + 2.0F * nextRandom() / 1.6777216E7F) * 0.005F;
                    break;
                case 2: {
                    angle = 0.0F;
                    speed = 0.0F;
                    boolean flag = false;
                    if (j < 79) {
                        speed = j / 79.0F * 3.1415927F * 2.0F;
                        angle = 0.03F + (j * 7 & 0x5) * 0.02F;
                        spread = 0.015F;
                        particle.x = (float) Math.cos(speed) * angle;
                        particle.y = (float) Math.sin(speed) * angle;
                    } else {
                        int ring = particleCount - 79;
                        speed = (float) j / ring * 3.1415927F * 2.0F;
                        angle = 0.3F;
                        ring = j % (ring / 49 + 1);
                        if (activeCount < 100) {
                            angle = 0.4F;
                        } else if (activeCount > 100 && activeCount < 200) {
                            angle += ring * 0.15F;
                        } else {
                            angle += ring * 0.055F;
                        }
                        spread = 0.0135F;
                        if (activeCount < 100) {
                            particle.vx = (float) Math.sin(speed) * 0.0062F;
                            particle.vy = -(float) Math.cos(speed) * 0.0062F;
                        } else if (activeCount < 300) {
                            float orbitSpeed = 0.0F;
                            // Bands above 2 keep orbitSpeed 0 and get no velocity.
                            if (ring == 0) {
                                orbitSpeed = 0.0072F;
                            } else if (ring == 1) {
                                orbitSpeed = 0.0072F;
                            } else if (ring == 2) {
                                orbitSpeed = 0.0076F;
                            }
                            particle.vx = (float) Math.sin(speed) * orbitSpeed;
                            particle.vy = -(float) Math.cos(speed) * orbitSpeed;
                        } else {
                            particle.vx = (float) Math.sin(speed) * 0.015F / (float) Math.sqrt(Math.sqrt(angle)) * angle;
                            particle.vy = -(float) Math.cos(speed) * 0.015F / (float) Math.sqrt(Math.sqrt(angle)) * angle;
                        }
                        particle.x = (float) Math.cos(speed) * angle;
                        particle.y = (float) Math.sin(speed) * angle;
                    }
                    particle.x -= 0.75F;
                    break;
                }
                case 3: {
                    float spiral = (float) Math.sqrt(j * 10.0F);
                    if ((j & 0x1) != 0) {
                        angle = spiral * 0.004F;
                        particle.x = (float) Math.cos(spiral) * angle;
                        particle.y = (float) Math.sin(spiral) * angle;
                        particle.x += 0.44F;
                    } else {
                        angle = spiral * 0.004F;
                        particle.x = (float) Math.cos(spiral) * angle;
                        particle.y = (float) Math.sin(spiral) * angle;
                        particle.x -= 0.44F;
                    }
                    // Velocity is perpendicular to the position and is computed before the shift
                    // below. The offset therefore does not feed into it.
                    particle.vx = -particle.y * 0.00087F * (float) Math.sqrt((float) j);
                    particle.vy = particle.x * 0.00087F * (float) Math.sqrt((float) j);
                    particle.y += 0.5F;
                    particle.x -= 0.5F;
                    break;
                }
                case 4: {
                    float spiral;
                    angle = (spiral = (float) Math.sqrt(j * 5.0F)) * 0.004F;
                    particle.x = (float) Math.cos(spiral) * angle;
                    particle.y = (float) Math.sin(spiral) * angle;
                    if ((j & 0x3) == 0) {
                        particle.x += 0.44F;
                    } else if ((j & 0x3) == 1) {
                        particle.y += 0.44F;
                    } else if ((j & 0x3) == 2) {
                        particle.x -= 0.44F;
                    } else if ((j & 0x3) == 3) {
                        particle.y -= 0.44F;
                    }
                    particle.vx = -particle.y * 0.00087F * (float) Math.sqrt((float) particleCount);
                    particle.vy = particle.x * 0.00087F * (float) Math.sqrt((float) particleCount);
                    break;
                }
                default:
                    speed = (float) j / (particleCount + 2) * 3.1415927F * 2.0F;
                    angle = 0.4F + nextRandom() / 1.6777216E7F * 0.2F;
                    particle.x = (float) Math.cos(speed) * angle;
                    particle.y = (float) Math.sin(speed) * angle;
                    // Perpendicular to the position with the opposite sign to pattern 4, so the
                    // turn runs the other way.
                    particle.vx = particle.y * 0.0008F * (float) Math.sqrt((float) particleCount);
                    particle.vy = -particle.x * 0.0008F * (float) Math.sqrt((float) particleCount);
                    break;
            }
            for (int corner = 0; corner < 8; corner++) {
                angle = 6.2831855F * corner / 8.0F;
                particle.points[corner << 1] = (float) Math.sin(angle) * spread + (-1.0F + 2.0F * nextRandom() / 1.6777216E7F) * 0.005F;
                particle.points[(corner << 1) + 1] = (float) Math.cos(angle) * spread + (-1.0F + 2.0F * nextRandom() / 1.6777216E7F) * 0.005F;
            }
            particle.pointCount = 8;
            particle.radius = spread;
            particle.mass = spread * spread * 0.75F;
            particle.invMass = 1.0F / particle.mass;
            particle.life = 256;
        }
        level++;
    }

    private void setupGame() {
        setBackground(Color.black);
        canvas.addMouseMotionListener(this);
        canvas.addMouseListener(this);
        canvas.addKeyListener(this);
        canvas.setFocusable(true);
        canvas.requestFocus();
        DirectColorModel dcm = new DirectColorModel(24, 16711680, 65280, 255);
        pixels = new int[262144];
        scratchPixels = new int[262144];
        SinglePixelPackedSampleModel sm = new SinglePixelPackedSampleModel(3, 512, 512, new int[]{16711680, 65280, 255});
        DataBufferInt db = new DataBufferInt(pixels, 262144);
        WritableRaster raster = Raster.createWritableRaster(sm, db, new Point(0, 0));
        backBuffer = new BufferedImage(dcm, raster, true, new Hashtable());
        chargeSound = audio.loadSamples("a.sc2");
        bounceSound = audio.loadSamples("b.sc2");
        hitSound = audio.loadSamples("c.sc2");
        deathSound = audio.loadSamples("d.sc2");
        introSound = audio.loadSamples("e.sc2");
        transitionSound = audio.loadSamples("f.sc2");
        clickSound = audio.loadSamples("g.sc2");
        selectSound = audio.loadSamples("h.sc2");
        pickupSound = audio.loadSamples("i.sc2");
        ship.x = ship.y = ship.velX = ship.velY = ship.angle = 0.0F;
        int i;
        // These arrays must be filled before resetSparks, drawPickups or spawnWave touch them.
        for (i = 0; i < MAX_SHOTS; i++)
            shots[i] = new Obstacle(this);
        for (i = 0; i < MAX_SPARKS; i++)
            sparks[i] = new Obstacle(this);
        for (i = 0; i < 1024; i++) {
            particlePositions[i * 3] = nextRandom() / 1.6777216E7F * 2.0F - 1.0F;
            particlePositions[i * 3 + 1] = nextRandom() / 1.6777216E7F * 2.0F - 1.0F;
            particlePositions[i * 3 + 2] = nextRandom() / 1.6777216E7F;
            // For nextRandom() below 2^24 each channel stays under 110, so the byte cast keeps it
            // positive.
            particleColors[i * 3] = (byte) (int) ((60 + nextRandom() / 1677721) * (particlePositions[i * 3 + 2] * 0.8F + 0.2F));
            particleColors[i * 3 + 1] = (byte) (int) ((70 + nextRandom() / 1677721) * (particlePositions[i * 3 + 2] * 0.8F + 0.2F));
            particleColors[i * 3 + 2] = (byte) (int) ((100 + nextRandom() / 1677721) * (particlePositions[i * 3 + 2] * 0.8F + 0.2F));
        }
        // 32x32 radial falloff used as a glow sprite
        for (i = 0; i < 32; i++) {
            for (int j = 0; j < 32; j++) {
                float dx = (j - 15.5F) * 0.06451613F;
                float dy = (i - 15.5F) * 0.06451613F;
                if ((dx = length(dx, dy)) > 1.0F)
                    dx = 1.0F;
                int k;
                if ((k = (int) (((float) Math.cos(dx * 3.1415927F) * 0.5F + 0.5F) * 256.0F)) < 0) {
                    k = 0;
                } else if (k > 255) {
                    k = 255;
                }
                gradientTable[(i << 5) + j] = k + (k << 8) + (k << 16);
            }
        }
        // Ten unit-circle points 36 degrees apart, with x from sin and y from cos. drawPickups
        // uses them for its outline.
        for (i = 0; i < 10; i++) {
            float angle = i * 2.0F * 3.1415927F / 10.0F;
            matrix[i << 1] = (float) Math.sin(angle);
            matrix[(i << 1) + 1] = (float) Math.cos(angle);
        }
        for (i = 0; i < MAX_PICKUPS; i++) {
            Sprite pickup = new Sprite(this);
            pickups[i] = pickup;
        }
        for (i = 0; i < 64; i++)
            bullets[i] = new Bullet(this);
        for (i = 0; i < MAX_PARTICLES; i++)
            particles[i] = new Particle(this);
        Graviroids game = this;
        countdown = 0;
        game.initParticles();
    }

    @Override
    public final void keyTyped(KeyEvent e) {
    }

    @Override
    public final void keyPressed(KeyEvent e) {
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
                        audio.playVoice(selectSound, 0.05F);
                        getAppletContext().showDocument(url, "_self");
                    } catch (Exception localException1) {
                    }
                } else if (menuChoice == 1) {
                    screen = 0;
                    audio.playVoice(selectSound, 0.05F);
                }
            }
            if (t != menuChoice)
                audio.playVoice(clickSound, 0.05F);
        } else {
            screen = 0;
            if (e.getKeyCode() == 80) {
                paused = !paused;
                audio.playVoice(selectSound, 0.05F);
            } else {
                paused = false;
            }
            if (e.getKeyCode() == 38) {
                upHeld = true;
                upPressed = true;
            } else if (e.getKeyCode() == 40) {
                downPressed = true;
            } else if (e.getKeyCode() == 37) {
                leftHeld = true;
            } else if (e.getKeyCode() == 39) {
                rightHeld = true;
            } else if (e.getKeyCode() == 32) {
                spaceHeld = true;
            } else if (e.getKeyCode() == 10) {
                enterHeld = true;
            }
        }
    }

    @Override
    public final void keyReleased(KeyEvent e) {
        // Releasing a key clears only the flag its press set. upPressed and downPressed are not reset
        // here.
        if (e.getKeyCode() == 38) {
            upHeld = false;
        } else if (e.getKeyCode() == 40) {
            // releasing the down key changes nothing
        } else if (e.getKeyCode() == 37) {
            leftHeld = false;
        } else if (e.getKeyCode() == 39) {
            rightHeld = false;
        } else if (e.getKeyCode() == 32) {
            spaceHeld = false;
        } else if (e.getKeyCode() == 10) {
            enterHeld = false;
        }
    }

    @Override
    public final void mouseDragged(MouseEvent event) {
        int mx = event.getX() + 6;
        int my = event.getY() + 6;
        if(active && dragging) {
            offsetX += (float)(mx - mouseX) / 512.0F * 2.0F;
            offsetY -= (float)(my - mouseY) / 512.0F * 2.0F;
        }
        mouseX = mx;
        mouseY = my;
    }

    @Override
    public final void mouseMoved(MouseEvent event) {
        int mx = event.getX() + 6;
        int my = event.getY() + 6;
        mouseX = mx;
        mouseY = my;
        if(screen == 2) {
            int oldChoice = menuChoice;
            if(isInsideClip(firstItemBounds, mx, my)) menuChoice = 0;
            else if(isInsideClip(secondItemBounds, mx, my)) menuChoice = 1;
            if(oldChoice != menuChoice)
                audio.playVoice(clickSound, 0.05F);
        } else if((gameState == TITLE && phase == 0 || phase == 3 || phase == 4) && (countdown > 70 || phase != 0 && countdown > 10)) {
            int oldPick = menuSelection;
            if(isInsideClip(playItemBounds, mx, my)) menuSelection = 0;
            else if(
                    isInsideClip(helpItemBounds, mx, my)) menuSelection = 1;
            else if(isInsideClip(moreGamesItemBounds, mx, my)) menuSelection = 2;
            else if(isInsideClip(soundItemBounds, mx, my)) menuSelection = 3;
            else if(isInsideClip(musicItemBounds, mx, my)) menuSelection = 4;
            if(oldPick != menuSelection)
                audio.playVoice(clickSound, 0.05F);
        }
    }

    @Override
    public final void mousePressed(MouseEvent event)  {
        dragging = true;
        mouseX = event.getX() + 6;
        mouseY = event.getY() + 6;
    }

    @Override
    public final void mouseReleased(MouseEvent event) {}

    @Override
    public final void mouseEntered(MouseEvent event) {}

    @Override
    public final void mouseExited(MouseEvent event) {}

    @Override
    public final void mouseClicked(MouseEvent event) {
        clicked = true;
        int mx = event.getX() + 6;
        int my = event.getY() + 6;
        if(screen == 3) {
            screen = 0;
            return;
        }
        if(screen == 1) {
            if(isInsideClip(firstItemBounds, mx, my)) {
                screen = 0;
                audio.playVoice(selectSound, 0.05F);
            }
            return;
        }
        if(screen == 2) {
            if(isInsideClip(firstItemBounds, mx, my)) {
                try {
                    URL url = new URL("http://www.arcade-studio.example");
                    audio.playVoice(selectSound, 0.05F);
                    getAppletContext().showDocument(url, "_self");
                }
                catch(Exception exception) {}
            } else if(isInsideClip(secondItemBounds, mx, my)) {
                screen = 0;
                audio.playVoice(selectSound, 0.05F);
            }
            return;
        }
        switch(gameState) {
        case TITLE:
            if((phase == 0 || phase == 3 || phase == 4) && (countdown > 70 || phase != 0 && countdown > 10)) {
                if(isInsideClip(playItemBounds, mx, my)) startPhaseOne();
                else if(isInsideClip(helpItemBounds, mx, my)) startPhaseTwo();
                else if(isInsideClip(moreGamesItemBounds, mx, my)) showMoreGames();
                else if(isInsideClip(soundItemBounds, mx, my)) toggleSound();
                else if(isInsideClip(musicItemBounds, mx, my)) toggleMusic();
            } else if(phase == 2) startPhaseThree();
            break;

        case PLAYING:
            if(isInsideClip(soundButtonBounds, mx, my)) {
                if(audio.getSoundOn()) audio.playVoice(selectSound, 0.05F);
                audio.toggleSound();
                if(audio.getSoundOn()) audio.playVoice(selectSound, 0.05F);
                break;
            }
            if(isInsideClip(musicButtonBounds, mx, my)) {
                audio.playVoice(selectSound, 0.05F);
                audio.toggleMusic();
                break;
            }
            if(isInsideClip(pauseButtonBounds, mx, my)) {
                audio.playVoice(selectSound, 0.05F);
                paused = !paused;
                break;
            }
            if(isInsideClip(linkButtonBounds, mx, my)) {
                try {
                    URL url = new URL("http://www.arcade-studio.example");
                    audio.playVoice(selectSound, 0.05F);
                    getAppletContext().showDocument(url, "_self");
                }
                catch(Exception exception1) {}
            } else {
                clickCount += 100;
                if(clickCount > 300) {
                    clickCount = 0;
                    screen = 1;
                }
            }
            break;
        default:
            break;
        }
    }

    private static int remainderToCell(int value) {
        value &= 0x3fff;
        return 0x4000 - value;
    }

    // Blends the color into the two pixel pairs around a line crossing, weighted by the sub-pixel position
    private void blendEdgePair(int pixelA, int pixelB, int pixelC, int pixelD, int rbColor, int gColor, int weight, float f) {
        int bright = brightness;
        int alpha = (256 - (int)(weight * f)) * bright >> 8;
        int inverse = 256 - alpha;
        int sample = pixels[pixelB];
        int rbBlend = ((sample & 0xff00ff) * inverse + rbColor * alpha & 0xff00ff00) >>> 8;
        int gBlend = ((sample & 0xff00) * inverse + gColor * alpha & 0xff0000) >>> 8;
        pixels[pixelB] = rbBlend + gBlend;
        alpha -= (int)(256.0F * f);
        if(alpha > 0) {
            sample = pixels[pixelA];
            alpha = alpha * bright >> 8;
            inverse = 256 - alpha;
            rbBlend = ((sample & 0xff00ff) * inverse + rbColor * alpha & 0xff00ff00) >>> 8;
            gBlend = ((sample & 0xff00) * inverse + gColor * alpha & 0xff0000) >>> 8;
            pixels[pixelA] = rbBlend + gBlend;
        }
        alpha = 256 - (int)((256 - weight) * f);
        alpha = alpha * bright >> 8;
        inverse = 256 - alpha;
        sample = pixels[pixelC];
        rbBlend = ((sample & 0xff00ff) * inverse + rbColor * alpha & 0xff00ff00) >>> 8;
        gBlend = ((sample & 0xff00) * inverse + gColor * alpha & 0xff0000) >>> 8;
        pixels[pixelC] = rbBlend + gBlend;
        alpha -= (int)(256f * f);
        if(alpha > 0) {
            alpha = alpha * bright >> 8;
            inverse = 256 - alpha;
            sample = pixels[pixelD];
            rbBlend = ((sample & 0xff00ff) * inverse + rbColor * alpha & 0xff00ff00) >>> 8;
            gBlend = ((sample & 0xff00) * inverse + gColor * alpha & 0xff0000) >>> 8;
            pixels[pixelD] = rbBlend + gBlend;
        }
    }

    // Like blendEdgePair, with the alpha further scaled by a 14-bit fraction for the line's end points
    private void blendEdgeQuad(int pixelA, int pixelB, int pixelC, int pixelD, int rbColor, int gColor, int weight, int scale, float f) {
    	int bright = brightness;
    	int alpha = (256 - (int)(weight * f)) * scale >> 14;
    	alpha = alpha * bright >> 8;
    	int inverse = 256 - alpha;
    	int sample = pixels[pixelB];
    	int rbBlend = ((sample & 0xff00ff) * inverse + rbColor * alpha & 0xff00ff00) >>> 8;
    	int gBlend = ((sample & 0xff00) * inverse + gColor * alpha & 0xff0000) >>> 8;
    	pixels[pixelB] = rbBlend + gBlend;
    	alpha -= (int)(256.0F * f);
    	if(alpha > 0) {
    		alpha = alpha * bright >> 8;
    		inverse = 256 - alpha;
    		sample = pixels[pixelA];
    		rbBlend = ((sample & 0xff00ff) * inverse + rbColor * alpha & 0xff00ff00) >>> 8;
    		gBlend = ((sample & 0xff00) * inverse + gColor * alpha & 0xff0000) >>> 8;
    		pixels[pixelA] = rbBlend + gBlend;
    	}
    	alpha = 256 - (int)((256 - weight) * f);
    	alpha = (alpha * scale) >> 14;
    	alpha = alpha * bright >> 8;
    	inverse = 256 - alpha;
    	sample = pixels[pixelC];
    	rbBlend = ((sample & 0xff00ff) * inverse + rbColor * alpha & 0xff00ff00) >>> 8;
    	gBlend = ((sample & 0xff00) * inverse + gColor * alpha & 0xff0000) >>> 8;
    	pixels[pixelC] = rbBlend + gBlend;
    	alpha -= (int)(256f * f);
    	if(alpha > 0) {
    		alpha = alpha * bright >> 8;
    		inverse = 256 - alpha;
    		sample = pixels[pixelD];
    		rbBlend = ((sample & 0xff00ff) * inverse + rbColor * alpha & 0xff00ff00) >>> 8;
    		gBlend = ((sample & 0xff00) * inverse + gColor * alpha & 0xff0000) >>> 8;
    		pixels[pixelD] = rbBlend + gBlend;
    	}
    }

    // Draws an anti-aliased line into the 512x512 pixel buffer; coordinates from -1 to 1 are mapped to 14-bit fixed point
    private void drawShadedLine(int brightness, int colorHi, int x1Fix, int x2Fix, float x1, float y1, float x2, float y2) {
        int dx, dy, snapX, snapY;
				int colorLo = x1Fix << 8;
				this.brightness = brightness;
				int rbColor = colorHi << 16 | x2Fix;
				if(highlightText) {
					// linear congruential step for a random rotation and scaling around the midpoint
					jitterSeed = jitterSeed * 1103515245 + 12345;
					x1Fix = jitterSeed >> 16 & 0x7fff;
					float angle = (float) (x1Fix - 16383) / 16383F * intensity * 2.0F;
					float lenScale = (intensity + 0.5F) * 2.0F;
					float shrink = (intensity + 4.0F) * 0.25F;
					float sinA = (float) Math.sin(angle);
					float cosA = (float) Math.cos(angle);
					float midX = (x1 + x2) * 0.5F;
					float midY = (y1 + y2) * 0.5F;
					x1 -= midX;
					x2 -= midX;
					y1 -= midY;
					y2 -= midY;
					midX *= shrink;
					midY *= shrink;
					x1 *= lenScale;
					y1 *= lenScale;
					x2 *= lenScale;
					y2 *= lenScale;
					lenScale = cosA * x1 - sinA * y1;
					y1 = sinA * x1 + cosA * y1;
					x1 = lenScale;
					lenScale = cosA * x2 - sinA * y2;
					y2 = sinA * x2 + cosA * y2;
					x2 = lenScale;
					x1 += midX;
					x2 += midX;
					y1 += midY;
					y2 += midY;
				}
				if(clipActive) {
					if(clipLeft > x1) clipLeft = x1;
					if(clipLeft > x2) clipLeft = x2;
					if(clipTop > y1) clipTop = y1;
					if(clipTop > y2) clipTop = y2;
					if(clipRight < x1) clipRight = x1;
					if(clipRight < x2) clipRight = x2;
					if(clipBottom < y1) clipBottom = y1;
					if(clipBottom < y2) clipBottom = y2;
				}
				x1Fix = (int)((x1 * 256F + 256F) * 16384F);
				x2Fix = (int)((x2 * 256F + 256F) * 16384F);
				int y1Fix = (int)((y1 * -256F + 256F) * 16384F);
				int y2Fix = (int)((y2 * -256F + 256F) * 16384F);
				if(pixelSnap) {
					x1Fix = x1Fix + 8192 & 0xffffc000;
					x2Fix = x2Fix + 8192 & 0xffffc000;
					y1Fix = y1Fix + 8192 & 0xffffc000;
					y2Fix = y2Fix + 8192 & 0xffffc000;
				}
				dx = x2Fix - x1Fix;
				dy = y2Fix - y1Fix;
				if(dx != 0 || dy != 0) 
					if(Math.abs(dx) >= Math.abs(dy)) {
						if(x1Fix > x2Fix) {
							int tmp = x1Fix;
							x1Fix = x2Fix;
							x2Fix = tmp;
							tmp = y1Fix;
							y1Fix = y2Fix;
							y2Fix = tmp;
							dx = -dx;
							dy = -dy;
						}
						int slope = (int)(((long)dy << 14) / (long)dx);
						float f5 = (float)dx / (float)Math.sqrt((float)dx * (float)dx + (float)dy * (float)dy);
						snapX = x1Fix + 8192 & 0xffffc000;
						snapY = y1Fix + (slope * (snapX - x1Fix) >> 14);
						x1Fix = remainderToCell(x1Fix + 8192);
						dx = snapX >> 14;
						dy = snapY >> 14;
						blendEdgeQuad(((dy - 1) & 0x1ff) << 9 | dx & 0x1ff, ((dy) & 0x1ff) << 9 | dx & 0x1ff, ((dy + 1) & 0x1ff) << 9 | dx & 0x1ff, (((dy + 2) & 0x1ff) << 9) | dx & 0x1ff, rbColor, colorLo, (snapY & 0x3fff) >> 6, x1Fix, f5);
						y1Fix = snapY + slope;
						snapX = x2Fix + 8192 & 0xffffc000;
						snapY = y2Fix + (slope * (snapX - x2Fix) >> 14);
						x1Fix = x2Fix - 8192 & 0x3fff;
						x2Fix = snapX >> 14;
						dy = snapY >> 14;
						blendEdgeQuad(((dy - 1) & 0x1ff) << 9 | x2Fix & 0x1ff, ((dy) & 0x1ff) << 9 | x2Fix & 0x1ff, ((dy + 1) & 0x1ff) << 9 | x2Fix & 0x1ff, (((dy + 2) & 0x1ff) << 9) | x2Fix & 0x1ff, rbColor, colorLo, (snapY & 0x3fff) >> 6, x1Fix, f5);
						for(x1Fix = dx + 1; x1Fix < x2Fix; x1Fix++) {
							blendEdgePair(((y1Fix >> 14) - 1 & 0x1ff) << 9 | x1Fix & 0x1ff, ((y1Fix >> 14) & 0x1ff) << 9 | x1Fix & 0x1ff, ((y1Fix >> 14) + 1 & 0x1ff) << 9 | x1Fix & 0x1ff, (((y1Fix >> 14) + 2) & 0x1ff) << 9 | x1Fix & 0x1ff, rbColor, colorLo, (y1Fix & 0x3fff) >> 6, f5);
							y1Fix += slope;
						}
					} else {
						if(y1Fix > y2Fix) {
							int tmp = x1Fix;
							x1Fix = x2Fix;
							x2Fix = tmp;
							tmp = y1Fix;
							y1Fix = y2Fix;
							y2Fix = tmp;
							dx = -dx;
							dy = -dy;
						}
						int slope = (int)(((long)dx << 14) / (long)dy);
						float f6 = (float)dy / (float)Math.sqrt((float)dx * (float)dx + (float)dy * (float)dy);
						snapY = y1Fix + 8192 & 0xffffc000;
						snapX = x1Fix + (slope * (snapY - y1Fix) >> 14);
						y1Fix = remainderToCell(y1Fix + 8192);
						dx = snapY >> 14;
						dy = snapX >> 14;
						blendEdgeQuad((dy - 1 & 0x1ff) + ((dx & 0x1ff) << 9), (dy & 0x1ff) + ((dx & 0x1ff) << 9), (dy + 1 & 0x1ff) + ((dx & 0x1ff) << 9), (dy + 2 & 0x1ff) + ((dx & 0x1ff) << 9), rbColor, colorLo, (snapX & 0x3fff) >> 6, y1Fix, f6);
						x1Fix = snapX + slope;
						snapY = y2Fix + 8192 & 0xffffc000;
						snapX = x2Fix + (slope * (snapY - y2Fix) >> 14);
						y1Fix = y2Fix - 8192 & 0x3fff;
						y2Fix = snapY >> 14;
						dy = snapX >> 14;
						blendEdgeQuad((dy - 1 & 0x1ff) + ((y2Fix & 0x1ff) << 9), (dy & 0x1ff) + ((y2Fix & 0x1ff) << 9), (dy + 1 & 0x1ff) + ((y2Fix & 0x1ff) << 9), (dy + 2 & 0x1ff) + ((y2Fix & 0x1ff) << 9), rbColor, colorLo, (snapX & 0x3fff) >> 6, y1Fix, f6);
						for(x2Fix = dx + 1; x2Fix < y2Fix; x2Fix++) {
							blendEdgePair(((x1Fix >> 14) - 1 & 0x1ff) + ((x2Fix & 0x1ff) << 9), ((x1Fix >> 14) & 0x1ff) + ((x2Fix & 0x1ff) << 9), ((x1Fix >> 14) + 1 & 0x1ff) + ((x2Fix & 0x1ff) << 9), ((x1Fix >> 14) + 2 & 0x1ff) + ((x2Fix & 0x1ff) << 9), rbColor, colorLo, (x1Fix & 0x3fff) >> 6, f6);
							x1Fix += slope;
						}
					}
    }

    private boolean isCooldownOver() {
        if(activeCount > 0) return false;
        else return true;
    }

    private void initShadeConstants() {
    	this.glyphScaleX = 0.0001296997F;	    
    	this.glyphScaleY = 0.000234375F;	    
    	this.charAdvance = 0.0234375F;
    }

    private float drawChar(char ch, float originX, float originY) {
        int startIndex, totalPoints, r, g, b, pointIndex;
        r = colorRed;
        g = colorGreen;
        b = colorBlue;
        if (pixelSnap)
            originX = (int)((0.5f * originX + 0.5f) * 512) / 512f * 2 - 1;
        if (ch >= 'A' && ch <= 'Z')
            startIndex = ch - 'A';
        else if (ch >= 'a' && ch <= 'z')
            startIndex = ch - 'a';
        else if (ch >= '0' && ch <= '9')
            startIndex = ch - '0' + 26;
        else if (ch == ' ')
            return charAdvance;
        else if (ch == '.') {
            // Draw a point
            int x = -16, y = -64;
            drawShadedLine(lineIntensity, r, g, b, originX + glyphScaleX * x,
                    originY + glyphScaleY * y, originX + glyphScaleX * (x + 32),
                    originY + glyphScaleY * y);
            return charAdvance;
        } else
            return 0;
        totalPoints = glyphStrokes[startIndex].length / 2;
        for (pointIndex = 1; pointIndex < totalPoints;) {
            if (glyphStrokes[startIndex][pointIndex << 1] == Byte.MIN_VALUE)
                // Moveto
                pointIndex++;
            else
                // Lineto
                drawShadedLine(lineIntensity, r, g, b, originX + glyphScaleX
                        * glyphStrokes[startIndex][(pointIndex - 1) << 1],
                        originY + glyphScaleY
                                * glyphStrokes[startIndex][((pointIndex - 1) << 1) + 1],
                        originX + glyphScaleX
                                * glyphStrokes[startIndex][pointIndex << 1],
                        originY + glyphScaleY
                                * glyphStrokes[startIndex][(pointIndex << 1) + 1]);
            pointIndex++;
        }
        return charAdvance;
    }

    private void setPen(float x, float y) {
        penX = x;
        penY = y;
    }

    private void setLineColor(int i, int r, int g, int b) {
        if (zoom < 1)
            lineIntensity = (int) (i * zoom);
        else
            lineIntensity = i;
        colorRed = r;
        colorGreen = g;
        colorBlue = b;
    }

    // Tests whether a pixel lies inside the clip rectangle, with one pixel of slack
    private static boolean isInsideClip(float clip[], int x, int y) {
        int r;
        if (x < (r = (int) ((clip[0] * 0.5f + 0.5f) * 512) - 1))
            return false;
        if (y < (r = (int) ((clip[3] * -0.5f + 0.5f) * 512) - 1))
            return false;
        if (x > (r = (int) ((clip[2] * 0.5f + 0.5f) * 512) + 1))
            return false;
        if (y > (r = (int) ((clip[1] * -0.5f + 0.5f) * 512) + 1))
            return false;
        return true;
    }

    private void resetClip() {
        clipActive = true;
        clipLeft = 10;
        clipTop = 10;
        clipRight = -10;
        clipBottom = -10;
    }

    private void getClip(float s[]) {
        clipActive = false;
        s[0] = clipLeft;
        s[1] = clipTop;
        s[2] = clipRight;
        s[3] = clipBottom;
    }

    private void drawText(String text) {
        int i, stringLength;
        stringLength = text.length();
        for (i = 0; i < stringLength; i++)
            penX += drawChar(text.charAt(i), penX, penY);
    }

    private void drawThreeDigits(int value) {
        if (value < 0)
            value = 0;
        penX += drawChar((char) ('0' + (value / 100) % 10), penX, penY);
        penX += drawChar((char) ('0' + (value / 10) % 10), penX, penY);
        penX += drawChar((char) ('0' + (value % 10)), penX, penY);
    }

    private void drawDigit(int value) {
        if (value < 0)
            value = 0;
        penX += drawChar((char) ('0' + (value % 10)), penX, penY);
    }

    private float drawVectorGlyph(char ch, float originX, float originY) {
        float t[] = new float[32];
        int i, n = 0;
        int cit;
        switch (ch) {
        case 'I':
            // Stem
            t[n++] = 0;
            t[n++] = -1.1f;
            t[n++] = 0;
            t[n++] = 1.1f;
            break;

        case 'V':
            // Outer
            t[n++] = -8 * 0.1f;
            t[n++] = 11 * 0.1f;

            t[n++] = 0;
            t[n++] = -11 * 0.1f;

            t[n++] = 8 * 0.1f;
            t[n++] = 11 * 0.1f;

            break;

        case 'G':
            // Outer
            t[n++] = 5 * 0.1f;
            t[n++] = 10 * 0.1f;

            t[n++] = -5 * 0.1f;
            t[n++] = 10 * 0.1f;

            t[n++] = -7 * 0.1f;
            t[n++] = -10 * 0.1f;

            t[n++] = 7 * 0.1f;
            t[n++] = -10 * 0.1f;

            // Bar
            t[n++] = 0.625f;
            t[n++] = -2.5f * 0.1f;

            break;

        case 'R':
            // Stem
            t[n++] = -8 * 0.1f;
            t[n++] = -10 * 0.1f;

            t[n++] = -7 * 0.1f;
            t[n++] = 10 * 0.1f;

            // Outer
            t[n++] = 6 * 0.1f;
            t[n++] = 10 * 0.1f;

            t[n++] = 1 * 0.1f;
            t[n++] = 0 * 0.1f;

            t[n++] = 8 * 0.1f;
            t[n++] = -10 * 0.1f;

            break;

        case 'O':
            // Outer
            t[n++] = 0;
            t[n++] = 11 * 0.1f;

            t[n++] = 8 * 0.1f;
            t[n++] = 0;

            t[n++] = 0;
            t[n++] = -11 * 0.1f;

            t[n++] = -8 * 0.1f;
            t[n++] = 0;

            t[n++] = 0;
            t[n++] = 11 * 0.1f;

            break;

        case 'D':
            // Stem
            t[n++] = -6 * 0.1f;
            t[n++] = -11 * 0.1f;

            t[n++] = -6 * 0.1f;
            t[n++] = 11 * 0.1f;

            t[n++] = 6 * 0.1f;
            t[n++] = 0;

            t[n++] = -6 * 0.1f;
            t[n++] = -11 * 0.1f;

            break;

        case 'S':
            t[n++] = -6 * 0.1f;
            t[n++] = -10 * 0.1f;

            t[n++] = 6 * 0.1f;
            t[n++] = -10 * 0.1f;

            t[n++] = -6 * 0.1f;
            t[n++] = 10 * 0.1f;

            t[n++] = 6 * 0.1f;
            t[n++] = 10 * 0.1f;

            break;

        case 'A':
            t[n++] = -8 * 0.1f;
            t[n++] = -11 * 0.1f;

            t[n++] = 0 * 0.1f;
            t[n++] = 11 * 0.1f;

            t[n++] = 8 * 0.1f;
            t[n++] = -11 * 0.1f;

            break;
        }
        cit = 256;
        if (fadeIn > 1)
            cit = (int) (256 / fadeIn);
        for (i = 1; i < n / 2; i++) {
            float charUnit = 0.09f;
            if (fadeIn > 1)
                charUnit += charUnit * (fadeIn - 1) * i * 0.6f;
            else
                charUnit *= fadeIn;
            drawShadedLine(cit, 255, 96, 32, originX + charUnit * t[(i - 1) << 1],
                    originY + charUnit * t[((i - 1) << 1) + 1] * 0.5f,
                    originX + charUnit * t[i << 1], originY + charUnit *
                    t[(i << 1) + 1] * 0.5f);
        }
        return 0.18f;
    }

    // Adds each particle's 32x32 sprite onto the frame buffer, saturating per channel
    private void renderParticles(int particleSegment) {
        if (particleSegment > 1024)
            particleSegment = 1024;
        float d = -scrollX;
        d *= 0.2f;
        float d2 = -scrollY;
        d2 *= 0.2f;
        float d3 = depthOffset;
        for (int i = 0; i < particleSegment; i++) {
            float particleX = particlePositions[i * 3];
            float particleY = particlePositions[i * 3 + 1];
            float particleDepth = particlePositions[i * 3 + 2];
            particleX += particleDepth * d;
            particleY += particleDepth * d2;
            // Screen coordinates in 18.14 fixed point
            int x1Fix = (int) ((particleX * 256 + 256) * 16384);
            int y1Fix = (int) (((particleY + d3) * -256 + 256) * 16384);
            int x2Fix = (int) (((particleX + d3) * 256 + 256) * 16384);
            int y2Fix = (int) ((particleY * -256 + 256) * 16384);
            int startX = x1Fix >> 14;
            int endX = x2Fix >> 14;
            int endY = y2Fix >> 14;
            int red = particleColors[i * 3];
            int green = particleColors[i * 3 + 1];
            int blue = particleColors[i * 3 + 2];
            for (int sampleY = y1Fix >> 14; sampleY < endY; sampleY++) {
                for (int sampleX = startX; sampleX < endX; sampleX++) {
                    int sampleU = (int) (((long) ((sampleX << 14) - x1Fix) << 5) / (x2Fix - x1Fix));
                    int sampleV = (int) (((long) ((sampleY << 14) - y1Fix) << 5) / (y2Fix - y1Fix));
                    if (sampleU >= 0 && sampleU < 32 && sampleV >= 0 && sampleV < 32) {
                        int pixelIndex = ((sampleY & 0x1ff) << 9) + 
                                (sampleX & 0x1ff);
                        int cmapValue = gradientTable[(sampleV << 5) + sampleU];
                        int sourceBright = pixels[pixelIndex];
                        int r = (cmapValue & 0xff0000) * red >>> 8 & 0xff0000;
                        int g = (cmapValue & 0xff00) * green >>> 8 & 0xff00;
                        int b = (cmapValue & 0xff) * blue >>> 8 & 0xff;
                        if ((sourceBright & 0xff0000) + r > 0xff0000)
                            r = 0xff0000;
                        else
                            r = (sourceBright & 0xff0000) + r;
                        if ((sourceBright & 0xff00) + g > 0xff00)
                            g = 0xff00;
                        else
                            g = (sourceBright & 0xff00) + g;
                        if ((sourceBright & 0xff) + b > 0xff)
                            b = 0xff;
                        else
                            b = (sourceBright & 0xff) + b;
                        pixels[pixelIndex] = (r + g + b);
                    }
                }
            }
        }
    }

    private void startPhaseOne() {
        phase = 1;
        energy = 0;
        intensity = 0;
        audio.playVoice(transitionSound, 0.125f);
        audio.playVoice(selectSound, 0.05f);
    }

    private void startPhaseTwo() {
        phase = 2;
        energy = 0;
        intensity = 0;
        audio.playVoice(transitionSound, 0.125f);
        audio.playVoice(selectSound, 0.05f);
    }

    private void showMoreGames() {
        screen = 2;
        audio.playVoice(selectSound, 0.05f);
    }

    private void toggleSound() {
        if (audio.getSoundOn())
            audio.playVoice(selectSound, 0.05f);
        audio.toggleSound();
        if (audio.getSoundOn())
            audio.playVoice(selectSound, 0.05f);
    }

    private void toggleMusic() {
        audio.toggleMusic();
        audio.playVoice(selectSound, 0.05f);
    }

    private void startPhaseThree() {
        phase = 3;
        intensity = 0;
        countdown = 0;
        audio.playVoice(selectSound, 0.05f);
        audio.playVoice(transitionSound, 0.125f);
    }

    private void layoutMenuItem(int i) {
        int mr, mg, mb;
        float f;
        int mi;
        mi = 256;
        mr = 100;
        mg = 150;
        mb = 210;
        // The item whose index equals menuSelection is drawn highlighted. Raising intensity dims it
        // less quickly than the other items.
        if (i != menuSelection) {
            mr = 65;
            mg = 70;
            mb = 90;
        }
        if (phase != 3) {
            f = 0;
            if (i == menuSelection)
                f = 1 / (1 + intensity * 4f);
            else
                f = 1 / (1 + intensity * 1.75f);
            mi = (int) (256 * f);
        }
        if (phase != 0)
            f = countdown / 10f;
        else
            f = (countdown - 60 - i * 10) / 10f;
        if (f < 0)
            f = 0;
        if (f > 1)
            f = 1;
        f = (float) Math.sin(f * (float) Math.PI * 0.5f);
        glyphScaleX = 0.000390625f * f;
        glyphScaleY = 0.00046875f * f;
        charAdvance = 13 * 0.01f;
        setLineColor(mi, mr, mg, mb);
    }

    // Draws one frame into the back buffer: the scene, the menu buttons and the status bars.
    private void render() {
        Graphics2D g = backBuffer.createGraphics();

        // Clear screen
        g.setColor(Color.black);
        g.fillRect(0, 0, 512, 512);

        Graviroids g2 = this;

        //Render particles
        renderParticles(512);

        int size;

        Particle p;
        int temp;
        float color[] = new float[3];
        int c[] = new int[3];
        int alphaValue = 256;

        if (g2.zoom < 1.0f) {
            alphaValue = (int) ((float) (256) * g2.zoom);
        }

        for (int i = 0; i < g2.particleCount; i++) {
            if ((p = g2.particles[i]) != null && p.life > 0) {
                float px = p.x;
                float py = p.y;
                px -= g2.scrollX * 0.25f;
                py -= g2.scrollY * 0.25f;
                temp = 512 - p.life;
                color[0] = (float) (temp * 95 >> 8);
                color[1] = (float) (temp * 36 >> 8);
                color[2] = (float) (temp * 12 >> 8);
                c[0] = (int) color[0];
                if (c[0] > 255) {
                    c[0] = 255;
                }
                c[1] = (int) color[1];
                if (c[1] > 255) {
                    c[1] = 255;
                }
                c[2] = (int) color[2];
                if (c[2] > 255) {
                    c[2] = 255;
                }

                for (int j = 0; j < p.pointCount - 1; j++) {
                    g2.drawShadedLine(
                            alphaValue,
                            c[0], c[1], c[2],
                            px + p.points[j << 1],
                            py + p.points[(j << 1) + 1],
                            px + p.points[(j + 1) << 1],
                            py + p.points[((j + 1) << 1) + 1]);

                }
                g2.drawShadedLine(
                        alphaValue,
                        c[0], c[1], c[2],
                        px + p.points[0],
                        py + p.points[1],
                        px + p.points[(p.pointCount - 1) << 1],
                        py + p.points[((p.pointCount - 1) << 1) + 1]);
            }
        }

        //Render pickups
        drawPickups();
        float length;
        float x1, x2, x3, y1, y2, y3;
        int red, green, blue;

        g2 = this;

        // Ship position relative to the scrolled view
        float shipX = g2.ship.x;
        float shipY = g2.ship.y;
        shipX -= g2.scrollX * 0.25f;
        shipY -= g2.scrollY * 0.25f;

        float ca = (float) Math.sin(g2.ship.angle);
        float cb = (float) Math.cos(g2.ship.angle);

        // Rotate the three corners of the ship triangle
        x1 = cb * 0.025f - ca * 0.0f + shipX;
        y1 = cb * 0.0f + ca * 0.025f + shipY;
        x2 = cb * -0.025f - ca * 0.02f + shipX;
        y2 = cb * 0.02f + ca * -0.025f + shipY;
        x3 = cb * -0.025f - ca * -0.02f + shipX;
        y3 = cb * -0.02f + ca * -0.025f + shipY;

        red = 200;
        green = 200;
        blue = 200;
        if (g2.health < 0.5f) {
            red = (int) (200.0f * (g2.health + 0.5f));
            green = (int) (200.0f * (g2.health + 0.5f));
            blue = (int) (200.0f * (g2.health + 0.5f));
        }

        float blink;
        // Blink oscillates between health and health + (1 - health) / 2, e.g. 0.5 to 0.75
        // at ratio 0.5. Dividing by the threshold keeps the scale near 1 just below it.
        blink = g2.health + (1.0f - g2.health) * ((float) Math.sin(g2.frameCount * 0.2f) + 1.0f) * 0.25f;
        if (g2.health < 0.75f) {
            blue = (int) (blue * (blink / 0.75f));
        }

        if (g2.health < 0.5f) {
            green = (int) (green * (blink / 0.5f));
        }

        float offset;
        if (g2.damage > 0.0f) {
            offset = (g2.damage * (0.4f));
            g2.drawShadedLine(256, red, green, blue, x1 + offset, y1 + offset, x2 + offset, y2 + offset);
            offset *= -1.2f;
            g2.drawShadedLine(256, red, green, blue, x2 + offset, y2 + offset, x3 + offset, y3 + offset);
            offset *= -1.3f;
            g2.drawShadedLine(256, red, green, blue, x3 + offset, y3 - offset, x1 + offset, y1 - offset);
        } else {
            g2.drawShadedLine(256, red, green, blue, x1, y1, x2, y2);
            g2.drawShadedLine(256, red, green, blue, x2, y2, x3, y3);
            g2.drawShadedLine(256, red, green, blue, x3, y3, x1, y1);
        }
        // Draw each shot as four parallel strokes along its path, wrapping it around the screen
        Obstacle o;
        g2 = this;
        for (int i = 0; i < MAX_SHOTS; i++) {
            if ((o = g2.shots[i]).life > 0) {
                if (o.x > 1.0f) {
                    o.x -= 2.0f;
                    o.prevX -= 2.0f;
                } else if (o.x < -1.0f) {
                    o.x += 2.0f;
                    o.prevX += 2.0f;
                }
                if (o.y > 1.0f) {
                    o.y -= 2.0f;
                    o.prevY -= 2.0f;
                } else if (o.y < -1.0f) {
                    o.y += 2.0f;
                    o.prevY += 2.0f;
                }
                float ox = -g2.scrollX * 0.25f;
                float oy = -g2.scrollY * 0.25f;
                x3 = o.x - o.prevX;
                y3 = o.y - o.prevY;
                if ((length = length(x3, y3)) > 0.001f) {
                    float scale = 0.0014648438f / length;
                    x3 *= scale;
                    y3 *= scale;

                    x2 = x3 * 7.0f;
                    y2 = y3 * 7.0f;
                    alphaValue = 256;
                    if (o.life < 8) {
                        alphaValue = (1 << 8) * o.life >> 3;
                    }
                    g2.drawShadedLine(alphaValue, 64, 128, 255, ox + o.prevX - y3 - y2,
                            oy + o.prevY + x3 + x2, ox + o.x - y3 - y2,
                            oy + o.y + x3 + x2);

                    g2.drawShadedLine(alphaValue, 64, 128, 255, ox + o.prevX + y3 - y2,
                            oy + o.prevY - x3 + x2, ox + o.x + y3 - y2,
                            oy + o.y - x3 + x2);

                    g2.drawShadedLine(alphaValue, 64, 128, 255, ox + o.prevX - y3 + y2,
                            oy + o.prevY + x3 - x2, ox + o.x - y3 + y2,
                            oy + o.y + x3 - x2);

                    g2.drawShadedLine(alphaValue, 64, 128, 255, ox + o.prevX + y3 + y2,
                            oy + o.prevY - x3 - x2, ox + o.x + y3 + y2,
                            oy + o.y - x3 - x2);
                }

            }
        }

        //Render bullets
        g2 = this;
        for (int i = 0; i < MAX_SPARKS; i++) {
            if ((o = g2.sparks[i]).life > 0) {
                // Apply offset for bullets
                float ox = -g2.scrollX * 0.25f;
                float oy = -g2.scrollY * 0.25f;
                g2.drawShadedLine((1 << 8) * o.life >> 4, 255, 128, 64, ox + o.prevX, oy + o.prevY,
                        ox + o.x, oy + o.y);
            }
        }

        // Draw "AMMO DEPLETED" message if depleted
        if (ammoDepletedTimer > 0) {
            ammoDepletedTimer--;
            // Glyph size and spacing for the message
            glyphScaleX = 0.00029296876f;
            glyphScaleY = 0.00035156248f;
            charAdvance = 0.065f;
            int mc = (int) ((((float) Math.sin(ammoDepletedTimer * 0.15f)) * 0.5f + 0.5f) * 256);
            setLineColor(mc, 90, 100, 120);
            setPen(-0.4f, 0.1f);
            drawText("AMMO DEPLETED");
            setPen(-0.74f, -0.1f);
            drawText("RELEASE FIRE TO RECHARGE");
        }

        //Flame the gas in player's ship
        renderFire();

        pixelSnap = true;
        initShadeConstants();
        boolean bold = false;
        boolean horizContacts = false;
        boolean italic = false;
        boolean underline = false;
        boolean region = false;
        boolean strikeThrough = false;
        boolean shadow = false;
        boolean firstFlag = false;

        // soundButtonBounds is tested here but only refilled by getClip after the button text is drawn, so
        // the hover highlight uses the extent from the previous frame. On the first frame all four
        // entries are still zero.
        if (isInsideClip(soundButtonBounds, mouseX, mouseY)) {
            setLineColor((1 << 8), 120, 210, 60);
        } else {
            setLineColor((1 << 8), 210, 210, 210);
        }

        float y = -0.93f;
        float x = -0.95f;

        setPen(x, y);
        resetClip();
        if (audio.getSoundOn()) {
            drawText("Sound fx: On");
        } else {
            drawText("Sound fx: Off");
        }

        getClip(soundButtonBounds);

        if (isInsideClip(musicButtonBounds, mouseX, mouseY)) {
            setLineColor((1 << 8), 120, 210, 60);
        } else {
            setLineColor((1 << 8), 210, 210, 210);
        }

        x = -0.52f;
        setPen(x, y);
        resetClip();
        if (audio.getMusicOn()) {
            drawText("Music: On");
        } else {
            drawText("Music: Off");
        }

        getClip(musicButtonBounds);

        if (isInsideClip(pauseButtonBounds, mouseX, mouseY)) {
            setLineColor((1 << 8), 120, 210, 60);
        } else {
            setLineColor((1 << 8), 210, 210, 210);
        }

        x = -0.01f;
        setPen(x, y);
        resetClip();
        if (paused) {
            drawText("Un Pause");
        } else {
            drawText("Pause");
        }

        getClip(pauseButtonBounds);

        if (isInsideClip(linkButtonBounds, mouseX, mouseY)) {
            setLineColor((1 << 8), 120, 210, 60);
        } else {
            setLineColor((1 << 8), 210, 210, 210);
        }

        x = 0.453f;
        setPen(x, y);
        resetClip();
        drawText("www.arcadestudio.example");

        getClip(linkButtonBounds);

        //Health gauge
        int shownHealthWidth = (int) (98.0f * shownHealth);
        int healthWidth = (int) (98.0f * health);
        int barEnd = shownHealthWidth > healthWidth ? shownHealthWidth : healthWidth;
        temp = (int) (48.0f * zoom);
        size = (int) (16.0f * zoom);

        //bar background
        alphaValue = (temp << 8) + size;
        for (int row = 8; row < 19; row++) {
            for (int col = barEnd + 7; col < 155; col++) {
                pixels[(row << 9) + col] = alphaValue;
            }
        }

        //boxes
        temp = (int) (224.0f * zoom);
        temp = (temp << 8);

        for (size = 7; size < 155; size++) {
            pixels[size + (7 << 9)] = temp;
        }
        for (size = 7; size < 155; size++) {
            pixels[size + (19 << 9)] = temp;
        }
        for (size = 8; size < 19; size++) {
            pixels[(size << 9) + 7] = temp;
        }
        for (size = 8; size < 19; size++) {
            pixels[(size << 9) + 7 + 147] = temp;
        }
        for (size = 8; size < 19; size++) {
            pixels[(size << 9) + 7 + 98] = temp;
        }

        //shiny
        int shadeRed = (int) (18.0f * zoom);
        int shadeGreen = (int) (32.0f * zoom);
        int shadeBlue = (int) (8.0f * zoom);

        for (int row = 8; row < 19; row++) {
            // Brightest in the middle row of the bar
            int band = 6 - Math.abs(row - 6 - 7) << 1;
            c[0] = shadeRed * band;
            if (c[0] > 255) {
                c[0] = 255;
            }
            c[1] = shadeGreen * band;
            if (c[1] > 255) {
                c[1] = 255;
            }
            c[2] = shadeBlue * band;
            if (c[2] > 255) {
                c[2] = 255;
            }
            alphaValue = (c[0] << 16) + (c[1] << 8) + c[2];
            pixels[(row << 9) + 7 + 1] = (alphaValue >> 1) & 0x007F7F7F;

            if (shownHealthWidth > healthWidth) {
                for (int col = 9; col < healthWidth + 7; col++) {
                    pixels[(row << 9) + col] = alphaValue;
                }
                pixels[(row << 9) + shownHealthWidth + 7] = alphaValue;

                temp = (int) ((Math.sin(g2.frameCount * 0.2f) + 3.0f) * 64.0f);
                c[0] = (c[0] * temp) >> 8;
                c[1] = (c[1] * temp) >> 8;
                c[2] = (c[2] * temp) >> 8;
                alphaValue = (c[1] << 16) + (c[0] << 8) + c[2];
                for (int col = healthWidth + 7; col < shownHealthWidth + 7; col++) {
                    pixels[(row << 9) + col] = alphaValue;
                }
            } else {
                for (int col = 9; col < shownHealthWidth + 7; col++) {
                    pixels[(row << 9) + col] = alphaValue;
                }

                pixels[(row << 9) + healthWidth + 7] = alphaValue;

                temp = (int) ((Math.sin(g2.frameCount * 0.2f) + 1.0f) * 256.0f);
                c[0] = (c[0] * temp) >> 8;
                c[1] = (c[1] * temp) >> 8;
                c[2] = (c[2] * temp) >> 8;
                if (c[0] > 255) {
                    c[0] = 255;
                }
                if (c[1] > 255) {
                    c[1] = 255;
                }
                if (c[2] > 255) {
                    c[2] = 255;
                }

                alphaValue = (c[0] << 16) + (c[1] << 8) + c[2];
                for (int col = shownHealthWidth + 7; col < healthWidth + 7; col++) {
                    pixels[(row << 9) + col] = alphaValue;
                }
            }
        }

        //Weapon charge gauge
        red = (int) (98.0f * g2.weaponCharge);

        //weapon charge bar bg
        temp = (int) (32.0f * zoom);
        size = (int) (64.0f * zoom);
        alphaValue = (temp << 8) + size;
        for (blue = 8; blue < 19; blue++) {
            for (c[2] = 357; c[2] < 512 - 7 - red - 1; c[2]++) {
                pixels[(blue << 9) + c[2]] = alphaValue;
            }
        }

        //screen boxie thing
        temp = (int) (128.0f * zoom);
        size = (int) (255.0f * zoom);
        alphaValue = (temp << 8) + size;

        for (blue = 357; blue < 512 - 7; blue++) {
            pixels[blue + (7 << 9)] = alphaValue;
        }

        for (blue = 357; blue < 512 - 7; blue++) {
            pixels[blue + (19 << 9)] = alphaValue;
        }

        for (blue = 8; blue < 19; blue++) {
            pixels[(blue << 9) + 357] = alphaValue;
        }

        for (blue = 8; blue < 19; blue++) {
            pixels[(blue << 9) + 357 + 147] = alphaValue;
        }

        for (blue = 8; blue < 19; blue++) {
            pixels[(blue << 9) + 512 - 7 - 98 - 1] = alphaValue;
        }

        //weapon charge bar
        float shine;
        float t2;
        temp = (int) (12.0f * zoom);
        green = (int) (24.0f * zoom);
        blue = (int) (48.0f * zoom);
        for (int row = 8; row < 19; row++) {

            shine = 6 - Math.abs(row - 6 - 7) << 1;
            if (weaponUpgrades != 0) {
                // Pulse while an upgrade is active
                shine = (float) (shine + (Math.sin(g2.frameCount * 0.2f) + 1.0) * 4.0);
            }

            t2 = ((float) temp * shine);
            c[0] = (int) (t2);
            if (c[0] > 255) {
                c[0] = 255;
            }

            t2 = ((float) green * shine);

            c[1] = (int) (t2);
            if (c[1] > 255) {
                c[1] = 255;
            }

            t2 = ((float) blue * shine);

            c[2] = (int) (t2);
            if (c[2] > 255) {
                c[2] = 255;
            }

            alphaValue = (c[0] << 16) + (c[1] << 8) + c[2];
            pixels[(row << 9) + 512 - 10] = (alphaValue >> 1) & 0x007F7F7F;

            for (int col = 512 - 7 - red; col < 502; col++) {
                pixels[(row << 9) + col] = alphaValue;
            }
        }

        y = 0.95f;

        setPen((0.06f), y);
        drawText("Level ");
        drawThreeDigits(g2.level);
        setPen((-0.25f), y);
        drawDigit(g2.lives);
        drawText(" Lives");

        setPen((-0.551f), y);
        setLineColor((1 << 8), 128, 255, 64);
        drawText("Health");
        setPen((0.451f), y);
        setLineColor((1 << 8), 140, 220, 255);
        drawText("Ammo");
        pixelSnap = false;

    }

   private void renderFire() {
      // The fire effect:
      int varA, varB, varC;
      int AR, AG, AB; // Colour channels.
      int BR, BG, BB;

      // Step one: blend each pixel with the cell to its left and the cell
      // above, writing into the scratch buffer.
      for (int y = 5; y < 508; y++) {
         varA = pixels[y << 9]; // * 512
         int start = (y << 9) + 4 + 1;
         int end2 = (y << 9) + 512 - 4;
         for (int x = start; x < end2; x++) {
            varB = pixels[x];
            varC = scratchPixels[x - 512];

            if (((varB | varA | varC) & 0xFFFFFF) == 0) {
               scratchPixels[x] = 0; // ...quick, and no colour
               // artifacts.
            } else {
               varA = (varB >> 1 & 0x7F7F7F)
                     + ((varA >> 1 & 0x7F7F7F) + (varC >> 1 & 0x7F7F7F) >> 1 & 0x7F7F7F);
               scratchPixels[x] = varA;
            }
         }
      }

      // Step two: adjust again based on the cell to the right and the cell
      // below. Go BACKWARDS; this reverses a bias in the colours.
      for (int y = 506; y >= 4; y--) {
         varA = scratchPixels[(y << 9) + 512 - 1];
         int start = (y << 9) + 4;
         int last = (y << 9) + 512 - 4 - 1;
         for (int x = last - 1; x >= start; x--) {
            varB = scratchPixels[x];
            varC = scratchPixels[x + 512];

            if (((varB | varA | varC) & 0xFFFFFF) != 0) {
               varA = (varB >> 1 & 0x7F7F7F)
                     + ((varA >> 1 & 0x7F7F7F) + (varC >> 1 & 0x7F7F7F) >> 1 & 0x7F7F7F);
               scratchPixels[x] = varA;
            }
         }
      }

      int ammoLow = 0;
      int boost = 0;
      int accel = 0;

      float AmmoTotal;
      // occasional fade out from red to black as reserve -> 0.
      if ((AmmoTotal = health + fadeProgress * 0.5F) < 0.25F) {
         ammoLow = (int) (256.0F * (0.25F - AmmoTotal)
               * (((float) Math.sin(frameCount * 0.2F) + 3.0F) * 0.25F));
      }

      if (damage > 0.0F) {
         ammoLow += (int) (damage * 256.0F);
      }

      if (boostFlash > 0.0F) {
         boost = 0 + (int) (boostFlash * 256.0F);
      }

      if (accelX > 0.0F) {
         accel = 0 + (int) (accelX * 256.0F);
      }

      // Background colour for empty pixels.
      final int scoreColour = 0xFF000000 | ammoLow << 16 | boost << 8 | accel;

      int expand = 256;

      if (zoom < 1.0F) {
         expand = (int) (256.0F * zoom);
      }

      // Step three: combine the screen with the blurred buffer.
      for (int y = 5; y < 507; y++) {
         int end4 = (y << 9) + 512 - 5;

         for (int x = (y << 9) + 5; x < end4; x++) {
            int a = pixels[x];
            int b = scratchPixels[x];

            if (((a | b) & 0xFFFFFF) == 0) {
               pixels[x] = scoreColour;
            } else {
               AR = a >>> 16 & 0xFF;
               AG = a >>> 8 & 0xFF;
               AB = a & 0xFF;
               BR = b >>> 16 & 0xFF;
               BG = b >>> 8 & 0xFF;
               BB = b & 0xFF;

               // Halve the current colour.
               AR >>= 1;
               AG >>= 1;
               AB >>= 1;

               AR += ammoLow;
               AG += boost;
               AB += accel;

               // Squared blur values for smooth colour gradation, then
               // clamping.
               if ((AR += BR * BR >> 2) > 255) {
                  AR = 255;
               }

               if ((AG += BG * BG >> 2) > 255) {
                  AG = 255;
               }

               if ((AB += BB * BB >> 2) > 255) {
                  AB = 255;
               }

               // Brightness level control:
               AR = AR * expand >> 8;
               AG = AG * expand >> 8;
               AB = AB * expand >> 8;

               pixels[x] = 0xFF000000 | AR << 16 | AG << 8 | AB;
            }
         }
      }
   }

   private void clearBorders() {
      // Fill in the border pixels optimally:

      for (int y = 0; y < 5; y++) {
         final int i = (y << 9) + 512;
         for (int x = y << 9; x < i; x++) {
            pixels[x] = -1;
         }
      }

      for (int y = 507; y < 512; y++) {
         final int i = (y << 9) + 512;
         for (int x = y << 9; x < i; x++) {
            pixels[x] = -1;
         }
      }

      for (int y = 5; y < 507; y++) {
         int i = y << 9;
         pixels[i++] = -1;
         pixels[i++] = -1;
         pixels[i++] = -1;
         pixels[i++] = -1;
         pixels[i] = -1;

         i = (y << 9) + 512;
         pixels[--i] = -1;
         pixels[--i] = -1;
         pixels[--i] = -1;
         pixels[--i] = -1;
         pixels[--i] = -1;
      }
   }
}
