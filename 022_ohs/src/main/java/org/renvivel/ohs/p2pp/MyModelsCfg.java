/*
 * Supplies the models package's name and text length limits by asking the persistence config
 * registered with Config, so that config must be set first.
 */
package org.renvivel.ohs.p2pp;

import org.renvivel.ohs.gui.models.ModelsCfg;
import org.renvivel.ohs.persistence.Config;

public class MyModelsCfg extends ModelsCfg {
   public int getMaxNameLength() {
      // Looked up on each call, so it follows whichever persistence config is registered at that
      // moment.
      return Config.getCfg().getMaxNameLength();
   }

   public int getMaxTextLength() {
      return Config.getCfg().getMaxTextLength();
   }
}
