/*
 * Integration tests of the data access layer against the database configured in the two Spring
 * files. They save accounts, observation blocks, schedule nodes, instrument packages and letter
 * records through the DAOs and services, read them back, and check that refused inserts come back
 * as DAOException with a cause. One application context is opened before all tests and closed
 * after them, so every test shares its beans. One test instead builds its own session factory over
 * an in-memory H2 database.
 */
package org.renvivel.ohs.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.phase2.dao.FolderDAO;
import org.renvivel.ohs.dal.phase2.dao.FolderEdgeDAO;
import org.renvivel.ohs.dal.phase2.dao.InstrumentPackageDAO;
import org.renvivel.ohs.dal.phase2.dao.ObsBlockDAO;
import org.renvivel.ohs.dal.phase2.dao.ObsBlockNodeDAO;
import org.renvivel.ohs.dal.phase2.service.InstrumentDownloadDirectImpl;
import org.renvivel.ohs.dal.phase2.service.P2ppServiceImpl;
import org.renvivel.ohs.dal.user.AccountDAO;
import org.renvivel.ohs.dal.user.AccountDAOImpl;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.dal.user.WebLettersService;
import org.renvivel.ohs.dfs.phase1.Cycle;
import org.renvivel.ohs.domain.phase2.FolderEdge;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.renvivel.ohs.domain.phase2.InstrumentPackage;
import org.renvivel.ohs.domain.phase2.InstrumentPackageId;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.domain.user.Account;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * The data access layer's context over the Sybase stand-in: an account, an observation block
 * and its schedule nodes saved and read back, and the rules the repository enforces.
 */
public class DalContextTest {

    /**
     * Shared by all tests; it is created once in openContext and closed in closeContext.
     */
    private static ClassPathXmlApplicationContext context;

    @BeforeClass
    public static void openContext() {
        context = new ClassPathXmlApplicationContext(new String[] { "spring/hibernate-remote.xml",
                "spring/dao.xml" });
    }

    @AfterClass
    public static void closeContext() {
        context.close();
    }

    @Test
    public void savesAccountObsBlockAndScheduleNodesAndReadsThemBack() throws Exception {
        AccountDAO accounts = (AccountDAO) context.getBean("accountDAO");
        Account account = new Account();
        account.setUsername("pi52");
        account.setPasswd("secret");
        accounts.saveOrUpdate(account);

        ObsBlock ob = new ObsBlock();
        ob.setItemName("NGC 253 deep field");
        // The account id is read only after saveOrUpdate, which must have assigned it; a null id
        // would fail here with a NullPointerException.
        ob.setUserId(account.getId().longValue());
        ob.setSchedRepId(52);
        ob.setStatus(OBStatus.Status.DEFINED);
        ob.setType(ObsBlock.Type.OBS_BLOK);
        ob.setObsComments("");
        ob.setUserComments("seeing below 0.8");
        ob.setCalibrationReq("");
        ObsBlockDAO obs = (ObsBlockDAO) context.getBean("obsBlockDAO");
        // Saving the block assigns its obId, which the node, the lookups and the asserts below all
        // use.
        obs.save(ob);

        FolderNode folder = new FolderNode(52, "Run 52 folder");
        ((FolderDAO) context.getBean("folderDAO")).save(folder);
        ObsBlockNodeDAO obNodes = (ObsBlockNodeDAO) context.getBean("obsBlockNodeDAO");
        // The node is created only after the block is saved because it carries the block's id. The
        // refused-node test shows that a node for a block that does not exist is rejected.
        ObsBlockNode obNode = new ObsBlockNode(52, ob.getObId());
        obNodes.save(obNode);
        FolderEdgeDAO edges = (FolderEdgeDAO) context.getBean("folderEdgeDAO");
        // The edge with index 0 hangs the OB node under the folder, which is what
        // findParentNodeByObId and findChildren read back.
        edges.saveOrUpdate(new FolderEdge(obNode, folder, 0));

        Account readAccount = accounts.find("pi52");
        assertEquals(account.getId(), readAccount.getId());
        // Looking up "PI52" must find the account stored as "pi52", and it comes back with the
        // stored spelling.
        assertEquals("pi52", accounts.findCaseInsensitive("PI52").getUsername());

        ObsBlock readOb = obs.find(ob.getObId());
        assertEquals("NGC 253 deep field", readOb.getItemName());
        assertEquals(OBStatus.Status.DEFINED, readOb.getStatus());
        assertEquals(ObsBlock.Type.OBS_BLOK, readOb.getType());
        assertEquals("seeing below 0.8", readOb.getUserComments());

        ObsBlockNode readNode = obNodes.findByObId(ob.getObId());
        assertEquals(obNode.getNodeId(), readNode.getNodeId());
        // The parent is found from the OB id alone, through the node and the edge saved above.
        SchedNode parent = obNodes.findParentNodeByObId(ob.getObId());
        assertEquals(folder.getNodeId(), parent.getNodeId());
        assertEquals("Run 52 folder", parent.getName());

        // each row: the edge and the node it leads to, as FolderServiceImpl.findChildren reads them
        List<?> children = edges.findChildren(folder);
        assertEquals(1, children.size());
        // Each row is an Object[]; element 0 is the FolderEdge, whose node must be the
        // ObsBlockNode of this block.
        FolderEdge child = (FolderEdge) ((Object[]) children.get(0))[0];
        assertEquals(ob.getObId(), ((ObsBlockNode) child.getSchedNode()).getObId());
    }

    @Test
    public void anObsBlockIsSavedWithItsTargetAndOneWithoutReadsNone() throws Exception {
        ObsBlockDAO obs = (ObsBlockDAO) context.getBean("obsBlockDAO");
        ObsBlock ob = new ObsBlock();
        ob.setItemName("M42 deep field");
        ob.setSchedRepId(52);
        ob.setStatus(OBStatus.Status.DEFINED);
        ob.setType(ObsBlock.Type.OBS_BLOK);
        ob.setObsComments("");
        ob.setUserComments("");
        ob.setCalibrationReq("");
        TargetPackage target = new TargetPackage();
        target.setItemName("M42");
        target.setRa(Integer.valueOf(20111000));
        // Dec is negative here, and the assert below checks that the sign survives the round trip.
        target.setDec(Integer.valueOf(-19620000));
        // The link is set on both sides, target to block and block to target, before the block is
        // saved once.
        target.setObsBlock(ob);
        ob.setTargetPackage(target);
        obs.save(ob);

        ObsBlock read = obs.find(ob.getObId());
        assertEquals("M42", read.getTargetPackage().getItemName());
        assertEquals(Integer.valueOf(-19620000), read.getTargetPackage().getDec());
        // The target read back carries the block's generated id, so saving the block also stored
        // the target under that id.
        assertEquals(ob.getObId(), read.getTargetPackage().getObId());

        ObsBlock bare = new ObsBlock();
        bare.setItemName("no target yet");
        bare.setSchedRepId(52);
        bare.setStatus(OBStatus.Status.DEFINED);
        bare.setType(ObsBlock.Type.OBS_BLOK);
        bare.setObsComments("");
        bare.setUserComments("");
        bare.setCalibrationReq("");
        obs.save(bare);
        // A block saved with no target reads back with a null target, not an empty one.
        assertNull(obs.find(bare.getObId()).getTargetPackage());
    }

    @Test
    public void missingRowsReadAsNull() throws Exception {
        AccountDAO accounts = (AccountDAO) context.getBean("accountDAO");
        // Each lookup uses a name or id assumed absent from the database and must return null, not
        // throw.
        assertNull(accounts.find("nobody"));
        assertNull(accounts.getAccountById(Integer.valueOf(999999)));
        ObsBlockNodeDAO obNodes = (ObsBlockNodeDAO) context.getBean("obsBlockNodeDAO");
        assertNull(obNodes.findByObId(Integer.valueOf(999999)));
        assertNull(((ObsBlockDAO) context.getBean("obsBlockDAO")).find(Integer.valueOf(999999)));
        assertNull(obNodes.findParentNodeByObId(Integer.valueOf(999999)));
        assertNull(((FolderDAO) context.getBean("folderDAO")).findById(Integer.valueOf(999999)));
    }

    @Test
    public void instrumentPackageIsDownloadedByInstrumentAndVersion() throws Exception {
        InstrumentPackage pkg = new InstrumentPackage();
        // The package is saved directly through the HibernateTemplate under a key of instrument
        // name and version.
        pkg.setId(new InstrumentPackageId("FORS2", new BigDecimal("82.1")));
        pkg.setInstPackage(new byte[] { 80, 75, 3, 4 });
        ((HibernateTemplate) context.getBean("hibernateTemplate")).save(pkg);

        InstrumentDownloadDirectImpl download = new InstrumentDownloadDirectImpl();
        download.setInstrumentPackageDAO((InstrumentPackageDAO) context.getBean("instrumentPackageDAO"));
        // The lookup passes version 82.10 while 82.1 was stored. BigDecimal.equals treats these as
        // different, so download must find the package whatever the scale of the version.
        assertEquals(4, download.download(new InstrumentPackageId("FORS2", new BigDecimal("82.10")))
                .getInstPackage().length);
        // A version with no package gives null, not an exception.
        assertNull(download.download(new InstrumentPackageId("FORS2", new BigDecimal("83.1"))));
    }

    @Test
    public void refusedConstraintComesBackAsDAOException() throws Exception {
        AccountDAO accounts = (AccountDAO) context.getBean("accountDAO");
        Account first = new Account();
        first.setUsername("twice");
        accounts.saveOrUpdate(first);
        Account second = new Account();
        second.setUsername("twice");
        try {
            // The second account has the same username; the store must refuse it and the DAO must
            // report it as a DAOException wrapping the original cause.
            accounts.saveOrUpdate(second);
            fail("a second account of the same name was stored");
        } catch (DAOException e) {
            assertNotNull(e.getCause());
        }
        // After the failure the name still resolves to the first account, so the refused insert
        // left nothing behind.
        assertEquals(first.getId(), accounts.find("twice").getId());
    }

    @Test
    public void nodeOfMissingObsBlockIsRefused() throws Exception {
        ObsBlockNodeDAO obNodes = (ObsBlockNodeDAO) context.getBean("obsBlockNodeDAO");
        try {
            // 888888 is taken as an OB id with no block, so the save must fail.
            obNodes.save(new ObsBlockNode(52, Integer.valueOf(888888)));
            fail("a node of an observation block that does not exist was stored");
        } catch (DAOException e) {
            assertNotNull(e.getCause());
        }
    }

    @Test
    public void signInReadsTheAccountLightAndNothingForAnUnknownUser() throws Exception {
        AccountDAO accounts = (AccountDAO) context.getBean("accountDAO");
        Account account = new Account();
        account.setUsername("signin");
        account.setPasswd("hashed");
        account.setActivationCode("code");
        accounts.saveOrUpdate(account);

        P2ppServiceImpl service = new P2ppServiceImpl();
        service.setAccountService((AccountService) context.getBean("accountService"));
        // findAccountLight must fill id, username and passwd but leave activationCode null, even
        // though one was saved.
        Account light = service.findAccountLight("signin");
        assertEquals(account.getId(), light.getId());
        assertEquals("signin", light.getUsername());
        assertEquals("hashed", light.getPasswd());
        assertNull(light.getActivationCode());
        assertEquals(account.getId(), service.findAccountId("signin"));
        // An unknown user yields null from both methods instead of an exception.
        assertNull(service.findAccountLight("nobody"));
        assertNull(service.findAccountId("nobody"));
    }

    @Test
    public void localCopyOfASignedInAccountKeepsTheRemoteIdWhereTheTableIdsAreAssigned() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the table
        // created here is still there when the session factory and the count query open their own.
        DriverManagerDataSource local = new DriverManagerDataSource("org.h2.Driver",
                "jdbc:h2:mem:localcopy;DB_CLOSE_DELAY=-1", "sa", "");
        // The table is made by hand with the columns the mapping uses, since no schema-creation
        // property is set below.
        new JdbcTemplate(local).execute("CREATE SCHEMA obrep2; CREATE TABLE obrep2.account (account_id INT PRIMARY KEY,"
                + " username VARCHAR(64) NOT NULL, passwd CHAR(64), activated BIT, activation_code VARCHAR(64))");
        // The table settings start from dal-tables.properties. The two overrides place the account
        // table in schema obrep2 and make its ids assigned, so the id set by the caller is kept
        // instead of generated.
        TableSchemaConf tables = new TableSchemaConf("dal-tables.properties");
        tables.setProperty("account.SCHEMA", "obrep2");
        tables.setProperty("account.GENERATOR", "assigned");
        DynamicLocalSessionFactoryBean sessionFactory = new DynamicLocalSessionFactoryBean();
        sessionFactory.setDataSource(local);
        sessionFactory.setTableSchemas(tables);
        sessionFactory.setMappingResources(new String[] { "hibernate/Account.hbm.xml" });
        Properties hibernate = new Properties();
        hibernate.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
        sessionFactory.setHibernateProperties(hibernate);
        // The factory is built outside Spring, so afterPropertiesSet must be called by hand before
        // getObject; destroy in the finally block closes it.
        sessionFactory.afterPropertiesSet();
        try {
            AccountDAOImpl accounts = new AccountDAOImpl();
            accounts.setHibernateTemplate(new HibernateTemplate((org.hibernate.SessionFactory) sessionFactory.getObject()));
            Account copy = new Account();
            copy.setId(Integer.valueOf(42));
            copy.setUsername("demo");
            copy.setPasswd("first");
            accounts.saveOrUpdate(copy);
            Account again = new Account();
            again.setId(Integer.valueOf(42));
            again.setUsername("demo");
            again.setPasswd("second");
            // Both saves carry id 42, so with assigned ids the second must update the first row
            // instead of inserting a new one.
            accounts.saveOrUpdate(again);

            // trim lets the check pass whether or not the CHAR(64) column pads the stored value
            // with blanks.
            assertEquals("second", accounts.getAccountById(Integer.valueOf(42)).getPasswd().trim());
            assertEquals(Integer.valueOf(42), accounts.find("demo").getId());
            // A single row proves the second saveOrUpdate updated rather than inserted.
            assertEquals(1, new JdbcTemplate(local).queryForInt("SELECT COUNT(*) FROM obrep2.account"));
        } finally {
            sessionFactory.destroy();
        }
    }

    @Test
    public void letterIsMarkedReadResetAndForgotten() throws Exception {
        Account account = new Account();
        account.setUsername("reader");
        ((AccountDAO) context.getBean("accountDAO")).saveOrUpdate(account);
        Cycle cycle = new Cycle();
        cycle.setCycleId(88);
        WebLettersService letters = (WebLettersService) context.getBean("webLettersService");

        // No record exists before the insert, so the lookup gives null.
        assertNull(letters.findAccessedLetter(account, cycle, 1234L, 88));
        letters.insertAccessedLetter(account, cycle, 1234L, 88);
        // A fresh record starts at 0.
        assertEquals(Long.valueOf(0L), letters.findAccessedLetter(account, cycle, 1234L, 88).getAccessedLetter());
        letters.updateAccessedLetter(account, cycle, 1234L, 88, 1700000000000L);
        assertEquals(Long.valueOf(1700000000000L),
                letters.findAccessedLetter(account, cycle, 1234L, 88).getAccessedLetter());
        // A lookup that differs only in the last argument, 89 instead of 88, finds no record, so
        // that argument is part of the key.
        assertNull(letters.findAccessedLetter(account, cycle, 1234L, 89));
        letters.resetAccessedLetter(account, cycle, 1234L, 88);
        // resetAccessedLetter sets the value back to 0 but keeps the record, seen here as the
        // account's only one.
        assertEquals(Long.valueOf(0L), letters.findAccessedLetters(account).get(0).getAccessedLetter());
        letters.deleteAccessedLetter(account, cycle, 1234L, 88);
        // deleteAccessedLetter removes the record, so the account has none left.
        assertEquals(0, letters.findAccessedLetters(account).size());
    }
}
