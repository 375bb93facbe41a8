/*
 * Holds what the analysis of a rule file collects: the two keyword corpora, the classification and
 * organisation rules, and the actions keyed by name. Code in the same package fills these
 * containers through the getModifiable accessors. Outside the package, only the two keyword sets
 * can be read, and only as unmodifiable views. The class does not override interpret.
 */
package org.renvivel.oca.parser;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The root of the syntax tree of a rule file. It holds the classification rules
 * (if statements), the organisation rules (select execute statements), the actions
 * by name, and the keywords the rules read (keyword corpus) and define (meta keyword
 * corpus).
 */
public class ASTStart extends SimpleNode {
  /**
   * Insertion-ordered and free of duplicates: a keyword added twice keeps its first position.
   */
  private final Set keywordCorpus = new LinkedHashSet();

  private final Set metaKeywordCorpus = new LinkedHashSet();

  private final List classificationRules = new Vector();

  private final List organisationRules = new Vector();

  /**
   * LinkedHashMap keeps actions in insertion order. Putting an existing name again replaces its
   * value but keeps its position.
   */
  private final Map associationRules = new LinkedHashMap();

  public ASTStart(int id) {
    super(id);
  }

  public ASTStart(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger(ASTStart.class);

  /**
   * The keywords the rules read from the files, without the meta keywords.
   */
  public Set getKeywordCorpus() {
    // This is a live view, not a copy. Later additions through getModifiableKeywordCorpus show up
    // in it, and writing through it throws UnsupportedOperationException.
    return Collections.unmodifiableSet(keywordCorpus);
  }

  /**
   * Package-private, so only parser code can add keywords; callers here get the set itself, not a
   * view.
   */
  Collection getModifiableKeywordCorpus() {
    return keywordCorpus;
  }

  /**
   * A read-only live view, like the one getKeywordCorpus returns.
   */
  public Set getMetaKeywordCorpus() {
    return Collections.unmodifiableSet(metaKeywordCorpus);
  }

  Collection getModifiableMetaKeywordCorpus() {
    return metaKeywordCorpus;
  }

  List getModifiableClassificationRules() {
    return classificationRules;
  }

  List getModifiableOrganisationRules() {
    return organisationRules;
  }

  Map getModifiableAssociationRules() {
    return associationRules;
  }
}
