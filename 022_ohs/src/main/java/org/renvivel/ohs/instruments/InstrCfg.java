/*
 * Abstract base for an application's instrument settings; one instance at a time is kept in a
 * static slot, and each setCfg call replaces the one before it.
 */
package org.renvivel.ohs.instruments;

/**
 * The instrument settings of an application: where its instrument packages are kept. Each
 * application gives its own at start-up (setCfg), and takes it away (null) when it stops.
 */
public abstract class InstrCfg
{
   private static InstrCfg cfg_ = null;

   protected InstrCfg()
   {
      // Abstract.
   }

   public static void setCfg(InstrCfg cfg)
   {
      cfg_ = cfg;
   }

   /** The folder that holds the instrument packages. */
   public abstract String getInstrumDir();
}
