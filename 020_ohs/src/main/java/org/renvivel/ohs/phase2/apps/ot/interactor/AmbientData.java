package org.renvivel.ohs.phase2.apps.ot.interactor;

import java.math.BigDecimal;

public class AmbientData {

  /**
   * Defaults to 1.0 until a value is set. The setter stores whatever it is given, including null.
   */
  private BigDecimal  seeing = new BigDecimal("1.0");

  /**
   * @return Returns the seeing.
   */
  public BigDecimal getSeeing() {
     return seeing;
  }

  /**
   * @param seeing The seeing to set.
   */
  public void setSeeing(BigDecimal seeing) {
     this.seeing = seeing;
  }

}
