package org.renvivel.ohs.instruments;

import java.text.DecimalFormat;

import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * The PixelToMM object allows calculation of the millimeter 
 * coordinates on the focal plane for a given (x, y) pixel
 * position on the mask
 */

public class PixelToMM {

    /** PAF file **/
    private PafFile pafFile_;

    /** keywords: PRO.CCD.MASK.{X0|XX|XY} and PRO.CCD.MASK.{Y0|YY|YX} */
    private double[] maskToCCDX_;

    /**
     * Filled in the order offset, coefficient of y, coefficient of x (PRO.CCD.MASK.Y0, YY, YX).
     * maskToCCDX_ uses offset, coefficient of x, coefficient of y.
     */
    private double[] maskToCCDY_;

    /** keywords: PRO.CCD.MASK.{X|Y}_i_j */
    private double[][] yMatrix_;

    /**
     * 4x4 matrix where element [i][j] multiplies y^i * x^j in convToMM.
     */
    private double[][] xMatrix_;

    /** stringbuffer to hold the ADM file */
    private StringBuffer buf_;

    /** temperature coefficient */
    private double T_COEFF;

    /** scale factor */
    private double scale_;

    /** quadrant number */
    private int quad_;

    /** mask id number */
    private int maskNo_;

    /** number of reference marks on the new mask */
    private int refNoVal_;

    /** date and time to be used as filename prefix */
    private String dateTime_;

    /** flag to indicate already in mm*/
    private boolean alreadyInMilli_;


    /** 
     * Conversion to millimetres
     *
     * @param y y value
     * @returns value in mm
     */
    double convToMM(double[][] m, double x,double y) {
        // Sums m[i][j] * y^i * x^j, and p always equals i. Example: m[1][2]=0.5 at x=2, y=3 adds
        // 0.5*3*4 = 6. Math.pow(0,0) is 1, so m[0][0] is a constant term even at x=y=0.
        double mval=0;
        int p;
        double el;
        p = 0;
        for(int i=0; i< m.length; i++) {
           // Both loops run to m.length, so m must be square. Columns beyond the row count are
           // never read.
           for(int j=0; j<m.length; j++) {
              el = m[i][j]*Math.pow(y,p)*Math.pow(x,j);
              mval = mval + el;
           }
           p++;
        }
        return mval;

    }

    /** 
     * Conversion in y
     *
     * @param y y value
     * @returns y position in mm
     */
    public double convY(double[] Y0,double[][] yMatrix,double x,double y) {
        double yval;
        double yMilli=0;
        // Linear part: offset, plus YY times y, plus YX times x.
        yval = Y0[0] + Y0[1]*y + Y0[2]*x;
        yMilli = yval + convToMM(yMatrix, x, y);
        // scale_ multiplies the whole sum, offset included. It stays 0.0 until setScale runs, and
        // every result is then 0.
        return yMilli*scale_;
    }

    /** 
     * Conversion in x
     *
     * @param x x value
     * @returns x position in mm
     */
    public double convX(double[] X0,double[][] xMatrix,double x,double y) {
        double xval;
        double xMilli=0;
        // Linear part: offset, plus XX times x, plus XY times y, scaled like convY.
        xval = X0[0] + X0[1]*x + X0[2]*y;
        xMilli = xval + convToMM(xMatrix, x, y);
        return xMilli*scale_;
    }

    /** 
     * Return matrix as 2D double array
     *
     * @param f PAF file
     * @param wid matrix width or number of rows
     * @param len matrix length or number of columns
     * @param id name of the matrix defined in header
     * @returns the matrix
     */
    public double[][] getMatrix(PafFile f, int wid, int len, String id) {
        int k_;
        int i_;
        int l_;
        int j_;
        PafData [] list = f.getIdentifierList();
        double [][] matrix = new double [wid][len];    
        k_ = 0;
        l_ = 0;
        j_ = 0;
        // Entries are picked up only in row-major order. After reading id+k_+"_"+j_ the loop waits
        // for the next index, so a missing or out-of-order entry leaves that element and every
        // later one at 0.0.
        for (i_=0; i_<list.length; i_++) {
           if (list[i_].getIdentifier().equals(id+k_+"_"+j_)) {
               // A value that does not parse as a number throws NumberFormatException.
               matrix[l_][j_] = new Double(list[i_].getValue()).doubleValue();
               j_++;  
            }
            // A row always ends after 4 columns, whatever len is. With id "PRO.CCD.MASK.X_" the
            // keys read are PRO.CCD.MASK.X_0_0 to PRO.CCD.MASK.X_3_3.
            if (j_ == 4) {
                k_++;
                l_++;
                j_=0;
            }
        }
        return matrix;
    }

    /** 
     * Set matrix to convert to mm in y direction
     */
    public void setYMatrix() {
       // The id already ends in an underscore, so the keys match the PRO.CCD.MASK.Y_i_j form that
       // appendMatrix writes.
       yMatrix_ = getMatrix(pafFile_, 4, 4, "PRO.CCD.MASK.Y_");
    }

    /** 
     * Set matrix to convert to mm in x direction
     */
    public void setXMatrix() {
        xMatrix_ = getMatrix(pafFile_, 4, 4, "PRO.CCD.MASK.X_");
    }

    /** 
     * Set mask to CCD conversion in x direction
     */
    public void setMaskCCDForX() {
        // Each keyword must hold a number, or the Double constructor throws.
        maskToCCDX_[0] = new Double(pafFile_.getValueForKeyword("PRO.CCD.MASK.X0")).doubleValue(); 
        maskToCCDX_[1] = new Double(pafFile_.getValueForKeyword("PRO.CCD.MASK.XX")).doubleValue(); 
        maskToCCDX_[2] = new Double(pafFile_.getValueForKeyword("PRO.CCD.MASK.XY")).doubleValue(); 
    }

    /** 
     * Set mask to CCD conversion in y direction
     */
    public void setMaskCCDForY() {
        maskToCCDY_[0] = new Double(pafFile_.getValueForKeyword("PRO.CCD.MASK.Y0")).doubleValue(); 
        maskToCCDY_[1] = new Double(pafFile_.getValueForKeyword("PRO.CCD.MASK.YY")).doubleValue(); 
        maskToCCDY_[2] = new Double(pafFile_.getValueForKeyword("PRO.CCD.MASK.YX")).doubleValue(); 
    }

    /** 
     * Set quadrant value from pafFile
     */
    public void setQuadrantValue() {
        // quad_ must be set before setScale, setMaskId and setPAFValues, because all three build
        // keys or names from it.
        quad_ = new Integer(pafFile_.getValueForKeyword("OCS.CON.QUAD")).intValue(); 
    }

    /** 
     * Set scale according to focus temperature
     */
    public void setScale() {
        double tRef = 0.0;
        double focusTemp = new Double(pafFile_.getValueForKeyword("INS.FOCU"+quad_+".TEMP")).doubleValue(); 
        // Without PRO.CCD.MASK.TEMP, tRef stays 0, so the scale is taken relative to a temperature
        // of 0.
        if (pafFile_.keyExists("PRO.CCD.MASK.TEMP")) {
            tRef = new Double(pafFile_.getValueForKeyword("PRO.CCD.MASK.TEMP")).doubleValue(); 
        }
        // Example: T_COEFF 0.00002, focus 12, reference 2 gives 1 + 0.00002*10 = 1.0002.
        scale_ = (1+T_COEFF*(focusTemp-tRef));
    }

    /** 
     * Get scale factor
     */
    public double getScale() {
        return scale_;
    }

    /** 
     * Set and convert SLIT data
     */
    public void setSlitData() {

        int i;
        String type;
        String val;
        double x;
        double y;
        double dimX;
        double dimY;
        double bezierDy;
        double bezierAx;
        double bezierBx;
        double bezierCx;
        double bezierX0;
        double bezierAy;
        double bezierBy;
        double bezierCy;
        double bezierY0;
        double mmX0;
        double mmY0;
        double mmX1;
        double mmY1;
        double mmX2;
        double mmY2;
        double mmX3;
        double mmY3;
        double mmBezierDy;
        double mmBezierAx;
        double mmBezierBx;
        double mmBezierCx;
        double mmBezierX0;
        double mmBezierAy;
        double mmBezierBy;
        double mmBezierCy;
        double mmBezierY0;
        double X0;
        double X1;
        double X2;
        double X3;
        double Y0;
        double Y1;
        double Y2;
        double Y3;
        DecimalFormat dformat = new DecimalFormat("0.000");
        DecimalFormat dcformat = new DecimalFormat("0.00000");

        String keyNoValues = pafFile_.getValueForKeyword("INS.SLIT.NO");
        int numKeyValues = new Integer(keyNoValues).intValue();
        // Slits are numbered from 1 to INS.SLIT.NO inclusive.
        for (i=1; i<=numKeyValues; i++) {

            type = pafFile_.getValueForKeyword("INS.SLIT"+i+".TYPE");

            val = pafFile_.getValueForKeyword("INS.SLIT"+i+".X");
            x = new Double(val).doubleValue();
            
            val = pafFile_.getValueForKeyword("INS.SLIT"+i+".Y");
            y = new Double(val).doubleValue();
            
            val = pafFile_.getValueForKeyword("INS.SLIT"+i+".DIMX");
            dimX = new Double(val).doubleValue();
            
            val = pafFile_.getValueForKeyword("INS.SLIT"+i+".DIMY");
            dimY = new Double(val).doubleValue();
            

            // If the file is already in mm, the values are only reformatted to three decimals and
            // padded to width 8.
            if (alreadyInMilli_ == false) {
                setMM("INS.SLIT", x, y, dimX, dimY, i);
            } else {
                pafFile_.setKeywordValue("INS.SLIT"+i+".X", TextUtils.padLeft(dformat.format(x), 8, ' '));
                pafFile_.setKeywordValue("INS.SLIT"+i+".Y", TextUtils.padLeft(dformat.format(y), 8, ' '));
                pafFile_.setKeywordValue("INS.SLIT"+i+".DIMX", TextUtils.padLeft(dformat.format(dimX), 8, ' '));
                pafFile_.setKeywordValue("INS.SLIT"+i+".DIMY", TextUtils.padLeft(dformat.format(dimY), 8, ' '));
            }

            // Only CURVE slits are read for BEZIER keywords.
            if ((type.equals("CURVE")) == true) {

                // 1. Get bezier dimension and coordinates for pixels
                val = pafFile_.getValueForKeyword("INS.SLIT"+i+".BEZIER.DY");
                bezierDy = new  Double(val).doubleValue();

                val = pafFile_.getValueForKeyword("INS.SLIT"+i+".BEZIER.AX");
                bezierAx = new  Double(val).doubleValue();

                val = pafFile_.getValueForKeyword("INS.SLIT"+i+".BEZIER.BX");
                bezierBx = new  Double(val).doubleValue();
    
                val = pafFile_.getValueForKeyword("INS.SLIT"+i+".BEZIER.CX");
                bezierCx = new  Double(val).doubleValue();

                val = pafFile_.getValueForKeyword("INS.SLIT"+i+".BEZIER.XX");
                bezierX0 = new  Double(val).doubleValue();
    
                val = pafFile_.getValueForKeyword("INS.SLIT"+i+".BEZIER.AY");
                bezierAy = new  Double(val).doubleValue();

                val = pafFile_.getValueForKeyword("INS.SLIT"+i+".BEZIER.BY");
                bezierBy = new  Double(val).doubleValue();
    
                val = pafFile_.getValueForKeyword("INS.SLIT"+i+".BEZIER.CY");
                bezierCy = new  Double(val).doubleValue();

                val = pafFile_.getValueForKeyword("INS.SLIT"+i+".BEZIER.YY");
                bezierY0 = new  Double(val).doubleValue();

                // 2. Calculate the four mask points of the Bezier on the CCD
                X0 = bezierX0;
                // Converts the coefficients of x(t)=Ax t^3+Bx t^2+Cx t+X0 into cubic Bezier
                // control points. P1 = X0+Cx/3, P2 = P1+(Cx+Bx)/3, P3 = x(1). Example: X0=0, Cx=3,
                // Bx=3, Ax=1 gives points 0, 1, 3, 7.
                X1 = X0+bezierCx/3;
                X2 = X1+(bezierCx+bezierBx)/3;
                X3 = X0+bezierCx+bezierBx+bezierAx;
                Y0 = bezierY0;
                Y1 = Y0+bezierCy/3;
                Y2 = Y1+(bezierCy+bezierBy)/3;
                Y3 = Y0+bezierCy+bezierBy+bezierAy;

                // 3. Convert them to mm
                mmX0 = convX(maskToCCDX_, xMatrix_, X0, Y0);
                mmY0 = convY(maskToCCDY_, yMatrix_, X0, Y0);

                mmX1 = convX(maskToCCDX_, xMatrix_, X1, Y1);
                mmY1 = convY(maskToCCDY_, yMatrix_, X1, Y1);

                mmX2 = convX(maskToCCDX_, xMatrix_, X2, Y2);
                mmY2 = convY(maskToCCDY_, yMatrix_, X2, Y2);

                mmX3 = convX(maskToCCDX_, xMatrix_, X3, Y3);
                mmY3 = convY(maskToCCDY_, yMatrix_, X3, Y3);

                // The slit height is measured across the start point at plus and minus DY/2. abs
                // keeps it positive even if the mapping reverses y.
                mmBezierDy = Math.abs(convY(maskToCCDY_, yMatrix_, X0, Y0+bezierDy/2) -
                          convY(maskToCCDY_, yMatrix_, X0, Y0-bezierDy/2));

                // 4. convert the four mask points of the Bezier in mm to coefficients
                mmBezierX0 = mmX0;
                // Inverse of step 2. With points 0, 1, 3, 7: Cx=3, Bx=3*2-3=3, Ax=7-0-3-3=1.
                mmBezierCx = 3*(mmX1-mmX0);
                mmBezierBx = 3*(mmX2-mmX1)-mmBezierCx; 
                mmBezierAx = mmX3-mmX0-mmBezierCx-mmBezierBx;

                mmBezierY0 = mmY0;
                mmBezierCy = 3*(mmY1-mmY0);
                mmBezierBy = 3*(mmY2-mmY1)-mmBezierCy; 
                mmBezierAy = mmY3-mmY0-mmBezierCy-mmBezierBy;

                if (alreadyInMilli_ == false) {
                    // 5. Update SLIT and BEZIER coordinates in pafFile_
                    pafFile_.setKeywordValue("INS.SLIT"+i+".BEZIER.DY",TextUtils.padLeft(dcformat.format(mmBezierDy), 8, ' '));

                    pafFile_.setKeywordValue("INS.SLIT"+i+".BEZIER.AX",TextUtils.padLeft(dcformat.format(mmBezierAx), 8, ' '));
                    pafFile_.setKeywordValue("INS.SLIT"+i+".BEZIER.BX",TextUtils.padLeft(dcformat.format(mmBezierBx), 8, ' '));
                    pafFile_.setKeywordValue("INS.SLIT"+i+".BEZIER.CX",TextUtils.padLeft(dcformat.format(mmBezierCx), 8, ' '));
                    pafFile_.setKeywordValue("INS.SLIT"+i+".BEZIER.XX",TextUtils.padLeft(dcformat.format(mmBezierX0), 8, ' '));

                    pafFile_.setKeywordValue("INS.SLIT"+i+".BEZIER.AY",TextUtils.padLeft(dcformat.format(mmBezierAy), 8, ' '));
                    pafFile_.setKeywordValue("INS.SLIT"+i+".BEZIER.BY",TextUtils.padLeft(dcformat.format(mmBezierBy), 8, ' '));
                    pafFile_.setKeywordValue("INS.SLIT"+i+".BEZIER.CY",TextUtils.padLeft(dcformat.format(mmBezierCy), 8, ' '));
                    pafFile_.setKeywordValue("INS.SLIT"+i+".BEZIER.YY",TextUtils.padLeft(dcformat.format(mmBezierY0), 8, ' '));
                } else {
                    pafFile_.setKeywordValue("INS.SLIT"+i+".BEZIER.DY",TextUtils.padLeft(dcformat.format(bezierDy), 8, ' '));

                    pafFile_.setKeywordValue("INS.SLIT"+i+".BEZIER.AX",TextUtils.padLeft(dcformat.format(bezierAx), 8, ' '));
                    pafFile_.setKeywordValue("INS.SLIT"+i+".BEZIER.BX",TextUtils.padLeft(dcformat.format(bezierBx), 8, ' '));
                    pafFile_.setKeywordValue("INS.SLIT"+i+".BEZIER.CX",TextUtils.padLeft(dcformat.format(bezierCx), 8, ' '));
                    pafFile_.setKeywordValue("INS.SLIT"+i+".BEZIER.XX",TextUtils.padLeft(dcformat.format(bezierX0), 8, ' '));

                    pafFile_.setKeywordValue("INS.SLIT"+i+".BEZIER.AY",TextUtils.padLeft(dcformat.format(bezierAy), 8, ' '));
                    pafFile_.setKeywordValue("INS.SLIT"+i+".BEZIER.BY",TextUtils.padLeft(dcformat.format(bezierBy), 8, ' '));
                    pafFile_.setKeywordValue("INS.SLIT"+i+".BEZIER.CY",TextUtils.padLeft(dcformat.format(bezierCy), 8, ' '));
                    pafFile_.setKeywordValue("INS.SLIT"+i+".BEZIER.YY",TextUtils.padLeft(dcformat.format(bezierY0), 8, ' '));
                }

            }
        }
    }


    /**
     * Append the X and Y matrix values to the ADM buffer
     *
     */
    public void appendMatrix() {

        String line;
        int i;
        int j;

        for (i=0; i<xMatrix_.length ; i++) {
            for (j=0; j<4; j++) {
                line = "PRO.CCD.MASK.X_"+i+"_"+j+" \""+xMatrix_[i][j]+"\"\n";
                buf_.append(line);
            }
        }
        // The bound uses xMatrix_.length for yMatrix_ as well, so both matrices must have the same
        // number of rows.
        for (i=0; i<xMatrix_.length ; i++) {
            for (j=0; j<4; j++) {
                line = "PRO.CCD.MASK.Y_"+i+"_"+j+" \""+yMatrix_[i][j]+"\"\n";
                buf_.append(line);
            }
        }
    }

    /**
     * Set the PAF keywords for the ADM file
     * <br> sets PAF.DESC  PAF.NAME
     */
    public void setPAFValues () {

	// Example: prefix P and quadrant 3 give "P-101-3.adm".
	String newval = dateTime_+"-101-"+quad_+".adm";
        pafFile_.setKeywordValue("PAF.NAME", newval); 
        pafFile_.setKeywordValue("PAF.DESC", "ADM: Aperture Definition File in mm"); 
    }

    /**
     * Set the unit to millimeters
     * <br> sets INS.ADF.UNIT
     */
    public void setADFUnit () {
        pafFile_.setKeywordValue("INS.ADF.UNIT", "MILLIMETER"); 
    }

    /**
     * Get the ADF unit
     * <br> return INS.ADF.UNIT
     */
    public String getADFUnit () {
        return pafFile_.getValueForKeyword("INS.ADF.UNIT"); 
    }


    /**
     * Update the id of the mask in header
     * <br> sets INS.MASK{quadrant}.ID
     */
    public void setMaskId() {

        String maskNumStr = new Integer(maskNo_).toString();
        // The key carries the quadrant, e.g. INS.MASK3.ID.
        pafFile_.setKeywordValue("INS.MASK"+quad_+".ID", maskNumStr);
    }

    /**
     * Init the reference data number
     */
    public void initRefData() {
        String val;

        val = pafFile_.getValueForKeyword("INS.REF.NO");
        // Called only when converting from pixels. Otherwise refNoVal_ stays 0 and setRefData
        // changes no reference marks.
        refNoVal_ = new Integer(val).intValue();
    }

    /**
     * Set field or reference marks in mm and pixel coordinates
     *
     * @param keyword keyword to set: INS.REF or INS.SLIT
     * @param x x value to be converted
     * @param y y value to be converted
     * @param dimX x size to be converted
     * @param dimY y size to be converted
     * @param index 1, 2, 3,... refers to INS.{REF|SLIT}1,2,3,...
     */
    public void setMM(String keyword, double x, double y, double dimX, double dimY, int index) {
        DecimalFormat dformat = new DecimalFormat("0.000");
        double mmX = convX(maskToCCDX_, xMatrix_, x, y);
        double mmY = convY(maskToCCDY_, yMatrix_, x, y);

        double mmX1 = convX(maskToCCDX_, xMatrix_, x-dimX/2, y);
        double mmX2 = convX(maskToCCDX_, xMatrix_, x+dimX/2, y);

        double mmY1 = convY(maskToCCDY_, yMatrix_, x, y-dimY/2);
        double mmY2 = convY(maskToCCDY_, yMatrix_, x, y+dimY/2);

        double mmDimX = Math.abs(mmX2-mmX1); 
        double mmDimY = Math.abs(mmY2-mmY1);

        pafFile_.setKeywordValue(keyword+index+".X", TextUtils.padLeft(dformat.format(mmX), 8, ' '));
        pafFile_.setKeywordValue(keyword+index+".Y", TextUtils.padLeft(dformat.format(mmY), 8, ' '));
        pafFile_.setKeywordValue(keyword+index+".DIMX", TextUtils.padLeft(dformat.format(mmDimX), 8, ' '));
        pafFile_.setKeywordValue(keyword+index+".DIMY", TextUtils.padLeft(dformat.format(mmDimY), 8, ' '));
    }

    /**
     * Set and convert reference marks data
     */
    public void setRefData() {

        String val;
        double x;
        double y;
        double dimX;
        double dimY;
        DecimalFormat dformat = new DecimalFormat("0.000");

        // Reference marks are numbered from 1 to INS.REF.NO inclusive.
        for (int n=1; n<=refNoVal_; n++) {
            int index = n;

            val = pafFile_.getValueForKeyword("INS.REF"+index+".X");
            x = new Double(val).doubleValue();
    
            val = pafFile_.getValueForKeyword("INS.REF"+index+".Y");
            y = new Double(val).doubleValue();
    
            val = pafFile_.getValueForKeyword("INS.REF"+index+".DIMX");
            dimX = new Double(val).doubleValue();
    
            val = pafFile_.getValueForKeyword("INS.REF"+index+".DIMY");
            dimY = new Double(val).doubleValue();

            if (alreadyInMilli_ == false) {
                setMM("INS.REF", x, y, dimX, dimY, index);
            } else {
                pafFile_.setKeywordValue("INS.REF"+index+".X", TextUtils.padLeft(dformat.format(x), 8, ' '));
                pafFile_.setKeywordValue("INS.REF"+index+".Y", TextUtils.padLeft(dformat.format(y), 8, ' '));
                pafFile_.setKeywordValue("INS.REF"+index+".DIMX", TextUtils.padLeft(dformat.format(dimX), 8, ' '));
                pafFile_.setKeywordValue("INS.REF"+index+".DIMY", TextUtils.padLeft(dformat.format(dimY), 8, ' '));
            }

        }
    }

    /**
     * Create the ADM file as a String
     */
    public String createAdmString ()  {

        // Each call rewrites pafFile_ in place, and alreadyInMilli_ is fixed in the constructor. A
        // second call on a pixel file therefore converts the already converted values again.
        setPAFValues(); 

        // A file already in mm keeps its own INS.ADF.UNIT value.
        if (alreadyInMilli_ == false) {
            setADFUnit(); 
        }

        setMaskId();

        setRefData();

        setSlitData();

        return pafFile_.toFileString();
    }


    /** 
     * Construct object
     *
     * @param f based on this pafFile
     * @param mn mask id number
     * @param dt date and time used as filename prefix
     */
    public PixelToMM(PafFile f, int mn, String dt) {
        pafFile_ = new PafFile(f);
        maskToCCDX_ = new double[3];
        maskToCCDY_ = new double[3];
        yMatrix_ = new double[4][4];
        xMatrix_ = new double[4][4];
        buf_ = new StringBuffer();
        T_COEFF = 0.00002;
        alreadyInMilli_ = false;

        InstrumentList inst = InstrumentList.getInstance();
        // The cast needs "VIMOS" to be a MaskInstrument. Its coefficient replaces the 0.00002 set
        // above.
        MaskInstrument myInst = (MaskInstrument) inst.getInstrument("VIMOS");
        T_COEFF = myInst.getTempCoeff(); 

        // Must run before setScale, which reads INS.FOCU{quad}.TEMP.
        setQuadrantValue();

        maskNo_ = mn;
        dateTime_ = dt;

        // do this only if the pff is not already in mm
        if (getADFUnit().equals("MILLIMETER") == false) {
            setMaskCCDForX();
            setMaskCCDForY();

            setXMatrix();
            setYMatrix();
            setScale();
            initRefData();
        } else {
            alreadyInMilli_ = true;
        }
    }

    /**
     * Dummy
     */
    public void covertPafHeader() {
    }

    /**
     * Does nothing.
     *
     * @param argv array of application strings.
     */
    public static void main(String[] argv) {
    }
}
