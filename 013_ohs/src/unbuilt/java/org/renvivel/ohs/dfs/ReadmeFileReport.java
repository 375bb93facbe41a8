/*
 * Renders an observing run's readme as plain text, so it can be read or compared line by line
 * between versions. readmeFileReport writes sections in a fixed order into one StringBuffer:
 * observatory notes and the USD section (written by setUSDString) depending on the usdEnabled flag
 * and review status, OB totals, a constraint-set table, readme attributes grouped by the super
 * type of their instrument config, per-OB comments and the readme history. Each section is read
 * from the run's Readme and its USD details object, and the instrument looked up by instrument
 * code and the readme's IP version decides whether instrument-specific OB comments are shown.
 */
package org.renvivel.ohs.dfs;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ReadmeAttribute;

/**
* Class which outputs readme details to a string format, so that
* they can be displayed in a user and diffable format
*/
public class ReadmeFileReport
{
  
  
  /**
   * Maps flags to "Y" or "N" so the USD section lines line up as single-character columns.
   */
  private static  String convertToBooleanString(boolean value)
  {
      if (value)
          return "Y";
      else
          return "N";
  }
  
  /**
  * object to set readme information to a string buffer so that it can be displayed or diffable
  */
  public static String readmeFileReport(ObservingRun obsRun,boolean usdEnabled)
  {
      StringBuffer buf = new StringBuffer();
      USDReadmeDatails details;
      details = obsRun.getReadme().getUsdReadmeFileDetails();
      
      // Starts true so the USD section is written unless the non-USD branch finds a review status
      // other than "0".
      boolean getusd = true;
      if (!usdEnabled)
      {
          buf.append("Observatory Notes\n");
          buf.append("=================\n");
          if (details.getObservatoryNotes()!= null)
              buf.append(details.getObservatoryNotes());
          buf.append("\n\n");
          if (!details.getReviewStatus().equals("0"))
          {
              buf.append("USD File not available yet\n");
              buf.append("\n");
              getusd = false;
          }
      }
      
      
      if (getusd)
      {
          setUSDString(obsRun,buf,details,usdEnabled);
      }
      buf.append( "Total number of Observation Blocks : " + details.getTotalOBs()+"\n");
      buf.append( "Total number of Calibration Blocks : " + details.getTotalCBS()+"\n");
      
      buf.append( "\n");
      buf.append("Constraint Sets\n");
      buf.append("===============\n");
      // One row per constraint set, with fixed runs of spaces between fields; columns only line up
      // with the header when values have similar widths.
      ConstraintSetDTO[] dtos = details.getCsDtos();
      buf.append( "Airmass Sky Transparency Seeing FLI Moon Distance OB Count\n");
      for (int i=0; i<dtos.length; i++)
      {
          buf.append(dtos[i].getAirmass() +  "   ");
          buf.append("      " + dtos[i].getSkyTransparency() +  "           ");
          buf.append(dtos[i].getSeeing() + "  ");
          buf.append(dtos[i].getFractionalLunarIllumination() + "      ");
          buf.append(dtos[i].getMoonAngularDistance() + "         ");
          buf.append(dtos[i].getCount() + "      ");
         
          
          buf.append("\n");
      }
      buf.append("\n");
      
      Readme readme = obsRun.getReadme();
      ReadmeAttribute[] readmeAttributes = readme.getRedmeAttributes();
      // First pass writes the short single-line attributes as "label : value" with an underline of
      // "=" as long as the label; other super types are left for the passes below.
      for (int i=0; i<readmeAttributes.length; i++)
      {
          InstrumentConstraintConfig config = readmeAttributes[i].getReadmeConfig();
          if (config.getSuperType().equals("float")||
          config.getSuperType().equals("integer")||
          config.getSuperType().equals("normaltext") ||
          config.getSuperType().equals("multilist")||
          config.getSuperType().equals("emailAddressType")||
          config.getSuperType().equals("BooleanType"))
          {
              String label = readmeAttributes[i].getReadmeConfig().getLabel();
              buf.append(label);
              buf.append(" : ");
              buf.append(readmeAttributes[i].getDisplayValue());
              buf.append("\n");
              for (int j=0; j<label.length();j++)
                  buf.append("=");
              buf.append("\n\n");
          }
      }
      
      
      
      // Second pass gives large-text attributes the label and underline first and the value on the
      // lines below, since such values may span several lines.
      for (int i=0; i<readmeAttributes.length; i++)
      {
          InstrumentConstraintConfig config = readmeAttributes[i].getReadmeConfig();
          if (config.getSuperType().equals("largetext"))
          {
              String label = readmeAttributes[i].getReadmeConfig().getLabel();
              buf.append(label);
              buf.append("\n");
              for (int j=0; j<label.length();j++)
                  buf.append("=");
              buf.append("\n");
              buf.append(readmeAttributes[i].getDisplayValue());
              buf.append("\n\n");
          }
      }
      // The Compliance Checks header is written on the first iteration, so it appears whenever
      // there is at least one attribute, even if none is a three- or four-state boolean.
      for (int i=0; i<readmeAttributes.length; i++)
      {
          if (i==0)
              buf.append("---------------------------Compliance Checks-----------------------------------\n\n");
          InstrumentConstraintConfig config = readmeAttributes[i].getReadmeConfig();
          if (config.getSuperType().equals("ThreeStateBooleanType")||
              config.getSuperType().equals("FourStateBooleanType")  )
          {
              String label = readmeAttributes[i].getReadmeConfig().getLabel();
              buf.append(label);
              buf.append(" : ");
              buf.append(readmeAttributes[i].getDisplayValue());
              buf.append("\n\n");
          }
          // The extra blank line after the last attribute closes the compliance block before the
          // OB comment section.
          if (i==readmeAttributes.length-1)
          {
              buf.append("\n");
          }
      }
      
      // The instrument is chosen by the run's instrument code together with the readme's IP
      // version, so the instrument-comment label and switch follow that version.
      Instrument inst = InstrumentList.getInstance().getInstrument(obsRun.getInstCode(),readme.getIpVersion());
      String instLabel = inst.getLabelInstComment();
      boolean hasInstrumentCommentsEnabled =inst.hasInstComments();
      
      CommentDetails[] commentDetails = readme.getCommentArray();
      for (int i=0; i<commentDetails.length; i++)
      {
          buf.append( "-------------------------OB Comment Details-------------------------------------\n");
          buf.append( "OB ID         : " + commentDetails[i].getObId()+"\n");
          buf.append( "OB Name       : " + commentDetails[i].getName()+"\n");
          buf.append( "User Priority : " + commentDetails[i].getUserPriority()+"\n");
          buf.append( "User Comments : \n");
          buf.append(  commentDetails[i].getUserComment()+"\n");
          // The instrument-specific comment, preceded by the instrument's label, is added only
          // when that instrument has instrument comments enabled; otherwise only the user comment
          // is shown.
          if (hasInstrumentCommentsEnabled)
              buf.append(instLabel+"\n"+ commentDetails[i].getInstSpecificComment() + "\n");
          
          buf.append("-------------------------OB Comment Details-------------------------------------\n\n");
      }
      ReadmeHistory[] readmeHistory = readme.getReadmeHistoryItems();
      // The history header is written only when at least one history item exists, so a readme
      // without history adds nothing here.
      if (readmeHistory.length>0)
          buf.append("-----------------------------Readme History-------------------------------------\n");
      for (int i=0; i<readmeHistory.length; i++)
      {
          String statusChange = readmeHistory[i].getLongStatusValue();
          
          buf.append(readmeHistory[i].getLabel()+" has been "  + statusChange+"\n" );
          buf.append("Version :  " + readmeHistory[i].getVersion()+ "\n");
          // Event times are stored as longs and rendered as ISO dates through Convert.
          buf.append("Date Modifed :  " + Convert.longToISODate(readmeHistory[i].getEventTime()) + "\n");
          buf.append("Old Value :  " + readmeHistory[i].getOldValue() + "\n");
          buf.append("New Value :  " + readmeHistory[i].getNewValue() + "\n");
          buf.append("--------------------------------------------------------------------------------\n");
      }
      
      
      return buf.toString();
  }
  
  /**
   * Writes the USD block: proposal type and PI, the responsible staff name, review state, five Y/N
   * flags, MTS remarks and abstract, then the support log. The staff line appears only when
   * usdEnabled is true and the name is non-null and non-empty.
   */
  private static void setUSDString(ObservingRun obsRun,StringBuffer buf, USDReadmeDatails details,boolean usdEnabled)
  {
      buf.append( "USD Observing Run History Form\n");
      buf.append( "==============================\n");
      buf.append("Proposal Type : " +obsRun.getProgType() + "\n");
      buf.append("PI : "           +obsRun.getPIName()+"\n");
      buf.append( "\n");
      String staffName = details.getUsdStaffName();
      
      if (usdEnabled)
      {
          if (staffName != null)
          {
              if ( staffName.length()>0)
              {
                  buf.append( "USD Responsible : " + staffName+"\n");
              }
          }
      }
      
      buf.append( "USD Review State : " + details.getReviewStatusDescription()  + "\n");
      buf.append( "\n");
      buf.append( "PREIMAGING           : " + convertToBooleanString(details.isPreImaging()) + "\n");
      buf.append( "CHILEAN              : " + convertToBooleanString(details.isChilean()) + "\n");
      buf.append( "SPECIAL CALIBRATIONS : " + convertToBooleanString(details.isSpecialCal()) + "\n");
      buf.append( "TIME-CRITICAL        : " + convertToBooleanString(details.isTimeCritical())+ "\n");
      buf.append( "CARRYOVER            : " + convertToBooleanString(details.isCarryOver()) + "\n");
      
      
      
      
      buf.append( "\n");
      buf.append("Special Remarks  for MTS\n");
      buf.append("========================\n");
      buf.append(details.getSpecialComments() + "\n");
      buf.append("========================\n");
      buf.append( "\n");
      buf.append("Abstract for MTS\n");
      buf.append("========================\n");
      buf.append(details.getMtsAbstract() + "\n");
      buf.append("========================\n");
      buf.append( "\n");
      
      USGLog[] usdLog = details.getUsgLog();
      // A null or empty log adds nothing, not even the heading, so the block ends after the
      // abstract.
      if (usdLog != null)
      {
          if(usdLog.length>0)
          {
              buf.append("Support/Change History\n");
              buf.append("======================\n");
              for (int i=0;i<usdLog.length; i++)
              {
                  // Each log entry prints its time as an ISO date on one line and its message on
                  // the next, followed by a blank line.
                  buf.append( Convert.longToISODate(usdLog[i].getLogTime())+"\n");
                  buf.append(usdLog[i].getLogMessage() +"\n\n");
                  
              }
              buf.append("======================\n");
          }
      }
      
  }
  
 
  
}
