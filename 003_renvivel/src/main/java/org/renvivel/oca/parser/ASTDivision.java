package org.renvivel.oca.parser;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

/**
 * Division operation node.
 * Supports BigDecimal/BigDecimal, BigDecimal/BigInteger, BigInteger/BigDecimal
 * and BigInteger/BigInteger.
 * <br />Divisions involving a float operand are rounded (half up) to a scale
 * chosen so that about 20 significant places are retained. An exact
 * BigDecimal division would fail for non-terminating decimal expansions
 * such as 1/3.
 * BigInteger/BigInteger division results in an BigInteger result.
 */
public class ASTDivision extends SimpleNode {
  /**
   * Constructor.
   * @param id node identifier.
   */
  public ASTDivision(int id) {
    super(id);
  }

  /**
   * Constructor.
   * @param p the parser generating this node.
   * @param id node identifier.
   */
  public ASTDivision(OcaParser p, int id) {
    super(p, id);
  }

  /* (non-Javadoc)
   * @see org.renvivel.oca.parser.SimpleNode#jjtAccept(org.renvivel.oca.parser.OcaParserVisitor, java.lang.Object)
   */
  public Object jjtAccept(OcaParserVisitor visitor, Object data)
      throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  /**
   * @see org.renvivel.oca.parser.SimpleNode#precedence
   */
  public int precedence() {
    return 50;
  }

  /**
   * Logger for this class.
   */
  static Logger logger = Logger.getLogger(ASTDivision.class);
  /**
   * The fixed precision maintained for division results of float values.
   */
  private static int FITS_PRECISION = 20;

  /**
   * Calculate the exponent of a float number.
   * @return the exponent for the number determined as if the mantissa would
   * present only one digit to the left of the decimal point.
   */
  private int exponent(BigDecimal number) {
    // Number of characters of the unscaled value, including a leading '-'
    //  for negative numbers.
    int exponent = number.unscaledValue().toString().length();
    // Example: 123.45 has unscaled value 12345 (5 characters) and scale 2, giving 5 - 1 - 2 = 2,
    // i.e. 1.2345E2. -0.05 has '-5' (2 characters) and scale 2, giving 2 - 2 - 2 = -2.
    if (number.signum() < 0) {
      // This is a negative number, there is a leading '-' character.
      exponent -= 2;
    }
    else {
      // One digit of the mantissa in in the integer part of the
      //  decimal representation.
      exponent--;
    }
    // Adjust by the scale to get the decimal exponent.
    exponent -= number.scale();
    return exponent;
  }

  /**
   * Calculate the scale of a result with a fixed global precision.
   * @return the scale to be used for the division result. Never smaller 0.
   */
  private int divisionScale(BigDecimal leftOperand, BigDecimal rightOperand) {
    // The number of fraction digits that leaves about FITS_PRECISION significant digits in the
    // quotient. For example, 1 / 3.0 gives 0 - 0 + 20 = 20 places, 0.33333333333333333333, and
    // 1000 / 0.001 gives -3 - 3 + 20 = 14.
    int scale = exponent(rightOperand) - exponent(leftOperand) + FITS_PRECISION;
    // Negative only when the integer part of the quotient already has more than FITS_PRECISION
    // digits. Scale 0 then keeps all of them and no fraction.
    if (scale < 0) {
      // There is no need to calculate something in front of the
      //  decimal point.
      scale = 0;
    }
    return scale;
  }

  /**
   * Failure version.
   * Everybody ends up here who does not knoe what to do.
   * @throws InterpretationException signalling operation failure.
   */
  Object divide(Object leftOperand, Object rightOperand)
  throws InterpretationException {
    String message =
      getNodeLocationString()
      + "Operator '/' may not be used for \""
      + TypedHeaderCard.findFITSTypeString(leftOperand)
      + " / "
      + TypedHeaderCard.findFITSTypeString(rightOperand)
      + "\".";
      logger.error(message);
      throw new InterpretationException(message);
  }

  /**
   * Division with left operand undefined.
   */
  UndefinedFITSValue divide(UndefinedFITSValue leftOperand, Object rightOperand) {
    String message =
      getNodeLocationString()
      + "Operator '/' used with undefined operand: \""
      + TypedHeaderCard.findFITSTypeString(leftOperand)
      + " / "
      + TypedHeaderCard.findFITSTypeString(rightOperand)
      + "\".";
    logger.warn(message);
    // An undefined operand propagates with a warning instead of an error.
    return new UndefinedFITSValue();
  }

  /**
   * Division with right operand undefined.
   */
  UndefinedFITSValue divide(Object leftOperand, UndefinedFITSValue rightOperand) {
    String message =
      getNodeLocationString()
      + "Operator '/' used with undefined operand: \""
      + TypedHeaderCard.findFITSTypeString(leftOperand)
      + " / "
      + TypedHeaderCard.findFITSTypeString(rightOperand)
      + "\".";
    logger.warn(message);
    return new UndefinedFITSValue();
  }

  /**
   * Float division.
   */
  BigDecimal divide(BigDecimal leftOperand, BigDecimal rightOperand) {
    // A zero divisor throws ArithmeticException. With an explicit scale, a non-terminating
    // quotient such as 1/3 is rounded half up instead of failing.
    return leftOperand.divide(
        rightOperand, divisionScale(leftOperand, rightOperand),
        BigDecimal.ROUND_HALF_UP);
  }

  /**
   * Float by integer division.
   */
  BigDecimal divide(BigDecimal leftOperand, BigInteger rightOperand) {
    logger.warn(
        getNodeLocationString()
        + "Performing '"
        + TypedHeaderCard.findFITSTypeString(leftOperand)
        + " / "
        + TypedHeaderCard.findFITSTypeString(rightOperand)
        + "'.");
    // The integer is promoted exactly with scale 0 before the result scale is computed from it.
    BigDecimal promotedRightOperand = new BigDecimal(rightOperand);
    return leftOperand.divide(
        promotedRightOperand, divisionScale(leftOperand, promotedRightOperand),
        BigDecimal.ROUND_HALF_UP);
  }

  /**
   * Integer by float division.
   */
  BigDecimal divide(BigInteger leftOperand, BigDecimal rightOperand) {
    logger.warn(
        getNodeLocationString()
        + "Performing '"
        + TypedHeaderCard.findFITSTypeString(leftOperand)
        + " / "
        + TypedHeaderCard.findFITSTypeString(rightOperand)
        + "'.");
    BigDecimal promotedLeftOperand = new BigDecimal(leftOperand);
    return promotedLeftOperand.divide(
        rightOperand, divisionScale(promotedLeftOperand, rightOperand),
        BigDecimal.ROUND_HALF_UP);
  }

  /**
   * Integer division.
   */
  BigInteger divide(BigInteger leftOperand, BigInteger rightOperand) {
    // Truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3. A zero divisor throws
    // ArithmeticException.
    return leftOperand.divide(rightOperand);
  }

  /**
   * @throws InterpretationException signalling operation failure.
   * @see org.renvivel.oca.parser.SimpleNode#interpret
   */
  public void interpret(OCAState state)
  throws InterpretationException{
    logger.trace("interpret() called.");
    jjtGetChild(0).interpret(state);
    jjtGetChild(1).interpret(state);
    // top is decremented before the right side reads the stack, so stack[top] is the dividend and
    // stack[top + 1] the divisor. The quotient overwrites the dividend's slot.
    state.stack[--state.top]
      = dispatch(
          getClass(),
          "divide",
          new Object[] {state.stack[state.top], state.stack[state.top + 1]});
  }
}
