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

/**
*  A SwingFileChooser and accompanying text area for previewing a
*  file.  This dialog is similiar to JFileChooser - the chooser model 
*  is the same, and the swing file chooser methods can be reused
*  through the embedded chooser.
*  <p>
*  The client has to supply any filters it needs. By default there
*  are no filters or accessories.
*/
public class FilePreviewDialog extends JDialog implements PropertyChangeListener
{

  private static Logger stdlog_ = Logger.getLogger( FilePreviewDialog.class );

  /** Allows the user to select which file to view*/
  protected SwingFileChooser chooser;

  /** Return value for the  dialog. */
  int returnValue_;

  /** Where file contents are displayed */
  protected JTextArea textArea;

  /** Area where client may decide to post various comments ( usually
  *  an error message.
  */
  protected JLabel commentArea;

  protected JList fileList;

  /** Name of currently selected file */
  protected String fileName = null;

  protected static final int LINES = 20;
  protected static final int COLUMNS = 40;


  protected File selectedFile = null;

  /** Allows user to view file as a single line */
  private boolean wordWrap = false;

  /** Contents of selected file */
  private String data_ = null;

  public FilePreviewDialog( Frame callingFrame, String title )
  {
     this( callingFrame, title, null ,false );
  }

  public FilePreviewDialog( Frame callingFrame, String title, boolean wordWrap )
  {
    this( callingFrame, title, null, wordWrap );
  }

  public FilePreviewDialog( Frame callingFrame, String title, 
    String currentDirectory )
  {
     this( callingFrame, title, currentDirectory ,false );
  }
  /**
  * Construct a file preview dialog that starts with the set current
  * directory
  * @param - callingFrame
  * @param - title
  * @param - currentDirectory - directory the chooser starts in; may be null
  * @param - wordWrap
  */
  public FilePreviewDialog( Frame callingFrame, String title, 
      String currentDirectory , boolean wordWrap )
  {
    // Modal, so showing the dialog blocks the caller until it is hidden by OpenAction or by
    // closing the window.
    super( callingFrame, title, true );

      chooser = new SwingFileChooser( currentDirectory );
      // Selection changes drive the preview through propertyChange, and approve or cancel goes
      // through OpenAction.
      chooser.addPropertyChangeListener( this );
      // Register the action for the choser to the opens action
      chooser.addActionListener( new OpenAction() );
      textArea = new JTextArea( LINES, COLUMNS );
      textArea.setEditable( false );
      textArea.setLineWrap( wordWrap );
      textArea.setFont( new Font( "Dialog", Font.BOLD, 10 ) );
      JPanel p = new JPanel();
      p.setLayout( new BorderLayout() );
      p.add( chooser , BorderLayout.CENTER );

      JPanel pp = new JPanel();
      pp.setLayout( new BorderLayout() );
      commentArea = new JLabel( "Select a file...", JLabel.LEFT );
      pp.add( new JSeparator(), BorderLayout.NORTH);
      pp.add( commentArea, BorderLayout.SOUTH );
      p.add( pp , BorderLayout.SOUTH );

      JPanel pp2 = new JPanel();
      pp2.setLayout( new BorderLayout() );
      pp2.add( new JScrollPane( textArea ), BorderLayout.CENTER );
      pp2.setBorder( BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(), "Preview",
       TitledBorder.CENTER, TitledBorder.TOP ) ); 
      getContentPane().add( p, BorderLayout.CENTER);
      getContentPane().add( pp2, BorderLayout.EAST );
      pack();
      // Closing the window hides the dialog and counts as cancel. selectedFile keeps its
      // previous value.
      addWindowListener( new WindowAdapter() 
       {
          public void windowClosing( WindowEvent evt )
          {
             returnValue_ = JOptionPane.CANCEL_OPTION;
             setVisible( false );
          }
        } );
  }
    

  /** Set up callback for file select changes */
  public void propertyChange( PropertyChangeEvent e )
  {
     // Only selection changes trigger a preview. A null file leaves the previous preview and
     // comment unchanged.
     if ( e.getPropertyName().equals( SwingFileChooser.SELECTED_FILE_CHANGED_PROPERTY ) )
      {
           File file = (File) e.getNewValue();
           if( file != null ) 
           {
            stdlog_.debug("File is " + file.getName() );
            // The name is stored even when the file is unreadable. It holds no path and persists
            // across invocations.
            fileName = file.getName();
            // For an unreadable file the old preview text stays and only the comment line changes.
            if( file.canRead() )
            {
              chooser.setSelectedFile( file );
              previewFile( file );
             }
       	      else 
                commentArea.setText( "File is not readable." );
         }
    }
  }

  /** Restricts the chooser to traversing directories */
  public void setDirectorySelectionOnly()
  {
      chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
  }



  /** 
  * Get the name of the selected file.  The full path is not
  * part of the returned value.
  * @return fileName - name of file.  This value is not cleared
  * between calls to re-invoke the dialog.
  */ 
  public String getFileName()
  {
     return ( fileName );
  }

 /** 
  * Get file handle of selected file.
  * @return file handle selected 
  */ 
 public File getSelectedFileHandle()
 {
   return ( selectedFile );
 }

 /** Get return value - approve or cancel value*/
 public int getReturnValue() 	
  { return ( returnValue_ ); }

 /** Return the embedded chooser for this dialog*/
 public SwingFileChooser getFileChooser()
 {
   return ( chooser );
 }

 /** 
  * Get contents of selected file
  * @return contents of the text area for showing the file contents
  */
 public String getValue()
 {
    return ( textArea.getText() );
 }

  /**
  *  add custom filter for reading files
  *  @param FileFilter filter - implemented filter
  */
  public void addChoosableFileFilter( FileFilter filter )
  {
      chooser.addChoosableFileFilter( filter );
  }

  /** 
* Set contents of text area.  Scroll back to first line of text
* @param - data 
*/
  public void setValue( String data )
  {
    textArea.setText( data );
    // Moving the caret to 0 scrolls the area back to the first line.
    textArea.setCaretPosition( 0 );
    textArea.revalidate();
    textArea.repaint();
  }

  /** Rescans the current directory of the chooser */
  public void rescanCurrentDirectory()
  {
     chooser.rescanCurrentDirectory();
  }

  /**
  * Places the contents of the selected file in a text area. 
  * @param file - handle of a valid file to view 
  */
 protected void previewFile( File file )
 {
     StringBuffer textBuffer = new StringBuffer();
     // The file is read in chunks of up to 64000 chars, and the whole content is gathered in
     // memory before display.
     char cbuf[] = new char[64000];
     // Cleared first, so on any failure the area stays empty while the comment shows the error.
     textArea.setText( "" );
     try 
      {
        BufferedReader in = new BufferedReader( new FileReader( file ) );
        // Reads while the reader reports input ready. A read result of zero or less (end of
        // stream) also stops the loop.
        while ( in.ready()  )
          {
             int n = in.read( cbuf, 0, cbuf.length );
             if ( n <= 0 )
               break;
             textBuffer.append( cbuf, 0, n );
          }
        setValue( textBuffer.toString() );
        in.close();
     }
        catch( Throwable ex )
        {
           commentArea.setText( "Failed to read file contents." );
        }  
   }

  /** 
  * Makes the accept-all file filter available in the chooser.
  */
  public void removeFileFilters()
  {
     chooser.setAcceptAllFileFilterUsed( true );
  }


  /** 
  * Sets the current file filter of the chooser.<BR>
  * The client dialog must implement a FileFilter class for
  * the files that it is compatible with.
  */
  public void setFileFilter( FileFilter filter )
  {
      chooser.setFileFilter( filter );
  }

 /** 
  * Resets the gui configuration: cancels the selection,
  * blanks the file name field of the chooser and
  * clears the selected file of the chooser.
  */
  public void clearSelection()
  {
     chooser.cancelSelection();
     // Only a BasicFileChooserUI has its name field blanked; with other UIs the typed text stays.
     FileChooserUI ui = chooser.getUI();
     if ( ui instanceof BasicFileChooserUI )
      ( ( BasicFileChooserUI ) ui ).setFileName( "" );
     chooser.setSelectedFile( null );
  }

  public static void main( String argvs[] )
  {
     String path = null;
     if ( argvs.length > 0 )
       path = argvs[ 0 ];

     
     JFrame callingFrame = new JFrame ();
     FilePreviewDialog dialog = new FilePreviewDialog( callingFrame, 
      "File Preview", path );
     // show blocks until the modal dialog is hidden. System.exit then ends the process, since
     // callingFrame is never disposed.
     dialog.show();
     dialog.dispose();
     stdlog_.debug( "Selected file is " +  dialog.getFileName() );

     // Now brute forcing the closing of the dialog 
     System.exit( 0 );
  }

 public class OpenAction implements ActionListener
   {
       public void actionPerformed( ActionEvent e )
       {
             // selectedFile is taken on approve and on cancel alike. Any command other than
             // APPROVE_SELECTION counts as cancel.
             selectedFile = chooser.getSelectedFile();
             if ( e.getActionCommand().equals( JFileChooser.APPROVE_SELECTION ) )
                 returnValue_ = JOptionPane.OK_OPTION;
               else
                 returnValue_ = JOptionPane.CANCEL_OPTION;
             setVisible( false );
       }
   }
  }
