package org.renvivel.oca.parser;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

public class ASTIs extends SimpleNode {
  public ASTIs(int id) {
    super(id);
  }

  public ASTIs(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger(ASTIs.class);

  /**
   * Catch-all overload: when chosen, the right operand is of none of the listed types, so it logs
   * an error and throws.
   */
  Object is(Object l, Object r) throws InterpretationException {
    String message = getNodeLocationString()
      + "Operator 'is' may not be used for \""
      + TypedHeaderCard.findFITSTypeString(l) + " is "
      + TypedHeaderCard.findFITSTypeString(r) + "\".";
    logger.error(message);
    throw new InterpretationException(message);
  }

  /**
   * Lets scripts test for a missing keyword: true only when the left value is also an
   * UndefinedFITSValue.
   */
  Boolean is(Object l, UndefinedFITSValue r) throws InterpretationException {
    return new Boolean(l instanceof UndefinedFITSValue);
  }

  Boolean is(Object l, BigDecimal r) throws InterpretationException {
    return new Boolean(l instanceof BigDecimal);
  }

  Boolean is(Object l, BigInteger r) throws InterpretationException {
    return new Boolean(l instanceof BigInteger);
  }

  Boolean is(Object l, Boolean r) throws InterpretationException {
    return new Boolean(l instanceof Boolean);
  }

  Boolean is(Object l, String r) throws InterpretationException {
    return new Boolean(l instanceof String);
  }


  public void interpret(OCAState s) 
    throws InterpretationException {
    logger.trace("interpret() called.");
    // Counts one operation before the operands are evaluated.
    s.opCounter++;
    jjtGetChild(0).interpret(s);
    jjtGetChild(1).interpret(s);
    s.stack[--s.top] = dispatch(getClass(), 
                                "is", 
                                new Object[] {s.stack[s.top], 
                                s.stack[s.top+1]});
  }
}
