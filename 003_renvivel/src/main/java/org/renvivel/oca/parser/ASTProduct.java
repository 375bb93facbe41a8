/*
 * Builds one virtual product, a keyword table, while its children run, then appends it to
 * s.globVirtualProducts. During the children, s.symtab points at the input file's table, so plain
 * keyword references read the input file. s.currentProduct is the table that the product keyword
 * nodes read and write.
 */
package org.renvivel.oca.parser;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Parser node for a product an action declares: a virtual file whose keywords its
 * children define from the keywords of the input file. It is dated as the input file.
 */
public class ASTProduct extends SimpleNode {
  public String name;

  public ASTProduct(int id) {
    super(id);
  }

  public ASTProduct(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger(ASTProduct.class);

  public void interpret(OCAState s)
    throws InterpretationException {
    logger.trace("interpret() called.");
    Hashtable saved = s.symtab;
    s.symtab = s.inputFileSymtab;
    s.currentProduct = new Hashtable();
    // Seeded before the children run, so a later definition of MJD-OBS replaces it. A missing
    // value is skipped because Hashtable rejects null.
    Object mjdObs = s.inputFileSymtab.get("MJD-OBS");
    if (mjdObs != null) {
      s.currentProduct.put("MJD-OBS", mjdObs);
    }
    try {
      for (int i = 0; i < jjtGetNumChildren(); i++) {
        jjtGetChild(i).interpret(s);
      }
    } finally {
      // Restored even when a child throws; in that case the product is never added to the global
      // list.
      s.symtab = saved;
    }
    s.globVirtualProducts.add(s.currentProduct);
    // Cleared so that s.currentProduct is set only while a product's children run.
    s.currentProduct = null;
  }
}
