/*
 * Evaluates a binary '+' node of the OCA interpreter. interpret runs both children, which leave
 * their results on the shared OCAState stack, then passes the two top entries to dispatch under
 * the name "add" and writes the result back in their place. The add overloads cover numeric,
 * string and undefined operands: integer pairs stay BigInteger, a float operand makes the result
 * BigDecimal, and a String on either side turns the other operand into text via toString. Pairs
 * that no specific overload covers fall to the Object version, which logs and throws.
 */
package org.renvivel.oca.parser;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

/**
 * Addition operation node.
 */
public class ASTAddition extends SimpleNode {
  /**
   * Constructor.
   * @param id node identifier.
   */
  public ASTAddition(int id) {
    super(id);
  }

  /**
   * Constructor.
   * @param p the parser generating this node.
   * @param id node identifier.
   */
  public ASTAddition(OcaParser p, int id) {
    super(p, id);
  }

  /* (non-Javadoc)
   * @see org.renvivel.oca.parser.SimpleNode#jjtAccept(org.renvivel.oca.parser.OcaParserVisitor, java.lang.Object)
   */
  public Object jjtAccept(OcaParserVisitor visitor, Object data)
      throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  public int precedence() {
    // Returns 40, which is below division's 50 and above between's 30.
    return 40;
  }

  /**
   * Logger for this class.
   */
  static Logger logger = Logger.getLogger(ASTAddition.class);

  /**
   * Failure version.
   * Everybody ends up here who does not knoe what to do.
   * @throws InterpretationException signalling operation failure.
   */
  Object add(Object leftOperand, Object rightOperand)
  throws InterpretationException {
    // Reached for a pair without a more specific overload, such as BOOLEAN + BOOLEAN; the message
    // names both FITS types.
    String message =
        getNodeLocationString()
        + "Operator '+' may not be used for \""
        + TypedHeaderCard.findFITSTypeString(leftOperand)
        + " + "
        + TypedHeaderCard.findFITSTypeString(rightOperand)
        + "\".";
      logger.error(message);
      throw new InterpretationException(message);
  }

  /**
   * Addition with left operand undefined.
   */
  UndefinedFITSValue add(UndefinedFITSValue leftOperand, Object rightOperand) {
    String message =
      getNodeLocationString()
      + "Operator '+' used with undefined operand: \""
      + TypedHeaderCard.findFITSTypeString(leftOperand)
      + " + "
      + TypedHeaderCard.findFITSTypeString(rightOperand)
      + "\".";
    // An undefined operand only gets a warning, not an error; the result is a new undefined value,
    // so operators further up see undefined again.
    logger.warn(message);
    return new UndefinedFITSValue();
  }

  /**
   * Addition with right operand undefined.
   */
  UndefinedFITSValue add(Object leftOperand, UndefinedFITSValue rightOperand) {
    String message =
      getNodeLocationString()
      + "Operator '+' used with undefined operand: \""
      + TypedHeaderCard.findFITSTypeString(leftOperand)
      + " + "
      + TypedHeaderCard.findFITSTypeString(rightOperand)
      + "\".";
    logger.warn(message);
    return new UndefinedFITSValue();
  }

  /**
   * Float addition.
   */
  BigDecimal add(BigDecimal leftOperand, BigDecimal rightOperand) {
    // Sums exactly, with no rounding.
    return leftOperand.add(rightOperand);
  }

  /**
   * Float and integer addition.
   */
  BigDecimal add(BigDecimal leftOperand, BigInteger rightOperand) {
    logger.warn(
        getNodeLocationString()
        + "Performing '"
        + TypedHeaderCard.findFITSTypeString(leftOperand)
        + " + "
        + TypedHeaderCard.findFITSTypeString(rightOperand)
        + "'.");
      // The integer is promoted to BigDecimal before adding, so 0.5 + 2 gives 2.5.
      return leftOperand.add(new BigDecimal(rightOperand));
  }

  /**
   * Integer and float addition.
   */
  BigDecimal add(BigInteger leftOperand, BigDecimal rightOperand) {
    logger.warn(
        getNodeLocationString()
        + "Performing '"
        + TypedHeaderCard.findFITSTypeString(leftOperand)
        + " + "
        + TypedHeaderCard.findFITSTypeString(rightOperand)
        + "'.");
      // Same promotion as above, with the integer on the left: 2 + 0.5 gives 2.5.
      return new BigDecimal(leftOperand).add(rightOperand);
  }

  /**
   * Integer addition.
   */
  BigInteger add(BigInteger leftOperand, BigInteger rightOperand) {
    // BigInteger addition is exact and cannot overflow.
    return leftOperand.add(rightOperand);
  }

  /**
   * String plus String.
   */
  String add(String leftOperand, String rightOperand) {
    return leftOperand + rightOperand;
  }

  String add(String leftOperand, Object rightOperand) {
    // The non-String operand is appended through toString, so "A" + BigInteger 3 gives "A3".
    return leftOperand + rightOperand.toString();
  }

  String add(Object leftOperand, String rightOperand) {
    return leftOperand.toString() + rightOperand;
  }

  /**
   * @throws InterpretationException signalling operation failure.
   * @see org.renvivel.oca.parser.SimpleNode#interpret
   */
  public void interpret(OCAState state)
  throws InterpretationException{
    logger.trace("interpret() called.");
    // The left operand is evaluated and pushed first, so it lies below the right operand on the
    // stack.
    jjtGetChild(0).interpret(state);
    jjtGetChild(1).interpret(state);
    // The index --state.top is evaluated before the right-hand side. With top at t before the
    // children and t+2 after them, top becomes t+1, the operands are read from t+1 and t+2, and
    // the sum overwrites t+1. This relies on each child pushing exactly one value.
    state.stack[--state.top] =
      ((SimpleNode) this).dispatch(
          this.getClass(),
          "add",
          new Object[] {state.stack[state.top], state.stack[state.top + 1]});
  }
}
