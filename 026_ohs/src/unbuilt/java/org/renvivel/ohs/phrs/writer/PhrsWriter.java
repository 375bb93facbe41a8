/*
 * Runs as a polling server that moves received proposal summaries and figure uploads from the
 * database's intake tables into the phase1 tables. Each pass of startLoop first claims pending
 * proposals with loadProposalList, which marks them status 4 in one transaction. It then handles
 * each proposal in its own transaction: processProposalSummary parses the stored XML, fetches the
 * LaTeX source into the work directory, and insertProposalInDb writes every proposal row, the
 * zipped LaTeX with the proposal code added, and status 5. Figures follow the same pattern:
 * getFigureList marks them status 2 and insertFigureList stores each zip as a blob and sets status
 * 3. Errors on a single item are logged and mailed, and the loop moves on to the next item.
 */
package org.renvivel.ohs.phrs.writer;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.core.dbb.client.StarcatDate;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.RandomStringGenerator;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.core.utilities.javamail.MailManagement;
import org.renvivel.ohs.core.utilities.rmi.OHSServer;
import org.renvivel.ohs.dbase.phase1.DbaseHandlerCycle;
import org.renvivel.ohs.dbase.phase1.DbaseHandlerEsoUser;
import org.renvivel.ohs.dbase.phase1.DbaseHandlerObsRun;
import org.renvivel.ohs.dbase.phase1.DbaseHandlerPhase1Target;
import org.renvivel.ohs.dbase.phase1.DbaseHandlerVltiTarget;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbase.phase1.WriterStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.Phase1Target;
import org.renvivel.ohs.dfs.VltiTarget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.phrs.common.OpticonType;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.phrs.common.RrmType;
import org.renvivel.ohs.phrs.common.XmlProposalSummaryReader;
import org.renvivel.ohs.phrs.common.XmmType;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * Runs as a named server bound to a port from configuration. All database work happens on the
 * thread that calls startLoop, so the instance fields need no synchronization.
 */
public class PhrsWriter extends OHSServer {

    /**
     * Public keys for the why-phase and why-nights texts; the methods shown here read those texts
     * through the reader's getWhyPhase and getWhyNights instead.
     */
    public static final String WHY_PHASE = "whyphase";
    public static final String WHY_NIGHTS = "whynights";

    /**
     * Relative path, so it resolves against the process working directory; initConfig exits the
     * process if this file cannot be added.
     */
    private static final String WRITER_CONFIG_FILE = "config/writer.cf";

    /**
     * Work directory for temporary LaTeX and figure zip files, read in the constructor from
     * phrs.writer.workdir. fileInWorkDir and getLatex build paths under it.
     */
    private String tmpPath_ = "";
    private String currentProposalInProcess_ = "";

    /**
     * Static because the static methods sendWarningMail and initConfig also log through it.
     */
    private static Logger stdlog_ = Logger.getLogger(PhrsWriter.class);

    /**
     * Overwritten by insertProposalRows for each proposal and passed into that proposal's
     * programme row, so it only holds the value of the most recent proposal.
     */
    private int gto ;

    /**
     * Startup order matters: application init, then initConfig, which loads writer.cf, and only
     * then the port lookup, because the port key comes from that file.
     */
    public static void main(String[] args) {

        OHSApplication.getApplication().init("writer","writer"," writer ");
        PhrsWriter writer = null;

        initConfig();

        // The port is read after initConfig, because phrs.writer.port is defined in the writer
        // config file that initConfig loads.
        int port = OHSConfig.getInstance().getInteger("phrs.writer.port");

        try {
            // A construction failure is mailed to the configured recipients as well as logged.
            writer = new PhrsWriter("writer", port, null);
        } catch (Exception exc) {
            sendWarningMail( exc.getMessage(), "Error Starting writer");
            exc.printStackTrace(); 
                stdlog_.error("",exc);
        }
        try {
            // startLoop has no normal exit; the process ends through System.exit inside checkFile
            // when the start file is removed.
            writer.startLoop();
        } catch (ObjectIOException e) {
                stdlog_.error("",e);
        }
    }

    public PhrsWriter(String name, int port, org.renvivel.ohs.core.utilities.Logger standardLogger)
            throws IOException, AlreadyBoundException, NotBoundException {
        // The superclass registers the server under name and port; tmpPath_ is read after it
        // because super must come first.
        super(name, port, standardLogger);
        tmpPath_ = OHSConfig.getInstance().getValue("phrs.writer.workdir");
    }

    /**
     * One iteration: sleep, check the start file, process proposals, then process figures. If
     * loading either list fails, the warning mail and waitDbRestart pause happen, and the array
     * stays empty, so that phase is skipped for this pass while the other still runs.
     */
    private void startLoop() throws ObjectIOException {

        while (true) {
            // Sleeping comes first, so even the first pass waits phrs.writer.sleep milliseconds
            // before touching the database.
            sleep();
            // stop the system if the file configured in
            // "phrs.writer.startFile" does not exist

            checkFile();

            // load the received proposals
            ProposalSummaryDBFields[] proposals = new ProposalSummaryDBFields[0];

            // If loading throws, proposals keeps its empty initial value and the for loop below
            // does nothing.
            try {
                proposals = loadProposalList();
            } catch (Exception e) {
                waitDbRestart(e.getMessage());
                    stdlog_.error("",e);
            }

            for (int j = 0; j < proposals.length; j++) {
                try {
                    // log writes a database row outside the proposal transaction; if it throws,
                    // the catch below treats the proposal as failed.
                    log(1, "insert proposal in the database...", proposals[j].getMessageId());
                    processProposalSummary(proposals[j]);
                    log(1, "proposal inserted in the database.", proposals[j].getMessageId());
                } catch (Exception exc) {
                    // Includes both proposal code and message id so the mail identifies the failed
                    // intake row.
                    String str = "Writer: Proposal :" + proposals[j].getProposalCode() +
                            " Id :" + proposals[j].getMessageId() + " not inserted";
                        stdlog_.error(str,exc);
                    sendWarningMail(exc.getMessage(), str);
                }
            }

            // load the received figures
            FigureInfo[] figures = new FigureInfo[0];

            try {
                // On failure figures stays the empty array, so no figure is attempted this pass.
                figures = getFigureList();
            } catch (Exception e) {
                waitDbRestart(e.getMessage());
                    stdlog_.error("",e);
            }

            for (int j = 0; j < figures.length; j++) {
                try {
                    // Each figure is independent: a failure is logged and mailed, and the
                    // remaining figures are still tried.
                    insertFigureList(figures[j]);
                } catch (Exception exc) {
                    String str = "Writer: Figure " + figures[j].getProposalId() +
                            " Name: " + figures[j].getName() + " not inserted";
                        stdlog_.error(str,exc);
                    sendWarningMail(exc.getMessage(), str);
                }
            }
        }
    }

    /**
     * Acts as the stop switch: deleting the file named by phrs.writer.startFile makes the process
     * exit with status 0 at the start of the next pass.
     */
    private void checkFile() {
        String fileName = OHSConfig.getInstance().getValue("phrs.writer.startFile");
        File file = new File(fileName);
        if (!file.exists()) {
                stdlog_.warn( "The file "+file.getAbsolutePath()+" not found. EXIT!!!");
            System.exit(0);
        }
    }

    /**
       get the list of newly figures sources received
       and set their status to being processed.
    */
    private FigureInfo[] getFigureList()throws ObjectIOException {

        Object[] res = null;
        Vector vect = new Vector();

        FigureInfo[] figuresService = new FigureInfo[0];
        Connection connection = null;


        Statement statement = null;

        // The select and the status updates run in one transaction, so the figures returned are
        // exactly the rows marked 2 by this call.
        try {

            // BEGIN TRANSACTION
            connection = getDBdataHelper().acquireConnection();
            // Auto-commit is off so that nothing is committed until the commit after the status
            // loop.
            connection.setAutoCommit(false);
            stdlog_.debug("BEGIN TRANSACTION");
            statement = connection.createStatement();
            String stm = WriterStmt.selFigureList();
            stdlog_.info(stm);
            // Column order used below: 1 is the entry id, 2 the proposal id, 3 the figure name.
            ResultSet rs_1 = statement.executeQuery(stm);
            // retrieve the entries to be processed
            while (rs_1.next()) {
                stdlog_.info("New figure ");
                FigureInfo figure = new FigureInfo();
                figure.setId(rs_1.getLong(1));
                stdlog_.info("Message Id: " + figure.getId());

                figure.setProposalId(rs_1.getLong(2));
                figure.setName(rs_1.getString(3));

                vect.addElement(figure);
                long messageId = figure.getId();
            } //while
            // The result set is closed before the updates, because executing another statement on
            // the same Statement would close it anyway.
            rs_1.close();


            // Updates happen in a second pass because the same statement object is reused for
            // them.
            for (int i = 0; i < vect.size(); i++) {
                FigureInfo figure = (FigureInfo) vect.get(i);
                // Set the entry status to "being processed"
                String stm_update = WriterStmt.updateStatusFigure(2, figure.getId(), figure.getName());
                getDBdataHelper().execUpdate(stm_update, statement);
            }

            stdlog_.debug("COMMIT");
            connection.commit();

        } catch (SQLException exc) {
            stdlog_.error("Sql error: ", exc);
            getDBdataHelper().rollbackConnection(connection);
            throw new ObjectIOException(exc);
        } catch (IllegalArgumentException iae) {
            stdlog_.error("IllegalArgumentException error Sql  ", iae);
            getDBdataHelper().rollbackConnection(connection);
            throw new ObjectIOException(iae);
        } catch (ObjectIOException oioe) {
            getDBdataHelper().rollbackConnection(connection);
            throw oioe;
        } finally {
            // Runs on success and failure alike, restoring auto-commit and releasing the
            // connection and statement.
            getDBdataHelper().setAutoCommitAndFreeConnection(connection, statement);
        }

        return (FigureInfo[]) vect.toArray(new FigureInfo[vect.size()]);
    }


    /**
     * insert the figure in the database as blob and set its entry status to processed.
     * Exactly one received figure row with the same name must exist for the proposal.
     */
    private void insertFigureList(FigureInfo figure) throws ObjectIOException {

        int previousStatus = 0;
        Connection connection = null;
        Statement statement = null;

        try {
            String stmt = "";
            // The zip lands at tmpPath_/name.zip, e.g. name "fig1" gives "fig1.zip"; fileInWorkDir
            // rejects a name like "../x" whose canonical path leaves the directory.
            String selectFileNameStr = Phase1SelectStmt.getFigureBinaryInCache(figure.getId(), figure.getName());
            File resultFile = fileInWorkDir(figure.getName() + ".zip");
            // The binary is fetched before the transaction is opened, so a download failure leaves
            // nothing to roll back.
            File figureZipFile = getDBdataHelper().getFile(resultFile, selectFileNameStr);
            // BEGIN TRANSACTION
            connection = getDBdataHelper().acquireConnection();
            connection.setAutoCommit(false);
            stdlog_.debug("BEGIN TRANSACTION");
            statement = connection.createStatement();


            // The received-figures flag is updated before the count, and the count then checks
            // that exactly one row exists for this proposal and name.
            String stmtFigureUpdate = Phase1SelectStmt.updateReceivedFiguresFlag(figure.getProposalId(), figure.getName());

            getDBdataHelper().execUpdate(stmtFigureUpdate, statement);

            stmt = Phase1SelectStmt.countReceivedFigures(figure.getProposalId(), figure.getName());

            int counter = getDBdataHelper().readIntValue(stmt, statement);

            // Zero or several matching rows abort the figure; the error lists all figure names of
            // the proposal, and the rollback undoes the flag update.
            if (counter != 1) {
                String[] figureNames = getDBdataHelper().readStringArray(Phase1SelectStmt.selFigures(figure.getProposalId()), statement);
                String message = "There must be only one Figure row\n********* \n" + stmt +
                        "\n******\n the figure list is:\"" + TextUtils.arrayToString(figureNames, "\"", false) + "\"";
                throw new ObjectIOException(message);
            }

            // The blob insert takes the connection, not the statement, so it stays in the same
            // transaction.
            String insertFigure = WriterStmt.insertFigureSource(figure.getProposalId(), figure.getName());
            // insert the file in the figure source of the proposal
            DBdataHelper.getInstance().insertBinaryFile(figureZipFile, insertFigure, connection);

            statement = connection.createStatement();
            // Set the entry status to "processed"
            String stm_update = WriterStmt.updateStatusFigure(3, figure.getId(), figure.getName());
            getDBdataHelper().execUpdate(stm_update, statement);
            statement = null;

            // COMMIT TRANSACTION
            connection.commit();
            stdlog_.debug("COMMIT");

            // The zip is deleted only after a successful commit and only when
            // phrs.writer.deleteTempFile is true; on failure it stays in the work directory.
            if (OHSConfig.getInstance().getBoolean("phrs.writer.deleteTempFile")) {
                figureZipFile.delete();
            }
            connection.setAutoCommit(true);
        } catch (Exception exc) {

            // Any failure, including the count check, rolls back both the flag update and the
            // blob, then reaches the caller as ObjectIOException.
            getDBdataHelper().rollbackConnection(connection);

            //throwing the errors to the caller
            DBdataHelper.getInstance().setAutoCommitAndFreeConnection(connection, statement);
            stdlog_.error("", exc);
            exc.printStackTrace(); 
            throw new ObjectIOException(exc);
        } finally {
            DBdataHelper.getInstance().setAutoCommitAndFreeConnection(connection, statement);
        }
    }

    /**
     * read from the database a list of proposals with the relative ProposalSummaryDBFields objects
     * and sets their status to being processed.
     *
     * @return an array that contains all the proposals summary fields
     * @throws ObjectIOException if the connection to the database could not be set
     */
    public ProposalSummaryDBFields[] loadProposalList()throws ObjectIOException {

        Object[] res = null;
        Vector vect = new Vector();

        ProposalSummaryDBFields[] proposals = new ProposalSummaryDBFields[0];
        Connection connection = null;


        Statement statement = null;

        // Same claim pattern as getFigureList: select pending summaries and mark them in one
        // transaction.
        try {

            // BEGIN TRANSACTION
            connection = getDBdataHelper().acquireConnection();
            connection.setAutoCommit(false);
            stdlog_.debug("BEGIN TRANSACTION");
            statement = connection.createStatement();
            String stm = WriterStmt.selProposalSummaryList();
            stdlog_.info(stm);
            // Column order: 1 message id, 2 cycle label, 3 email, 4 PI email, 5 proposal id, 6
            // date received, 7 proposal code.
            ResultSet rs_1 = statement.executeQuery(stm);
            // retrieve the entries to be processed
            while (rs_1.next()) {
                stdlog_.info("New programme ");
                ProposalSummaryDBFields proposal = new ProposalSummaryDBFields();
                proposal.setMessageId(rs_1.getLong(1));
                stdlog_.info("Message Id: " + proposal.getMessageId());

                proposal.setCycleLabel(rs_1.getString(2));
                proposal.setEmail(rs_1.getString(3));
                proposal.setPiEmail(rs_1.getString(4));
                proposal.setProposalId(rs_1.getLong(5));
                // Stored as a long; insertProposalRows later reads it as epoch milliseconds.
                proposal.setDateReceived(rs_1.getLong(6));
                proposal.setProposalCode(rs_1.getString(7));

                vect.addElement(proposal);
                stdlog_.info("end of programme----------------");
            } //while
            rs_1.close();

            // The cycle is resolved by label in the proposal submission phase. Exactly one match
            // is required; otherwise the throw rolls back the whole batch, including status
            // updates already made for earlier proposals in this call.
            for (int i = 0; i < vect.size(); i++) {
                ProposalSummaryDBFields proposal = (ProposalSummaryDBFields) vect.elementAt(i);
                // now complete the entry information

                StorageManager.UnpackedStorableObject[] unp =
                        new DbaseHandlerCycle().read(statement,
                                WriterStmt.wcCycleFromLabel(proposal.getCycleLabel(),
                                        DbaseHandlerCycle.PROPOSAL_SUBMISSION_PHASE), "");
                if (unp.length == 1) {
                    proposal.setCycle((Cycle) unp[0].getObject());
                } else {
                    throw new ObjectIOException("cycle or step_id wrong. Label: " + proposal.getCycleLabel());
                }

                long bin_id = proposal.getProposalId();

                // Set the entry status to "being processed"
                String stm_update = WriterStmt.updateStatusProposalSummaryList(4, proposal.getMessageId());

                // Status 4 marks the summary as being processed; it becomes visible only at the
                // commit below.
                getDBdataHelper().execUpdate(stm_update, statement);
            }

            stdlog_.debug("COMMIT");
            connection.commit();
        } catch (SQLException exc) {
            stdlog_.error("Sql error: ", exc);
            getDBdataHelper().rollbackConnection(connection);
            throw new ObjectIOException(exc);
        } catch (IllegalArgumentException iae) {
            stdlog_.error("IllegalArgumentException error Sql  ", iae);
            getDBdataHelper().rollbackConnection(connection);
            throw new ObjectIOException(iae);
        } catch (ObjectIOException oioe) {
            getDBdataHelper().rollbackConnection(connection);
            throw oioe;
        } catch (ObjectNotFoundException onfe) {
            getDBdataHelper().rollbackConnection(connection);
            throw new ObjectIOException(onfe);
        } finally {
            // Restores auto-commit and frees the connection whether or not the claim committed.
            getDBdataHelper().setAutoCommitAndFreeConnection(connection, statement);
        }

        return (ProposalSummaryDBFields[]) vect.toArray(new ProposalSummaryDBFields[vect.size()]);
    }

    /**
     * writes a log entry for the proposal in the database.
     */
    private void log(int status, String message, long id)
            throws SQLException, ObjectIOException {

        // Mirrors the message to the local log, then inserts a log row tagged "writer" for the
        // given message id through the shared helper, outside any open transaction.
        stdlog_.info("logged to DB: " + message);
        String stm =
                WriterStmt.insertWriterProposalLogEntry(id, status, message, "writer");
        DBdataHelper.getInstance().execUpdate(stm);
    }


    /*********************************************************************
     * process the proposal and insert the query for inserting them in the databese.
     */
    public void
    processProposalSummary(ProposalSummaryDBFields propFields)
            throws IOException, ObjectIOException, SQLException, ObjectNotFoundException {

        // The XML is parsed first, so malformed XML fails before the LaTeX file is downloaded.
        Document xmlSummary = getXmlDocument(propFields.getMessageId());

        XmlProposalSummaryReader reader = new XmlProposalSummaryReader(xmlSummary);


        // The LaTeX source is written to the work directory under the numeric message id, e.g. id
        // 123 gives tmpPath_/123.
        File latexSource = getLatex(propFields.getMessageId());

        // Throws on any failure, which skips the delete below, so the LaTeX file stays on disk.
        insertProposalInDb(
                latexSource,
                propFields,
                reader);
        if (OHSConfig.getInstance().getBoolean("phrs.writer.deleteTempFile")) {
            latexSource.delete();
        }
    }

    /**
     * returns the file with the given name in the work directory, refusing names
     * that resolve to a location outside of it.
     */
    private File fileInWorkDir(String name) throws IOException, ObjectIOException {
        // The base is canonicalised and ends with a separator, so a sibling such as "/tmp/w2/x" is
        // not accepted under base "/tmp/w" by a plain prefix test.
        String basePath = new File(tmpPath_ + File.separator).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        File file = new File(tmpPath_ + File.separator + name);
        // Canonical paths resolve ".." and links; with base "/tmp/w/", name "../etc/a.zip"
        // resolves to "/tmp/etc/a.zip" and is rejected.
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new ObjectIOException("File name outside the work directory: " + name);
        }
        return file;
    }

    private File getLatex(long messageId)
            throws ObjectIOException, IOException {
        String statementStr = Phase1SelectStmt.getLatexSourceCache(messageId);
        File resultFile = new File(tmpPath_ + File.separator + messageId);
        return getDBdataHelper().getBinaryFile(resultFile, statementStr);
    }

    public Document getXmlDocument(long messageId)
            throws ObjectIOException {

        // Reads the stored summary XML as one string keyed by message id.
        String statementStr = WriterStmt.getXmlSummary(messageId);

        // Load the XML proposal
        Object[] args = null;
        String xmlProposalString =
                getDBdataHelper().readString(statementStr);


        // With external general and parameter entities turned off, entity declarations in the
        // stored XML that point to files or URLs are not loaded while parsing.
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = null;

        try {
            // Any parse failure is wrapped, so callers see only ObjectIOException.
            doc = builder.build(new StringReader(xmlProposalString));
        } catch (Exception exc) {
            throw new ObjectIOException(exc);
        }

        return doc;
    }

    private boolean insertProposalInDb(
            File latexSource,
            ProposalSummaryDBFields propFields,
            XmlProposalSummaryReader reader
    )
            throws ObjectNotFoundException, IOException, ObjectIOException {

        Connection connection = null;
        Statement statement = null;

        boolean ok = false;
        try {
            // BEGIN TRANSACTION
            connection = getDBdataHelper().acquireConnection();
            connection.setAutoCommit(false);
            stdlog_.debug("BEGIN TRANSACTION");
            statement = connection.createStatement();

            // Inserts the proposal rows from the XML through the open statement, keeping them
            // inside this transaction.
            insertProposalRows(propFields, reader, statement);

            String statementLatexStr = WriterStmt.insertLatexSource(propFields.getProposalId());
            // The proposal code is written into the file on disk before zipping;
            // insertProposalCodeInLatex logs an IOException instead of throwing, so the unchanged
            // file would be stored.
            insertProposalCodeInLatex(latexSource, propFields.getProposalCode());
            // The zipped blob goes through the connection, so it shares the transaction with the
            // rows.
            DBdataHelper.getInstance().insertBinaryZippedFile(latexSource, statementLatexStr, connection);

            statement = connection.createStatement();
            // Set the entry status to "inserted"
            String stm_update = WriterStmt.updateStatusProposalSummaryList(5, propFields.getMessageId());
            // Status 5 marks the summary as inserted; it commits together with the rows.
            getDBdataHelper().execUpdate(stm_update, statement);
            statement = null;

            // COMMIT TRANSACTION
            connection.commit();
            stdlog_.debug("COMMIT");
            // Set only after the commit; every failure throws instead, so a normal return always
            // yields true.
            ok = true;
            connection.setAutoCommit(true);

        } catch (Exception exc) {
            // Any failure is logged, all rows are rolled back, and the error is rethrown wrapped
            // for startLoop to mail.
            stdlog_.error("", exc);
            getDBdataHelper().rollbackConnection(connection);

            throw new ObjectIOException(exc);
        } finally {
            DBdataHelper.getInstance().setAutoCommitAndFreeConnection(connection, statement);
        }
        return ok;
    }

    /**
     * insertProposalCodeInLatex insert the proposal Code in the latex file after we declare that is an
     * esoform or a esoform large.
     * <p/>
     * \documentclass{esoform}
     * \documentstyle{esoform}
     * <p/>
     * and changed in:
     * <p/>
     * \documentclass{esoform}
     * \ProposalID{15} // new line
     * \documentstyle{esoform}
     * <p/>
     * @param latexSource
     * @param proposalCode
     */
    public void insertProposalCodeInLatex(File latexSource, String proposalCode)
    {
        // this latex source can have 2 kinds of declaration:
        // \documentclass{esoform}
        // or
        // \documentclass{esoformlarge}
        String stringDocoumentClass = "\\\\documentclass\\{esoform\\}";
        // Each constant is a regex with escaped backslash and braces, so it matches the literal
        // LaTeX text. As a replaceAll replacement, the same string turns "\\" into a single
        // backslash, so the output holds the plain declaration again.
        String stringDocoumentStyle = "\\\\documentstyle\\{esoform\\}";
        String stringDocoumentLargeClass = "\\\\documentclass\\{esoformlarge\\}";
        String stringDocoumentLargeStyle = "\\\\documentstyle\\{esoformlarge\\}";
        // Set the latexProposalString to be placed in the new file
        String latexProposalIDString = "\\\\ProposalID{" + proposalCode + "}";
        // The ^ and $ anchors on a trimmed line mean only a line holding nothing but the
        // declaration matches: "  \documentclass{esoform} " matches,
        // "\documentclass[11pt]{esoform}" does not.
        Pattern p1 = java.util.regex.Pattern.compile("^" + stringDocoumentClass + "$");
        Pattern p2 = java.util.regex.Pattern.compile("^" + stringDocoumentLargeClass + "$");
        Pattern p3 = java.util.regex.Pattern.compile("^" + stringDocoumentStyle + "$");
        Pattern p4 = java.util.regex.Pattern.compile("^" + stringDocoumentLargeStyle + "$");
        try {
            // The whole file is read into memory and split with LineNumberReader, which strips
            // each line terminator.
            String stringLatex = FileIOUtils.fileToString(latexSource.getAbsolutePath());
            LineNumberReader iStream = new LineNumberReader(new StringReader(stringLatex));
            String line = null;
            StringBuffer result = new StringBuffer();
            StringBuffer replaceClass = new StringBuffer().append(stringDocoumentClass).append("\n").
                    append(latexProposalIDString).append("\n");
            StringBuffer replaceLargeClass = new StringBuffer().append(stringDocoumentLargeClass).append("\n").
                    append(latexProposalIDString).append("\n");
            StringBuffer replaceStyle = new StringBuffer().append(stringDocoumentStyle).append("\n").
                    append(latexProposalIDString).append("\n");
            StringBuffer replaceLargeStyle = new StringBuffer().append(stringDocoumentLargeStyle).append("\n").
                    append(latexProposalIDString).append("\n");
            // Each line passes through the four patterns in turn. The four literals differ, so at
            // most one replaces a given line. Each stage works on the trimmed previous result, so
            // every line is written back without leading or trailing spaces.
            while ((line = iStream.readLine()) != null) {
                Matcher m1 = p1.matcher(line.trim());
                String result1 = m1.replaceAll(replaceClass.toString());
                m1.reset(); //need to reset the matcher
                Matcher m2 = p2.matcher(result1.trim());
                String result2 = m2.replaceAll(replaceLargeClass.toString());
                m2.reset(); //need to reset the matcher
                Matcher m3 = p3.matcher(result2.trim());
                String result3 = m3.replaceAll(replaceStyle.toString());
                m3.reset(); //need to reset the matcher
                Matcher m4 = p4.matcher(result3.trim());
                String result4 = m4.replaceAll(replaceLargeStyle.toString());
                m4.reset(); //need to reset the matcher
                // A replaced declaration already ends with a newline, so the appended newline
                // leaves an empty line after its \ProposalID line.
                result.append(result4).append("\n");
            }
            String fileWithProposalCode = result.toString();
            // Overwrites the source file in place with newline line endings.
            FileIOUtils.stringToFile(fileWithProposalCode, latexSource.getAbsolutePath());
        } catch (IOException ioe) {
            // The error is only logged and printed; the caller continues with whatever file
            // content exists.
            stdlog_.error("cannot create the proposalId " + ioe.getMessage());
            ioe.printStackTrace(); 
        }
    }


    /**
     * insert the rows of the proposal: programme, abstract, runs, PI and CoIs, figures,
     * why phase and why nights texts, targets and the run constraints.
     */
    private void insertProposalRows(ProposalSummaryDBFields propFields,
                                    XmlProposalSummaryReader reader,
                                    Statement statement)
            throws ObjectIOException, ObjectNotFoundException, SQLException, IOException {

        // A 17-character flag string of zeros. Positions 0, 1 and 2 are set below for XMM, OPTICON
        // and RRM, and the string is stored in the programme row.
        StringBuffer source = new StringBuffer("00000000000000000");
        int counter = 0;
        Object[] res = null;

        long id = 0;

        int requestUserFillIn = 0;

        // The cycle label inside the XML must equal the label in the summary table, or the
        // proposal is refused before any row is written.
        String cycleLabel = reader.getCycleLabel();
        if (!cycleLabel.equals(propFields.getCycleLabel())) {
            throw new ObjectIOException("cycle wrong. Label: " + cycleLabel + " summary table label: " + propFields.getCycleLabel());
        }

        String title = reader.getTitle();
        String panel = reader.getPanel();
        String subpanel = reader.getSubpanel();

        long messageId = propFields.getMessageId();

        // Runs are built from the XML for this proposal id and code; their count is recorded in
        // the programme row.
        ObsRun[] runs = reader.getRunList(propFields.getProposalId(), propFields.getProposalCode());

        gto = reader.getGto();

        if (reader.isOpticon()) {
            source.setCharAt(1, OpticonType.OPTICON_FLAG);
        }
        if (reader.isXmm()) {
            source.setCharAt(0, XmmType.XMM_FLAG);
        }
        if (reader.isRrm()) {
            source.setCharAt(2, RrmType.RRM_FLAG);
        }

        String propCode = propFields.getProposalCode();

        // The code must be longer than 4 characters because the suffix starts at index 4, e.g.
        // "079.A-0001" gives suffix "A-0001".
        if (propCode.length()<=4)
        {
            throw new ObjectIOException("The proposalCode is wrong : " + propCode);

        }

        String suffix = propCode.substring(4, propCode.length());
        long dateReceived = propFields.getDateReceived();
        // The received date is read as epoch milliseconds and converted to the StarCat long format
        // for the programme row.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateReceived);
        long receptionDate = StarcatDate.convertDateToStarCatLong(cal.getTime());

        // The programme row must come first because the later rows refer to this proposal id.
        getDBdataHelper().execUpdate(
                WriterStmt.insertProgramme(
                        propFields.getCycle().getPeriod(),
                        panel,
                        subpanel,
                        propFields.getProposalId(),
                        propFields.getProposalId(),
                        title,
                        suffix,
                        propFields.getPiEmail(),
                        receptionDate,
                        runs.length,
                        gto,
                        source.toString(),
                        propFields.getCycle().getCycleId(),
                        propCode,
                        panel),
                statement);

        String abstractStr = reader.getAbstractText();

        // The abstract text is stored with insertLatexSourceRow under the proposal id.
        getDBdataHelper().execUpdate(
                Phase1SelectStmt.insertLatexSourceRow(propFields.getProposalId(), abstractStr),
                statement);

        // insert obs runs

        for (int i = 0; i < runs.length; i++) {

            // For each run the telescope is looked up from the cycle id and instrument, and the
            // proprietary time comes from the reader before the run row is written.
            String prop_cycid = propFields.getCycle().getCycleId();
            String instrument = runs[i].getInstrument();

            String getTelescopeFacilityStmt = Phase1SelectStmt.getTelescope(prop_cycid, instrument);
            String tel = getDBdataHelper().readString(getTelescopeFacilityStmt, statement);
            runs[i].setTelescope(tel);

            runs[i].setProprietaryTime(reader.getPropTime());

            getDBdataHelper().execUpdate(DbaseHandlerObsRun.buildWriteStmt(runs[i]), statement);
        }

        // PI and CoIs are added after the runs; new users and proposal entries share the open
        // statement and so the transaction.
        insertPiCoi(propFields, reader, statement);

        // update the figures of the proposal
        reader.updateFigures(propFields, statement);

        // insert the WHY PHASE REQUEST
        String whyPhase = reader.getWhyPhase();
        // The why-phase and why-nights texts are each inserted as a row for the proposal id.
        DBdataHelper.getInstance().
                execUpdate(WriterStmt.insertWhyPhase(propFields.getProposalId(), whyPhase), statement);

        // insert the WHY NIGHT REQUEST
        String whyNights = reader.getWhyNights();
        DBdataHelper.getInstance().
                execUpdate(WriterStmt.insertWhyNights(propFields.getProposalId(), whyNights), statement);

        // Insert Obs Runs Constraints

        //******   TARGET   *****//

        // get  the phase1Targets for this proposal
        Phase1Target[] proposalTargets = reader.getTargetList(propFields.getProposalId());
        // Targets are inserted before VLTI targets, because the VLTI list is derived from these
        // targets and the runs.
        for (int i = 0; i < proposalTargets.length; i++) {
            addTargetsInDB(proposalTargets[i], statement);
        }

        //******   VLTITARGET   *****//
        // get  the vltitargets for this proposal
        VltiTarget[] vltiVisiTargetList = reader.getVltiTargetList(proposalTargets,
                runs, propFields.getProposalId());
        for (int i = 0; i < vltiVisiTargetList.length; i++) {
            addVltiTargetsInDB(vltiVisiTargetList[i], statement);
        }


        //******   RunSchedConstraints   *****//
        // get  the SplitRun list  elements for this proposal
        SplitRun[] splitRuns = reader.getSplitList(propFields.getProposalId());
        // Split runs, special requirements and moving targets all go through addRunSchedInDB,
        // which inserts or updates one row per run and type.
        for (int i = 0; i < splitRuns.length; i++) {
            addRunSchedInDB(splitRuns[i], statement);
        }

        ///// ****** RunTimingConstraints
        // get  the CriticalTime for this proposal
        CriticalTime[] criticalTimeList = reader.getCriticalTimeList(propFields.getProposalId());
        // Critical and unsuitable times share addRunTimingInDB, which always inserts a row with an
        // index shifted past the existing rows.
        for (int i = 0; i < criticalTimeList.length; i++) {
            addRunTimingInDB(criticalTimeList[i], statement);
        }

        // get the UnsuitableTime  for this proposal
        UnsuitableTime[] unsuitableTimeList = reader.getUnsuitableTimeList(propFields.getProposalId());
        for (int i = 0; i < unsuitableTimeList.length; i++) {
            addRunTimingInDB(unsuitableTimeList[i], statement);
        }

        //******   RunsLinkConstraints   *****//
        // get  the RunsLink for this proposal
        RunsLink[] runsLinkList = reader.getRunsLinkList(propFields.getProposalId());
        for (int i = 0; i < runsLinkList.length; i++) {
            addRunsLinkInDB(runsLinkList[i], statement);
        }

        //******   SPECIAL REQUIREMENTS  *****//
        // get  the SpecialReq  elements for this proposal
        SpecialReqRun[] specialReqRuns = reader.getSpecialReqList(propFields.getProposalId());
        for (int i = 0; i < specialReqRuns.length; i++) {
            addRunSchedInDB(specialReqRuns[i], statement);
        }

        //******   MovingTargetsRun   *****//
        // get  the moving target elements for this proposal
        MovingTargetsRun[] movingTargetsRuns = reader.getMovTargetList(propFields.getProposalId());
        for (int i = 0; i < movingTargetsRuns.length; i++) {
            addRunSchedInDB(movingTargetsRuns[i], statement);
        }
        //
        //      ***** InstConfigConstraints
        // get  the InstConf  elements for this proposal
        InstrumentConf[] instrumentConfs = reader.getInstConfigList(propFields.getProposalId());
        // A null configuration in the list makes addInstConfigInDB throw, which aborts the whole
        // proposal.
        for (int i = 0; i < instrumentConfs.length; i++) {
            addInstConfigInDB(instrumentConfs[i], statement);
        }

    }

    /**
     * addVltiTargetsInDB writes the VLTI target in the db.
     */
    private void addVltiTargetsInDB(VltiTarget vltiTarget, Statement statement)
            throws SQLException {

        // Builds the VLTI target insert and runs it on the transaction's statement.
        String insertVltiTarg = DbaseHandlerVltiTarget.buildInsertStmt(vltiTarget);
        DBdataHelper.getInstance().execUpdate(insertVltiTarg, statement);
    }

    /**
     * insertPiCoi adds the <code>Pi</code> and the <code>CoI</code>s of the proposal. If they do not exist in the database
     * a new user for these persons is created, otherwise their affiliation is updated.
     *
     * @param proposalFields the summary fields of the proposal
     * @param reader         the reader of the proposal summary
     * @param statement      the statement of the transaction
     */
    
    private void insertPiCoi(ProposalSummaryDBFields proposalFields, XmlProposalSummaryReader reader, 
            Statement statement)
            throws ObjectIOException, ObjectNotFoundException, SQLException {
        // Users are processed in the reader's order, and the entry position follows that order.
        EsoUser[] proposalPiCoi = reader.getPiCoi();
        Set set = new HashSet();
        String stm = "";

        // position of the next distinct user in the proposal
        int position = 0;

        for (int i = 0; i < proposalPiCoi.length; i++) {
            // look for the users with the same name and surname
            EsoUser inputedUser = proposalPiCoi[i];
            // Existing users are matched only by first name and surname.
            EsoUser[] foundEsoUser = loadOrderedUsersFromDB(statement, inputedUser.getItemName(),
                    inputedUser.getSurnameDL());
            long itemId = 0;

            // if the esoUser does not exist a new user entry is inserted in the table
            if (foundEsoUser.length == 0) {
                // A new user gets an id from the getNewUserId query and a random password; its
                // user row and role rows are inserted in the same transaction.
                itemId = DBdataHelper.getInstance().
                        readIntValue(Phase1SelectStmt.getNewUserId(), statement);
                String pswd = new RandomStringGenerator().getPass();
                inputedUser.setPassword(pswd);
                stm = DbaseHandlerEsoUser.buildInsertStmt(itemId, inputedUser);
                DBdataHelper.getInstance().execUpdate(stm, statement);

                //needed to insert the user roles
                stm = WriterStmt.insertUserRoles(itemId);
                DBdataHelper.getInstance().execUpdate(stm, statement);
            } else {
                // use the first result
                EsoUser foundUser = foundEsoUser[0];
                // replace with the new user inputed user affiliation
                foundUser.replaceAffiliation(inputedUser.getLastAffiliation());
                // update the existing person
                stm = DbaseHandlerEsoUser.buildUpdateStmt(foundUser);
                // Only the first matching user is updated, with the affiliation from the proposal
                // replacing the last one.
                DBdataHelper.getInstance().execUpdate(stm, statement);

                itemId = foundUser.getTableId();
            }

            // The id set makes sure a person listed twice gets only one proposal entry. Positions
            // count distinct users only, e.g. ids 7,9,7,4 give positions 0,1,2 for 7,9,4.
            Long idL = new Long(itemId);
            if (!set.contains(idL)) {

                // insert the PI or COI in the proposal, once per user
                set.add(idL);
                String stmt_pi =
                        WriterStmt.insertProposedEntry(
                                itemId, position, proposalFields.getProposalId());
                DBdataHelper.getInstance().execUpdate(stmt_pi, statement);
                position++;
            }
        }
    }

    /**
     * addInstConfigInDB inserts the instrument configuration in the db.
     *
     * @param icc       instrument configuration to be inserted
     * @param statement the general statement
     * @throws SQLException
     */
    public void addInstConfigInDB(InstrumentConf icc,
                                   Statement statement)
            throws ObjectIOException, SQLException {

        // A null configuration is reported as ObjectIOException, which aborts the proposal
        // transaction.
        if (icc != null) {
            String stm = WriterStmt.insertInstConfRow(icc.getRunId(),
                    icc.getFilterName(),
                    icc.getFilterValue());

            DBdataHelper.getInstance().execUpdate(stm, statement);
        } else {
            throw new ObjectIOException(" the instrument conf object is null");
        }
    }

    /**
     * addRunsLinkInDB inserts the run link in the db.
     */

    private void addRunsLinkInDB(RunsLink runsLink, Statement statement)
            throws SQLException, ObjectIOException {
        // Upserts one link per ordered run pair: with 0 existing rows it inserts, with 1 it
        // updates flag and delay, and with more it throws and the proposal rolls back.
        String stm = "";
        String stm_countRow =
                WriterStmt.countRunLinkRows(runsLink.getFirstRunId(), runsLink.getSecondRunId());

        int counter = DBdataHelper.getInstance().readIntValue(stm_countRow, statement);

        if (counter == 0) {
            stm =
                WriterStmt.insertRunLinkRow(runsLink.getFirstRunId(),
                        runsLink.getSecondRunId(),
                        runsLink.getFlag(),
                        runsLink.getDelay());
        } else if (counter == 1) {
            stm =
                    WriterStmt.updateRunLinkRow(runsLink.getFirstRunId(),
                            runsLink.getSecondRunId(),
                            runsLink.getFlag(),
                            runsLink.getDelay());
        } else {
            throw new ObjectIOException(
                counter + "  rows in run_links for run " + runsLink.getFirstRunId()
                    + " and run  " + runsLink.getSecondRunId());
        }
        DBdataHelper.getInstance().execUpdate(stm, statement);
    }


    /**
     * addRunTimingInDB inserts the run timing in the db.
     */
    public void addRunTimingInDB(RunTimingConstraints runTimingConst,
                                  Statement statement)
            throws SQLException, ObjectIOException {

        // Always inserts. The stored index is the constraint's own index plus the number of rows
        // already there for this run and type, e.g. index 1 with 2 existing rows gives 3.
        String stm_countRow =
                WriterStmt.countRunTimingRows(runTimingConst.getRunId(), runTimingConst.getType());
        int indexNumber = DBdataHelper.getInstance().readIntValue(stm_countRow, statement);

        String stm = WriterStmt.insertRunTimingRow(
                runTimingConst.getRunId(),
                runTimingConst.getType(),
                runTimingConst.getFromDate(),
                runTimingConst.getToDate(),
                runTimingConst.getComments(),
                runTimingConst.getTcIndex() + indexNumber);

        DBdataHelper.getInstance().execUpdate(stm, statement);
    }

    /**
     * addRunSchedInDB inserts the run scheduling requirement in the db.
     */
    public void addRunSchedInDB(RunSchedReq runSchedReq,
                                 Statement statement)
            throws SQLException, ObjectIOException {

        // Upserts by run and type: with 0 rows it inserts, with 1 it updates the text, and with
        // more it throws.
        String stm = "";
        String stm_countRow =
                WriterStmt.countRunSchedRows(runSchedReq.getRunId(), runSchedReq.getType());
        int counter = DBdataHelper.getInstance().readIntValue(stm_countRow, statement);

        if (counter == 0) {
            stm =
                WriterStmt.insertRunSchedRow(runSchedReq.getRunId(), runSchedReq.getType(),
                        runSchedReq.getText());
        } else if (counter == 1) {
            stm =
                    WriterStmt.updateRunSchedRow(runSchedReq.getRunId(), runSchedReq.getType(),
                            runSchedReq.getText());
        } else {
            throw new ObjectIOException(
                counter + "  rows in run_sched_requirements for run " + runSchedReq.getRunId()
                    + " and type " + runSchedReq.getType());
        }

        DBdataHelper.getInstance().execUpdate(stm, statement);
    }


    /**
     * addTargetsInDB inserts the targetes in the db.
     */
    private void addTargetsInDB(Phase1Target targ, Statement statement)
            throws ObjectIOException, ObjectNotFoundException, SQLException {
        // Builds the phase1 target insert and runs it inside the proposal transaction.
        String stm = DbaseHandlerPhase1Target.buildInsertStmt(targ);
        DBdataHelper.getInstance().execUpdate(stm, statement);
    }

    /**
     * finds the <code>EsoUser</code> objects that match the given name and surname.
     *
     * @param statement the statement for making an atomic operation
     * @param name      fist name of a user
     * @param surname   last name of a user
     * @return an array with all the matching <code>EsoUser</code> objects
     * @throws ObjectIOException
     * @throws ObjectNotFoundException
     * @throws SQLException
     */
    private EsoUser[] loadOrderedUsersFromDB(
            Statement statement, String name, String surname)
            throws ObjectIOException, ObjectNotFoundException, SQLException {
        // Reads users by the name where clause and its table list; the array keeps the order in
        // which the handler returns them, and insertPiCoi uses the first.
        StorageManager.UnpackedStorableObject[] unp =
                new DbaseHandlerEsoUser().read(
                        statement, WriterStmt.wcUsersFromName(name, surname),
                        WriterStmt.wcUserFromNameTables());

        // Each unpacked object is cast to EsoUser; the result is empty when nobody matches.
        EsoUser[] matchedPerson = new EsoUser[unp.length];
        for (int i = 0; i < unp.length; i++) {
            matchedPerson[i] = (EsoUser) unp[i].getObject();
        }
        return matchedPerson;
    }

    /**
     * A new helper is created on every call, so no helper state carries over between calls here.
     */
    public DBdataHelper getDBdataHelper() {
        return new DBdataHelper();
    }

    /**
     * sleep the program for a while. this time dependes on the configuration file in the directory
     * config, in the parameter phrs.writer.sleep
     * @todo could be replaced with a timer of the JDK.
     */
    private void sleep() {
        try {
            // The default is 1000 ms when phrs.writer.sleep is missing; an interruption is logged
            // and the loop goes on.
            Thread.sleep(OHSConfig.getInstance().getInteger("phrs.writer.sleep", 1000));
        } catch (InterruptedException ie) {
            stdlog_.error("awakened prematurely", ie);
        }
    }

    /**
     sends a warning mail and waits for the time configured in phrs.writer.waitDbRestart.

     @param errorDesc the description of the error that caused the wait
    */
    private void waitDbRestart(String errorDesc) {
        // The warning mail is sent before the pause, and its subject names the database URL and
        // the wait time.
        int sleepTime = OHSConfig.getInstance().getInteger("phrs.writer.waitDbRestart", 1000);
        String subject = "Writer problems connecting: " + Config.getCfg().getUrl("") +
                " wait " + sleepTime + " milliseconds.";
        try {
            sendWarningMail(errorDesc, subject);
            // Waits phrs.writer.waitDbRestart milliseconds, default 1000, before the loop
            // continues with an empty list.
            Thread.sleep(OHSConfig.getInstance().getInteger("phrs.writer.waitDbRestart", 1000));
        } catch (InterruptedException ie) {
            stdlog_.error("awakened prematurely", ie);
        }
    }

    /**
     * send a mail to inform that problem occured to writer.
     *
     * @param message the meassage that will appear in the mail
     * @param subject the subjetct that will appear in the mail
     */
    private static void sendWarningMail(String message, String subject) {

        // Get the mail configuration from the config file
        MailManagement mailManager = null;

        // The mail settings come from the phrs.mailConfig sub-configuration; if building the
        // manager fails, the error is only logged and no mail is sent.
        try {
            mailManager = new MailManagement(OHSConfig.getInstance().getSubConfig("phrs.mailConfig"));
        } catch (Exception ioe) {
            stdlog_.error("Error: ", ioe);
        }

        // Post the mail
        String to = OHSConfig.getInstance().getValue("phrs.mailConfig.mail.recipientTO");
        String cc = OHSConfig.getInstance().getValue("phrs.mailConfig.mail.recipientCC");

        // Returns quietly when no manager could be built, so a mail failure never stops the loop.
        if (mailManager == null) {
            return;
        }

        try {
            // A failed send is only logged.
            mailManager.postTextPlainMail(to, cc, subject, message);
        } catch (MessagingException me) {
            stdlog_.error("", me);
        }
    }


    /**
     * Must run before any database use. It sets the persistence config, loads writer.cf, sets up
     * the connection pool and defines the phase1 tables, and it exits with status 0 on any
     * configuration error.
     */
    public static void initConfig() {

        // Load config file and connection string
        try {

            // The persistence config is set first because the connection URL logged below is read
            // from it.
            Config.setCfg(new PhrsPersistCfg());

            OHSConfig conf = OHSConfig.getInstance();
            try {
                conf.addParamfile(WRITER_CONFIG_FILE);
            } catch (Exception e) {
                stdlog_.error("Error in config file:" + WRITER_CONFIG_FILE, e);
                System.exit(0);
            }

            // print the database connection string to the screen
            stdlog_.info("PhrsWriter DB CONNECTION: " + Config.getCfg().getUrl(""));
            // set the connection pool on
            Properties initProperties = new Properties();
            // The pool has a single connection, a 60 timeout and no reopen; the values are passed
            // as strings in the properties.
            String numconn = "1";
            String timeout = "60";
            String reopen = "F";
            initProperties.put("conn.pool.size", numconn);
            initProperties.put("conn.pool.timeout", timeout);
            initProperties.put("conn.pool.reopen", reopen);
            // The properties only take effect if the pool is not yet in use; otherwise they are
            // ignored and a warning is logged.
            if (!ConnectionPool.setInitProperties(initProperties))
                    stdlog_.
                        error("Warning: init properties ignored, connection pool already in use.");



            // The database and owner names from configuration define the tables that
            // Phase1SelectStmt uses when it builds statements.
            Phase1SelectStmt.definePhase1TableDb
                    (
                    conf.getValue("phrs.phase1.database"),
                    conf.getValue("phrs.phase1.owner")
                    );

        } catch (Exception exc) {
            stdlog_.error("Error in config file", exc);
            System.exit(0);
        }

    }
}
