/*
 * Compares two instrument package zip archives and shows their differences as a tree in a
 * non-modal dialog. After construction, doDiff runs findDiffs, which opens both zips, extracts
 * each default.isf to build an Instrument, compares their identifier lists, then pairs the .tsf
 * entries of both archives and compares the parameter metadata of each pair. Every result is added
 * as a DiffObj under topObj_, which DiffTreeModel exposes to a JTree. Index 0 of each per-file
 * array is IP1 and index 1 is IP2, and the colour for each index is shared by the header labels
 * and the tree nodes. Errors during zip handling go through err, which removes temp dirs and
 * throws ZipUtilsException, so no dialog is shown.
 */
package org.renvivel.ohs.phase2.apps.ipacman;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.ParamMetaData;
import org.renvivel.ohs.instruments.TemplateSignatureMetaData;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.instruments.ZipUtilsException;

public class DiffIPDialog extends JDialog{
    
    private static Logger stdlog_ = Logger.getLogger(DiffIPDialog.class);
    /**
     * Used to cut names at their last separator; where a name has none, lastIndexOf gives -1 and
     * the +1 keeps the whole string.
     */
    private static final String sep = File.separator;

//------------------------------------------------------------------------------
//
// IVARS
//
//------------------------------------------------------------------------------
 
    private DbWin            dbwin_;
    /**
     * Parent component for the "no differences" message, which is shown instead of this dialog.
     */
    private DbbView          view_;
    private JTree            diffTree_;
    /**
     * Root of the result tree, returned by DiffTreeModel.getRoot; an empty kids_ list after
     * findDiffs means the packages are identical.
     */
    private DiffObj          topObj_;
    private DiffTreeModel    dtm_;
    private String[]         files_;              // files to compare
    /**
     * Chooses the header format in getIPtitle: a database entry gets a name and version parsed
     * from its path.
     */
    private boolean[]        db_;                 // database entry flag - per file
    private ZipUtils[]       zu_;                 // zip util - per file
    private ZipFile[]        zf_;                 // zip file - per file
    private Instrument[]     instrument_;         // per file
    /**
     * HTML font colour names, used both in the header labels and in the nodes of each IP.
     */
    private String[]         colour_;             // colour code
    /**
     * Read by every DiffObj.toString; when false, nodes render as plain text instead of HTML.
     */
    private boolean          colourOn_;           // render in html flag
    /**
     * Used to place this dialog and the text view at one third of the free screen space on each
     * axis.
     */
    private Dimension        screen             = 
      Toolkit.getDefaultToolkit().getScreenSize();
    private ProgressMonitor  progressMonitor;
    private Timer            timer;
    
    
//------------------------------------------------------------------------------
//
// Constructors 
//
//------------------------------------------------------------------------------

    public DiffIPDialog(DbWin win, DbbView view){
        // Non-modal, so the owning window stays usable while the diff is open.
        super(win, "IP Differences", false);
        dbwin_ = win;
        view_  = view;
        
        // per file zip, instrument and colour state
        zu_           = new ZipUtils[2];
        zf_           = new ZipFile[2];
        instrument_   = new Instrument[2];
        colour_       = new String[2];
        // IP1 is drawn in blue and IP2 in green throughout the tree and the header.
        colour_[0]    = "blue";
        colour_[1]    = "green";
        colourOn_     = true;
        
    }

    // called after ctor to init model and display tree
    public void doDiff(String[] files, boolean[] db) throws ZipUtilsException {
        
        // Both arrays must hold at least two entries; only indexes 0 and 1 are read.
        db_      = db;
        files_   = files;
        
        stdlog_.debug("doDiff: db1="+db_[0]+", file1="+files_[0]);
        stdlog_.debug("        db2="+db_[1]+", file2="+files_[1]);
        
        // control output of results
        timer = new Timer(1*1000, new TimerListener());
        progressMonitor = 
              new ProgressMonitor( this, "Comparing IPs", "please wait ...", 0,1000);
        progressMonitor.setProgress(0);
        progressMonitor.setMillisToDecideToPopup(2);
        progressMonitor.setMillisToPopup(3);

        // create model
        dtm_          = new DiffTreeModel();
        // The root must exist before findDiffs, because every comparison step adds its branches to
        // topObj_.
        topObj_       = new DiffObj("IP Differences");
        
        // Throws ZipUtilsException through err on any zip or file error, leaving the dialog empty
        // and unshown.
        findDiffs();   // do work 
        
        // if no diffs posted, return
        if(topObj_.kids_.size() == 0){
            // No tree is built in this case, and the dialog itself is never made visible.
            JOptionPane.showMessageDialog(
                                          view_, 
                                          "There are no differences between " +
                                          "the Instrument Packages", 
                                          "Identical Instrument Packages", 
                                          JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        // create diff tree   
        diffTree_     = new JTree(dtm_);
        // Selects the root so the expand and contract buttons act on the whole tree until the user
        // selects something else.
        diffTree_.setSelectionRow(0);
    
        JScrollPane  scrollPane = new JScrollPane(diffTree_); 
        
        // DISPLAY
        getContentPane().add(createTopPanel(),    BorderLayout.NORTH);
        getContentPane().add(scrollPane,          BorderLayout.CENTER);
        getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
        // The position is taken from the preferred size before pack; with a 1200x900 screen and a
        // 600x300 preferred size the dialog goes to (200, 200).
        Dimension preferredSize = getPreferredSize();
        setLocation( (screen.width - preferredSize.width)/3,
                           (screen.height - preferredSize.height)/3 );
        setTitle("Instrument Package Differences");
        pack();
        setVisible(true);
    }
    
    private JPanel createTopPanel(){
        
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        
        // One label per IP, coloured like that IP's nodes, so the header acts as a legend for the
        // tree.
        for(int i=0; i<2; i++){
            String s = "<html><b><font color="+colour_[i]+">" + getIPtitle(i);
            panel.add(new JLabel(s));   
        }
        return panel;
    }    
    
    private String getIPtitle(int i){
        
        String prefix = "IP" + (i+1) + ": ";

        String title = null;
        // A database path must have at least two dashes after its last separator; with "/" as
        // separator, "dir/abc-1.2-x" gives slash 3, dash0 7 and dash1 11, so the title reads "IP1:
        // Database Entry - abc v1.2". With fewer dashes the substring calls throw.
        if(db_[i]){
            int slash = files_[i].lastIndexOf(sep);
            int dash0 = files_[i].indexOf("-", slash);
            int dash1 = files_[i].lastIndexOf("-");
            title = 
                prefix + "Database Entry - " + 
                files_[i].substring(slash+1,  dash0) + " v" + 
                files_[i].substring(dash0+1, dash1);
        } else {
            title = prefix + files_[i]; 
        }
            
        return title;
    }
        
    
    private JPanel createButtonPanel(){
        
        JButton expand = new JButton();
        expand.setText("Expand Selection");
        expand.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // While the branch is walked, every node text the tree asks for is plain
                    // rather than HTML; the flag is restored once the walk ends.
                    colourOn_ = false;                // turn colour off
                    alterBranch(diffTree_.getSelectionPaths(), true);
                    colourOn_ = true;
                }
            }
        );
        
        JButton contract = new JButton();
        contract.setText("Contract Selection");
        contract.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    colourOn_ = false;                // turn colour off
                    alterBranch(diffTree_.getSelectionPaths(), false);
                    colourOn_ = true;
                }
            }
        );
        
        JButton asText = new JButton();
        asText.setText("View As Text");
        asText.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Opens a separate window holding the same tree as indented plain text.
                    showTreeAsText();
                }
            }
        );
        
        JButton quit = new JButton();
        quit.setText("Quit");
        quit.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Temp dirs were already removed in findDiffs, so closing only releases the
                    // dialog.
                    dispose();
                }
            }
        );
        
        JPanel panel = new JPanel();
        panel.add(expand);
        panel.add(contract);
        panel.add(asText);
        panel.add(quit);
        
        return panel;
    }       
    
    private void alterBranch(TreePath[] tps, boolean opt){
        // A wait cursor covers the recursive walk, which can be slow on large trees.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if(tps != null){
            // getSelectionPaths returns null when nothing is selected, in which case nothing
            // changes.
            for(int i=0; i<tps.length; i++) alterBranch(tps[i], opt);
        }    
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    
    private void alterBranch(TreePath tp, boolean opt){
        
        // Collapsing and then re-expanding the path makes the row count rise by exactly the number
        // of rows the path reveals. For a node at row 2 with r0 10 and r1 13, the loop visits rows
        // 5, 4 and 3. Walking from the bottom up keeps the row numbers still to be visited valid,
        // because expanding a lower row only adds rows below it.
        int row = diffTree_.getRowForPath(tp);
        
        diffTree_.collapsePath(tp);   
        int r0 = diffTree_.getRowCount();
        
        diffTree_.expandPath(tp);
        int r1 = diffTree_.getRowCount();
        
        // repeat for all rows added
        for(int i=row+(r1-r0); i>row; i--) 
            alterBranch(diffTree_.getPathForRow(i), opt); 
        
        // Collapsing the path only after its children have been collapsed keeps the whole subtree
        // closed when it is opened again later.
        if(!opt) diffTree_.collapsePath(tp);   
    }
    
//------------------------------------------------------------------------------
//
// Diff Processing
//
//------------------------------------------------------------------------------
     
    
    private void findDiffs() throws ZipUtilsException{
        
        stdlog_.debug("findDiffs");
        
        // Must run first, because every later step reads zu_, zf_ and instrument_.
        openZips();           // get instruments for ip1 and ip2
        
        // compare default.isf in each
        compareDefaultISFs();
        
        // get all zip entries 
        Vector v0 = new Vector();
        Vector v1 = new Vector();
        // Collects every entry name of both archives, directories included, in the order the zips
        // list them.
        getZipEntries(v0, v1);
        
        // cycle through ZipEntries to find TSFs of interest
        findTSFdiffs(v0, v1);
        
        // tidy up zip util
        zu_[0].removeTmpDirs();
        zu_[1].removeTmpDirs();
    }
    
    private void openZips() throws ZipUtilsException {
        
        stdlog_.debug("openZips");
        
        // get instrument (and therefore default.isf) for 2 IPs
        String path = null;
        
        // An error in IP1 throws out of the loop through err, so IP2 is never opened in that case.
        for(int i=0; i<2; i++){
            try {
                zu_[i] = new ZipUtils(files_[i]);  
                zf_[i] = new ZipFile(files_[i]);
                
                // validate opened zip 
                Enumeration e = zf_[i].entries();
                // The entry returned by basicChecks is treated as the package's default.isf.
                ZipEntry e0 = zu_[i].basicChecks(e); // <default.isf>
                String isf = e0.getName();
                stdlog_.debug(" defaultISF "+i+": "+isf);
                
                // write the defaut.isf in a temp dir 
                zu_[i].makeTmpDir(isf);
                // The returned path points to the extracted temp copy, which the Instrument is
                // built from.
                path        = zu_[i].writeZipEntryToFile(zf_[i], e0);
                
                // create instrument and paffile to get default.isf contents
                int ind = path.lastIndexOf(sep);
                String idir = path.substring(0, ind);
                instrument_[i] = new Instrument(idir, path);
                
                // now safe to delete tmp default.isf
                zu_[i].deleteFile(path);
                
            } catch (ZipUtilsException zue){
                // err logs the message, removes the temp dirs of any ZipUtils created so far, and
                // throws ZipUtilsException.
                err("Error in IP"+(i+1)+" ("+files_[i]+")\n" + zue.getMessage());
            } catch (IOException ioe){
                // Removes the temp copy if one was written before the IOException.
                if(path != null) zu_[i].deleteFile(path);
                err("Error in IP"+(i+1)+" ("+files_[i]+")\n" + ioe.getMessage());
            }
        }       
    }
    
//------------------------------------------------------------------------------
//
// Default.isf diff
//
//------------------------------------------------------------------------------
        
    private void compareDefaultISFs(){
        
        stdlog_.debug("compareDefaultISFs");
            
        // create obj to mark paf diffs on tree
        PafData[][] pd = new PafData[2][];
        // instrument_ holds both entries here, because openZips throws before returning if either
        // one fails.
        for(int i=0; i<2; i++){
            String ins = instrument_[i].getInstrumentName();
            stdlog_.debug("instrument"+i+"="+ins);
            pd[i] = instrument_[i].getPafFile().getIdentifierList();
            stdlog_.debug(" pd"+i+"="+pd[i].length);
        }
        
        // look for alias    
        boolean alias =  false;
        
        // find common parameters (check alias) + others        
        Vector v0 = new Vector();
        // v1 begins with every IP2 identifier and loses each one that matches, so only IP2-only
        // identifiers remain at the end.
        Vector v1 = new Vector();
        // Matched entries are stored as adjacent pairs: IP1 at an even index and its IP2 match
        // right after it.
        Vector vB = new Vector();
        
        // first put everything from IP2 in v1
        for(int i=0; i<pd[1].length; i++)  v1.addElement(pd[1][i]);
        
        // Each IP1 identifier is paired with the first IP2 identifier that has the same name; this
        // is a nested scan costing len0 times len1 comparisons.
        for(int i=0; i<pd[0].length; i++){
            String id0 = pd[0][i].getIdentifier();
            boolean inBoth = false;
            
            // check for match
            for(int j=0; j<pd[1].length; j++){
                String id1 = pd[1][j].getIdentifier();
                if(id0.equals(id1)){
                    vB.addElement(pd[0][i]);
                    vB.addElement(pd[1][j]);
                    
                    // take off v1 
                    if(!v1.removeElement(pd[1][j])) alias = true;
                    
                    // match found
                    inBoth = true;
                    break;
                }
            }        
            // IP1 identifiers with no match in IP2 go to v0.
            if(!inBoth) v0.addElement(pd[0][i]);            
        }
        
        stdlog_.debug(" ISF v0="+v0.size());
        stdlog_.debug(" ISF v1="+v1.size());
        stdlog_.debug(" ISF vB="+vB.size());
        // An alias only triggers a warning; the comparison still goes on with the pairs it found.
        if(alias)errorMsg("Alias in default.isf", "Alias(es) found in IPs - " +
                          "results may be incorrect");
        
        updateTreeModelWithDefaultIsfDiffs(v0, v1, vB); 
    }
    
    private void updateTreeModelWithDefaultIsfDiffs(Vector v0, Vector v1, Vector vB){
        
        // Each identifier found in only one IP becomes a leaf in that IP's colour.
        DiffObj diffObj0 = new DiffObj(colour_[0], "Parameters only in IP1");
        for(int i=0; i<v0.size(); i++){
            PafData    pd = (PafData)v0.elementAt(i);
            DiffObj dObj0 = new DiffObj(colour_[0], pd.getIdentifier());
            diffObj0.addLeaf(dObj0);
        }
        
        DiffObj diffObj1 = new DiffObj(colour_[1], "Parameters only in IP2");
        for(int i=0; i<v1.size(); i++){
            PafData    pd = (PafData)v1.elementAt(i);
            DiffObj dObj1 = new DiffObj(colour_[1], pd.getIdentifier());
            diffObj1.addLeaf(dObj1);
        }
        
        // non equal Paf values only
        DiffObj diffObjB = new DiffObj("Parameters in both IPs");
        // Steps through the pairs two at a time; addParam adds nothing when the values are equal,
        // so only differing parameters appear.
        for(int i=0; i<vB.size(); i+=2){
            diffIsfParams((PafData)vB.elementAt(i), (PafData)vB.elementAt(i+1), 
                          diffObjB);
        }
        
        // putting into topobj
        DiffObj colObj = new DiffObj("default.isf");
        // addBranch drops any group with no children, and if all three are empty the default.isf
        // node itself is dropped at the next step.
        colObj.addBranch(diffObj0);
        colObj.addBranch(diffObj1);
        colObj.addBranch(diffObjB);
        
        topObj_.addBranch(colObj);
    }
    
    private void diffIsfParams(PafData pd0, PafData pd1, DiffObj topObj){
        stdlog_.debug("diffIsfParams: "+pd0.getIdentifier());
        
        // The label is the identifier after its last separator: with "/" as separator, "a/b/C"
        // shows as "C", while an identifier with no separator shows in full.
        String id0 = pd0.getIdentifier();
        addParam(topObj, id0.substring(id0.lastIndexOf(sep)+1), 
                 pd0.getValue(), pd1.getValue());
    }
    
    
//------------------------------------------------------------------------------
//
// Templates
//
//------------------------------------------------------------------------------
        
    private void getZipEntries(Vector v0, Vector v1){   
        
        // Zip entry names use "/" as their separator whatever the platform.
        Enumeration e0 = zf_[0].entries();
        while(e0.hasMoreElements()) 
            v0.addElement(((ZipEntry)e0.nextElement()).getName());
        stdlog_.debug("v0.size="+v0.size());
        
        Enumeration e1 = zf_[1].entries();
        while(e1.hasMoreElements()) 
            v1.addElement(((ZipEntry)e1.nextElement()).getName());
        stdlog_.debug("v1.size="+v1.size());
    }    
     
    // split the TSFs into those only in IP1, only in IP2 and in both
    // mark them on the tree, with parameter diffs for TSFs in both
    private void findTSFdiffs(Vector v0, Vector v1) throws ZipUtilsException {
        
        stdlog_.debug("findTSFdiffs");
        
        Vector v0only = new Vector();
        Vector v1only = new Vector();
        Vector vBoth  = new Vector();
        
        // v0 is consumed from the front until it is empty. A TSF is matched on its name from the
        // first "/" onwards, so "ip1/tpl/a.tsf" and "ip2/tpl/a.tsf" both become "/tpl/a.tsf" and
        // pair up even though their top folders differ.
        while(v0.size()>0){
            stdlog_.debug("   v0:"+v0.size());
            String s0=(String)v0.elementAt(0);
            if(s0.endsWith(".tsf")){
                // A TSF entry name must contain "/", otherwise indexOf returns -1 and substring
                // throws.
                s0 = s0.substring(s0.indexOf("/"));
                boolean found = false;

                // Non-TSF entries in v1 are removed as the scan meets them, and j-- keeps the
                // index on the element that has just moved into the freed slot.
                for(int j=0; j<v1.size(); j++){
                    stdlog_.debug("   i1:"+j+"/"+v1.size());
                    
                    String s1=(String)v1.elementAt(j);
                    if(s1.endsWith(".tsf")){
                        if(s0.equals(s1.substring(s1.indexOf("/")))){
                            stdlog_.debug(" found match: "+s0);
                            found = true; 

                            // The full original names are stored, IP1 first, because
                            // findParamDiffs looks the entries up by their exact names.
                            vBoth.addElement((String)v0.elementAt(0));
                            vBoth.addElement((String)v1.elementAt(j));
                                                             
                            // Removing the matched IP2 entry stops it from pairing with a later
                            // IP1 entry.
                            v0.removeElementAt(0);
                            v1.removeElementAt(j);

                            break;
                        }
                    } else {
                        stdlog_.debug(" v1: ignoring "+s1);
                        v1.removeElementAt(j);
                        j--;
                    }
                } 

                // An IP1 TSF with no counterpart goes to the IP1-only list.
                if(!found) {
                    stdlog_.debug(" add to inIP1: "+v0.elementAt(0));
                    v0only.addElement(((String)v0.elementAt(0)));
                    v0.removeElementAt(0);
                }
            } else {
                stdlog_.debug(" v0: ignoring "+s0);
                v0.removeElementAt(0);
            }
        }
        
        // add remaining TSFs to v1only
        for(int i=0; i<v1.size(); i++){
            // Whatever TSFs remain in v1 had no IP1 counterpart; any non-TSF entries the scan
            // never reached are skipped here.
            String s1=(String)v1.elementAt(i);
            if(s1.endsWith(".tsf")){
                v1only.addElement(s1);
            } else {
                stdlog_.debug(" v1: ignoring "+s1);
            }
        }    

        // create obj to mark IP1/IP2 diffs on tree
        DiffObj diffObj0 = new DiffObj(colour_[0], "TSFs only in IP1");
        stdlog_.debug("TSFs only in IP1: "+v0only.size());
        for(int i=0; i<v0only.size(); i++){
            String tmp = (String)v0only.elementAt(i);
            stdlog_.debug("   "+tmp);
            // The leaf shows only the file name after the last separator.
            tmp = tmp.substring(tmp.lastIndexOf(sep)+1);
            DiffObj dObj0 = new DiffObj(colour_[0], tmp);
            diffObj0.addLeaf(dObj0);
        }
        
        DiffObj diffObj1 = new DiffObj(colour_[1], "TSFs only in IP2");
        stdlog_.debug("TSFs only in IP2: "+v1only.size());
        for(int i=0; i<v1only.size(); i++){
            String tmp = (String)v1only.elementAt(i);
            stdlog_.debug("   "+tmp);            
            tmp = tmp.substring(tmp.lastIndexOf(sep)+1);
            DiffObj dObj1 = new DiffObj(colour_[1], tmp);
            diffObj1.addLeaf(dObj1);
        }
        
        // for each TSF pair get parameter diffs
        DiffObj diffObjB = new DiffObj("TSFs with parameter differences");
        DiffObj diffObjE = new DiffObj("TSFs with errors");
        stdlog_.debug("TSFs in both IPs = "+vBoth.size());
        // vBoth holds name pairs, IP1 at even indexes and IP2 right after.
        for(int i=0; i<vBoth.size(); i+=2){
            
            // add TSF name + diffs to tree
            String s0 = (String)vBoth.elementAt(i);  
            String s1 = (String)vBoth.elementAt(i+1);
            // The pair's node is labelled with the IP1 file name.
            DiffObj paramDiff = new DiffObj(s0.substring(s0.lastIndexOf(sep)+1));
            // If the pair has no differences and no errors, paramDiff stays empty and addBranch
            // drops it.
            findParamDiffs(s0, s1, paramDiff, diffObjE);
            diffObjB.addBranch(paramDiff);
        }
        
        // default.isf was added to topObj_ earlier, so it comes first, followed by these four
        // groups, minus any that are empty.
        topObj_.addBranch(diffObj0); 
        topObj_.addBranch(diffObj1);
        topObj_.addBranch(diffObjB);
        topObj_.addBranch(diffObjE);
    }
        
    
    // get all parameters from zip file for tsf 0 + 1
    // compare and mark differences 
    private void findParamDiffs(String s0, String s1, DiffObj mainObj,
                                DiffObj diffObjE) throws ZipUtilsException{
    
        stdlog_.debug("findParamDiffs "+s0+", "+s1);
        
        // first get ze
        Enumeration   e0 = zf_[0].entries();
        // Linear search of the zip's entries for the exact name collected earlier from the same
        // archive.
        ZipEntry zeTSF0 = null;
        while(e0.hasMoreElements()){   
            zeTSF0 = (ZipEntry)e0.nextElement();
            if(zeTSF0.getName().equals(s0)) break;
        }
        
        Enumeration   e1 = zf_[1].entries();
        ZipEntry zeTSF1 = null;
        while(e1.hasMoreElements()){   
            zeTSF1 = (ZipEntry)e1.nextElement();
            if(zeTSF1.getName().equals(s1)) break;
        }
        
        // first write to files
        String  file0  = zu_[0].writeZipEntryToFile(zf_[0], zeTSF0); 
        // The temp files go into the temp dirs made in openZips; they are deleted on success right
        // after parsing, or in the IOException handler.
        String  file1  = zu_[1].writeZipEntryToFile(zf_[1], zeTSF1); 
        
        stdlog_.debug(" comparing: "+file0+" + "+file1);
        
        try {
            // TSF of IP1
            TemplateSignatureMetaData tsmd0 = 
                new TemplateSignatureMetaData(file0, instrument_[0]);
            
            // TSF of IP2
            TemplateSignatureMetaData tsmd1 = 
                new TemplateSignatureMetaData(file1, instrument_[1]);

            // tidy up tmp files 
            zu_[0].deleteFile(file0);
            // Deleted straight after parsing, before the checks below can return early.
            zu_[1].deleteFile(file1);

            // check for errors
            boolean error = false;
            
            // Both TSFs are checked before returning, so each broken one is listed under "TSFs
            // with errors" by its full entry name.
            if(tsmd0.getCriticalStatus() || !tsmd0.isValidTemplateName()){
                stdlog_.debug("Error in TSF: "+s0);
                diffObjE.addLeaf(new DiffObj(s0));
                error = true;
            }
            
            if(tsmd1.getCriticalStatus() || !tsmd1.isValidTemplateName()){
                stdlog_.debug("Error in TSF: "+s1);
                diffObjE.addLeaf(new DiffObj(s1));
                error = true;
            }
            
            // A pair with any error gets no parameter comparison, which leaves mainObj empty so it
            // is dropped.
            if(error) return;

            ParamMetaData[] pmd0 = tsmd0.getParamList();
            ParamMetaData[] pmd1 = tsmd1.getParamList();
            stdlog_.debug(" pmd0: "+pmd0.length);
            stdlog_.debug(" pmd1: "+pmd1.length);
            
            // find common parameters + others        
            Vector v0 = new Vector();
            Vector v1 = new Vector();
            Vector vB = new Vector();

            // first put everything from IP2 in v1
            for(int i=0; i<pmd1.length; i++)  v1.addElement(pmd1[i]);

            // Uses the same first-match pairing as the default.isf comparison, but without alias
            // detection.
            for(int i=0; i<pmd0.length; i++){
                String id0 = pmd0[i].getParameterName();
                boolean inBoth = false;

                // check for match
                for(int j=0; j<pmd1.length; j++){
                    String id1 = pmd1[j].getParameterName();
                    if(id0.equals(id1)){
                        vB.addElement(pmd0[i]);
                        vB.addElement(pmd1[j]);

                        // take off v1 
                        v1.removeElement(pmd1[j]);

                        // match found
                        inBoth = true;
                        break;
                    }
                }        
                if(!inBoth) v0.addElement(pmd0[i]);            
            }

            stdlog_.debug(" v0: "+v0.size());
            stdlog_.debug(" v1: "+v1.size());
            stdlog_.debug(" vB: "+vB.size());
            
            // params only in IP1
            if(v0.size() > 0){
                // Each group is only created when it has members, so an unchanged TSF adds no
                // nodes at all.
                DiffObj diffObj0 = new DiffObj(colour_[0], "Parameters only in IP1");
                for(int i=0; i<v0.size(); i++){
                    ParamMetaData    pmd = (ParamMetaData)v0.elementAt(i);
                    DiffObj dObj0 = new DiffObj(colour_[0], pmd.getParameterName());
                    diffObj0.addLeaf(dObj0);
                }
                mainObj.addBranch(diffObj0);
            }
            if(v1.size() > 0){
                DiffObj diffObj1 = new DiffObj(colour_[1], "Parameters only in IP2");
                for(int i=0; i<v1.size(); i++){
                    ParamMetaData    pmd = (ParamMetaData)v1.elementAt(i);
                    DiffObj dObj1 = new DiffObj(colour_[1], pmd.getParameterName());
                    diffObj1.addLeaf(dObj1);
                }
                mainObj.addBranch(diffObj1);
            }
            if(vB.size() > 0){
                // non equal values only
                DiffObj diffObjB = new DiffObj("Parameters in both IPs");
                // Pairs are read two at a time: IP1 at index i and IP2 at index i+1.
                for(int i=0; i<vB.size(); i+=2){
                    diffTsfParams((ParamMetaData)vB.elementAt(i), 
                                  (ParamMetaData)vB.elementAt(i+1), diffObjB);
                }
                mainObj.addBranch(diffObjB);
            }
            
        } catch (IOException ioe){
            // Removes both temp files, then err throws, which aborts the whole diff and not just
            // this pair.
            zu_[0].deleteFile(file0);
            zu_[1].deleteFile(file1);
            err("File IO error\n" + ioe.getMessage());
        } 
    }
    
    private void diffTsfParams(ParamMetaData pmd0, ParamMetaData pmd1, DiffObj main){
        stdlog_.debug("diffTsfParams: "+pmd0.getParameterName());
        
        // Gets one child for each differing attribute; if none differ, addBranch drops the node.
        DiffObj newObj = new DiffObj(pmd0.getParameterName());
        
        addParam(newObj, "Type", pmd0.getType(), pmd1.getType());
        addParam(newObj, "Range", pmd0.getRange(), pmd1.getRange());
        addParam(newObj, "Default Value", pmd0.getDefaultValue(), pmd1.getDefaultValue());
        addParam(newObj, "Label", pmd0.getLabel(), pmd1.getLabel());
        addParam(newObj, "Mini Help", pmd0.getMiniHelp(), pmd1.getMiniHelp());
        addParam(newObj, "Value", pmd0.getValue(), pmd1.getValue());
        
        main.addBranch(newObj);
    }

    private void addParam(DiffObj topObj, String str, String s0, String s1){
        // null check
        if(s0 == null) s0 = "";
        if(s1 == null) s1 = "";
        
        // For example "Type" with "int" against "double" adds a "Type" node with a blue "int" leaf
        // and a green "double" leaf.
        if(!s0.equals(s1)){
            DiffObj newObj = new DiffObj(str);
            DiffObj str0 = new DiffObj(colour_[0], s0);
            DiffObj str1 = new DiffObj(colour_[1], s1);
            newObj.addLeaf(str0);
            newObj.addLeaf(str1);
            topObj.addBranch(newObj);
        }
    }

//------------------------------------------------------------------------------
//
//------------------------------------------------------------------------------
        
    class TimerListener implements ActionListener{
        /**
         * Performs no action on a tick.
         */
        public void actionPerformed(ActionEvent evt) {
        } 
    }
       
    
    /**
     * Tree node holding a label, an HTML font prefix in its IP's colour (black when no colour is
     * given), and a list of child nodes.
     */
    class DiffObj{     // wrapper for obj diffs on JTree
        
        /**
         * text_ is the plain label used by the text view; html_ is the font tag put in front of it
         * when colour is on.
         */
        public String  text_;
        public String  html_;
        public Vector  kids_;
        
        DiffObj(String s){
            html_ = "<font color=black bgcolor=white>";
            text_ = s;
            kids_ = new Vector();
        }
        
        DiffObj(String col, String s){
            html_ = "<font color="+col+" bgcolor=white>";
            text_ = s;
            kids_ = new Vector();
        }
        
        public String toString(){
            // JTree displays nodes through toString, so this global flag switches every node
            // between HTML and plain text at once.
            return colourOn_ ? "<html>"+html_+text_ : text_;
        }
        
        public void addLeaf(DiffObj leaf){
            kids_.addElement(leaf);
        }
        
        public void addBranch(DiffObj branch){
            // check for no kids
            if(branch.kids_.size() > 0) kids_.addElement(branch);
        }
    }
    
    /**
     * Read-only model over the DiffObj tree rooted at topObj_; the tree is complete before the
     * JTree is built, and listeners are never stored or notified.
     */
    class DiffTreeModel implements TreeModel{
        
        public Object getRoot(){
            stdlog_.debug("DTM:getRoot()");
            return topObj_;
        }
        
        public Object getChild(Object parent, int i){
            return ((DiffObj)parent).kids_.elementAt(i);
        }
        
        public int getChildCount(Object parent){
            return ((DiffObj)parent).kids_.size();
        }
        
        /**
         * Compares by identity and returns -1 when the object is not a child of parent.
         */
        public int getIndexOfChild(Object parent, Object child){
            stdlog_.debug("DTM:getIndexOfChild()");
            int index = -1;
            DiffObj dObj = (DiffObj)parent;
            for(int i=0; i<dObj.kids_.size(); i++){
                DiffObj kid =  (DiffObj)dObj.kids_.elementAt(i);
                if(kid == child) return i;
            }
            return index;
        }
        
        /**
         * A node with no children is a leaf; addBranch keeps childless groups out, so only real
         * entries and values end up as leaves.
         */
        public boolean isLeaf(Object o){
            Vector v = ((DiffObj)o).kids_;
            
            // leaf if nowt below
            if(v.size() == 0) return true;
            else          return false;
        }
        
        /**
         * The registration is only logged; the model never changes once the tree is shown.
         */
        public void addTreeModelListener(TreeModelListener l){
            stdlog_.debug("DTM:addTreeModelListener()");
        }
        
        public void removeTreeModelListener(TreeModelListener l){
            stdlog_.debug("DTM:removeTreeModelListener()");
        }
        
        public void valueForPathChanged(TreePath p, Object o){
            stdlog_.debug("DTM:valueForPathChanged()");
        }
    }
        
//------------------------------------------------------------------------------
//
// Utilities
//
//-----------------------------------------------------------------------------
    
    private void showTreeAsText(){
        
        // do IPs first
        String txt = getIPtitle(0)+"\n"+getIPtitle(1)+"\n\n";
        
        // do top level
        txt += showBranch("", (DiffObj)dtm_.getRoot());
        
        // The text holds both IP titles followed by the whole tree, indented by depth.
        TextDisplayWidget tdw = new TextDisplayWidget("IP Differences");
        tdw.clearTextArea();
        tdw.setTextArea(txt);
        tdw.setSize(new Dimension(450,600));
        // Placed like the dialog, at one third of the free space, using its fixed 450 by 600 size.
        tdw.setLocation((screen.width - 450)/3, (screen.height - 600)/3);
        tdw.setVisible(true);
    }
    
    private String showBranch(String indent, DiffObj node){
        
        // Depth-first walk using the plain text_ and adding four spaces per level: the root at
        // column 0, "default.isf" at 4 and its groups at 8.
        String txt = indent+node.text_+"\n";
        
        if(!dtm_.isLeaf(node)){
            
            indent += "    ";
            
            // do branchs
            for(int i=0; i<dtm_.getChildCount(node); i++){
                DiffObj dObj = (DiffObj)dtm_.getChild(node, i);
                txt += showBranch(indent, dObj);
            }
        }    
        
        return txt;
    }
    
    private void errorMsg(String title, String s){
        // Restores the normal cursor before the modal message blocks the dialog.
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));  
        JOptionPane.showMessageDialog(this, s, title, JOptionPane.ERROR_MESSAGE);
        stdlog_.error(s);
    }
    
//------------------------------------------------------------------------------
//
// Cleanup
//
//-----------------------------------------------------------------------------
     
    protected void closeDialog(){
        // Hides the dialog before releasing its resources.
        setVisible(false);
        dispose(); 
    }
    
    private void err(String s)  throws ZipUtilsException {
        // Always ends by throwing, which callers rely on to abort the current diff.
        stdlog_.error(s);
        
        // cleanup in case of error condition
        if (zu_[0] != null) zu_[0].removeTmpDirs();
        // Each entry is null-checked because the failure may come before that IP's ZipUtils has
        // been created.
        if (zu_[1] != null) zu_[1].removeTmpDirs();
        
        throw new ZipUtilsException(s);
    }  
    
}
