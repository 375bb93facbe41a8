/*
 * Modal dialog that pairs a SwingFileChooser with a read-only preview text area. When the chooser
 * reports a new selected file through a property change, a readable file is loaded whole into the
 * preview; otherwise a message goes to the label under the chooser. An approve or cancel action
 * from the chooser, handled by OpenAction, records the chosen file and OK_OPTION or CANCEL_OPTION,
 * then hides the dialog; closing the window counts as cancel. Callers show the dialog, which
 * blocks until it is hidden, then read getReturnValue, getSelectedFileHandle and getFileName.
 */
package org.renvivel.ohs.gui.widgets;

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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.apache.log4j.Category;

public class FilePreviewDialog extends JDialog implements PropertyChangeListener {

    private static Category stdlog_;

    protected static final int LINES = 20;
    protected static final int COLUMNS = 40;

    protected SwingFileChooser chooser;
    /**
     * Starts as CANCEL_OPTION; set by OpenAction: OK_OPTION on approve and CANCEL_OPTION otherwise.
     */
    int returnValue_;
    protected JTextArea textArea;
    protected JLabel commentArea;
    protected JList fileList;
    /**
     * Set on every non-null selection change, not on approve, so it names the last file selected,
     * which may differ from selectedFile.
     */
    protected String fileName;
    protected File selectedFile;
    private boolean wordWrap;
    private String data_;
     
    static {
        stdlog_ = Category.getInstance(FilePreviewDialog.class);
    }
    /**
     * Only the property named "SelectedFileChangedProperty" is acted on; a null new value, as
     * after clearSelection, returns before fileName changes.
     */
    public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("SelectedFileChangedProperty")) {
                File file = (File)evt.getNewValue();
                if (file == null)
                    return;
                stdlog_.debug((new StringBuffer()).append("File is ").append(file.getName()).toString());
                fileName = file.getName();
                if (file.canRead()) {
                    chooser.setSelectedFile(file);
                    // The comment label is not reset here, so an earlier "not readable" or "Failed
                    // to read" message remains after a later successful preview.
                    previewFile(file);
                } else {
                    commentArea.setText("File is not readable.");
                }
            }
     }
    public void setDirectorySelectionOnly() {
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }

    public String getFileName() {
        return fileName;
    }

    public File getSelectedFileHandle() {
        return selectedFile;
    }

    public int getReturnValue() {
    	return returnValue_;
    }

    public SwingFileChooser getFileChooser() {
       	return chooser;
    }

    /**
     * Returns whatever the preview holds: the last previewed file's contents, text passed to
     * setValue, or an empty string after a failed read.
     */
    public String getValue() {
        return textArea.getText();
    }
    public void addChoosableFileFilter(FileFilter flt) {
        chooser.addChoosableFileFilter(flt);
    }

    public void setValue(String _data) {
        textArea.setText(_data);
        // Moving the caret to 0 makes the scroll pane show the start of the text rather than its
        // end.
        textArea.setCaretPosition(0);
        textArea.revalidate();
        textArea.repaint();
    }

    /**
     * Rescan the current directory to refresh the view of it
     */
    public void rescanCurrentDirectory() {
        chooser.rescanCurrentDirectory();
    }

    /**
     * Reads up to 64000 characters per call and keeps going while the reader reports ready and a
     * read returns data. The area is cleared first, so any Throwable, such as a missing file,
     * leaves it empty with only the label message.
     */
    protected void previewFile(File file) {
        StringBuffer contents = new StringBuffer();
        char buffer[] = new char[64000];
        textArea.setText("");
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            do {
                if (!reader.ready())
                    break;
                int i = reader.read(buffer, 0, buffer.length);
                if (i > 0)
                    contents.append(buffer, 0, i);
                else
                    break;
            } while (true);
            setValue(contents.toString());
            reader.close();
        }
        catch (Throwable throwable) {
            commentArea.setText("Failed to read file contents.");
        }
    }
    /**
     * Makes just one call, setAcceptAllFileFilterUsed(true); no filter is removed here.
     */
    public void removeFileFilters() {
        chooser.setAcceptAllFileFilterUsed(true);
    }

    public void setFileFilter(FileFilter flt) {
        chooser.setFileFilter(flt);
    }

    public void clearSelection() {
        // On a JFileChooser, cancelSelection fires a CANCEL_SELECTION action, so OpenAction sets
        // CANCEL_OPTION and hides this dialog as part of clearing.
        chooser.cancelSelection();
    // Clear text value as well
        FileChooserUI ui = chooser.getUI();
        // The typed-name field is cleared only when the look and feel's UI is a BasicFileChooserUI
        // or subclass.
        if (ui instanceof BasicFileChooserUI)
        ((BasicFileChooserUI)ui).setFileName("");
        chooser.setSelectedFile(null);
    }

    /**
     * Demo entry point: an optional first argument is the start path; show blocks because the
     * dialog is modal, and the chosen name is logged before exit.
     */
    public static void main(String args[]) {
        String path = null;
        if (args.length > 0)
           path = args[0];
        JFrame frame = new JFrame();
        FilePreviewDialog chooser = new FilePreviewDialog(frame, "File Preview", path);
        chooser.show();
        chooser.dispose();
        stdlog_.debug((new StringBuffer()).append("Selected file is ").append(chooser.getFileName()).toString());
        System.exit(0);
    }
    private final void initFields () {
        fileName = null;
        selectedFile = null;
        returnValue_ = JOptionPane.CANCEL_OPTION;
        wordWrap = false;
        data_ = null;
    }

    public FilePreviewDialog(Frame aFrame, String title) {
        this(aFrame, title, null,false);
    }
    public FilePreviewDialog(Frame aFrame, String title, boolean wordwrap) {
        this(aFrame, title, null, wordwrap);
    }
    public FilePreviewDialog(Frame aFrame, String title, String path) {
        this(aFrame, title, path, false);
    }
    public FilePreviewDialog(Frame aFrame, String title, String path, boolean wordwrap) {
        // The true argument makes the dialog modal, which is what lets show or setVisible(true)
        // block until OpenAction or the close handler hides it.
        super(aFrame, title,true);

        initFields();

        chooser = new SwingFileChooser(path);
        // Registering this dialog as listener is what drives propertyChange and so the preview on
        // each selection.
        chooser.addPropertyChangeListener(this);
        chooser.addActionListener(new OpenAction());
        textArea = new JTextArea(LINES,COLUMNS);
        textArea.setEditable(false);
        textArea.setLineWrap(wordwrap);
        textArea.setFont(new Font("Dialog", Font.BOLD, 10));

        JPanel chooserPanel = new JPanel();
        chooserPanel.setLayout(new BorderLayout());
        chooserPanel.add(chooser, BorderLayout.CENTER);

        JPanel messagePanel = new JPanel();
        messagePanel.setLayout(new BorderLayout());
        commentArea = new JLabel("Select a file...", SwingConstants.LEFT);
        messagePanel.add(new JSeparator(), BorderLayout.NORTH);
        messagePanel.add(commentArea, BorderLayout.SOUTH);
        chooserPanel.add(messagePanel, BorderLayout.SOUTH);

        JPanel previewPanel = new JPanel();
        previewPanel.setLayout(new BorderLayout());
        previewPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);
        previewPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Preview", TitledBorder.CENTER, TitledBorder.TOP));
        getContentPane().add(chooserPanel, BorderLayout.CENTER);
        // The preview sits to the right of the chooser; pack then sizes the dialog from the 20 by
        // 40 text area and the chooser.
        getContentPane().add(previewPanel, BorderLayout.EAST);
        pack();

        // Closing the window hides the dialog and counts as cancel; selectedFile keeps its
        // current value.
        this.addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent e) {
               returnValue_ = JOptionPane.CANCEL_OPTION;
               setVisible(false);
            }
        });
    }

    /**
     * Runs for both approve and cancel. selectedFile is read in either case, so after a cancel it
     * may still be non-null, and callers should test getReturnValue first.
     */
    public class OpenAction implements ActionListener {

        public void actionPerformed(ActionEvent evt) {
            selectedFile = chooser.getSelectedFile();
            if (evt.getActionCommand().equals(JFileChooser.APPROVE_SELECTION)) {
                returnValue_ = JOptionPane.OK_OPTION;
            } else  returnValue_ = JOptionPane.CANCEL_OPTION;
    	    setVisible(false);
        }
    }
}
