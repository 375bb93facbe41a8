package org.renvivel.ohs.phrs.actions;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ProposalFile;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ProposalPrintableRetriever;

/**
 * Extracts the formatted file, converts its first page to a ps format, and print it on the
 * selected printer using a swing option pane frame.
 * Only pdf proposals can be printed this way.
 */
public class ProposalPrintFirstPage extends ProposalPrintAction {
    public ProposalPrintFirstPage(JFrame frame, DbbView view, String name) {
        super(frame, view, name);
    }

    /**
     * Extract the file associated with each proposal and transform
     * them into postscript files.
     *
     * @param props set of proposal id to extract and to process.
     * @param psFiles the output set of postscript files ready to be printed.
     * @return the proposal id being processed.
     */
    protected long createPsFiles(Set props, Set psFiles) throws Exception, IOException, ObjectIOException {
        long currProp = -1;

        ProposalPrintableRetriever ppr = new ProposalPrintableRetriever();

        for (Iterator pi = props.iterator(); pi.hasNext();) {
            currProp = ((Long) pi.next()).longValue();

            ProposalFile pFile = getProposal(currProp, ppr);

            // The first-page conversion needs pdf input; any other format stops the whole batch
            // before anything is printed.
            if (pFile.getFormat().equals("pdf")) {
                pFile = convertToPsFirstPage(pFile);
            } else {
                throw new ObjectIOException("Error in proposal:" + pFile.getFile().getName() +
                    ".\n The submission printing can be done only on pdf proposals ");
            }

            psFiles.add(pFile);
        }

        return currProp;
    }

    /**
     * Only removes the temporary files; the proposal is not marked as printed.
     */
    protected void execPostAction(ProposalFile pFile) throws ObjectNotFoundException, ObjectIOException {
        // Overrides without calling super, so the proposal is not marked printed.
        pFile.deleteTempFiles();
    }
}
