/*
 * Defines string constants for document class, style, cycle, abstract, title, instrument
 * directives, observing run and proprietary time keys. Nothing here computes or checks them;
 * callers match or emit them as literal text.
 */
package org.renvivel.ohs.phrs.esoform;

public class MacroDefinition{

  public final static String DOC_CLASS                 = "documentclass";
  public final static String DOC_CLASS_P_STYLE         = "style";

  public final static String CYCLE_P_LABEL             = "cycle";
  public final static String CYCLE_P_ID                = "cycleid";
  public final static String CYCLE_P_PERIOD            = "currentperiod";

  public final static String ABSTRACT_P_CONTENT        = "abstract";
  /**
   * Differs from ABSTRACT_P_CONTENT only in letter case, so a case-insensitive comparison cannot
   * tell the two apart.
   */
  public final static String ABSTRACT                  = "Abstract";

  public final static String TITLE_P_CONTENT           = "title";
  /**
   * Same case-only difference as TITLE_P_CONTENT.
   */
  public final static String TITLE                     = "Title";

  /** directive for including OPTICON in the macro substitutions.*/
  public final static String OPTICON                   = "opticon";
  /** directive for including RRM in the macro substitutions.*/
  public final static String RRM                       = "rrm";
  /** directive for including XMM in the macro substitutions.*/
  public final static String XMM                       = "xmm";

  public final static String OBSERVING_RUN             = "ObservingRun";
  public final static String OBSERVING_RUN_P_TIME      = "time";
  public final static String OBSERVING_RUN_P_MODE      = "mode";

  public final static String PROPRIETARY_P_TIME        = "proprietarytime";

}
