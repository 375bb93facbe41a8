package org.renvivel.ohs.core.gui.widgets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.PrintManager;
import org.renvivel.ohs.core.utilities.FileIOUtils;

/**
 * An instance of this class is a Frame containing a JEditorPane and generic save/print/close
 * menu options.
 */
public class HTMLDisplayWidget extends JFrame {

    /**
     * Frame showing read-only HTML with Save, Open, Print and Close items in a File menu.
     */
    private static Logger stdlog_ =
        Logger.getLogger(HTMLDisplayWidget.class);

	JMenuBar menuBar_;
	private JMenuItem saveReport_;
	private JMenuItem openReport_;
 	private JMenuItem printReport_;
	private JEditorPane editorPane_;
	private JMenuItem exit_;
 	private final JMenu fileMenu_ = new JMenu("File");
	/**
	 * Static, so the last save directory is shared by every instance.
	 */
	private static String previousPath_ = null;
  	private String currentPath_ = null;
 	private String contents_;
	private String styleSheetFilename_;

	/**
	 * @param title of the JFrame
	 * @param saveOption whether the save option is shown
 	 * @param openOption whether the open option is shown
	 * @param printOption whether the print option is shown
 	 * @param styleSheetFilename full path to the style sheet filename.
	 */
 	public HTMLDisplayWidget(
  		String title,
   		boolean saveOption,
		boolean openOption,
		boolean printOption,
		String styleSheetFilename
		) {
 		super();
   		initialize(saveOption, openOption, printOption, title);
		styleSheetFilename_ = styleSheetFilename;
	}
  	/**
 	* Set the current path for the open/save options.
	*/
	public void setCurrentPath(String currentPath) {
		// Accepted only if it names an existing directory. Otherwise currentPath_ keeps its value
		// and a warning is logged.
		File d= currentPath == null ? null : new File(currentPath);
		if (d != null && d.isDirectory()) currentPath_ = currentPath;
		else stdlog_.warn("Directory not found: " + currentPath);
  	}
 	/**
 	* Set the current path using the last path used for the open/save options.
  	*/
	public void setCurrentPathAsLast() {
		if (previousPath_!=null) {
			File d= new File(previousPath_);
			if (d.isDirectory()) currentPath_ = previousPath_;
			else stdlog_.warn("Directory not found: " + previousPath_);
		} else {
			stdlog_.warn("previous path not set");
		}
   	}
	/**
	 * Handle creation of the GUI.
 	 */
 	private void initialize(
  		boolean saveOption,
    		boolean openOption,
		boolean printOption,
		String title) {
 		this.setTitle(title);
   		// Starts hidden, so the caller must show the frame.
   		this.setVisible(false);
			menuBar_ = new JMenuBar();
				this.setJMenuBar(menuBar_);
			fileMenu_.setMnemonic('F');
			menuBar_.add(fileMenu_);
			saveReport_ = new JMenuItem("Save", KeyEvent.VK_S);
			openReport_ = new JMenuItem("Open", KeyEvent.VK_E);
			printReport_ = new JMenuItem("Print", KeyEvent.VK_P);
			exit_ = new JMenuItem("Close", 'w');
			// Ctrl+W closes the frame.
			exit_.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK, false));
		if(saveOption) {
			fileMenu_.add(saveReport_);
		}
		if(openOption) {
			fileMenu_.add(openReport_);
		}
		if(printOption) {
			fileMenu_.add(printReport_);
		}
		fileMenu_.add(exit_);
		try {
			initializeEditorPane();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.getContentPane().add(new JScrollPane(editorPane_));
  		// Now set the size of the opening panel
 		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Sized to three quarters of the screen, for example 1920x1080 gives 1440x810.
		setSize(screenSize.width*3/4, screenSize.height*3/4);
  		// Must run after the menu items exist. Calling createActionListeners again adds duplicate
  		// listeners to every item.
  		createActionListeners();
  	}
 	/**
	 * Create the Editor to handle the HTML display
 	 */
   	private void initializeEditorPane() throws IOException {
   		editorPane_ = new JEditorPane();
   		editorPane_.setContentType("text/html");
   		// Don't worry about different character sets
   		editorPane_.getDocument().putProperty("IgnoreCharsetDirective", true);
   		// Don't allow edits
   		editorPane_.setEditable(false);
  	}

 	public void setContents(String contents) throws IOException, BadLocationException {
 		contents_=contents;
 		// contents_ is what Save writes, not the pane's current text.
 		editorPane_.setText(contents_);
   		editorPane_.repaint();
  		// Moves the view back to the top of the document.
  		editorPane_.setCaretPosition(0);
 	}
  	public void clearContents() {
   		// contents_ is kept, so a later Save still writes the previous contents.
   		editorPane_.setText("");
  	}
	private void messageDialog(Component parent, String title, String line1, String line2, String line3) {
 		JOptionPane.showMessageDialog(parent,new Object[] {line1,line2,line3},title,JOptionPane.ERROR_MESSAGE);
	}
   	/**
	 * Make the listeners for the actions
 	 */
  	public void createActionListeners() {
		// Set up the listeners
    		saveReport_.addActionListener(new SaveActionListener());
  		openReport_.addActionListener(new OpenActionListener());
    		printReport_.addActionListener(new PrintActionListener());
		exit_.addActionListener(new ExitActionListener());
	}
 	public void setSaveMenuText(String s) {
  		saveReport_.setText(s);
  	}
 	public void setOpenMenuText(String s) {
   		openReport_.setText(s);
  	}
  	protected class ExitActionListener implements ActionListener {
  		public void actionPerformed( ActionEvent ae ) {
  			dispose();
  		}
 	}
 	protected class PrintActionListener implements ActionListener {
   		public void actionPerformed( ActionEvent ae ) {
  			PrintManager pm = new PrintManager();
			// The cast holds because the content type is fixed to text/html.
			pm.printHTML((HTMLDocument)editorPane_.getDocument());
  		}
 	}
	protected class OpenActionListener implements ActionListener {
  		public void actionPerformed( ActionEvent ae ) {
			// Open always starts in the chooser's default directory and ignores currentPath_.
			JFileChooser chooser = new SwingFileChooser();
			int option = chooser.showOpenDialog(fileMenu_);
			if (option == JFileChooser.APPROVE_OPTION) {
				// Cleared first so a failed read shows only the failure text. A successful open
				// also replaces contents_ through setContents.
				editorPane_.setText("");
				try {
					setContents(FileIOUtils.fileToString(chooser.getSelectedFile().getAbsolutePath()));
 					setTitle(chooser.getSelectedFile().getName());
				} catch (Throwable t) {
					// todo figure out content from binary w/o blocking on read
					editorPane_.setText("Failed to read file contents.");
				}
			}
  		}
 	}
	/**
	 * Save the report file
 	 */
	protected class SaveActionListener implements ActionListener {
  		public void actionPerformed( ActionEvent ae ){
 			JFileChooser chooser = null;
 			// currentPath_ is used only if it still exists, otherwise the default directory is
 			// used.
 			if (currentPath_!=null) {
 				File d= new File(currentPath_);
 				if (d.exists())
 					chooser = new SwingFileChooser(currentPath_);
 			}
 			if (chooser == null) chooser = new SwingFileChooser();
  			int option = chooser.showSaveDialog(fileMenu_);
   			if (option == JFileChooser.APPROVE_OPTION) {
  				try {
  					File f = new File(chooser.getSelectedFile().getAbsolutePath());
					int returnValue=JOptionPane.YES_OPTION;
					if (f.exists()) {
						// Only a YES answer overwrites an existing file. NO, CANCEL or closing the
						// prompt skips the write.
						returnValue = JOptionPane.showConfirmDialog(chooser,
								"Do you wish to overwrite file "+f.getName()+" ?");
 					}
					if (returnValue==JOptionPane.YES_OPTION) {
						FileOutputStream outHTML = new FileOutputStream(f);
						// Bytes use the platform default encoding. With no contents set, contents_
						// is null and the exception is reported in an error dialog.
						try {
							outHTML.write(contents_.getBytes());
						} finally {
							outHTML.close();
						}
						// The directory is remembered only after a confirmed write.
						currentPath_ = chooser.getCurrentDirectory().toString();
  						previousPath_ = currentPath_;
					}
  				} catch (Throwable t) {
					t.printStackTrace();
					messageDialog(HTMLDisplayWidget.this, "Save failed", "The report could not be saved.",
							chooser.getSelectedFile().getAbsolutePath(), String.valueOf(t.getMessage()));
 				}
 			}
  		}
 	}
}
