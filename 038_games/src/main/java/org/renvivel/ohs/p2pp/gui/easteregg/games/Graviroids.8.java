package org.renvivel.ohs.p2pp.gui.easteregg.games;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.util.concurrent.Executor;

import javax.swing.JApplet;

/**
 * Applet game that draws every frame into a 512-pixel-wide frame buffer, with row y starting at
 * index y << 9.
 */
public final class Graviroids
    extends JApplet
  implements KeyListener, MouseListener, MouseMotionListener, Runnable {
  private BufferStrategy bufferStrategy;
        
    private Canvas canvas;
    private BufferedImage backBuffer;
    private int[] pixels; // for quick render to a framebuffer	

  public boolean running = false;
  private boolean paused = false;
  private boolean active = true;
  private float offsetX = 0.0f;
  private float offsetY = 0.0f;
  private Executor executor;
  private SoundEngine audio;
  private int frameCount2 = 0;

  private float[] edgeX2 = {
      0.0f, 0.0f, 0.0f, 0.0f};
  private float[] edgeY2 = {
      0.0f, 0.0f, 0.0f, 0.0f};
  private float[] edgeSpeed = {
      0.0f, 0.0f, 0.0f, 0.0f};
  private float[] menuAnimW = {
      0.0f, 0.0f, 0.0f, 0.0f};
  private float[] exitItemBounds = {
      0.0f, 0.0f, 0.0f, 0.0f};

  private float scrollX = 0.0f;
  private float scrollY = 0.0f;
  private float zoom = 0.0f;

  private int level = 0;
  private float ammoRatio = 1.0f;
  private float healthRatio = 1.0f;
  private int lives = 9;
  private float shake = 0.0f;
  private float zoom2 = 1.0f;
  private int alarm = 0;
  private int ammoDepletedTimer = 0; // Counts down frames for the "AMMO DEPLETED" message

  private int frameCount = 0;

  private int particleCount = 0;
  private Particle[] particles = new Particle[1024];

  private Ship ship = new Ship(this);

  private Obstacle[] enemies = new Obstacle[48];

  private Obstacle[] bullets2 = new Obstacle[256];

  private int mouseX = 0;
  private int mouseY = 0;

  private boolean pixelSnap = false;

  private float glyphScaleX;
  private float glyphScaleY;
  private float charAdvance;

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

        // Fades everything with zoom, e.g. zoom 0.5 gives alpha 128. At zoom 1 or more it stays at
        // 256.
        if (g2.zoom < 1.0f) {
            alphaValue = (int) ((float) (256) * g2.zoom);
        }

        for (int i = 0; i < g2.particleCount; i++) {
            if ((p = g2.particles[i]) != null && p.life > 0) {
                float px = p.x;
                float py = p.y;
                // Every layer shifts by a quarter of the scroll, so particles, ship, enemies and
                // bullets stay aligned.
                px -= g2.scrollX * 0.25f;
                py -= g2.scrollY * 0.25f;
                // Older particles have lower life and so are brighter. Life 256 gives (95, 36,
                // 12), life 1 gives (189, 71, 23).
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

                // points holds interleaved x,y pairs. The lines join consecutive points, and the
                // call after the loop joins the last point back to the first to close the outline.
                for (int j = 0; j < p.count - 1; j++) {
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
                        px + p.points[(p.count - 1) << 1],
                        py + p.points[((p.count - 1) << 1) + 1]);
            }
        }

        //Render enemies
        drawEnemies();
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
        if (g2.ammoRatio < 0.5f) {
            // Below half ammo the grey darkens linearly, e.g. ratio 0.25 gives 200 * 0.75 = 150.
            red = (int) (200.0f * (g2.ammoRatio + 0.5f));
            green = (int) (200.0f * (g2.ammoRatio + 0.5f));
            blue = (int) (200.0f * (g2.ammoRatio + 0.5f));
        }

        float blink;
        // Blink oscillates between ammoRatio and ammoRatio + (1 - ammoRatio) / 2, e.g. 0.5 to 0.75
        // at ratio 0.5. Dividing by the threshold keeps the scale near 1 just below it.
        blink = g2.ammoRatio + (1.0f - g2.ammoRatio) * ((float) Math.sin(g2.frameCount * 0.2f) + 1.0f) * 0.25f;
        if (g2.ammoRatio < 0.75f) {
            blue = (int) (blue * (blink / 0.75f));
        }

        if (g2.ammoRatio < 0.5f) {
            green = (int) (green * (blink / 0.5f));
        }

        float offset;
        if (g2.shake > 0.0f) {
            // Offsets alternate in sign and grow (0.4, -0.48, 0.624 times shake), so each edge
            // jitters separately.
            offset = (float) (g2.shake * (0.4f));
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
        // Draw each enemy as four parallel strokes along its path, wrapping it around the screen
        Obstacle o;
        g2 = this;
        for (int i = 0; i < 48; i++) {
            if ((o = g2.enemies[i]).life > 0) {
                // Only the x2/y2 end is tested, and both ends move by the full width of 2 so the
                // segment keeps its length and direction.
                if (o.x2 > 1.0f) {
                    o.x2 -= 2.0f;
                    o.x1 -= 2.0f;
                } else if (o.x2 < -1.0f) {
                    o.x2 += 2.0f;
                    o.x1 += 2.0f;
                }
                if (o.y2 > 1.0f) {
                    o.y2 -= 2.0f;
                    o.y1 -= 2.0f;
                } else if (o.y2 < -1.0f) {
                    o.y2 += 2.0f;
                    o.y1 += 2.0f;
                }
                float ox = -g2.scrollX * 0.25f;
                float oy = -g2.scrollY * 0.25f;
                // x3,y3 become a step of 0.0014648438 along the segment and x2,y2 seven such
                // steps. Each stroke below lands at 8, 6, -6 and -8 steps to the side of the
                // segment.
                x3 = o.x2 - o.x1;
                y3 = o.y2 - o.y1;
                // Skips segments shorter than 0.001 so the scale never divides by (near) zero.
                if ((length = length(x3, y3)) > 0.001f) {
                    float scale = 0.0014648438f / length;
                    x3 *= scale;
                    y3 *= scale;

                    x2 = x3 * 7.0f;
                    y2 = y3 * 7.0f;
                    alphaValue = 256;
                    if (o.life < 8) {
                        // Fades over the last 8 frames of life, e.g. life 4 gives 256 * 4 >> 3 =
                        // 128.
                        alphaValue = (1 << 8) * o.life >> 3;
                    }
                    g2.drawShadedLine(alphaValue, 64, 128, 255, ox + o.x1 - y3 - y2,
                            oy + o.y1 + x3 + x2, ox + o.x2 - y3 - y2,
                            oy + o.y2 + x3 + x2);

                    g2.drawShadedLine(alphaValue, 64, 128, 255, ox + o.x1 + y3 - y2,
                            oy + o.y1 - x3 + x2, ox + o.x2 + y3 - y2,
                            oy + o.y2 - x3 + x2);

                    g2.drawShadedLine(alphaValue, 64, 128, 255, ox + o.x1 - y3 + y2,
                            oy + o.y1 + x3 - x2, ox + o.x2 - y3 + y2,
                            oy + o.y2 + x3 - x2);

                    g2.drawShadedLine(alphaValue, 64, 128, 255, ox + o.x1 + y3 + y2,
                            oy + o.y1 - x3 - x2, ox + o.x2 + y3 + y2,
                            oy + o.y2 - x3 - x2);
                }

            }
        }

        //Render bullets
        g2 = this;
        for (int i = 0; i < 256; i++) {
            if ((o = g2.bullets2[i]).life > 0) {
                // Apply offset for bullets
                float ox = -g2.scrollX * 0.25f;
                float oy = -g2.scrollY * 0.25f;
                // Alpha is 16 * life, e.g. life 8 gives 128 and life 16 gives full 256.
                g2.drawShadedLine((1 << 8) * o.life >> 4, 255, 128, 64, ox + o.x1, oy + o.y1,
                        ox + o.x2, oy + o.y2);
            }
        }

        // Draw "AMMO DEPLETED" message if depleted
        if (ammoDepletedTimer > 0) {
            // The counter only runs down while frames are rendered, so the message lasts a number
            // of frames rather than a fixed time.
            ammoDepletedTimer--;
            // Glyph size and spacing for the message
            glyphScaleX = 0.00029296876f;
            glyphScaleY = 0.00035156248f;
            charAdvance = 0.065f;
            // mc swings between 0 and 256 to pulse the message.
            int mc = (int) ((((float) Math.sin(ammoDepletedTimer * 0.15f)) * 0.5f + 0.5f) * 256);
            setLineColor(mc, 90, 100, 120);
            setPen(-0.4f, 0.1f);
            drawText("AMMO DEPLETED");
            setPen(-0.74f, -0.1f);
            drawText("RELEASE FIRE TO RECHARGE");
        }

        //Flame the gas in player's ship
        renderFire();

        // pixelSnap is true only while the HUD text and gauges are drawn and is cleared again at
        // the end.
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

        // edgeX2 is tested here but only refilled by getClip after the button text is drawn, so
        // the hover highlight uses the extent from the previous frame. On the first frame all four
        // entries are still zero.
        if (isInsideClip(edgeX2, mouseX, mouseY)) {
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

        getClip(edgeX2);

        if (isInsideClip(edgeY2, mouseX, mouseY)) {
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

        getClip(edgeY2);

        if (isInsideClip(edgeSpeed, mouseX, mouseY)) {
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

        getClip(edgeSpeed);

        if (isInsideClip(menuAnimW, mouseX, mouseY)) {
            setLineColor((1 << 8), 120, 210, 60);
        } else {
            setLineColor((1 << 8), 210, 210, 210);
        }

        x = 0.453f;
        setPen(x, y);
        resetClip();
        drawText("www.arcadestudio.example");

        getClip(menuAnimW);

        //Health/ammo gauge
        int healthWidth = (int) (98.0f * healthRatio);
        int ammoWidth = (int) (98.0f * ammoRatio);
        int barEnd = healthWidth > ammoWidth ? healthWidth : ammoWidth;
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

        // Frame rows 7 and 19 span columns 7 to 154. The verticals are at columns 7 and 154, plus
        // a divider at 105 where a full bar ends.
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
            // Halves every channel at once. The mask clears the bit each channel would otherwise
            // shift into its lower neighbour.
            pixels[(row << 9) + 7 + 1] = (alphaValue >> 1) & 0x007F7F7F;

            // The shorter gauge is drawn solid and the excess of the longer one pulses.
            if (healthWidth > ammoWidth) {
                for (int col = 9; col < ammoWidth + 7; col++) {
                    pixels[(row << 9) + col] = alphaValue;
                }
                pixels[(row << 9) + healthWidth + 7] = alphaValue;

                // The factor runs from 128 to 256, so it only dims and needs no clamp.
                temp = (int) ((Math.sin(g2.frameCount * 0.2f) + 3.0f) * 64.0f);
                c[0] = (c[0] * temp) >> 8;
                c[1] = (c[1] * temp) >> 8;
                c[2] = (c[2] * temp) >> 8;
                alphaValue = (c[1] << 16) + (c[0] << 8) + c[2];
                for (int col = ammoWidth + 7; col < healthWidth + 7; col++) {
                    pixels[(row << 9) + col] = alphaValue;
                }
            } else {
                for (int col = 9; col < healthWidth + 7; col++) {
                    pixels[(row << 9) + col] = alphaValue;
                }

                pixels[(row << 9) + ammoWidth + 7] = alphaValue;

                // The factor runs from 0 to 512, which can double a channel, hence the clamps.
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
                for (int col = healthWidth + 7; col < ammoWidth + 7; col++) {
                    pixels[(row << 9) + col] = alphaValue;
                }
            }
        }

        //Shield gauge
        red = (int) (98.0f * g2.zoom2);

        //shield bar bg
        temp = (int) (32.0f * zoom);
        size = (int) (64.0f * zoom);
        alphaValue = (temp << 8) + size;
        // blue and c[2] are borrowed here as loop counters. blue is reassigned before it is used
        // as a colour again.
        for (blue = 8; blue < 19; blue++) {
            for (c[2] = 357; c[2] < 512 - 7 - red - 1; c[2]++) {
                pixels[(blue << 9) + c[2]] = alphaValue;
            }
        }

        //screen boxie thing
        temp = (int) (128.0f * zoom);
        size = (int) (255.0f * zoom);
        alphaValue = (temp << 8) + size;

        // Mirror of the left frame: columns 357 to 504, with a divider at 406.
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

        //shield bar
        float shine;
        float t2;
        temp = (int) (12.0f * zoom);
        green = (int) (24.0f * zoom);
        blue = (int) (48.0f * zoom);
        for (int row = 8; row < 19; row++) {

            shine = 6 - Math.abs(row - 6 - 7) << 1;
            if (alarm != 0) {
                // Pulse while the alarm is on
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
}
