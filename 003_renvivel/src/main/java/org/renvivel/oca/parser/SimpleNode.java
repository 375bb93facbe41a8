package org.renvivel.oca.parser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.oca.backend.AssociationBlock;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

/**
 * <p>
 * This class is the root of all other nodes which compose the abstract syntax
 * tree which represents the parsed rule file(s). Additionally it contains the
 * reflective dispatch used by the nodes and the classification, organisation
 * and association entry points.
 * </p>
 * <p>
 * Subclasses must override <code>interpret(OCAState)</code>; the default
 * implementation always fails.
 * </p>
 */
public class SimpleNode implements Node {
  static Logger   logger                  = Logger.getLogger(SimpleNode.class);

  
  protected Node  parent;

  protected Node[]  children;

  protected int   id;

  protected OcaParser parser;

  protected Token first;

  protected Token last;

  /**
   * Larger values bind more tightly. Nodes that are not operators report DEFAULT_PRECEDENCE.
   */
  public final int LOGICAL_OR_PRECEDENCE = 10;

  public final int LOGICAL_AND_PRECEDENCE = 20;

  public final int COMPARISON_PRECEDENCE = 30;

  public final int ADDITION_PRECEDENCE = 40;

  public final int MULTIPLICATION_PRECEDENCE = 50;

  public final int DEFAULT_PRECEDENCE = 100;

  public SimpleNode(int _id) {
    id = _id;
  }

  public SimpleNode(OcaParser p, int _id) {
    this(_id);
    parser = p;
  }

  /**
   * Returns the constructed <code>SimpleNode</code>.
   * 
   * @param p
   *          The specified <code>OcaParser</code>.
   * @param id
   *          The specified node type.
   * @return The new node.
   */
  public static Node jjtCreate(OcaParser p, int id) {
    return new SimpleNode(p, id);
  }

  /**
   * Records the first token of this node.
   */
  @Override
  public void jjtOpen() {
    // Token 1 is the next token still to be read, which is the first token of this node.
    first = parser.getToken(1);
  }

  /**
   * Records the last token of this node.
   */
  @Override
  public void jjtClose() {
    // Token 0 is the last token consumed, which closes this node.
    last = parser.getToken(0);
  }

  public Token getFirstToken() {
    return first;
  }

  public Token getLastToken() {
    return last;
  }

  /**
   * Sets this node's parent.
   * 
   * @param n
   *          The parent of this node.
   */
  @Override
  public void jjtSetParent(Node n) {
    parent = n;
  }

  @Override
  public Node jjtGetParent() {
    return parent;
  }

  /**
   * Adds the specified node as the child at the given index, growing the
   * children array if needed.
   * 
   * @param n
   *          The node to add as a child.
   * @param i
   *          The index of the child.
   */
  @Override
  public void jjtAddChild(Node n, int i) {
    // The array only grows, to exactly i + 1. Skipped indices stay null and are still counted by
    // jjtGetNumChildren.
    if (children == null) {
      children = new Node[i + 1];
    } else if (i >= children.length) {
      Node c[] = new Node[i + 1];
      System.arraycopy(children, 0, c, 0, children.length);
      children = c;
    }
    children[i] = n;
  }

  /**
   * Gets the specified numbered child.
   * 
   * @param i
   *          The child to get.
   * @return The child specified.
   */
  @Override
  public Node jjtGetChild(int i) {
    return children[i];
  }

  @Override
  public int jjtGetNumChildren() {
    return (children == null) ? 0 : children.length;
  }

  @Override
  public Object jjtAccept(OcaParserVisitor visitor, Object data) throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  public Object childrenAccept(OcaParserVisitor visitor, Object data) throws OcaVisitorException {
    if (children != null) {
      for (int i = 0; i < children.length; ++i) {
        // Unlike dump, this does not skip null children.
        children[i].jjtAccept(visitor, data);
      }
    }
    return data;
  }

  public int precedence() {
    return DEFAULT_PRECEDENCE;
  }

  /* You can override these two methods in subclasses of SimpleNode to
   customize the way the node appears when the tree is dumped.  If
   your output uses more than one line you should override
   toString(String), otherwise overriding toString() is probably all
   you need to do. */

  @Override
  public String toString() {
    // The id indexes the generated node name table.
    return OcaParserTreeConstants.jjtNodeName[id];
  }

  public String toString(String prefix) {
    return prefix + toString();
  }

  /**
   * Presents a crude display of the tree.
   * 
   * @param prefix
   *          The given prefix.
   */
  public void dump(String prefix) {
    System.out.println(toString(prefix));
    if (children != null) {
      for (int i = 0; i < children.length; ++i) {
        SimpleNode n = (SimpleNode) children[i];
        if (n != null) {
          n.dump(prefix + " ");
        }
      }
    }
  }

  /**
   * Gets the keywords needed to evaluate the rules.
   * 
   * @return A String array of the data requested.
   */
  public String[] getRequestedData() {
    // The corpus is fetched twice. The array size and the iteration rely on it not changing in
    // between.
    String requestedData[] = new String[this.getKeywordCorpus().size()];
    int i = 0;
    for (Iterator it = this.getKeywordCorpus().iterator(); it.hasNext();) {
      requestedData[i++] = (String) it.next();
    }
    return requestedData;
  }

  
  protected String getNodeLocationString() {
    // This requires jjtOpen to have recorded the first token.
    return new StringBuffer("Rule file (Line ").append(getFirstToken().beginLine).append(", Column ").append(getFirstToken().beginColumn)
        .append("): ").toString();
  }

  /**
   * Performs basic interpretive operations. Must be overridden; this
   * implementation always throws.
   * 
   * @param os
   *          The state from which to interpret.
   */
  @Override
  public void interpret(OCAState os) throws InterpretationException {
    String failMsg = "SimpleNode interpret() method should never be called.";
    logger.debug(failMsg);
    // This is an unchecked exception rather than an InterpretationException, so callers that only
    // catch the declared exception will not stop it.
    throw new RuntimeException(failMsg);
  }

  
  /**
   * Finds the method of the given class with the given name that best matches
   * the runtime types of the parameters, and invokes it on this node.
   * 
   * @param callingClass
   *          The class whose methods should be dispatched.
   * @param methodName
   *          The name of the method.
   * @param methodParameters
   *          The parameters of this method.
   * @return The result of the method.
   * @throws InterpretationException
   *           If there is a problem calling the method.
   */
  protected Object dispatch(Class callingClass, String methodName, Object[] methodParameters) throws InterpretationException {
    String failMsg;
    // This is the method of callingClass that best fits the runtime types of the arguments. It is
    // invoked on this node.
    Method methodToCall = DispatchHelper.getNearestMethod(callingClass, methodName, methodParameters);
    if (methodToCall == null) {
      failMsg = "dispatch() unable to find method.";
      logger.debug(failMsg);
      throw new DispatchNoSuchMethodException(failMsg);
    }
    logger.trace("dispatch() found method, calling now.");
    try {
      return methodToCall.invoke(this, methodParameters);
    } catch (InvocationTargetException ite) {
      failMsg = "The method called by dispatch() threw an exception.";
      logger.error(failMsg);
      throw new InterpretationException(failMsg, ite.getCause());
    } catch (Exception e) {
      failMsg = "An irretrievable error occurred during the reflection and dispatching process. This may indicate a bug. Please report it to an OCA maintainer.";
      logger.error(failMsg);
      throw new DispatchReflectionError(failMsg, e);
    }
  }

  /**
   * Fallback for values which cannot be converted to a boolean.
   * 
   * @param fv
   *          The input to convert to a boolean.
   * @return Never returns normally.
   * @throws InterpretationException
   *           Always thrown when called.
   */
  private Object makeBoolean(Object fv) throws InterpretationException {
    String failMsg = new StringBuffer().append(getNodeLocationString()).append("Type '").append(TypedHeaderCard.findFITSTypeString(fv)).append(
        "' may not be converted to 'BOOLEAN'.").toString();
    logger.error(failMsg);
    throw new InterpretationException(failMsg);
  }

  /**
   * The default action for undefined keywords.
   * 
   * @param fv
   *          The input undefined keyword to convert to a boolean.
   * @return The boolean 'false'.
   */
  private Boolean makeBoolean(UndefinedFITSValue fv) {
    String failMsg = new StringBuffer().append(getNodeLocationString()).append("Converting '").append(TypedHeaderCard.findFITSTypeString(fv))
        .append("' to 'BOOLEAN'.").toString();
    logger.warn(failMsg);
    return new Boolean(false);
  }

  /**
   * Returns an already-boolean value unchanged.
   * 
   * @param b
   *          The boolean.
   * @return The same boolean.
   */
  private Boolean makeBoolean(Boolean b) {
    return b;
  }

  /**
   * Gets the correct boolean from the specified interpreted result.
   * 
   * @param ret
   *          The result of interpretation.
   * @return The boolean.
   */
  protected Object getBoolean(Object ret) throws InterpretationException {
    Object methodParams[] = { ret };
    // Dispatch picks the makeBoolean overload by runtime type. A Boolean is returned as is, an
    // UndefinedFITSValue gives false with a warning, and any other type throws.
    return dispatch(SimpleNode.class, "makeBoolean", methodParams);
  }

  /**
   * Gets the ASTStart which is the root of the parse tree.
   * 
   * @return The root of the parse tree.
   */
  private ASTStart getTreeRoot() {
    // This follows parent links to the top. The topmost node must be an ASTStart, otherwise the
    // cast fails.
    Node descendant = this;
    Node ancestor = this;
    while (ancestor != null) {
      descendant = ancestor;
      ancestor = descendant.jjtGetParent();
    }
    return (ASTStart) descendant;
  }

  public Collection getKeywordCorpus() {
    // Every corpus and rule accessor delegates to the root, so all nodes of one tree share the
    // same collections. The public forms wrap them read-only.
    return Collections.unmodifiableCollection(getTreeRoot().getModifiableKeywordCorpus());
  }

  Collection getModifiableKeywordCorpus() {
    return getTreeRoot().getModifiableKeywordCorpus();
  }

  public Collection getMetaKeywordCorpus() {
    return Collections.unmodifiableCollection(getTreeRoot().getModifiableMetaKeywordCorpus());
  }

  Collection getModifiableMetaKeywordCorpus() {
    return getTreeRoot().getModifiableMetaKeywordCorpus();
  }

  public List getClassificationRules() {
    return Collections.unmodifiableList(getTreeRoot().getModifiableClassificationRules());
  }

  List getModifiableClassificationRules() {
    return getTreeRoot().getModifiableClassificationRules();
  }

  public List getOrganisationRules() {
    return Collections.unmodifiableList(getTreeRoot().getModifiableOrganisationRules());
  }

  List getModifiableOrganisationRules() {
    return getTreeRoot().getModifiableOrganisationRules();
  }

  public Map getAssociationRules() {
    return Collections.unmodifiableMap(getTreeRoot().getModifiableAssociationRules());
  }

  Map getModifiableAssociationRules() {
    return getTreeRoot().getModifiableAssociationRules();
  }

  public OCAFile[] classify(OCAFile[] inputFiles) throws InterpretationException {
    OCAState ocaState = new OCAState();
    ocaState.opCounter = 0;

    //
    // Run all classification rules against each input file's keywords.
    //
    for (int i = 0; i < inputFiles.length; ++i) {
      // Each file starts from its own header cards only, so values assigned while classifying one
      // file do not leak into the next. opCounter keeps counting across all files.
      ocaState.symtab = new Hashtable(inputFiles[i].getCards());
      List rules = getClassificationRules();
      for (int ix = 0; ix < rules.size(); ++ix) {
        ((ASTIfStatement) rules.get(ix)).interpret(ocaState);
      }

      //
      // Copy the meta keywords into the file; those the rules did not set
      // become undefined.
      //
      for (Iterator it = getMetaKeywordCorpus().iterator(); it.hasNext();) {
        String kw = (String) it.next();
        Object value = null;
        // A Hashtable cannot hold null values, so null here means the rules never set this meta
        // keyword.
        if ((value = ocaState.symtab.get(kw)) != null) {
          inputFiles[i].setMetaCard(kw, value);
        } else {
          inputFiles[i].setMetaCard(kw, new UndefinedFITSValue());
        }
      }

      // A failure while building this log line is ignored and does not stop classification.
      try {
        String msg = inputFiles[i].getFilename() + " : " + inputFiles[i].getMetaCards().toString();
        logger.info(msg);
      } catch (Exception e) {
      }
    }
    logger.debug("operation count : " + ocaState.opCounter);
    return inputFiles;
  }

  public AssociationBlock[] organize(OCAFile[] inputFiles) throws InterpretationException {
    OCAState ocaState = new OCAState();
    ocaState.opCounter = 0;
    Vector v = new Vector();
    List organisationRules = getOrganisationRules();
    for (int l = 0; l < organisationRules.size(); ++l) {
      Vector selectedFiles = new Vector();
      ASTSelectExecuteStatement rule = (ASTSelectExecuteStatement) organisationRules.get(l);
      for (int i = 0; i < inputFiles.length; ++i) {
        // The state object is reused across files. The table is rebuilt per file so one file's
        // values never reach the next.
        ocaState.symtab = new Hashtable(inputFiles[i].getCards());
        // Meta cards are added last, so they override header cards that have the same keyword.
        ocaState.symtab.putAll(inputFiles[i].getMetaCards());
        rule.interpret(ocaState);
        // The rule reports its verdict through the state, which is read right after interpreting
        // each file.
        if (ocaState.isSelected) {
          selectedFiles.add(inputFiles[i]);
        }
      }
      String msg = selectedFiles.size() + " files selected by organization rule #" + l;
      if (selectedFiles.size() == 0) {
        logger.debug(msg);
      } else {
        logger.info(msg);
      }
      // A rule that selects nothing produces no association block.
      if (selectedFiles.size() == 0) {
        continue;
      }
      //
      // Group the selected files by their values of the match keywords.
      //
      String[] matchKeywords = rule.matchKeywords;
      OCAFile[] setOfFiles = (OCAFile[]) selectedFiles.toArray(new OCAFile[0]);

      Vector groups = makeGroups(setOfFiles, matchKeywords);
      msg = groups.size() + " groups selected by organization rule #" + l;

      logger.info(msg);
      String action = rule.action;
      String groupEvent = rule.groupEvent;
      String groupEventExt = rule.groupEventExt;
      for (Iterator it = groups.iterator(); it.hasNext();) {
        OCAFile files[] = (OCAFile[]) it.next();
        AssociationBlock ab = new AssociationBlock();
        // A group smaller than the minimum is still returned as a block, but it is marked invalid
        // and records the requested count.
        if (files.length < ocaState.minRet.intValue()) {
          logger.error("Not enough associated files for organisation rule #" + l + ": requested " + ocaState.minRet + ", found " + files.length);
          ab.setMinRequestedFiles(ocaState.minRet);
          ab.setValid(false);
        }
        ab.setInputFiles(files);
        ab.setAction(action);
        ab.setGroupEvent(groupEvent);
        ab.setGroupEventExt(groupEventExt);
        ab.setMatchKeywords(matchKeywords);
        v.add(ab);
      }
      // The minimum read above is left behind by interpreting the rule. It is set back to 1 once
      // this rule's groups are built.
      ocaState.minRet = new Integer(1);
    }
    logger.debug("operation count : " + ocaState.opCounter);
    return (AssociationBlock[]) v.toArray(new AssociationBlock[0]);
  }

  /**
   * <p>
   * Groups the files which share the same values of the given match keywords.
   * Without match keywords all files form a single group.
   * </p>
   */
  private Vector makeGroups(OCAFile[] files, String[] matchKeywords) {
    Vector ret = new Vector();
    if (matchKeywords.length == 0) {
      // Without match keywords, the whole selection is a single group.
      ret.add(files);
      return ret;
    }
    Hashtable groups = new Hashtable();
    for (int i = 0; i < files.length; ++i) {
      StringBuffer buf = new StringBuffer();
      for (int j = 0; j < matchKeywords.length; ++j) {
        String matchKey = matchKeywords[j];
        String matchVal;
        try {
          matchVal = files[i].getKeywordValue(matchKey);
        } catch (Exception e) {
          // Any failure to read a value counts as the text "NULL". Files lacking the keyword
          // therefore group together, along with any file whose value is that literal string.
          matchVal = "NULL";
        }
        // The key joins every match keyword with its value, e.g. keywords {A, B} with values 1 and
        // x give "A=1;B=x;". Files share a group only if all of these values are equal.
        buf.append(matchKey + "=" + matchVal + ";");
      }
      String groupKey = buf.toString();
      if (groups.containsKey(groupKey)) {
        ((Vector) groups.get(groupKey)).add(files[i]);
        try {
          logger.info("added " + files[i].getFilename() + " to current group");
        } catch (Exception exc) {
        }
      } else {
        Vector tmp = new Vector();
        tmp.add(files[i]);
        groups.put(groupKey, tmp);
        logger.info("created new group with match values : " + groupKey);
        try {
          logger.info("added " + files[i].getFilename() + " to current group");
        } catch (Exception exc) {
        }
      }
    }
    // Hashtable order is unspecified, so groups do not come out in input order. Files inside a
    // group do keep input order.
    for (Iterator it = groups.keySet().iterator(); it.hasNext();) {
      String key = (String) it.next();
      logger.debug("group key \"" + key);
      Vector v = (Vector) groups.get(key);
      OCAFile[] of = (OCAFile[]) v.toArray(new OCAFile[0]);
      ret.add(of);
    }
    return ret;
  }

  public AssociationBlock[] associate(AssociationBlock[] assocBlocks, OCAFile[] inputFiles, OCAFile[] calibFiles) throws InterpretationException {
    OCAState ocaState = new OCAState();
    ocaState.opCounter = 0;

    //
    // Global symbol tables of all calibration and input files, with every
    // missing meta keyword set to undefined.
    //
    ocaState.globCalibFiles = new Vector();
    ocaState.globInputFiles = new Vector();

    for (int i = 0; i < calibFiles.length; ++i) {
      Hashtable ctab = new Hashtable(calibFiles[i].getCards());
      // Meta cards override header cards. Every meta keyword in the corpus is then made present,
      // as undefined if missing, so rules can refer to any of them for any file.
      ctab.putAll(calibFiles[i].getMetaCards());
      for (Iterator it = getMetaKeywordCorpus().iterator(); it.hasNext();) {
        String metaKeyword = (String) it.next();
        if (!ctab.containsKey(metaKeyword)) {
          ctab.put(metaKeyword, new UndefinedFITSValue());
        }
      }
      ocaState.globCalibFiles.add(ctab);
    }

    for (int i = 0; i < inputFiles.length; ++i) {
      Hashtable rtab = new Hashtable(inputFiles[i].getCards());
      rtab.putAll(inputFiles[i].getMetaCards());
      for (Iterator it = getMetaKeywordCorpus().iterator(); it.hasNext();) {
        String metaKeyword = (String) it.next();
        if (!rtab.containsKey(metaKeyword)) {
          rtab.put(metaKeyword, new UndefinedFITSValue());
        }
      }
      ocaState.globInputFiles.add(rtab);
    }

    //
    // Run the action rule of each block, using the block's exemplar file as
    // the input symbol table.
    //
    Map associationRules = getAssociationRules();
    for (int ig = 0; ig < assocBlocks.length; ++ig) {
      ASTActionRule rawRule = (ASTActionRule) associationRules.get(assocBlocks[ig].getAction());
      // An unknown action is logged and the block is returned unchanged.
      if (rawRule == null) {
        logger.error("undefined action " + assocBlocks[ig].getAction());
      } else {
        logger.info("invoking action " + rawRule.name + " for group " + ig);
        ocaState.inputFileSymtab = new Hashtable(assocBlocks[ig].getExemplar().getCards());
        ocaState.inputFileSymtab.putAll(assocBlocks[ig].getExemplar().getMetaCards());
        try {
          // If the modified MJD-OBS cannot be obtained, the key is simply absent from the table.
          ocaState.inputFileSymtab.put("MJD-OBS.MOD", assocBlocks[ig].getModifiedMjdObs());
        } catch (Exception e) {
          logger.debug("Can't add modified MJD-OBS to inputFileSymtab"); 
        }
        // These are reset per block so one action's results do not carry into the next block.
        ocaState.associatedFiles = new Vector();
        ocaState.selectionBlocks = new Vector();
        ocaState.globVirtualProducts = new Vector();
        ocaState.isABValid = true;
        rawRule.interpret(ocaState);

        //
        // Convert the associated files and virtual products to OCAFiles and
        // store the results in the association block.
        //
        OCAFile[] assoc = new OCAFile[ocaState.associatedFiles.size()];
        for (int i = 0; i < ocaState.associatedFiles.size(); ++i) {
          // Each associated symbol table becomes a new OCAFile.
          assoc[i] = new OCAFile(((Hashtable) ocaState.associatedFiles.elementAt(i)));
        }
        OCAFile[] prods = new OCAFile[ocaState.globVirtualProducts.size()];
        for (int i = 0; i < ocaState.globVirtualProducts.size(); ++i) {
          prods[i] = new OCAFile(((Hashtable) ocaState.globVirtualProducts.elementAt(i)));
        }
        AssociationBlock ab = assocBlocks[ig];
        ab.setAssociatedFiles(assoc);
        ab.setSelectionBlocks(ocaState.getSelectionBlocks());
        ab.setProductFiles(prods);
        ab.setRecipe(ocaState.globRecipe);
        ab.setRecipeParams(ocaState.globRecipeParams);
        // This is combined with the earlier flag, so a block already marked invalid during
        // organisation stays invalid.
        ab.setValid(ocaState.isABValid && ab.isValid());

        //
        // Make this block's virtual products available as calibration files
        // to the following blocks, even if this block is invalid.
        //
        OCAFile[] modifiedProducts = assocBlocks[ig].getProductFiles();
        for (int i = 0; i < modifiedProducts.length; ++i) {
          Hashtable t = new Hashtable(modifiedProducts[i].getCards());
          t.putAll(modifiedProducts[i].getMetaCards());
          ocaState.globCalibFiles.add(t);
        }

      }
    }
    logger.debug("operation count : " + ocaState.opCounter);
    return assocBlocks;
  }
}
