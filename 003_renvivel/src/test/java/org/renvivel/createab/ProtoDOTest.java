/*
 * Runs ProtoDO.main on temporary raw, calibration and output folders with a small OCA rules file,
 * and reads the reduction blocks it writes. FitsFiles.write builds the frames from header cards:
 * two BIAS frames of one two-exposure template and a master bias. The FRAME rule should give one
 * block per bias frame, naming the frame and the master bias. The STACK rule, which requires at
 * least two frames of the template, should give one block holding both.
 */
package org.renvivel.createab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.oca.parser.FitsFiles;

public class ProtoDOTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Two bias frames of one template and a master bias: a reduction block per
   * frame for the frame rule, and one for the whole template.
   */
  @Test
  public void writesReductionBlocksForFramesAndTemplates() throws Exception {
    File raw = folder.newFolder("raw");
    File cal = folder.newFolder("cal");
    File ab = folder.newFolder("ab");
    for (int i = 1; i <= 2; i++) {
      // For i = 1 and 2 this gives MJD-OBS 55000.1 and 55000.2, and TPL.EXPNO i of NEXP 2, so both
      // frames pass the BIAS classification.
      FitsFiles.write(new File(raw, "BIAS" + i + ".fits"), "INSTRUME= 'TESTCAM'", "MJD-OBS = 55000." + i,
          "HIERARCH ESO DPR TYPE = 'BIAS'", "HIERARCH ESO TPL EXPNO = " + i, "HIERARCH ESO TPL NEXP = 2");
    }
    FitsFiles.write(new File(cal, "MB.fits"), "MJD-OBS = 54999.0", "HIERARCH ESO PRO CATG = 'MASTER_BIAS'",
        "PIPEFILE= 'mb.fits'");
    File rules = folder.newFile("rules.oca");
    FileUtils.writeStringToFile(rules,
        "if DPR.TYPE == \"BIAS\" and TPL.EXPNO > 0 and TPL.NEXP > 0 then { DO.CATG = \"BIAS\"; }\n"
      + "if PRO.CATG == \"MASTER_BIAS\" then { DO.CATG = \"MASTER_BIAS\"; }\n"
      + "select execute(FRAME) from inputFiles where DO.CATG == \"BIAS\" and SIG.FRAME == 1;\n"
      + "select execute(STACK) from inputFiles where DO.CATG == \"BIAS\" and SIG.TEMPLATE == 1 minRet = 2;\n"
      + "action FRAME { select file as MB from calibFiles where DO.CATG == \"MASTER_BIAS\"; recipe check; }\n"
      + "action STACK { recipe stack \"--median\"; }\n");

    // Options give the raw folder, calibration folder, product root, output folder, rules file and
    // instrument.
    ProtoDO.main(new String[] { "-r", raw.getPath(), "-c", cal.getPath(), "-p", "/pro", "-a", ab.getPath(),
        "-o", rules.getPath(), "-i", "TESTCAM" });

    String[] written = ab.list();
    Arrays.sort(written);
    // Frame blocks take the frame's base name plus -A01.rb; the template block takes the first
    // frame's name with _tpl.
    assertEquals(Arrays.asList("BIAS1-A01.rb", "BIAS1_tpl-A01.rb", "BIAS2-A01.rb"), Arrays.asList(written));
    String frame = FileUtils.readFileToString(new File(ab, "BIAS1-A01.rb"));
    // The block starts with the recipe, then the instrument name in lower case, then a product
    // path under /pro.
    assertTrue(frame, frame.startsWith("recipe: check\n\ninstrument: testcam\n\n/pro/"));
    assertTrue(frame, frame.contains("BIAS1.fits BIAS\n}"));
    assertTrue(frame, frame.contains("MB.fits MASTER_BIAS\n}"));
    String stack = FileUtils.readFileToString(new File(ab, "BIAS1_tpl-A01.rb"));
    assertTrue(stack, stack.contains("BIAS1.fits BIAS\n") && stack.contains("BIAS2.fits BIAS\n"));
    // The STACK action's recipe parameter ends its block.
    assertTrue(stack, stack.endsWith("--median\n"));
  }
}
