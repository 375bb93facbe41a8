package org.renvivel.oca.fits;

/**
 * Decides which files an {@link OCAFileFactory} keeps.
 */
public interface OCAFileFilter {
  /**
   * @return true to keep the file.
   */
  public boolean filter(OCAFile f);
}
