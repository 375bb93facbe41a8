package org.renvivel.ohs.p2pp.gui.easteregg.games;

import java.awt.Canvas;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.util.Random;

import javax.swing.JApplet;

public final class Graviroids extends JApplet implements KeyListener, MouseListener, MouseMotionListener, Runnable {
    private BufferStrategy bufferStrategy;
    private Canvas canvas;
    public boolean running = false;
    private boolean paused = false;
    private boolean active = true;
    private float offsetX = 0;
    private SoundEngine audio;
    private int screen = 0;
    private BufferedImage backBuffer;
    private int pixels[];
    private int scratchPixels[];
    private Random random = new Random(1234);
    private float edgeX2[] = { 0, 0, 0, 0 };
    private float edgeY2[] = { 0, 0, 0, 0 };
    private float edgeSpeed[] = { 0, 0, 0, 0 };
    private float scrollX = 0;
    private float scrollY = 0;
    private float zoom = 0;
    private int phase = 0;
    private int energy = 0;
    private int countdown = 0;
    private int keyPause = 0;
    private float particles[] = new float[3072];
    private byte colormap[] = new byte[3072];
    private int[] cmap = new int[1024];
    private float edgeY[];
    private float colorBuffer[];
    private boolean pixelSnap = false;
    private float intensity = 0;
    private boolean clipActive = false;
    private float clipLeft = 0;
    private float clipTop = 0;
    private float clipRight = 0;
    private float clipBottom = 0;
    private byte glyphStrokes[][];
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
        // Strokes are byte pairs (x, y). An x of Byte.MIN_VALUE lifts the pen: the loop skips both
        // the segment into the marker and the segment out of it, so drawing resumes from the point
        // after the marker.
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
        // Below full zoom, line brightness scales with zoom.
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
        // Converts clip edges from [-1, 1] to 512-pixel space, flipping y. clip[1] is the top edge
        // and clip[3] the bottom, so their roles swap here.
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
        // With left past right and bottom above top, this box holds no point until its edges are
        // moved. getClip ends the recording by clearing clipActive.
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
        // When fadeIn is above 1, lines dim and later segments spread outward. For example, fadeIn
        // = 2 gives intensity 128 and a unit of 0.09 + 0.09 * 1 * 0.6 = 0.144 for segment 1. At or
        // below 1, the glyph shrinks toward its origin.
        if (fadeIn > 1)
            cit = (int) (256 / fadeIn);
        // A character with no case leaves n = 0 and draws nothing, but it still advances by 0.18.
        // Glyph y is drawn at half scale.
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
        // particles holds 1024 xyz triples and colormap holds 1024 rgb triples, so larger counts
        // are capped.
        if (particleSegment > 1024)
            particleSegment = 1024;
        float d = -scrollX;
        d *= 0.2f;
        float d2 = -scrollY;
        d2 *= 0.2f;
        float d3 = depthOffset;
        for (int i = 0; i < particleSegment; i++) {
            float particleX = particles[i * 3];
            float particleY = particles[i * 3 + 1];
            float particleDepth = particles[i * 3 + 2];
            // Parallax: each particle shifts by its depth times 0.2 of the inverse scroll.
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
            int red = colormap[i * 3];
            int green = colormap[i * 3 + 1];
            int blue = colormap[i * 3 + 2];
            for (int sampleY = y1Fix >> 14; sampleY < endY; sampleY++) {
                for (int sampleX = startX; sampleX < endX; sampleX++) {
                    // Maps the pixel to a texel column 0..31 across the sprite's span. The divisor
                    // is the span in 18.14 units, so depthOffset must stay positive or this
                    // divides by zero.
                    int sampleU = (int) (((long) ((sampleX << 14) - x1Fix) << 5) / (x2Fix - x1Fix));
                    int sampleV = (int) (((long) ((sampleY << 14) - y1Fix) << 5) / (y2Fix - y1Fix));
                    if (sampleU >= 0 && sampleU < 32 && sampleV >= 0 && sampleV < 32) {
                        // Masking with 0x1ff wraps into the 512x512 buffer, so a sprite crossing
                        // an edge reappears on the opposite side. pixels must hold 512*512
                        // entries.
                        int pixelIndex = ((sampleY & 0x1ff) << 9) + 
                                (sampleX & 0x1ff);
                        int cmapValue = cmap[(sampleV << 5) + sampleU];
                        int sourceBright = pixels[pixelIndex];
                        int r = (cmapValue & 0xff0000) * red >>> 8 & 0xff0000;
                        int g = (cmapValue & 0xff00) * green >>> 8 & 0xff00;
                        int b = (cmapValue & 0xff) * blue >>> 8 & 0xff;
                        // Each channel is added in its own bit position and clamped to that
                        // channel's maximum, so an overflow never carries into the neighbouring
                        // channel.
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
        audio.playVoice(edgeY, 0.125f);
        audio.playVoice(colorBuffer, 0.05f);
    }
    
    
    private void startPhaseTwo() {
        phase = 2;
        energy = 0;
        intensity = 0;
        audio.playVoice(edgeY, 0.125f);
        audio.playVoice(colorBuffer, 0.05f);
    }
    
    
    private void showResults() {
        screen = 2;
        audio.playVoice(colorBuffer, 0.05f);
    }
    
    
    private void updateWorld() {
        // The cue plays only while sound is on: before switching it off, or after switching it on.
        if (audio.getSoundOn())
            audio.playVoice(colorBuffer, 0.05f);
        audio.toggleSound();
        if (audio.getSoundOn())
            audio.playVoice(colorBuffer, 0.05f);
    }
    
    
    private void advanceWorld() {
        audio.toggleMusic();
        audio.playVoice(colorBuffer, 0.05f);
    }
    
    
    private void startPhaseThree() {
        phase = 3;
        intensity = 0;
        countdown = 0;
        audio.playVoice(colorBuffer, 0.05f);
        audio.playVoice(edgeY, 0.125f);
    }
    
    
    private void layoutMenuItem(int i) {
        int mr, mg, mb;
        float f;
        int mi;
        mi = 256;
        mr = 100;
        mg = 150;
        mb = 210;
        // The item whose index equals keyPause is drawn highlighted. Raising intensity dims it
        // less quickly than the other items.
        if (i != keyPause) {
            mr = 65;
            mg = 70;
            mb = 90;
        }
        if (phase != 3) {
            f = 0;
            if (i == keyPause)
                f = 1 / (1 + intensity * 4f);
            else
                f = 1 / (1 + intensity * 1.75f);
            mi = (int) (256 * f);
        }
        // In phase 0, item i starts easing in after 60 + 10*i frames and takes 10 frames. For
        // example, i = 2 at countdown 85 gives f = 0.5, which becomes sin(pi/4) ≈ 0.707.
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

}
