/*
 * Computes integer overhead times for moving from one template to the next. templateChangeTime
 * charges a flat cost chosen by the second template's instrument name. procModeChangeTime charges
 * for setup and optical element changes, chosen by the first template's instrument. It reads t1
 * and then t2 in a two-pass loop, carrying what pass one found into pass two so it can charge for
 * elements that appear or disappear. Both methods return 0 when there is no preceding template,
 * and both read t2 without a null check, so t2 must be non-null whenever t1 is.
 */
package org.renvivel.ohs.instruments;

/**
 * 
 * Class used to model the mode change overhead between templates.
 *
 */
public class ModeChangeOverhead {


    private final String cvsid = "$Id: ModeChangeOverhead.java,v 1.11 2002/06/07 14:51:45 jdoe Exp $ $Revision: 1.11 $ $Date: 2002/06/07 14:51:45 $ $Author: jdoe $ ";

    /**
     * Gets the mode change time between two templates.
     *
     * @param t1 is the first template.
     * @param t2 is the second template, its instrument determines the time.
     *
     * @return the change time.
     */

    public static int templateChangeTime ( TemplateSignature t1, TemplateSignature t2 )
    {
        /*
         * return immediately if there is no first template
         * 
         */
        if ( t1 == null )
        {
            // With no earlier template there is nothing to change from, so the overhead is zero
            // regardless of t2.
            return 0;
        }
        
        /*
         * Look at the instrument t2 to get the instrument name
         * 
         */
        
        String instrumentName = t2.getInstrumentName();
            
        // The match is exact and case-sensitive, so a name such as "fors1" falls through to the
        // default of 0.
        if ( instrumentName.equals( "FORS1" )  ||  instrumentName.equals( "FORS2" ) )
        {
            // FORS template change is 40
            return 40;
        }
        else if ( instrumentName.equals ( "ISAAC" ) ||
                  instrumentName.equals ( "SOFI" )  ||
                  instrumentName.equals ( "UVES" ) )
        {

            // ISAAC, SOFI and UVES template change is 60
            return 60;
        }
        else if ( instrumentName.equals ( "WFI" ) )
        {
            // WFI template change is 30
            return 30;
        }
        // Any instrument not listed above has no template change overhead.
        return 0;
    }



    /**
     * Unlike templateChangeTime, the instrument branch is chosen from t1, and t2's instrument name
     * is never checked.
     */
    public static int procModeChangeTime( TemplateSignature t1, TemplateSignature t2 )
    {
        if ( t1 == null )
        {
            return 0;
        }
        // These hold the element values seen in the previous pass; only whether each one is null
        // matters for the timing, not its text.
        String filter1_1 = null;
        String filter1_2 = null;
        String grism1_1 = null;
        String grism1_2 = null;
        String slit1_1 = null;
        String slit1_2 = null;

        int totalTime = 0;

        // Only EMMI and WFI add time; any other instrument reaches the final return with totalTime
        // still 0.
        String instrument = t1.getInstrumentName();

        String filter2_1 = null;
        String filter2_2 = null;

        if ( instrument.equals ( "EMMI") )
        {
            // Pass 0 reads t1 against empty "previous" values, so every element t1 uses is
            // charged; pass 1 reads t2 against t1's elements.
            for ( int i = 0; i < 2 ; ++i )
            {
                String filter_1 = null;
                String filter_2 = null;
                String grism_1 = null;
                String grism_2 = null;
                String slit_1 = null;
                String slit_2 = null;

                Parameter[] paramList = null;
                TemplateSignature ts = null;

                if ( i == 0 )
                {
                    ts = t1;
                    paramList = ts.getParamList();
                }
                else
                {
                    ts = t2;
                    paramList = ts.getParamList();
                }
                // A parameter matches when its name contains the key anywhere, and if several
                // parameters match, the value from the last one wins.
                for ( int p = 0 ; p < paramList.length ; ++p )
                {
                    if ( paramList[p].getParameterName().indexOf( "FILT1") != -1 )
                    {
                        filter_1 = paramList[p].getValue();
                    }

                    if ( paramList[p].getParameterName().indexOf( "FILT2") != -1 )
                    {
                        filter_2 = paramList[p].getValue();
                    }
                    if ( paramList[p].getParameterName().indexOf( "GRIS1") != -1 )
                    {
                        grism_1 = paramList[p].getValue();
                    }
                    if ( paramList[p].getParameterName().indexOf( "GRIS2") != -1 )
                    {
                        grism_2 = paramList[p].getValue();
                    }
                    if ( paramList[p].getParameterName().indexOf( "SLIT1") != -1 )
                    {
                        slit_1 = paramList[p].getValue();
                    }
                    if ( paramList[p].getParameterName().indexOf( "SLIT2") != -1 )
                    {
                        slit_2 = paramList[p].getValue();
                    }
                }
                String mode=ts.getMode();

                // Every EMMI pass adds a fixed 60 + 45 = 105, so two passes contribute 210 before
                // any grism or slit charge.
                int ait = 60;
                int ret = 45;
                int ohTime = ait + ret;
                totalTime = totalTime + ohTime;
                // Adds 60 when a grism becomes present, or when no grism is present now but one
                // was in the previous pass. Switching between two different non-null grism values
                // in the same slot costs nothing. Example: t1 sets GRIS1 and t2 sets none, which
                // gives 165 for pass 0 and 105 + 60 for pass 1, a total of 330.
                if ( grism_1 != null )
                {
                    if ( grism1_1 == null )
                    {
                        int grismTime=60;
                        totalTime = totalTime + grismTime;
                    }
                }
                else if ( grism_2 != null )
                {
                    if ( grism1_2 == null )
                    {
                        int grismTime=60;
                        totalTime = totalTime + grismTime;
                    }
                }
                else if (( grism1_1 != null ) || (grism1_2 != null) )
                {
                    int grismTime=60;
                    totalTime = totalTime + grismTime;
                }

                // Slits follow the same presence rule as grisms, each change adding 60.
                if ( slit_1 != null )
                {
                    if ( slit1_1 == null )
                    {
                        int slitTime = 60;
                        totalTime = totalTime + slitTime;
                    }
                }
                else if ( slit_2 != null )
                {
                    if ( slit1_2  == null )
                    {
                        int slitTime=60;
                        totalTime = totalTime + slitTime;
                    }
                }
                else if (( slit1_1 != null ) || (slit1_2 != null) )
                {
                    int slitTime=60;
                    totalTime = totalTime + slitTime;
                }


                // These copies must be made after the charges above, because those charges compare
                // against the previous pass's values and would otherwise compare the pass with
                // itself.
                if ( filter_1 != null )
                {
                    filter1_1 = new String( filter_1 );
                }
                else
                {
                    filter1_1 = null;
                }
                if ( filter_2 != null )
                {
                    filter1_2 = new String( filter_2 );
                }
                else
                {
                    filter1_2 = null;
                }
                if ( grism_1 != null )
                {
                    grism1_1 = new String( grism_1 );
                }
                else
                {
                    grism1_1 = null;
                }
                if ( grism_2 != null )
                {
                    grism1_2 = new String( grism_2 );
                }
                else
                {
                    grism1_2 = null;
                }
                if ( slit_1 != null )
                {
                    slit1_1 = new String( slit_1 );
                }
                else
                {
                    slit1_1 = null;
                }
                if ( slit_2 != null )
                {
                    slit1_2 = new String( slit_2 );
                }
                else
                {
                    slit1_2 = null;
                }
            }
            // EMMI returns here so that it never falls into the WFI branch below.
            return totalTime;
        }
        if ( instrument.equals ( "WFI") )
        {
            // WFI has no fixed per-pass cost; only filter changes add time.
            for ( int i = 0; i < 2 ; ++i )
            {
                String filter_1 = null;
                String filter_2 = null;

                Parameter[] paramList = null;

                if ( i == 0 )
                {
                    paramList = t1.getParamList();
                }
                else
                {
                    paramList = t2.getParamList();
                }
                for ( int p = 0 ; p < paramList.length ; ++p )
                {
                    if ( paramList[p].getParameterName().indexOf( "FILT1") != -1 )
                    {
                        filter_1 = paramList[p].getValue();
                    }
                    if ( paramList[p].getParameterName().indexOf( "FILT2") != -1 )
                    {
                        filter_2 = paramList[p].getValue();
                    }
                }
                // Uses the same presence rule as EMMI grisms, applied to filters. Example: FILT1
                // is set in both t1 and t2, so pass 0 adds 60 and pass 1 adds nothing, for a total
                // of 60.
                if ( filter_1 != null )
                {
                    if ( filter1_1 == null )
                    {
                        int filterTime=60;
                        totalTime = totalTime + filterTime;
                    }
                }
                else if ( filter_2 != null )
                {
                    if ( filter1_2 == null )
                    {
                        int filterTime=60;
                        totalTime = totalTime + filterTime;
                    }
                }
                else if (( filter1_1 != null ) || (filter1_2 != null) )
                {
                    // This case covers a filter present in t1 and absent from t2, and it is
                    // charged 60.
                    int filterTime=60;
                    totalTime = totalTime + filterTime;
                }

                // These updates must run after the comparison above, so that pass 1 sees t1's
                // filters.
                if ( filter_1 != null )
                {
                    filter1_1 = new String( filter_1 );
                }
                else
                {
                    filter1_1 = null;
                }
                if ( filter_2 != null )
                {
                    filter1_2 = new String( filter_2 );
                }
                else
                {
                    filter1_2 = null;
                }
            }
            return totalTime;
        }
        // Reached for any instrument other than EMMI or WFI, where totalTime is still 0.
        return totalTime;
    }

}
