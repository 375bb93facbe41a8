package org.renvivel.ohs.phase2.apps.ipacman.actions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.ExtensionFileFilter;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.dbase.phase2.InstrumentPackageDBIO;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.instruments.ZipUtilsException;
import org.renvivel.ohs.phase2.apps.ipacman.DbWin;
import org.renvivel.ohs.phase2.apps.ipacman.DiffIPDialog;

/**
   An extension of ActionSuperclass to diff instrument packages
*/

public class DiffIPAction extends ActionSuperclass {

    private static Logger stdlog_ = Logger.getLogger(DiffIPAction.class);

    // the database browser window and corresponding view, that created
    // this action:
    private DbWin dbwin_;
    private DbbView view_;
    // the comparison dialog:
    private JDialog diffIPdlg_;
    private JButton[] loadButton_;
    private JTextField[] ipFileName_;
    private JButton okButton_;
    private JButton cancelButton_;

    // flags to see which IPs have been selected:
    private boolean[] ipSelected_;
    // flag indicating whether IP has been loaded from file system
    // or will be loaded from Database
    private boolean[] dbChoice_;

    // parameters of the IP that should be loaded from the
    // database (provided by the user by selecting the rows in the
    // instrument package table):
    private String[] instr_;
    private String[] version_;


    /**
     *  Constructor
     *  @param dbwin the window which called this action
     *  @param view the view, which created this action
     */
    public DiffIPAction(DbWin dbwin, DbbView view) {

        super(view,"IP Diff");

        this.dbwin_ = dbwin;
        this.view_ = view;
        loadButton_ = new JButton[2];
        ipFileName_ = new JTextField[2];
        ipSelected_ = new boolean[2];
        dbChoice_ = new boolean[2];
        instr_ = new String[2];
        version_ = new String[2];
    }
    
    
    /**
     * invokes the dialog for selecting of the instrument packages
     */
    public void actionPerformedImpl(ActionEvent e) {

	// first check which rows have been selected in the instrument package table
	int[] rows = view_.getSelectedRows();
	stdlog_.debug("rows selected = "+rows.length);
	// Up to two table rows may be used; each selected row fills one slot from the database, the
	// rest are picked from files.
	if (rows.length > 2) {
	    errorMsg("Selection Error",
		     "Too many rows selected\nPlease select 0, 1 or 2 rows for this operation");
	    return;
	}
	// (re)create the Dialog:
	if (diffIPdlg_ != null)
	    diffIPdlg_.dispose();
	// The dialog is modal, so setVisible below blocks until it is closed.
	diffIPdlg_ = new JDialog(dbwin_, "Show Instrument Package Differences", true);

	// further initializations and GUI layout
	JPanel panel = new JPanel();
	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	for (int i=0; i < 2; i++) {
	    // Slot i comes from the file system when fewer than i+1 rows are selected; otherwise it is
	    // the database row i.
	    if (rows.length <= i) {
		ipSelected_[i] = false;
		dbChoice_[i] = false;
		panel.add(createSelectIPPanel(i));
	    } else {
		ipSelected_[i] = true;
		dbChoice_[i] = true;
		panel.add(createShowChoicePanel(rows, i));
	    }
	}
	// large contents panel:
	diffIPdlg_.getContentPane().add(panel, BorderLayout.CENTER);
	// standard buttons at the bottom'
	diffIPdlg_.getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
	// Esc button short cut:
	KeyStroke strokeEsc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
	panel.registerKeyboardAction( new ActionListener() {
		public void actionPerformed(ActionEvent evt){
		    cancelButton_.doClick(200);
		}
	    }, strokeEsc, JComponent.WHEN_IN_FOCUSED_WINDOW);
	
	// position the dialog
	Dimension prefDim = diffIPdlg_.getPreferredSize();
	Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
	// Places the dialog a third of the free space from the top-left corner; on a 1280x1024 screen
	// with a 600x300 dialog this gives 226,241.
	diffIPdlg_.setLocation((screenDim.width-prefDim.width)/3,
			       (screenDim.height-prefDim.height)/3);
	diffIPdlg_.getRootPane().setDefaultButton( okButton_ );
	diffIPdlg_.pack();
	diffIPdlg_.setVisible(true);

	// default focus button
	if (rows.length == 2)
	    okButton_.requestFocusInWindow();
	else
	    loadButton_[rows.length].requestFocusInWindow();
	
    }

    // creates dialog panel that allows user to select instrument package
    // from file system
    private JPanel createSelectIPPanel(final int zipNum) {
	loadButton_[zipNum]  = new JButton();
	loadButton_[zipNum].setText("Select IP"+(zipNum+1));
	loadButton_[zipNum].addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    loadIP(zipNum);
		}
	    });
	ipFileName_[zipNum] = new JTextField();
	ipFileName_[zipNum].setColumns(60);
	ipFileName_[zipNum].setEditable(false);
	ipFileName_[zipNum].setFocusable(false);
	ipFileName_[zipNum].setBackground(Color.lightGray);
	
	JPanel panel = new JPanel();
	panel.add(loadButton_[zipNum]);
	panel.add(ipFileName_[zipNum]);
	return(panel);
    }

    // creates panel of Diff Dialog that shows the
    // database entry corresponding to this showChoiceNr parameter
    private JPanel createShowChoicePanel(int[] rows, int showChoiceNr) {
	instr_[showChoiceNr] = view_.getValueAt(rows[showChoiceNr], 0).toString();
	version_[showChoiceNr] = view_.getValueAt(rows[showChoiceNr], 1).toString();
	
	JLabel l = new JLabel("   IP"+(showChoiceNr+1)+": Database entry  "+
			      instr_[showChoiceNr]+" v"+version_[showChoiceNr]+"       ");

	JPanel panel=null;
	
	// Both flags are set before any panel is built, since actionPerformedImpl assigns each slot
	// before creating its panel, but slot 1 is still unset while slot 0's panel is created.
	if (dbChoice_[0] && dbChoice_[1]) // if both choices from databse only 
	    panel= new JPanel();               // center the label
	else // if two choices and one from file system  
	    panel = new JPanel(new FlowLayout(FlowLayout.LEFT)); // put label to the left side
	
	panel.add(l);
	return(panel);
    }

    // called when user presses Load button;
    // button click causes shows file chooser
    private void loadIP(int zipNum) {
	stdlog_.debug("loadIP "+zipNum);
	SwingFileChooser fc = new SwingFileChooser();
	fc.setDialogTitle("Select Instrument Package:");

	fc.setCurrentDirectory(DbWin.dir_);
	fc.setFileFilter(new ExtensionFileFilter("zip", "Zip Files"));

	int rc = fc.showOpenDialog(diffIPdlg_);
	File f = fc.getSelectedFile();	
	// The last directory is remembered even when the chooser is cancelled.
	DbWin.dir_ = fc.getCurrentDirectory();
	// did the operation succeed?
	if (rc == JFileChooser.APPROVE_OPTION && f != null) {
	    String fileName = FileIOUtils.getCanonicalPath(f);
	    stdlog_.debug("got file: "+fileName);
	    // check whether this is a proper IP file name
	    if(DbWin.checkIPfileName(f.getName())) {
		ipSelected_[zipNum] = true;
		ipFileName_[zipNum].setText(fileName);
	    } else {
		ipSelected_[zipNum] = false;
		ipFileName_[zipNum].setText("");
		errorMsg("Illegal Filename",
			 "Acceptable filename format is:\n"+
			 "[Instrument]-[Version.Revision]-[Date].zip\n"+
			 "e.g. SINFONI-3.14-20031231.zip\n"+
			 "Version must be between 0 and 9999\n"+
			 "Revision must be 2 digits\n"+
			 "Date must be 8 digits: YYYYMMDD");
	    }
            // if both instrument packages are selected, make Ok button clickable
	    okButton_.setEnabled(ipSelected_[0] && ipSelected_[1]);
	}
    }
      
    // creates standard OK Cancel button panel
    private JPanel createButtonPanel() {
	okButton_ = new JButton();
	okButton_.setText("Ok");
	okButton_.setEnabled(ipSelected_[0] && ipSelected_[1]);
	okButton_.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    okBtnClick();
		}
	    });
	cancelButton_ = new JButton();
	cancelButton_.setText("Cancel");
	cancelButton_.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		stdlog_.debug("cancelBtnClick");
		diffIPdlg_.dispose();
	    }
	});
	JPanel panel = new JPanel();
	panel.add(okButton_);
	panel.add(cancelButton_);
	return(panel);
    }

    // called when OK button is clicked:
    // prepares and displays results of comparison of two instrument packages
    private void okBtnClick() {
	stdlog_.debug("okBtnClick");
	diffIPdlg_.dispose();
	DiffIPDialog ipDialog = new DiffIPDialog(dbwin_, view_);
	
	view_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	
	String[] zipFiles = new String[2];
	// Database IPs are written into a fresh temporary directory so they can be compared as zip
	// files like the chosen files.
	File tmpdir = ZipUtils.makeNewTmpDir();
	try {
	    for(int i=0; i<2; i++) {
		if (dbChoice_[i]) {  // if chosen to get instrument from database
                    // retrieve and write file into temporary directory
		    float version = (Float.valueOf(version_[i])).floatValue();
		    String IPpathName = InstrumentPackageDBIO.getIP(instr_[i], version,
								    tmpdir.toString(),
								    false);
		    zipFiles[i] = tmpdir + File.separator + IPpathName;
		} else {
		    zipFiles[i] = ipFileName_[i].getText();
		}
		stdlog_.debug("file "+i+" = "+zipFiles[i]);
	    }
	    ipDialog.doDiff(zipFiles, dbChoice_);
	} catch (IOException e) {
	    getIPerror(e); 
	} catch (SQLException e) {
	    getIPerror(e); 
	} catch (ZipUtilsException e) {
	    getIPerror(e); 
	}
	// take care of deleting the temporary files when 
	// comparison is over
	for(int i=0; i<2; i++)
	    if (dbChoice_[i] && zipFiles[i] != null) {
		stdlog_.debug("deleting: "+zipFiles[i]);
		new File(zipFiles[i]).delete();
	    }
	stdlog_.debug("deleting: "+tmpdir);
	// Deleting the directory works only once it is empty, hence the file deletions first.
	tmpdir.delete();

	view_.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    // exception handler
    private void getIPerror(Exception e) {
	stdlog_.error("Error in OkBtnClick()"+e.getMessage());
	errorMsg("error", "Error occured while comparing IPs\n"+e.getMessage());
    }


    private void errorMsg(String title, String str) {
	// The wait cursor is reset here so an error dialog never leaves it showing.
	view_.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	JOptionPane.showMessageDialog(view_, str, title, JOptionPane.ERROR_MESSAGE);
	stdlog_.error(str);
    }
}
