package org.renvivel.ohs.p2pp.gui.easteregg.games;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JApplet;

/**
 * Applet that also listens to keys and mouse and runs as a thread. The frame buffer is 512 by 512,
 * with row y starting at index y << 9.
 */
public final class Graviroids extends JApplet
      implements KeyListener, MouseListener, MouseMotionListener, Runnable {
   private Effect[] workers;
   private int[] pixels;
   private int[] scratchPixels;
   private float[] exitItemBounds = {0.0F, 0.0F, 0.0F, 0.0F};
   private float[] helpButtonGlow = {0.0F, 0.0F, 0.0F, 0.0F};
   private float zoom = 0.0F;
   private float ammoRatio = 1.0F;
   private float damage = 0.0F;
   private float ammoReserve = 0.0F;
   protected float boostFlash = 0.0F;
   protected float accelX = 0.0F;
   private int frameCount = 0;

   /**
    * Blurs the frame into scratchPixels in two passes, then mixes the blur back into pixels with a
    * tint from ammo, damage, boost and acceleration.
    */
   private void renderFire() {
      // The fire effect:
      int varA, varB, varC;
      int AR, AG, AB; // Colour channels.
      int BR, BG, BB;

      // Step one: blend each pixel with the cell to its left and the cell
      // above, writing into the scratch buffer.
      for (int y = 5; y < 508; y++) {
         // varA then carries the last blended value along the row and serves as the left
         // neighbour.
         varA = pixels[y << 9]; // * 512
         int start = (y << 9) + 4 + 1;
         int end2 = (y << 9) + 512 - 4;
         for (int x = start; x < end2; x++) {
            varB = pixels[x];
            // The row above has already been blended in this pass.
            varC = scratchPixels[x - 512];

            // The 0xFFFFFF mask ignores alpha, so only fully black neighbourhoods are skipped.
            if (((varB | varA | varC) & 0xFFFFFF) == 0) {
               scratchPixels[x] = 0; // ...quick, and no colour
               // artifacts.
            } else {
               // Weights are 1/2 for this pixel and 1/4 each for the neighbours. Shifting before
               // masking with 0x7F7F7F keeps bits from crossing into the next channel, and the sum
               // peaks at 254, so nothing carries.
               varA = (varB >> 1 & 0x7F7F7F)
                     + ((varA >> 1 & 0x7F7F7F) + (varC >> 1 & 0x7F7F7F) >> 1 & 0x7F7F7F);
               scratchPixels[x] = varA;
            }
         }
      }

      // Step two: adjust again based on the cell to the right and the cell
      // below. Go BACKWARDS; this reverses a bias in the colours.
      for (int y = 506; y >= 4; y--) {
         // Seeded from the last column. Row y + 1 was already processed, since rows run bottom to
         // top.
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
      if ((AmmoTotal = ammoRatio + ammoReserve * 0.5F) < 0.25F) {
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
         // A zoom of 0.5 gives 128, which halves every channel in step three.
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

   /**
    * -1 is opaque white. This paints a five-pixel frame on all four edges.
    */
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
