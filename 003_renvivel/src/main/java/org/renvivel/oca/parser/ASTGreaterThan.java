package org.renvivel.oca.parser;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

public class ASTGreaterThan extends SimpleNode {
  public ASTGreaterThan(int id) {
    super(id);
  }

  public ASTGreaterThan(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  public int precedence() {
    return 30;
  }

  static Logger logger = Logger.getLogger(ASTGreaterThan.class);
  /**
   * Catch-all overload: when chosen, the types cannot be ordered, so it logs an error naming both
   * FITS types and throws InterpretationException.
   */
  Object greaterThan(Object l, Object r) throws InterpretationException {
    String message = getNodeLocationString()
      + "Operator '>' may not be used for \""
      + TypedHeaderCard.findFITSTypeString(l) + " > "
      + TypedHeaderCard.findFITSTypeString(r) + "\".";
    logger.error(message);
    throw new InterpretationException(message);
  }

  /**
   * An undefined value cannot be ordered, so the test is answered false rather than aborting; the
   * mirrored overload below does the same for the right side.
   */
  Boolean greaterThan(UndefinedFITSValue l, Object r) {
    String message = getNodeLocationString()
      + "Operator '>' used with undefined operand: \""
      + TypedHeaderCard.findFITSTypeString(l) + " > "
      + TypedHeaderCard.findFITSTypeString(r) + "\".";
    logger.warn(message);
    return new Boolean(false);
  }

  Boolean greaterThan(Object l, UndefinedFITSValue r) {
    String message = getNodeLocationString()
      + "Operator '>' used with undefined operand: \""
      + TypedHeaderCard.findFITSTypeString(l) + " > "
      + TypedHeaderCard.findFITSTypeString(r) + "\".";
    logger.warn(message);
    return new Boolean(false);
  }

  /**
   * Compares by value, so 2.50 > 2.5 is false because compareTo treats them as equal.
   */
  Boolean greaterThan(BigDecimal l, BigDecimal r) {
    return new Boolean(l.compareTo(r) > 0);
  }

  Boolean greaterThan(BigDecimal l, BigInteger r) {
    logger.warn(getNodeLocationString() 
                + "Performing '"
                + TypedHeaderCard.findFITSTypeString(l) 
                + " > "
                + TypedHeaderCard.findFITSTypeString(r) 
                + "'.");
    // Exact conversion with scale 0: for 3.5 > 3, the 3 becomes 3 as BigDecimal and the result is
    // true.
    BigDecimal rdashdash = new BigDecimal(r);
    return new Boolean(l.compareTo(rdashdash) > 0);
  }

  Boolean greaterThan(BigInteger l, BigDecimal r) {
    logger.warn(getNodeLocationString() 
                + "Performing '"
                + TypedHeaderCard.findFITSTypeString(l) 
                + " > "
                + TypedHeaderCard.findFITSTypeString(r) 
                + "'.");
    BigDecimal ldashdash = new BigDecimal(l);
    return new Boolean(ldashdash.compareTo(r) > 0);
  }

  Boolean greaterThan(BigInteger l, BigInteger r) {
    return new Boolean(l.compareTo(r) > 0);
  }

  public void interpret(OCAState s) 
    throws InterpretationException {
    logger.trace("interpret() called.");
    jjtGetChild(0).interpret(s);
    jjtGetChild(1).interpret(s);
    // The index --s.top is evaluated first. With top at 7, the children fill slots 8 and 9, and
    // top becomes 8. Slots 8 (left) and 9 (right) are compared, and the result is stored in slot
    // 8.
    s.stack[--s.top] = dispatch(getClass(), 
                                "greaterThan", 
                                new Object[] {s.stack[s.top], 
                                s.stack[s.top+1]});
  }
}
