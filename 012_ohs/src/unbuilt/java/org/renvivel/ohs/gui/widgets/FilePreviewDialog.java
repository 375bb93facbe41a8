/*
 * Modal dialog that pairs a file chooser, built by SwingFileChooser, with a read-only preview pane
 * on its right. Picking an entry in the chooser's file list records its name. If the file is
 * readable, it also becomes the chooser's selection and its whole text is loaded into the preview.
 * The chooser's approve or cancel action, or closing the window, stores the outcome in
 * returnValue_ and hides the dialog. Callers then read getReturnValue, getSelectedFileHandle or
 * getFileName.
 */
package org.renvivel.ohs.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

public class FilePreviewDialog extends JDialog
{
  protected SwingFileChooser chooser;
  int returnValue_;
  protected JTextArea textArea;
  protected JLabel commentArea;
  protected JList fileList;
  protected String fileName;

  /**
   * Size of the preview area in text rows and columns.
   */
  protected static final int LINES = 20;
  protected static final int COLUMNS = 40;

  /**
   * Set by OpenAction from the chooser when the dialog is approved or cancelled.
   */
  protected File selectedFile;

  public class OpenAction implements ActionListener
  {
    public void actionPerformed(ActionEvent evt)
    {
	selectedFile = chooser.getSelectedFile();
	// "ApproveSelection" is the command JFileChooser sends for its approve button; any other
	// command, such as the cancel button's, counts as cancel.
	if(evt.getActionCommand().equals("ApproveSelection")) {
	    returnValue_ = JFileChooser.APPROVE_OPTION;
	}
	else {
	    returnValue_ = JOptionPane.CANCEL_OPTION;
	}
	setVisible(false);
    }
  }

    protected class SelectionListener implements ListSelectionListener {
	
	public void valueChanged(ListSelectionEvent e) {
	    // Skips the events fired while a selection is still changing, so each file is read once
	    // per final selection.
	    if (!e.getValueIsAdjusting()) {
		System.out.println("@@@@@@@@@@@@ Selection Event "+e);
		// The chooser's list is expected to hold File objects; a null value means the selection
		// was cleared.
		File file = (File)((JList)e.getSource()).getSelectedValue();
		if(file!=null){
		    System.out.println("File is "+file.getName());
		    // The name is kept even for unreadable files, and it is the bare name without its
		    // directory.
		    fileName = file.getName();
		    
		    if (file.canRead()) {
			chooser.setSelectedFile(file);
			previewFile(file);
		    }
		    else {
			commentArea.setText("File is not readable.");
		    }			
		}
		System.out.println("File is null");
	    }
	}
	
    };
    
    public FilePreviewDialog(Frame parent, String title) {
	this(parent, title, null);
    }
    
    public FilePreviewDialog(Frame parent, String title, 
			     String initialContent) {
	super(parent, title, true);
	// initialContent is passed straight to the chooser; the two-argument constructor passes null.
	chooser = new SwingFileChooser(initialContent);
	fileList = chooser.getList();
	fileList.addListSelectionListener(new SelectionListener());
	chooser.addActionListener(new OpenAction());
      textArea = new JTextArea(LINES, COLUMNS);
      textArea.setEditable(false);
      textArea.setFont(new Font("Dialog", Font.BOLD, 10));
	
      Container c = new JPanel();
      c.setLayout(new BorderLayout());
      c.add(chooser, BorderLayout.CENTER);
      Container c2 = new JPanel();
      c2.setLayout(new BorderLayout());
      commentArea = new JLabel("Select a file...", SwingConstants.LEFT);
      c2.add(new JSeparator(), BorderLayout.NORTH);
      c2.add(commentArea, BorderLayout.SOUTH);
      c.add(c2, BorderLayout.SOUTH);
      // The preview panel goes on the east side, so the chooser keeps the center and takes any
      // extra space on resize.
      JPanel p = new JPanel();
      p.setLayout(new BorderLayout());
      p.add(new JScrollPane(textArea), BorderLayout.CENTER);
      p.setBorder(BorderFactory.createTitledBorder(
	BorderFactory.createEtchedBorder(),
	"Preview", TitledBorder.CENTER, TitledBorder.TOP));      
      getContentPane().add(c, BorderLayout.CENTER);
      getContentPane().add(p, BorderLayout.EAST);
      pack();
      // Closing the window hides it and counts as cancel.
      addWindowListener(new WindowAdapter() {
      	public void windowClosing(WindowEvent e) { 
	  returnValue_ = JOptionPane.CANCEL_OPTION;
	  setVisible(false);
	}
      });
    }

  public void setDirectorySelectionOnly() {
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
  }
  
  public String getFileName() {
      return fileName;
  }

  public void setFilename(String filename) {
      System.out.println("@@@@@@@@@@ Filename = "+filename);
      chooser.setFilename(filename);
  }
  
  public File getSelectedFileHandle() {
      return selectedFile;
  }

  public int getReturnValue() {
      return returnValue_;
  }

  public String getValue() {
      return textArea.getText();
  }

  /**
   * Resetting the caret to the start scrolls the view to the top of the new text.
   */
  public void setValue(String value) {
      textArea.setText(value);
      textArea.setCaretPosition(0);
      textArea.revalidate();
      textArea.repaint();
  }

  public void rescanCurrentDirectory() {
      System.out.println("@@@@@@@@@@@@@@@@@@ Rescan current directory");
      chooser.rescanCurrentDirectory();
  }
  
  /**
   * Reads in chunks of 64000 characters for as long as the reader reports data ready. The area is
   * cleared first and filled only after the loop ends, so a read error leaves it empty and the
   * comment label reports the failure.
   */
  protected void previewFile(File file){
      StringBuffer contents = new StringBuffer();
      char buf[] = new char[64000];
      int read;
      textArea.setText("");
    try{
	BufferedReader in = new BufferedReader(new FileReader(file));
      while(in.ready()){
	read = in.read(buf, 0, buf.length);
	if (read<=0) break;
	contents.append(buf, 0, read);
      }
      textArea.setText(contents.toString());
      in.close();
    }
    catch(Throwable t){
      commentArea.setText("Failed to read file contents.");
    }
  }

  /**
   * Clears the chooser's selection and sets its selected file to null; with a Basic look-and-feel
   * UI it also blanks the typed file-name field.
   */
  public void clearSelection()
  {
    chooser.clearSelection();
    FileChooserUI ui = chooser.getUI();
    if (ui instanceof BasicFileChooserUI)
      ((BasicFileChooserUI) ui).setFileName("");
    chooser.setSelectedFile(null);
  }

  /**
   * An optional first argument becomes the chooser's initial content. show blocks until the modal
   * dialog is hidden, then the chosen name is printed and the program exits.
   */
  public static void main(String[] argv)
  {
    String init = null;
    if(argv.length>0)
      init = argv[0];
    JFrame f = new JFrame();
    FilePreviewDialog dlg = new FilePreviewDialog(f, "File Preview", init);
    dlg.show();
    dlg.dispose();
    System.out.println("Selected file is "+dlg.getFileName());
    System.exit(0);
  }
}
