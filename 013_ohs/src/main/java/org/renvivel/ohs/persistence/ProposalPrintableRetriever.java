package org.renvivel.ohs.persistence;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ProposalFile;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1Utils;
import org.renvivel.ohs.persistence.dbase.phase1.WaspStmt;

/**
 * A class used to retrieve the proposal file of a programme from the
 * database. If it is not cached yet, it asks the configured cache URL
 * to fill the cache first.
 */
public class ProposalPrintableRetriever {

    private static final String CACHE_PROPOSAL_URL_KEY = "proposal.url.cacheProposal";
    private static final String CACHE_PROPOSAL_VERIFIER_URL_KEY = "proposal.url.cacheVerifier";

    private static Logger stdlog_ = Logger.getLogger(ProposalPrintableRetriever.class);
    /**
     * This is read once in the constructor, so later configuration changes are not seen by this
     * instance.
     */
    private String urlProposalCache_ = "";
    private String urlProposalCacheVerifier_ = "";
    public static final String PROG_ID = "programmeId";
    public static final String VERIFIER_ID ="summary_id";

   /**
    * Constructor for the ProposalPrintableRetriever object
    */
   public ProposalPrintableRetriever() {
        OHSConfig config = OHSConfig.getInstance();

        urlProposalCache_ = config.getValue(CACHE_PROPOSAL_URL_KEY);
        urlProposalCacheVerifier_ = config.getValue(CACHE_PROPOSAL_VERIFIER_URL_KEY);
   }

   /**
    * Get the proposal file of the given ObsProgramme from the database. If the file is not in
    * the database this method will first launch a request to the cache URL.
    *
    * @param prop the programme to be retrieved
    * @param currentDirectory the current working directory for the tool
    * @return the file correspondent to the ObsProgramme prop
    * @exception Exception if something goes wrong
    */
   public ProposalFile getProposal(ObsProgramme prop, File currentDirectory) throws Exception {
       int numProposalOut = DBdataHelper.getInstance().readIntValue(
           Phase1SelectStmt.countProposalOutEntry(prop.getTableId()));

       // With no stored entry, the cache URL is asked to fill it, e.g. table id 42 gives
       // "<url>?programmeId=42". The response body is only logged.
       if (numProposalOut == 0) {
	   // try get the file from the web server
	   URL urlProposalOut = new URL(urlProposalCache_ + "?" + PROG_ID + "=" + prop.getTableId());
	   InputStream stream = urlProposalOut.openStream();
           byte[] buf = new byte[2048];
           int tmpCounter = 0, len = 0;
           while ((len = stream.read(buf,0,2048))!=-1) {
               // The bytes are decoded with the platform charset. Each 2048-byte chunk is decoded
               // alone, so a multibyte character split across chunks is garbled in the log.
               String currentData = new String(buf, 0, len);
	       stdlog_.info(currentData);
	   }
           stream.close();
       }

       // The entry is counted again because the request above may have inserted it. Only exactly
       // one entry proceeds; zero or several both throw.
       numProposalOut = DBdataHelper.getInstance().readIntValue(Phase1SelectStmt.countProposalOutEntry(prop.getTableId()));
       File proposalFile=null;
       String format="";
       ProposalFile proposal = null;

       if (numProposalOut == 1) {

	   // get the format
           format = DBdataHelper.getInstance().readString(Phase1SelectStmt.getProposalOutFormat(prop.getTableId()));

           // The file is named after the proposal code inside currentDirectory, and the format
           // read from the database is passed along.
           proposal = new ProposalFile(currentDirectory.getAbsolutePath() + File.separator + prop.getProposalCode(),
                                      prop, format);

           // get the document within the file
           proposalFile = proposal.getFile();
           // The stored binary document is written into proposalFile.
           DBdataHelper.getInstance().getBinaryFile(proposalFile,Phase1SelectStmt.getProposalOut(prop.getTableId()));
       }
       else
            throw new ObjectIOException ("The proposal " + prop.getTableId()+" is not cached properly");

       OHSConfig.getInstance();

       return proposal;
   }

   /**
    * Get the verified proposal (the PDF of a proposal summary) from the verification cache. The
    * cache row is made first if there is none; while it holds no generated PDF (status 2) the
    * verifier URL is asked to make it.
    *
    * @param proposalSummaryId the summary id of the proposal
    * @return the file summaryId.pdf holding the verified proposal
    * @exception Exception if something goes wrong
    */
   public ProposalFile getProposalVerified(long proposalSummaryId) throws Exception {
       String random = Phase1Utils.generateProposalOutVerifyRow(proposalSummaryId);

       if (DBdataHelper.getInstance().readIntValue(
               WaspStmt.countProposalOutVerifiedEntryGenerated(proposalSummaryId)) == 0) {
           URL urlVerifier = new URL(urlProposalCacheVerifier_ + "?" + VERIFIER_ID + "=" + proposalSummaryId);
           InputStream stream = urlVerifier.openStream();
           byte[] buf = new byte[2048];
           int len = 0;
           while ((len = stream.read(buf, 0, 2048)) != -1) {
               stdlog_.info(new String(buf, 0, len));
           }
           stream.close();
       }

       if (DBdataHelper.getInstance().readIntValue(
               WaspStmt.countProposalOutVerifiedEntryGenerated(proposalSummaryId)) != 1)
           throw new ObjectIOException("The proposal " + proposalSummaryId + " is not cached properly");

       ProposalFile proposal = new ProposalFile(new File(proposalSummaryId + "." + ProposalFile.FORMAT_PDF),
                                                proposalSummaryId, ProposalFile.FORMAT_PDF);
       proposal.addTempFile(proposal.getFile());
       DBdataHelper.getInstance().getBinaryFile(proposal.getFile(),
                                                WaspStmt.getProposalOutVerify(proposalSummaryId, random));
       return proposal;
   }
}
