package org.renvivel.ohs.persistence;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.Target;

/**
 * The class is used to parse ascii files and convert pre-defined columns into 
 * a list of Target objects. <br>
 *<br>
 *The information on each file line is expected to follow the following format: <br>
 *<br> <br>
 *<ul> <li><b>First column:</b> Target Name
          <li><b>Second column:</b> RA (Expected Format HH:MM:SS.S, HH MM SS.S or HHh MMm SS.Ss) 
          <li><b>Third column:</b> DEC (Expected Format +DD:MM:SS.S, +DD MM SS.S or +DDd MMm SS.Ss) 
          <li><b>Fourth column:</b> Equinox (optional)
          <li><b>Fifth column:</b> Proper Motion for RA
          <li><b>Sixth column:</b>  Proper Motion for DEC
          <li><b>Seventh column:</b> Epoch (optional)
</ul> <br>
 *<br>
 *The fields are delimited by a tab character. Lines without any field are skipped.<br>
 *
 *@see Target
 */             
  
public class ImportTargets {
      /**  <code>SEPARATOR<code> defines the colum separator charachter */
      public  static final String SEPARATOR="\t";
     
      ///////// auxiliary constants
      
      //Format: hours 00-23
      private static final String RA_HOURS = "((0*[0-1]?[0-9]|0*2[0-3])";
      //Format: optional sign, degrees 00-90
      private static final String DEC_DEGREES = "((\\+|-)?(0*[0-8]?[0-9]|0*90)";
      /**
       * RA_HOURS and DEC_DEGREES each open one group more than they close, and SECONDS closes it.
       * These constants only form a valid pattern when joined as hours or degrees, then MINUTES,
       * then SECONDS.
       */
      private static final String MINUTES = "(0*[0-5]?[0-9])";
      private static final String SECONDS = "((0*[0-5]?[0-9])(\\.[0-9]*)?))";
      
      /* message string patterns */      
      /** an RA pattern such as hh:mm:ss, where hh is 00 - 23, mm 00 - 59, and ss is 00 - 59 */
      public static final String RA_EXPR = RA_HOURS+":"+MINUTES+":"+SECONDS;      
      /**
       * Same group layout as RA_EXPR, with single spaces as separators.
       */
      public static final String RA_EXPR2 = RA_HOURS+" "+MINUTES+" "+SECONDS;
      /**
       * Needs exactly one space after "h" and after "m", and a trailing "s".
       */
      public static final String RA_EXPR3 = RA_HOURS+"h "+MINUTES+"m "+SECONDS+"s";
      /** a Dec pattern such as +dd:mm:ss.s, where dd is 0 - 90, mm 00 - 59, and ss is 00 - 59 */
      public static final String DEC_EXPR = DEC_DEGREES+":"+MINUTES+":"+SECONDS;
      /**
       * Declination counterparts of the RA forms. Group 2 is the sign, so degrees, minutes and
       * seconds are groups 3, 4 and 5.
       */
      public static final String DEC_EXPR2 = DEC_DEGREES+" "+MINUTES+" "+SECONDS;
      public static final String DEC_EXPR3 = DEC_DEGREES+"d "+MINUTES+"m "+SECONDS+"s";
      /** an Equinox pattern such as J2000 */
      public static final String EQUINOX_EXPR = "((J|B)?([1-9]([0-9]{3})))?";
      /** a pattern for the name */
      public static final String NAME_EXPR =  "(([a-zA-Z0-9(\\+)*(\\-)*( *)(\\.)*])*)";
      /** a pattern for a proper motion */
      public static final String PROPER_MOTION_EXPR =  "(\\+|-)?([0-9]+)(\\.[0-9]*)?";
      /** a pattern for an epoch */
      public static final String EPOCH_EXPR =  "([0-9]{4}(\\.[0-9]?))?";
      /** messages constants */
      
      public static final String INVALID_PROPER_MOTION_FORMAT_ERROR_MSG = "Invalid proper motion format";
      public static final String INVALID_RA_FORMAT_ERROR_MSG = "Invalid RA format";
      public static final String INVALID_TARGET_NAME_ERROR_MSG = "Invalid Target name";
      public static final String INVALID_DEC_FORMAT_ERROR_MSG = "Invalid DEC format";
      public static final String INVALID_LINE_FORMAT_ERROR_MSG = "Invalid line format";
      public static final String INVALID_EQUINOX_FORMAT_ERROR_MSG = "Invalid equinox format";
      /** Default equinox */
      public static final String DEFAULT_EQUINOX="J2000";
      /** Default epoch */
      public static final String DEFAULT_EPOCH="2000";
     
      /** <code>importTargets()<code> is responsible to import targets definitions from
            * the given file and then convert the them into Target objects.  
            * 
            * @param inputFile a reference to the file to import the targets from
            * @throws IOException if a problem occurs while reading data
            * @throws NullPointerException if the inputFile file  is null
            * @throws TargetImportException if a problem occurs while parsing the file;
            *             the message contains the number of the offending line.
            * @return an array of Target objects, the returned array is empty if 
            *               the supplied file does not contain
            *               any definitions
            * @see Target
            */
      public Target [] importTargets(File inputFile) throws IOException, TargetImportException {
         Target [] res=null;
         LinkedList targetList=new LinkedList();
         
         // Opened before the try, so if the file cannot be opened there is nothing to close.
         // FileReader decodes with the platform default charset.
         LineNumberReader reader=new LineNumberReader(new FileReader(inputFile));
         
         try {
            String[] values;
            String line = reader.readLine();
            // After readLine, getLineNumber is the 1-based number of the line just read, used in
            // the error prefix.
            int lineNumber = reader.getLineNumber();
            
            while (line!=null) {
               try {
            
                  values=parseLine(line);
                 
                  if (values.length>0) {//Line contains data 
                     //create a new instance of target
                     Target targ=createTarget(values);
                     targetList.add(targ);
                  }
                 
                  line = reader.readLine();
                  lineNumber = reader.getLineNumber();
               }catch(TargetImportException e) {
                  // Only parse errors get the line prefix; an IOException from readLine propagates
                  // unchanged.
                  throw new TargetImportException ("Line "+ lineNumber + ": "+ e.getMessage()); 
               }
            }
         } finally {
            reader.close();
         }
         
         // An empty file, or one with only blank lines, gives an empty array, never null.
         res=(Target[])targetList.toArray(new Target[targetList.size()]);  
         
         return res;
         
      }
      
      /**
       * This method is responsible for parsing an input line form a file and converting 
       * the desired fields to an array of Strings. <br>
       * 
       *@param line an input line from the file
       * @return an array with the following format: Name, RA, DEC, equinox (and maybe proper motion ra, proper motion dec, epoch)
       * @throws TargetImportException 
       */
      protected String [] parseLine(String line) throws TargetImportException{
         String [] values;
         Pattern[] pattern; 
         LinkedList valueList=new LinkedList();
         
         //Note: Currently everything is using only the "\t" separator. 
         StringTokenizer tok=new StringTokenizer(line,SEPARATOR);
         Object[] obj;
         
         // StringTokenizer merges runs of tabs and never returns empty tokens. An optional column
         // therefore cannot be left blank; the following values shift left. A line that is empty
         // or only tabs yields no tokens and is skipped.
         if (tok.countTokens()==0) {//skip the line
            return new String[0];
         } 
         //is this a valid line ?
         if (tok.countTokens()>0 && tok.countTokens()< 3) {
            throw new TargetImportException(INVALID_LINE_FORMAT_ERROR_MSG);
         } else if (tok.countTokens()>=3) { // this line contains all 3 mandatory params
           //Name
            String targetName=tok.nextToken();
            pattern=new Pattern[1];
            pattern[0]=Pattern.compile(NAME_EXPR);
            matchPatterns(valueList,pattern,targetName,INVALID_TARGET_NAME_ERROR_MSG);  
            
            //RA
            String ra=tok.nextToken();
            pattern=getRAPatterns();
            matchPatterns(valueList,pattern,ra,INVALID_RA_FORMAT_ERROR_MSG);    
            
            // DEC
            String dec=tok.nextToken();
            pattern=getDECPatterns();  
            matchPatterns(valueList,pattern,dec,INVALID_DEC_FORMAT_ERROR_MSG); 
         }
         //Optional Data
         boolean equinoxFound=false;
         if(tok.hasMoreTokens()){ 
            // Equinox    
            String token=tok.nextToken();         
            pattern=new Pattern[1];
            // EQUINOX_EXPR is wholly optional, but tokens are never empty, so this accepts
            // "J2000", "B1950" or a bare year 1000-9999. A four-digit value such as "1234" in this
            // column is taken as the equinox, not as a proper motion.
            pattern[0]=Pattern.compile(EQUINOX_EXPR);
            try {
               matchPatterns(valueList,pattern,token,INVALID_EQUINOX_FORMAT_ERROR_MSG);  
               equinoxFound=true;
            } catch(TargetImportException e) { //EQUINOX not found => add default
               // Not an equinox: J2000 is recorded and the same token is tried again below as the
               // RA proper motion.
               valueList.add(DEFAULT_EQUINOX);
            }
            if (equinoxFound) {
               // Proper Motion of RA 
               if (tok.countTokens()<  2) { // either proper motion DEC or proper motion RA are missing 
                  throw new TargetImportException(INVALID_LINE_FORMAT_ERROR_MSG);
               }  
                  
              pattern=new Pattern[1];
              pattern[0]=Pattern.compile(PROPER_MOTION_EXPR);
               //ProperMotion RA   
              String propRA=tok.nextToken();
              matchPatterns(valueList,pattern,propRA,INVALID_PROPER_MOTION_FORMAT_ERROR_MSG); 
                  
              }else {
                 // the token is not an equinox, so it has to be the proper motion of RA
                 try { 
                    //Proper Motion of RA
                    pattern=new Pattern[1];
                    pattern[0]=Pattern.compile(PROPER_MOTION_EXPR);
                    String propRA=token;
                    matchPatterns(valueList,pattern,propRA,INVALID_PROPER_MOTION_FORMAT_ERROR_MSG); 
                    
                 } catch (TargetImportException e) { 
                       // The original message is replaced, so a bad fourth column reports a line
                       // format error rather than a proper motion error.
                       throw new TargetImportException(INVALID_LINE_FORMAT_ERROR_MSG);
                 }
               
              }
               // Proper Motion of DEC     
              if (tok.hasMoreTokens()) {                
                 String propDEC=tok.nextToken();
                 // Reuses pattern, which both branches above leave set to PROPER_MOTION_EXPR.
                 // Reassigning it in between would check the DEC proper motion against the wrong
                 // pattern.
                 matchPatterns(valueList,pattern,propDEC,INVALID_PROPER_MOTION_FORMAT_ERROR_MSG); 
                 
                 // EPOCH 
                 if (tok.hasMoreTokens()) {
                    String epoch=tok.nextToken();
                    pattern=new Pattern[1];
                    pattern[0]=Pattern.compile(EPOCH_EXPR);
                    matchPatterns(valueList,pattern,epoch,"Invalid epoch format");   
                 } else { // EPOCH not found => add default
                    valueList.add(DEFAULT_EPOCH);
                 } 
                 
              } else { //proper motion of DEC not found
                 throw new TargetImportException(INVALID_LINE_FORMAT_ERROR_MSG);
              }
         }else { // equinox not found => add default
            valueList.add(DEFAULT_EQUINOX);
         }
        
         // end   target parsing
         obj=valueList.toArray();
         values=new String[obj.length];
         for(int i=0; i<values.length; i++) {
            values[i]=(String)obj[i];
         }
         return values;
      }
     /**  
      * <code> matchPatterns </code> tries to match the given string <code>value</code> with one 
      * of the patterns supplied in <code>patterns</code>. If the given value failes to match,
      * an exception is thrown and its type is indicated by <code>errorMessage</code>. The matching is performed
      * sequentialy, one pattern after the other. Consequently if more patterns are used in the process they
      * have to be ordered with respect the most occurent pattern expected in the given value. 
      * 
      * @param valueList a list where the matched value will be appended
      * @param patterns  an Array of patterns to be used in the matching process
      * @param value  string to be matched;
      * @param errorMessage  message to be used as the exceptioon text in case of failed match.
      * @throws  TargetImportException thrown if no match found
      */   
    private void matchPatterns(LinkedList valueList, Pattern[] patterns,
                               String value,String errorMessage) throws TargetImportException{
       
       boolean matched=false;
       for(int i=0; i<patterns.length; i++) {
          Matcher matcher=patterns[i].matcher(value);
          // matches() requires the whole value to match. The first matching pattern wins, and the
          // value is appended as given, not normalised. An empty patterns array always throws.
          if (matcher.matches()) {
             matched=true;
             break; // one pattern is enough
          }
       }
       if (matched) {
          valueList.add(value);
       } else { //error
         throw new TargetImportException(errorMessage); 
       }
        
    }
    /**
     * Auxiliary method
     */   
   private Target createTarget(String [] values) {
      Target target=(Target) ObjectFactory.getFactory().create(Target.class);
      //name
      String name =values[0];
      target.setName(name); 
        
     //ra
      int ra=parseRA (values[1]);
      target.setRA(ra);
      
      //dec
      int dec=parseDEC (values[2]);
      target.setDeclination(dec);
      String equinox=values[3];
      target.setEquinox(equinox);
   
      // Indices 4 to 6 exist only in the seven-entry form.
      if (values.length>4)  {

         //proper motion RA
         float propRA=new Float(values[4]).floatValue();
         target.setPropRA(propRA);
         
         //proper motion DEC
         float propDEC=new Float(values[5]).floatValue();
         target.setProperDeclination(propDEC);
         
         //epoch 
         float epoch=new Float(values[6]).floatValue();
         target.setEpoch(epoch);
      }
      
       return target;
    }
      
  
     /**
     * 
     * @param ra a string expression of an RA parameter- possible formats: RA_EXPR,RA_EXPR2, RA_EXPR3
     * @return an integer representation RA in milliseconds of time, as dfs.Target holds it
     */

   protected int parseRA(String ra) {
      // repeat the pattern matching in order to get the matched groups
      Pattern[] patterns=getRAPatterns();
      // Expects a value that already matched one of these patterns in parseLine. If none matches,
      // the last matcher is unmatched and group() throws IllegalStateException.
      Matcher matcher=null;
       for (int i=0; i<patterns.length; i++) {
          matcher=patterns[i].matcher(ra);
          if (matcher.matches()) { 
             break; // we found one pattern that actually matches
          }
       }
     
      // reconstruct the standard pattern
      String hours = matcher.group(2);
      String minutes = matcher.group(3);
      String seconds = matcher.group(4);
      String s =hours+":"+minutes+":"+seconds;
     
      int result= Convert.HHMMSSToMillisec(s);   
      return result;
   }
   
  /**
     * 
     * @param dec a string expression of an DEC parameter- possible formats: DEC_EXPR,DEC_EXPR2, DEC_EXPR3
     * @return an integer representation DEC in milliarseconds
     */
  
   protected int parseDEC(String dec) {
      // repeat the pattern matching in order to get the matched groups
      Pattern[] patterns=getDECPatterns();
      Matcher matcher=null;
       for (int i=0; i<patterns.length; i++) {
          matcher=patterns[i].matcher(dec);
          if (matcher.matches()) { 
             break; // we found one pattern that actually matches
          }
       }
      
      //forcing the sign to the degrees
      String hours = null;
      // Group 2 is the optional sign and group 3 the unsigned degrees. The sign is joined back
      // onto the degrees, so "-00 30 00" gives "-00:30:00" and a declination just below zero keeps
      // its sign.
      if (matcher.group(2)!=null) {
         hours = matcher.group(2)+matcher.group(3);
      } else { //no sign given
         hours = matcher.group(3);
      }
      // reconstruct the standard pattern
      String minutes = matcher.group(4);
      String seconds = matcher.group(5);
      
      String s =hours+":"+minutes+":"+seconds;
     
      int result= Convert.DDMMSSToMilliarcsec(s);   
      return result;
   }
   
    private Pattern[] getRAPatterns() {
       Pattern [] patterns = new Pattern [3];
       patterns = new Pattern[3];
       patterns[0] = Pattern.compile(ImportTargets.RA_EXPR);
       patterns[1] = Pattern.compile(ImportTargets.RA_EXPR2);
       patterns[2] = Pattern.compile(ImportTargets.RA_EXPR3);
       return patterns;
    }
    
   private Pattern[] getDECPatterns() {
      Pattern[] patterns = new Pattern[3];
      patterns = new Pattern[3];
      patterns[0] = Pattern.compile(ImportTargets.DEC_EXPR);
      patterns[1] = Pattern.compile(ImportTargets.DEC_EXPR2);
      patterns[2] = Pattern.compile(ImportTargets.DEC_EXPR3);
      return patterns;
   }
}
