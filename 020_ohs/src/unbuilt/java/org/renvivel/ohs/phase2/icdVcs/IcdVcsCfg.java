/*
 * Holds one process-wide ICD-VCS configuration behind a static setter and getter; subclasses
 * supply the CCS server name, selection checks and a GUI container.
 */
package org.renvivel.ohs.phase2.icdVcs;

import java.awt.Component;

/**
 *
 * This class provides meta-data configuration options for ICD-VCS GUI.
 *
 */
public abstract class IcdVcsCfg  {

   /**
    * Stays null until setCfg is called, so getCfg returns null before then.
    */
   private static IcdVcsCfg cfg_ = null;

   protected IcdVcsCfg() { }

   public static IcdVcsCfg getCfg() { return cfg_; }
   
   public static void setCfg(IcdVcsCfg _cfg) { cfg_ = _cfg; }

   public abstract String getCCSServer();
   public abstract boolean hasValidSelection();
   public abstract int[] getSelections(int _sampleSize);
   public abstract Component getContainer();

}
