package org.renvivel.oca.parser;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

public class ASTGreaterThanOrEqual extends SimpleNode {
  public ASTGreaterThanOrEqual(int id) {
    super(id);
  }

  public ASTGreaterThanOrEqual(OcaParser p, int id) {
    super(p, id);
  }


  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  public int precedence() {
    return 30;
  }

  static Logger logger = Logger.getLogger(ASTGreaterThanOrEqual.class);
  /**
   * Catch-all overload: when chosen, the operand types support no ordering, so it logs an error
   * with both FITS type names and throws InterpretationException.
   */
  Object greaterThanOrEqual(Object l, Object r) 
    throws InterpretationException {
    String message = getNodeLocationString()
      + "Operator '>=' may not be used for \""
      + TypedHeaderCard.findFITSTypeString(l) + " >= "
      + TypedHeaderCard.findFITSTypeString(r) + "\".";
    logger.error(message);
    throw new InterpretationException(message);
  }


  /**
   * An undefined left operand makes the test false even though nothing was compared; the next
   * overload handles an undefined right operand the same way.
   */
  Boolean greaterThanOrEqual(UndefinedFITSValue l, Object r) {
    String message = getNodeLocationString()
      + "Operator '>=' used with undefined operand: \""
      + TypedHeaderCard.findFITSTypeString(l) + " >= "
      + TypedHeaderCard.findFITSTypeString(r) + "\".";
    logger.warn(message);
    return new Boolean(false);
  }
  
  Boolean greaterThanOrEqual(Object l, UndefinedFITSValue r) {
    String message = getNodeLocationString()
      + "Operator '>=' used with undefined operand: \""
      + TypedHeaderCard.findFITSTypeString(l) + " >= "
      + TypedHeaderCard.findFITSTypeString(r) + "\".";
    logger.warn(message);
    return new Boolean(false);
  }

  /**
   * compareTo >= 0, so equal values in different scales, such as 1.5 and 1.50, give true.
   */
  Boolean greaterThanOrEqual(BigDecimal l, BigDecimal r) {
    return new Boolean(l.compareTo(r) >= 0);
  }

  Boolean greaterThanOrEqual(BigDecimal l, BigInteger r) {
    logger.warn(getNodeLocationString() 
                + "Performing '"
                + TypedHeaderCard.findFITSTypeString(l) 
                + " >= "
                + TypedHeaderCard.findFITSTypeString(r) 
                + "'.");
    // new BigDecimal(BigInteger) is exact, so 4.0 >= 4 compares 4.0 with 4 and gives true.
    BigDecimal rdashdash = new BigDecimal(r);
    return new Boolean(l.compareTo(rdashdash) >= 0);
  }

  Boolean greaterThanOrEqual(BigInteger l, BigDecimal r) {
    logger.warn(getNodeLocationString() 
                + "Performing '"
                + TypedHeaderCard.findFITSTypeString(l) 
                + " >= "
                + TypedHeaderCard.findFITSTypeString(r) 
                + "'.");
    BigDecimal ldashdash = new BigDecimal(l);
    return new Boolean(ldashdash.compareTo(r) >= 0);
  }

  Boolean greaterThanOrEqual(BigInteger l, BigInteger r) {
    return new Boolean(l.compareTo(r) >= 0);
  }


  public void interpret(OCAState s) 
    throws InterpretationException {
    logger.trace("interpret() called.");
    jjtGetChild(0).interpret(s);
    jjtGetChild(1).interpret(s);
    // The index is fixed first by --s.top. If top starts at 2, the operands land in slots 3 and 4,
    // and top falls to 3. Slots 3 and 4 are dispatched, and the Boolean replaces slot 3.
    s.stack[--s.top] = dispatch(getClass(), 
                                "greaterThanOrEqual", 
                                new Object[] {s.stack[s.top], 
                                s.stack[s.top+1]});
  }
}
