/*
 * Presents HTML text in a read-only editor pane inside a frame sized to three quarters of the
 * screen. Its File menu has Save, Open and Print when their flags are set, and Close in every
 * case. setContents stores the text in contents_ as well as showing it, and Save writes that
 * stored string rather than reading the pane. Save starts its chooser in currentPath_. After a
 * successful write it records the directory there and in the static previousPath_, which all
 * instances share; setCurrentPathAsLast copies it back into an instance. Open and Print work on
 * the pane's document.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.text.html.HTMLDocument;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.PrintManager;
import org.renvivel.ohs.core.utilities.FileIOUtils;

public class HTMLDisplayWidget extends JFrame{
	
	private static final long serialVersionUID = 1L;
	private static Logger stdlog_ = Logger.getLogger(HTMLDisplayWidget.class);
	JMenuBar                  menuBar_;
	private JMenuItem         saveReport_;
	private JMenuItem		  openReport_;
	private JMenuItem         printReport_;
	private JEditorPane       editorPane_;
	private JMenuItem         exit_;
	private final JMenu             fileMenu_          = new JMenu("File");
	/**
	 * Static: the last directory saved into by any instance, null until a save succeeds.
	 */
	private static String           previousPath_      = null;
	private String           currentPath_       = null;
	/**
	 * Null until setContents runs.
	 */
	private String                  contents_;
	
	/**
	 * A JFrame for displaying HTML content
	 * @param title
	 * @param saveOption
	 * @param openOption
	 * @param printOption
	 */
	public HTMLDisplayWidget(String title, boolean saveOption, boolean openOption, boolean printOption) {
		initialize(saveOption, openOption, printOption, title);
	}
	
	public void setCurrentPath(String currentPath) {
	    // Only an existing directory is accepted; anything else, including null, is logged and the
	    // previous path kept.
	    File d = currentPath == null ? null : new File(currentPath);
	    
	    if(d != null && d.isDirectory())
	    	currentPath_ = currentPath;
	    else
	    	stdlog_.warn("Directory not found: " + currentPath);
	}

	/**
	 * Copies the shared last-save directory into this instance if it still exists as a directory.
	 */
	public void setCurrentPathAsLast() {
		if(previousPath_ != null) {
			File d = new File(previousPath_);
			if(d.isDirectory())
				currentPath_ = previousPath_;
			else
				stdlog_.warn("Directory not found: " + previousPath_);
		}
		else
			stdlog_.warn("previous path not set");
	}

	private void initialize(boolean saveOption, boolean openOption, boolean printOption, String title) {
		setTitle(title);
		setVisible(false);
		menuBar_ = new JMenuBar();
		setJMenuBar(menuBar_);
		fileMenu_.setMnemonic('F');
		menuBar_.add(fileMenu_);
		// All four items are built and given listeners, but only those whose flag is true are put
		// into the menu.
		saveReport_ = new JMenuItem("Save", 'S');
		openReport_ = new JMenuItem("Open", 'E');
		printReport_ = new JMenuItem("Print", 'P');
		exit_ = new JMenuItem("Close", 'w');
		exit_.setAccelerator(KeyStroke.getKeyStroke('W',
				java.awt.Event.CTRL_MASK, false));
		
		if(saveOption)
			fileMenu_.add(saveReport_);
		if(openOption)
			fileMenu_.add(openReport_);
		if(printOption)
			fileMenu_.add(printReport_);
		
		fileMenu_.add(exit_);
	
		try {
			initializeEditorPane();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		this.getContentPane().add(new JScrollPane(editorPane_));
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// For a 1920x1080 screen the frame becomes 1440x810.
		setSize(screenSize.width * 3 / 4, screenSize.height * 3 / 4);
		createActionListeners();
	}

	/**
	 * As above, with the rules of a CSS file (its path) added to the style sheet of the shown
	 * document.
	 */
	public HTMLDisplayWidget(String title, boolean saveOption, boolean openOption, boolean printOption,
			String styleSheet) {
		this(title, saveOption, openOption, printOption);
		// The cast holds because initializeEditorPane set the content type to text/html before
		// this runs.
		try {
			((HTMLDocument) editorPane_.getDocument()).getStyleSheet()
					.importStyleSheet(new File(styleSheet).toURI().toURL());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private void initializeEditorPane() throws IOException {
		editorPane_ = new JEditorPane();
		editorPane_.setContentType("text/html");
		// Makes the HTML kit ignore a charset meta tag in the text instead of trying to reload the
		// document in that charset.
		editorPane_.getDocument().putProperty(
				"IgnoreCharsetDirective", Boolean.TRUE);
		editorPane_.setEditable(false);
	}
	
	public void setContents(String contents) {
		contents_ = contents;
		editorPane_.setText(contents_);
		editorPane_.repaint();
		editorPane_.setCaretPosition(0);
	}
	
	/**
	 * contents_ is left as it was, so a later Save still writes the earlier text.
	 */
	public void clearContents() {
		editorPane_.setText("");
	}

	/**
	 * Each call adds another listener to each item, so calling it again would make each action run
	 * twice.
	 */
	public void createActionListeners() {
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

	protected class SaveActionListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            JFileChooser chooser = null;
            
            // Falls back to the chooser's default directory when no path is set or the stored one
            // no longer exists.
            if(currentPath_ != null) {
            	File d = new File(currentPath_);
            	if(d.exists()) {
            		chooser = new SwingFileChooser(currentPath_);
            	}
            	else
            		chooser = new SwingFileChooser();
            }
            else
            	chooser = new SwingFileChooser();
            
            int option = chooser.showSaveDialog(fileMenu_);

            if (option == JFileChooser.APPROVE_OPTION) {
                FileOutputStream outHTML      = null;
            
            try{
            	
        		File f = new File(chooser.getSelectedFile().getAbsolutePath());
        		int returnValue = SwingFileChooser.APPROVE_OPTION;
        		
        		if(f.exists()) {
        			// The Yes answer is 0, the same value as APPROVE_OPTION, so only Yes goes on
        			// to write; No, Cancel or closing the prompt returns without saving or a
        			// message.
        			returnValue = JOptionPane.showConfirmDialog(chooser,
        								"Do you wish to overwrite file " + f.getName() + " ?");
        		}
        		
        		if(returnValue== SwingFileChooser.APPROVE_OPTION) {
        			outHTML = new FileOutputStream(f);
            		// Writes bytes in the platform default charset. The remembered directory is
            		// updated only after the write succeeds. Failures are shown in an error dialog.
            		try {
            			outHTML.write(contents_.getBytes());
            		} finally {
            			outHTML.close();
            		}

            		currentPath_ = chooser.getCurrentDirectory().toString();
            		previousPath_ = currentPath_; // update last used path
        		}
        		
            }catch(Throwable t) {
                // Any failure, including one from the write or close, is reported with the path
                // and the exception message, and the remembered directory stays unchanged.
                t.printStackTrace();
                JOptionPane.showMessageDialog(HTMLDisplayWidget.this,
                        new Object[] {"The report could not be saved.",
                                      chooser.getSelectedFile().getAbsolutePath(), String.valueOf(t.getMessage())},
                        "Save failed", JOptionPane.ERROR_MESSAGE);
            }

            
            }
            
                
        }
    }

	protected class OpenActionListener implements ActionListener {
    	public void actionPerformed(ActionEvent ae) {
            // Starts in the chooser's default directory, not in currentPath_.
            JFileChooser chooser = new SwingFileChooser();
            int option = chooser.showOpenDialog(fileMenu_);

            if (option == JFileChooser.APPROVE_OPTION) {

            	editorPane_.setText("");
            	
            	try{
            		// Goes through setContents so contents_ also holds the opened file's text,
            		// which Save then writes.
            		setContents(FileIOUtils.fileToString(chooser.getSelectedFile().getAbsolutePath()));
            		
            		setTitle(chooser.getSelectedFile().getName());
            	}
            	catch(Throwable t) {
                    // On failure contents_ keeps the earlier text while the pane shows this
                    // message.
                    editorPane_.setText("Failed to read file contents.");
                }
            }
        }
    }

	protected class PrintActionListener implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			PrintManager pm = new PrintManager();
			// Prints the pane's current document, not contents_.
			pm.printHTML((HTMLDocument)editorPane_.getDocument());
			
		}
	}

	protected class ExitActionListener implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			// Disposes only this frame; the application keeps running.
			dispose();
		}
	}
}
