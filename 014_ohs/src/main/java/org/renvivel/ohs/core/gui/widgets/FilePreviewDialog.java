/*
 * Presents a modal dialog with a file chooser on the left and a read-only text preview on the
 * right. Selecting a file fires a chooser property change that loads the file's whole text into
 * the preview. Approving or cancelling fires an action that records the outcome and the chooser's
 * selection, then hides the dialog. Because the dialog is modal, a caller's setVisible(true)
 * blocks until that hide. After it returns, getReturnValue, getSelectedFileHandle and getFileName
 * give the result, as main shows.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.apache.log4j.Logger;

public class FilePreviewDialog extends javax.swing.JDialog implements
		java.beans.PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	private static Logger stdlog_ = Logger.getLogger(FilePreviewDialog.class);

	protected SwingFileChooser chooser;

	/**
	 * JFileChooser.APPROVE_OPTION after approve, the literal 2 after cancel or window close.
	 */
	int returnValue_;

	protected javax.swing.JTextArea textArea;

	protected javax.swing.JLabel commentArea;

	protected javax.swing.JList fileList;

	/**
	 * Set whenever the chooser's selection changes to a non-null file, readable or not; cancelling
	 * does not clear it.
	 */
	protected String fileName = null;

	protected static final int LINES = 20;

	protected static final int COLUMNS = 40;

	/**
	 * Set only when the chooser fires an approve or cancel action, to whatever the chooser holds
	 * at that moment.
	 */
	protected File selectedFile = null;

	public FilePreviewDialog(Frame f, String title) {
		this(f, title, null, false);
	}

	public FilePreviewDialog(Frame f, String title, boolean wordWrap) {
		this(f, title, null, wordWrap);
	}

	public FilePreviewDialog(Frame f, String title, String dir) {
		this(f, title, dir, false);
	}

	public FilePreviewDialog(Frame f, String title, String dir, boolean wordWrap) {

		// The third argument makes the dialog modal, which is what makes setVisible(true) block.
		super(f, title, true);
		chooser = new SwingFileChooser(dir);
		chooser.addPropertyChangeListener(this);
		chooser.addActionListener(new OpenAction());
		textArea = new javax.swing.JTextArea(LINES, COLUMNS);
		textArea.setEditable(false);
		textArea.setLineWrap(wordWrap);
		textArea.setFont(new Font("Dialog", Font.BOLD, 10));
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BorderLayout());
		controlPanel.add(chooser, BorderLayout.CENTER);
		JPanel commentPanel = new JPanel();
		commentPanel.setLayout(new BorderLayout());
		commentArea = new javax.swing.JLabel("Select a file...", JLabel.LEFT);
		commentPanel.add(new javax.swing.JSeparator(), BorderLayout.NORTH);
		commentPanel.add(commentArea, BorderLayout.SOUTH);
		controlPanel.add(commentPanel, BorderLayout.SOUTH);
		JPanel textPanel = new JPanel();
		textPanel.setLayout(new BorderLayout());
		textPanel.add(new javax.swing.JScrollPane(textArea), BorderLayout.CENTER);
		textPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(
				javax.swing.BorderFactory.createEtchedBorder(), "Preview",
				TitledBorder.CENTER, TitledBorder.TOP));
		getContentPane().add(controlPanel, BorderLayout.CENTER);
		getContentPane().add(textPanel, BorderLayout.EAST);
		pack();

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				// Closing the window hides it and counts as cancel; selectedFile keeps whatever it
				// held, and the blocking show call returns.
				returnValue_ = 2;
				setVisible(false);
			}
		});

	}

	/**
	 * When the selected file changes, display a preview of its contents in
	 * the text area.
	 */
	public void propertyChange(java.beans.PropertyChangeEvent e) {
		String prop = e.getPropertyName();

		// This string is the value of JFileChooser.SELECTED_FILE_CHANGED_PROPERTY; other chooser
		// property changes are ignored.
		if (prop.equals("SelectedFileChangedProperty")) {
			File f = (File) e.getNewValue();
			if (f != null) {
				stdlog_.debug("File is " + f.getName());
				fileName = f.getName();
				if (f.canRead()) {
					chooser.setSelectedFile(f);
					previewFile(f);
				} else {
					// The preview keeps the text of the previously shown file.
					commentArea.setText("File is not readable.");
				}
			}
		}
	}

	/**
	 * Set the dialog to select folder only.
	 */
	public void setDirectorySelectionOnly() {
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	}

	/**
	 * Return the file name
	 * 
	 * @return
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Return the file object
	 * 
	 * @return
	 */
	public File getSelectedFileHandle() {
		return selectedFile;
	}

	public int getReturnValue() {
		return returnValue_;
	}

	public SwingFileChooser getFileChooser() {
		return chooser;
	}

	public String getValue() {
		return textArea.getText();
	}

	public void addChoosableFileFilter(FileFilter filter) {
		chooser.addChoosableFileFilter(filter);
	}

	public void setValue(String value) {
		textArea.setText(value);
		// Moves the caret to the start so a long file is shown from its first line.
		textArea.setCaretPosition(0);
		textArea.revalidate();
		textArea.repaint();
	}

	public void rescanCurrentDirectory() {
		chooser.rescanCurrentDirectory();
	}

	/**
	 * This method handles the file preview in the text area.
	 * 
	 * @param f
	 */
	protected void previewFile(File f) {
		// Reads the file in chunks of up to 64000 chars while the reader reports ready, joins them
		// and shows the result in one call; the text area is cleared first, so a read failure
		// leaves it empty with the message below.
		StringBuffer sb = new StringBuffer();
		char[] buff = new char[64000];
		textArea.setText("");

		try {
			BufferedReader br = new BufferedReader(new FileReader(f));

			while (br.ready()) {
				int nread = br.read(buff, 0, buff.length);
				if (nread > 0)
					sb.append(buff, 0, nread);
				else
					break;
			}
			setValue(sb.toString());
			br.close();
		} catch (Throwable t) {
			commentArea.setText("Failed to read file contents.");
		}

	}

	/**
	 * Handle a selection of a filename
	 * 
	 */
	public class OpenAction implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			// Read before the command check, so a cancel also stores the current selection.
			selectedFile = chooser.getSelectedFile();
			String command = evt.getActionCommand();

			if (command.equals(JFileChooser.APPROVE_SELECTION)) {
				returnValue_ = JFileChooser.APPROVE_OPTION;
			} else {
				returnValue_ = 2;
			}

			// Hiding the modal dialog returns control to the caller blocked in setVisible(true).
			setVisible(false);
		}
    }

    public void removeFileFilters() {
    	// Turns the accept-all filter on; filters added before stay in the list.
    	chooser.setAcceptAllFileFilterUsed(true);
    }

    public void setFileFilter(javax.swing.filechooser.FileFilter fileFilter) {
    	// Resetting first leaves the given filter as the only one besides the accept-all filter,
    	// if that is in use.
    	chooser.resetChoosableFileFilters();
    	chooser.addChoosableFileFilter(fileFilter);
    }

    public void clearSelection() {
    	// Fires a cancel action, so OpenAction runs, sets the return value to 2 and hides the
    	// dialog while the old selection is still in the chooser.
    	chooser.cancelSelection();
    	FileChooserUI ui = chooser.getUI();
    	if(ui instanceof BasicFileChooserUI)
    		((BasicFileChooserUI)ui).setFileName("");
    	// Any property change this causes carries null and is ignored by propertyChange.
    	chooser.setSelectedFile(null);
    }

	public static void main(String[] args) {
		String dir = null;
		if(args.length > 0)
			dir = args[0];

		JFrame f = new JFrame();
		f.setName("filePreview");
		
		FilePreviewDialog d = new FilePreviewDialog(f, "File Preview", dir);
		// Blocks until the dialog is hidden by OpenAction or by closing the window.
		d.setVisible(true);
		d.dispose();
		stdlog_.debug("Selected file is " + d.getFileName());
		System.exit(0);
	}

}
