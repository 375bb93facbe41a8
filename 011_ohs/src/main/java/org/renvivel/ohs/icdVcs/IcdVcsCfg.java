package org.renvivel.ohs.icdVcs;

import java.awt.Component;

/**
 * Application-supplied settings and selection state; one implementation is installed globally
 * through setCfg.
 */
public abstract class IcdVcsCfg
{	
   protected IcdVcsCfg()
   {
      // Abstract.
   }

   private static IcdVcsCfg cfg_ = null;

   public static IcdVcsCfg getCfg()
   {
      // Null until setCfg is called, so callers depend on it being set at startup.
      return cfg_;
   }

   public static void setCfg(IcdVcsCfg cfg)
   {
      cfg_ = cfg;
   }

   public abstract String getCCSServer();

   public abstract boolean isInEngineeringMode();

   public abstract boolean isInVisitorMode();

   public abstract boolean isInCloneMode();

   public abstract Class getObjectClassToSend();

   public abstract boolean hasValidSelection();

   /**
    * Whether an object of the given class is selected; the application keeps one selection, that
    * of the class it sends.
    */
   public boolean hasValidSelection(Class c)
   {
      return hasValidSelection();
   }

   public abstract long getSelection(Class c);  

   public abstract long[] getSelections(int c);

   public abstract Class getObjType(long selectedObject);

   public abstract Component getContainer();
}
