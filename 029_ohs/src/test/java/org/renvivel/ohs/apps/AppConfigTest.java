/*
 * Unit tests for AppConfig: database URL and credentials read from a config file, when connect
 * information counts as complete, user overrides, modes chosen by user id, numbered instrument
 * lists and unregistered object types. The database tests write a temporary config file and
 * install a fresh AppConfig as the shared instance, and tearDown clears the OHSConfig instance and
 * deletes the file.
 */
package org.renvivel.ohs.apps;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.renvivel.ohs.utilities.OHSConfig;

public class AppConfigTest {

  private File dbCfg;

  @After
  public void tearDown() {
    OHSConfig.setInstance(null);
    if (dbCfg != null) dbCfg.delete();
  }

  /**
   * Writes the given text to a temporary config file, makes a new AppConfig the shared instance,
   * sets the standard keys and then loads the file through setupDbDirectConfig.
   */
  private AppConfig configWith(String paf) throws IOException {
    dbCfg = File.createTempFile("ot-db", ".cf");
    FileWriter w = new FileWriter(dbCfg);
    w.write(paf);
    w.close();
    AppConfig.setAppConfig(new AppConfig());
    AppConfig cfg = AppConfig.getAppConfig();
    cfg.setStandardOHSKeys("config");
    cfg.setupDbDirectConfig("", dbCfg);
    return cfg;
  }

  @Test
  public void databaseUrlComesFromTheDbConfigFile() throws IOException {
    AppConfig cfg = configWith(
        "DATABASE.SERVER \"localhost:55500\";\n"
        + "DATABASE.USERID \"ot\";\nDATABASE.PASSWORD \"secret\";\n"
        + "DATABASE.PHASE2 \"OBREP\";\nOBREP \"obrep\";\n");
    // The name obrep is found by indirection: DATABASE.PHASE2 names the key OBREP, and that key's
    // value is the database name.
    assertEquals("jdbc:sybase:Tds:localhost:55500/obrep", cfg.getUrl("phase2"));
    assertEquals("obrep", cfg.getDbName("phase2"));
    assertEquals("ot", cfg.getDbUserName());
    assertEquals("secret", cfg.getDbPassword());
    // There is no DATABASE.PHASE1 entry, so phase1 has no URL.
    assertNull(cfg.getUrl("phase1"));
  }

  @Test
  public void connectInfoNeedsCredentialsUnlessAnAppServerIsUsed() throws IOException {
    AppConfig cfg = configWith(
        "DATABASE.SERVER \"localhost:55500\";\n"
        + "DATABASE.PHASE2 \"OBREP\";\nOBREP \"obrep\";\n");
    assertNull(cfg.getDbPassword());
    // Without a user id and password the connect information counts as incomplete, until an
    // application server URL is set.
    assertFalse(cfg.hasConnectInfo());
    cfg.setValue("P2PP.SERVER.URL", "http://localhost:8080/p2pp");
    assertTrue(cfg.shouldUseAppServer());
    assertTrue(cfg.hasConnectInfo());
    // a database entry that names no database
    cfg.setValue("DATABASE.PHASE1", "NOWHERE");
    assertFalse(cfg.hasConnectInfo());
  }

  @Test
  public void userOverridesReplaceValuesButNotFolders() throws IOException {
    AppConfig cfg = configWith("DATABASE.SERVER \"localhost:55500\";\n");
    cfg.setValue("CCS.OHS.SERVER.NAME", "wsmain");
    cfg.setValue("USER.OVERRIDE.CCS.OHS.SERVER.NAME", "wsuser");
    cfg.setValue("USER.OVERRIDE.OPTIONS.FOLDER", "myoptions");
    // After processOverrides the USER.OVERRIDE value wins for the server name, but the plain
    // OPTIONS.FOLDER key stays empty.
    cfg.processOverrides();
    assertEquals("wsuser", cfg.getCCSServer());
    assertEquals("", cfg.getValue("OPTIONS.FOLDER"));
    // the overridden folder is taken relative to the user's home
    assertEquals(new File(cfg.getHomeDir(), "myoptions").getAbsolutePath(), cfg.getOptionDir());
  }

  @Test
  public void userIdsSelectTheMode() {
    AppConfig cfg = new AppConfig();
    assertTrue(cfg.isOperationsModeId(10));
    assertTrue(cfg.isEngineeringModeId(50001));
    assertTrue(cfg.isStandardModeId(100));
    assertFalse(cfg.isVisitorModeId(100));
    cfg.setCcsActive(true);
    // Turning CCS on moves id 100 from standard to visitor mode, while the engineering id 50001
    // stays out of visitor mode.
    assertTrue(cfg.isVisitorModeId(100));
    assertFalse(cfg.isStandardModeId(100));
    assertFalse(cfg.isVisitorModeId(50001));
  }

  @Test
  public void instrumentListsEndAtTheFirstGapAndIgnoreCase() {
    AppConfig cfg = new AppConfig();
    cfg.setValue("INSTRUMENTS.VMCHECKINOK.1", "FORS2");
    cfg.setValue("INSTRUMENTS.VMCHECKINOK.2", "ISAAC");
    // Entry 3 is missing, so the list stops at ISAAC and UVES is not found; names match regardless
    // of case.
    cfg.setValue("INSTRUMENTS.VMCHECKINOK.4", "UVES");
    assertTrue(cfg.canCheckInVMOBs("isaac"));
    assertFalse(cfg.canCheckInVMOBs("UVES"));
    assertFalse(cfg.canCheckInVMOBs(""));
  }

  @Test(expected = IllegalArgumentException.class)
  public void unregisteredObjectTypeHasNoFolderColumns() {
    new AppConfig().folderColumnNames(String.class);
  }
}
