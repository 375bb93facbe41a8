/*
 * Runs the AppServer as a separate JVM for the whole class and drives it over RMI on the loopback
 * address, as P2PP clients do. startServer builds a temporary working folder with the server's
 * config resources, a generated site.cf on two free ports and a logs folder, then polls the log
 * until the server reports it is ready. stopServer ends the process and deletes the folder. All
 * tests share that running server and the databases its config points at, so they read the same
 * seeded user, run and OB. Tests that swap process-wide singletons (Config, AppConfig,
 * ObjectFactory, AdaptorFactory, InstrumentList) restore or reset them in finally.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FileUtils;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.AccountInfo;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ReadmeAttributesFactory;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.LocalDirMgr;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSAdaptorFactory;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.phase1.DbaseHandlerTG1;
import org.renvivel.ohs.phase2.apps.p2pp.MyPersistCfg;
import org.renvivel.ohs.phase2.apps.p2pp.P2PPUser;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

/**
 * The AppServer started as its README says (its own JVM, in a folder with the shipped settings and a
 * logs folder, on free loopback ports); ConnectTest reaches it, and a client logs in through it with
 * the password of the authenticator database behind it, and a wrong one is refused; the signed-in
 * user's account is then found in the runs' (phase 1) database.
 */
public class AppServerTest {

    /**
     * Shared by every test: the server's working folder, its process, and the RMI port written
     * into site.cf.
     */
    private static File dir;
    private static Process server;
    private static int port;

    /**
     * Binding port 0 makes the OS pick an unused port; the socket is closed right away so the
     * server can take that number.
     */
    private static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        try {
            return s.getLocalPort();
        } finally {
            s.close();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        dir = Files.createTempDirectory("appserver").toFile();
        File config = new File(dir, "config");
        // config holds the files the server reads at start. logs is where it writes appserver.log,
        // which the readiness poll below watches.
        assertTrue(config.mkdir() && new File(dir, "logs").mkdir());
        // The database settings and the object class list are copied from the test classpath into
        // config under their own names.
        InputStream db = AppServerTest.class.getResourceAsStream("/appserver/config/p2pp-db.cf");
        try {
            Files.copy(db, new File(config, "p2pp-db.cf").toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            db.close();
        }
        InputStream classes = AppServerTest.class.getResourceAsStream("/appserver/config/objClass.dat");
        try {
            Files.copy(classes, new File(config, "objClass.dat").toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            classes.close();
        }
        // The RMI port is kept in the field for the clients; the data port is a second free port
        // that only site.cf mentions.
        port = freePort();
        FileWriter site = new FileWriter(new File(config, "site.cf"));
        // The generated site.cf names the server AppServer, the name every client URL below ends
        // with. It also turns on automatic download of instrument packages into a folder named
        // ipcache.
        site.write("APPSERVER.NAME \"AppServer\";\nAPPSERVER.PORT \"" + port + "\";\nAPPSERVER.DATAPORT \""
            + freePort() + "\";\nINSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD \"y\";\n"
            + "INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER \"ipcache\";\n");
        site.close();
        // Same java binary and classpath as the test JVM, so the child runs the classes under
        // test. java.rmi.server.hostname makes exported stubs carry 127.0.0.1. Output, with stderr
        // merged, goes to server.out for the failure messages.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.rmi.server.hostname=127.0.0.1", "-cp", System.getProperty("java.class.path"),
            AppServer.class.getName()).directory(dir).redirectErrorStream(true)
            .redirectOutput(new File(dir, "server.out")).start();
        File log = new File(dir, "logs/appserver.log");
        // Up to 600 polls, 100 ms apart (about 60 seconds), for the line the server logs once
        // ready. A process that has died fails at once with its captured output, without waiting
        // out the loop.
        for (int i = 0; i < 600; i++) {
            if (log.exists() && FileUtils.readFileToString(log).contains("Initialization complete"))
                return;
            assertTrue("AppServer stopped: " + FileUtils.readFileToString(new File(dir, "server.out")),
                server.isAlive());
            Thread.sleep(100);
        }
        throw new AssertionError("AppServer did not start: " + FileUtils.readFileToString(log));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (server != null) {
            // Destroy and then wait for the exit, so the process has stopped writing its log
            // before the folder is deleted.
            server.destroy();
            server.waitFor();
        }
        FileUtils.deleteDirectory(dir);
    }

    @Test
    public void connectTestReachesTheServer() {
        // ConnectTest reports through System.out, so the stream is swapped for a buffer and
        // restored in finally even if main throws.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            ConnectTest.main(new String[] {"-client", "127.0.0.1", String.valueOf(port)});
        } finally {
            System.setOut(old);
        }
        assertTrue(out.toString(), out.toString().contains("Connected."));
    }

    /** An older P2PP asking the "P2PP" name gets, through the stub and skeleton, the upgrade message. */
    @Test
    public void anOlderClientIsToldToUpgradeThroughTheMessageServersStub() throws Exception {
        // The P2PP name is looked up directly with java.rmi.Naming; the result being an
        // UpdateMsgAppServer_Stub shows which server is bound there.
        AppServerFactory old = (AppServerFactory) java.rmi.Naming.lookup("rmi://127.0.0.1:" + port + "/P2PP");
        assertTrue(old instanceof UpdateMsgAppServer_Stub);
        try {
            // Any storage request through that entry point must fail with the upgrade message and
            // not return a manager.
            old.getStorageManager(Media.PHASE2_DB);
            fail("the message server handed out a storage manager");
        } catch (ObjectIOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no longer supported"));
        }
    }

    @Test
    public void theRightPasswordLogsInAndAWrongOneIsRefused() throws Exception {
        // Each client(...) call makes a new manager, so the refused login below runs on a
        // different manager from the one that succeeded.
        assertTrue(client("adams").loginUser("adamspw"));
        try {
            client("adams").loginUser("wrong");
            fail("a wrong password was accepted");
        } catch (ObjectIOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Invalid username or password"));
        }
    }

    @Test
    public void aClientThatLogsInAgainAndAgainStillLogsIn() throws Exception {
        RmiLocalManager client = client("adams");
        // Twelve logins in a row on one manager. Each round sets a new String instance with the
        // same text, so the name has to match by content and not by reference.
        for (int i = 0; i < 12; i++) {
            client.setUserName(new String("adams"));
            assertTrue("login " + (i + 1), client.loginUser("adamspw"));
        }
    }

    /**
     * P2PP started as the README starts it (its own JVM, in a folder with its shipped settings, here
     * naming this server) and given a wrong password: the error is shown, and read by the user,
     * before the client ends.
     */
    @Test
    public void aWrongPasswordAtP2PPsLoginIsShownBeforeTheClientEnds() throws Exception {
        // The client gets its own folder under dir. The mkdirs assertion shows the folder is new,
        // which Files.copy without REPLACE_EXISTING needs in order to succeed.
        File client = new File(dir, "p2pp");
        File config = new File(client, "config");
        assertTrue(config.mkdirs());
        for (String name : new String[] {"p2pp-db.cf", "site.cf", "objClass.dat"}) {
            InputStream in = AppServerTest.class.getResourceAsStream("/p2pp/config/" + name);
            try {
                Files.copy(in, new File(config, name).toPath());
            } finally {
                in.close();
            }
        }
        FileWriter server = new FileWriter(new File(config, "server.cf"));
        // server.cf points the client at this test's server, on its port and AppServer name.
        server.write("P2PP.SERVER.URL \"rmi://127.0.0.1:" + port + "/AppServer\";\n");
        server.close();
        // Started with the user name and the wrong password as arguments. Its output, stderr
        // merged, goes to p2pp.out, which serves as both the failure message and the text checked
        // below.
        Process p2pp = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), P2PPUser.class.getName(), "adams", "wrong")
            .directory(client).redirectErrorStream(true).redirectOutput(new File(client, "p2pp.out")).start();
        // waitFor returns false if the client is still running after 120 s, so a client that never
        // ends fails the test instead of blocking it.
        assertTrue("P2PP did not end", p2pp.waitFor(120, java.util.concurrent.TimeUnit.SECONDS));
        String out = FileUtils.readFileToString(new File(client, "p2pp.out"));
        // Exit code 0 together with the error text in the output: the error is reported and the
        // client still ends normally.
        assertEquals(out, 0, p2pp.exitValue());
        assertTrue(out, out.contains("read ERROR: ") && out.contains("Invalid username or password"));
    }

    /**
     * File > View Phase1 Targets on adams's run 067.C-0008 (programme 8): its rows are the phase 1
     * targets of the programme, each read, as the viewer's Duplicate OB reads a row, through the
     * server's phase 1 storage by the id the viewer gives it.
     */
    @Test
    public void adamsProgrammeHasThePhase1TargetsTheViewerLists() throws Exception {
        Config savedCfg = Config.getCfg();
        // The P2PP persistence config is installed before tableToUniqueId builds the ids below,
        // and it is restored in finally.
        Config.setCfg(new MyPersistCfg());
        ObjectFactory.setFactory(new ObjectFactory());
        try {
            RmiLocalManager runs = new RmiLocalManager(Media.PHASE1_DB, "rmi://127.0.0.1:" + port + "/AppServer");
            runs.setUserName("adams");
            // 101 is the account id the account test below finds for this user on the server.
            runs.setAccountId(101);
            assertTrue(runs.loginUser("adamspw"));
            String[] names = {"LMC Cepheid 1", "SMC Cepheid 1"};
            for (int index = 1; index <= 2; index++) {
                // The table id from DbaseHandlerTG1.idForPhase1Target, for programme 8 and row
                // index 1 or 2, is turned into a Target object id by the installed config; that id
                // is what the read is given.
                long id = Config.getCfg().tableToUniqueId(DbaseHandlerTG1.idForPhase1Target(8, index), Target.class);
                Target target = (Target) runs.read(runs.getRoot(), id, Target.class).getObject();
                assertEquals(names[index - 1], target.getName());
                // The expected RA values are the stored integers, compared without conversion.
                assertEquals(new int[] {18819000, 3158000}[index - 1], target.getRA());
            }
        } finally {
            Config.setCfg(savedCfg);
        }
    }

    @Test
    public void theAccountOfASignedInUserIsFoundInTheRunsDatabase() throws Exception {
        // The account is looked up by user name and password directly, without a prior loginUser
        // on this manager.
        AccountInfo account = client("adams").getAccountInfo("adams", "adamspw");
        assertEquals(101, account.getAccountId());
        // Compared upper-cased, so the check holds whatever case the database stores the name in.
        assertEquals("ADAMS", account.getUsername().toUpperCase());
        assertTrue(account.getActivated());
        assertFalse(account.getEngineering());
    }

    @Test
    public void p2ppDownloadsTheInstrumentPackageOfTheRunIntoItsCache() throws Exception {
        RmiLocalManager client = client("adams");
        // Logged in first, because this manager is set below as the DBASE storage that the
        // download goes through.
        assertTrue(client.loginUser("adamspw"));
        AppConfig saved = AppConfig.getAppConfig();
        AppConfig cfg = new AppConfig();
        AppConfig.setAppConfig(cfg);
        File cache = new File(dir, "ipcache");
        // A fresh AppConfig sets the cache folder to an absolute path under dir;
        // reloadInstrumentList reads that same path afterwards.
        cfg.setValue("INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER", cache.getAbsolutePath());
        try {
            Persistence p2pp = new Persistence();
            p2pp.setStorageManager(Media.DBASE, client);
            // 80.0 is the version the server holds. 81.0 is used below as a version it does not
            // hold, and that download must throw, not return false.
            assertTrue(p2pp.downloadInstrumentPackage("FORS1", 80.0f));
            InstrumentList.reloadInstrumentList(false, null, cache.getAbsolutePath());
            assertTrue(InstrumentList.getInstance().instrumentExists("FORS1", 80.0f));
            assertFalse(InstrumentList.getInstance().instrumentExists("FORS1", 81.0f));
            try {
                p2pp.downloadInstrumentPackage("FORS1", 81.0f);
                fail("a package the database does not hold was downloaded");
            } catch (ObjectIOException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("not found"));
            }
        } finally {
            AppConfig.setAppConfig(saved);
            // Resetting drops the list loaded from this test's cache, so other tests set up their
            // own.
            InstrumentList.resetInstrumentList();
        }
    }

    @Test
    public void anOBCheckedInThroughTheServerIsReadBackCheckedOutAndCheckedInAgain() throws Exception {
        AppConfig saved = AppConfig.getAppConfig();
        Config savedCfg = Config.getCfg();
        AppConfig.setAppConfig(new AppConfig());
        Config.setCfg(new MyPersistCfg());
        ObjectFactory.setFactory(new ObjectFactory());
        // The RA adaptor used below comes from AdaptorFactory, so the OHS factory is installed
        // here and the previous one is put back in finally.
        AdaptorFactory savedAdaptors = AdaptorFactory.getInstance();
        AdaptorFactory.setInstance(new OHSAdaptorFactory());
        try {
            // Loads the FORS1 80.0 package on the client side, so the template signatures below
            // can be built from it.
            clientPackages();
            Instrument fors1 = InstrumentList.getInstance().getInstrument("FORS1", 80.0f);
            // 101 is set as the config's user and as both managers' account id; it is the id the
            // account test finds for this user.
            Config.getCfg().setUserName(101);
            RmiLocalManager runs = new RmiLocalManager(Media.PHASE1_DB, "rmi://127.0.0.1:" + port + "/AppServer");
            runs.setUserName("adams");
            RmiLocalManager obs = client("adams");
            runs.setAccountId(101);
            obs.setAccountId(101);
            assertTrue(runs.loginUser("adamspw") && obs.loginUser("adamspw"));
            Persistence p2pp = new Persistence();
            // A local store in its own folder under dir: the OB is registered here before
            // check-in, and check-out brings it back here.
            LocalDirMgr cache = new LocalDirMgr(new File(dir, "cache").getAbsolutePath(), 101);
            p2pp.setStorageManager(Media.LOCAL, cache);
            p2pp.setStorageManager(Media.PHASE1_DB, runs);
            p2pp.setStorageManager(Media.PHASE2_DB, obs);
            // The first phase 1 run listed for the logged-in user becomes the OB's run.
            Summary[] summ = p2pp.listObjects(Media.PHASE1_DB, p2pp.getRoot(Media.PHASE1_DB));
            ObservingRun run = (ObservingRun) p2pp.getBusObj(Media.PHASE1_DB, summ[0].getId(), ObservingRun.class);

            ObservationBlock ob = (ObservationBlock) ObjectFactory.getFactory().createRecursive(ObservationBlock.class);
            ob.setName("Cepheid-1");
            ob.setObsRun(run);
            ob.getOd().setInstrument("FORS1", 80.0f);
            // An acquisition template becomes the OB's signature and an observation template is
            // appended to its description; both are built from the client package.
            ob.setTemplateSignature(TemplateSignatureFactory.getTemplate(fors1, "FORS1_img_acq"));
            ob.getOd().appendSignature(TemplateSignatureFactory.getTemplate(fors1, "FORS1_img_obs_exp"));
            // the RA as typed in the OB editor's Right Ascension field
            ObjectAdaptor ra = AdaptorFactory.getAdaptor(Target.class, "RA");
            // The typed text goes through the editor's adaptor, so the stored integer is whatever
            // the RA field would store for 05:13:39.
            ob.getTarget().setRA(((Integer) ra.toMetaLevelObject("05:13:39")).intValue());
            // verify returns a text of problems. The check is only that none of it mentions the
            // Right Ascension, and the whole text is the failure message.
            assertFalse(ob.getTarget().verify(), ob.getTarget().verify().contains("Right Ascension"));
            p2pp.recursiveRegister(Media.LOCAL, cache.getRoot(), ob);
            // Check-in from the local store sets the status to D and gives the OB the database id
            // used by every read below.
            p2pp.checkIn(ob, new Hashtable());
            assertEquals("D", ob.getStatus());

            // Read straight from the phase 2 manager, not through Persistence, to see what the
            // server stored.
            ObservationBlock back = (ObservationBlock) obs.read(obs.getRoot(), ob.getDbaseId(), ObservationBlock.class).getObject();
            assertEquals("Cepheid-1", back.getName());
            assertEquals("D", back.getStatus());

            // checked out (as the ESO Database Browser's Check-out does): it leaves the database and
            // the local copy, edited, is checked in again under the same database id
            p2pp.checkOut((ObservationBlock) p2pp.getBusObj(Media.DBASE, ob.getDbaseId(), ObservationBlock.class));
            try {
                obs.read(obs.getRoot(), ob.getDbaseId(), ObservationBlock.class);
                fail("a checked-out OB is still in the database");
            } catch (ObjectNotFoundException e) {
            }
            // The checked-out copy is in the local store under the OB's local id with status P.
            // Its RA formats back to the typed value, with a leading space.
            ObservationBlock local = (ObservationBlock) p2pp.getBusObj(Media.LOCAL, ob.getId(), ObservationBlock.class);
            assertEquals("P", local.getStatus());
            assertEquals(" 05:13:39.000", ra.fromMetaLevelObject(new Integer(local.getTarget().getRA())));
            local.setName("Cepheid-1b");
            p2pp.checkIn(local, new Hashtable());
            // The second check-in keeps the same database id instead of making a new one, so the
            // rename shows up at that id.
            assertEquals(ob.getDbaseId(), local.getDbaseId());
            back = (ObservationBlock) obs.read(obs.getRoot(), ob.getDbaseId(), ObservationBlock.class).getObject();
            assertEquals("Cepheid-1b", back.getName());
            // read as check-out reads it, it has its templates (the read takes a template with its parameter rows)
            back = (ObservationBlock) p2pp.getBusObj(Media.DBASE, ob.getDbaseId(), ObservationBlock.class);
            // Both template names are joined into one string, so a single assertion checks the
            // signature and the first appended template.
            assertEquals("FORS1_img_acq FORS1_img_obs_exp", back.getTemplateSignature().getTemplateName()
                + " " + back.getOd().getSignatures()[0].getTemplateName());
        } finally {
            AppConfig.setAppConfig(saved);
            Config.setCfg(savedCfg);
            AdaptorFactory.setInstance(savedAdaptors);
            InstrumentList.resetInstrumentList();
        }
    }

    @Test
    public void adamsOBIsReadForCheckOutWithItsTemplateAndTheRAItsEditorShows() throws Exception {
        AdaptorFactory savedAdaptors = AdaptorFactory.getInstance();
        // Installs the OHS adaptor factory for the RA adaptor and loads the client package for the
        // templates; finally puts back the adaptor factory and resets the instrument list.
        AdaptorFactory.setInstance(new OHSAdaptorFactory());
        try {
            clientPackages();
            RmiLocalManager runs = new RmiLocalManager(Media.PHASE1_DB, "rmi://127.0.0.1:" + port + "/AppServer");
            runs.setUserName("adams");
            RmiLocalManager obs = client("adams");
            assertTrue(runs.loginUser("adamspw") && obs.loginUser("adamspw"));
            Persistence p2pp = new Persistence();
            p2pp.setStorageManager(Media.PHASE1_DB, runs);
            p2pp.setStorageManager(Media.PHASE2_DB, obs);
            // An OB the server's database already holds, read through Media.DBASE as check-out
            // reads it; its id is used as it stands.
            ObservationBlock ob = (ObservationBlock) p2pp.getBusObj(Media.DBASE, 81050103L, ObservationBlock.class);
            assertEquals("FORS1_img_acq", ob.getTemplateSignature().getTemplateName());
            // The RA formats to the same text as in the check-in test, leading space included.
            assertEquals(" 05:13:39.000", AdaptorFactory.getAdaptor(Target.class, "RA")
                .fromMetaLevelObject(new Integer(ob.getTarget().getRA())));
        } finally {
            AdaptorFactory.setInstance(savedAdaptors);
            InstrumentList.resetInstrumentList();
        }
    }

    @Test
    public void aCheckOutOfAnIdNoOBHasIsRefused() throws Exception {
        RmiLocalManager obs = client("adams");
        assertTrue(obs.loginUser("adamspw"));
        try {
            // the shipped OB's table id as the browser shows it, without the class suffix: no OB's id
            obs.checkOut(new StorageManager.IdType[] {new StorageManager.IdType(810501L, ObservationBlock.class)});
            fail("an unknown id was checked out");
        } catch (ObjectNotFoundException e) {
            // The server refuses with ObjectNotFoundException and its own message, not with an
            // empty result.
            assertTrue(e.getMessage(), e.getMessage().contains("Objects not found in database"));
        }
    }

    /**
     * P2PP's Readme menu on adams's run (its package has readme data): a readme made in the editor of
     * View/Edit Readme, its field filled in, is checked in through the server and checked out again.
     */
    @Test
    public void aReadmeEditedInP2PPIsCheckedInThroughTheServerAndCheckedOutAgain() throws Exception {
        AppConfig saved = AppConfig.getAppConfig();
        Config savedCfg = Config.getCfg();
        AppConfig.setAppConfig(new AppConfig());
        Config.setCfg(new MyPersistCfg());
        ObjectFactory.setFactory(new ObjectFactory());
        try {
            clientPackages();
            Config.getCfg().setUserName(101);
            RmiLocalManager runs = new RmiLocalManager(Media.PHASE1_DB, "rmi://127.0.0.1:" + port + "/AppServer");
            runs.setUserName("adams");
            RmiLocalManager obs = client("adams");
            runs.setAccountId(101);
            obs.setAccountId(101);
            assertTrue(runs.loginUser("adamspw") && obs.loginUser("adamspw"));
            Persistence p2pp = new Persistence();
            p2pp.setStorageManager(Media.PHASE1_DB, runs);
            p2pp.setStorageManager(Media.PHASE2_DB, obs);
            Summary[] summ = p2pp.listObjects(Media.PHASE1_DB, p2pp.getRoot(Media.PHASE1_DB));
            ObservingRun run = (ObservingRun) p2pp.getBusObj(Media.PHASE1_DB, summ[0].getId(), ObservingRun.class);
            // The run's instrument code and IP version select the package loaded by
            // clientPackages; hasReadmeData confirms that this package carries readme data.
            Instrument fors1 = InstrumentList.getInstance().getInstrument(run.getInstCode(), run.getIPVersion());
            assertTrue(fors1.hasReadmeData());
            Readme readme = new Readme(run.getIPVersion());
            // Attributes are created from the instrument and only the first is filled in; status D
            // is set before check-in.
            readme.setRedmeAttributes(ReadmeAttributesFactory.createReadmeAttributes(fors1));
            readme.getRedmeAttributes()[0].setValue("Please observe the Cepheid near transit.");
            readme.setStatus("D");
            run.setReadme(readme);
            p2pp.checkInReadmeFile(run);
            // Check-out returns the readme as text, with the typed value inside a Data element.
            String back = p2pp.checkOutReadmeFile(run);
            assertTrue(back, back.contains("<Data>Please observe the Cepheid near transit.</Data>"));
        } finally {
            AppConfig.setAppConfig(saved);
            Config.setCfg(savedCfg);
            InstrumentList.resetInstrumentList();
        }
    }

    private static void clientPackages() throws Exception {
        // Extracts the FORS1 80.0 package into client-ip under dir and builds InstrumentList from
        // that folder. The reset first drops any list an earlier test left loaded.
        File ip = new File(dir, "client-ip");
        InputStream zip = AppServerTest.class.getResourceAsStream("/ip/FORS1-80.0.zip");
        try {
            ZipUtils.extract(zip, ip.getAbsolutePath(), null, true);
        } finally {
            zip.close();
        }
        InstrumentList.resetInstrumentList();
        InstrumentList.setupInstrumentList(false, null, ip.getAbsolutePath());
    }

    private static RmiLocalManager client(String user) throws Exception {
        // A phase 2 manager on the AppServer binding with only the user name set; callers still
        // log in themselves or pass a password.
        RmiLocalManager client = new RmiLocalManager(Media.PHASE2_DB, "rmi://127.0.0.1:" + port + "/AppServer");
        client.setUserName(user);
        return client;
    }
}
