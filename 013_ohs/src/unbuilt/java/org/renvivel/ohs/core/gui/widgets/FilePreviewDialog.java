/*
 * A modal dialog that puts a SwingFileChooser beside a read-only text preview. When the chooser
 * reports a new selected file, propertyChange reads that file into the preview, or notes in the
 * bottom label that it is unreadable. The chooser's approve and cancel actions go to OpenAction,
 * which stores the chosen file and a return value and hides the dialog, so the blocking show
 * returns. Callers then read getReturnValue, getSelectedFileHandle, getFileName or getValue and
 * dispose the dialog themselves.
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.apache.log4j.Logger;

public class FilePreviewDialog extends JDialog implements PropertyChangeListener {

    private static Logger stdlog_ =
        Logger.getLogger(FilePreviewDialog.class);

    /**
     * Shared by the constructor, propertyChange, OpenAction and the filter and selection methods.
     */
    protected SwingFileChooser chooser;
    /**
     * Holds JFileChooser.APPROVE_OPTION or JOptionPane.CANCEL_OPTION once an action or window
     * close has happened; before that it is 0, the same value as APPROVE_OPTION.
     */
    int returnValue_;
    protected JTextArea textArea;
    protected JLabel commentArea;
    protected JList fileList;
    /**
     * Set on every non-null selection change, even for unreadable files, so it can differ from
     * selectedFile.
     */
    protected String fileName = null;

    protected static final int LINES = 20;
    protected static final int COLUMNS = 40;
    /**
     * Set only when the chooser fires an action, on approve and on cancel alike.
     */
    protected File selectedFile = null;
    private boolean wordWrap=false;
	private String data_=null;

    public FilePreviewDialog(Frame f, String title) {
        this(f, title, (String)null, false);
    }

    public FilePreviewDialog(Frame f, String title, boolean wordWrap) {
        this(f, title, (String)null, wordWrap);
    }

    public FilePreviewDialog(Frame f, String title, String dir){
        this(f, title, dir, false);
    }
    /**
     * @param f parent
     * @param title title of window
     * @param dir starting directory
     * @param wordWrap true if to wrap lines
     */
    public FilePreviewDialog(Frame f, String title, String dir, boolean wordWrap){

        // Modal, so showing the dialog blocks until OpenAction or the close handler hides it.
        super(f, title, true);

        chooser = new SwingFileChooser(dir);

        // Receives every chooser property change; propertyChange picks out the selected-file one.
        chooser.addPropertyChangeListener(this);
        chooser.addActionListener(new OpenAction());

        // 20 rows by 40 columns sets the preview's preferred size, which pack uses.
        textArea = new JTextArea(LINES, COLUMNS);
        textArea.setEditable(false);
        textArea.setLineWrap(wordWrap);
        textArea.setFont(new Font("Dialog", Font.BOLD, 10));

        // Create the file chooser panel

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BorderLayout());
        controlPanel.add(chooser, BorderLayout.CENTER);

        // Create comment panel for bottom area.

        JPanel commentPanel = new JPanel();
        commentPanel.setLayout(new BorderLayout());
        commentArea = new JLabel("Select a file...", JLabel.LEFT);
        commentPanel.add(new JSeparator(), BorderLayout.NORTH);
        commentPanel.add(commentArea, BorderLayout.SOUTH);
        controlPanel.add(commentPanel, BorderLayout.SOUTH);

        // Create preview panel for right hand side.

        JPanel textPanel = new JPanel();
        textPanel.setLayout(new BorderLayout());
        textPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);

        textPanel.setBorder(BorderFactory.createTitledBorder(
                            BorderFactory.createEtchedBorder(), "Preview",
                            TitledBorder.CENTER, TitledBorder.TOP)
        );

        // Set in main panel.

        getContentPane().add(controlPanel, BorderLayout.CENTER);
        getContentPane().add(textPanel, BorderLayout.EAST);
        // Sizes the dialog from the preferred sizes of the chooser and the preview.
        pack();
        addWindowListener(new WindowAdapter(){
            // Closing only hides the dialog so it can be shown again, and counts as cancel. The
            // caller disposes it.
            public void windowClosing(WindowEvent evt){
                returnValue_ = JOptionPane.CANCEL_OPTION;
                hide();
            }
        });

    }

    public void propertyChange(PropertyChangeEvent e){
        String prop = e.getPropertyName();
        // This string is the value of JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.
        if(prop.equals("SelectedFileChangedProperty")){
            File f = (File) e.getNewValue();
            if(f != null){
                stdlog_.debug("File is " + f.getName());
                fileName = f.getName();
                if(f.canRead()){
                    chooser.setSelectedFile(f);
                    previewFile(f);
                }else{
                    // The old preview text stays in place; only the label changes.
                    commentArea.setText("File is not readable.");
                }
            }
        }
    }


    public void setDirectorySelectionOnly(){
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    };


    public String getFileName(){
      return fileName;
    }

    public File getSelectedFileHandle(){
      return selectedFile;
    }

    /**
     * After showing a dialog, the return value will be either approve or cancel.
     * @return int type of selection
     */
    public int getReturnValue(){
        return returnValue_;
    }

    public SwingFileChooser getFileChooser(){
        return chooser;
    }

    public String getValue(){
      // Returns the preview text, which is the whole content of the last file read or the text
      // given to setValue.
      return textArea.getText();
    }

    public void addChoosableFileFilter(FileFilter filter){
      chooser.addChoosableFileFilter(filter);
    }

    public void setValue(String value){
      textArea.setText(value);
      // Moving the caret to 0 scrolls the preview back to the top of the new text.
      textArea.setCaretPosition(0);
      textArea.revalidate();
      textArea.repaint();
    }


	/**
	 * Re-read the directory to catch any new files recently added
	 */
	public void rescanCurrentDirectory(){
        chooser.rescanCurrentDirectory();

	}


    /**
     * Clears the preview, then reads the file in chunks of up to 64000 chars while the reader
     * reports data ready. Any Throwable, including one from opening the file, leaves the preview
     * empty and sets the failure label.
     */
    protected void previewFile(File f){
      StringBuffer sb = new StringBuffer();
      char buff[]=new char[64000];
      int nread=0;
      textArea.setText("");
      try{

          BufferedReader br=new BufferedReader(new FileReader(f));

          while(br.ready()){
              nread=br.read(buff,0,buff.length);
              if (nread <= 0)
                  break;
              else
                  sb.append(buff, 0, nread);
          }

        setValue(sb.toString());

        br.close();

      }catch(Throwable t){
          commentArea.setText("Failed to read file contents.");
      }
    }


    public void removeFileFilters(){
      // Adds the chooser's accept-all filter back to its list; any other choosable filters stay.
      chooser.setAcceptAllFileFilterUsed(true);
    }


    /**
    * @see #removeFileFilters()
     * @param fileFilter filter to set
     */
    public void setFileFilter(FileFilter fileFilter){
      chooser.setFileFilter(fileFilter);
    }

	/**
	 * Clear any current selection
	 */
	public void clearSelection(){
        // cancelSelection fires a cancel action, so OpenAction also runs: it sets the cancel
        // return value and hides the dialog.
        chooser.cancelSelection();

		FileChooserUI ui = chooser.getUI();
		// The typed file name field can only be cleared through BasicFileChooserUI.
		if( ui instanceof BasicFileChooserUI ){
			((BasicFileChooserUI)ui).setFileName("");
		}
        chooser.setSelectedFile(null);
	}

    /**
     * Any command other than APPROVE_SELECTION, such as CANCEL_SELECTION, is recorded as a cancel.
     */
    public class OpenAction implements ActionListener {

        public void actionPerformed(ActionEvent evt){

            selectedFile = chooser.getSelectedFile();

            String command = evt.getActionCommand();
            if(command.equals(JFileChooser.APPROVE_SELECTION)){
              returnValue_ = JFileChooser.APPROVE_OPTION;
            }else{
              returnValue_ = JOptionPane.CANCEL_OPTION;
            }
            // Hiding the dialog ends the modal show and returns control to its caller.
            setVisible(false);

        }
    }


    // test only
    public static void main(String[] args){

      // The optional first argument is the starting directory; with none, the chooser gets null.
      String dir=null;
      if(args.length > 0){
        dir = args[0];
      }

      JFrame f = new JFrame();

      FilePreviewDialog d = new FilePreviewDialog(f, "File Preview", dir);

      // Blocks until the dialog is hidden, so dispose and the log line run after a choice or
      // close.
      d.show();
      d.dispose();

      stdlog_.debug("Selected file is " + d.getFileName());
      System.exit(0);

    }




}
