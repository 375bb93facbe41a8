package org.renvivel.ohs.dfs.phase2;

/**
 * Contrast value. Validated.
 */
public class Contrast {
  /**
   * Valid contrasts run from MIN_CONTRAST to MAX_CONTRAST, both ends included, so 0 and 13 pass
   * and -1 and 14 fail.
   */
  private static final int MAX_CONTRAST = 13;

  private static final int MIN_CONTRAST = 0;

  /**
   * The contrast. Defaults to 0.
   */
  private int contrast = 0;

  /**
   * Validates a contrast.
   * 
   * @param contrast
   *          the contrast
   * @return true if the contrast is valid
   */
  public static boolean isValidContrast(String contrast) {
    boolean result = true;
    try {
      // Null, empty, non-numeric or out-of-int-range text throws NumberFormatException here, and
      // all of these are reported as invalid.
      int contrastValue = Integer.parseInt(contrast);
      result = isValidContrast(contrastValue);
    } catch (NumberFormatException e) {
      result = false;
    }
    return result;
  }

  /**
   * Validates a contrast.
   * 
   * @param contrastValue
   *          the contrast.
   * @return true if the contrast is valid
   */
  private static boolean isValidContrast(int contrastValue) {
    boolean result = true;
    if (contrastValue < MIN_CONTRAST || contrastValue > MAX_CONTRAST) {
      result = false;
    }
    return result;
  }

  /**
   * Constructs a contrast.
   * 
   * @param contrast
   *          the contrast.
   * @throws IllegalArgumentException
   *           if the contrast is invalid
   */
  public Contrast(String contrast) {
    if (isValidContrast(contrast)) {
      // Parsing again cannot fail because the same text has just been validated.
      this.contrast = Integer.parseInt(contrast);
    } else {
      throw new IllegalArgumentException("The contrast is not valid:" + contrast);
    }
  }

  /**
   * Constructs a contrast value.
   * 
   * @param contrast
   *          the contrast value.
   * @throws IllegalArgumentException
   *           if the contrast is invalid
   */
  public Contrast(int contrast) {
    if (isValidContrast(contrast)) {
      this.contrast = contrast;
    } else {
      throw new IllegalArgumentException("The contrast is not valid:" + contrast);
    }

  }

  public Contrast(float contrast) {
    // The cast truncates toward zero before validation, so 13.9f becomes 13 and is accepted.
    this((int) contrast);
  }

  /**
   * Gets the contrast.
   * 
   * @return the contrast
   */
  public int getContrast() {
    return contrast;
  }
}
