/*
 * Shows a modal dialog that pairs a SwingFileChooser with a read-only text preview. Selecting a
 * readable file in the chooser's list records its name, makes it the chooser's selection and loads
 * its whole text into the preview. The chooser's approve or cancel action stores the selected file
 * and a return value, then hides the dialog, which lets the caller's blocking show() return. The
 * caller then reads getReturnValue, getFileName or getSelectedFileHandle.
 */
package org.renvivel.ohs.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Font;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.apache.log4j.Category;

public class FilePreviewDialog 
extends JDialog
{
   private static Category stdlog_ = Category.getInstance(FilePreviewDialog.class);
   protected SwingFileChooser chooser;
   /**
    * Set only by OpenAction: JFileChooser.APPROVE_OPTION (0) for "ApproveSelection", 2 for any
    * other action command.
    */
   int returnValue_;
   protected JTextArea textArea;
   protected JLabel commentArea;
   protected JList fileList;
   /**
    * Bare name without directory of the last list entry selected, recorded even when that file
    * turns out to be unreadable.
    */
   protected String fileName;
   protected static final int LINES = 20;
   protected static final int COLUMNS = 40;
   /**
    * Taken from the chooser when it fires an action, for cancel as well as approve.
    */
   protected File selectedFile;
   private boolean wordWrap = false;
   private String data_;
	
   public FilePreviewDialog(final Frame parent, final String title)
   {
      this(parent,title,null,false);
   }
	
   public FilePreviewDialog(final Frame parent,
   final String title,
   final boolean wordWrap)
   {
      this(parent,title,null,wordWrap);
   }
	
   public FilePreviewDialog(final Frame parent,
   final String title,
   final String dir)
   {
      this(parent,title,dir,false);
   }
	
   public FilePreviewDialog(final Frame parent,
   final String title,
   final String imageDir,
   final boolean wordWrap)
   {
      // Modal, so show() blocks until OpenAction calls setVisible(false).
      super(parent,title,true);

      chooser = new SwingFileChooser(imageDir);
      fileList = chooser.getList();

		
      // Previews come from list selection, while the dialog's result comes from the chooser's
      // action events.
      fileList.addListSelectionListener(new SelectionListener());
      chooser.addActionListener(new OpenAction());

      textArea = new JTextArea(LINES, COLUMNS);
      textArea.setEditable(false);
      textArea.setLineWrap(wordWrap);
      textArea.setFont(new Font("Dialog", Font.BOLD, 10));

      JPanel listPanel = new JPanel();
      listPanel.setLayout(new BorderLayout());

      listPanel.add(chooser, BorderLayout.CENTER);
		
      JPanel statusPanel = new JPanel();
      statusPanel.setLayout(new BorderLayout());
      commentArea =  new JLabel("Select a file...", SwingConstants.LEFT);
      statusPanel.add(new JSeparator(), BorderLayout.NORTH);
      statusPanel.add(commentArea, BorderLayout.SOUTH);
      listPanel.add(statusPanel, BorderLayout.SOUTH);

      JPanel previewPanel = new JPanel();
      previewPanel.setLayout(new BorderLayout());
      previewPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);
      final Border border =
      BorderFactory.createTitledBorder(
      BorderFactory.createEtchedBorder(),
      "Preview",
      TitledBorder.CENTER,
      TitledBorder.TOP);
      previewPanel.setBorder(border);

      getContentPane().add(listPanel, BorderLayout.CENTER);
      getContentPane().add(previewPanel, BorderLayout.EAST);
      // Sizes the dialog from its parts; the 20 by 40 text area fixes the preview's preferred
      // size.
      pack();

      this.addWindowListener(new FilePreviewDialogClosure(this)); 
   }

   /**
    * Specifiy the chooser to select Directories Only.
    */
   public void setDirectorySelectionOnly()
   {
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
   }

   /**
    * Return the filename of the selected file.
    *
    * @return String Value
    */
   public String getFileName()
   {
      return fileName;
   }

   public void setFilename(String s)
   {
      stdlog_.debug("@@@@@@@@@@ Filename = " + s);
      chooser.setFilename(s);
   }

   public File getSelectedFileHandle()
   {
      return selectedFile;
   }

   /**
    * Return the return value.
    *
    * @return int value: 0 if the selection was approved, 2 otherwise.
    */
   public int getReturnValue()
   {
      return returnValue_;
   }

   /**
    * Return the file chooser.
    */
   public SwingFileChooser getFileChooser()
   {
      return chooser;
   }

   /**
    * Returns the data from the textarea - the contents of the file.
    */
   public String getValue()
   {
      return textArea.getText();
   }

   /**
    * Add a file filter to be paseed to the Swing file chooser
    */
   public void addChoosableFileFilter(FileFilter filter)
   {
      chooser.addChoosableFileFilter(filter);
   }

   /**
    * Sets the value of the textarea. used when previewing a file
    */
   public void setValue(String s)
   {
      textArea.setText(s);
      // Moves the caret to the start so the scroll pane shows the top of the file, not the end of
      // the inserted text.
      textArea.setCaretPosition(0);
      textArea.revalidate();
      textArea.repaint();
   }

   /**
    * Used rescan the current directory prior to showing the dialog. Call
    * this if the files in the directory have changed since it was originally
    * displayed. 
    */
   public void rescanCurrentDirectory()
   {
      stdlog_.debug("@@@@@@@@@@@@@@@@@@ Rescan current directory");
      chooser.rescanCurrentDirectory();
   }

   /**
    * Reads the whole file into the preview; on any Throwable the preview stays blank and the
    * status label reports the failure.
    */
   protected void previewFile(File f)
   {
      StringBuffer buf = new StringBuffer();
      // Each read takes at most 64000 chars, so for example a 150000-char file needs at least
      // three reads appended in order.
      char buffer[] = new char[64000];
      textArea.setText("");
      try
      {
         BufferedReader r = new BufferedReader(new FileReader(f));
         while (r.ready())
         {
            int len = r.read(buffer, 0, buffer.length);
            // A non-positive count means no more data, which ends the loop even if ready() still
            // reports true.
            if (len <= 0)
            {
               break;
            }
            buf.append(buffer, 0, len);
         }
         setValue(buf.toString());
         r.close();
      }
      catch(Throwable t)
      {
         commentArea.setText("Failed to read file contents.");
      }
   }
   
   /**
    * Remove all file filters used in the dialog.
    */
   public void removeFileFilters()
   {
       chooser.removeFileFilters();
   }
   
   /**
    * Set the file selection box file filter.
    */
   public void setFileFilter(javax.swing.filechooser.FileFilter filter)
   {
       chooser.setFileFilter(filter);
   }
   
   /**
    * Clear the file selection.
    */
   public void clearSelection()
   {
      // Clears the chooser, the text typed in the file-name field when the UI is the basic one,
      // and the selected file.
      chooser.clearSelection();
      
      FileChooserUI ui = (chooser.getUI());
      if (ui instanceof BasicFileChooserUI)
      {
          ((BasicFileChooserUI)ui).setFileName("");
      }
      chooser.setSelectedFile(null);
   }
   
   /**
    * Standalone demo; the optional first argument is the starting directory, and show() blocks
    * until the dialog is dismissed.
    */
   public static void main(String args[])
   {
      String dir = null;
      if (args.length > 0)
      {
         dir = args[0];
      }
      JFrame parent = new JFrame();
      FilePreviewDialog d = new FilePreviewDialog(parent, "File Preview",dir);
      d.show();
      d.dispose();
      stdlog_.debug("Selected file is " + d.getFileName());
      System.exit(0);
   }

   public class OpenAction
   implements ActionListener
   {

      public void actionPerformed(ActionEvent evt)
      {
         selectedFile = chooser.getSelectedFile();
         if (evt.getActionCommand().equals("ApproveSelection"))
         {
            returnValue_ = JFileChooser.APPROVE_OPTION;		
         }
         else
         {
            returnValue_ = 2;
         }
         setVisible(false);
      }
   }

   protected class SelectionListener
   implements ListSelectionListener
   {

      public void valueChanged(ListSelectionEvent e)
      {
         // Skips the intermediate events of a drag so each settled selection is previewed once.
         if (!e.getValueIsAdjusting())
         {
            stdlog_.debug("@@@@@@@@@@@@ Selection Event " + e);
            JList list = (JList)e.getSource();
            File f = (File)list.getSelectedValue();
            if (f != null)
            {
               stdlog_.debug("File is " + f.getName());
               fileName = f.getName();
               if (f.canRead())
               {
                  // Makes the previewed file the chooser's selection, so approving picks up the
                  // file the user is looking at.
                  chooser.setSelectedFile(f);
                  previewFile(f);
               }
               else
               {
                  commentArea.setText("File is not readable.");
               }
            }
         }
      }
   }
}
