package org.renvivel.oca.parser;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;

/**
 * Parser node for the evaluation of the condition that the leftOperand value
 * is between the two rightOperand values.
 */
public class ASTBetween extends SimpleNode {
  /**
   * Constructor.
   * @param id node identifier.
   */
  public ASTBetween(int id) {
    super(id);
  }

  /**
   * Constructor.
   * @param p the parser generating this node.
   * @param id node identifier.
   */
  public ASTBetween(OcaParser p, int id) {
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
    return 30;
  }

  /**
   * Logger for this class.
   */
  static Logger logger = Logger.getLogger(ASTBetween.class);

  /**
   * Failure version.
   * Everybody ends up here who does not knoe what to do.
   * @throws InterpretationException signalling operation failure.
   */
  Boolean between(Object left, Object right1, Object right2)
  throws InterpretationException {
    // Catch-all for combinations without a numeric overload, such as string, boolean or undefined
    // operands. Evaluation fails.
    String message =
        getNodeLocationString()
        + "Operator 'between' may not be used for \""
        + TypedHeaderCard.findFITSTypeString(left)
        + " between "
        + TypedHeaderCard.findFITSTypeString(right1)
        + " and "
        + TypedHeaderCard.findFITSTypeString(right2)
        + "\".";
      logger.error(message);
      throw new InterpretationException(message);
  }

  /**
   * Integer from to integer to.
   */
  Boolean between(BigDecimal left, BigInteger right1, BigInteger right2) {
    // Both bounds are exclusive, so a value equal to either bound gives false. right1 is the lower
    // and right2 the upper bound, so reversed bounds always give false. The tests against 1 and -1
    // rely on compareTo returning exactly -1, 0 or 1 for BigDecimal and BigInteger.
    return
      (left.compareTo(new BigDecimal(right1)) == 1)
      && (left.compareTo(new BigDecimal(right2)) == -1);
  }

  /**
   * Integer from to float to.
   */
  Boolean between(BigDecimal left, BigInteger right1, BigDecimal right2) {
    return
      (left.compareTo(new BigDecimal(right1)) == 1)
      && (left.compareTo(right2) == -1);
  }

  /**
   * Float from to integer to.
   */
  Boolean between(BigDecimal left, BigDecimal right1, BigInteger right2) {
    return
      (left.compareTo(right1) == 1)
      && (left.compareTo(new BigDecimal(right2)) == -1);
  }

  /**
   * Float from to float to.
   */
  Boolean between(BigDecimal left, BigDecimal right1, BigDecimal right2) {
    // BigDecimal.compareTo ignores scale, so 2.0 counts as equal to 2 and is not between 2 and 3.
    return
      (left.compareTo(right1) == 1) && (left.compareTo(right2) == -1);
  }

  /**
   * Integer from to integer to.
   */
  Boolean between(BigInteger left, BigInteger right1, BigInteger right2) {
    return
      (left.compareTo(right1) == 1) && (left.compareTo(right2) == -1);
  }

  /**
   * Integer from to float to.
   */
  Boolean between(BigInteger left, BigInteger right1, BigDecimal right2) {
    // The integer is promoted to BigDecimal so it can be compared with the float bound.
    BigDecimal leftD = new BigDecimal(left);
    return
      (leftD.compareTo(new BigDecimal(right1)) == 1)
      && (leftD.compareTo(right2) == -1);
  }

  /**
   * Float from to integer to.
   */
  Boolean between(BigInteger left, BigDecimal right1, BigInteger right2) {
    BigDecimal leftD = new BigDecimal(left);
    return
      (leftD.compareTo(right1) == 1) && (left.compareTo(right2) == -1);
  }

  /**
   * Float from to float to.
   */
  Boolean between(BigInteger left, BigDecimal right1, BigDecimal right2) {
    BigDecimal leftD = new BigDecimal(left);
    return
      (leftD.compareTo(right1) == 1) && (leftD.compareTo(right2) == -1);
  }

  /**
   * @throws InterpretationException signalling operation failure.
   * @see org.renvivel.oca.parser.SimpleNode#interpret
   */
  public void interpret(OCAState state)
  throws InterpretationException {
    logger.trace("interpret() called.");
    state.opCounter++;
    jjtGetChild(0).interpret(state);
    jjtGetChild(1).interpret(state);
    jjtGetChild(2).interpret(state);
    // The three operands are replaced by the result.
    state.top-=2;
    // For example, with the operands pushed at 5, 6 and 7, top drops to 5, the three slots are
    // compared, and the Boolean result replaces stack[5].
    state.stack[state.top] =
      ((SimpleNode) this).dispatch(
        this.getClass(),
        "between",
        new Object[] {
          state.stack[state.top],
          state.stack[state.top+1],
          state.stack[state.top+2]
        });
  }
}
