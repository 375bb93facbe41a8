package org.renvivel.ohs.p2pp.gui.easteregg.games;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.util.Random;
import java.util.concurrent.Executor;

import javax.swing.JApplet;

@SuppressWarnings("serial")
public final class Graviroids extends JApplet implements
		KeyListener,
		MouseListener,
		MouseMotionListener,
		Runnable {

	private static final int GAME_FRAME = 22;

	private static final int MAX_PARTICLES = 1024;

	private static final int DEFACTO_RES = 512;

	private static final float INIT_Z = 0.015f;

	private static float depthOffset = INIT_Z;

	private static final int MAX_LIVES = 9;

	private static final int MENU_ITEMS = 5;

	private static final int TITLE = 0;

	private static final int PLAYING = 1;

	private static final int STAGE = 2;

	private static final int RESULT = 3;

	private BufferStrategy bufferStrategy;

	private Canvas canvas;

	public boolean running = false;

	private boolean paused = false;

	private boolean active = true;

	private float offsetX = 0, offsetY = 0;

	private int keyLeft = 1;

	private Effect[] workers;

	private Executor executor;

	private SoundEngine audio;

	private Thread gameThread;

	// 0 while active, 3 after the canvas lost focus
	private int screen = 0;

	private int menuChoice = 0;

	private int frameCount2 = 0;

	private BufferedImage backBuffer;

	private int[] pixels;

	private int[] scratchPixels;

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

	private float scrollX = 0;

	private float scrollY = 0;

	private float zoom = 0;

	private int gameState = TITLE;

	private int phase = 0;

	private int energy = 0;

	private int countdown = 0;

	private int level = 0;

	private int menuSelection = 0;

	private float ammoRatio = 1.0f;

	private float damage = 0;

	private int lives = MAX_LIVES;

	private float fadeProgress = 0.0f;

	private float zoom2 = 1.0f;

	private int frameCount = 0;

	private int frame = 0;

	private float shieldLevel = 0;

	private Sprite[] enemies2 = new Sprite[4];

	private boolean chargingShot = false;

	private boolean musicOn = false;

	private boolean enterHeld = false;

	private boolean firePrev = false;

	private boolean fireHeld = false;

	private boolean thrustHeld = false;

	private boolean dirty = false;

	private boolean clicked = false;

	private float[] deathSound;

	private float[] edgeX;

	private float[] edgeY;

	private float[] clickSound;

	private boolean audioPauseRequest = false;

	private int clickCount = 0;

	private boolean pixelSnap = false;

	private int hudPage = 0;

	private boolean highlightText = false;

	private float intensity = 0.0f;

	private float glyphScaleX;

	private float glyphScaleY;

	private float charAdvance;

	private float fadeIn;

	private int holdCounter;

	private int bonusCount;

	/**
	 * Game loop: paces updates to GAME_FRAME ms, runs one update while the canvas has focus, then
	 * draws into backBuffer and flips it. It keeps going until running is set to true; on exit it
	 * sets running itself and drops the audio reference.
	 */
	@Override
	public final void run() {
		setBackground(Color.black);
		canvas.setBackground(Color.black);
		canvas.setSize(new Dimension(DEFACTO_RES, DEFACTO_RES));
		add(canvas);
		// The strategy can only be created once the canvas is displayable, so add(canvas) has to
		// come first. Two buffers give double-buffered page flipping.
		canvas.createBufferStrategy(2);
		bufferStrategy = canvas.getBufferStrategy();
		long currentTime = 0;
		long nowTime = System.nanoTime() / 1000000l;

		int frame1 = 0;
		while (!running) {
			currentTime = nowTime;

			// While focused this spins without sleeping, which keeps the 22 ms tick tight (about
			// 45 updates a second). While unfocused it sleeps 1 ms per check to spare the CPU.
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

			audio.setBoosted(canvas.hasFocus());

			// Update
			if (canvas.hasFocus()) {
				// fire triggers on the press edge of either key
				fireHeld = (!musicOn && chargingShot) | (!firePrev && enterHeld);
				musicOn = chargingShot;
				firePrev = enterHeld;
				audioPauseRequest = false;

				// Updates stay frozen while screen is 3. After focus returns, the draw block keeps
				// screen at 3 for 21 more focused frames.
				if (screen == 0) {
					switch (gameState) {
					case TITLE:
						// title screen
						countdown++;

						// Title phases: 0 intro and menu, 1 fade into play, 2 help, 3 and 4
						// handled below.
						if ((phase != 0) && (phase != 3) && (phase != 4)) {
							if (phase == 1) {
								// fade out into the game
								zoom -= 0.016666668f;
								fadeIn += 0.16f;
								hudPage = 0;
								intensity += 0.06666667f;
								if (zoom < 0.0f) {
									zoom = 0.0f;
									if (menuSelection == 0) {
										gameState = PLAYING;
										depthOffset = INIT_Z;
										lives = MAX_LIVES;
										level = 0;
										intensity = 0f;
										highlightText = false;
										shieldLevel = 0.0f;
										phase = 0;
										fadeProgress = 0.0f;
										ammoRatio = 1.0f;
										zoom2 = 1.0f;
										level = 0;
										lives = MAX_LIVES;
										frame = 0;

										resetSparks();
										spawnWave();
									}
								}
								break;
							}
							if (phase == 2) {
								energy++;
								hudPage = 0;
								intensity += 0.06666667f;
								// The first 11 frames of help ignore fire, so the press that
								// opened help cannot also close it.
								if (energy > 10) {
									if (fireHeld) {
										closeHelp();
									}
								}
							}
							break;
						}

						if (phase == 0) {
							// intro sounds
							int sfx = countdown;
							if (sfx == 5) {
								audio.playVoice(edgeX, 0.125f);
							}

							if ((sfx == 50) || (sfx == 62) || (sfx == 62)
									|| (sfx == 74) || (sfx == 86)) {
								audio.playVoice(edgeY, 0.05f);
							}
						}
						if (countdown > 20) {
							fadeIn += 0.04f;
							if (fadeIn > 1.0f) {
								fadeIn = 1.0f;
							}
						}

						zoom += 0.033333335f;

						// Menu input is accepted only after the 70-frame intro, or after 10 frames
						// when coming back from another phase.
						if ((countdown > 70)
								|| ((phase != 0) && (countdown > 10))) {
							if (zoom > 1.0f) {
								zoom = 1.0f;
							}

							int x = menuSelection;

							if (thrustHeld) {
								menuSelection--;
							}
							if (dirty) {
								menuSelection++;
							}

							// The selection clamps to 0..MENU_ITEMS-1 instead of wrapping. The
							// click sound plays only when it really moved, so pushing past either
							// end is silent.
							if (menuSelection < 0) {
								menuSelection = 0;
							}
							if (menuSelection > MENU_ITEMS - 1) {
								menuSelection = MENU_ITEMS - 1;
							}

							if (x != menuSelection) {
								audio.playVoice(clickSound, 0.05f);
							}
							// The indexes must match the order of items drawn on the title screen.
							if (fireHeld) {
								if (menuSelection == 0) {
									startPhaseOne();
								} else if (menuSelection == 1) {
									startPhaseTwo();
								} else if (menuSelection == 2) {
									showResults();
								} else if (menuSelection == 3) {
									updateWorld();
								} else if (menuSelection == 4) {
									advanceWorld();
								}
							}
						}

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
							frame++;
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
							// Zoom grows in over the first 32 frames of a wave. For example, frame
							// 8 gives 0.25.
							if (frame < 32) {
								zoom = frame / 32f;
							}
							if (isCooldownOver()) {
								zoom *= 1.0f - shieldLevel;
							}

							// events
							if (fadeProgress > 0.5f) {
								// Over the second half of the death fade, zoom shrinks linearly.
								// fadeProgress 0.75 gives half zoom and 1.0 gives none.
								zoom *= 1.0f - (fadeProgress - 0.5f) * 2f;
							}

							if (damage > 0) {
								// 5.9604645e-08 is 2^-24. Shake is scaled by damage, so it stops
								// once damage is 0.
								scrollX += (((nextColor() * 5.9604645e-08f) - 0.5f)
										* damage * 0.5f);
								scrollY += (((nextColor() * 5.9604645e-08f) - 0.5f)
										* damage * 0.5f);
							}

							if (ammoRatio <= 0) {
								// Only the first frame of the death fade plays the sound, since
								// fadeProgress is still 0 then.
								if (fadeProgress == 0) {
									audio.playVoice(deathSound, 0.3f);
								}

								// At 0.005 a frame the death fade lasts about 200 frames before
								// the result screen.
								fadeProgress += 0.005f;
								if (fadeProgress > 1) {
									// You lose
									gameState = RESULT;
									phase = 0;
									zoom = 0;
									shieldLevel = 0.0f;
									fadeIn = 0.0f;

									audio.playVoice(edgeY, 0.125f);
								}
							} else {
								if (isCooldownOver()) {
									// The wind-out to the next wave takes 60 frames.
									shieldLevel += 1f / (float) 60f;

									if (shieldLevel >= 1.0f) {
										// next wave
										gameState = STAGE;
										phase = 0;
										zoom = 0;
										shieldLevel = 0.0f;
										fadeIn = 0.0f;

										audio.playVoice(edgeY, 0.125f);
									}
								}
							}
							countdown++;
						}
						break;
					case STAGE:
						// stage cleared

						// fade in - wind out
						shieldLevel += 1f / (float) 15f;
						if (phase == 0) {
							if (shieldLevel > 2.0f) {
								// holdCounter counts frames spent at a hold point. Fire, a click
								// or 300 frames (about 6.6 s) ends the hold.
								holdCounter++;
								if (!fireHeld & !clicked
										& (holdCounter <= 300)) {
									// hold frame
									shieldLevel = 2.0f;
								} else {
									// back in
									audio.playVoice(edgeY, 0.125f);
									phase++;
								}
							} else {
								holdCounter = 0;
							}

						} else if (phase == 1) {
							if (shieldLevel > 3.0f) {
								holdCounter++;

								if (!fireHeld & !clicked
										& (holdCounter <= 300)) {
									// hold frame
									shieldLevel = 3.0f;
								} else {
									// off - next level
									audio.playVoice(edgeY, 0.125f);
									phase++;
								}
							} else {
								holdCounter = 0;
							}
						}

						if (shieldLevel > 4.0f) {
							// new wave
							shieldLevel = 0.0f;
							gameState = PLAYING;
							phase = 0;
							fadeProgress = 0.0f;
							// Clearing a stage restores a quarter of full ammo, capped at 1.
							ammoRatio += 0.25f;
							if (ammoRatio > 1.0f) {
								ammoRatio = 1.0f;
							}
							frame = 0;
							shieldLevel = 0;
							zoom = 0;
							intensity = 0f;
							highlightText = false;

							resetSparks();
							spawnWave();
						} else {
							if (shieldLevel > 3.0f) {
								// wind out
								zoom = 4f - shieldLevel;
							} else if (shieldLevel < 1.0f) {
								// wind in
								zoom = shieldLevel;
							} else {
								zoom = 1.0f;
							}
						}
						break;
					case RESULT:
						// result
						shieldLevel += 1f / (float) 15f;
						if (phase == 0) {
							if (shieldLevel > 2.0f) {
								holdCounter++;
								if (!fireHeld & !clicked
										& (holdCounter <= 300)) {
									// hold frame
									shieldLevel = 2.0f;
								} else {
									// back in
									audio.playVoice(edgeY, 0.125f);
									phase++;
								}
							} else {
								holdCounter = 0;
							}

						} else if (phase == 1) {
							if (shieldLevel > 3.0f) {
								holdCounter++;

								if (!fireHeld & !clicked
										& (holdCounter <= 300)) {
									// hold frame
									shieldLevel = 3.0f;
								} else {
									// off - next level
									audio.playVoice(edgeY, 0.125f);
									phase++;
								}
							} else {
								holdCounter = 0;
							}
						}

						if (shieldLevel > 4.0f) {
							intensity = 0f;
							highlightText = false;
							shieldLevel = 0.0f;
							gameState = PLAYING;
							phase = 0;
							fadeProgress = 0.0f;
							ammoRatio = 1.0f;
							zoom2 = 1.0f;
							// Losing a ship costs a life. Below zero the run restarts at level 0
							// with full lives.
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
							if (shieldLevel > 3.0f) {
								// wind out
								zoom = 4f - shieldLevel;
							} else if (shieldLevel < 1.0f) {
								// wind in
								zoom = shieldLevel;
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

				dirty = false;
				thrustHeld = false;
				clicked = false;
				audio.setTensionOn(audioPauseRequest);
			}

			// Draw
			Graphics2D g2 = (Graphics2D) bufferStrategy.getDrawGraphics();
			draw: {
				// On the first unfocused frame screen becomes 3 and one frame is drawn. Later
				// unfocused frames skip drawing and re-show the last back buffer.
				if (!canvas.hasFocus()) {
					bonusCount = 0;
					if (screen != 0) {
						// already unfocused, keep showing the last frame
						break draw;
					}
					screen = 3;
				} else if (screen == 3) {
					bonusCount++;
					if (bonusCount > 20) {
						screen = 0;
					}
				}

				switch (gameState) {
				case PLAYING:
					render();
					break;
				case TITLE:
					Graphics2D backBufferG2 = backBuffer.createGraphics();
					backBufferG2.setColor(Color.black);
					backBufferG2.fillRect(0, 0, DEFACTO_RES, DEFACTO_RES);

					scrollY += 0.01f;
					if (phase == 2) {
						// Eases depth between 0.01125 and INIT_Z at 0.0002 a frame, about 19
						// frames end to end.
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

					// During help, energy counts up, so the menu disappears after MENU_ITEMS*12 =
					// 60 frames.
					if ((energy < MENU_ITEMS * 12) || (phase == 3)
							|| (phase == 4)) {
						// Draw menu options

						if ((phase == 1) || (phase == 2)) {
							highlightText = true;
						}
						float menuY = 0.4f;
						float menuStep = -0.2f;

						setPen(-0.6f, menuY);
						layoutMenuItem(0);
						drawMenu();
						drawText("Play Game");
						recordTextBounds(exitItemBounds);

						menuY += menuStep;
						setPen(-0.6f, menuY);
						layoutMenuItem(1);
						drawMenu();
						drawText("Help");
						recordTextBounds(helpButtonGlow);

						menuY += menuStep;
						setPen(-0.6f, menuY);
						layoutMenuItem(2);
						drawMenu();
						drawText("More Games");
						recordTextBounds(level2Bounds);

						menuY += menuStep;
						setPen(-0.6f, menuY);
						layoutMenuItem(3);
						drawMenu();
						if (audio.getSoundOn()) {
							drawText("Sound fx On");
						} else {
							drawText("Sound fx Off");
						}
						recordTextBounds(level3Bounds);

						menuY += menuStep;
						setPen(-0.6f, menuY);
						layoutMenuItem(4);
						drawMenu();
						if (audio.getMusicOn()) {
							drawText("Music On");
						} else {
							drawText("Music Off");
						}
						recordTextBounds(level4Bounds);

						highlightText = false;
					}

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

					glyphScaleX *= fadeIn;
					glyphScaleY *= fadeIn;

					drawText("TM");
					float pickupsY = -0.4765625f;

					if (energy > 0) {
						int col = 0x100;

						if (phase == 3) {
							highlightText = true;
							float intensity2 = 1.0f / (1.0f + intensity * 8f);
							col = (int) (0x100 * intensity2);
						}

						// Help headings grow along a quarter sine over 10 frames: energy/10,
						// capped at 1.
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

						// Preview sprite lifetime shrinks by 4 frames per help frame, down to a
						// floor of 180. For example, energy 50 gives 400.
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

						enemies2[0].kind = 1;
						enemies2[0].x = 0.0546875f;
						enemies2[0].y = pickupsY + -0.08f + -0.03515625f;
						enemies2[0].frames = maxFrames;

						enemies2[1].kind = 2;
						enemies2[1].x = enemies2[0].x;
						enemies2[1].y = enemies2[0].y + -0.08f;
						enemies2[1].frames = maxFrames;

						enemies2[2].kind = 3;
						enemies2[2].x = enemies2[1].x;
						enemies2[2].y = enemies2[1].y + -0.08f;
						enemies2[2].frames = maxFrames;

						// Scroll is zeroed while the preview sprites draw so they stay fixed on
						// screen, then restored for the background.
						float tox = scrollX;
						float toy = scrollY;
						scrollX = 0f;
						scrollY = 0f;

						drawEnemies();

						scrollX = tox;
						scrollY = toy;

					}

					renderParticles(MAX_PARTICLES);
					renderFire();

					// 1/0.5 is 2. When leaving help, text fades as 256/(1+8*intensity), for
					// example intensity 0.5 gives 51, and it stops drawing at intensity 2.
					if ((energy > 0) && ((intensity < (1f / 0.5f))
							| (phase != 3))) {
						pixelSnap = false;

						initShadeConstants();

						// Help text grows over its first 4 frames, then switches to pixel-snapped
						// drawing at full size.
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

					float shea = shieldLevel - 1.0f;
					if (shea < 0.0f) {
						shea = 0.0f;
					} else if (shea > 1.0f) {
						intensity += 0.033333335f;
						// Once the title is fully grown, its alpha decays as 256/(1+4*intensity),
						// for example intensity 1 gives about 51.
						float ooi = 1f / (1f + intensity * 4);
						introZoom = 256 * ooi;
						shea = 1.0f;
					}
					shea = (float) Math.sin(shea * 3.141592653f * 0.5f);
					glyphScaleX = 0.0003125f * shea;
					glyphScaleY = 0.000625f * shea;
					charAdvance = 0.14f;

					setLineColor((int) introZoom, 100, 0x96, 210);
					setPen(-0.83f, 0);
					drawText("Stage Cleared");
					highlightText = false;

					if (shieldLevel > 2.0f) {
						shea = shieldLevel - 2.0f;
						if (shea < 0.0f) {
							shea = 0.0f;
						} else if (shea > 1.0f) {
							shea = 1.0f;
						}

						shea = (float) Math.sin(shea * 3.141592653f * 0.5f);
						glyphScaleX = 0.0003125f * shea;
						glyphScaleY = 0.000625f * shea;
						charAdvance = 0.14f;

						setLineColor(0x100, 100, 0x96, 210);
						setPen(-0.6f, 0f);
						drawText("Level ");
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

					shea = shieldLevel - 1.0f;
					if (shea < 0.0f) {
						shea = 0.0f;
					} else if (shea > 1.0f) {
						intensity += 0.033333335f;
						float ooi = 1f / (1f + intensity * 4);
						introZoom = 256 * ooi;
						shea = 1.0f;
					}
					shea = (float) Math.sin(shea * 3.141592653f * 0.5f);
					glyphScaleX = 0.0003125f * shea;
					glyphScaleY = 0.000625f * shea;
					charAdvance = 0.14f;

					setLineColor((int) introZoom, 100, 0x96, 210);
					setPen(-0.425f, 0);
					drawText("Lives ");
					// Shows lives-1 because lives is decremented when this screen finishes.
					drawDigit(lives - 1);
					highlightText = false;

					if (shieldLevel > 2.0f) {
						shea = shieldLevel - 2.0f;
						if (shea < 0.0f) {
							shea = 0.0f;
						} else if (shea > 1.0f) {
							shea = 1.0f;
						}

						shea = (float) Math.sin(shea * 3.141592653f * 0.5f);
						glyphScaleX = 0.0003125f * shea;
						glyphScaleY = 0.000625f * shea;
						charAdvance = 0.14f;

						setLineColor(0x100, 100, 0x96, 210);
						setPen(-0.6f, 0f);
						drawText("Level ");
						drawThreeDigits(level);
					}

					renderFire();
					break;
				default:
					break;
				}
				renderHud();
				drawMenuOverlay();
				frameCount++;
			}

			g2.drawImage(backBuffer, -6, -6, null);
			g2.dispose();
			// If the buffer contents were lost, this frame is not shown and the next pass redraws
			// it.
			if (!bufferStrategy.contentsLost()) {
				bufferStrategy.show();
			}
			Thread.yield();
		}
		running = true;
		audio = null;
	}

}
