/*
 * Fetches a proposal's rendered output, stored as binary in the database, and writes it to a local
 * file. When no stored row exists yet, it first calls a web servlet to generate and cache the
 * output. The constructor reads both servlet base URLs from OHSConfig, and the two retrieval
 * methods use them. getProposal works per programme and takes the format from the database.
 * getProposalVerified works per proposal summary id and always produces a pdf.
 */
package org.renvivel.ohs.persistence;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbase.phase1.Phase1Utils;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ProposalFile;

public class ProposalPrintableRetriever
{

  /**
   * Config keys whose values are the base URLs of the two caching servlets; they are read once per
   * instance in the constructor.
   */
  private static final String CACHE_PROPOSAL_URL_KEY = "proposal.url.cacheProposal";
  private static final String CACHE_PROPOSAL_VERIFIER_URL_KEY = "proposal.url.cacheVerifier";
  private static Logger stdlog_ = Logger.getLogger(ProposalPrintableRetriever.class);
  private String urlProposalCache_ = "";
  private String urlProposalCacheVerifier_= "";
  /**
   * Query parameter names appended to the servlet base URLs, for example base?programmeId=42.
   */
  public static final String PROG_ID = "programmeId";
  public static final String VERIFIER_ID = "summary_id";




  public ProposalPrintableRetriever()
  {
    OHSConfig cfg = OHSConfig.getInstance();
    urlProposalCache_ = cfg.getValue(CACHE_PROPOSAL_URL_KEY);
    urlProposalCacheVerifier_ = cfg.getValue(CACHE_PROPOSAL_VERIFIER_URL_KEY);

  }

  /**
   * Counts the stored rows and calls the servlet when there are none, then counts again and
   * requires exactly one. The file is named under destDir by the proposal code, with the extension
   * stored in the database.
   */
  public ProposalFile getProposal(ObsProgramme prog, File destDir) throws Exception
  {
    // Put an entry in the database for the proposal_out_table
    int numb = DBdataHelper.getInstance().readIntValue(Phase1SelectStmt.countProposalOutEntry(prog.getTableId()));
    if( numb == 0 )
    {
      // Trigger the webserver and servlet to cache the file
      URL url = new URL(urlProposalCache_+"?"+PROG_ID+"="+prog.getTableId());
      // Reading the reply to end-of-stream makes this method wait until the servlet has finished
      // responding; the reply body is only logged.
      InputStream reply = url.openStream();
      int BUFFER_SIZE = 2048;
      byte[] buffer = new byte[BUFFER_SIZE];
      int pos = 0;
      int read = 0;
      while( (read = reply.read(buffer,0,BUFFER_SIZE)) !=  -1)
      {
        String who = new String(buffer, 0, read);
        stdlog_.info(who);
      }
      reply.close();
    }

    // Now see if it's there
    numb = DBdataHelper.getInstance().readIntValue(Phase1SelectStmt.countProposalOutEntry(prog.getTableId()));
    File propFile = null;
    String propString = "";
    String ext = "";
    if( numb == 1 )
    {
      // Get the format
      ext = DBdataHelper.getInstance().readString(Phase1SelectStmt.getProposalOutFormat(prog.getTableId()));
      ProposalFile pf = new ProposalFile(destDir.getAbsolutePath()+File.separator+prog.getProposalCode(),
                                         prog.getTableId(), ext);
      propFile = pf.getFile();
      // Copies the stored binary column into the file chosen by ProposalFile.
      DBdataHelper.getInstance().getBinaryFile(propFile , Phase1SelectStmt.getProposalOut(prog.getTableId()));
      OHSConfig.getInstance();
      return pf;
    }
    else
    {
      throw new ObjectIOException("The proposal "+prog.getTableId()+"is not cached properly");
    }


  }

  /**
   * Makes sure a verify row exists through Phase1Utils, then checks that row with a second count
   * before calling the verifier servlet.
   */
  public ProposalFile getProposalVerified(long proposalSummaryId) throws Exception
  {
    // Put an entry in the database for the proposal_out_table
    int numb = DBdataHelper.getInstance().readIntValue(Phase1SelectStmt.countProposalOutVerifiedEntry(proposalSummaryId));
    if( numb == 0 )
    {
      Phase1Utils.generateProposalOutVerifyRow(proposalSummaryId);
    }

    // The count here passes the extra argument 2. Its result, not the count above, decides whether
    // the verifier servlet is called and whether retrieval succeeds.
    numb = DBdataHelper.getInstance().readIntValue(Phase1SelectStmt.countProposalOutVerifiedEntry(proposalSummaryId,
                                                                                                  2));
    if( numb == 0 )
    {
      // Trigger the webserver and servlet to cache the file
      URL url = new URL(urlProposalCacheVerifier_+"?"+VERIFIER_ID+"="+proposalSummaryId);
      InputStream reply = url.openStream();
      int BUFFER_SIZE = 2048;
      byte[] buffer = new byte[BUFFER_SIZE];
      int pos = 0;
      int read = 0;
      while( (read = reply.read(buffer,0,BUFFER_SIZE)) !=  -1)
      {
        String who = new String(buffer, 0, read);
        stdlog_.info(who);
      }
      reply.close();
    }

   // Now see if it's there
   numb = DBdataHelper.getInstance().readIntValue(Phase1SelectStmt.countProposalOutVerifiedEntry(proposalSummaryId,
                                                                                                 2));
   File propFile = null;
   String propString = "";
   String ext = "";
   if( numb == 1 )
   {
     // Unlike getProposal, the file name is only the summary id, no destination directory is
     // given, and the format is fixed to pdf.
     ProposalFile pf = new ProposalFile(String.valueOf(proposalSummaryId),
                                        proposalSummaryId, "pdf");
     propFile = pf.getFile();
     DBdataHelper.getInstance().getBinaryFile(propFile , Phase1SelectStmt.getProposalOutVerify(proposalSummaryId));
     OHSConfig.getInstance();
     return pf;
   }
   else
   {
     throw new ObjectIOException("The proposal "+
                                 proposalSummaryId+"is not cached properly ");
   }

  }

}
