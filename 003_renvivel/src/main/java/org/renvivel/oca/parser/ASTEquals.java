/*
 * Evaluates '==' in the interpreted expression tree. interpret runs both children, each of which
 * pushes one value onto the shared OCAState stack. It then passes the pair to dispatch under the
 * name "equals" and leaves the returned Boolean in place of the two operands. Numeric pairs
 * compare by value; an integer is widened to BigDecimal and a warning is logged. An undefined
 * operand gives false, and the Object pair throws InterpretationException.
 */
package org.renvivel.oca.parser;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

public class ASTEquals extends SimpleNode {
  public ASTEquals(int id) {
    super(id);
  }

  public ASTEquals(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  public int precedence() {
    return 30;
  }

  static Logger logger = Logger.getLogger(ASTEquals.class);

  /**
   * Catch-all overload: when it is the one chosen, the two operand types have no comparison, so it
   * logs an error naming both FITS types and throws.
   */
  Object equals(Object l, Object r) throws InterpretationException {
    String message = getNodeLocationString()
      + "Operator '==' may not be used for \""
      + TypedHeaderCard.findFITSTypeString(l) + " == "
      + TypedHeaderCard.findFITSTypeString(r) + "\".";
    logger.error(message);
    throw new InterpretationException(message);
  }


  /**
   * Returns false instead of failing, so a keyword that ASTKeyword replaced with an
   * UndefinedFITSValue makes the test false; unlike the ordering operators, this is logged only at
   * debug level.
   */
  Boolean equals(UndefinedFITSValue l, Object r) {
    String message = getNodeLocationString()
      + "Operator '==' used with undefined operand: \""
      + TypedHeaderCard.findFITSTypeString(l) + " == "
      + TypedHeaderCard.findFITSTypeString(r) + "\".";
    logger.debug(message);
    return new Boolean(false);
  }
  
  Boolean equals(Object l, UndefinedFITSValue r) {
    String message = getNodeLocationString()
      + "Operator '==' used with undefined operand: \""
      + TypedHeaderCard.findFITSTypeString(l) + " == "
      + TypedHeaderCard.findFITSTypeString(r) + "\".";
    logger.debug(message);
    return new Boolean(false);
  }

  /**
   * compareTo rather than equals ignores scale, so 2.0 == 2.00 is true.
   */
  Boolean equals(BigDecimal l, BigDecimal r) {
    return new Boolean(l.compareTo(r) == 0);
  }

  Boolean equals(BigDecimal l, BigInteger r) {
    logger.warn(getNodeLocationString() 
                + "Performing '"
                + TypedHeaderCard.findFITSTypeString(l) 
                + " == "
                + TypedHeaderCard.findFITSTypeString(r) 
                + "'.");
    // Widened exactly with scale 0, so 3 == 3.0 compares 3 with 3.0 and gives true.
    BigDecimal rdashdash = new BigDecimal(r);
    return new Boolean(l.compareTo(rdashdash) == 0);
  }

  Boolean equals(BigInteger l, BigDecimal r) {
    logger.warn(getNodeLocationString() 
                + "Performing '"
                + TypedHeaderCard.findFITSTypeString(l) 
                + " == "
                + TypedHeaderCard.findFITSTypeString(r) 
                + "'.");
    BigDecimal ldashdash = new BigDecimal(l);
    return new Boolean(ldashdash.compareTo(r) == 0);
  }

  Boolean equals(BigInteger l, BigInteger r) {
    return new Boolean(l.equals(r));
  }


  Boolean equals(String l, String r) {
    return new Boolean(l.equals(r));
  }


  Boolean equals(Boolean l, Boolean r) {
    return new Boolean(l.equals(r));
  }

  public void interpret(OCAState s) 
    throws InterpretationException {
    logger.trace("interpret() called.");
    // Counts one operation before either operand is evaluated.
    s.opCounter++;
    jjtGetChild(0).interpret(s);
    jjtGetChild(1).interpret(s);
    // Java evaluates the index --s.top before the right-hand side. With top at 4, the children
    // fill slots 5 and 6, and top drops to 5. Slot 5 (left) and slot 6 (right) are passed, and the
    // result overwrites slot 5.
    s.stack[--s.top] = dispatch(getClass(), 
                                "equals", 
                                new Object[] {s.stack[s.top], 
                                s.stack[s.top+1]});
  }
}
