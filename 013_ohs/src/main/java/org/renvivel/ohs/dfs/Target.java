/*
 * Holds one observation target's position, proper motion, differential motion, magnitude, colour,
 * object class and comments. Its setters raise a property-change event on each change. Values
 * arrive through the setters, from parameter files via updateFromParamfile, or by deserialisation,
 * where readObject clamps them back into the declared ranges. verify then returns text messages
 * for any values still out of range. The legal object classes live in static arrays that every
 * target shares; initialiseBusinessObjects fills them from a file, and setObjectClass picks a
 * legal value from them.
 */
package org.renvivel.ohs.dfs;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.Paramfile;
import org.renvivel.ohs.instruments.ParamFileParameter;

/** 
 * Helper class --- a target.
 */

public class
Target
extends BusinessObject
{
    /**
     *  get a Logger for this Class
     */
    private static Logger  stdlog_ = Logger.getLogger(Target.class);

    /**
     * Limits shared by readObject, which clamps to them, and verify, which reports values outside
     * them. The RA maximum works out to 24*60*60*1000 = 86,400,000, and the Dec bounds to plus or
     * minus 90*3600*1000 = 324,000,000.
     */
    protected static final int MAX_MILLISECS_RA = 24*60*60*1000; //milliarcsec
    protected static final int MIN_MILLISECS_RA = 0;
    protected static final int MAX_MILLISECS_DEC = 90*3600*1000; //milliarcsec
    protected static final int MIN_MILLISECS_DEC = -90*3600*1000; //milliarcsec
    protected static final float MAX_PROP_RA = 99999.99f; //arcsec / year
    protected static final float MIN_PROP_RA = -99999.99f; //arcsec / year
    protected static final float MAX_PROP_DEC = 99999.99f; //arcsec / year
    protected static final float MIN_PROP_DEC = -99999.99f; //arcsec / year

    /**
     * Bounds for the differential RA and Dec, used the same way as the proper-motion bounds above.
     */
    protected static final float MAX_DIFF_RA = 99999.99f;
    protected static final float MIN_DIFF_RA = -99999.99f;
    protected static final float MAX_DIFF_DEC = 99999.99f;
    protected static final float MIN_DIFF_DEC = -99999.99f;

    /**
     * Shortest equinox string that verify accepts, checked on top of the pattern match.
     */
    protected static final int MIN_EQUINOX = 4;
        
    static final long serialVersionUID = -7526074509242805287L;

    /**
     * Shared by every Target: the legal object classes, whose first entry is the fallback that
     * setObjectClass uses, and their tooltips by matching index.
     */
    public static String[] objectClassValues_ = {"Unknown"};
    public static String[] objectClassTooltips_ = {};

    // Position
    private int ra_;
    private int dec_;
    private float epoch_ = 2000.0f;
    /**
     * Transient, so it is not written on serialisation and is null after a target is read back.
     */
    private transient PafFile paramPaf_ = null;
    private String equinox_ = "2000";

    //Proper motion
    private float propRA_;
    private float propDec_;

    // Differential RA / Dec
    private float diffRA_;
    private float diffDec_;

    private String objectClass_;
    private float mag_;
    private float color_;

    private String userComments_ = "";

    /// default constructor
    Target()
    {

    }
    
    public void setRA(int newValue)
    {
        ra_ = newValue;
        firePropertyChangeEvent();
    }
    
    public int getRA()
    {
        return ra_;
    }
    
    public void setDeclination(int newValue)
    {
        dec_ = newValue;
        firePropertyChangeEvent();
    }
    
    public int  getDeclination()
    {
        return dec_;
    }
    
    public void setEpoch(float newValue)
    {
        epoch_ =newValue;
        firePropertyChangeEvent();
    }
    
    public float getEpoch()
    {
        return epoch_;
    }

    public void setEquinox(String newValue)
    {
       equinox_ = newValue;
       firePropertyChangeEvent();
    }

    public String getEquinox()
    {
       return equinox_;
    }

    public void setProperDeclination(float newValue)
    {
        propDec_ = (float) Convert.round(newValue, 2);
        firePropertyChangeEvent();
    }
    
    public float getProperDeclination()
    {
        return propDec_;
    }
    
    public void setPropRA(float newValue)
    {
        propRA_ = (float) Convert.round(newValue, 2);
        firePropertyChangeEvent();
    }
    
    public float getPropRA()
    {
        return propRA_;
    }
    
    public void setDiffRA(float newValue)
    {
        diffRA_ = (float) Convert.round(newValue, 2);
        firePropertyChangeEvent();
    }
    
    public float getDiffRA()
    {
        return diffRA_;
    }
    
    public void setDiffDec(float newValue)
    {
        diffDec_ = (float) Convert.round(newValue, 2);
        firePropertyChangeEvent();
    }
    
    public float getDiffDec()
    {
        return diffDec_;
    }

    // The Double getters give the stored float as the double it reads as
    // (0.1f gives 0.1, not 0.10000000149011612), for text and SQL output.
    public double getProperDeclinationDouble()
    {
        return Double.parseDouble(Float.toString(propDec_));
    }

    public double getPropRADouble()
    {
        return Double.parseDouble(Float.toString(propRA_));
    }

    public double getDiffRADouble()
    {
        return Double.parseDouble(Float.toString(diffRA_));
    }

    public double getDiffDecDouble()
    {
        return Double.parseDouble(Float.toString(diffDec_));
    }

    // The Double setters take a double as the database reads it and store it like the float
    // setters do.
    public void setProperDeclinationDouble(double newValue)
    {
        setProperDeclination((float) newValue);
    }

    public void setPropRADouble(double newValue)
    {
        setPropRA((float) newValue);
    }

    public void setDiffRADouble(double newValue)
    {
        setDiffRA((float) newValue);
    }

    public void setDiffDecDouble(double newValue)
    {
        setDiffDec((float) newValue);
    }
    
    public void setUserComments(String newValue)
    {
        userComments_ = newValue;
        firePropertyChangeEvent();
    }
    
    public String getUserComments()
    {
        // Null is reported as an empty string, so equals can compare comments with compareTo
        // without a null check.
        if(userComments_==null){
            return "";
        }
        else {
            return userComments_;
        }
    }

    public void setMag(float newValue)
    {
        mag_ = newValue;
        firePropertyChangeEvent();
    }
    
    public float getMag()
    {
        return mag_;
    }
    
    public void setColor(float newValue)
    {
        color_ = newValue;
        firePropertyChangeEvent();
    }
    
    public float getColor()
    {
        return color_;
    }

    public static void setObjectClassValues(String[] newValues)
    {
        objectClassValues_ = newValues;
    }
    
    public static String[] getObjectClassValues()
    {
        return objectClassValues_;
    }

    public static void setObjectClassTooltips(String[] newValues)
    {
        objectClassTooltips_ = newValues;
    }
       
    public static String[] getObjectClassTooltips()
    {
        return objectClassTooltips_;
    }

    /** set new objectClass value. The new value must be part of the list
     * returned by getObjectClassValues(). If it is not then the first
     * value of that list is used.
     */    
    public void setObjectClass(String newValue)
    {
        // The list must hold at least one value, since entry 0 is read before any check. Entry 0
        // is the result for null or unmatched input, so the loop starts at 1. Both sides are
        // trimmed for the comparison, but the list entry is stored as it is, so ' Star' against an
        // entry 'Star    ' stores 'Star    '.
        String[] legal = getObjectClassValues();
        String valueToSet = legal[0];
        stdlog_.debug("setObjectClass: newValue: '" + newValue + "'");
        if(newValue!=null){
            for(int j=1; j<legal.length; j++)
            {
                if(legal[j].trim().equals(newValue.trim()))
                {
                    valueToSet = legal[j];
                    break;
                }
            }
        }
        objectClass_  = valueToSet;
        firePropertyChangeEvent();
    }
    
    public String getObjectClass()
    {
        return objectClass_;
    }

    public static String getDisplayName()
    {
        return "Target";
    }
    
    public static String getSuffix()
    {
        return "tp";
    }

    /**
     *  fix any values that are out of range when reading object from serialised stream.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        // Restores the fields first, then clamps each coordinate and motion value into its range.
        // For example, a stored ra_ of 90,000,000 becomes 86,400,000, and a propRA_ of -100000
        // becomes -99999.99. No property-change event is fired here.
        in.defaultReadObject();
        if (ra_ > MAX_MILLISECS_RA)
            ra_ = MAX_MILLISECS_RA;
        
        if (ra_ < MIN_MILLISECS_RA)
            ra_ = MIN_MILLISECS_RA;
        
        if (dec_ > MAX_MILLISECS_DEC)
            dec_ = MAX_MILLISECS_DEC;
        
        if (dec_ < MIN_MILLISECS_DEC)
            dec_ = MIN_MILLISECS_DEC;
        //Proper Motion
        if (propRA_ > MAX_PROP_RA)
            propRA_ = MAX_PROP_RA;
        
        if (propRA_ < MIN_PROP_RA)
            propRA_ = MIN_PROP_RA;
        if (propDec_ > MAX_PROP_DEC)
            propDec_ = MAX_PROP_DEC;
        
        if (propDec_ < MIN_PROP_DEC)
            propDec_ = MIN_PROP_DEC;
            //Differential RA / Dec
        if (diffRA_ > MAX_DIFF_RA)
            diffRA_ = MAX_DIFF_RA;
        
        if (diffRA_ < MIN_DIFF_RA)
            diffRA_ = MIN_DIFF_RA;
        if (diffDec_ > MAX_DIFF_DEC)
            diffDec_ = MAX_DIFF_DEC;
        
        if (diffDec_ < MIN_DIFF_DEC)
            diffDec_ = MIN_DIFF_DEC;

    }

    /**
     * Returns an empty string when every check passes, otherwise one message per failed check, in
     * the order equinox, RA, Dec, proper motion, differential motion. The RA and Dec ranges come
     * from Convert, not from the constants here.
     */
    public String verify()
    {
        RE eq_RE = null;
        REMatch eq_rem = null;
        StringBuffer sb = new StringBuffer();
        String equiErr = "The equinox must be at a minimum a\n" +
                           "four digit whole number with the" +
                            "optional leading letter B or J.\n" +
                            "An optional decimal point with a maximum" +
                            " of two digits is also allowed.\n";
        // The whole string must match an optional B or J, up to four digits and an optional point
        // with at most two decimals. Every part is optional, so length is checked separately
        // against MIN_EQUINOX: 'J2000' and '2000.5' pass, '20000' fails the pattern, and '200'
        // fails the length.
        String eq_pattern = "(([BJ])?\\d{0,2}\\d{0,2}(\\.\\d{0,2})?)?";
        try {
            eq_RE =  new RE(eq_pattern);
        }  catch (REException e) {
          stdlog_.debug("CLASS Target - verify(equinox): Autsch!!!!! " +
              e.getMessage());
        }
        if (!eq_RE.isMatch(equinox_) || equinox_.length()<MIN_EQUINOX) {
           sb.append(equiErr);
        }
        if(!Convert.isValidRA(ra_))
        {
            sb.append("The value of Right Ascension is out of range.\n");
        }

        if(!Convert.isValidDec(dec_))
        {
            sb.append("The value of Declination is out of range.\n");
        }

        if(propRA_>MAX_PROP_RA || propRA_<MIN_PROP_RA)
        {
            sb.append("The value of Proper Motion RA is out of range.\n" +
                      "It must be between " + MIN_PROP_RA +
                      " and " + MAX_PROP_RA + ".\n");
        }
        if(propDec_>MAX_PROP_DEC || propDec_<MIN_PROP_DEC)
        {
            sb.append("The value of Proper Motion DEC is out of range.\n" + 
                     "It must be between " + MAX_PROP_DEC + " and " +
                     MIN_PROP_DEC + ".\n");
        }

        if(diffRA_>MAX_DIFF_RA || diffRA_<MIN_DIFF_RA)
        {
            sb.append("The value of Diff RA is out of range.\n" +
                "It must " +
                " be between" + MIN_DIFF_RA + " and " +
               MAX_DIFF_RA + ".\n");
        }
        if(diffDec_>MAX_DIFF_DEC || diffDec_<MIN_DIFF_DEC)
        {
            sb.append("The value of Diff DEC is out of range.\n" +
               "It must " +
                " be between" + MIN_DIFF_DEC + "and " + MAX_DIFF_DEC + ".\n");
        }
        return sb.toString();
    }
    
    public String verifyBO()
    {
        return verify();
    }


    /**
     * Double dispatch: hands this object to the visitor's Target overload and returns whatever
     * that overload returns.
     */
    public Object accept(BusinessVisitor visitor, Object arg)
    {
        return visitor.visit(this, arg);
    }

    /**
     * set values from the supplied parameter file parameter.
     *
     * @param pfp The parameter file parameter to get values from
     *
     * @throws IllegalArgumentException if one or more of the parameter values
     * are invalid.
     *
     */
    public void updateFromParamFileParameter(ParamFileParameter pfp)
        throws IllegalArgumentException
    {
        // skip parameter if it is the special NODEFAULT value

        if(!pfp.getValue().equals("NODEFAULT"))
        {
            // do parameter -> member variable transfer

            Paramfile p = pfp.getParamfile();

            // Everything except the NODEFAULT check is done by updateFromParamfile, so its
            // exceptions reach the caller unchanged.
            this.updateFromParamfile(p);
        }
    }

    /**
     * Reads each target property from the parameter file under the key that OHSConfig names for
     * it. A blank value leaves that field unchanged. Events are suspended while the fields change,
     * and one event is fired at the end.
     */
    public void updateFromParamfile(Paramfile paramfile)
        throws IllegalArgumentException
    {
        // Holds the last RA or Dec conversion failure so the remaining fields are still read. If
        // both fail, the Dec exception is the one thrown.
        IllegalArgumentException conversionException = null;
        // Must be matched by the resume in the finally block, which runs even when a number parse
        // throws part way through.
        suspendPropertyChangeEvents();
        try {
        String kval ="";
        kval = OHSConfig.getInstance().evalPropertyFromParamfile(
                "TARGET.RA.PARAM", paramfile).trim();
        if(kval.length()>0)
        {
            boolean conversionError = false;
            int ra_total = 0;
            try 
            {
                ra_total = Convert.HHMMSSToMilliarcsec(kval);   
            }
            catch(IllegalArgumentException e)
            {
                conversionError = true;
                conversionException = e;
            }
            // On a bad value, RA keeps its previous value; Dec below is handled the same way.
            if(!conversionError) setRA(ra_total);
        }
        kval = OHSConfig.getInstance().evalPropertyFromParamfile(
                "TARGET.DEC.PARAM", paramfile).trim();
        if(kval.length()>0)
        {
            boolean conversionError = false;
            int dec_total = 0;
            try 
            {
                dec_total = Convert.DDMMSSToMilliarcsec(kval);   
            }
            catch(IllegalArgumentException e)
            {
                conversionError = true;
                conversionException = e;
            }
            if(!conversionError) setDeclination(dec_total);
            
        }
        kval = OHSConfig.getInstance().evalPropertyFromParamfile(
                "TARGET.EPOCH.PARAM", paramfile).trim();
        if(kval.length()>0)
        {
            int maxEpochLenght = 6;
            // Values longer than six characters are cut to their first five, so '2000.123' is read
            // as '2000.', which parses to 2000.0.
            if(kval.length()>maxEpochLenght)
            {
                kval = kval.substring(0, maxEpochLenght-1);

            }
            // A non-numeric value here or in the later float parses throws NumberFormatException,
            // an IllegalArgumentException, straight out of the method. Fields already set stay set
            // and the finally block resumes events, but the closing event and any stored
            // conversion exception are skipped.
            float epoch = (new Float(kval)).floatValue();
            setEpoch(epoch);
        }
        kval = OHSConfig.getInstance().evalPropertyFromParamfile(
                    "TARGET.EQUINOX.PARAM", paramfile).trim();
        if(kval.length()>0)
        {
            int maxEquinoxLenght = 8;
            if(kval.length()>maxEquinoxLenght)
            {
                // Values longer than eight characters are cut to their first seven, so 'J2000.000'
                // becomes 'J2000.0'. The equinox pattern is checked only later, by verify.
                kval = kval.substring(0, maxEquinoxLenght-1);

            }
            setEquinox(kval);
        }
        kval = OHSConfig.getInstance().evalPropertyFromParamfile(
                    "TARGET.PROPRA.PARAM",paramfile).trim();
        if(kval.length()>0)
        {
            float pma = (new Float(kval)).floatValue();
            setPropRA(pma);
        }
        kval = OHSConfig.getInstance().evalPropertyFromParamfile(
                    "TARGET.PROPDEC.PARAM", paramfile).trim();
        if(kval.length()>0)
        {
            float pmd = (new Float(kval)).floatValue();
            setProperDeclination(pmd);
        }
        kval = OHSConfig.getInstance().evalPropertyFromParamfile(
                    "TARGET.COLOR.PARAM", paramfile).trim();
        if(kval.length()>0)
        {
            float color = (new Float(kval)).floatValue();
            setColor(color);
        }
        kval = OHSConfig.getInstance().evalPropertyFromParamfile(
                    "TARGET.MAG.PARAM", paramfile).trim();
        if(kval.length()>0)
        {
            float mag = (new Float(kval)).floatValue();
            setMag(mag);
        }
        kval = OHSConfig.getInstance().evalPropertyFromParamfile(
                    "TARGET.NAME.PARAM", paramfile).trim();
        if(kval.length()>0)
        {
            setName(kval);
        }
        } finally {
            resumePropertyChangeEvents();
        }
        // Fired after resuming, so listeners see one change for the whole update. It is reached
        // only when no parse threw.
        firePropertyChangeEvent();
        if(conversionException != null)
        {
            // Thrown only after every other field has been applied.
            throw conversionException;
        }
    }

    /**
     *   Read the available object classes and their tooltips.
     *
     * @param objClassFile  The file containing definitions of the aviable
     * object classes
     *
     * @exception IOException If a read/write error occurs reading file
     */
    public static void initialiseBusinessObjects(File objClassFile)
    throws IOException
    {
        // Collects the file's lines into two parallel lists, one class name and one tooltip per
        // accepted line.
        Vector classifications = new Vector();
        Vector tooltips = new Vector();
        BufferedReader rdr = null;
        String objClass = null;
        String ttip =null;

        int justObject=0;
        // Width of the class-name field: a name is the first 20 characters after the colon. Lines
        // whose remainder is 20 characters or shorter are skipped.
        int magicNumber=20;


        try
        {
            // A missing file also raises an IOException, which is caught below and passed on to
            // the caller when nothing has been read.
            rdr = new BufferedReader(new FileReader(objClassFile));
            String line;

            while((line = rdr.readLine()) != null)
            {
                int index = line.indexOf(':');
                if (index < 0)
                {
                    continue;
                }
                // Only the text after the first colon is used; lines without a colon were skipped
                // above.
                line = line.substring(index+1);
                if(line.trim().length()==0){
                    continue;
                }
                else{
                    if(line.length()<=magicNumber){continue;}
                    else{
                        int firstQuote = line.indexOf('"');
                        int lastQuote = line.lastIndexOf('"');
                        // A line is accepted only if it has at least one double quote.
                        if((firstQuote<0) ||(lastQuote<0)){continue;}
                        else{
                            // The name keeps any padding spaces, which setObjectClass ignores by
                            // trimming. The tooltip is the text between the first and last quote,
                            // or empty when the line has only one quote. For example, 'Galaxy'
                            // padded to 20 characters followed by ' "Extended source"' gives the
                            // padded name and the tooltip 'Extended source'.
                            objClass = line.substring(0,magicNumber);
                            ttip = (lastQuote > firstQuote) ? line.substring(firstQuote+1, lastQuote) : "";
                            classifications.addElement(objClass);

                            tooltips.addElement(ttip);
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
            // dont actually care whether read to end and eof is found or get
            // an error before then - have got as much info as we can anyway.
            if (classifications.isEmpty())
            {
                // A read error after at least one entry keeps what was read. With nothing read,
                // including when the file is missing, the error goes to the caller.
                throw e;
            }
        }
        finally
        {
            if (rdr != null)
            {
                rdr.close();
            }
        }
        // Keep the current choices when the file supplied none.
        if (classifications.isEmpty())
        {
            return;
        }
        String[] objClassValues = new String[classifications.size()];
        classifications.copyInto(objClassValues);
        // Both shared arrays are replaced together, and the first class read becomes the fallback
        // in setObjectClass.
        setObjectClassValues(objClassValues);
        String[] tooltipValues = new String[tooltips.size()];
        tooltips.copyInto(tooltipValues);
        setObjectClassTooltips(tooltipValues);

    }

    public void postProecess()
    {
    }

    /** Compare two objects for equality of non-aggregate attributes.
     *
     * @return true if objects are the same, false otherwise.
     */
    public boolean equals(Target other)
    {
        // Compares the fields in turn and stops at the first difference. Mag, color, object class
        // and name are not compared. The parameter type is Target, so this overloads Object.equals
        // rather than overriding it, and it is chosen only where the argument's static type is
        // Target.
        boolean res = true;

        if (this.getDiffDec() != other.getDiffDec()) {
            res = false;
        } else
        if (this.getDiffRA() != other.getDiffRA()) {
            res = false;
        } else
        if (this.getEpoch() != other.getEpoch()) {
            res = false;
        } else
        if (this.getEquinox().compareTo(other.getEquinox())!=0) {
            res = false;
        } else
        if (this.getProperDeclination() != other.getProperDeclination()) {
            res = false;
        } else
        if (this.getPropRA() != other.getPropRA()) {
            res = false;
        } else
        if (this.getRA() != other.getRA()) {
            res = false;
        } else
        if (this.getUserComments().compareTo(other.getUserComments())!=0) {
            res = false;
        }

        return res;
    }
}
