/*
 * Turns a rule file into a syntax tree in two passes. tokenize() first reads the whole reader into
 * a token list ending in one EOF token. Recursive descent methods, one per construct, then consume
 * that list through peek, next and the expect helpers, linking each node to its parent. Start()
 * files each top-level rule both as a child of the root and in the root's classification list,
 * organisation list or action map. Along the way the parse gathers every keyword read in
 * readKeywords and every meta keyword defined in the root's meta keyword corpus. Precedence
 * follows the call chain expression, andExpression, comparison, additive, multiplicative, primary.
 */
package org.renvivel.oca.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.UndefinedFITSValue;

/**
 * The parser of the OCA rules language. {@link #Start()} reads a whole rule file
 * and returns the root of its syntax tree. A rule file holds, in any order:
 * <pre>
 * // classification rules: define meta keywords of the files
 * if DPR.CATG == "CALIB" and DPR.TYPE like "%BIAS%" then
 * {
 *   DO.CATG = "BIAS";
 *   RAW.TYPE = "BIAS";
 * }
 *
 * // organisation rules: group the selected files, each group goes to an action
 * select execute(BIAS_ACTION) from inputFiles where RAW.TYPE == "BIAS"
 *   group by DET.READ.MODE, TPL.START minRet = 3;
 *
 * // actions: the recipe, the calibrations to associate, the products
 * action BIAS_ACTION
 * {
 *   minRet = 1; maxRet = 1;
 *   select file as MASTER_DARK from calibFiles
 *     where PRO.CATG == "MASTER_DARK" and DET.READ.MODE == inputFile.DET.READ.MODE;
 *   recipe bias_recipe "--stack=median";
 *   product MASTER_BIAS { PRO.CATG = "MASTER_BIAS"; PIPEFILE = "master_bias.fits"; }
 *   execute(OTHER_ACTION);
 * }
 * </pre>
 * Expressions: <code>or</code>, <code>and</code> (weakest), the comparisons
 * <code>== != ?= &lt; &gt; &lt;= &gt;=</code>, <code>like</code> (SQL pattern),
 * <code>regexp</code> (Java regular expression), <code>between X and Y</code> (bounds
 * excluded), <code>is string|integer|float|boolean|undefined</code>, then
 * <code>+ -</code> and <code>* / %</code>, parentheses. Constants: integers, floats
 * (<code>1.5</code>, <code>1E3</code>), strings in double or single quotes,
 * <code>true false T F</code>. A keyword is written in the short dotted form
 * (<code>DET.WIN1.BINX</code>, <code>MJD-OBS</code>; a '-' inside a keyword stands
 * between letters without spaces); <code>inputFile.KEYWORD</code> reads the exemplar of
 * the association block. Comments run from <code>//</code> to the end of the line or
 * between <code>/*</code> and <code>*&#47;</code>.
 */
public class OcaParser implements OcaParserTreeConstants {

  /* Token kinds. */
  public static final int EOF = 0;

  /**
   * Reserved words are lexed as IDENTIFIER too; isWord tells them apart by their image.
   */
  public static final int IDENTIFIER = 1;

  public static final int INTEGER = 2;

  public static final int FLOAT = 3;

  public static final int STRING = 4;

  /**
   * Covers punctuation as well: parentheses, braces, ';' and ','.
   */
  public static final int OPERATOR = 5;

  /** The prefix of keywords that refer to the exemplar of an association block. */
  public static final String INPUT_FILE_PREFIX = "inputFile.";

  /** The words of the language; they can not be keywords. */
  private static final Set RESERVED = new HashSet();
  static {
    // These reach the parser as identifiers. name() and primary() refuse them as names and
    // keywords, so a header keyword spelled T or F reads as a boolean constant.
    String[] words = { "if", "then", "and", "or", "select", "execute", "from", "where", "group", "by", "action",
        "file", "as", "recipe", "product", "minRet", "maxRet", "like", "regexp", "between", "is", "true", "false",
        "T", "F", "string", "integer", "float", "boolean", "undefined", "inputFiles", "rawFiles", "calibFiles" };
    for (int i = 0; i < words.length; ++i) {
      RESERVED.add(words[i]);
    }
  }

  /** The multi-character operators, longest first. */
  private static final String[] OPERATORS = { "==", "!=", "?=", "<=", ">=", "<", ">", "=", "+", "-", "*", "/", "%",
      "(", ")", "{", "}", ";", "," };

  /**
   * Read completely by tokenize(); the parser never closes it.
   */
  private final Reader input;

  /**
   * Always ends with exactly one EOF token. next() never moves past it, so peek() stays in range.
   */
  private List tokens;

  /** Index of the next token to read. */
  private int pos;

  /** Token 0 before anything has been read. */
  private final Token startToken = new Token();

  /**
   * Set before any rule is parsed, because classificationStatement adds meta keywords to it
   * directly.
   */
  private ASTStart root;

  /** Every keyword the rules read, meta keywords included. */
  private final Set readKeywords = new java.util.LinkedHashSet();

  /**
   * InputStreamReader decodes with the platform default charset.
   */
  public OcaParser(InputStream stream) {
    this(new InputStreamReader(stream));
  }

  /**
   * Nothing is read until Start() is called.
   */
  public OcaParser(Reader reader) {
    input = reader;
  }

  /**
   * Parses the whole rule file.
   * 
   * @return the root of the syntax tree.
   * @throws ParseException
   *           if the file does not follow the rules language, or can not be read.
   */
  public ASTStart Start() throws ParseException {
    // The whole file is tokenized before parsing, so a lexical error anywhere is reported before
    // any syntax error.
    tokens = tokenize();
    pos = 0;
    root = new ASTStart(this, JJTSTART);
    root.jjtOpen();
    // Child index in file order. Each rule is also a child of root, besides its category
    // collection.
    int n = 0;
    while (peek().kind != EOF) {
      SimpleNode rule;
      if (isWord("if")) {
        rule = ifStatement(false);
        root.getModifiableClassificationRules().add(rule);
      } else if (isWord("select")) {
        rule = selectExecuteStatement();
        root.getModifiableOrganisationRules().add(rule);
      } else if (isWord("action")) {
        ASTActionRule action = actionRule();
        // Checked before put, so a second definition is rejected rather than silently replacing
        // the first.
        if (root.getModifiableAssociationRules().containsKey(action.name)) {
          throw error(action.getFirstToken(), "action '" + action.name + "' is defined twice");
        }
        root.getModifiableAssociationRules().put(action.name, action);
        rule = action;
      } else {
        throw error(peek(), "'if', 'select' or 'action' expected");
      }
      add(root, rule, n++);
    }
    root.jjtClose();
    // The keyword corpus holds what must be read from the files: the meta keywords
    // are defined by the rules themselves. MJD-OBS is always read: association keeps
    // the files nearest in time to the exemplar, the one observed first. ARCFILE, the
    // archive name, is read too: the calibration selector's tables give each file's data
    // product id under it.
    readKeywords.add(OCAFile.MJD_OBS);
    readKeywords.add(OCAFile.ARCFILE);
    // The corpus is derived only after the whole file is parsed, so a meta keyword that is read
    // before its definition is still left out. Example: rules reading DPR.CATG and RAW.TYPE, where
    // RAW.TYPE is defined by a classification rule, give DPR.CATG, MJD_OBS and ARCFILE, but not
    // RAW.TYPE.
    for (Iterator it = readKeywords.iterator(); it.hasNext();) {
      String keyword = (String) it.next();
      if (!root.getModifiableMetaKeywordCorpus().contains(keyword)) {
        root.getModifiableKeywordCorpus().add(keyword);
      }
    }
    return root;
  }

  /**
   * Returns a token relative to the current position: 0 is the last token read,
   * 1 the next one.
   */
  public Token getToken(int index) {
    // With pos = 3 (tokens 0 to 2 read), index 0 gives tokens[2] and index 1 gives tokens[3].
    // Before anything is read, index 0 maps to -1 and returns startToken. Indexes past the end are
    // clamped to the EOF token.
    int i = pos - 1 + index;
    if (i < 0) {
      return startToken;
    }
    return (Token) tokens.get(Math.min(i, tokens.size() - 1));
  }

  /* ---------------------------------------------------------------- rules */

  /** if CONDITION then { STATEMENT ... } */
  private ASTIfStatement ifStatement(boolean inAction) throws ParseException {
    // Child 0 is the condition; children 1 and up are the statements in order.
    ASTIfStatement node = new ASTIfStatement(this, JJTIFSTATEMENT);
    node.jjtOpen();
    expectWord("if");
    add(node, expression(), 0);
    expectWord("then");
    expect("{");
    int n = 1;
    // An EOF before '}' is caught by the statement parser, which reports "found end of file".
    while (!isOperator("}")) {
      add(node, inAction ? actionStatement() : classificationStatement(), n++);
    }
    expect("}");
    node.jjtClose();
    return node;
  }

  /** KEYWORD = EXPRESSION ; or a nested if statement */
  private SimpleNode classificationStatement() throws ParseException {
    // A nested if keeps the classification context.
    if (isWord("if")) {
      return ifStatement(false);
    }
    ASTMetaKeywordDefinition node = new ASTMetaKeywordDefinition(this, JJTMETAKEYWORDDEFINITION);
    node.jjtOpen();
    ASTMetaKeyword keyword = new ASTMetaKeyword(this, JJTMETAKEYWORD);
    keyword.jjtOpen();
    keyword.name = keywordName("meta keyword");
    keyword.jjtClose();
    // Registered so that Start() leaves this keyword out of the corpus of keywords read from
    // files.
    root.getModifiableMetaKeywordCorpus().add(keyword.name);
    add(node, keyword, 0);
    expect("=");
    add(node, expression(), 1);
    expect(";");
    node.jjtClose();
    return node;
  }

  /** select execute(ACTION) from inputFiles where CONDITION [group by K, ...] [minRet = N] ; */
  private ASTSelectExecuteStatement selectExecuteStatement() throws ParseException {
    // Child 0 is the condition; child 1 exists only when minRet is given.
    ASTSelectExecuteStatement node = new ASTSelectExecuteStatement(this, JJTSELECTEXECUTESTATEMENT);
    node.jjtOpen();
    expectWord("select");
    expectWord("execute");
    expect("(");
    // Only the name is stored; this parser does not check that a matching action is defined.
    node.action = name("action name");
    expect(")");
    expectWord("from");
    expectWord("inputFiles");
    expectWord("where");
    add(node, expression(), 0);
    if (isWord("group")) {
      next();
      expectWord("by");
      List keywords = new ArrayList();
      do {
        String keyword = keywordName("keyword");
        // Grouping keywords must be read from the files, so they count as read keywords.
        readKeywords.add(keyword);
        keywords.add(keyword);
      } while (accept(","));
      // Assigned only when group by is present.
      node.matchKeywords = (String[]) keywords.toArray(new String[keywords.size()]);
    }
    // minRet() consumes its own closing ';', so the ';' is expected here only when minRet is
    // absent.
    if (isWord("minRet")) {
      add(node, minRet(), 1);
    } else {
      expect(";");
    }
    node.jjtClose();
    return node;
  }

  /** action NAME { STATEMENT ... } */
  private ASTActionRule actionRule() throws ParseException {
    // Statements become children 0, 1, ... in the order written.
    ASTActionRule node = new ASTActionRule(this, JJTACTIONRULE);
    node.jjtOpen();
    expectWord("action");
    node.name = name("action name");
    expect("{");
    int n = 0;
    while (!isOperator("}")) {
      add(node, actionStatement(), n++);
    }
    expect("}");
    node.jjtClose();
    return node;
  }

  /**
   * The leading word alone decides the statement kind; anything else is an error naming the
   * allowed words.
   */
  private SimpleNode actionStatement() throws ParseException {
    if (isWord("minRet")) {
      return minRet();
    }
    if (isWord("maxRet")) {
      ASTMaxRet node = new ASTMaxRet(this, JJTMAXRET);
      node.jjtOpen();
      next();
      expect("=");
      node.value = integer();
      expect(";");
      node.jjtClose();
      return node;
    }
    if (isWord("select")) {
      return selectAssociateStatement();
    }
    if (isWord("recipe")) {
      ASTRecipe node = new ASTRecipe(this, JJTRECIPE);
      node.jjtOpen();
      next();
      node.name = name("recipe name");
      // Zero or more string constants, unquoted and unescaped. For example recipe r "--a" "b"
      // gives params ["--a", "b"].
      while (peek().kind == STRING) {
        node.params.add(stringValue(next()));
      }
      expect(";");
      node.jjtClose();
      return node;
    }
    if (isWord("product")) {
      return product();
    }
    if (isWord("execute")) {
      ASTExecute node = new ASTExecute(this, JJTEXECUTE);
      node.jjtOpen();
      next();
      expect("(");
      node.name = name("action name");
      expect(")");
      expect(";");
      node.jjtClose();
      return node;
    }
    if (isWord("if")) {
      // inAction = true, so the body of a nested if takes action statements, not meta keyword
      // definitions.
      return ifStatement(true);
    }
    throw error(peek(), "'minRet', 'maxRet', 'select', 'recipe', 'product', 'execute' or 'if' expected");
  }

  /** minRet = N ; */
  private ASTMinRet minRet() throws ParseException {
    // Shared by action bodies and by the tail of select execute, and it consumes the trailing ';'
    // in both places.
    ASTMinRet node = new ASTMinRet(this, JJTMINRET);
    node.jjtOpen();
    expectWord("minRet");
    expect("=");
    node.value = integer();
    expect(";");
    node.jjtClose();
    return node;
  }

  /** select file as ALIAS from calibFiles|rawFiles where CONDITION ; */
  private ASTSelectAssociateStatement selectAssociateStatement() throws ParseException {
    ASTSelectAssociateStatement node = new ASTSelectAssociateStatement(this, JJTSELECTASSOCIATESTATEMENT);
    node.jjtOpen();
    expectWord("select");
    expectWord("file");
    expectWord("as");
    node.alias = name("alias");
    expectWord("from");
    // The reserved word itself, "calibFiles" or "rawFiles", is stored as the data source.
    if (isWord("calibFiles") || isWord("rawFiles")) {
      node.dataSource = next().image;
    } else {
      throw error(peek(), "'calibFiles' or 'rawFiles' expected");
    }
    expectWord("where");
    add(node, expression(), 0);
    expect(";");
    node.jjtClose();
    return node;
  }

  /** product NAME { KEYWORD = EXPRESSION ; ... } */
  private ASTProduct product() throws ParseException {
    ASTProduct node = new ASTProduct(this, JJTPRODUCT);
    node.jjtOpen();
    expectWord("product");
    node.name = name("product name");
    expect("{");
    int n = 0;
    while (!isOperator("}")) {
      // Child 0 is the keyword and child 1 its expression. Product keywords are written, not read,
      // so they go into neither readKeywords nor the meta keyword corpus.
      ASTProductKeywordDefinition definition = new ASTProductKeywordDefinition(this, JJTPRODUCTKEYWORDDEFINITION);
      definition.jjtOpen();
      ASTProductKeyword keyword = new ASTProductKeyword(this, JJTPRODUCTKEYWORD);
      keyword.jjtOpen();
      keyword.name = keywordName("product keyword");
      keyword.jjtClose();
      add(definition, keyword, 0);
      expect("=");
      add(definition, expression(), 1);
      expect(";");
      definition.jjtClose();
      add(node, definition, n++);
    }
    expect("}");
    node.jjtClose();
    return node;
  }

  /* ---------------------------------------------------------- expressions */

  private SimpleNode expression() throws ParseException {
    // Left associative: a or b or c becomes Or(Or(a, b), c).
    SimpleNode left = andExpression();
    while (isWord("or")) {
      next();
      left = binary(new ASTLogicalOr(this, JJTLOGICALOR), left, andExpression());
    }
    return left;
  }

  private SimpleNode andExpression() throws ParseException {
    // Binds tighter than or: a or b and c becomes Or(a, And(b, c)).
    SimpleNode left = comparison();
    while (isWord("and")) {
      next();
      left = binary(new ASTLogicalAnd(this, JJTLOGICALAND), left, comparison());
    }
    return left;
  }

  private SimpleNode comparison() throws ParseException {
    // At most one comparison per level. In a == b == c the second '==' is left to the enclosing
    // rule, which then reports what it expected, so chains need parentheses.
    SimpleNode left = additive();
    SimpleNode node;
    // Testing "<" before "<=" is harmless: the lexer already made "<=" one token, and isOperator
    // compares whole images.
    if (isOperator("==")) {
      node = new ASTEquals(this, JJTEQUALS);
    } else if (isOperator("!=")) {
      node = new ASTNotEquals(this, JJTNOTEQUALS);
    } else if (isOperator("?=")) {
      node = new ASTPossiblyEquals(this, JJTPOSSIBLYEQUALS);
    } else if (isOperator("<")) {
      node = new ASTLessThan(this, JJTLESSTHAN);
    } else if (isOperator(">")) {
      node = new ASTGreaterThan(this, JJTGREATERTHAN);
    } else if (isOperator("<=")) {
      node = new ASTLessThanOrEqual(this, JJTLESSTHANOREQUAL);
    } else if (isOperator(">=")) {
      node = new ASTGreaterThanOrEqual(this, JJTGREATERTHANOREQUAL);
    } else if (isWord("like")) {
      node = new ASTLike(this, JJTLIKE);
    } else if (isWord("regexp")) {
      node = new ASTRegexp(this, JJTREGEXP);
    } else if (isWord("between")) {
      // The bounds are parsed with additive(), so the 'and' here belongs to between. x between 1
      // and 5 and y becomes And(Between(x, 1, 5), y), with children 0, 1 and 2 being value, lower
      // and upper.
      node = new ASTBetween(this, JJTBETWEEN);
      next();
      SimpleNode from = additive();
      expectWord("and");
      SimpleNode to = additive();
      node.first = left.first;
      add(node, left, 0);
      add(node, from, 1);
      add(node, to, 2);
      node.jjtClose();
      return node;
    } else if (isWord("is")) {
      // The right operand is a type name, not an expression.
      node = new ASTIs(this, JJTIS);
      next();
      return binary(node, left, typeConst());
    } else {
      return left;
    }
    // Consumes the operator found above before the right operand is parsed.
    next();
    return binary(node, left, additive());
  }

  private SimpleNode additive() throws ParseException {
    // Left associative: 10 - 4 - 3 becomes Sub(Sub(10, 4), 3), which is 3.
    SimpleNode left = multiplicative();
    while (true) {
      if (isOperator("+")) {
        next();
        left = binary(new ASTAddition(this, JJTADDITION), left, multiplicative());
      } else if (isOperator("-")) {
        next();
        left = binary(new ASTSubtraction(this, JJTSUBTRACTION), left, multiplicative());
      } else {
        return left;
      }
    }
  }

  private SimpleNode multiplicative() throws ParseException {
    SimpleNode left = primary();
    while (true) {
      SimpleNode node;
      if (isOperator("*")) {
        node = new ASTMultiplication(this, JJTMULTIPLICATION);
      } else if (isOperator("/")) {
        node = new ASTDivision(this, JJTDIVISION);
      } else if (isOperator("%")) {
        node = new ASTRemainder(this, JJTREMAINDER);
      } else {
        return left;
      }
      next();
      left = binary(node, left, primary());
    }
  }

  private SimpleNode primary() throws ParseException {
    // Parentheses only group: the inner node is returned with no node of its own.
    Token t = peek();
    if (isOperator("(")) {
      next();
      SimpleNode inner = expression();
      expect(")");
      return inner;
    }
    boolean negative = false;
    // A minus sign is folded into a numeric constant, but only directly before one: -3 becomes
    // IntConst -3, while -x fails with "a keyword, a constant or '(' expected". In a - 3 the '-'
    // was already taken by additive().
    if (isOperator("-") && (peek(1).kind == INTEGER || peek(1).kind == FLOAT)) {
      next();
      negative = true;
      t = peek();
    }
    if (t.kind == INTEGER) {
      ASTIntConst node = new ASTIntConst(this, JJTINTCONST);
      node.jjtOpen();
      next();
      // BigInteger, so integer constants have no size limit.
      node.value = new BigInteger(t.image);
      if (negative) {
        node.value = node.value.negate();
      }
      node.jjtClose();
      return node;
    }
    if (t.kind == FLOAT) {
      ASTFloatConst node = new ASTFloatConst(this, JJTFLOATCONST);
      node.jjtOpen();
      next();
      // The lexer accepts d and D as exponent markers, which BigDecimal does not, so they are
      // mapped to E: "2.5d-1" becomes "2.5E-1", that is 0.25.
      node.value = new BigDecimal(t.image.replace('d', 'E').replace('D', 'E'));
      if (negative) {
        node.value = node.value.negate();
      }
      node.jjtClose();
      return node;
    }
    if (t.kind == STRING) {
      ASTStringConst node = new ASTStringConst(this, JJTSTRINGCONST);
      node.jjtOpen();
      node.value = stringValue(next());
      node.jjtClose();
      return node;
    }
    if (isWord("true") || isWord("false") || isWord("T") || isWord("F")) {
      ASTBooleanConst node = new ASTBooleanConst(this, JJTBOOLEANCONST);
      node.jjtOpen();
      String image = next().image;
      // Only "true" and "T" give TRUE; "false" and "F" give FALSE.
      node.value = Boolean.valueOf(image.equals("true") || image.equals("T"));
      node.jjtClose();
      return node;
    }
    if (t.kind == IDENTIFIER && !RESERVED.contains(t.image)) {
      // The prefix is stripped only when something follows it: inputFile.DET.READ.MODE becomes
      // InputFileKeyword "DET.READ.MODE", while a bare "inputFile." stays a plain keyword.
      if (t.image.startsWith(INPUT_FILE_PREFIX) && t.image.length() > INPUT_FILE_PREFIX.length()) {
        ASTInputFileKeyword node = new ASTInputFileKeyword(this, JJTINPUTFILEKEYWORD);
        node.jjtOpen();
        next();
        node.name = t.image.substring(INPUT_FILE_PREFIX.length());
        // The stripped name is what has to be read from the exemplar, so it joins readKeywords.
        readKeywords.add(node.name);
        node.jjtClose();
        return node;
      }
      ASTKeyword node = new ASTKeyword(this, JJTKEYWORD);
      node.jjtOpen();
      next();
      node.name = t.image;
      readKeywords.add(node.name);
      node.jjtClose();
      return node;
    }
    throw error(t, "a keyword, a constant or '(' expected");
  }

  /** string, integer, float, boolean or undefined after 'is' */
  private SimpleNode typeConst() throws ParseException {
    // The sample is a value of the named type; for undefined it is an UndefinedFITSValue.
    ASTTypeConst node = new ASTTypeConst(this, JJTTYPECONST);
    node.jjtOpen();
    // The token is consumed before it is checked, so on error it is both the token reported and
    // the last token read.
    Token t = next();
    node.name = t.image;
    if (t.image.equals("string")) {
      node.sample = "";
    } else if (t.image.equals("integer")) {
      node.sample = BigInteger.ZERO;
    } else if (t.image.equals("float")) {
      node.sample = new BigDecimal("0.0");
    } else if (t.image.equals("boolean")) {
      node.sample = Boolean.FALSE;
    } else if (t.image.equals("undefined")) {
      node.sample = new UndefinedFITSValue();
    } else {
      throw error(t, "'string', 'integer', 'float', 'boolean' or 'undefined' expected");
    }
    node.jjtClose();
    return node;
  }

  /* -------------------------------------------------------------- helpers */

  private SimpleNode binary(SimpleNode node, SimpleNode left, SimpleNode right) {
    // The operator is built once both operands are read, so it starts where its left
    // operand starts.
    node.first = left.first;
    // Children 0 and 1 are the left and right operands.
    add(node, left, 0);
    add(node, right, 1);
    node.jjtClose();
    return node;
  }

  private void add(Node parent, Node child, int i) {
    // The parent link is set before the child is added.
    child.jjtSetParent(parent);
    parent.jjtAddChild(child, i);
  }

  private Token peek() {
    return (Token) tokens.get(pos);
  }

  /**
   * Clamped to the EOF token, so looking past the end is harmless.
   */
  private Token peek(int ahead) {
    return (Token) tokens.get(Math.min(pos + ahead, tokens.size() - 1));
  }

  private Token next() {
    Token t = peek();
    // Staying on EOF lets every later peek or expect report "end of file" rather than fail on the
    // index.
    if (t.kind != EOF) {
      pos++;
    }
    return t;
  }

  private boolean isWord(String word) {
    Token t = peek();
    return t.kind == IDENTIFIER && t.image.equals(word);
  }

  private boolean isOperator(String op) {
    Token t = peek();
    return t.kind == OPERATOR && t.image.equals(op);
  }

  /**
   * Consumes the token only when it is the given operator.
   */
  private boolean accept(String op) {
    if (isOperator(op)) {
      next();
      return true;
    }
    return false;
  }

  private void expect(String op) throws ParseException {
    if (!accept(op)) {
      throw error(peek(), "'" + op + "' expected");
    }
  }

  /**
   * Reserved words are identifiers, so they are matched by kind and image.
   */
  private void expectWord(String word) throws ParseException {
    if (!isWord(word)) {
      throw error(peek(), "'" + word + "' expected");
    }
    next();
  }

  /** A name (action, alias, recipe, product): any identifier that is no word of the language. */
  private String name(String what) throws ParseException {
    Token t = peek();
    // Rejects reserved words, so a name can never be taken for a keyword of the language.
    if (t.kind != IDENTIFIER || RESERVED.contains(t.image)) {
      throw error(t, what + " expected");
    }
    return next().image;
  }

  private String keywordName(String what) throws ParseException {
    String name = name(what);
    if (name.startsWith(INPUT_FILE_PREFIX)) {
      // The name was already consumed, so getToken(0) points at it.
      throw error(getToken(0), what + " expected, not a keyword of the input file");
    }
    return name;
  }

  private int integer() throws ParseException {
    boolean negative = accept("-");
    Token t = peek();
    if (t.kind != INTEGER) {
      throw error(t, "integer expected");
    }
    next();
    // Values outside the int range make Integer.parseInt throw a NumberFormatException, which is
    // not a ParseException. Example: minRet = -2 yields -2.
    int value = Integer.parseInt(t.image);
    return negative ? -value : value;
  }

  private String stringValue(Token t) {
    // Strips the quotes and unescapes only the quote character that opened the string: 'it\'s'
    // becomes it's, while other backslashes are kept.
    return t.image.substring(1, t.image.length() - 1).replace("\\" + t.image.charAt(0), "" + t.image.charAt(0));
  }

  private ParseException error(Token t, String message) {
    String found = (t.kind == EOF) ? "end of file" : "\"" + t.image + "\"";
    return new ParseException(getToken(0), "Rule file (Line " + t.beginLine + ", Column " + t.beginColumn + "): "
        + message + ", found " + found + ".");
  }

  /* ---------------------------------------------------------------- lexer */

  private List tokenize() throws ParseException {
    // The whole reader is loaded into memory before lexing.
    StringBuffer text = new StringBuffer();
    try {
      char[] buffer = new char[8192];
      int n;
      // read() returns -1 at the end of input, which ends the loop.
      while ((n = input.read(buffer)) > 0) {
        text.append(buffer, 0, n);
      }
    } catch (IOException e) {
      throw new ParseException("Rule file could not be read: " + e.getMessage());
    }
    List result = new Vector();
    String s = text.toString();
    int i = 0;
    int line = 1;
    int lineStart = 0;
    // Starts at startToken, so startToken.next leads to the first real token and each token links
    // to the one after it.
    Token previous = startToken;
    while (true) {
      // Skip blanks and comments.
      while (i < s.length()) {
        char c = s.charAt(i);
        // lineStart is the offset of the current line, from which columns are counted starting at
        // 1.
        if (c == '\n') {
          line++;
          lineStart = i + 1;
          i++;
        } else if (Character.isWhitespace(c)) {
          i++;
        } else if (s.startsWith("//", i)) {
          while (i < s.length() && s.charAt(i) != '\n') {
            i++;
          }
        } else if (s.startsWith("/*", i)) {
          // The line count is advanced for newlines inside a block comment, so later positions
          // stay right.
          int end = s.indexOf("*/", i + 2);
          if (end < 0) {
            throw new ParseException("Rule file (Line " + line + ", Column " + (i - lineStart + 1)
                + "): comment not closed.");
          }
          for (int k = i; k < end; k++) {
            if (s.charAt(k) == '\n') {
              line++;
              lineStart = k + 1;
            }
          }
          i = end + 2;
        } else {
          break;
        }
      }
      Token t = new Token();
      t.beginLine = line;
      t.beginColumn = i - lineStart + 1;
      // At the end of input one EOF token with an empty image closes the list.
      if (i >= s.length()) {
        t.kind = EOF;
        t.image = "";
      } else {
        int start = i;
        char c = s.charAt(i);
        // Letters, digits, '_' and '.' continue an identifier, so DET.WIN1.BINX and inputFile.X
        // are single tokens.
        if (Character.isLetter(c) || c == '_') {
          i++;
          while (i < s.length()) {
            char d = s.charAt(i);
            if (Character.isLetterOrDigit(d) || d == '_' || d == '.') {
              i++;
            } else if (d == '-' && i + 1 < s.length() && Character.isLetter(s.charAt(i + 1))
                && Character.isLetterOrDigit(s.charAt(i - 1))) {
              // MJD-OBS is one keyword, MJD - OBS a subtraction.
              i++;
            } else {
              break;
            }
          }
          t.kind = IDENTIFIER;
        } else if (Character.isDigit(c) || (c == '.' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1)))) {
          boolean isFloat = false;
          while (i < s.length() && Character.isDigit(s.charAt(i))) {
            i++;
          }
          if (i < s.length() && s.charAt(i) == '.') {
            isFloat = true;
            i++;
            while (i < s.length() && Character.isDigit(s.charAt(i))) {
              i++;
            }
          }
          // An exponent is taken only when digits follow it: 3E5 is a FLOAT, while 3E is INTEGER 3
          // followed by the identifier E.
          if (i < s.length() && "eEdD".indexOf(s.charAt(i)) >= 0) {
            int k = i + 1;
            if (k < s.length() && (s.charAt(k) == '+' || s.charAt(k) == '-')) {
              k++;
            }
            if (k < s.length() && Character.isDigit(s.charAt(k))) {
              isFloat = true;
              i = k;
              while (i < s.length() && Character.isDigit(s.charAt(i))) {
                i++;
              }
            }
          }
          // A number with neither a point nor an exponent is an INTEGER.
          t.kind = isFloat ? FLOAT : INTEGER;
        } else if (c == '"' || c == '\'') {
          i++;
          // A string ends at its own quote character and may not span lines; reaching a newline or
          // the end of input gives "string not closed".
          while (i < s.length() && s.charAt(i) != c && s.charAt(i) != '\n') {
            // An escaped quote is skipped so that it does not end the string; stringValue removes
            // the backslash later.
            if (s.charAt(i) == '\\' && i + 1 < s.length() && s.charAt(i + 1) == c) {
              i++;
            }
            i++;
          }
          if (i >= s.length() || s.charAt(i) != c) {
            throw new ParseException("Rule file (Line " + line + ", Column " + t.beginColumn
                + "): string not closed.");
          }
          i++;
          t.kind = STRING;
        } else {
          String op = null;
          // Takes the first match in list order, so "<=" wins over "<" and "==" over "=".
          for (int k = 0; k < OPERATORS.length && op == null; k++) {
            if (s.startsWith(OPERATORS[k], i)) {
              op = OPERATORS[k];
            }
          }
          if (op == null) {
            throw new ParseException("Rule file (Line " + line + ", Column " + t.beginColumn
                + "): unexpected character '" + c + "'.");
          }
          i += op.length();
          t.kind = OPERATOR;
        }
        // The image keeps the raw text, quotes and escapes included.
        t.image = s.substring(start, i);
      }
      t.endLine = line;
      // The EOF token has an empty image but counts as one column wide.
      t.endColumn = t.beginColumn + Math.max(t.image.length(), 1) - 1;
      previous.next = t;
      previous = t;
      result.add(t);
      // Returning here is the only way out of the loop, so the list always ends with EOF.
      if (t.kind == EOF) {
        return result;
      }
    }
  }
}
