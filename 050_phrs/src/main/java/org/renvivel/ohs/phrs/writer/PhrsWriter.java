/*
 * Runs a polling loop that copies submitted proposals and their figures from staging rows into the
 * proposal database. Each pass sleeps, exits if a configured start file is gone, then claims the
 * waiting summary rows in one committed transaction and processes each one. For each proposal the
 * stored XML is parsed with DOM, the stored LaTeX is extracted to a scratch file and stamped with
 * the proposal code, and all derived rows plus the file are written in a second transaction that
 * also advances the summary status. Figures follow the same claim-then-insert pattern. Failures
 * are logged and mailed per item, so one bad proposal does not stop the rest.
 */
package org.renvivel.ohs.phrs.writer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.MessagingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Category;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.DOMNode;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.javamail.MailManagement;
import org.renvivel.ohs.dbase.phase1.DbaseHandlerCycle;
import org.renvivel.ohs.dbase.phase1.DbaseHandlerEsoUser;
import org.renvivel.ohs.dbase.phase1.DbaseHandlerObsRun;
import org.renvivel.ohs.dbase.phase1.DbaseHandlerPhase1Target;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbase.phase1.WriterStmt;
import org.renvivel.ohs.dfs.Affiliation;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.Phase1Target;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.phrs.common.PhrsPersistCfg;
import org.renvivel.ohs.phrs.common.ProposalType;
import org.renvivel.ohs.phrs.common.StarcatDate;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** 
 * The PhrsWriter reads XML proposal summaries and stores
 * the content into the database.
 *
 * <p>
 * The writer reads a list of the available programme summaries from DB
 * and changes the corresponding status in the rows of the summary table.
 * Each proposal is inserted within one database transaction.
 */
public class PhrsWriter extends OHSApplication {
								      	
  /**
   * Relative path of the parameter file that initConfig loads into both configuration singletons;
   * if it cannot be loaded, the process exits.
   */
  private static final String WRITER_CONFIG_FILE = "config/writer.cf";
  
  /**
   * Scratch directory for extracted LaTeX and figure files, read from phrs.writer.workdir at the
   * end of initConfig; every temporary path is built as this value, the separator and a name.
   */
  private String tmpPath_="";
  private String currentProposalInProcess_="";
  
  /**
   * Proposal type flag of the proposal being written. getGto sets it in insertProposalRows just
   * before insertProgramme reads it, so it only has meaning during one proposal.
   */
  private int gto;
  
  /**
   * Status values written to figure rows: getFigureList marks claimed rows with FIGURE_IN_PROCESS,
   * and insertFigureList sets FIGURE_SAVED once the binary is committed.
   */
  public static final int FIGURE_RECEIVED=1;
  public static final int FIGURE_IN_PROCESS=2;
  private static final int FIGURE_SAVED=3;
  
  /**
   * Static log4j category shared by all instances, so main can log without an instance.
   */
  private static Category stdlog_ =Category.getInstance(PhrsWriter.class);
  
  /** 
   * Creates a PhrsWriter and starts its processing loop.
   */
  public static void main(String[] args) 
  {
    // The constructor already loads configuration and sets up persistence, so init runs after that
    // setup.
    PhrsWriter writer  = new PhrsWriter();
    writer.init("PhrsWriter", "PhrsWriter", " writer ");
    // startLoop has no normal exit; the process ends through System.exit in checkFile or
    // initConfig, or when an ObjectIOException escapes and is logged here.
    try{writer.startLoop();}
    catch(ObjectIOException e){stdlog_.error(e);}
  }
  
   
  public PhrsWriter() 
  {
     initConfig();
  }    


  
  /**
   * Each pass sleeps, requires the start file, claims and writes proposals, then claims and writes
   * figures. If claiming a list fails, the writer mails a warning, waits phrs.writer.waitDbRestart
   * and moves on with an empty list. If a single item fails, it is logged and mailed, and the loop
   * continues with the next item.
   */
  private void startLoop() throws ObjectIOException
  {
     while( true )
       {
	 // wait for the period config parameter
	 this.sleep();
	 //check if the file exist or exit.
	 checkFile();
	 // Starts empty, so a failed claim below skips the proposal loop.
	 ProposalSummaryDBFields[] proposals=new ProposalSummaryDBFields[0];
	 try{proposals = loadProposalList();}
	 catch( Exception e ) 
	   { 
	     // Any exception while claiming is treated as a connection problem: a mail goes out and
	     // the thread waits before the figures step.
	     waitDbRestart(e.getMessage());
	     stdlog_.error( e );
	   }
	 for(int i=0; i<proposals.length;i++)
	   {
	     // Each proposal is handled on its own. The DB log entries before and after bracket
	     // processProposalSummary, so a missing end entry marks a proposal whose insert failed.
	     // The claim committed by loadProposalList is not undone here when processing fails.
	     try
	       {
		 log(1, "start processing proposal", proposals[i].getMessageId());
		 processProposalSummary(proposals[i]);
		 log(1, "end processing proposal", proposals[i].getMessageId());

	       }
	     catch(Exception e)
	       {
		 // Built once so the same text goes to the log and, as the subject, to the warning mail;
		 // the exception message becomes the mail body.
		 String message = "Writer: Proposal :" +proposals[i].getProposalCode()+
		                  " Id :" + proposals[i].getMessageId() +
		                  " not inserted";
		 stdlog_.error( message, e  );
		 sendWarningMail(e.getMessage(),message);
	       }	     
	   }
	 // Figures are claimed after the proposals of this pass. As with proposals, a failed claim
	 // leaves this list empty.
	 FigureInfo[] figures=new FigureInfo[0];
	 try{figures = getFigureList();}
	 catch( Exception e ) 
	   { 
	     waitDbRestart(e.getMessage());
	     stdlog_.error( e );
	   }
	 // Each figure runs in its own transaction inside insertFigureList, so one failure does not
	 // affect the others.
	 for(int i=0; i<figures.length;i++)
	   {
	     try
	         {
	           insertFigureList(figures[i]);
	         }
	     catch(Exception e)
                 {
	           String message = "Writer: Figure " +figures[i].getProposalId()+
	               " Name: " + figures[i].getName() +
                       " not inserted";
	           stdlog_.error( message, e  );
		   sendWarningMail(e.getMessage(),message);
	         }	     
	   }

       }
  }

  /**
   * Works as a run switch. If the file named by phrs.writer.startFile is missing at the start of a
   * pass, the process exits with status 0 before claiming anything.
   */
  private void checkFile(){
    
    String fileName = OHSConfig.getInstance().getValue("phrs.writer.startFile");
    File file = new File(fileName);
    if(!file.exists()){
      stdlog_.warn("The file " +file.getAbsolutePath()+ " not found. EXIT!!!");
      System.exit(0);
    }
  }

   /**
    * Reads the pending figure rows and marks each FIGURE_IN_PROCESS in the same transaction, so
    * the returned list is exactly the set of rows this call claimed. On an SQL, argument or
    * ObjectIOException error the transaction is rolled back, nothing is marked, and the error is
    * rethrown as ObjectIOException.
    */
   private FigureInfo[] getFigureList() throws ObjectIOException 
   {
     FigureInfo programme=null;
     Vector vFigure = new Vector();
     FigureInfo[] emptyResult=new FigureInfo[0];
     
     Connection connection= null;
     Statement statement = null;
     
     try
       {
	 connection = getDBdataHelper().acquireConnection();
	 // Auto-commit is switched off so the select and the status updates commit together; the
	 // finally block restores it when the connection is freed.
	 connection.setAutoCommit(false);
	 stdlog_.debug("BEGIN TRANSACTION");
	
	 statement =connection.createStatement();	 	 

	 String sql = WriterStmt.selFigureList();
	 stdlog_.info(sql);

	 ResultSet rs = statement.executeQuery(sql);
	 
	 // Rows are buffered first, and the updates run after rs.close. The updates reuse the same
	 // Statement, and executing on a Statement closes any ResultSet it has open.
	 while (rs.next()) 
	   {
	     stdlog_.info("New figure ");
	     
	     programme = new FigureInfo();
	     
	     programme.setId(rs.getLong(1));
	     stdlog_.info("Message Id: " + programme.getId());
	     
	     programme.setProposalId(rs.getLong(2));
	     programme.setName(rs.getString(3));

	     vFigure.addElement(programme);
	     long id=programme.getId();
	   }
	 rs.close();
	 for(int i = 0;i<vFigure.size();i++)
	   {
	     programme = (FigureInfo)vFigure.get(i);
	     long id=programme.getId();
	     // Each update is keyed on both the figure id and its name, as passed to
	     // updateStatusFigure.
	     sql = WriterStmt.updateStatusFigure(FIGURE_IN_PROCESS,id,programme.getName());
	     getDBdataHelper().execUpdate(sql,statement);
	   }	     	 
	 stdlog_.debug("COMMIT");
	 // Rows count as claimed only after this commit; an exception before it rolls all of them
	 // back.
	 connection.commit();
       }
     catch (SQLException e) {
       stdlog_.error("Sql error: ",e );
       getDBdataHelper().rollbackConnection(connection);
       throw new ObjectIOException(e);
     } 
     catch (IllegalArgumentException e) {
       stdlog_.error("IllegalArgumentException error Sql  ",e );
       getDBdataHelper().rollbackConnection(connection);
       throw new ObjectIOException(e);
     } 
     catch (ObjectIOException e) {
       getDBdataHelper().rollbackConnection(connection);
       throw e;
     }finally {
       // Runs on success and on failure, freeing the connection with auto-commit restored.
       getDBdataHelper().setAutoCommitAndFreeConnection(connection, statement);
     }	 
     // Reached only when nothing was thrown; an empty result set gives a zero-length array.
     return (FigureInfo[]) vFigure.toArray(new FigureInfo[vFigure.size()]);
   }

   /**
    * Stores one claimed figure. The binary is first extracted from its source row into
    * tmpPath_/name.zip. Then, in one transaction, the proposal's received-figures flag is updated,
    * the file is inserted as the figure source, and the figure row is set to FIGURE_SAVED. Any
    * exception rolls back and is rethrown as ObjectIOException.
    */
   private void insertFigureList (FigureInfo figure) throws ObjectIOException{
   
     int count=0;
     File file = null;
     Connection connection = null;
     Statement statement = null;
     
     try{

       String sql = WriterStmt.getFigureBinary(figure.getId(),figure.getName());
       // The figure name comes from the database and is joined into a path, so it is checked
       // before any file is written. Example: name "a" with workdir "/w" gives "/w/a.zip".
       file = new File(tmpPath_+ File.separator +figure.getName() +".zip"); 
       // A name such as "../x" resolves outside the scratch directory, so it throws before getFile
       // writes anything.
       if (!isInsideDirectory(new File(tmpPath_ + File.separator), file)) {
         throw new ObjectIOException("Invalid figure name: " + figure.getName());
       }
       // The blob is fetched into the file before the transaction starts, so a failed extraction
       // leaves no DB changes from this method.
       file = getDBdataHelper().getFile(file,sql);

       connection = getDBdataHelper().acquireConnection();
       connection.setAutoCommit(false);
       stdlog_.debug("BEGIN TRANSACTION");
       statement = connection.createStatement(); 
       
       // The flag update, the binary insert and the status change share this transaction, so
       // either all three are committed or none is.
       getDBdataHelper().execUpdate(Phase1SelectStmt.updateReceivedFiguresFlag(figure.getProposalId(), figure.getName()),statement);
       sql = WriterStmt.insertFigureSource(figure.getProposalId(),figure.getName());
       
       DBdataHelper.getInstance().insertBinaryFile(file, sql,connection);
       // A new Statement is created for the status update after the binary insert, which was
       // handed the connection itself.
       statement =connection.createStatement();
       String sql1 = WriterStmt.updateStatusFigure(FIGURE_SAVED,figure.getId(),figure.getName());
       getDBdataHelper().execUpdate(sql1,statement);
       statement = null;
       // The temporary zip is deleted only after the commit; on any failure it stays in the
       // scratch directory.
       connection.commit();
       stdlog_.debug("COMMIT");
       file.delete();
       connection.setAutoCommit(true);
     } catch (Exception e) {
       // Every failure, including one from getFile before any connection exists, ends here and is
       // rethrown wrapped in ObjectIOException.
       getDBdataHelper().rollbackConnection(connection);
       stdlog_.error(e);
       e.printStackTrace();
       throw new ObjectIOException(e);
     } finally {
       // On the success path statement was set to null after the status update, so only the
       // connection is handed over with a live reference.
       DBdataHelper.getInstance().setAutoCommitAndFreeConnection(connection, statement);
     }
   }

   /**
    * Tests whether file lies inside base once both are canonical, which resolves "." and ".."
    * segments. Example: base "/w/tmp" and file "/w/tmp/../x.zip" give "/w/x.zip". That path does
    * not start with "/w/tmp/", so the result is false.
    */
   private static boolean isInsideDirectory(File base, File file) throws IOException {
     String basePath = base.getCanonicalPath();
     // The trailing separator stops a sibling with a longer name from matching: "/w/tmp2/a.zip"
     // starts with "/w/tmp" but not with "/w/tmp/".
     if (!basePath.endsWith(File.separator)) {
       basePath = basePath + File.separator;
     }
     return file.getCanonicalPath().startsWith(basePath);
   }

   
   /**
    * Reads the list of programme summaries to process and marks them as taken.
    */
   public ProposalSummaryDBFields[] loadProposalList() throws ObjectIOException 
   {
     // Rows are read into a Vector first; the cycle lookups and status updates run afterwards
     // because they reuse the Statement whose ResultSet they would otherwise close.
     ProposalSummaryDBFields programme=null;
     Vector vProgrammes = new Vector();
     ProposalSummaryDBFields[] emptyResult=new ProposalSummaryDBFields[0];
     
     Connection connection= null;
     Statement statement = null;
     
     try
       {
	 // The select, every cycle lookup and every status update form one transaction. If any summary
	 // fails its cycle check, the whole batch is rolled back and no row is claimed.
	 connection = getDBdataHelper().acquireConnection();
	 connection.setAutoCommit(false);
	 stdlog_.debug("BEGIN TRANSACTION");
	
	 statement =connection.createStatement();	 	 

	 String sql = WriterStmt.selProposalSummaryList();
	 stdlog_.info(sql);

	 // Columns are read by position: message id, cycle label, email, PI email, proposal id,
	 // received time in milliseconds and proposal code.
	 ResultSet rs = statement.executeQuery(sql);
	 
	 while (rs.next()) 
	   {
	     stdlog_.info("New programme ");
	     
	     programme = new ProposalSummaryDBFields();
	     
	     programme.setMessageId(rs.getLong(1));
	     stdlog_.info("Message Id: " + programme.getMessageId());
	     
	     programme.setCycleLabel(rs.getString(2));
	     programme.setEmail(rs.getString(3));
	     programme.setPiEmail(rs.getString(4));
	     programme.setProposalId(rs.getLong(5));
	     programme.setDateReceived(rs.getLong(6));
	     programme.setProposalCode(rs.getString(7));
	     
	     vProgrammes.addElement(programme);
	     stdlog_.info("end of programme----------------");
	   }
	 rs.close();

	 for(int i = 0;i<vProgrammes.size();i++)
	   {
	     programme = (ProposalSummaryDBFields)vProgrammes.elementAt(i);
	     
	     // get the cycle of the proposal submission phase from the cycle label
	     DbaseHandlerCycle cycle_db = new DbaseHandlerCycle();

	     // Looks up the cycle whose label matches the summary and whose step is the proposal
	     // submission phase. The result is attached to the summary and later supplies the period,
	     // cycle id and label used by the inserts and affiliations.
	     StorageManager.UnpackedStorableObject[] cycle_ar = cycle_db.read(statement, 
              WriterStmt.wcCycleFromLabel(programme.getCycleLabel(),DbaseHandlerCycle.PROPOSAL_SUBMISSION_PHASE),"");

	     // Zero matches and several matches are both rejected, and either aborts the whole claim.
	     if( cycle_ar.length != 1 ){
	       throw new ObjectIOException("cycle or step_id wrong. Label: "+programme.getCycleLabel());
	     }

	     programme.setCycle((Cycle) cycle_ar[0].getObject());
	     
	     long proposal_id=programme.getProposalId();

	     // Marks the summary row with status value 4 inside the claim transaction;
	     // insertProposalInDb later moves it to 5 when the proposal is stored.
	     sql = WriterStmt.updateStatusProposalSummaryList(4,programme.getMessageId());
	     getDBdataHelper().execUpdate(sql,statement);

	   }
	 stdlog_.debug("COMMIT");
	 connection.commit();
       }
     catch (SQLException e) {
       stdlog_.error("Sql error: ",e );
       getDBdataHelper().rollbackConnection(connection);
       throw new ObjectIOException(e);
     } 
     catch (IllegalArgumentException e) {
       stdlog_.error("IllegalArgumentException error Sql  ",e );
       getDBdataHelper().rollbackConnection(connection);
       throw new ObjectIOException(e);
     } 
     catch (ObjectIOException e) {
       getDBdataHelper().rollbackConnection(connection);
       throw e;
     } catch (ObjectNotFoundException e) {
       getDBdataHelper().rollbackConnection(connection);
       throw new ObjectIOException(e);
     }finally {
       getDBdataHelper().setAutoCommitAndFreeConnection(connection, statement);
     }	 
     // Returns the claimed summaries in the order the select produced them; startLoop processes
     // them in that order.
     return (ProposalSummaryDBFields[]) vProgrammes.toArray( new ProposalSummaryDBFields[vProgrammes.size()] );
   }
   
   /**
    * Writes a writer log entry for a proposal to the DB.
    * @param entryType Log entry type.
    * @param comment Short text associated with the log entry.
    * @param messageId Message being processed.
    * @throws SQLException When execution fails
    */
   
   private void log(int entryType, String comment, long messageId)
	                         throws SQLException, ObjectIOException
   {
     // Uses the one-argument execUpdate rather than a proposal Statement, and records "writer" as
     // the author of the entry.
     stdlog_.info("logged to DB: " + comment);
     String stmt = 
           WriterStmt.insertWriterProposalLogEntry(messageId, entryType, comment, "writer");
     DBdataHelper.getInstance().execUpdate(stmt);
   }
   
   
   
   /**
    * Stores the information contained in the summary (xml format) into the PP database.
    * 
    * @param programme fields of the proposal summary
    * @throws IOException 
    * @throws ObjectIOException 
    * @throws SQLException 
    * @throws ObjectNotFoundException 
    */
   public void processProposalSummary(ProposalSummaryDBFields programme)
      throws IOException, ObjectIOException, SQLException, ObjectNotFoundException
   {
     // get the document from db
     Document document = getXmlDocument(programme.getMessageId());
     // get the latex file
     File f = getLatex(programme.getMessageId());
     
     // Insert the information from the document and Latex file in the database:
     boolean ok=insertProposalInDb(document,f,programme);
   }
   	
   /**
    * Returns a Latex file built from a binary DB field.
    * @param messageId message identifier
    */
   private File getLatex (long messageId) throws ObjectIOException, IOException
   {
     //read the DB blob
     String sql = WriterStmt.getLatexSource(messageId);
     // build a temporary name file
     File f = new File(tmpPath_ + File.separator + messageId);
     // getBinaryFile fills tmpPath_/messageId with the LaTeX blob and returns the file;
     // insertProposalInDb later rewrites that file in place before storing it.
     return getDBdataHelper().getBinaryFile(f,sql);
   }
   
   /**
    * Returns the XML summary document
    * @param messageId message identifier
    */
   public Document getXmlDocument(long messageId) throws ObjectIOException
   {
	// get stored document from db
	String cmd = WriterStmt.getXmlSummary(messageId);
	
	// The whole summary is read as one string and parsed in memory.
	String sxml = getDBdataHelper().readString(cmd);
	
        try{
	  // setFeature throws ParserConfigurationException when the parser does not support a feature.
	  // That lands in the catch below, so such a parser fails every document instead of parsing
	  // with entities enabled.
	  DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	  // external entities and DTDs are not resolved
	  factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	  factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	  factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	  // A new factory and builder are created for each call, so no parser instance is shared
	  // between documents.
	  DocumentBuilder builder = factory.newDocumentBuilder();
	  StringReader sr= new StringReader(sxml);
	  // Any parse error, such as malformed XML, is logged and becomes an ObjectIOException.
	  return builder.parse(new InputSource(sr));
	}catch(Exception e){
	  stdlog_.error(e);
	  throw new ObjectIOException(e);  
	}

   }
   
   /**
    * This private method writes the information of each proposal into the PP DB.
    * 
    * @param doc The document in XML format 
    * @param zipfile latex file of the proposal
    * @param programme fields of programme from the summary table.
    * @return true when the proposal has been stored
    * @throws ObjectIOException In case of errors
    */
   
   private boolean insertProposalInDb(Document doc, File zipfile,ProposalSummaryDBFields programme)
      throws ObjectNotFoundException, IOException, ObjectIOException
   {
     // Writes one proposal in a single transaction: the rows derived from the XML, the LaTeX file
     // stamped with the proposal code, and summary status 5. Any exception rolls everything back
     // and is rethrown as ObjectIOException; otherwise the method returns true.
     int count=0;
     DOMNode docTree = new DOMNode( doc );
     // All later lookups are relative to the programme element of the summary.
     DOMNode item = docTree.getChild("programme");
     boolean ok=true;
     Connection connection= null;
     Statement statement = null;
     
     int writingStatusDone=6;
	    
     try
       {
	 // The connection is acquired only after parsing, so XML that fails in getXmlDocument never
	 // opens a transaction.
	 connection = getDBdataHelper().acquireConnection();
	 connection.setAutoCommit(false);
	 stdlog_.debug("BEGIN TRANSACTION");

	 statement = connection.createStatement();
	 // create the row in table programme and the abstract in latex_source
	 insertProposalRows(programme,item,statement);
	 // add the binary file
	 String sql = WriterStmt.insertLatexSource(programme.getProposalId());
	 //Update Latex file and insert this  binary 
	 insertProposalCodeInLatex(zipfile,programme.getProposalCode());
	 // The stamp is written into the file on disk before the insert; rolling back the transaction
	 // does not undo that edit.
	 DBdataHelper.getInstance().insertBinaryZippedFile(zipfile,sql,connection);
	 
	 //update writing status to 5
	 statement =connection.createStatement(); 	 	 
         // Status value 5 is set in the same transaction as the data, so a summary only reaches it
         // when all its rows and the file were stored.
         sql = WriterStmt.updateStatusProposalSummaryList(5,programme.getMessageId());
	 getDBdataHelper().execUpdate(sql,statement);
	 
	 statement = null;
	 // Statement is set to null before the commit, so the finally block frees only the connection
	 // on the success path.
	 connection.commit();
	 stdlog_.debug("COMMIT");
	 count++;
	 connection.setAutoCommit(true);
       }
     catch (Exception e) {
       // Catches every exception, including runtime ones such as NumberFormatException from number
       // parsing, so any bad field rolls back the whole proposal.
       getDBdataHelper().rollbackConnection(connection);
       throw new ObjectIOException(e);
     } finally {
       DBdataHelper.getInstance().setAutoCommitAndFreeConnection(connection, statement);
     }
     return ok;
   }

   /**
    * Rewrites the LaTeX file line by line, adding a ProposalID line right after a line that is
    * exactly the esoform or esoformlarge document class. Example: with code "ABCD1234", the line
    * \documentclass{esoform} becomes that line followed by \ProposalID{ABCD1234}. Other lines are
    * copied, but every line is written back trimmed.
    */
   public void insertProposalCodeInLatex(File zipfile, String proposalCode)
     {
       //check the latex version.
       String pattern          = "\\\\documentclass\\{esoform\\}";
       // Both patterns are regex text: the doubled backslashes match one literal backslash and the
       // escaped braces match literal braces. The proposal code goes into a replacement string, so
       // it must not contain $ or backslash, which replaceAll would interpret.
       String patternLarge     = "\\\\documentclass\\{esoformlarge\\}";
       // line with the proposal code added after the document class.
       String subsCode   ="\\\\ProposalID{"+proposalCode+"}";
       
       Pattern patSmall       = null;
       Pattern patLarge       = null;
       try
	 {
          // Reading contents of the latex file
	  String texDoc          = FileIOUtils.fileToString(zipfile.getAbsolutePath());
	  // Reading through a LineNumberReader splits the text on any line terminator, and the rebuilt
	  // text uses "\n" throughout.
	  LineNumberReader in    = new LineNumberReader(new StringReader(texDoc));
	  String line            = null;
	  
	  // The anchors make only a whole trimmed line match, so a document class with options or
	  // trailing text is left alone.
	  patSmall = Pattern.compile("^" + pattern + "$");
	  patLarge = Pattern.compile("^" + patternLarge + "$");  
	  
	  StringBuffer sb        = new StringBuffer();
	  // The replacement reuses the pattern strings. In a replacement, a backslash-escaped
	  // character is emitted literally, so \\documentclass\{esoform\} yields the plain command
	  // again, followed by the ProposalID line.
	  StringBuffer sbSubs    = new StringBuffer().append(pattern).append("\n").append(subsCode).append("\n");
	  StringBuffer sbSubsLarge    = new StringBuffer().append(patternLarge).append("\n").append(subsCode).append("\n");
	  // A replaced line ends with its own newline and the loop appends another, so a blank line
	  // follows the inserted ProposalID line.
	  while( (line = in.readLine()) != null )
	    { 
	      Matcher matSmall = patSmall.matcher(line.trim());
	      String strSmall = matSmall.replaceAll(sbSubs.toString());
	      matSmall.reset();
	      
	      // The large pattern is tried on the output of the small one, so each line is checked
	      // against both forms; the class names differ, so at most one form matches.
	      Matcher matLarge = patLarge.matcher(strSmall.trim());
	      String strLarge = matLarge.replaceAll(sbSubsLarge.toString());
	      matLarge.reset();
	      sb.append(strLarge).append("\n");
	    } 
	  // Writes the whole rewritten text back to the same path, replacing the extracted file.
	  FileIOUtils.stringToFile(sb.toString(), zipfile.getAbsolutePath());
	}
       catch(IOException io)
	 {
	   // An IOException is printed and not rethrown, so the caller goes on to insert the file in
	   // whatever state it is in.
	   io.printStackTrace();
	 }
     }
   
      /**
       * The document is inserted in the database tables; the VLTI targets
       * are saved to a file.
       * 
       * The GTO flag is set according to the proposal type and observation type.
       * The abstract is added to the latex_source table.
       * 
       * @param programme fields of the proposal summary
       * @param node document elements
       * @param statement statement of the current transaction
       */
      
      private void insertProposalRows(ProposalSummaryDBFields programme, DOMNode node,Statement statement) throws ObjectIOException,ObjectNotFoundException,SQLException,IOException
      {
	//construct the dfs object and then write them to DB
	String release_date="0000";
	int submission_flag=0;
	EsoUser pi = null;
	Phase1Target target = null;
	InstrumentConf insConf=null;
	ObsRun obsRun = null;
	ObsRun[] obsRuns = null;
	long cycle_id =0;
	String progType="";
	int cycleId=0;
	
        // The cycle in the XML must equal the label of the claimed summary row; a mismatch throws
        // before any row is written.
        String cycleLabel = node.getChildElementText("cycle");		
	if(!cycleLabel.equals(programme.getCycleLabel())){
	  throw new ObjectIOException("cycle wrong. Label: "+cycleLabel+" summary table label: "+programme.getCycleLabel());		
	}
	
	String progTitle = node.getChildElementText("title");
	// Panel and subpanel are the first and second characters of the category text; both go into
	// the programme row.
	String panel = getPanel(node);
	String subpanel = getSubpanel(node);
	
	long messageId = programme.getMessageId();
        long proposalId = programme.getProposalId();
	//get runs that are now stored with their run description (id) in table observingruns
	obsRuns=getRunList(node,proposalId,programme.getProposalCode());	

	// get gto
	gto=getGto(node);
	
	// Proposal Identifier
	String progId=programme.getProposalCode();

	// ESOProgId
	if (progId.length()<= 4)
	  throw new ObjectIOException("The proposalCode is wrong : "+progId);
	// Drops the first four characters of the proposal code, e.g. "ABCD1234" gives "1234". Codes of
	// four characters or fewer are rejected just above, so substring cannot fail here.
	String ESOProgId = progId.substring(4,progId.length());	

	// received date converted to the starcat format
        long dateReceived_ms = programme.getDateReceived();
        // getTime returns the same instant that was set, so the Calendar only turns the
        // millisecond value into a Date for StarcatDate.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateReceived_ms); 
	long dateReceived = StarcatDate.convertDateToStarCatLong(cal.getTime());

	//Store the proposal information in programme table
	String stmt = WriterStmt.insertProgramme(programme.getCycle().getPeriod(),panel,subpanel,
	                 proposalId,proposalId,progTitle,ESOProgId,programme.getPiEmail(),dateReceived,
			 obsRuns.length,gto,release_date,programme.getCycle().getCycleId(),progId,panel);
	// The programme row is written first, with the run count taken from the runs parsed above; the
	// other rows of this proposal follow in the same transaction.
	getDBdataHelper().execUpdate(stmt,statement);
        
	//Store abstract in latex_source table
	String value=node.getChildElementText("abstract");
	// The abstract is stored as a latex_source row keyed by the proposal id, separately from the
	// binary LaTeX file that insertProposalInDb inserts later.
	stmt = Phase1SelectStmt.insertLatexSourceRow(proposalId,value);
	getDBdataHelper().execUpdate(stmt,statement);
	
	// Insert observation  runs into observingruns table
	for(int i=0;i<obsRuns.length;i++){
	  // Runs are inserted before the scheduling, timing, link and instrument rows below that carry
	  // a run id.
	  stmt = DbaseHandlerObsRun.buildWriteStmt(obsRuns[i]);
	  getDBdataHelper().execUpdate(stmt,statement);
	}

        //get pi and cois
	EsoUser[] pi_coi = getPiCoi(node,programme.getCycle());	
	// store PI and cois
	for( int i=0; i<pi_coi.length; i++){
	  // The array position is stored as the user's order in the proposal: 0 for the PI, then the
	  // co-investigators in document order.
	  addUserInDB(pi_coi[i],i,proposalId,statement);
	}
	// store pictures not yet in the DB
	DOMNode[] pictureList = node.getChildren("picture");	
	// Blank picture entries are skipped, and a picture already counted for this proposal is not
	// inserted again. This also absorbs a name repeated within one document, because the count
	// runs on the same Statement and sees rows inserted earlier in this transaction.
	String picture="";
	int number = -1;
	for(int i=0;i<pictureList.length;i++)
	  {
	    picture=pictureList[i].getText();
	    if(picture.length()>0)
	      {
		stmt = WriterStmt.countPicture(proposalId,picture);
		number = DBdataHelper.getInstance().readIntValue(stmt,statement);
		if(number==0)//there is no picture in db
		  {
		    stmt = WriterStmt.insertRowPicture(proposalId,picture);
		    DBdataHelper.getInstance().execUpdate(stmt,statement);
		  }
	      }
	  }
	// store why phase and why nights
        String whyPhase = node.getChildElementNotEmptyText("whyphase");
	// Both texts use the not-empty accessor, the same one the mandatory property setters use.
	String whyNights = node.getChildElementNotEmptyText("whynights");
	stmt = WriterStmt.insertWhyPhase(proposalId,whyPhase);
          
	DBdataHelper.getInstance().execUpdate(stmt,statement);
	stmt = WriterStmt.insertWhyNights(proposalId,whyNights);
	
	DBdataHelper.getInstance().execUpdate(stmt,statement);
	// store targets in target table
	Phase1Target[] targetList=getTargetList(node,proposalId);
        // getTargetList numbers the targets 0, 1, 2... in document order.
        for( int i=0; i<targetList.length; i++){
	  addTargetsInDB(targetList[i],statement);
	}	

	VltiTargetBean[] vlti_targetList=getVltiTargetList(node,proposalId);
	// VLTI targets go to a text file, not the database. The lines are appended at once, so a later
	// rollback of this proposal leaves them in the file.
	saveToFileVlti(vlti_targetList);
	
	// Split runs, special requirements and moving-target requirements all go through
	// addRunSchedInDB, each keyed by run and its own requirement type.
	SplitRun[] splitList=getSplitList(node,proposalId);
	for(int i = 0; i < splitList.length;i++){
	  addRunSchedInDB(splitList[i], statement);
	}
	// Critical and unsuitable times share addRunTimingInDB and are told apart by the type each
	// object reports.
	CriticalTime[] criticalTimeList=getCriticalTimeList(node,proposalId);
	for(int i = 0; i < criticalTimeList.length;i++){
	  addRunTimingInDB(criticalTimeList[i],statement);
	}
	UnsuitableTime[] unsuitableTimeList=getUnsuitableTimeList(node,proposalId);
	for(int i = 0; i < unsuitableTimeList.length;i++){
	  addRunTimingInDB(unsuitableTimeList[i],statement);
	}

	// Links are stored with insert-or-update on the run pair; see addRunsLinkInDB.
	RunsLink[] runsLinkList=getRunsLinkList(node,proposalId);
	for(int i = 0; i < runsLinkList.length;i++){
	  addRunsLinkInDB(runsLinkList[i],statement);
	}
	SpecialReqRun[] specialReqList=getSpecialReqList(node,proposalId);
	for(int i = 0; i < specialReqList.length;i++){
	  addRunSchedInDB(specialReqList[i],statement);
	}
	MovingTargetsRun[] movTargetList=getMovTargetList(node,proposalId);
	for(int i = 0; i < movTargetList.length;i++){
	  addRunSchedInDB(movTargetList[i],statement);
	}
	// Instrument rows are written last, one per insconf element.
	InstrumentConf[] instConfigList = getInstConfigList(node,proposalId);
        for(int i = 0; i < instConfigList.length;i++){
	  addInstConfigInDB(instConfigList[i],statement);
	}
	

      }	

    	
    
    /**
     * Returns the proposal type flag from the programme and observation type.
     */
    private int getGto(DOMNode node )
    {
      // The -1 is overwritten on every path below, so the returned flag is always one of the
      // ProposalType constants.
      int gto=-1;

      String progType = node.getChildElementText("programme");  
      stdlog_.debug("Proposal Type is: " + progType);
      // A large programme is flagged as large whatever its observation type, which is not read in
      // that case. Example: programme "large" with obstype "gto" gives LARGE_INT.
      if (progType.equals("large")){
	gto=ProposalType.LARGE_INT;
      } else {      
      // Comparisons are exact and case-sensitive, so "GTO" or any unknown value falls through to
      // NORMAL_INT.
      String obstype = node.getChildElementText("obstype");
       if (obstype.equals("gto"))  {
         gto=ProposalType.GTO_INT;
       }else if (obstype.equals("ddt")){
         gto=ProposalType.DDT_INT;
       }else if (obstype.equals("too")){
         gto=ProposalType.TOO_INT;
       }else{
       	 gto=ProposalType.NORMAL_INT;
       }
       stdlog_.debug("GTO string is: " + obstype);
      }
      stdlog_.debug("GTO flag is: " + gto);
      return gto;
    }
  
    
    /**
     * Adds each instrument configuration to the Databases.
     */
     
     public void addInstConfigInDB(InstrumentConf target,Statement statement)
                       throws ObjectIOException, SQLException
     {
       String stmt;
       // A null configuration throws instead of being skipped, which aborts the proposal's
       // transaction.
       if (target != null)
       {
	 // Only the run id, filter name and filter value are written; the instrument read from the XML
	 // is not part of this statement.
	 stmt = WriterStmt.insertInstConfRow(target.getRunId(),
                                           target.getFilterName(),
                                           target.getFilterValue());
           DBdataHelper.getInstance().execUpdate(stmt,statement);
       }
       else
       {
	 throw new ObjectIOException(" the instrument conf object is null");
       }
     }
       

     /**
      * Returns an array with the instrument configurations.
      * @param node document elements
      * @param progId programme identifier
      * @return an array with all instrument conf
      */
    public InstrumentConf[] getInstConfigList ( DOMNode node,long progId) throws ObjectIOException{
      // One InstrumentConf per insconf element; no such elements gives an empty array and no
      // instrument rows.
      DOMNode[] insconf = node.getChildren("insconf");
      InstrumentConf[] instList = new InstrumentConf[insconf.length];
      DOMNode ins=null;
      for(int i = 0;i<instList.length;i++)
	{
	  ins=insconf[i];
	  instList[i] = new InstrumentConf();
	  instList[i].setProgId(progId);
	  
	  setBOStringMandatoryProperty(instList[i],"runDesc",ins,"runid");
	  setBOStringMandatoryProperty(instList[i],"instrument",ins,"instrument");
	  // The XML mode element fills filterName and the filter element fills filterValue; both are
	  // optional, unlike runid and instrument.
	  setBOStringOptionalProperty(instList[i],"filterName",ins, "mode");
	  setBOStringOptionalProperty(instList[i],"filterValue",ins, "filter");
	}
      return instList;
    }
     
    /**
     * Returns the array with the moving target requirements from the document.
     * @param node document elements
     * @param progId programme identifier
     */
    public MovingTargetsRun[] getMovTargetList(DOMNode node,long progId) throws ObjectIOException{
      // Each movingtargets element gives one requirement, with mandatory text, tied to its run
      // description.
      DOMNode[] toolocation = node.getChildren("movingtargets");
      MovingTargetsRun[] movList = new MovingTargetsRun[toolocation.length];
      DOMNode too=null;
      for(int i = 0;i<movList.length;i++)
	{
	  too=toolocation[i];
	  movList[i] = new MovingTargetsRun();
	  movList[i].setProgId(progId);
	  
	  setBOStringMandatoryProperty(movList[i],"runDesc",too,"runid");
	  setBOStringMandatoryProperty(movList[i],"text",too,"requirement");
	}
      return movList;
    }

    /**
     * Returns an array with the special requirements from the document.
     * @param node document elements
     * @param progId programme identifier
     */
    public SpecialReqRun[] getSpecialReqList(DOMNode node,long progId)
                                                     throws ObjectIOException{
      // One SpecialReqRun per specialrequirements element, each needing a run id and requirement
      // text.
      DOMNode[] specialrequirements = node.getChildren("specialrequirements");
      SpecialReqRun[] specList = new SpecialReqRun[specialrequirements.length];
      DOMNode spec=null;
      for(int i = 0;i<specList.length;i++)
	{
	  spec=specialrequirements[i];
	  specList[i] = new SpecialReqRun();
	  specList[i].setProgId(progId);
	  setBOStringMandatoryProperty(specList[i],"runDesc",spec,"runid");
	  setBOStringMandatoryProperty(specList[i],"text",spec,"requirement");
       }
      return specList;

    }
      
  

    /**
     * Store a run link in the database
     * run_id_ref_1,run_id_ref_2, flag, delay
     */
    private void addRunsLinkInDB(RunsLink runsLink,Statement statement) throws SQLException,ObjectIOException
    {
      // Counts the rows for the ordered pair of run ids. No row means insert, exactly one means
      // update, and any other count throws. The count runs on the proposal's Statement, so rows
      // inserted earlier in this transaction are included.
      String stmt;
      int exists = -1;
      //do the run linkings exist ?
      
      stmt = WriterStmt.countRunLinkRows(runsLink.getFirstRunId(),
                                     runsLink.getSecondRunId());
      exists =  DBdataHelper.getInstance().readIntValue(stmt,statement);
      
      //switch 0,1 or something else
      switch(exists)
	{
	// Example: two links for the same pair in one document. The first inserts; the second finds
	// one row and updates it with its own flag and delay.
	case 0://no row 
	  stmt = WriterStmt.insertRunLinkRow(runsLink.getFirstRunId(),
                                     runsLink.getSecondRunId(),
                                     runsLink.getFlag(),
                                     runsLink.getDelay());
	  break;
	  
	case 1://already one row
	  stmt = WriterStmt.updateRunLinkRow(runsLink.getFirstRunId(),
                                     runsLink.getSecondRunId(),
                                     runsLink.getFlag(),
                                     runsLink.getDelay());
	  break;

	// Example: a count of 2 throws "2  rows in run_links for run ...", which rolls back the
	// proposal.
	default:
	  throw new ObjectIOException(exists+ "  rows in run_links for run "+runsLink.getFirstRunId()
                                      +" and run  "+ runsLink.getSecondRunId());
	}

      DBdataHelper.getInstance().execUpdate(stmt,statement);
    }
    
    /**
     * Returns an array of runs linkings
     * @param node document elements
     * @param progId programme identifier
     */
    public RunsLink[] getRunsLinkList(DOMNode node,long progId)throws ObjectIOException{
      DOMNode[] link  = node.getChildren("link");
      RunsLink[] linkList = new RunsLink[link.length];

      DOMNode lik=null;
      for(int i = 0; i < linkList.length;i++)
	{
	  lik=link[i];

	  linkList[i] = new RunsLink();
	  linkList[i].setProgId(progId);
	  // Links are parsed with run descriptions; addRunsLinkInDB uses the run ids these objects
	  // yield.
	  setBOStringMandatoryProperty(linkList[i],"firstRunDesc",lik,"firstrun");
	  // timetag fills the flag and days fills the delay. All four link fields use the mandatory
	  // setter, and BeanUtils converts each string to the property's type.
	  setBOStringMandatoryProperty(linkList[i],"flag",lik,"timetag");
	  setBOStringMandatoryProperty(linkList[i],"secondRunDesc",lik,"secondrun");
	  setBOStringMandatoryProperty(linkList[i],"delay",lik,"days");
	}
      return linkList;
    }
    
    /**
     * Returns an array of unsuitable times
     * @param node document elements
     * @param progId programme identifier
     * @return the unsuitable times
     */
    public UnsuitableTime[] getUnsuitableTimeList(DOMNode node,long progId)throws ObjectIOException{
     
      // Each unsuitabletime element gives one UnsuitableTime with a run, a date range and a
      // comment.
      DOMNode[] unsuitabletime = node.getChildren("unsuitabletime");      
      UnsuitableTime[] timeList = new UnsuitableTime[unsuitabletime.length];

      DOMNode time=null;
      for(int i = 0; i < timeList.length;i++)
	{
	  time=unsuitabletime[i];
	  timeList[i] = new UnsuitableTime();
	  timeList[i].setProgId(progId);
	  setBOStringMandatoryProperty(timeList[i],"runDesc",time,"runid");
	  // Dates go through Long.decode, which also accepts hex written with 0x or # and reads a
	  // leading zero as octal: "010" gives 8. Non-numeric text throws NumberFormatException.
	  setBOLongMandatoryProperty(timeList[i],"fromDate",time,"fromdate");
	  setBOLongMandatoryProperty(timeList[i],"toDate",time,"todate");
	  setBOStringMandatoryProperty(timeList[i],"comments",time,"comment");
	  // The index is the element's position among this document's unsuitable times, not among the
	  // times of its run; addRunTimingInDB adds the stored count to it.
	  timeList[i].setTcIndex(i);
	}
      return timeList;
    }
    /**
     * Saves an instance of run timing in the database.
     * @param runTiming the timing constraint
     */
    
    public void addRunTimingInDB(RunTimingConstraints runTiming,Statement statement) throws SQLException,ObjectIOException
    {
      // Inserts one timing row without checking for duplicates. Its index is the object's tcIndex
      // plus the number of rows already counted for that run and type. Example: tcIndex 1 with 3
      // rows counted stores index 4.
      String stmt;
      
      // count the timing rows already stored for the run
      stmt = WriterStmt.countRunTimingRows(runTiming.getRunId(),runTiming.getType());
    
      // The count runs on the proposal's Statement, so rows inserted earlier in the same
      // transaction are included.
      int tc_index=  DBdataHelper.getInstance().readIntValue(stmt,statement);
      stmt = WriterStmt.insertRunTimingRow(runTiming.getRunId(),
                                         runTiming.getType(),
                                         runTiming.getFromDate(),
                                         runTiming.getToDate(),
                                         runTiming.getComments(),
                                         (runTiming.getTcIndex()+tc_index));
      DBdataHelper.getInstance().execUpdate(stmt,statement);
    
    }

    /**
     * Returns an array of critical times
     * @param node document elements
     * @param progId programme identifier
     * @return the critical times
     */

    public CriticalTime[] getCriticalTimeList(DOMNode node,long progId)throws ObjectIOException{
     
      // Parses criticaltime elements the same way getUnsuitableTimeList parses its elements, with
      // dates decoded by Long.decode.
      DOMNode[] ctimes = node.getChildren("criticaltime");
      CriticalTime[] timeList = new CriticalTime[ctimes.length];
      DOMNode time=null;
      for(int i = 0; i < timeList.length;i++)
	{
	  time=ctimes[i];
	  
	  timeList[i] = new CriticalTime();
	  timeList[i].setProgId(progId);
	  setBOStringMandatoryProperty(timeList[i],"runDesc",time,"runid");
	  setBOLongMandatoryProperty(timeList[i],"fromDate",time,"fromdate");
	  setBOLongMandatoryProperty(timeList[i],"toDate",time,"todate");
	  setBOStringMandatoryProperty(timeList[i],"comments",time,"comment");
	  // Position among this document's critical times; addRunTimingInDB later offsets it by the
	  // stored count.
	  timeList[i].setTcIndex(i);
	}
      return timeList;
    }

    /**
     * Saves an instance of run scheduling requirements in the database.
     * @param runSchedReq the scheduling requirement
     */

    public void addRunSchedInDB(RunSchedReq runSchedReq,Statement statement) throws SQLException,ObjectIOException
    {
      // Insert-or-update on run_sched_requirements keyed by run id and requirement type. Zero rows
      // inserts, one row updates the text, and more throws and rolls back the proposal. A second
      // requirement of the same run and type in one document therefore replaces the first one's
      // text.
      int exists = -1;
      String stmt;
      
      // check if runSchedReq exists
      stmt = WriterStmt.countRunSchedRows(runSchedReq.getRunId(),runSchedReq.getType());
      exists = DBdataHelper.getInstance().readIntValue(stmt,statement);
      
      switch(exists)
	{
	case 0: // No row
	  stmt = WriterStmt.insertRunSchedRow(runSchedReq.getRunId(),
                                            runSchedReq.getType(),
                                            runSchedReq.getText());
	  break;
	case 1 : // 1 row
	  stmt = WriterStmt.updateRunSchedRow(runSchedReq.getRunId(),
                                            runSchedReq.getType(),
                                            runSchedReq.getText());
	  break;
	default: throw new ObjectIOException(exists+
              "  rows in run_sched_requirements for run "
                                             +runSchedReq.getRunId()+ " and type "+ runSchedReq.getType());
	}
      
      DBdataHelper.getInstance().execUpdate(stmt,statement);
      
    }
    /**
     * Returns an array of split runs
     * @param node document elements
     * @param progId programme identifier
     * @return the split runs
     */
    public SplitRun[] getSplitList(DOMNode node,long progId)throws ObjectIOException{
     
      // Each split element gives one SplitRun, and its formula text becomes the requirement text.
      DOMNode[] split = node.getChildren("split");
      SplitRun[] splitList = new SplitRun[split.length];
      DOMNode spl=null;
      for(int i = 0; i < splitList.length;i++)
	{
	  spl=split[i];
	  splitList[i] = new SplitRun();
	  splitList[i].setProgId(progId);
	  setBOStringMandatoryProperty(splitList[i],"runDesc",spl,"runid");
	  setBOStringMandatoryProperty(splitList[i],"text",spl,"formula");
	}
      return splitList;
    }
    
    /**
     * Stores the VLTI targets in a text file
     */
    public void saveToFileVlti(VltiTargetBean[] vltiTarget) throws IOException{
      // Appends one tab-separated line per VLTI target to the file named by phrs.writer.vltiFile.
      // Every field, the last one included, is followed by a tab before the newline.
      String fileName = OHSConfig.getInstance().getValue("phrs.writer.vltiFile");
      File file = new File(fileName);
      StringBuffer sb = new StringBuffer();
      // Fields are written in their string form, so a null value appears as "null".
      for(int i = 0; i < vltiTarget.length; i++){
	sb.append(vltiTarget[i].getProgId()).append("\t");
	sb.append(vltiTarget[i].getTargetId()).append("\t");
	sb.append(vltiTarget[i].getVmag()).append("\t");
	sb.append(vltiTarget[i].getDeltalambda()).append("\t");
	sb.append(vltiTarget[i].getMagc()).append("\t");
	sb.append(vltiTarget[i].getLambdaobs()).append("\t");
	sb.append(vltiTarget[i].getSize()).append("\t");
	sb.append(vltiTarget[i].getBaseline()).append("\t");
        sb.append(vltiTarget[i].getVis()).append("\t");
	sb.append(vltiTarget[i].getRefsource()).append("\t");
        sb.append(vltiTarget[i].getRa()).append("\t");
        sb.append(vltiTarget[i].getDec()).append("\t");
        sb.append(vltiTarget[i].getEquinox()).append("\t");
        sb.append(vltiTarget[i].getMag()).append("\t");
        sb.append(vltiTarget[i].getDiam()).append("\t");
        sb.append(vltiTarget[i].getMagc()).append("\t");
        sb.append(vltiTarget[i].getMagc()).append("\t");
        sb.append(vltiTarget[i].getRefsource()).append("\t");
        sb.append(vltiTarget[i].getComment()).append("\t");
        sb.append("\n");	
      }

      // Also called for an empty array, which opens the file in append mode and adds nothing.
      addToFile(file,sb);
    }

    /**
     * Writes text to a specific file.
     * @param  file the target file
     * @param  textFile text to put inside the file
     */
    protected void addToFile(File file, StringBuffer textFile) throws IOException{
      // Append mode keeps the lines of earlier proposals and creates the file if it does not
      // exist.
      FileWriter writer = new FileWriter(file, true);
      try{
        writer.write(textFile.toString());
      }finally{
        // Closed in finally so the file handle is released even when the write fails.
        writer.close();
      }
    }


    /**
     * Returns an array of targets for vlti using the doc tree
     * @param node document elements
     * @param progId programme identifier
     * @return Array of vlti targets
     */
    public VltiTargetBean[] getVltiTargetList(DOMNode node,long progId)throws ObjectIOException{
      // One bean per vltitarget element. Eleven fields are mandatory; equinox, time on target,
      // magnitude, diameter, reference source and comment are optional.
      DOMNode[] vlti = node.getChildren("vltitarget");
      VltiTargetBean[] vltitargetList = new VltiTargetBean[vlti.length];
      DOMNode vl=null;
      for(int i = 0; i < vltitargetList.length;i++)
	{
	  vl=vlti[i];
	  vltitargetList[i] = new VltiTargetBean();
	  vltitargetList[i].setProgId(progId);
	  setBOStringMandatoryProperty(vltitargetList[i],"name",vl,"name");
	  setBOStringMandatoryProperty(vltitargetList[i],"vmag",vl,"vmag");
	  setBOStringMandatoryProperty(vltitargetList[i],"deltalambda",vl,"deltalambda");
	  setBOStringMandatoryProperty(vltitargetList[i],"maglambda",vl,"maglambda");
	  setBOStringMandatoryProperty(vltitargetList[i],"lambdaobs",vl,"lambdaobs");
	  setBOStringMandatoryProperty(vltitargetList[i],"size",vl,"size");
	  setBOStringMandatoryProperty(vltitargetList[i],"baseline",vl,"baseline");
	  setBOStringMandatoryProperty(vltitargetList[i],"vis",vl,"vis");
	  setBOStringMandatoryProperty(vltitargetList[i],"runDesc",vl,"runid");
	  setBOStringMandatoryProperty(vltitargetList[i],"ra",vl,"ra");
	  setBOStringMandatoryProperty(vltitargetList[i],"dec",vl,"dec");
	  
	  // optional
	  setBODoubleOptionalProperty(vltitargetList[i],"equinox",vl,"equinox");
	  // Optional strings are assigned as read, even when empty, while equinox is assigned only
	  // when present.
	  setBOStringOptionalProperty(vltitargetList[i],"timeOnTarget",vl,"timetarget");
	  setBOStringOptionalProperty(vltitargetList[i],"mag",vl,"mag");
	  setBOStringOptionalProperty(vltitargetList[i],"diam",vl, "diam");
	  setBOStringOptionalProperty(vltitargetList[i],"refsource",vl,"refsource");
	  setBOStringOptionalProperty(vltitargetList[i],"comment",vl,"comment");
	}
      return vltitargetList;
    }

    
        /**
         * Adds a single target in the database.
         * throws ObjectIOException
         */
    private void addTargetsInDB(Phase1Target target,Statement statement)throws ObjectIOException,ObjectNotFoundException, SQLException
      {
	// One insert per target, built from the fields set in getTargetList.
	String sqlStmt = DbaseHandlerPhase1Target.buildInsertStmt(target);
	DBdataHelper.getInstance().execUpdate(sqlStmt,statement);
      }

    /**
     * Returns an array with all target items
     */
    public Phase1Target[] getTargetList(DOMNode node, long itemId)
                                            throws ObjectIOException{
      // targetId is the 0-based position of the target element in the document.
      DOMNode[] targets = node.getChildren("target");
      Phase1Target[] targetList = new Phase1Target[targets.length];
      DOMNode trgt=null;
      
      for(int i = 0;i<targetList.length;i++)
	{
	  trgt=targets[i];
	  
	  targetList[i] = new Phase1Target();
	  targetList[i].setTargetId(i);
	  targetList[i].setProgId(itemId);
	  
	  setBOStringMandatoryProperty(targetList[i],"runReferences",trgt,"runid");
	  setBOStringMandatoryProperty(targetList[i],"itemName",trgt,"name");
	  // RA and declination are decoded as whole numbers with Long.decode; equinox is optional and
	  // parsed as a double only when present.
	  setBOLongMandatoryProperty(targetList[i],"ra",trgt,"ra");
	  setBOLongMandatoryProperty(targetList[i],"declination",trgt,"dec");
	  setBODoubleOptionalProperty(targetList[i],"equinox",trgt,"equinox");
	  setBOIntOptionalProperty(targetList[i],"timeOnTarget",trgt,"timetarget");
	  
	  setBOStringOptionalProperty(targetList[i],"magnitude",trgt,"magnitude");
	  setBOStringOptionalProperty(targetList[i],"diameter",trgt,"diameter");
	  setBOStringOptionalProperty(targetList[i],"userComment",trgt,"addinfo");
	  setBOStringOptionalProperty(targetList[i],"referenceStar",trgt,"nacoid");
	}
      
      return targetList;
      
    }

    /*
     * Adds or updates the user in the DB and records it as proposed user
     * of the proposal.
     */
   
    private void addUserInDB(EsoUser user,int index,long proposalId,Statement statement)
      throws ObjectIOException,ObjectNotFoundException,SQLException 
      {
	// Looks up existing users by initial and surname. With no match, a new id is read from the DB
	// and the user and its roles are inserted. Otherwise the first returned user gets the new
	// affiliation and is updated. Either way, a proposed-user entry links the id, the order and
	// the proposal.
	EsoUser[] usersFromDB =  loadOrderedUsersFromDB(statement,user.getItemName(),user.getSurnameDL());
	long id 	= 0;
	if (usersFromDB.length ==0){// the user is not in DB
	
	  // The new id comes from a query on the same Statement, so it is fetched inside the
	  // proposal's transaction.
	  id = DBdataHelper.getInstance().readIntValue(
                             Phase1SelectStmt.getNewUserId(),statement);
      
	  //insert row
	  String sql = DbaseHandlerEsoUser.buildInsertStmt(id,user);
	  DBdataHelper.getInstance().execUpdate(sql,statement);
	  //add roles
	  DBdataHelper.getInstance().execUpdate(WriterStmt.insertUserRoles(id),statement);
	} else {// the user is in the DB
	  // When several users share the name, only the first returned row is used.
	  EsoUser dbUser = usersFromDB[0];
	  // The affiliation from the document, for this cycle, replaces the stored one before the
	  // update statement is built.
	  dbUser.replaceAffiliation(user.getLastAffiliation());
	  String sql = DbaseHandlerEsoUser.buildUpdateStmt(dbUser);
	  DBdataHelper.getInstance().execUpdate(sql,statement);
      	  id = dbUser.getTableId();
	}
	// index is the order from getPiCoi: 0 for the PI, then 1 upward for co-investigators.
	DBdataHelper.getInstance().execUpdate(WriterStmt.insertProposedEntry(id,index,proposalId),statement);
      }
    
    private EsoUser[] loadOrderedUsersFromDB(Statement statement,String name,
                                                                   String surname)
        throws ObjectIOException,ObjectNotFoundException,SQLException {

       DbaseHandlerEsoUser co_dbase = new DbaseHandlerEsoUser();
       
       // The where clause and the extra table list both come from WriterStmt; each result is
       // unpacked into an EsoUser in the order the read returns them.
       StorageManager.UnpackedStorableObject[] resultDB =  co_dbase.read(statement, 
              WriterStmt.wcUsersFromName(name, surname), WriterStmt.wcUserFromNameTables());          
       
       EsoUser[] users = new EsoUser[resultDB.length];

       for( int i=0; i<resultDB.length; i++){
	 users[i] = (EsoUser)(resultDB[i].getObject());
       } 
       
      return users;
      }


     /**
      * Returns an array with the PI (first) and the cois from the document.
      * @param node document elements
      * @param cycle cycle of the affiliations
      */
   public EsoUser[] getPiCoi(DOMNode node,Cycle cycle)throws ObjectIOException
    {
      // The PI always takes index 0, so the array has one more entry than there are coi elements.
      DOMNode pi  = node.getChild("pi");			
      DOMNode[] cois = node.getChildren("coi");
     
      EsoUser[] users = new EsoUser[cois.length+1];

      //PI
      users[0] = new EsoUser();
      
      // Each user gets its own Affiliation, carrying the claimed cycle's label, id and period plus
      // the institute and country from the XML.
      Affiliation affiliation = new Affiliation();
      affiliation.setCycleLabel(cycle.getLabel());
      affiliation.setCycleId(cycle.getCycleId());
      affiliation.setPeriod(cycle.getPeriod());
      
      setBOStringMandatoryProperty(affiliation,"institution",pi,"institute");
      setBOStringMandatoryProperty(affiliation,"countryCode",pi,"country");
      
      users[0].setAffiliation(affiliation);
      setBOStringMandatoryProperty(users[0],"itemName",pi,"initial");
      
      setBOStringMandatoryProperty(users[0],"surname",pi,"name");
      // The name element fills both surname and surnameDL; addUserInDB looks users up by
      // surnameDL.
      setBOStringMandatoryProperty(users[0],"surnameDL",pi,"name");
      setBOStringMandatoryProperty(users[0],"email",pi,"email");
      
      //cois
      for (int i = 0; i<cois.length; i++){
	
	// Co-investigators get the same fields as the PI except the email, which only the PI carries.
	users[i+1] = new EsoUser();
	Affiliation affiliation1 = new Affiliation();
	affiliation1.setCycleLabel(cycle.getLabel());
	affiliation1.setCycleId(cycle.getCycleId());
	affiliation1.setPeriod(cycle.getPeriod());
      
	setBOStringMandatoryProperty(affiliation1,"institution",cois[i],"institute");
	setBOStringMandatoryProperty(affiliation1,"countryCode",cois[i],"country");
	
	users[i+1].setAffiliation(affiliation1);
	setBOStringMandatoryProperty(users[i+1],"itemName",cois[i],"initial");
	
	setBOStringMandatoryProperty(users[i+1],"surname",cois[i],"name");
	setBOStringMandatoryProperty(users[i+1],"surnameDL",cois[i],"name");
      }
      return users;
    }

    /**
     * Returns an array of observation runs from the document.
     * @param node document elements
     * @param proposalId proposal identifier
     * @param proposalCode proposal code used to build the run codes
     */
    public ObsRun[] getRunList(DOMNode node,long proposalId,String proposalCode)
                               throws SQLException,ObjectIOException
    {
      // Builds one ObsRun per observingrun element. The one-letter id gives the table id, the run
      // code and, through Config, the unique id.
      DOMNode[] observingrun = node.getChildren("observingrun");
      
      ObsRun[] runList = new ObsRun[observingrun.length];
      ObsRun run = null;
      DOMNode rn = null;

      for( int i=0; i<runList.length; i++){
	
	rn=observingrun[i];
	run = new ObsRun();
	
	run.setProgrammeId(proposalId);
	
	// get runDescriptor
	String runIdLetter = getRunDesc(rn);
	
	// set tableId
	run.setTableId(DbaseHandlerObsRun.buildRunId(proposalId,runIdLetter));
	
	run.setRunDesc(runIdLetter);
	// The run code is the proposal code with the letter in parentheses, e.g. "ABCD1234" and "A"
	// give "ABCD1234(A)".
	String runCode = proposalCode+"("+runIdLetter+")";
	run.setRunCode(runCode);
	
	//Set to unique id
	run.setId(Config.getCfg().tableToUniqueId(run.getTableId(),ObsRun.class));
    
	// Telescope and period are optional; the other run fields use the mandatory setter.
	setBOStringOptionalProperty(run,"telescope",rn,"telescope");
        setBOIntOptionalProperty(run,"period",rn,"period");
        setBOStringMandatoryProperty(run,"instrument",rn,"instrument");
        setBOStringMandatoryProperty(run,"reqTime",rn,"time");
        setBOStringMandatoryProperty(run,"month",rn,"month");
        setBOStringMandatoryProperty(run,"moon",rn,"moon");
        setBOStringMandatoryProperty(run,"seeing",rn,"seeing");
        setBOStringMandatoryProperty(run,"skyTransparency",rn,"transp");
        setBOStringMandatoryProperty(run,"obsMode",rn,"mode");

	runList[i]= run;
	
      }
      
      return runList;
    }


    /**
     * Mandatory variants read with getChildElementNotEmptyText and optional ones with
     * getChildElementText; all of them end in assignProperty.
     */
    private void setBOStringMandatoryProperty(BusinessObject  bo,
                     String boProperty,DOMNode programme,String domInpProperty)
                                             throws ObjectIOException
      {
	String inpValue = programme.getChildElementNotEmptyText(domInpProperty);
	assignProperty(bo,boProperty,domInpProperty,inpValue);
      }

    private void setBOIntMandatoryProperty(BusinessObject  bo,
                     String boProperty,DOMNode programme,String domInpProperty)
                                             throws ObjectIOException
      {
	String inpValue = programme.getChildElementNotEmptyText(domInpProperty);
	// Integer.decode accepts decimal, hex written with 0x or #, and octal with a leading zero. Bad
	// text throws NumberFormatException, which is not wrapped here.
	int inpValueI = Integer.decode(inpValue).intValue();
	assignProperty(bo,boProperty,domInpProperty,inpValueI);
      }

    private void setBOLongMandatoryProperty(BusinessObject  bo,
                     String boProperty,DOMNode programme,String domInpProperty)
                                             throws ObjectIOException
      {
	String inpValue = programme.getChildElementNotEmptyText(domInpProperty);
	// Passes a Long object, which BeanUtils converts to the property's type when setting it.
	Long inpValueL = Long.decode(inpValue);
	assignProperty(bo,boProperty,domInpProperty,inpValueL);
      }
    private void setBODoubleMandatoryProperty(BusinessObject  bo,
                                              String boProperty,
                                              DOMNode programme,
                                              String domInpProperty)
                                             throws ObjectIOException
      {
	String inpValue = programme.getChildElementNotEmptyText(domInpProperty);
	double inpValueD = Double.valueOf(inpValue).doubleValue();
	assignProperty(bo,boProperty,domInpProperty,new Double(inpValueD));
      }

    private void setBOStringOptionalProperty(BusinessObject  bo,
                      String boProperty,DOMNode programme,String domInpProperty)
                                             throws ObjectIOException
      {
	// The text is assigned as read, so an empty element sets an empty string.
	String inpValue = programme.getChildElementText(domInpProperty);
	assignProperty(bo,boProperty,domInpProperty,inpValue);
      }

    private void setBOIntOptionalProperty(BusinessObject  bo,
                      String boProperty,DOMNode programme,String domInpProperty)
                                             throws ObjectIOException
      {
	String inpValue = programme.getChildElementText(domInpProperty);
	int inpValueI=0;
	// Missing or empty text leaves the property untouched. The decode only rejects non-numeric
	// text; the property receives the text itself, which BeanUtils converts.
	if( (inpValue!= null) && !(inpValue.equals("")))
	  {
	    inpValueI = Integer.decode(inpValue).intValue();
	    assignProperty(bo,boProperty,domInpProperty,inpValue);
	  }
      }

     private void setBODoubleOptionalProperty(BusinessObject  bo,
                      String boProperty,DOMNode programme,String domInpProperty)
                                             throws ObjectIOException
      {
	String inpValue = programme.getChildElementText(domInpProperty);
	double inpValueD=0.0;
	// Missing or empty text leaves the property untouched; otherwise the text must parse as a
	// double.
	if( (inpValue!= null) && !(inpValue.equals("")))
	  {
	    inpValueD = Double.valueOf(inpValue).doubleValue();
	    assignProperty(bo,boProperty,domInpProperty,new Double(inpValueD));
	  }
      }

    
    /**
     * Generic Method to assign property value.
     * <p>
     * Checks that the property is writable and assigns the value to the Business Object.
     */
    private void assignProperty(	BusinessObject  bo, String boProperty, 
	String domInpProperty, Object inpValue )    throws ObjectIOException
    {
      try
	{	
	  // Without this check, BeanUtils.setProperty returns quietly when the property has no setter;
	  // with it, that case becomes an ObjectIOException naming the property.
	  if(PropertyUtils.isWriteable( bo, boProperty) )
	    BeanUtils.setProperty( bo ,boProperty,inpValue);
	  else throw new ObjectIOException( "Not writable property: "+boProperty );
	} catch (IllegalAccessException e) {
	  // Only the property name is kept; the caught exception is not attached as a cause.
	  throw new ObjectIOException( "Illegal Access property : "+boProperty );
	} catch (InvocationTargetException e) {
	  throw new ObjectIOException( "Illegal Invocation property : "+boProperty );
	}
    }
    
    /**
     * Run descriptors must be exactly one character: "A" passes, while "AB" throws with the value
     * shown in angle brackets.
     */
    private String getRunDesc( DOMNode programme) throws ObjectIOException
    {
      String runRef = programme.getChildElementNotEmptyText("id");
      if(runRef.length()!=1)
	{
	  throw new ObjectIOException("run description must be set properly: <"+
                                      runRef+">");
	}
      return runRef;
    }

    /**
     * Reads the subpanel (second character of the category) from the XML document
     * @param programme The xml document
     * @return string with the subpanel
     */
    public String getSubpanel(DOMNode programme)
    {
      // Second character of the category, e.g. "BC" gives "C". A category shorter than two
      // characters throws StringIndexOutOfBoundsException.
      String tech = programme.getChildElementText("category").substring(1,2);
      return tech;
    }
    /**
     * Reads the panel (first character of the category) from the xml document
     * @param programme The xml document
     * @return The string with the panel
     */
    public String getPanel(DOMNode programme)
    {
      // First character of the category, e.g. "BC" gives "B"; an empty category throws
      // StringIndexOutOfBoundsException.
      String admin = programme.getChildElementText("category").substring(0,1);
      return admin;
    }
    

    /**
     * Get database manager object.
     */
    public DBdataHelper getDBdataHelper(){
      // Returns a new helper on every call; other methods call DBdataHelper.getInstance() instead.
      return new DBdataHelper();
    }
    
    /**
     * Let this thread sleep a period of time.
     */
    private void sleep()
    {
	try 
	{
	  // Pause between passes, in milliseconds from phrs.writer.sleep, or 1000 if that is not
	  // configured.
	  Thread.sleep(OHSConfig.getInstance().getInteger("phrs.writer.sleep", 1000));
	} 
	catch(InterruptedException ie) 
	{
	  // An interrupt only shortens this pause; it is logged and the loop carries on.
	  stdlog_.error( "awakened prematurely", ie);
	}
    }
    
  /**
   * Called when a list cannot be claimed. It mails the error with the database URL and the wait in
   * the subject, then sleeps phrs.writer.waitDbRestart milliseconds (1000 by default) before the
   * loop continues.
   */
  private void waitDbRestart(String message)
   {
     int sleep = OHSConfig.getInstance().getInteger("phrs.writer.waitDbRestart", 1000);
     String subject = "Writer problems connecting: "+Config.getCfg().getUrl("")+
                      " wait "+sleep+" milliseconds.";
     try 
       {
	 // The mail goes out before the wait, once for each failed claim.
	 sendWarningMail(message,subject);
	 Thread.sleep(OHSConfig.getInstance().getInteger("phrs.writer.waitDbRestart", 1000));
       } 
     catch(InterruptedException ie) 
       {
	 stdlog_.error( "awakened prematurely", ie);
       }
   }

  /**
   * Sends a plain-text warning to the configured To and Cc recipients. It declares no checked
   * exception and catches the ones it meets, so mail trouble cannot stop the writer loop.
   */
  private void sendWarningMail(String message, String subject){
    MailManagement mailManagement = null;
    try{
      // A new mail manager is built from the phrs.mailConfig sub-configuration on each call; if
      // that fails, the error is logged and no mail is sent.
      mailManagement = new MailManagement(OHSConfig.getInstance().getSubConfig("phrs.mailConfig"));
    }catch (Exception e){
      stdlog_.error("Error: ",e);
    }
    if (mailManagement == null) {
      return;
    }
    String recipientTO=OHSConfig.getInstance().getValue("phrs.mailConfig.mail.recipientTO");
    String recipientCC=OHSConfig.getInstance().getValue("phrs.mailConfig.mail.recipientCC");
    
    try{
      mailManagement.postTextPlainMail(recipientTO,recipientCC,subject, message);
    }catch (MessagingException me) {
      stdlog_.error(me);
    }
  }

    /**
     * Initialise this object from configuration.
     */
    private void initConfig()
    {
	// Configuration must be complete before the loop starts; any failure here is logged and ends
	// the process with status 0.
	try {
	    // The persistence configuration is installed first, because Config.getCfg() is used below
	    // for the connection URL.
	    Config.setCfg (new PhrsPersistCfg());
	    OHSConfig cfg = OHSConfig.getInstance();
	    try{
	      // The parameter file also serves the writer's own settings, such as the sleep time,
	      // directories and mail recipients, through cfg.
	      cfg.addParamfile(WRITER_CONFIG_FILE );
	      // PhrsPersistCfg reads the database settings from the older configuration
	      org.renvivel.ohs.utilities.OHSConfig.getInstance().addParamfile(WRITER_CONFIG_FILE);
	    } catch (Exception e){
	      stdlog_.error("Error in config file:"+WRITER_CONFIG_FILE , e);
	      System.exit(0); 
	    }

	    String msg = "DB CONNECTION: " + Config.getCfg().getUrl("");
	    stdlog_.info(msg);
	    
	    // Init factory.
	    ObjectFactory.setFactory( new ObjectFactory() );
	    
            // Requests a pool of one connection with a timeout setting of 60.
            Properties pools = new Properties();
            pools.put( "conn.pool.size", "1");
            pools.put( "conn.pool.timeout", "60");
            // Do Not re-initialise pool if one alive
            pools.put( "conn.pool.reopen", "F");
            // setInitProperties returns false when a pool is already in use; the properties are
            // then ignored and only a warning is logged.
            if( !ConnectionPool.setInitProperties( pools))
              stdlog_.error( "Warning: init properties ignored, "
                	  + "connection pool already in use.");
            
	    Phase1SelectStmt.defineTableDb(cfg.getValue( "phrs.phase1.database"),
                                  cfg.getValue( "phrs.phase1.owner"));

	}
	catch (Exception e )
	{
	  stdlog_.error( "Error in config file", e);
	  System.exit(0);
	}
	
        // Initialise scratch area.
	tmpPath_ = OHSConfig.getInstance().getValue("phrs.writer.workdir");
    }    
}
