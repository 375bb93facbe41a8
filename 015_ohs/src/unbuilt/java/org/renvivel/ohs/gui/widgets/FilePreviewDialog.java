package org.renvivel.ohs.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * Class FilePreviewDialog
 */
public class FilePreviewDialog extends JDialog
{
    /**
     * File chooser handle
     */
    protected SwingFileChooser chooser;

    /**
     * Return value for preview dialog. Operation selected by user
     */
    int returnValue_;

    /**
     * Text area to show file preview
     */
    protected JTextArea textArea;

    /**
     * Comment area to show up messages such as unreadable file warnings,...
     */
    protected JLabel commentArea;

    /**
     * Handle of JList which contains the files names
     */
    protected JList fileList;

    /**
     * Current file to preview
     */
    protected File selectedFile;

    /**
    * Current definition file name
    */
    protected String fileName;

    /**
     * Maximum number of lines to show at once in the text preview area
     */
    protected static final int LINES = 20;

    /**
     * Maximum number of columns to show at once in the text preview area
     */
    protected static final int COLUMNS = 40;

    /**
     * Handler of Approve and Cancel selection
     */
    public class OpenAction implements ActionListener
    {
        /**
         * Perform the corresponding action
         * @param evt Apply/Cancel selection event
         */
        public void actionPerformed(ActionEvent evt)
        {
            // The selection is captured for both approve and cancel, so getSelectedFileHandle can
            // be non-null after a cancel.
            selectedFile = chooser.getSelectedFile();

            if (evt.getActionCommand().equals(
                        JFileChooser.APPROVE_SELECTION))
            {
                // Mixes JFileChooser and JOptionPane constants; callers compare against exactly
                // these two values.
                returnValue_ = JFileChooser.APPROVE_OPTION;
            }
            else
            {
                returnValue_ = JOptionPane.CANCEL_OPTION;
            }

            // Hiding the modal dialog returns control to the caller of show/setVisible.
            setVisible(false);
        }
    }

    /**
     * Selection listener for Selecting a file
     */
    protected class SelectionListener implements ListSelectionListener
    {
        /**
         * Observe item selections
         * @param evt List selection event
         */
        public void valueChanged(ListSelectionEvent evt)
        {
            // Ignores intermediate events while the selection is still being dragged.
            if (evt.getValueIsAdjusting() == false)
            {
                System.out.println("@@@@@@@@@@@@ Selection Event " + evt);

                // Get file selection
                File file = (File) ((JList) evt.getSource()).getSelectedValue();

                if (file != null)
                {
                    System.out.println("File is " + file.getName());
                    // fileName is updated even when the file is unreadable and no preview is made.
                    fileName = file.getName();

                    // Ensure file is readable
                    if (file.canRead())
                    {
                        // set selected file
                        chooser.setSelectedFile(file);

                        // make preview
                        previewFile(file);
                    }
                    else
                    {
                        commentArea.setText("File is not readable.");
                    }
                }

                // Printed on every settled event, including when a file was found.
                System.out.println("File is null");
            }
        }
    }

    /**
     * Flag indicating whether or not word wrapping should be used
     */
    private boolean wordWrap = false;

    /**
     * Initial data
     */
    private String data_;

    /**
     * Constructor
     * @param owner         The owner of the modal dialog
     * @param caption       The caption for the file chooser dialog window
     */
    public FilePreviewDialog(Frame owner, String caption)
    {
        // A null directory is passed to SwingFileChooser, which decides the starting folder.
        this(owner, caption, (String) null, false);
    }

    /**
     * Constructor
     * @param owner          The owner of the modal dialog
     * @param caption        The caption for the file chooser dialog window
     * @param lineWrap       If TRUE the text should be word wrapped
     *                       (in the preview window)
     */
    public FilePreviewDialog(Frame owner, String caption, boolean lineWrap)
    {
        this(owner, caption, (String) null, lineWrap);
    }

    /**
     * Constructor
     * @param owner          The owner of the modal dialog
     * @param caption        The caption for the file chooser dialog window
     * @param currentDir     The dir to set as current
     */
    public FilePreviewDialog(Frame owner, String caption, String currentDir)
    {
        this(owner, caption, currentDir, false);
    }

    /**
     * Constructor
     * @param owner          The owner of the modal dialog
     * @param caption        The caption for the file chooser dialog window
     * @param currentDir     The dir to set as current
     * @param wordWrap       If TRUE the text should be word wrapped
     *                       (in the preview window)
     */
    public FilePreviewDialog(Frame owner, String caption, String currentDir,
                             boolean wordWrap)
    {
        // Modal: setVisible(true) blocks the caller until OpenAction hides the dialog.
        super(owner, caption, true);
        chooser = new SwingFileChooser(currentDir);
        fileList = chooser.getList();
        // The listener is attached to the chooser's internal list so a preview follows each click,
        // before approve is pressed.
        fileList.addListSelectionListener(new SelectionListener());

        chooser.addActionListener(new OpenAction());

        textArea = new JTextArea(LINES, COLUMNS);
        textArea.setEditable(false);
        textArea.setLineWrap(wordWrap);
        // Style 1 is Font.BOLD.
        textArea.setFont(new java.awt.Font("Dialog", 1, 10));

        // create panel for file chooser with message area for warnings and error messages
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(chooser, BorderLayout.CENTER);

        // add message area
        JPanel msgPanel = new JPanel();
        msgPanel.setLayout(new BorderLayout());
        commentArea = new JLabel("Select a file...", JLabel.LEFT);
        msgPanel.add(new JSeparator(), BorderLayout.NORTH);
        msgPanel.add(commentArea, BorderLayout.SOUTH);
        panel.add(msgPanel, BorderLayout.SOUTH);

        // create panel for the preview area
        JPanel tempPanel = new JPanel();
        tempPanel.setLayout(new BorderLayout());
        JScrollPane sp = new JScrollPane(textArea);
        tempPanel.add(sp, BorderLayout.CENTER);

        // add border and caption to the preview panel
        tempPanel.setBorder(BorderFactory.createTitledBorder(
                                    BorderFactory.createEtchedBorder(),
                                    "Preview", TitledBorder.CENTER,
                                    TitledBorder.TOP));

        getContentPane().add(panel, BorderLayout.CENTER);
        // The preview panel sits to the right of the chooser.
        getContentPane().add(tempPanel, BorderLayout.EAST);
        // Packing sizes the dialog from the 20x40 preview area and the chooser.
        pack();

        // handle window events
        addWindowListener(new FilePreviewDialogClosure(this));
    }

    /**
     * Set file selection mode to directory selection only
     */
    public void setDirectorySelectionOnly()
    {
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }

    /**
     * Get selected file name (without path)
     * @return Current file name (without path)
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
    * Set the selected definition file
    * @param fileName Name of file to select
    */
    public void setFilename(final String fileName)
    {
        System.out.println("@@@@@@@@@@ Filename = " + fileName);
        chooser.setFilename(fileName);
    }

    /**
     * Get selected file handle
     * @return Selected file handle
     */
    public File getSelectedFileHandle()
    {
        return selectedFile;
    }

    /**
     * Completion code of dialog.
     * @return  JOptionPane.CANCEL_OPTION or JFileChooser.APPROVE_OPTION
     */
    public int getReturnValue()
    {
        return returnValue_;
    }

    /**
     * Returns the file chooser
     * @return SwingFileChooser handle
     */
    public SwingFileChooser getFileChooser()
    {
        return chooser;
    }

    /**
     * Get preview contents
     * @return Preview contents
     */
    public String getValue()
    {
        return textArea.getText();
    }

    /**
     * Add a file filter
     * @param ff File name filter
     */
    public void addChoosableFileFilter(FileFilter ff)
    {
        chooser.addChoosableFileFilter(ff);
    }

    /**
     * Set preview contents
     * @param text Preview contents
     */
    public void setValue(String text)
    {
        textArea.setText(text);
        // Scrolls the preview back to the top after replacing the text.
        textArea.setCaretPosition(0);
        textArea.revalidate();
        textArea.repaint();
    }

    /**
     * Rescan the current directory
     */
    public void rescanCurrentDirectory()
    {
        System.out.println("@@@@@@@@@@@@@@@@@@ Rescan current directory");
        chooser.rescanCurrentDirectory();
    }

    /**
     * Perform the preview
     * @param file File to view
     */
    protected void previewFile(File file)
    {
        StringBuffer dataSB       = new StringBuffer();
        BufferedReader fileReader = null;
        // Reads in 64000-character chunks; the whole file is still loaded, not just the first
        // chunk.
        char[] inText             = new char[64000];
        int inLen                 = 0;
        // Clears the previous preview before reading, so a failed read leaves the area empty.
        textArea.setText("");

        try
        {
            // Create input stream
            fileReader = new BufferedReader(new FileReader(file));

            // loop for all records in the file
            while (fileReader.ready())
            {
                inLen = fileReader.read(inText, 0, inText.length);

                // read returns -1 at end of file.
                if (inLen <= 0)
                {
                    // last read was not within the file boundaries
                    break;
                }

                // attach to output data
                dataSB.append(inText, 0, inLen);
            }

            setValue(dataSB.toString());
            fileReader.close();
            fileReader = null;
        }
        catch (Throwable exc)
        {
            // On any failure the reader is not closed.
            commentArea.setText("Failed to read file contents.");
        }
    }

    /**
     * Remove all the file filters from the list of possible filters.
     */
    public void removeFileFilters()
    {
        chooser.removeFileFilters();
    }

    /**
     * Sets the file filter. The file filter is used to filter out files
     * from the visual presentation.
     * @param filter The new file filter
     */
    public void setFileFilter(FileFilter filter)
    {
        chooser.setFileFilter(filter);
    }

    /**
     * Set empty selection. Use this method to clear the selection before
     * the dialog is shown.
     */
    public void clearSelection()
    {
        chooser.clearSelection();

        // The file-name text field is only cleared for Basic look-and-feel UIs.
        FileChooserUI ui = chooser.getUI();

        if (ui instanceof BasicFileChooserUI)
        {
            ((BasicFileChooserUI) ui).setFileName("");
        }

        // Clears the chooser's selected file after the list selection and name field.
        chooser.setSelectedFile(null);
    }


    /**
     * Main method for testing
     * @param args Run arguments
     */
    public static void main(String[] args)
    {
        String curDir = null;

        if (args.length > 0)
        {
            curDir = args[0];
        }

        JFrame parent = new JFrame();
        FilePreviewDialog fileDialog = new FilePreviewDialog(parent,
                                                             "File Preview",
                                                             curDir);
        // Blocks here until the modal dialog is hidden.
        fileDialog.show();
        fileDialog.dispose();

        System.out.println("Selected file is " + fileDialog.getFileName());
        System.exit(0);
    }
}
