/*
 * Runs one association selection. The condition child is evaluated once per file of the chosen
 * source, with s.symtab set to that file's keyword table. The matching files are ordered by
 * distance in MJD-OBS from the input file, and up to maxRet of them are kept. Each kept file is
 * copied, tagged with the alias, added to s.associatedFiles and wrapped in an OCAFile. A
 * SelectionBlock with the kept files is appended to s.selectionBlocks. If fewer than minRet files
 * are kept, s.isABValid is cleared, but the block is still recorded.
 */
package org.renvivel.oca.parser;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.oca.backend.SelectionBlock;
import org.renvivel.oca.fits.OCAFile;

/**
 * Parser node for a selection inside an action:
 * <pre>select file as ALIAS from calibFiles where CONDITION;</pre>
 * The condition is evaluated for every file of the data source (calibFiles or rawFiles);
 * keywords refer to that file, inputFile.KEYWORD to the exemplar of the association block.
 * Of the matching files the ones nearest in MJD-OBS to the exemplar are kept, at most
 * maxRet of them (all for -1); fewer than minRet make the block invalid.
 */
public class ASTSelectAssociateStatement extends SimpleNode {
  /** Distance of a file without MJD-OBS: after all others. */
  private static final BigDecimal BIG = new BigDecimal(Double.MAX_VALUE);

  /** The name the selected files go by in the association block. */
  public String alias;

  /** rawFiles or calibFiles. */
  public String dataSource;

  public ASTSelectAssociateStatement(int id) {
    super(id);
  }

  public ASTSelectAssociateStatement(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger(ASTSelectAssociateStatement.class);

  public void interpret(OCAState s)
    throws InterpretationException {
    logger.trace("interpret() called.");
    // Any dataSource other than exactly "rawFiles" reads s.globCalibFiles.
    Vector source = dataSource.equals("rawFiles") ? s.globInputFiles : s.globCalibFiles;
    Hashtable saved = s.symtab;
    Vector matches = new Vector();
    try {
      for (int i = 0; i < source.size(); i++) {
        s.symtab = (Hashtable) source.elementAt(i);
        jjtGetChild(0).interpret(s);
        // Pops the condition's value, so each iteration leaves the stack at the depth where it
        // started.
        if (((Boolean) getBoolean(s.stack[s.top--])).booleanValue()) {
          matches.add(s.symtab);
        }
      }
    } finally {
      // Restored even if a condition throws, so nodes evaluated later see the previous table
      // again.
      s.symtab = saved;
    }
    final Object reference = s.inputFileSymtab.get("MJD-OBS");
    // If the input file has no BigDecimal MJD-OBS, nothing is sorted and matches stay in source
    // order. Collections.sort is stable, so files at equal distance also keep source order.
    if (reference instanceof BigDecimal) {
      Collections.sort(matches, new Comparator() {
        public int compare(Object a, Object b) {
          return distance((Hashtable) a).compareTo(distance((Hashtable) b));
        }

        private BigDecimal distance(Hashtable t) {
          Object mjdObs = t.get("MJD-OBS");
          if (!(mjdObs instanceof BigDecimal)) {
            return BIG;
          }
          // Example: with a reference of 100.5, files at 100.0, 101.0 and 100.4 get distances 0.5,
          // 0.5 and 0.1. The resulting order is 100.4, then 100.0, then 101.0.
          return ((BigDecimal) mjdObs).subtract((BigDecimal) reference).abs();
        }
      });
    }
    int minRet = s.minRet.intValue();
    int maxRet = s.maxRet.intValue();
    // A negative maxRet keeps every match. Otherwise maxRet 2 with 5 matches keeps the 2 nearest,
    // and maxRet 0 keeps none.
    int kept = (maxRet < 0) ? matches.size() : Math.min(maxRet, matches.size());
    // For example, minRet 3 with 2 files kept marks the association block invalid, and the 2 files
    // are still recorded.
    if (kept < minRet) {
      logger.warn(getNodeLocationString() + "Selection '" + alias + "' found " + kept
          + " files, " + minRet + " requested.");
      s.isABValid = false;
    }
    OCAFile[] selected = new OCAFile[kept];
    for (int i = 0; i < kept; i++) {
      // Copied so the source file's own table never receives the alias key. The same file can
      // therefore be selected under several aliases.
      Hashtable file = new Hashtable((Hashtable) matches.elementAt(i));
      file.put(OCAFile.ALIAS, alias);
      s.associatedFiles.add(file);
      selected[i] = new OCAFile(file);
    }
    s.selectionBlocks.add(new SelectionBlock(alias, minRet, maxRet, selected));
  }
}
