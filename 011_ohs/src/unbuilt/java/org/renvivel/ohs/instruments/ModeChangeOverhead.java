/*
 * Estimates instrument overheads in seconds from template signatures, using fixed costs chosen by
 * instrument name. templateChangeTime gives a flat cost for loading the next configuration.
 * procModeChangeTime walks the parameters of the old signature and then the new one, and charges
 * when an optical element appears where there was none or disappears. Both methods are static and
 * keep no state between calls, and instruments not named here cost 0.
 */
package org.renvivel.ohs.instruments;

public class ModeChangeOverhead {
  private final String cvsid = "$Id: ModeChangeOverhead.java,v 1.11.6.1 2002/08/13 09:16:15 rroe Exp $ $Revision: 1.11.6.1 $ $Date: 2002/08/13 09:16:15 $ $Author: rroe $ ";

  /**
   * Gets the time needed to change from configuration sig1 to configuration sig2
   * assuming sig1 already loaded and sig2 in slot 2.
   * 
   * @param   sig1  the configuration that is loaded in the loader.
   * @param   sig2  the first configuration that needs to be loaded.
   */
  public static int templateChangeTime(TemplateSignature sig1, TemplateSignature sig2) {
    int overhead = 0;

    // A null first signature costs nothing. Otherwise sig2 must be non-null, because its
    // instrument name is read.
    if (sig1==null) return 0;

    // The cost depends only on sig2's instrument: for example FORS2 gives 40, NACO 60, WFI 30, and
    // any other name 0.
    String telescope = sig2.getInstrumentName();

    if (telescope.equals("FORS1") || telescope.equals("FORS2")) {
      overhead = 40;
    } else
    if (telescope.equals("ISAAC") || telescope.equals("SOFI") || telescope.equals("UVES") || telescope.equals("NACO")) {
      overhead = 60;
    } else
    if (telescope.equals("WFI")) {
      overhead = 30;
    }

    return overhead;
  }
      
  /**
   * Estimates the time needed to change from configuration sig2 to configuration sig3
   * given that sig2 is the current configuration.
   * 
   * @param   sig2  the configuration that is being changed from.
   * @param   sig3  the configuration that is being changed to.
   */
  public static int procModeChangeTime(TemplateSignature sig2, TemplateSignature sig3) {
    int overhead = 0;

    if (sig2==null) return 0;

    // The instrument is taken from sig2 alone, so sig3 is treated as the same instrument. For EMMI
    // and WFI, sig3 must be non-null because its parameter list is read.
    String telescope = sig2.getInstrumentName();

    // These hold the values from the previous pass. Because they start as null, any grism, slit or
    // filter present in sig2 counts as newly inserted on the first pass.
    String prevFilt1 = null;
    String prevFilt2 = null;
    String prevGris1 = null;
    String prevGris2 = null;
    String prevSlit1 = null;
    String prevSlit2 = null;

    String templateName = null;
    String templateName2 = null;

    // NACO has specific template changing times, hard coded here
    if (telescope.equals("NACO") && sig3!=null) {
      templateName = sig2.getTemplateName();
      templateName2 = sig3.getTemplateName();
      if (templateName.indexOf("pol_cal")!=-1 && templateName2.indexOf("pol_cal")!=-1)
      {
        overhead = 60;
      }
      if (templateName.indexOf("pol_obs")!=-1 && templateName2.indexOf("pol_obs")!=-1)
      {
        overhead = 60;
      }
    }

    if (telescope.equals("EMMI")) {// reconfig costs 60 s
      // Pass 0 reads sig2 and pass 1 reads sig3, so the loop charges for reaching sig2 from an
      // empty state and then for changing from sig2 to sig3.
      for (int s = 0; s < 2; s++) {
        TemplateSignature sig;
        Parameter[] parameters;
        String filt1 = null;
        String filt2 = null;
        String gris1 = null;
        String gris2 = null;
        String slit1 = null;
        String slit2 = null;

        if (s==0)
        {
          sig = sig2;
          parameters = sig.getParamList();
        } else
        {
          sig = sig3;
          parameters = sig.getParamList();
        }

        // Names are matched by substring, so any parameter whose name contains FILT1 (and likewise
        // for the others) is taken, and a later match overwrites an earlier one.
        for (int i = 0; i < parameters.length; i++) {
          if (parameters[i].getParameterName().indexOf("FILT1")!=-1) filt1 = parameters[i].getValue();
          if (parameters[i].getParameterName().indexOf("FILT2")!=-1) filt2 = parameters[i].getValue();
          if (parameters[i].getParameterName().indexOf("GRIS1")!=-1) gris1 = parameters[i].getValue();
          if (parameters[i].getParameterName().indexOf("GRIS2")!=-1) gris2 = parameters[i].getValue();
          if (parameters[i].getParameterName().indexOf("SLIT1")!=-1) slit1 = parameters[i].getValue();
          if (parameters[i].getParameterName().indexOf("SLIT2")!=-1) slit2 = parameters[i].getValue();
        }

        String mode = sig.getMode();

      // Start exposure now
        overhead = overhead + 60;

      // Calculate reconfig time
        overhead = overhead + 45; // slit settle time

        // Each pass adds a fixed 105 (60 plus 45), then 60 more when a grism or slit appears with
        // none before it, or when one was present and none is now. Only presence is compared, not
        // values. Example: with GRIS1 and SLIT1 in both signatures, pass 0 gives 105 + 60 + 60 and
        // pass 1 gives 105, for 330 in total.
        if (gris1!=null) {
          if (prevGris1==null) overhead = overhead + 60;
        } else if (gris2!=null)  {
          if (prevGris2==null) overhead = overhead + 60;
        } else if (prevGris1!=null || prevGris2!=null) {
          overhead = overhead + 60;
        }

        if (slit1!=null) {
          if (prevSlit1==null) overhead = overhead + 60;
        } else if (slit2!=null)  {
          if (prevSlit2==null) overhead = overhead + 60;
        } else if (prevSlit1!=null || prevSlit2!=null) {
          overhead = overhead + 60;
        }

        // The current values become the previous ones for the next pass, and a missing element
        // resets its slot to null.
        if (filt1!=null) {
          prevFilt1 = new String(filt1);
        } else prevFilt1=null;

        if (filt2!=null) {
          prevFilt2 = new String(filt2);
        } else prevFilt2=null;

        if (gris1!=null) {
          prevGris1 = new String(gris1);
        } else prevGris1=null;

        if (gris2!=null) {
          prevGris2 = new String(gris2);
        } else prevGris2=null;

        if (slit1!=null) {
          prevSlit1 = new String(slit1);
        } else prevSlit1=null;

        if (slit2!=null) {
          prevSlit2 = new String(slit2);
        } else prevSlit2=null;

      }

      return overhead;
    }

    if (telescope.equals("WFI")) // reconfig costs 60 s
    {
      for (int s = 0; s < 2; s++) {
        Parameter[] parameters;
        String filt1 = null;
        String filt2 = null;

        if (s == 0) {
          parameters = sig2.getParamList();
        }
        else {
          parameters = sig3.getParamList();
        }

        // WFI has no base cost and prices only filters. Example: FILT1 in sig2 and no filter in
        // sig3 gives 60 for inserting it on pass 0 and 60 for removing it on pass 1, for 120;
        // FILT1 in both gives 60.
        for (int i = 0; i < parameters.length; i++) {
          if (parameters[i].getParameterName().indexOf("FILT1") != -1) filt1 =
              parameters[i].getValue();
          if (parameters[i].getParameterName().indexOf("FILT2") != -1) filt2 =
              parameters[i].getValue();
        }

        // Calculate reconfig time

        if (filt1 != null) {
          if (prevFilt1 == null) overhead = overhead + 60;
        }
        else if (filt2 != null) {
          if (prevFilt2 == null) overhead = overhead + 60;
        }
        else if (prevFilt1 != null || prevFilt2 != null) {
          overhead = overhead + 60;
        }

        if (filt1 != null) {
          prevFilt1 = new String(filt1);
        }
        else prevFilt1 = null;

        if (filt2 != null) {
          prevFilt2 = new String(filt2);
        }
        else prevFilt2 = null;

      }

      return overhead;
    }

    // Other instruments, NACO included, return here with 0 or the NACO template cost.
    return overhead;
  }
}
