package org.renvivel.ohs.core.gui.widgets;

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
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.PrintManager;
import org.renvivel.ohs.core.utilities.FileIOUtils;

/**
 * This class creates a JFrame containing a JEditorPane in HTML mode. To use it
 * use...
 * 
 * <pre>
 *      SimpleHTMLDisplayWidget shd_ = null;
 *      shd_ = new SimpleHTMLDisplayWidget(&quot;Available Projects&quot;, true, true, true);     
 *      shd_.setContents(&lt;Object to display&gt;);
 *      shd_.setVisible(true);
 * </pre>
 */
public class SimpleHTMLDisplayWidget extends JFrame
{
	private static final long serialVersionUID = 1L;

	/** org.apache.log4j.Logger */
	private static Logger stdlog_ = Logger.getLogger(SimpleHTMLDisplayWidget.class);

	/** JMenuBar */
	JMenuBar menuBar_;

	private JMenuItem saveReport_;
	private JMenuItem openReport_;
	private JMenuItem printReport_;
	private JEditorPane editorPane_;

	private JMenuItem exit_;

	/** The file menu */
	private final JMenu fileMenu_ = new JMenu("File");

	/** Remember the last directory visited */
	private static String previousPath_ = null;
	/**
	 * This is per window. The setters store it only when it names an existing directory.
	 */
	private String currentPath_ = null;

	/** The buffer containing the current contents */
	private String contents_;

	public SimpleHTMLDisplayWidget(String title, boolean saveOption, boolean openOption, boolean printOption)
	{
		initialize(saveOption, openOption, printOption, title);
	}

	public void setCurrentPath(String currentPath)
	{
		// A null argument makes the File constructor throw NullPointerException.
		File d = new File(currentPath);
		if (d.isDirectory())
		{
			currentPath_ = currentPath;
		} else
		{
			stdlog_.warn("Directory not found: " + currentPath);
		}
	}

	public void setCurrentPathAsLast()
	{
		// previousPath_ stays null until some window in this JVM has saved a file.
		if (previousPath_ != null)
		{
			File d = new File(previousPath_);
			if (d.isDirectory())
			{
				currentPath_ = previousPath_;
			} else
			{
				stdlog_.warn("Directory not found: " + previousPath_);
			}
		} else
		{
			stdlog_.warn("previous path not set");
		}
	}

	/**
	 * Initialize the appropriate components depending on whether the save, open or print option is set.
	 * 
	 * @param saveOption
	 * @param openOption
	 * @param printOption
	 * @param title
	 */
	private void initialize(boolean saveOption, boolean openOption, boolean printOption, String title)
	{

		setTitle(title);
		// The frame starts hidden, and callers show it after setContents.
		setVisible(false);

		menuBar_ = new JMenuBar();

		setJMenuBar(menuBar_);
		fileMenu_.setMnemonic(KeyEvent.VK_F);

		menuBar_.add(fileMenu_);

		saveReport_ = new JMenuItem("Save", KeyEvent.VK_S);
		openReport_ = new JMenuItem("Open", KeyEvent.VK_E);
		printReport_ = new JMenuItem("Print", KeyEvent.VK_P);
		exit_ = new JMenuItem("Close", 'w');
		// Ctrl+W closes the window through ExitActionListener.
		exit_.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK, false));

		if (saveOption)
		{
			this.fileMenu_.add(saveReport_);
		}

		if (openOption)
		{
			this.fileMenu_.add(openReport_);
		}

		if (printOption)
		{
			this.fileMenu_.add(printReport_);
		}

		this.fileMenu_.add(exit_);

		try
		{
			initializeEditorPane();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		getContentPane().add(new JScrollPane(editorPane_));
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The window takes half the screen in each direction. For example, a 1920x1080 screen
		// gives a 960x540 window.
		setSize((screenSize.width * 1) / 2, (screenSize.height * 1) / 2);

		createActionListeners();
	}

	private void initializeEditorPane() throws IOException
	{

		editorPane_ = new JEditorPane();

		// This must run before getDocument is called, so that the document is an HTMLDocument. The
		// cast when printing relies on this.
		editorPane_.setContentType("text/html");
		// Without this, the HTML kit can throw an exception on a page that declares its own
		// charset in a meta tag. With it, strings passed to setText load whatever charset they
		// declare.
		editorPane_.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);

		// Makes the pane render with the component's own font and foreground colour instead of the
		// HTML defaults.
		editorPane_.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);

		editorPane_.setEditable(false);

		// Set centre alignment
		StyledDocument doc = (StyledDocument) editorPane_.getDocument();
		SimpleAttributeSet center = new SimpleAttributeSet();
		StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
		// At this point the document is empty, so this only centres the initial empty paragraph.
		doc.setParagraphAttributes(0, doc.getLength(), center, false);

	}

	/**
	 * Set the contents of the editor pane to the specified string.
	 * 
	 * @param contents
	 */
	public void setContents(String contents)
	{
		contents_ = contents;
		editorPane_.setText(contents_);
		editorPane_.repaint();

	        // Reset caret position to start.
	        editorPane_.setCaretPosition(0);
	}

	public void clearContents()
	{
		// Only the pane is cleared and contents_ keeps its old value, so Save still writes the
		// previous contents.
		editorPane_.setText("");

	}

	public void createActionListeners()
	{
		saveReport_.addActionListener(new SaveActionListener());
		openReport_.addActionListener(new OpenActionListener());
		printReport_.addActionListener(new PrintActionListener());
		exit_.addActionListener(new ExitActionListener());
	}

	public void setSaveMenuText(String s)
	{
		saveReport_.setText(s);
	}

	public void setOpenMenuText(String s)
	{
		openReport_.setText(s);
	}

	// ------------------------------------------------------------------------
	//
	// Inner class definitions
	//
	// ------------------------------------------------------------------------

	/**
	 * Save the current contents to a file chosen by the user.
	 */
	protected class SaveActionListener implements ActionListener
	{

		/**
		 * action performed
		 * 
		 * @param ae
		 *            ActionEvent
		 */
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			JFileChooser chooser = null;

			// If currentPath_ is set but no longer exists, chooser stays null here and falls back
			// to the default directory below.
			if (currentPath_ != null)
			{
				File d = new File(currentPath_);

				if (d.exists())
					chooser = new SwingFileChooser(currentPath_);
			} else
			{
				chooser = new SwingFileChooser();
			}

			// Fall back to the default directory if the remembered one is gone
			if (chooser == null)
				chooser = new SwingFileChooser();

			int option = chooser.showSaveDialog(fileMenu_);
			if (option == JFileChooser.APPROVE_OPTION)
			{

				try
				{
					File f = new File(chooser.getSelectedFile().getAbsolutePath());
					// Starts as YES, so a new file is written without asking. If the file exists,
					// only an explicit Yes writes it; No or Cancel skips the save.
					int returnValue = JOptionPane.YES_OPTION;
					if (f.exists())
					{
						returnValue = JOptionPane.showConfirmDialog(chooser, "Do you wish to overwrite file " + f.getName() + " ?");

					}
					if (returnValue == JOptionPane.YES_OPTION)
					{
						FileOutputStream outHTML = new FileOutputStream(f);
						try
						{
							// File has been opened OK - so transfer the contents.
							outHTML.write(contents_.getBytes());
						} finally
						{
							outHTML.close();
						}

						// The directory is remembered only after the write succeeds. previousPath_
						// is static, so every window of this class shares it through
						// setCurrentPathAsLast.
						currentPath_ = chooser.getCurrentDirectory().toString();
						previousPath_ = currentPath_;

					}
				} catch (Throwable t)
				{
					t.printStackTrace();
					JOptionPane.showMessageDialog(SimpleHTMLDisplayWidget.this, "Failed to save file.", "Save", JOptionPane.ERROR_MESSAGE);
				}

			}

		}

	}

	/**
	 * Load a file chosen by the user into the editor pane.
	 */
	protected class OpenActionListener implements ActionListener
	{

		/**
		 * action performed
		 * 
		 * @param ae
		 *            ActionEvent
		 */
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			JFileChooser chooser = new SwingFileChooser();
			int option = chooser.showOpenDialog(fileMenu_);
			if (option == JFileChooser.APPROVE_OPTION)
			{
				// If reading fails, the pane shows an error message, but contents_ and the title
				// keep their previous values.
				editorPane_.setText("");

				try
				{
					// setContents updates both contents_ and the pane, so a later Save writes the
					// loaded text.
					setContents(FileIOUtils.fileToString(chooser.getSelectedFile().getAbsolutePath()));
					setTitle(chooser.getSelectedFile().getName());

				} catch (Throwable t)
				{
					editorPane_.setText("Failed to read file contents.");
				}

			}
		}

	}

	/**
	 * Print the displayed HTML document.
	 */
	protected class PrintActionListener implements ActionListener
	{

		/**
		 * action performed
		 * 
		 * @param ae
		 *            ActionEvent
		 */
		@Override
		public void actionPerformed(ActionEvent ae)
		{

			PrintManager pm = new PrintManager();
			HTMLDocument doc = (HTMLDocument) editorPane_.getDocument();
			pm.printHTML(doc);
		}

	}

	/**
	 * Close the window.
	 */
	protected class ExitActionListener implements ActionListener
	{

		/**
		 * action performed
		 * 
		 * @param ae
		 *            ActionEvent
		 */
		@Override
		public void actionPerformed(ActionEvent ae)
		{

			// This disposes only this frame. The application keeps running.
			dispose();
		}

	}

}
