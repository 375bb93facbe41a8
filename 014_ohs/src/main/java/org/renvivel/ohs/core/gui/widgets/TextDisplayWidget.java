/*
 * Shows text in a scrollable text area, monospaced unless a font is given, inside a frame whose
 * File menu offers Save, Open, Print and Close, the first three each optional. Constructors store
 * any font before calling initialize, which sets the font, builds the menu and wires the
 * listeners. Saving goes through SaveActionListener, which starts the chooser in this instance's
 * current directory and records the directory saved to, both per instance and in a static field
 * shared by every instance, so setCurrentPathAsLast can reuse it later.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.FileIOUtils;

/**
 * A basic, light weight frame for displaying text, that can be
 * saved to file if required.
 */
public class TextDisplayWidget extends JFrame {
	private static final long serialVersionUID = 1L;

	private static Logger stdlog_ = Logger.getLogger(TextDisplayWidget.class);
	
  protected JMenuItem saveReport_ ;
  private JMenuItem openReport_ ;
  private JMenuItem printReport_;
  /**
   * Created with 20 rows and 80 columns, which sets the size pack gives the frame before any text
   * is added.
   */
  protected JTextArea textArea_ = new JTextArea(20,80);
  private JMenuItem exit_ ;
  protected final JMenu fileMenu = new JMenu("File");  
  private Font font;
  
  public TextDisplayWidget(String title) {
      initialize(true, true, true);
      setTitle(title);
      setLocationRelativeTo(null);
  }
  
  public TextDisplayWidget(String title, boolean saveOption, boolean openOption, boolean printOption) {
      initialize(saveOption, openOption, printOption);
      setTitle(title);
      setLocationRelativeTo(null);
  }
  
  public TextDisplayWidget() {
      initialize(true, true, true);
      setLocationRelativeTo(null);
  }
  
  /**
   * The font must be stored before initialize runs, since initialize reads it only once; a null
   * font falls back to Monospaced.
   */
  public TextDisplayWidget(String title, boolean saveOption, boolean openOption, boolean printOption, Font font) {
      this.font =font;
      initialize(saveOption, openOption, printOption);
      setTitle(title);
      setLocationRelativeTo(null);
  }    
  
  public TextDisplayWidget(Window parent, String title, boolean saveOption, boolean openOption, boolean printOption, Font font) {
      this.font =font;
      initialize(saveOption, openOption, printOption);
      setTitle(title);
      setLocationRelativeTo(parent);
  }  
  /**
   * Static, so a directory saved to from one window becomes a starting point any other window can
   * pick up through setCurrentPathAsLast.
   */
  private static String previousPath_ = null;
  
  private  String currentPath_ = null;

  /** Set the current filesystem path to the parameter*/
  public void setCurrentPath(String currentPath) {
    
    File d = new File(currentPath);
    
    // Only an existing directory is accepted; a file or missing path leaves the current path
    // unchanged and logs a warning.
    if (d.isDirectory()) {
      currentPath_ = currentPath;
    } else {
      stdlog_.warn("Directory not found: " + currentPath);
    }
  }
  
  /** Set the current filesystem path to the last path referenced*/
  public void setCurrentPathAsLast() {
    
    if (previousPath_ != null) {
      File d = new File(previousPath_);
      if (d.isDirectory()) {
        currentPath_ = previousPath_;  
      }
      else {
        stdlog_.warn("Directory not found: " + previousPath_);
      }
    }
    else {
      stdlog_.warn("previous path not set");
    }
  }
  
  
  public void setWordWrappping(boolean enabled) {
		textArea_.setWrapStyleWord(enabled);
		textArea_.setLineWrap(enabled);
	}

  private void initialize(boolean saveOption, boolean openOption, boolean printOption) {

      
      if (font != null) {
		textArea_.setFont(font);
	}
	else {
		// Keeps the text area's default point size while switching the family to Monospaced.
		textArea_.setFont(new Font("Monospaced", Font.PLAIN, textArea_.getFont().getSize()));
	}    
	JMenuBar mb = new JMenuBar();
	
	setVisible(false);	// initially invisible

	setJMenuBar(mb);
	fileMenu.setMnemonic('F');
	mb.add(fileMenu);
	
	saveReport_ = new JMenuItem("Save", KeyEvent.VK_S);
	openReport_ = new JMenuItem ("Open", KeyEvent.VK_E);
	printReport_ = new JMenuItem ("Print", KeyEvent.VK_P);
	exit_ = new JMenuItem ("Close", KeyEvent.VK_W);	
	
	exit_.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK, false)); 
	
	saveReport_.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false)); 
	openReport_.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK, false)); 
	printReport_.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK, false));
	
	if (saveOption) {
	  fileMenu.add(saveReport_);
	}
	if (openOption) {
	  fileMenu.add(openReport_);
	}
  if (printOption) {
    fileMenu.add(printReport_);
  }
  // Close is added whatever the options are.
  fileMenu.add(exit_);

	getContentPane().add( new JScrollPane( textArea_, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED ));    
	pack();

	createSaveActionListener();
	openReport_.addActionListener(new ActionListener(){
	  public void actionPerformed(ActionEvent ae) {
      JFileChooser chooser = new SwingFileChooser();
      int option = chooser.showOpenDialog(fileMenu);        
      if (option == JFileChooser.APPROVE_OPTION) {
        // Make the text area empty
        textArea_.setText("");
        try {
          // Any Throwable while reading replaces the text with a fixed message and leaves the
          // frame title unchanged.
          textArea_.setText(FileIOUtils.fileToString(chooser.getSelectedFile().getAbsolutePath()));
          setTitle(chooser.getSelectedFile().getName());
        }
        catch (Throwable t) {
          textArea_.setText("Failed to read file contents.");
        }          
       }            
	    }
	});
	
	printReport_.addActionListener(
	    new ActionListener()
	    {
	      public void actionPerformed(ActionEvent ae) {
	        // The top-level ancestor of the text area is this frame; it and the current text are
	        // passed to Print.print.
	        JFrame frame = (JFrame) textArea_.getTopLevelAncestor();
	        Print.print(frame, textArea_.getText());
	      }
	    });
	
	exit_.addActionListener(new ActionListener(){
	    public void actionPerformed(ActionEvent ae) {
	      // Close disposes this frame only.
	      dispose();
        }
	    });
	

	}
  
  /**
   * Appends to any existing text rather than replacing it; callers wanting a replacement call
   * clearTextArea first. The caret goes back to 0 so the view shows the top, and pack resizes the
   * frame to the new content.
   */
  public void setTextArea(String info) {
    textArea_.append (info);
    textArea_.repaint();
    textArea_.setCaretPosition(0);
    pack();
  }
  
  public void clearTextArea() {
    textArea_.setText ("");
  }

  /**
   * Each call adds another SaveActionListener, so one click then runs one save dialog per call
   * made.
   */
  public void createSaveActionListener() {
    saveReport_.addActionListener(new SaveActionListener());
  }
  /**
   * Sets the save menu text
   * @param s the text string to display
   */
  public void setSaveMenuText(String s) {
    saveReport_.setText(s);
  }
  
  /**
     * Sets the open menu text
     * @param s the text string to display
     */
    public void setOpenMenuText(String s) {
      openReport_.setText(s);
    }

    /**
   * Action listener for writing a new file.
   */
  
    protected class SaveActionListener implements ActionListener {
      public void actionPerformed(ActionEvent ae) {
        int option;
        JFileChooser chooser = null;        
        // The chooser opens in currentPath_ only if that path still exists; otherwise it starts in
        // the chooser's default directory.
        if (currentPath_ != null) {
          File d = new File(currentPath_);
          if (d.exists()) {
            chooser = new SwingFileChooser(currentPath_);
          }
          else {
            chooser = new SwingFileChooser();
          }
        }
        else {
          chooser = new SwingFileChooser();
        }        
        option = chooser.showSaveDialog(fileMenu);
        if (option == JFileChooser.APPROVE_OPTION) {
          try {
            File f = new File(chooser.getSelectedFile().getAbsolutePath());
            // Starts as YES so a new file is written without asking; for an existing file,
            // choosing No or Cancel or closing the prompt skips the write.
            int returnValue = JOptionPane.YES_OPTION;
            if (f.exists()) {
              returnValue = JOptionPane.showConfirmDialog(chooser, "Do you wish to overwrite file " + f.getName() + " ?");
            }            
            if (returnValue == JOptionPane.YES_OPTION) {
              FileIOUtils.stringToFile(textArea_.getText(), 
                  chooser.getSelectedFile().getAbsolutePath());
              // Both paths are updated only after the write succeeds, so a failed save keeps the
              // earlier directory.
              currentPath_ = chooser.getCurrentDirectory().toString();
              previousPath_ = currentPath_;
            }
          }
          catch (Throwable t) {
            // The displayed text is kept so the save can be retried.
            stdlog_.error("Failed to write file contents.", t);
            JOptionPane.showMessageDialog(TextDisplayWidget.this, "Failed to write file contents.",
                "Save", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    }
}
