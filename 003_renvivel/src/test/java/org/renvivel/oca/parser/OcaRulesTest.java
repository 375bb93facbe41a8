/*
 * Each test parses rules text with OcaParser and builds OCAFile objects, either from headers
 * written by FitsFiles into a temporary folder or directly from a keyword map. The ASTStart root
 * then runs classify, organize and associate in that order, because organize reads the values that
 * classification assigns and associate works on organized blocks. The last two tests instead run
 * SqlVisitor over one action and read the WHERE clause it leaves in an OcaVisitorState.
 */
package org.renvivel.oca.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.oca.backend.AssociationBlock;
import org.renvivel.oca.fits.DefaultFileFilter;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.OCAFileFactory;
import org.renvivel.oca.fits.UndefinedFITSValue;

/**
 * The OCA rules language: parsing, classification, organisation, association
 * and the SQL translation of selections.
 */
public class OcaRulesTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Three if rules derive DO.CATG; the selects send BIAS frames, grouped by read mode with at
   * least 2 per group, and SCI_ frames to actions; SCI takes exactly one MASTER_BIAS with the
   * input file's read mode.
   */
  private static final String RULES =
      "// classification\n"
    + "if DPR.CATG == \"CALIB\" and DPR.TYPE like \"%BIAS%\" then { DO.CATG = \"BIAS\"; }\n"
    + "if DPR.CATG == \"SCIENCE\" then { DO.CATG = \"SCI_\" + DPR.TYPE; }\n"
    + "if PRO.CATG == \"MASTER_BIAS\" then { DO.CATG = \"MASTER_BIAS\"; }\n"
    + "select execute(BIAS) from inputFiles where DO.CATG == \"BIAS\" group by DET.READ.MODE minRet = 2;\n"
    + "select execute(SCI) from inputFiles where DO.CATG like \"SCI_%\";\n"
    + "action BIAS { recipe mk_bias \"--method=median\"; }\n"
    + "action SCI {\n"
    + "  minRet = 1; maxRet = 1;\n"
    + "  select file as MASTER_BIAS from calibFiles\n"
    + "    where DO.CATG == \"MASTER_BIAS\" and DET.READ.MODE == inputFile.DET.READ.MODE;\n"
    + "  recipe sci_reduce;\n"
    + "}\n";

  private static ASTStart parse(String rules) throws ParseException {
    return new OcaParser(new StringReader(rules)).Start();
  }

  /**
   * Reads every file in the folder, passing along the keywords that the parsed rules request.
   */
  private OCAFile[] read(String dir, ASTStart rules) {
    return new OCAFileFactory(new File(folder.getRoot(), dir).getPath())
        .createOCAFiles(0, rules.getRequestedData(), new DefaultFileFilter());
  }

  /**
   * The dotted rules keyword, such as DPR.CATG, is written as a HIERARCH card with spaces in place
   * of the dots; both the BIAS grouping and the calibration match use the read mode.
   */
  private void raw(String name, String mjd, String catg, String type, String mode) throws Exception {
    FitsFiles.write(new File(folder.getRoot(), "raw/" + name), "MJD-OBS = " + mjd,
        "HIERARCH ESO DPR CATG = '" + catg + "'", "HIERARCH ESO DPR TYPE = '" + type + "'",
        "HIERARCH ESO DET READ MODE = '" + mode + "'");
  }

  private void masterBias(String name, String mjd, String mode) throws Exception {
    FitsFiles.write(new File(folder.getRoot(), "cal/" + name), "MJD-OBS = " + mjd,
        "HIERARCH ESO PRO CATG = 'MASTER_BIAS'", "HIERARCH ESO DET READ MODE = '" + mode + "'");
  }

  private static Object meta(OCAFile f, String keyword) {
    return f.getMetaCards().get(keyword);
  }

  @Test
  public void ruleClassifiesFitsHeader() throws Exception {
    raw("bias.fits", "55000.1", "CALIB", "BIAS,LAMP", "fast");
    raw("sci.fits", "55000.2", "SCIENCE", "OBJECT", "fast");
    ASTStart rules = parse(RULES);
    // Keywords that the rules test go to the keyword corpus, and MJD-OBS is expected there
    // although no rule names it; DO.CATG is only ever assigned, so it belongs to the meta corpus.
    assertTrue(rules.getKeywordCorpus().contains("DPR.CATG"));
    assertTrue(rules.getKeywordCorpus().contains("MJD-OBS"));
    assertFalse(rules.getKeywordCorpus().contains("DO.CATG"));
    assertTrue(rules.getMetaKeywordCorpus().contains("DO.CATG"));

    OCAFile[] files = rules.classify(read("raw", rules));
    assertEquals(2, files.length);
    // BIAS,LAMP still matches like %BIAS%, and the science frame gets SCI_ plus its type; the
    // indices rely on bias.fits coming first, which it does both by name and by MJD-OBS.
    assertEquals("BIAS", meta(files[0], "DO.CATG"));
    assertEquals("SCI_OBJECT", meta(files[1], "DO.CATG"));
    assertEquals(new BigDecimal("55000.1"), files[0].getMjdObs());
  }

  @Test
  public void malformedRuleIsReportedWithItsPlace() {
    try {
      parse("if DPR.CATG == \"CALIB\" then {\n  DO.CATG = ;\n}\n");
      fail("parsed");
    } catch (ParseException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Rule file (Line 2, Column 13)"));
    }
    try {
      parse("select execute(A) from inputFiles where X == \"a;\n");
      fail("parsed");
    } catch (ParseException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("string not closed"));
    }
    try {
      parse("action A { } action A { }");
      fail("parsed");
    } catch (ParseException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("defined twice"));
    }
  }

  @Test
  public void missingKeywordLeavesTheFileUnclassified() throws Exception {
    FitsFiles.write(new File(folder.getRoot(), "raw/nocatg.fits"), "MJD-OBS = 55000.0");
    ASTStart rules = parse(RULES);
    OCAFile[] files = rules.classify(read("raw", rules));
    // Without DPR.CATG, DO.CATG reads as an UndefinedFITSValue rather than null; no select matches
    // it, so organize returns no blocks.
    assertTrue(meta(files[0], "DO.CATG") instanceof UndefinedFITSValue);
    assertEquals(0, rules.organize(files).length);
  }

  @Test
  public void operatorsFollowPrecedenceAndTypes() throws Exception {
    // Each rule checks one point: 1 + 2 * 3 equals 7 only if * binds tighter, and 10 % 4 - 1 gives
    // 2 - 1 = 1; X = 2 fails X == 1, but Y = 2 > 1.5 makes the or true; MJD-OBS reads as one
    // keyword, so 2 - 1 > 0 and C = (1 + 2) * 3 = 9.
    ASTStart rules = parse(
        "if 1 + 2 * 3 == 7 and not_there is undefined and 2.5 between 2 and 3 then { A = 10 % 4 - 1; }\n"
      + "if X == 1 or Y > 1.5 then { B = T; }\n"
      + "if MJD-OBS - 1 > 0 then { C = (1 + 2) * 3; }\n");
    OCAFile f = new OCAFile(new Hashtable(map("X", new java.math.BigInteger("2"), "Y", new BigDecimal("2"),
        "MJD-OBS", new BigDecimal("2"))));
    rules.classify(new OCAFile[] { f });
    assertEquals(new java.math.BigInteger("1"), meta(f, "A"));
    assertEquals(Boolean.TRUE, meta(f, "B"));
    assertEquals(new java.math.BigInteger("9"), meta(f, "C"));
  }

  @Test
  public void typeMismatchFailsTheEvaluation() throws Exception {
    ASTStart rules = parse("if DPR.CATG > 3 then { A = 1; }");
    OCAFile f = new OCAFile(map("DPR.CATG", "CALIB"));
    try {
      rules.classify(new OCAFile[] { f });
      fail("classified");
    } catch (InterpretationException e) {
      String reason = e.getCause().getMessage();
      // The InterpretationException wraps a cause whose message names the operator and both
      // operand types.
      assertTrue(reason, reason.contains("Operator '>' may not be used for \"STRING > INTEGER\""));
    }
  }

  @Test
  public void organisationGroupsByMatchKeywordsAndChecksMinRet() throws Exception {
    raw("b1.fits", "55000.1", "CALIB", "BIAS", "fast");
    raw("b2.fits", "55000.2", "CALIB", "BIAS", "fast");
    // Two fast frames and one slow frame, so grouping by read mode gives two blocks.
    raw("b3.fits", "55000.3", "CALIB", "BIAS", "slow");
    ASTStart rules = parse(RULES);
    OCAFile[] files = rules.classify(read("raw", rules));
    AssociationBlock[] blocks = rules.organize(files);
    assertEquals(2, blocks.length);
    int valid = 0;
    for (AssociationBlock b : blocks) {
      assertEquals("BIAS", b.getAction());
      // The fast group reaches minRet 2 and is valid; the slow group has 1 file, stays in the
      // result marked invalid, and still reports the minimum it missed.
      if (b.isValid()) {
        valid++;
        assertEquals(2, b.getInputFiles().length);
      } else {
        assertEquals(1, b.getInputFiles().length);
        assertEquals(2, b.getMinRequestedFiles());
      }
    }
    assertEquals(1, valid);
    // Association with no calibration files still fills in the recipe and its quoted parameter for
    // BIAS, an action with no select of its own.
    blocks = rules.associate(blocks, files, new OCAFile[0]);
    assertEquals("mk_bias", blocks[0].getRecipe());
    assertEquals("--method=median", blocks[0].getRecipeParams()[0]);
  }

  @Test
  public void associationKeepsTheNearestMatchingCalibration() throws Exception {
    raw("sci.fits", "55000.5", "SCIENCE", "OBJECT", "fast");
    masterBias("old.fits", "54990.0", "fast");
    masterBias("near.fits", "55000.0", "fast");
    // slow.fits is only 0.1 from 55000.5 but has the wrong read mode; of the fast frames,
    // near.fits is 0.5 away and old.fits is 10.5 away, so with maxRet 1 only near.fits is kept.
    masterBias("slow.fits", "55000.4", "slow");
    ASTStart rules = parse(RULES);
    OCAFile[] rawFiles = rules.classify(read("raw", rules));
    OCAFile[] calFiles = rules.classify(read("cal", rules));
    AssociationBlock[] blocks = rules.associate(rules.organize(rawFiles), rawFiles, calFiles);
    assertEquals(1, blocks.length);
    assertTrue(blocks[0].isValid());
    assertEquals(1, blocks[0].getAssociatedFiles().length);
    assertTrue(blocks[0].getAssociatedFiles()[0].getFilename().endsWith("near.fits"));
    assertEquals("MASTER_BIAS", blocks[0].getAssociatedFiles()[0].getAlias());
    assertEquals("sci_reduce", blocks[0].getRecipe());

    // Without a matching calibration the block is invalid.
    blocks = rules.associate(rules.organize(rawFiles), rawFiles, new OCAFile[0]);
    assertFalse(blocks[0].isValid());
  }

  @Test
  public void selectionTranslatesToSql() throws Exception {
    ASTStart rules = parse(RULES);
    // The map goes from HIERARCH card names to column names and serves for both raw and
    // calibration columns here; raw_t and calib_t name the two tables.
    Map<String, String> columns = new HashMap<String, String>();
    columns.put("HIERARCH ESO DO CATG", "do_catg");
    columns.put("HIERARCH ESO DET READ MODE", "det_read_mode");
    OcaVisitorState state = new OcaVisitorState();
    // The exemplar supplies inputFile.DET.READ.MODE, and its apostrophe comes out doubled in the
    // SQL literal as 'it''s'.
    state.setExemplar(new OCAFile(map("DET.READ.MODE", "it's")));
    ((Node) rules.getAssociationRules().get("SCI")).jjtAccept(new SqlVisitor(columns, columns, "raw_t", "calib_t"), state);
    assertEquals("SCI", state.getAction());
    assertEquals(1, state.getSelects().length);
    SelectAssociateState select = state.getSelects()[0];
    assertEquals("calib_t", select.getDataSource());
    assertEquals("MASTER_BIAS", select.getAlias());
    assertEquals(1, select.getMaxRet());
    assertEquals("do_catg = 'MASTER_BIAS' and det_read_mode = 'it''s'", select.getWhereClause().toString());
  }

  @Test
  public void parenthesesOnTheRightOfAnOperatorReachTheSql() throws Exception {
    // Every right operand is in brackets whose removal would change its value: 10 - (4 - 1) is 7
    // against 5, 12 / (2 * 3) is 2 against 18, 7 % (2 * 3) is 1 against 3, and 2 * (5 % 3) is 4
    // against 1.
    ASTStart rules = parse("action A { select file as X from calibFiles"
        + " where DET.DIT == 10 - (4 - 1) and DET.NDIT == 12 / (2 * 3) and DET.WIN == 7 % (2 * 3)"
        + " and DET.EXP == 2 * (5 % 3); }");
    Map<String, String> columns = new HashMap<String, String>();
    columns.put("HIERARCH ESO DET DIT", "det_dit");
    columns.put("HIERARCH ESO DET NDIT", "det_ndit");
    columns.put("HIERARCH ESO DET WIN", "det_win");
    columns.put("HIERARCH ESO DET EXP", "det_exp");
    OcaVisitorState state = new OcaVisitorState();
    ((Node) rules.getAssociationRules().get("A")).jjtAccept(new SqlVisitor(columns, columns, "raw_t", "calib_t"), state);
    assertEquals("det_dit = 10 - (4 - 1) and det_ndit = 12 / (2 * 3) and det_win = 7 % (2 * 3)"
        + " and det_exp = 2 * (5 % 3)",
        state.getSelects()[0].getWhereClause().toString());
  }

  /**
   * Arguments alternate key and value, so an odd count reads past the end of the array.
   */
  private static Map map(Object... keyValues) {
    Map m = new HashMap();
    for (int i = 0; i < keyValues.length; i += 2) {
      m.put(keyValues[i], keyValues[i + 1]);
    }
    return m;
  }
}
