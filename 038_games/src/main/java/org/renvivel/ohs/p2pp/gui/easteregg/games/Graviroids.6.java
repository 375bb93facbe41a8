package org.renvivel.ohs.p2pp.gui.easteregg.games;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferStrategy;
import java.net.URL;
import java.util.Random;

import javax.swing.JApplet;

/**
 * Applet that handles its own mouse, key and run-loop callbacks and draws into a 512x512 int pixel
 * buffer
 */
public final class Graviroids extends JApplet 
	implements KeyListener, MouseListener, MouseMotionListener, Runnable
{
    public boolean running = false;	
    private boolean active = true;  
    private boolean paused = false;
    
    private float offsetX = 0.0F;
    private float offsetY = 0.0F;

    
    private BufferStrategy bufferStrategy;
    private SoundEngine audio;
    
    
    private int screen = 0;
    private int menuChoice = 0;
    private int phase = 0;	    
    private int countdown = 0;	    
    private int activeCount = 0; 


    private int[] pixels;

    private boolean clipActive = false;
    private float intensity = 0.0F;
    private boolean highlightText = false;    
    private float clipLeft = 0.0F, clipTop = 0.0F, clipRight = 0.0F, clipBottom = 0.0F;
    
    private boolean pixelSnap = false;
    private int jitterSeed = 0;
    
		private float glyphScaleX;
		private float glyphScaleY;
		private float charAdvance;
    
    
    private boolean clicked = false, dragging = false;
    private int mouseX = 0, mouseY = 0, clickCount = 0;
    
   
    /**
     * Fixed seed, so the random sequence is the same on every run
     */
    private Random random = new Random(1234L);
    /**
     * Full strength is 256, because every blend scales alpha by brightness >> 8
     */
    private int brightness = 256;
    private float[] colorBuffer;
    
    private float[] edgeX2 = {0.0F, 0.0F, 0.0F, 0.0F}, edgeY2 = {0.0F, 0.0F, 0.0F, 0.0F};
    private float[] edgeSpeed = {0.0F, 0.0F, 0.0F, 0.0F};    
    private float[] menuAnimW = {0.0F, 0.0F, 0.0F, 0.0F};
    
    private float[] exitItemBounds = {0.0F, 0.0F, 0.0F, 0.0F}, helpButtonGlow = {0.0F, 0.0F, 0.0F, 0.0F};	    
    private float[] level2Bounds = {0.0F, 0.0F, 0.0F, 0.0F}, level3Bounds = {0.0F, 0.0F, 0.0F, 0.0F};
    private float[] level4Bounds = {0.0F, 0.0F, 0.0F, 0.0F};	    
    
    private float[] pointerA = {0.0F, 0.0F, 0.0F, 0.0F}, backBounds = {0.0F, 0.0F, 0.0F, 0.0F};
    	    
    private int keyLeft = 0;	
    private int keyPause = 0;	    
    private float[] clickSound;
    private int hudPage = 0;
    private int[] scratchPixels;


		    
    /**
     * Every mouse handler adds 6 to the event position, so mouseX/mouseY and all hit-test bounds
     * share that shifted space
     */
    @Override
    public final void mouseDragged(MouseEvent event) {
        int mx = event.getX() + 6;
        int my = event.getY() + 6;
        if(active && dragging) {
            // A 512-pixel drag moves the offset by 2 units; Y is subtracted because screen y grows
            // downward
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
            if(isInsideClip(pointerA, mx, my)) menuChoice = 0;
            else if(isInsideClip(backBounds, mx, my)) menuChoice = 1;
            // Click sound only when the hovered item changes, not on every move
            if(oldChoice != menuChoice)
                audio.playVoice(clickSound, 0.05F);
        } else if((keyLeft == 0 && phase == 0 || phase == 3 || phase == 4) && (countdown > 70 || phase != 0 && countdown > 10)) {
            int oldPick = keyPause;
            if(isInsideClip(exitItemBounds, mx, my)) keyPause = 0;
            else if(
                    isInsideClip(helpButtonGlow, mx, my)) keyPause = 1;
            else if(isInsideClip(level2Bounds, mx, my)) keyPause = 2;
            else if(isInsideClip(level3Bounds, mx, my)) keyPause = 3;
            else if(isInsideClip(level4Bounds, mx, my)) keyPause = 4;
            if(oldPick != keyPause)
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
            if(isInsideClip(pointerA, mx, my)) {
                screen = 0;
                audio.playVoice(colorBuffer, 0.05F);
            }
            return;
        }
        if(screen == 2) {
            if(isInsideClip(pointerA, mx, my)) {
                try {
                    URL url = new URL("http://www.arcade-studio.example");
                    audio.playVoice(colorBuffer, 0.05F);
                    getAppletContext().showDocument(url, "_self");
                }
                catch(Exception exception) {}
            } else if(isInsideClip(backBounds, mx, my)) {
                screen = 0;
                audio.playVoice(colorBuffer, 0.05F);
            }
            return;
        }
        switch(keyLeft) {
        case 0:
            if((phase == 0 || phase == 3 || phase == 4) && (countdown > 70 || phase != 0 && countdown > 10)) {
                if(isInsideClip(exitItemBounds, mx, my)) startPhaseOne();
                else if(isInsideClip(helpButtonGlow, mx, my)) startPhaseTwo();
                else if(isInsideClip(level2Bounds, mx, my)) showResults();
                else if(isInsideClip(level3Bounds, mx, my)) updateWorld();
                else if(isInsideClip(level4Bounds, mx, my)) advanceWorld();
            } else if(phase == 2) startPhaseThree();
            break;

        case 1:
            if(isInsideClip(edgeX2, mx, my)) {
                // Click before turning sound off and after turning it on, so exactly one click is
                // heard either way
                if(audio.getSoundOn()) audio.playVoice(colorBuffer, 0.05F);
                audio.toggleSound();
                if(audio.getSoundOn()) audio.playVoice(colorBuffer, 0.05F);
                break;
            }
            if(isInsideClip(edgeY2, mx, my)) {
                audio.playVoice(colorBuffer, 0.05F);
                audio.toggleMusic();
                break;
            }
            if(isInsideClip(edgeSpeed, mx, my)) {
                audio.playVoice(colorBuffer, 0.05F);
                paused = !paused;
                break;
            }
            if(isInsideClip(menuAnimW, mx, my)) {
                try {
                    URL url = new URL("http://www.arcade-studio.example");
                    audio.playVoice(colorBuffer, 0.05F);
                    getAppletContext().showDocument(url, "_self");
                }
                catch(Exception exception1) {}
            } else {
                // Starting from 0, the fourth click outside every button passes 300, resets the
                // count and switches to screen 1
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
        // Returns 16384 minus the 14-bit fraction, in 1..16384; a fraction of 0 gives 16384 and
        // 0x1000 gives 0x3000
        value &= 0x3fff;
        return 0x4000 - value;
    }
    // Blends the color into the two pixel pairs around a line crossing, weighted by the sub-pixel position
    private void blendEdgePair(int pixelA, int pixelB, int pixelC, int pixelD, int rbColor, int gColor, int weight, float f) {
        // Colours are packed as 0x00RR00BB and 0x0000GG00 with channels up to 255, so each product
        // with alpha up to 256 stays in its own 16-bit lane; the masks drop the low byte before
        // the shift
        int bright = brightness;
        // With f = 1 (horizontal) and weight w this row gets 256 - w, the row below gets w, and
        // the outer rows get nothing; smaller f spreads coverage into the outer rows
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
				// Green and the R/B pair are built here, before x1Fix and x2Fix are reused as
				// coordinates; on entry x1Fix holds green and x2Fix blue
				int colorLo = x1Fix << 8;
				this.brightness = brightness;
				int rbColor = colorHi << 16 | x2Fix;
				if(highlightText) {
					// linear congruential step for a random rotation and scaling around the midpoint
					jitterSeed = jitterSeed * 1103515245 + 12345;
					// x1Fix is reused as a 15-bit random value, so the angle stays within plus or
					// minus 2 * intensity radians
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
					// This only widens the box, in the -1..1 coordinates before the pixel mapping
					if(clipLeft > x1) clipLeft = x1;
					if(clipLeft > x2) clipLeft = x2;
					if(clipTop > y1) clipTop = y1;
					if(clipTop > y2) clipTop = y2;
					if(clipRight < x1) clipRight = x1;
					if(clipRight < x2) clipRight = x2;
					if(clipBottom < y1) clipBottom = y1;
					if(clipBottom < y2) clipBottom = y2;
				}
				// Maps -1..1 to 0..512 pixels with 14 fraction bits, y flipped; x = 0 gives 256 <<
				// 14 = 4194304 and y = 1 gives row 0
				x1Fix = (int)((x1 * 256F + 256F) * 16384F);
				x2Fix = (int)((x2 * 256F + 256F) * 16384F);
				int y1Fix = (int)((y1 * -256F + 256F) * 16384F);
				int y2Fix = (int)((y2 * -256F + 256F) * 16384F);
				if(pixelSnap) {
					// Rounds to the nearest whole pixel, since 8192 is half a pixel
					x1Fix = x1Fix + 8192 & 0xffffc000;
					x2Fix = x2Fix + 8192 & 0xffffc000;
					y1Fix = y1Fix + 8192 & 0xffffc000;
					y2Fix = y2Fix + 8192 & 0xffffc000;
				}
				dx = x2Fix - x1Fix;
				dy = y2Fix - y1Fix;
				// A zero-length line draws nothing and avoids dividing by zero below
				if(dx != 0 || dy != 0) 
					if(Math.abs(dx) >= Math.abs(dy)) {
						// Swap the ends so the loop walks the major axis in increasing order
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
						// Done in long because a 512-pixel delta is about 2^23 and shifting it by
						// 14 more would overflow an int
						int slope = (int)(((long)dy << 14) / (long)dx);
						// |cos| of the line angle: 1 for horizontal, about 0.707 at 45 degrees
						float f5 = (float)dx / (float)Math.sqrt((float)dx * (float)dx + (float)dy * (float)dy);
						snapX = x1Fix + 8192 & 0xffffc000;
						snapY = y1Fix + (slope * (snapX - x1Fix) >> 14);
						// Coverage weight for the first end; a start at fraction 8192 gives full
						// 16384 and a start at fraction 0 gives 8192
						x1Fix = remainderToCell(x1Fix + 8192);
						dx = snapX >> 14;
						dy = snapY >> 14;
						// Masking with 0x1ff wraps rows and columns into the 512x512 buffer, so
						// off-screen points wrap around instead of throwing
						blendEdgeQuad(((dy - 1) & 0x1ff) << 9 | dx & 0x1ff, ((dy) & 0x1ff) << 9 | dx & 0x1ff, ((dy + 1) & 0x1ff) << 9 | dx & 0x1ff, (((dy + 2) & 0x1ff) << 9) | dx & 0x1ff, rbColor, colorLo, (snapY & 0x3fff) >> 6, x1Fix, f5);
						y1Fix = snapY + slope;
						snapX = x2Fix + 8192 & 0xffffc000;
						snapY = y2Fix + (slope * (snapX - x2Fix) >> 14);
						// Coverage weight for the far end, 0..16383, taken from the fraction past
						// x2Fix - 8192
						x1Fix = x2Fix - 8192 & 0x3fff;
						x2Fix = snapX >> 14;
						dy = snapY >> 14;
						blendEdgeQuad(((dy - 1) & 0x1ff) << 9 | x2Fix & 0x1ff, ((dy) & 0x1ff) << 9 | x2Fix & 0x1ff, ((dy + 1) & 0x1ff) << 9 | x2Fix & 0x1ff, (((dy + 2) & 0x1ff) << 9) | x2Fix & 0x1ff, rbColor, colorLo, (snapY & 0x3fff) >> 6, x1Fix, f5);
						// Interior columns strictly between the two end columns, stepping the
						// minor coordinate by slope each time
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
						// Same as above with x and y swapped for steep lines; indices here are
						// column + (row << 9)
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
        // True only when activeCount is zero or negative
        if(activeCount > 0) return false;
        else return true;
    }
    private void initShadeConstants() {
    	this.glyphScaleX = 0.0001296997F;	    
    	this.glyphScaleY = 0.000234375F;	    
    	this.charAdvance = 0.0234375F;
    }
}
