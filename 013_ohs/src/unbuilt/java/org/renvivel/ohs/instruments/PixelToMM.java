/*
 * Rewrites an aperture definition file from CCD pixel coordinates into millimetres on the mask, or
 * only reformats it when INS.ADF.UNIT already says MILLIMETER. For pixel files the constructor
 * reads the quadrant, the linear mask-to-CCD coefficients, the two 4x4 polynomial matrices and a
 * temperature scale into fields. convX and convY combine those three parts for any point.
 * createAdmString drives the output: it sets header keywords, converts each reference aperture and
 * each slit through setMM, rebuilds curved slits from mapped Bezier control points, and returns
 * the file text. Every read and write goes through the one PafFile in pafFile_, so keywords are
 * overwritten in place.
 */
package org.renvivel.ohs.instruments;

import java.io.IOException;
import java.text.DecimalFormat;

import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.TextUtils;

public class PixelToMM {
	/**
	 * Working file that every setter reads from and writes to, built from the file passed to the
	 * constructor.
	 */
	private PafFile pafFile_;

	/**
	 * Linear X terms in the order X0, XX, XY: a constant, the factor on x and the factor on y.
	 */
	private double[] maskToCCDX_ = new double[3];

	/**
	 * Linear Y terms in the order Y0, YY, YX: a constant, the factor on y and the factor on x,
	 * matching how convY uses them.
	 */
	private double[] maskToCCDY_ = new double[3];

	/**
	 * Filled by getMatrix; when the file is already in millimetres both matrices stay all zero.
	 */
	private double[][] yMatrix_ = new double[4][4];

	/**
	 * Row i holds the y^i terms and column j the x^j terms, as convToMM reads them.
	 */
	private double[][] xMatrix_ = new double[4][4];

	/**
	 * Collects the text written by appendMatrix.
	 */
	private StringBuffer buf_ = new StringBuffer();

    /**
     * Default temperature coefficient; the constructor replaces it with the instrument's value
     * before setScale uses it.
     */
    private double T_COEFF = 0.00002;

	/**
	 * Factor applied to every converted coordinate, 1 + T_COEFF * (focus temperature - reference
	 * temperature); it stays 0 when no conversion is set up.
	 */
	private double scale_;

	private int quad_;

	private int maskNo_;
    
    private int refNoVal_;
    
    private int arcNoVal_;
    
    private int slitNoVal_;
    
    private int rectNoVal_;    
    
    private String dateTime_;
    
    /**
     * Set by the constructor when INS.ADF.UNIT is MILLIMETER; the output methods then reformat the
     * values they read instead of converting them.
     */
    private boolean alreadyInMilli_ = false;

	// sum of matrix[i][j] * y^i * x^j
	double convToMM(double[][] matrix, double x, double y) {
		// Both loops run to matrix.length, so the matrix must be square, and yPower always equals
		// i. Example: with only matrix[1][2] = 0.5, x = 2 and y = 3 the sum is 0.5 * 3 * 4 = 6.
		// Math.pow(0, 0) is 1, so matrix[0][0] still counts at the origin.
		double totalValue = 0;
		double element = 0;
		int yPower = 0;
		for (int i = 0; i < matrix.length; i++) {
			for (int j = 0; j < matrix.length; j++) {
				element = matrix[i][j] * Math.pow(y, yPower) * Math.pow(x, j);
				totalValue = totalValue + element;
			}
			yPower++;
		}

		return totalValue;
	}

	/**
	 * Here Y0[1] multiplies y and Y0[2] multiplies x, the reverse roles of convX; the linear part
	 * plus the polynomial is multiplied by scale_. Example: Y0 = {1, 2, 0}, zero matrix, scale_ 1
	 * and y = 3 give 7.
	 */
	public double convY(double[] Y0, double[][] matrix, double x, double y) {
		double linearTransform = Y0[0] + (Y0[1] * y) + (Y0[2] * x);
		return (linearTransform + convToMM(matrix, x, y)) * scale_;
	}

	/**
	 * X0[1] multiplies x and X0[2] multiplies y; the sum is multiplied by scale_, so while scale_
	 * is still 0 every result is 0.
	 */
	public double convX(double[] X0, double[][] matrix, double x, double y) {
		double linearTransform = X0[0] + (X0[1] * x) + (X0[2] * y);
		return (linearTransform + convToMM(matrix, x, y)) * scale_;
	}

	/**
	 * Wraps s in double quotes and ends it with a newline, so abc becomes "abc" followed by a line
	 * break.
	 */
	private String quoteStringNewLine(String s) {
		return new StringBuffer().append("\"").append(s).append("\"\n")
				.toString();
	}

	/**
	 * Fills the matrix in one pass over the identifiers in file order. It looks only for the next
	 * expected key, identifier + row + "_" + column such as PRO.CCD.MASK.X_0_0. Keys must
	 * therefore appear row by row with columns 0 to 3 in order, and a key seen too early is
	 * skipped for good. After four matches the row advances; that width is fixed and does not
	 * depend on matrixHeight. Cells never matched stay 0, and a value that is not a number throws
	 * NumberFormatException.
	 */
	public double[][] getMatrix(PafFile f, int matrixWidth, int matrixHeight,
			String identifier) {
		PafData[] idList = f.getIdentifierList();
		double[][] matrix = new double[matrixWidth][matrixHeight];
		int index = 0;
		int k = 0;
		int j = 0;
		for (int i = 0; i < idList.length; i++) {
			if (idList[i].getIdentifier().equals(
					new StringBuffer().append(identifier).append(index).append(
							"_").append(j).toString())) {
				matrix[k][j] = new Double(idList[i].getValue()).doubleValue();
				j++;
			}
			if (j == 4) {
				index++;
				k++;
				j = 0;
			}
		}
		return matrix;
	}

	public void setYMatrix() {
		yMatrix_ = getMatrix(pafFile_, 4, 4, "PRO.CCD.MASK.Y_");
	}

	public void setXMatrix() {
		xMatrix_ = getMatrix(pafFile_, 4, 4, "PRO.CCD.MASK.X_");
	}

	public void setMaskCCDForX() {
		maskToCCDX_[0] = new Double(pafFile_
				.getValueForKeyword("PRO.CCD.MASK.X0")).doubleValue();
		maskToCCDX_[1] = new Double(pafFile_
				.getValueForKeyword("PRO.CCD.MASK.XX")).doubleValue();
		maskToCCDX_[2] = new Double(pafFile_
				.getValueForKeyword("PRO.CCD.MASK.XY")).doubleValue();
	}

	public void setMaskCCDForY() {
		maskToCCDY_[0] = new Double(pafFile_
				.getValueForKeyword("PRO.CCD.MASK.Y0")).doubleValue();
		maskToCCDY_[1] = new Double(pafFile_
				.getValueForKeyword("PRO.CCD.MASK.YY")).doubleValue();
		maskToCCDY_[2] = new Double(pafFile_
				.getValueForKeyword("PRO.CCD.MASK.YX")).doubleValue();
	}

	public void setQuadrantValue() {
		quad_ = new Integer(pafFile_.getValueForKeyword("OCS.CON.QUAD"))
				.intValue();
	}


	/**
	 * Needs quad_ set first, because the focus temperature key is INS.FOCU<quad>.TEMP. The
	 * reference temperature is 0 when PRO.CCD.MASK.TEMP is absent. Example: T_COEFF 0.00002, focus
	 * 15 and reference 5 give 1 + 0.00002 * 10 = 1.0002.
	 */
	public void setScale() {
		double tRef = 0;
		double focusTemp = new Double(pafFile_.getValueForKeyword(new StringBuffer()
				.append("INS.FOCU").append(quad_).append(".TEMP").toString()))
				.doubleValue();
		if (pafFile_.keyExists("PRO.CCD.MASK.TEMP")) {
			tRef = new Double(pafFile_.getValueForKeyword("PRO.CCD.MASK.TEMP"))
					.doubleValue();
		}
		scale_ = 1 + (T_COEFF * (focusTemp - tRef));
	}

	public double getScale() {
		return scale_;
	}

	/**
	 * Walks slits 1 to INS.SLIT.NO. For pixel files the centre and size go through setMM;
	 * otherwise they are rewritten with three decimals. CURVE slits also carry Bezier
	 * coefficients, which are written with five decimals.
	 */
	public void setSlitData() {
		DecimalFormat dformat = new DecimalFormat("0.000");
		DecimalFormat dcformat = new DecimalFormat("0.00000");
		String keyNoValues = pafFile_.getValueForKeyword("INS.SLIT.NO");
		int numKeyValues = new Integer(keyNoValues).intValue();
		for (int i = 1; i <= numKeyValues; i++) {
			String type = pafFile_.getValueForKeyword(new StringBuffer().append("INS.SLIT")
					.append(i).append(".TYPE").toString());
			String val = pafFile_.getValueForKeyword(new StringBuffer().append("INS.SLIT")
					.append(i).append(".X").toString());
			double xVal = new Double(val).doubleValue();
			val = pafFile_.getValueForKeyword(new StringBuffer().append("INS.SLIT").append(i)
					.append(".Y").toString());
			double yVal = new Double(val).doubleValue();
			val = pafFile_.getValueForKeyword(new StringBuffer().append("INS.SLIT").append(i)
					.append(".DIMX").toString());
			double dimXVal = new Double(val).doubleValue();
			val = pafFile_.getValueForKeyword(new StringBuffer().append("INS.SLIT").append(i)
					.append(".DIMY").toString());
			double dimYVal = new Double(val).doubleValue();

			if (alreadyInMilli_ == false) {
				setMM("INS.SLIT", xVal, yVal, dimXVal, dimYVal, i);
			} else {
				pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
						.append(".X").toString(), TextUtils.padLeft(dformat
						.format(xVal), 8, ' '));
				pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
						.append(".Y").toString(), TextUtils.padLeft(dformat
						.format(yVal), 8, ' '));
				pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
						.append(".DIMX").toString(), TextUtils.padLeft(dformat.format(dimXVal), 8,
						' '));
				pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
						.append(".DIMY").toString(), TextUtils.padLeft(dformat.format(dimYVal), 8,
						' '));
			}
			// For a curved slit the polynomial coefficients (a, b, c and the start XX/YY) become
			// four control points. Each point is mapped, and the coefficients are rebuilt from the
			// mapped points.
			if (type.equals("CURVE")) {
				val = pafFile_.getValueForKeyword(new StringBuffer().append("INS.SLIT").append(i)
						.append(".BEZIER.DY").toString());
				double bezierDimYVal = new Double(val).doubleValue();
				val = pafFile_.getValueForKeyword(new StringBuffer().append("INS.SLIT").append(i)
						.append(".BEZIER.AX").toString());
				double bezierAxVal = new Double(val).doubleValue();
				val = pafFile_.getValueForKeyword(new StringBuffer().append("INS.SLIT").append(i)
						.append(".BEZIER.BX").toString());
				double bezierBxVal = new Double(val).doubleValue();
				val = pafFile_.getValueForKeyword(new StringBuffer().append("INS.SLIT").append(i)
						.append(".BEZIER.CX").toString());
				double bezierCxVal = new Double(val).doubleValue();
				val = pafFile_.getValueForKeyword(new StringBuffer().append("INS.SLIT").append(i)
						.append(".BEZIER.XX").toString());
				double bezierX0Val = new Double(val).doubleValue();
				val = pafFile_.getValueForKeyword(new StringBuffer().append("INS.SLIT").append(i)
						.append(".BEZIER.AY").toString());
				double bezierAyVal = new Double(val).doubleValue();
				val = pafFile_.getValueForKeyword(new StringBuffer().append("INS.SLIT").append(i)
						.append(".BEZIER.BY").toString());
				double bezierByVal = new Double(val).doubleValue();
				val = pafFile_.getValueForKeyword(new StringBuffer().append("INS.SLIT").append(i)
						.append(".BEZIER.CY").toString());
				double bezierCyVal = new Double(val).doubleValue();
				val = pafFile_.getValueForKeyword(new StringBuffer().append("INS.SLIT").append(i)
						.append(".BEZIER.YY").toString());
				double bezierY0Val = new Double(val).doubleValue();
				// control points of the Bezier curve from its polynomial coefficients
				double X0 = bezierX0Val;
				// P1 = P0 + c/3, P2 = P1 + (c + b)/3 and P3 = P0 + c + b + a. Example: c = 3, b =
				// 0, a = 0 and start 0 give 0, 1, 2, 3 along x.
				double X1 = X0 + bezierCxVal / 3;
				double X2 = X1 + (bezierCxVal + bezierBxVal) / 3;
				double X3 = X0 + bezierCxVal + bezierBxVal + bezierAxVal;
				double Y0 = bezierY0Val;
				double Y1 = Y0 + bezierCyVal / 3;
				double Y2 = Y1 + (bezierCyVal + bezierByVal) / 3;
				double Y3 = Y0 + bezierCyVal + bezierByVal + bezierAyVal;
				// Mapping the control points reproduces the mapped curve exactly for the linear
				// terms. With polynomial terms, only the two end points, which lie on the curve,
				// are sure to match.
				double mmX0 = convX(maskToCCDX_, xMatrix_, X0, Y0);
				double mmY0 = convY(maskToCCDY_, yMatrix_, X0, Y0);
				double mmX1 = convX(maskToCCDX_, xMatrix_, X1, Y1);
				double mmY1 = convY(maskToCCDY_, yMatrix_, X1, Y1);
				double mmX2 = convX(maskToCCDX_, xMatrix_, X2, Y2);
				double mmY2 = convY(maskToCCDY_, yMatrix_, X2, Y2);
				double mmX3 = convX(maskToCCDX_, xMatrix_, X3, Y3);
				double mmY3 = convY(maskToCCDY_, yMatrix_, X3, Y3);
				// The curve's height is measured at its start point as the mm distance between Y0
				// - DY/2 and Y0 + DY/2. It is taken as an absolute value, so a flipped axis still
				// gives a positive size.
				double mmBezierDimYVal = Math.abs(convY(maskToCCDY_, yMatrix_, X0, Y0
						+ (bezierDimYVal / 2))
						- convY(maskToCCDY_, yMatrix_, X0, Y0 - (bezierDimYVal / 2)));
				double mmBezierX0Val = mmX0;
				// Inverse of the control point step: c = 3(P1 - P0), b = 3(P2 - P1) - c and a = P3
				// - P0 - c - b. With the 0, 1, 2, 3 example this returns c = 3, b = 0, a = 0.
				double mmBezierCxVal = 3 * (mmX1 - mmX0);
				double mmBezierBxVal = 3 * (mmX2 - mmX1) - mmBezierCxVal;
				double mmBezierAxVal = mmX3 - mmX0 - mmBezierCxVal - mmBezierBxVal;
				double mmBezierY0Val = mmY0;
				double mmBezierCyVal = 3 * (mmY1 - mmY0);
				double mmBezierByVal = 3 * (mmY2 - mmY1) - mmBezierCyVal;
				double mmBezierAyVal = mmY3 - mmY0 - mmBezierCyVal - mmBezierByVal;
				// Both branches write five decimals; the millimetre branch writes back the values
				// it read.
				if (alreadyInMilli_ == false) {
					pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
							.append(".BEZIER.DY").toString(), TextUtils.padLeft(dcformat
							.format(mmBezierDimYVal), 8, ' '));
					pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
							.append(".BEZIER.AX").toString(), TextUtils.padLeft(dcformat
							.format(mmBezierAxVal), 8, ' '));
					pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
							.append(".BEZIER.BX").toString(), TextUtils.padLeft(dcformat
							.format(mmBezierBxVal), 8, ' '));
					pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
							.append(".BEZIER.CX").toString(), TextUtils.padLeft(dcformat
							.format(mmBezierCxVal), 8, ' '));
					pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
							.append(".BEZIER.XX").toString(), TextUtils.padLeft(dcformat.format(mmBezierX0Val), 8,
							' '));
					pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
							.append(".BEZIER.AY").toString(), TextUtils.padLeft(dcformat
							.format(mmBezierAyVal), 8, ' '));
					pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
							.append(".BEZIER.BY").toString(), TextUtils.padLeft(dcformat
							.format(mmBezierByVal), 8, ' '));
					pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
							.append(".BEZIER.CY").toString(), TextUtils.padLeft(dcformat
							.format(mmBezierCyVal), 8, ' '));
					pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
							.append(".BEZIER.YY").toString(), TextUtils.padLeft(dcformat.format(mmBezierY0Val), 8,
							' '));
					
				} else {
					pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
							.append(".BEZIER.DY").toString(), TextUtils.padLeft(dcformat
							.format(bezierDimYVal), 8, ' '));
					pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
							.append(".BEZIER.AX").toString(), TextUtils.padLeft(dcformat.format(bezierAxVal),
							8, ' '));
					pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
							.append(".BEZIER.BX").toString(), TextUtils.padLeft(dcformat.format(bezierBxVal),
							8, ' '));
					pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
							.append(".BEZIER.CX").toString(), TextUtils.padLeft(dcformat.format(bezierCxVal),
							8, ' '));
					pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
							.append(".BEZIER.XX").toString(), TextUtils.padLeft(dcformat.format(bezierX0Val),
							8, ' '));
					pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
							.append(".BEZIER.AY").toString(), TextUtils.padLeft(dcformat.format(bezierAyVal),
							8, ' '));
					pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
							.append(".BEZIER.BY").toString(), TextUtils.padLeft(dcformat.format(bezierByVal),
							8, ' '));
					pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
							.append(".BEZIER.CY").toString(), TextUtils.padLeft(dcformat.format(bezierCyVal),
							8, ' '));
					pafFile_.setKeywordValue(new StringBuffer().append("INS.SLIT").append(i)
							.append(".BEZIER.YY").toString(), TextUtils.padLeft(dcformat.format(bezierY0Val),
							8, ' '));
				}
			}
		}
	}

	/**
	 * Appends one line per cell, X matrix first and then Y, as key, space and quoted value, e.g.
	 * PRO.CCD.MASK.X_0_1 "2.5". The column count is fixed at 4, and both row loops use
	 * xMatrix_.length.
	 */
	public void appendMatrix() {
		for (int i = 0; i < xMatrix_.length; i++) {
			for (int j = 0; j < 4; j++) {
				buf_.append(new StringBuffer().append("PRO.CCD.MASK.X_").append(i).append("_")
								.append(j).append(" \"").append(
										xMatrix_[i][j])	.append("\"\n").toString());
			}
		}

		for (int i = 0; i < xMatrix_.length; i++) {
			for (int j = 0; j < 4; j++) {
				buf_.append(new StringBuffer().append("PRO.CCD.MASK.Y_").append(i).append("_").append(j)
								.append(" \"").append(yMatrix_[i][j]).append("\"\n").toString());
			}
		}
	}

	/**
	 * PAF.NAME is built from dateTime, -101-, the quadrant and .adm; with quadrant 3 it ends in
	 * -101-3.adm.
	 */
	public void setPAFValues() {
		pafFile_.setKeywordValue("PAF.NAME", new StringBuffer().append(
					dateTime_).append("-").append(101).append(
					"-").append(quad_).append(".adm").toString());
		pafFile_.setKeywordValue("PAF.DESC",
				"ADM: Aperture Definition File in mm");
	}
    /**
     * Marks the output as millimetres; createAdmString calls it only when converting, because a
     * millimetre file already holds this value.
     */
    public void setADFUnit() {
        pafFile_.setKeywordValue("INS.ADF.UNIT","MILLIMETER");
    }
    
    /**
     * The constructor reads this to choose between converting and reformatting.
     */
    public String getADFUnit() {
        return  pafFile_.getValueForKeyword("INS.ADF.UNIT");
    }
    
    /**
     * Writes maskNo_ as decimal text under INS.MASK<quad>.ID, so quad_ must already be set.
     */
    public void setMaskId() {
        String maskNumStr = new Integer(maskNo_).toString();
        pafFile_.setKeywordValue(new StringBuffer().append(
                            "INS.MASK").append(quad_)
                            .append(".ID").toString(), maskNumStr);    
    }
    
    /**
     * Reads the three counts as integers; rectNoVal_ is slits plus references minus arcs, e.g. 10
     * + 3 - 2 = 11. refNoVal_ drives the loop in setRefData.
     */
    public void initRefData() {
        String val = pafFile_
                .getValueForKeyword("INS.REF.NO");
        refNoVal_ = new Integer(val).intValue();
        val = pafFile_
        .getValueForKeyword("INS.ARC.NO");
        arcNoVal_ = new Integer(val).intValue();
        val = pafFile_
        .getValueForKeyword("INS.SLIT.NO");
        slitNoVal_ = new Integer(val).intValue();
        rectNoVal_ = slitNoVal_ + refNoVal_ - arcNoVal_;
    }
    
    
    /**
     * Converts one aperture at (xVal, yVal) and writes keyword + index + .X, .Y, .DIMX and .DIMY
     * with three decimals. Sizes are not simply scaled: each is the absolute mm distance between
     * the two edges, x ± dimX/2 at the same y and y ± dimY/2 at the same x, so rotation and
     * distortion at that spot are included. Example with X0 = {0, 1, 0}, zero matrix and scale_ 1:
     * x 10 and dimX 4 map the edges to 8 and 12, which gives 4.
     */
    public void setMM(String keyword,double xVal,double yVal,double dimXVal,double dimYVal,int index) {
        DecimalFormat dformat = new DecimalFormat("0.000");  
		double mmXVal = convX( maskToCCDX_,xMatrix_,xVal,yVal);
		double mmYVal = convY(maskToCCDY_, yMatrix_, xVal, yVal);
		double mmXVal1 = convX(maskToCCDX_, xMatrix_, xVal - dimXVal / 2, yVal);
		double mmXVal2 = convX(maskToCCDX_, xMatrix_, xVal + dimXVal / 2, yVal);

		double mmYVal1 = convY(maskToCCDY_, yMatrix_, xVal, yVal - dimYVal / 2);
		double mmYVal2 = convY(maskToCCDY_, yMatrix_, xVal, yVal + dimYVal / 2);

		double mmDimXVal = Math.abs(mmXVal2 - mmXVal1);
		double mmDimYVal = Math.abs(mmYVal2 - mmYVal1);	
        pafFile_.setKeywordValue(new StringBuffer().append(keyword).append(
                index).append(".X").toString(), TextUtils.padLeft(dformat
                .format(mmXVal), 8, ' '));
        pafFile_.setKeywordValue(new StringBuffer().append(keyword).append(
                index).append(".Y").toString(), TextUtils.padLeft(dformat
                .format(mmYVal), 8, ' '));
        pafFile_.setKeywordValue(new StringBuffer().append(keyword).append(
                index).append(".DIMX").toString(), TextUtils.padLeft(dformat
                .format(mmDimXVal), 8, ' '));
        pafFile_.setKeywordValue(new StringBuffer().append(keyword).append(
                index).append(".DIMY").toString(), TextUtils.padLeft(dformat
                .format(mmDimYVal), 8, ' '));	
    }
	/**
	 * The count is refNoVal_, which initRefData sets; while it is 0, no reference is rewritten.
	 */
	public void setRefData() {
        DecimalFormat dformat = new DecimalFormat("0.000");  
		for (int n = 1; n <= refNoVal_; n++) {
			String val = pafFile_.getValueForKeyword(new StringBuffer().append(
					"INS.REF").append(n).append(".X").toString());
			double xVal = new Double(val).doubleValue();
			val = pafFile_.getValueForKeyword(new StringBuffer().append(
					"INS.REF").append(n).append(".Y").toString());
			double yVal = new Double(val).doubleValue();
			val = pafFile_.getValueForKeyword(new StringBuffer().append(
					"INS.REF").append(n).append(".DIMX").toString());
			double dimXVal = new Double(val).doubleValue();
			val = pafFile_.getValueForKeyword(new StringBuffer().append(
					"INS.REF").append(n).append(".DIMY").toString());
			double dimYVal = new Double(val).doubleValue();
            if (alreadyInMilli_ == false) {
    			setMM("INS.REF",xVal,yVal,dimXVal,dimYVal,n);
            } else {
                pafFile_.setKeywordValue(new StringBuffer().append(
                        "INS.REF").append(n).append(".X").toString(), TextUtils.padLeft(dformat
                        .format(xVal), 8, ' '));
                pafFile_.setKeywordValue(new StringBuffer().append(
                        "INS.REF").append(n).append(".Y").toString(), TextUtils.padLeft(dformat
                        .format(yVal), 8, ' '));
                pafFile_.setKeywordValue(new StringBuffer().append(
                        "INS.REF").append(n).append(".DIMX").toString(), TextUtils.padLeft(dformat
                        .format(dimXVal), 8, ' '));
                pafFile_.setKeywordValue(new StringBuffer().append(
                        "INS.REF").append(n).append(".DIMY").toString(), TextUtils.padLeft(dformat
                        .format(dimYVal), 8, ' '));    
            }
		}
	}
    
	/**
	 * Relies on the setup done in the constructor. The steps run in this order: header keywords,
	 * unit, mask id, references, then slits. Each step writes into pafFile_, and the final text
	 * comes from toFileString.
	 */
	public String createAdmString() {
        System.out.println("TEMP COEFF "+T_COEFF);
		setPAFValues();
        if (alreadyInMilli_ == false) {
            setADFUnit();    
        }
		setMaskId();
		setRefData();
		setSlitData();
		return pafFile_.toFileString();
	}

	/**
	 * Works on a PafFile built from f rather than on f itself. T_COEFF is taken from the VIMOS
	 * entry of InstrumentList, and the quadrant is read next, because setScale needs both. The
	 * unit check then decides between loading every conversion input and setting alreadyInMilli_.
	 */
	public PixelToMM(PafFile f, int maskNo,String dateTime) {
        pafFile_ = new PafFile(f);
		MaskInstrument inst = (MaskInstrument) InstrumentList.getInstance().getInstrument("VIMOS");
		T_COEFF = inst.getTempCoeff();        
		setQuadrantValue();
        maskNo_ = maskNo;
        dateTime_ = dateTime;
        System.out.println("ADP FILE "+f.getPafName());

        if(!getADFUnit().equals("MILLIMETER")) {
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

    public void covertPafHeader() {
        
    }
    
	/**
	 * Expects the PAF path in args[0] and the mask number in args[1], names the output with the
	 * current ISO date-time and prints the result. An IOException is printed, while a missing or
	 * non-numeric argument throws.
	 */
	public static void main(String[] args) {
		PafData[] idList = null;
		try {
			PafFile f = new PafFile(args[0]);
			PixelToMM pix = new PixelToMM(f,new Integer(args[1]).intValue(),TextUtils.currentISODateTime());
			System.out.println(pix.createAdmString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
