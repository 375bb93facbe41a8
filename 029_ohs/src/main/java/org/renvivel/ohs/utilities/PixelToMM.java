/*
 * Converts an aperture definition PAF, whose slit and reference positions are in CCD pixels, into
 * one expressed in millimetres. The constructor reads the quadrant. Unless INS.ADF.UNIT already
 * reads MILLIMETER, it also loads the linear coefficients, the two 4x4 polynomial matrices, the
 * temperature scale and the reference and slit counts from the file. createAdmString then rewrites
 * the file name, unit, mask id, reference apertures and slits, converting each position through
 * setMM, convX and convY, and returns the resulting file text. When the input is already in
 * millimetres, the values are only reformatted and not converted.
 */
package org.renvivel.ohs.utilities;

import java.io.IOException;
import java.text.DecimalFormat;

import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.MaskInstrument;

public class PixelToMM
{
  /** Paf file containing the adp information */
  private PafFile pafFile_;
  /** Constant coeficients */
  private double[] maskToCCDX_ = new double[3];
  /** Constant coeficients */
  private double[] maskToCCDY_ = new double[3];
  /** Constant coeficients */
  private double[][] yMatrix_ = new double[4][4];
  /** Constant coeficients */
  private double[][] xMatrix_ = new double[4][4];
  /** Buffer containing the string */
  private StringBuffer buf_ = new StringBuffer();
  /** Temperature coeficient */
  private double T_COEFF = 0.00002;
  /** Scale according to temperture expansion */
  private double scale_;
  /** Quandrant value */
  private int quad_;
  /** CCD mask number */
  private int maskNo_;
  /** Number of reference slit */
  private int refNoVal_;
  /** Number of arc slit */
  private int arcNoVal_;
  /** Number of slit */
  private int slitNoVal_;
  /** refNo + slitNo - arcNo */
  private int rectNoVal_;
  /** Date in ISO 8601 format*/
  private String dateTime_;
  public void covertPafHeader()
  {
  }

  /**
   * In order to calculate the conversion we do the folowing calculation
   * y = c(2,0) * (x^2 * y^0) + c(1,0) * (x^1 * y^0)
   */
  double convToMM(double[][]matrix, double x,  double y)
  {
    // Accumulates the two-dimensional polynomial term by term.
    double sum  = 0.0;
    double tmp  = 0.0;
    int power   = 0;
    // Sums matrix[i][j] * y^i * x^j over every row i and column j, taking the column count from
    // matrix.length as well, so the matrix must be square. For the 4x4 matrices used here the
    // terms run up to x^3*y^3; for example, matrix[1][2] weights y*x^2.
    for (int i = 0; i < matrix.length; i++)
      {
        for (int j = 0; j < matrix.length; j++)
	{
	  sum += matrix[i][j] * Math.pow(y,i) * Math.pow(x,j);
	}
	power++;
      }
    return sum;
  }
  /**
   * Convert the y value in the Paf file to mm
   */
  public double convY(double baseCoef[], double[][]matrix, double x,  double y)
  {
    // Adds the linear part c0 + c1*y + c2*x to the polynomial and multiplies by the temperature
    // scale. scale_ stays 0 until setScale has run, so any conversion made before that yields 0.
    return (baseCoef[0] + baseCoef[1] * y + baseCoef[2] * x + convToMM(matrix,x,y)) * scale_;
  }
  /**
   * Convert the x value in the Paf file to mm
   */
  public double convX(double baseCoef[], double[][]matrix, double x,  double y)
  {
    // Mirrors convY with the roles of x and y swapped in the linear part, so baseCoef[1]
    // multiplies x and baseCoef[2] multiplies y.
    return (baseCoef[0] + baseCoef[1] * x + baseCoef[2] * y + convToMM(matrix,x,y)) * scale_;
  }
  private String quoteStringNewLine(String str)
  {
    // Wraps the text in double quotes and ends it with a newline, so abc becomes "abc" followed by
    // a line break.
    return new StringBuffer().append("\"").append(str).append("\"\n").toString();
  }
  /**
   * Return the matrix containing the coeficients
   */
  public double[][] getMatrix(PafFile pafFile, int rows, int cols, String prefixKey)
  {
    // Walks the identifiers in file order and expects the matrix entries to appear row by row,
    // column by column.
    PafData[] list = pafFile.getIdentifierList();
    double[][] matrix = new double[rows][cols];
    int i         = 0;
    int j         = 0;
    int jj        = 0;
    for (int k = 0; k < list.length; k++)
      {
        // Matches only the next expected key, for example PRO.CCD.MASK.Y_1_2 for row 1, column 2.
        // An entry that comes before its predecessor is passed over, which leaves it and every
        // later entry at 0.
        if (list[k].getIdentifier().equals(prefixKey + i + "_" + jj))
    	{
    	  matrix[j][jj] = new Double(list[k].getValue()).doubleValue();
    	  jj++;
    	}
        // Moves to the next row after four matches, whatever cols is, so rows wider than four are
        // never filled past column 3.
        if (jj == 4)
        {
	  i++;
	  j++;
	  jj = 0;
	}
      }
    return matrix;
  }
  /**
   * Set the Y matrix used for the conversion
   */
  public void setYMatrix()
  {
    yMatrix_ = getMatrix(pafFile_, 4,4,"PRO.CCD.MASK.Y_");
  }
  /**
   * Set the X matrix used for the conversion
   */
  public void setXMatrix()
  {
    xMatrix_ = getMatrix(pafFile_, 4,4,"PRO.CCD.MASK.X_");
  }
  /**
   * Set the constants used to convert the PAF x value
   */
  public void setMaskCCDForX()
  {
    // Reads the constant, x and y coefficients for the X conversion, in the order convX expects
    // them; a non-numeric value raises NumberFormatException.
    maskToCCDX_[0] = new Double(pafFile_.getValueForKeyword("PRO.CCD.MASK.X0")).doubleValue();
    maskToCCDX_[1] = new Double(pafFile_.getValueForKeyword("PRO.CCD.MASK.XX")).doubleValue();
    maskToCCDX_[2] = new Double(pafFile_.getValueForKeyword("PRO.CCD.MASK.XY")).doubleValue();
  }
  /**
   * Set the constants used to convert the PAF y value
   */
  public void setMaskCCDForY()
  {
    // Stores YY before YX because convY multiplies baseCoef[1] by y and baseCoef[2] by x.
    maskToCCDY_[0] = new Double(pafFile_.getValueForKeyword("PRO.CCD.MASK.Y0")).doubleValue();
    maskToCCDY_[1] = new Double(pafFile_.getValueForKeyword("PRO.CCD.MASK.YY")).doubleValue();
    maskToCCDY_[2] = new Double(pafFile_.getValueForKeyword("PRO.CCD.MASK.YX")).doubleValue();
  }
  /**
   * Set the quadrant value
   */
  public void setQuadrantValue()
  {
    // The quadrant number is used to build the INS.FOCU<quad>.TEMP, INS.MASK<quad>.ID and PAF.NAME
    // values, so it must be set before setScale, setMaskId and setPAFValues.
    quad_ = new Integer(pafFile_.getValueForKeyword("OCS.CON.QUAD")).intValue();
  }
  /**
   * Set the scale according to the temperture information in the Paf file
   */
  public void setScale()
  {
   // Reads the focus temperature of the current quadrant, which is why setQuadrantValue has to run
   // first.
   double focuTemp = new Double(pafFile_.getValueForKeyword("INS.FOCU" + quad_ + ".TEMP")).doubleValue();
   double maskTemp = 0.0;
   // When the file has no mask temperature, 0 is used in its place.
   if (pafFile_.keyExists("PRO.CCD.MASK.TEMP"))
   {
	maskTemp = new Double(pafFile_.getValueForKeyword("PRO.CCD.MASK.TEMP")).doubleValue();
   }
   // With a coefficient of 0.00002, a focus temperature of 10 and a mask temperature of 5, the
   // scale is 1 + 0.00002*5 = 1.0001.
   scale_ = 1.0 + T_COEFF * (focuTemp  - maskTemp);
  }
  public double getScale()
  {
    return scale_;
  }
  /**
   * Convert the slit definition to mm
   */
  public void setSlitData()
  {
    DecimalFormat fmt = new DecimalFormat("0.000");
    DecimalFormat fmt4 = new DecimalFormat("0.00000");
    // The INS.SLIT.NO count sets how many slits are visited; slit keys are numbered from 1 to that
    // count.
    String str = pafFile_.getValueForKeyword("INS.SLIT.NO");
    int no = new Integer(str).intValue();
    String type;
    for (int k = 1; k <= no; k++)
    {
      String x;
      String y;
      String dimX;
      String dimY;
      type = pafFile_.getValueForKeyword("INS.SLIT" + k + ".TYPE");
      x    = pafFile_.getValueForKeyword("INS.SLIT" + k + ".X");
      double xx = (new Double(x)).doubleValue();
      y    = pafFile_.getValueForKeyword("INS.SLIT" + k + ".Y");
      double yy = (new Double(y)).doubleValue();
      dimX = pafFile_.getValueForKeyword("INS.SLIT" + k + ".DIMX");
      double dimXX = (new Double(dimX)).doubleValue();
      dimY = pafFile_.getValueForKeyword("INS.SLIT" + k + ".DIMY");
      double dimYY = (new Double(dimY)).doubleValue();

      // In pixel mode, setMM converts the centre and size. In millimetre mode the values are
      // rewritten unchanged, as three decimals padded to eight characters.
      if (!alreadyInMilli_)
	setMM("INS.SLIT",xx,yy,dimXX,dimYY,k);
      else
      {
	pafFile_.setKeywordValue("INS.SLIT" + k + ".X",TextUtils.padLeft(fmt.format(xx),8,' '));
	pafFile_.setKeywordValue("INS.SLIT" + k + ".Y",TextUtils.padLeft(fmt.format(yy),8,' '));
	pafFile_.setKeywordValue("INS.SLIT" + k + ".DIMX",TextUtils.padLeft(fmt.format(dimXX),8,' '));
	pafFile_.setKeywordValue("INS.SLIT" + k + ".DIMY",TextUtils.padLeft(fmt.format(dimYY),8,' '));
      }
      // Only CURVE slits carry Bezier keys; other types stop after the centre and size.
      if (type.equals("CURVE"))
      {
	String dy = pafFile_.getValueForKeyword("INS.SLIT" + k + ".BEZIER.DY");
	double dyValue = (new Double(dy)).doubleValue();

	String ax = pafFile_.getValueForKeyword("INS.SLIT" + k + ".BEZIER.AX");
	double axValue = (new Double(ax)).doubleValue();

	String bx = pafFile_.getValueForKeyword("INS.SLIT" + k + ".BEZIER.BX");
	double bxValue = (new Double(bx)).doubleValue();

	String cx = pafFile_.getValueForKeyword("INS.SLIT" + k + ".BEZIER.CX");
	double cxValue = (new Double(cx)).doubleValue();

	String bezierXX = pafFile_.getValueForKeyword("INS.SLIT" + k + ".BEZIER.XX");
	double xxValue = (new Double(bezierXX)).doubleValue();

	String ay = pafFile_.getValueForKeyword("INS.SLIT" + k + ".BEZIER.AY");
	double ayValue = (new Double(ay)).doubleValue();

	String by = pafFile_.getValueForKeyword("INS.SLIT" + k + ".BEZIER.BY");
	double byValue = (new Double(by)).doubleValue();

	String cy = pafFile_.getValueForKeyword("INS.SLIT" + k + ".BEZIER.CY");
	double cyValue = (new Double(cy)).doubleValue();

	String bezierYY = pafFile_.getValueForKeyword("INS.SLIT" + k + ".BEZIER.YY");
	double yyValue = (new Double(bezierYY)).doubleValue();


	// Turns the stored cubic XX + CX*u + BX*u^2 + AX*u^3 into four control points. For XX=0, CX=3,
	// BX=3, AX=3 this gives 0, 1, 3 and 9, and 9 is the cubic's value at u=1.
	double s0 = xxValue;
	double t0 = yyValue;
	double s1 = s0 +  cxValue/3;
	double t1 = t0 +  cyValue/3;
	double s2 = s1 + (cxValue +  bxValue)/3;
	double t2 = t1 + (cyValue +  byValue)/3;
	double s3 = s0 +  cxValue +  bxValue + axValue;
	double t3 = t0 +  cyValue +  byValue + ayValue;


	// Maps each control point to millimetres instead of mapping the curve itself; the result
	// equals the mapped curve exactly only where the mapping is affine.
	double x0 = convX(maskToCCDX_,xMatrix_,s0,t0);
	double y0 = convY(maskToCCDY_,yMatrix_,s0,t0);
	double x1 = convX(maskToCCDX_,xMatrix_,s1,t1);
	double y1 = convY(maskToCCDY_,yMatrix_,s1,t1);
	double x2 = convX(maskToCCDX_,xMatrix_,s2,t2);
	double y2 = convY(maskToCCDY_,yMatrix_,s2,t2);
	double x3 = convX(maskToCCDX_,xMatrix_,s3,t3);
	double y3 = convY(maskToCCDY_,yMatrix_,s3,t3);


	// Converts the curve height by mapping the two points half of DY above and below the start
	// point and taking their distance; for DY=2 these are t0+1 and t0-1.
	double dyMM = Math.abs(convY(maskToCCDY_,yMatrix_,s0, t0 + dyValue/2) -
				  convY(maskToCCDY_,yMatrix_,s0, t0 - dyValue/2));

	// Converts the mapped control points back to cubic form. The constant term goes to XX and the
	// cubic term to AX; for control points 0, 1, 3 and 9 this gives back CX=3, BX=3, AX=3.
	double  axx = x0;
	double  cxx = 3.0 * (x1 - x0);
	double  bxx = 3.0 * (x2 - x1) - cxx;
	double  dxx = x3 - x0 - cxx - bxx;

	double  ayy = y0;
	double  cyy = 3.0 * (y1 - y0);
	double  byy = 3.0 * (y2 - y1) - cyy;
	double  dyy = y3 - y0 - cyy - byy;

	if (!alreadyInMilli_)
	{
	  pafFile_.setKeywordValue("INS.SLIT" + k + ".BEZIER.DY",TextUtils.padLeft(fmt4.format(dyMM),8,' '));
	  pafFile_.setKeywordValue("INS.SLIT" + k + ".BEZIER.AX",TextUtils.padLeft(fmt4.format(dxx),8,' '));
	  pafFile_.setKeywordValue("INS.SLIT" + k + ".BEZIER.BX",TextUtils.padLeft(fmt4.format(bxx),8,' '));
	  pafFile_.setKeywordValue("INS.SLIT" + k + ".BEZIER.CX",TextUtils.padLeft(fmt4.format(cxx),8,' '));
	  pafFile_.setKeywordValue("INS.SLIT" + k + ".BEZIER.XX",TextUtils.padLeft(fmt4.format(axx),8,' '));
	  pafFile_.setKeywordValue("INS.SLIT" + k + ".BEZIER.AY",TextUtils.padLeft(fmt4.format(dyy),8,' '));
	  pafFile_.setKeywordValue("INS.SLIT" + k + ".BEZIER.BY",TextUtils.padLeft(fmt4.format(byy),8,' '));
	  pafFile_.setKeywordValue("INS.SLIT" + k + ".BEZIER.CY",TextUtils.padLeft(fmt4.format(cyy),8,' '));
	  pafFile_.setKeywordValue("INS.SLIT" + k + ".BEZIER.YY",TextUtils.padLeft(fmt4.format(ayy),8,' '));
	}
	else
	{
	  pafFile_.setKeywordValue("INS.SLIT" + k + ".BEZIER.DY",TextUtils.padLeft(fmt4.format(dyValue),8,' '));
	  pafFile_.setKeywordValue("INS.SLIT" + k + ".BEZIER.AX",TextUtils.padLeft(fmt4.format(axValue),8,' '));
	  pafFile_.setKeywordValue("INS.SLIT" + k + ".BEZIER.BX",TextUtils.padLeft(fmt4.format(bxValue),8,' '));
	  pafFile_.setKeywordValue("INS.SLIT" + k + ".BEZIER.CX",TextUtils.padLeft(fmt4.format(cxValue),8,' '));
	  pafFile_.setKeywordValue("INS.SLIT" + k + ".BEZIER.XX",TextUtils.padLeft(fmt4.format(xxValue),8,' '));
	  pafFile_.setKeywordValue("INS.SLIT" + k + ".BEZIER.AY",TextUtils.padLeft(fmt4.format(ayValue),8,' '));
	  pafFile_.setKeywordValue("INS.SLIT" + k + ".BEZIER.BY",TextUtils.padLeft(fmt4.format(byValue),8,' '));
	  pafFile_.setKeywordValue("INS.SLIT" + k + ".BEZIER.CY",TextUtils.padLeft(fmt4.format(cyValue),8,' '));
	  pafFile_.setKeywordValue("INS.SLIT" + k + ".BEZIER.YY",TextUtils.padLeft(fmt4.format(yyValue),8,' '));
	}
      }
    }
  }

  /**
   * Appends the X matrix and then the Y matrix to buf_ as quoted PAF lines. Both row loops use
   * xMatrix_.length and the column loop is fixed at four, matching the 4x4 matrices loaded by
   * setXMatrix and setYMatrix.
   */
  public void appendMatrix()
  {
    for (int i = 0; i < xMatrix_.length; i ++)
    {
      for(int j=0; j<4;j++)
      {
	buf_.append("PRO.CCD.MASK.X_" + i + "_" + j + " \"" + xMatrix_[i][j] + "\"\n");
      }
    }
    for (int i = 0; i < xMatrix_.length; i ++)
    {
      for(int j=0; j<4;j++)
      {
	buf_.append("PRO.CCD.MASK.Y_" + i + "_" + j + " \"" + yMatrix_[i][j] + "\"\n");
      }
    }
  }

  /**
   * Set the file name and the decription in the PAF file
   */
  public void setPAFValues()
  {
    // For quadrant 2 the name becomes the date and time followed by -101-2.adm.
    pafFile_.setKeywordValue("PAF.NAME",dateTime_ + "-101-"+quad_+".adm");
    pafFile_.setKeywordValue("PAF.DESC","ADM: Aperture Definition File in mm");
  }
  /**
   * Set the name of the unit in which the PAF file will be
   */
  public void setADFUnit()
  {
    // Marks the output as millimetres; createAdmString calls this only in pixel mode, since in
    // millimetre mode the key already holds this value.
    pafFile_.setKeywordValue("INS.ADF.UNIT","MILLIMETER");
  }
  public String getADFUnit()
  {
    return pafFile_.getValueForKeyword("INS.ADF.UNIT");
  }
  /**
   * Set the id of the mask used
   */
  public void setMaskId()
  {

    // The mask number given to the constructor is stored under the current quadrant's key,
    // INS.MASK<quad>.ID.
    String str = (new Integer(maskNo_)).toString();
    pafFile_.setKeywordValue("INS.MASK" + quad_ + ".ID",str);
  }
  /**
   * Get and set the value of refNo for this CCD
   */
  public void initRefData()
  {
    // Each count is parsed from its key and raises NumberFormatException when the value is not an
    // integer.
    String str = pafFile_.getValueForKeyword("INS.REF.NO");
    refNoVal_ = new Integer(str).intValue();
    str       = pafFile_.getValueForKeyword("INS.ARC.NO");
    arcNoVal_ = new Integer(str).intValue();
    str       = pafFile_.getValueForKeyword("INS.SLIT.NO");
    slitNoVal_ = new Integer(str).intValue();
    // For 10 slits, 2 reference apertures and 1 arc this gives 10 + 2 - 1 = 11.
    rectNoVal_ = slitNoVal_ + refNoVal_ - arcNoVal_;
  }
  /**
   * Set the millimeter value based on the input paf file which is in pixels
   */
  public void setMM(String key, double xx, double yy, double dimXX, double dimYY,int id)
  {
    // Writes the converted centre and size back over the same keys, using key + id, for example
    // INS.REF3.X.
    DecimalFormat fmt = new DecimalFormat("0.000");

    double s0 = xx;
    double t0 = yy;

    double x0  = convX(maskToCCDX_,xMatrix_,s0,t0);
    double y0  = convY(maskToCCDY_,yMatrix_,s0,t0);

    // Measures the width by converting the two edges at x minus and plus half of DIMX while
    // keeping the centre y. For DIMX=4 at x=100 these are 98 and 102, and the width is the
    // absolute difference of their converted values.
    double xhi = convX(maskToCCDX_,xMatrix_,xx - dimXX/2, yy);
    double xlow = convX(maskToCCDX_,xMatrix_,xx + dimXX/2, yy );
    // Measures the height in the same way along y at the centre x.
    double yhi = convY(maskToCCDY_,yMatrix_,xx, yy - dimYY/2);
    double ylow = convY(maskToCCDY_,yMatrix_,xx, yy + dimYY/2);

    double dimXXL = Math.abs(xlow - xhi);
    double dimYYL = Math.abs(ylow - yhi);
    pafFile_.setKeywordValue(key + id + ".X",TextUtils.padLeft(fmt.format(x0),8,' '));
    pafFile_.setKeywordValue(key + id + ".Y",TextUtils.padLeft(fmt.format(y0),8,' '));
    pafFile_.setKeywordValue(key + id + ".DIMX",TextUtils.padLeft(fmt.format(dimXXL),8,' '));
    pafFile_.setKeywordValue(key + id + ".DIMY",TextUtils.padLeft(fmt.format(dimYYL),8,' '));
  }
  /**
   * Set the reference slit definition in the new file
   */
  public void setRefData()
  {
    DecimalFormat fmt = new DecimalFormat("0.000");

    // Visits references 1 to refNoVal_. This count is set only by initRefData, which the
    // constructor calls in pixel mode, so in millimetre mode the count stays 0 and no reference is
    // rewritten.
    for (int k = 1; k <= refNoVal_; k++)
    {
      String x;
      String y;
      String dimX;
      String dimY;

      x    = pafFile_.getValueForKeyword("INS.REF" + k + ".X");
      double xx = (new Double(x)).doubleValue();
      y    = pafFile_.getValueForKeyword("INS.REF" + k + ".Y");
      double yy = (new Double(y)).doubleValue();
      dimX = pafFile_.getValueForKeyword("INS.REF" + k + ".DIMX");
      double dimXX = (new Double(dimX)).doubleValue();
      dimY = pafFile_.getValueForKeyword("INS.REF" + k + ".DIMY");
      double dimYY = (new Double(dimY)).doubleValue();

      if (!alreadyInMilli_)
	setMM("INS.REF",xx,yy,dimXX,dimYY,k);
      else
      {
	pafFile_.setKeywordValue("INS.REF" + k + ".X",TextUtils.padLeft(fmt.format(xx),8,' '));
	pafFile_.setKeywordValue("INS.REF" + k + ".Y",TextUtils.padLeft(fmt.format(yy),8,' '));
	pafFile_.setKeywordValue("INS.REF" + k + ".DIMX",TextUtils.padLeft(fmt.format(dimXX),8,' '));
	pafFile_.setKeywordValue("INS.REF" + k + ".DIMY",TextUtils.padLeft(fmt.format(dimYY),8,' '));
      }
    }
  }
  /**
   * Applies every rewrite to pafFile_ and then renders it, so the order only matters for steps
   * that share keys; reference and slit conversion need the coefficients, matrices and scale that
   * the constructor loaded.
   */
  public String createAdmString()
  {
    System.out.println("TEMP COEFF "+ T_COEFF);
    setPAFValues();
    if (!alreadyInMilli_)
      setADFUnit();
    setMaskId();
    setRefData();
    setSlitData();

    return pafFile_.toFileString();
  }
  public PixelToMM(PafFile pafFile, int maskNo, String dateTime)
  {

    // All changes are made on a new PafFile built from the argument, not on the argument itself.
    pafFile_ = new PafFile(pafFile);
     // Replaces the default temperature coefficient with the one from the instrument, which must
     // be a MaskInstrument or the cast fails.
     T_COEFF  = ((MaskInstrument)InstrumentList.getInstance().getInstrument("VIMOS")).getTempCoeff();
    setQuadrantValue();
    maskNo_  = maskNo;
    dateTime_ = dateTime;
    System.out.println("ADP FILE " + pafFile.getPafName());
    // The unit check selects the mode. Only pixel input loads the coefficients, matrices, scale
    // and counts that setMM, convX and convY rely on.
    if (!getADFUnit().equals("MILLIMETER"))
    {
    setMaskCCDForX();
    setMaskCCDForY();
    setXMatrix();
    setYMatrix();
    setScale();
    initRefData();
    }
    else
      alreadyInMilli_ = true;
  }
  /**
   * Although declared after the constructor, this initializer runs before the constructor body, so
   * the constructor's assignment to true is not overwritten.
   */
  private boolean alreadyInMilli_ = false;
  public static void main(String args[])
  {
    PixelToMM pixel = null;
    PafFile paf;

    try
    {
       // Takes the input PAF path from args[0] and the mask number from args[1]. A missing
       // argument raises ArrayIndexOutOfBoundsException, and a non-integer mask number raises
       // NumberFormatException; neither is caught here.
       paf = new PafFile(args[0]);
       pixel = new PixelToMM(paf, new Integer(args[1]).intValue(),TextUtils.currentISODateTime());
       // Prints the converted file text to standard output.
       System.out.println(pixel.createAdmString());
    }
    catch (IOException ex)
    {
	ex.printStackTrace();
    }
  }
}
