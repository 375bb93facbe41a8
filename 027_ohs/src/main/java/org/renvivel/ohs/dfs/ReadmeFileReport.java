/*
 * Builds a plain-text readme report for an observing run by appending sections to one StringBuffer
 * in a fixed order: observatory notes, USD run details, block counts, a constraint-set table,
 * three passes over the readme attributes grouped by super type, OB comments and readme history.
 * readmeFileReport sets that order and calls the private helpers. setUSDString writes straight
 * into the caller's buffer, while getObComments and getObHistoryItems each return their own
 * buffer, which is appended afterwards. The usdEnabled flag decides whether the notes are shown,
 * whether the USD section depends on the review status, and whether attributes flagged as hidden
 * are skipped.
 */
package org.renvivel.ohs.dfs;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ReadmeAttribute;

/**
 *
 * Generate a data file for a readme
 *
 */


public class ReadmeFileReport
{

    /**
     * Turns a flag into "Y" or "N" for the one-letter columns that setUSDString writes, such as
     * PREIMAGING and CHILEAN.
     */
    private static String convertToBooleanString(boolean value){

        if(value)
            return "Y";
        return "N";

    }

    /**
    * Return a string containing details about the readme of an observing run
    * @param obsRun - the observing run whose readme is reported
    * @param usdEnabled - whether the USD details and hidden attributes are shown
    * @return a readme report
    */
    public static String readmeFileReport(ObservingRun obsRun, boolean usdEnabled){

        StringBuffer buf = new StringBuffer();
        USDReadmeDatails details =  obsRun.getReadme().getUsdReadmeFileDetails();
        // Starts true, so with usdEnabled the USD section is always written; only the non-USD
        // branch below can clear it.
        boolean getusd = true;

        //get the USD observing note
        if(!usdEnabled){

        buf.append( "Observatory Notes\n");
        buf.append( "=================\n");
        // Without this check a null note would be appended as the text "null", because
        // StringBuffer writes null strings that way.
        if(details.getObservatoryNotes() != null)
        buf.append(details.getObservatoryNotes() );
        buf.append( "\n");
        buf.append( "\n");

        // equals is called on the status itself, so in this branch getReviewStatus must not return
        // null.
        if (!details.getReviewStatus().equals("0")) { //USD details only shown for review status "0"
            buf.append( "USD File not available yet\n");
            buf.append( "\n");
            getusd = false;
        }

        }

        if (getusd)
            setUSDString(obsRun, buf, details, usdEnabled );

        buf.append( "Total number of Observation Blocks : " + details.getTotalOBs() + "\n");
        buf.append( "Total number of Calibration Blocks : " + details.getTotalCBS() + "\n");
        buf.append( "\n");
        //Show the constraint sets
        buf.append( "Constraint Sets\n");
        buf.append( "===============\n");
        ConstraintSetDTO[] dtos = details.getCsDtos();
        buf.append( "Airmass Sky Transparency Seeing FLI Moon Distance OB Count\n");
        // Writes one row per constraint set. Columns line up only through fixed padding strings,
        // so a value wider than its heading pushes the rest of the row to the right.
        for (int i=0; i<dtos.length;i++){
            buf.append(dtos[i].getAirmass()+ "   ");
            buf.append( "      " +dtos[i].getSkyTransparency() + "           ");
            buf.append(dtos[i].getSeeing()+ "  ");
            buf.append(dtos[i].getFractionalLunarIllumination()+ "      ");
            buf.append(dtos[i].getMoonAngularDistance()+ "         ");
            buf.append(dtos[i].getCount()+ "      ");
            buf.append("\n");

        }
        buf.append("\n");

         Readme readme = obsRun.getReadme();
         ReadmeAttribute[] readmeAttributes = readme.getRedmeAttributes();
         // First attribute pass: single-line types are written as "label : value", then
         // underlined. Hidden attributes are left out unless usdEnabled.
         for(int i = 0; i < readmeAttributes.length ; i++) {

             InstrumentConstraintConfig config = readmeAttributes[i].getReadmeConfig();

            //where usd not enabled only show attributes not to be hidden
             if( !usdEnabled && config.isHideTelProperty())
                     continue;

             if(     config.getSuperType().equals("float") ||
                     config.getSuperType().equals("integer") ||
                     config.getSuperType().equals("normaltext") ||
                     config.getSuperType().equals("multilist") ||
                     config.getSuperType().equals("emailAddressType") ||
                     config.getSuperType().equals("BooleanType")  ){

                            String label = readmeAttributes[i].getReadmeConfig().getLabel();

                            buf.append(label);
                            buf.append(" : ");

                            buf.append( readmeAttributes[i].getDisplayValue()  );
                            buf.append("\n");

                            // The underline has one "=" per label character. For example, the
                            // label "Seeing" (6 chars) gets "======".
                            for (int j = 0; j < label.length(); j++) {buf.append("=");}

                            buf.append("\n\n");

             }

         }

         // Second pass: largetext attributes get their label and underline first, then the value
         // on the following lines, so multi-line text sits under its own heading.
         for(int i = 0; i < readmeAttributes.length ; i++) {

              InstrumentConstraintConfig config = readmeAttributes[i].getReadmeConfig();

             //where usd not enabled only show attributes not to be hidden
             if( !usdEnabled && config.isHideTelProperty())
                     continue;

             if(    config.getSuperType().equals("largetext")){

                            String label = readmeAttributes[i].getReadmeConfig().getLabel();

                            buf.append(label);
                            buf.append("\n");

                            for (int j = 0; j < label.length(); j++) {buf.append("=");}

                            buf.append("\n");

                            buf.append( readmeAttributes[i].getDisplayValue()  );
                            buf.append("\n\n");
             }

         }

         // Counts the attributes that get past the hidden filter in this pass. The heading is
         // written when j is 0, before the first visible attribute of any super type, so it
         // appears whenever at least one attribute is visible.
         int j =0;

         for(int i = 0; i < readmeAttributes.length ; i++) {

             InstrumentConstraintConfig config = readmeAttributes[i].getReadmeConfig();

            //where usd not enabled only show attributes not to be hidden
             if( !usdEnabled && config.isHideTelProperty())
                     continue;

             if(j == 0)
                 buf.append("---------------------------Compliance Checks-----------------------------------\n\n");

             //Show the Three state and four state Boolean Values
             if(    config.getSuperType().equals("ThreeStateBooleanType") ||
                     config.getSuperType().equals("FourStateBooleanType") ){

                            String label = readmeAttributes[i].getReadmeConfig().getLabel();
                            buf.append(label);
                            buf.append(" : ");
                            buf.append( readmeAttributes[i].getDisplayValue() );
                            buf.append("\n\n");

             }

             // This extra blank line is written only when the last attribute passes the hidden
             // filter, because a skipped attribute reaches continue before this check.
             if( i == (readmeAttributes.length-1))
                 buf.append("\n");

             j++;

         }

         //add the ob comments
         buf.append(getObComments(obsRun, readme));

         //get the readme history
         buf.append(getObHistoryItems(readme));


     return buf.toString();

    }

    /**
     * Lists each history entry with its status change, version, ISO date from
     * Convert.longToISODate, and old and new values. The header is written only when there is at
     * least one entry, so an empty history adds nothing.
     */
    private static StringBuffer getObHistoryItems(Readme readme){

        StringBuffer buf = new StringBuffer();

        ReadmeHistory[] readmeHistory = readme.getReadmeHistoryItems();

        if(readmeHistory.length > 0){
            buf.append("-----------------------------Readme History-------------------------------------\n");
        }

        for (int i = 0; i < readmeHistory.length; i++) {

            String statusChange;

            statusChange = readmeHistory[i].getLongStatusValue();

            buf.append(readmeHistory[i].getLabel() + " has been " + statusChange + "\n");
            buf.append("Version :  " + readmeHistory[i].getVersion() + "\n");
            buf.append("Date Modifed :  " + Convert.longToISODate(readmeHistory[i].getEventTime()) + "\n");
            buf.append("Old Value :  " + readmeHistory[i].getOldValue() + "\n");
            buf.append("New Value :  " + readmeHistory[i].getNewValue() + "\n");
            buf.append("--------------------------------------------------------------------------------\n");
        }

        return buf;
    }

    /**
     * Writes one framed block per OB comment. An empty comment array gives an empty buffer.
     */
    private static StringBuffer getObComments(ObservingRun obsRun, Readme readme){

        StringBuffer buf = new StringBuffer();
        // The instrument is looked up from the run's instrument code and the readme's IP version.
        // Its comment label and enable flag are read once and then used for every comment block
        // below.
        Instrument inst = InstrumentList.getInstance().getInstrument(obsRun.getInstCode(), readme.getIpVersion());
        String instLabel = inst.getLabelInstComment();
        boolean hasInstrumentCommentsEnabled = inst.hasInstComments();

        CommentDetails[] commentDetails = readme.getCommentArray();

        for (int i = 0; i < commentDetails.length; i++) {

           buf.append("-------------------------OB Comment Details-------------------------------------\n");
           buf.append("OB ID         : " + commentDetails[i].getObId() +"\n");
           buf.append("OB Name       : " + commentDetails[i].getName() +"\n");
           buf.append("User Priority : " + commentDetails[i].getUserPriority() +"\n");
           buf.append("User Comments : " +  "\n");
           buf.append(commentDetails[i].getUserComment() +"\n");

           // The instrument-specific comment, headed by the instrument's own label, appears only
           // when the instrument has instrument comments enabled.
           if(hasInstrumentCommentsEnabled)
           buf.append(instLabel + "\n" + commentDetails[i].getInstSpecificComment() +"\n");

           buf.append("-------------------------OB Comment Details-------------------------------------\n\n");

        }



        return buf;
    }


    /**
     * Writes into the buffer passed in by readmeFileReport, so its text lands between the notes
     * and the block counts.
     */
    private static void setUSDString(ObservingRun obsRun, StringBuffer buf, USDReadmeDatails details, boolean usdEnabled )
    {
        //show the details

        buf.append( "USD Observing Run History Form\n");
        buf.append( "==============================\n");
        buf.append( "Proposal Type : " + obsRun.getProgType() + "\n");
        buf.append( "PI : " + obsRun.getPIName() + "\n");
        buf.append( "\n");

        String staffName = details.getUsdStaffName();

        // The responsible staff member is shown only in the USD view, and only when a non-empty
        // name is set.
        if (usdEnabled) {

            if (staffName != null && staffName.length() > 0 ) {

                buf.append( "USD Responsible : " + staffName + "\n");
            }
        }

        buf.append( "USD Review State : " + details.getReviewStatusDescription() + "\n");
        buf.append( "\n");

        buf.append( "PREIMAGING           : " + convertToBooleanString(details.isPreImaging()) + "\n");
        buf.append( "CHILEAN              : " + convertToBooleanString(details.isChilean()) + "\n");
        buf.append( "SPECIAL CALIBRATIONS : " + convertToBooleanString(details.isSpecialCal()) + "\n");
        buf.append( "TIME-CRITICAL        : " + convertToBooleanString(details.isTimeCritical()) + "\n");
        buf.append( "CARRYOVER            : " + convertToBooleanString(details.isCarryOver()) + "\n");
        buf.append( "\n");

        buf.append( "Special Remarks  for MTS\n");
        buf.append( "========================\n");
        buf.append( details.getSpecialComments() + "\n");
        buf.append( "========================\n");
        buf.append( "\n");

        buf.append( "Abstract for MTS\n");
        buf.append( "========================\n");
        buf.append( details.getMtsAbstract() + "\n");
        buf.append( "========================\n");
        buf.append( "\n");

        //display the USD log
        USGLog[] usdLog =  details.getUsgLog();

        // The support/change history section, including its closing rule, is left out when the log
        // is null or empty. Each entry is its ISO date followed by the message.
        if( (usdLog != null ) && (usdLog.length > 0) ){

            buf.append( "Support/Change History\n");
            buf.append( "======================\n");

            for (int i = 0; i < usdLog.length ; i++) {

                buf.append(Convert.longToISODate(usdLog[i].getLogTime()) + "\n");
                buf.append(usdLog[i].getLogMessage()+ "\n\n");

            }

            buf.append( "======================\n");
        }

    }


}
