package org.renvivel.ohs.gui.obsblock;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.core.gui.models.DeclinationModel;
import org.renvivel.ohs.core.gui.models.FloatListModel;
import org.renvivel.ohs.core.gui.models.FloatModel;
import org.renvivel.ohs.core.gui.models.InputMaskModel;
import org.renvivel.ohs.core.gui.models.IntListModel;
import org.renvivel.ohs.core.gui.models.IntModel;
import org.renvivel.ohs.core.gui.models.RightAscensionModel;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.FilePreviewDialog;
import org.renvivel.ohs.core.gui.widgets.MultiLineToolTip;
import org.renvivel.ohs.core.gui.widgets.WildCardExtensionFileFilter;
import org.renvivel.ohs.core.utilities.CRC32PAFFile;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.NotASCIIException;
import org.renvivel.ohs.core.utilities.Paramfile;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.ObsBlockService;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.instruments.CoordParameter;
import org.renvivel.ohs.instruments.KeywordListParameter;
import org.renvivel.ohs.instruments.KeywordParameter;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.springframework.richclient.application.Application;

/**
 * Will replace a TableCellEditor of a table with an Editor that one wants.
 * Depending on the parameter type, a text field, combo box, check box,
 * file dialog or KeywordListDialog is used to edit the cell in the table.
 */
public class EditorFactory extends DefaultCellEditor
{

  private static final long serialVersionUID = 1L;

    private ObsBlockService obsBlockService;

  static private Logger stdlog_ = Logger.getLogger(EditorFactory.class);


  /**
   * The component which gets edited. It gets dynamically switched
   * depending on the type of cell.
   */
  private Component editorComponent_;

  /**
   * File chooser used to select file names, shared by all instances
   * of EditorFactory
   */
  static private P2PPFileChooser p2ppFileChooser_;

  private KeywordListDialog keywordListDialog_;

  /**
   * input mask to validate input in a floatlist editor
   */
  private FloatListModel floatListModel_;
  /**
   * input mask to validate input in a intlist editor
   */
  private IntListModel intListModel_;
  /**
   * input mask to validate input in a float editor
   */
  private FloatModel floatModel_;
  /**
   * inputMask to validate the input in the editor of an integer column
   */
  private IntModel intModel_;

  /**
   * inputMask to validate declination input
   */
  private DeclinationModel declinationModel_;
  /**
   * inputMask to validate right ascension input
   */
  private RightAscensionModel rightAscensionModel_;

  /**
   * When a templateParameter is of type keyword,
   * this object remember all keywords, except 'Special'
   */
  private Hashtable<String, String> comboData_;

  /**
   * The current Parameter which is editable in the current Template.
   */
  private Parameter currParam_;

  /**
   * Needed to access the selection model of the table
   */
  private ODTemplateTable paramTable_;

  /**
   * The row of the current selected cell
   */
  private int row_;

  /**
   * The column of the current selected cell
   */
  private int column_;

  /**
   * The tooltext for the current selected parameter
   */
  private String tooltp_;

  private KeyListener keyListener_;

  /**
   * One single ToolTip Used in every JComponent (ComboBox, TextField and CheckBox)  of the editable cell
   */
  static private MultiLineToolTip multiLineToolTip_ = new MultiLineToolTip();

  /**
   * One single KeyListener is used in the ComboBox to transfer the
   * pressed key-events to the table
   */
  private ComboKeyListener comboKeyList_ = new ComboKeyListener();

  /**
   * Needed to show a preview of the textfile when a file needs to be selected
   */
  static private P2PPFilePreviewDialog filePreviewDialog_;

  /**
   * The exceptional file dialog to save paramfiles.
   */
  static private JFileChooser fileSaveDialog_;

  /**
   * boolean which is true if the shift key was pressed before hit
   * the 'enter' key in the edit cell. The endEditing of any editor should
   * reset the boolean. See fileEditor for the use.
   */
  private boolean shiftPressed_ = false;

  /**
   * contains true if the ParameterFile directory exists
   * and is a directory.
   */
  private boolean parameterFileDirExists_ = false;

    /**
     * The swing component where this editor is displayed in. It is
     * used as parent of popup dialogs.
     *
     * The parentComponent is set in the constructor and never modified afterwards.
     */
    private Component parentComponent;

  /**
   * Create a new instance of a spreadsheet cell editor.  It is built
   * on a JTextField and uses a P2PPTextField as editor component.
   * Further steps taken here include:
   * <ol>
   * <li> adding keylistener to enable tab, enter and shift-tab keys when editing.
   * <li> setting the position of the file dialogs.
   * </ol>
   */
    public EditorFactory( JTextField textField, Component parent)
    {
	super( textField);

        parentComponent = parent;

        editorComponent_ = new P2PPTextField(""); //use local P2PPTextField

        floatListModel_    = new FloatListModel();
        floatModel_        = new FloatModel();
        intListModel_      = new IntListModel();
        intModel_          = new IntModel();
        rightAscensionModel_= new RightAscensionModel();
        declinationModel_   = new DeclinationModel();

        // The preview and save dialogs are static, so each new EditorFactory replaces the
        // instances shared by every other EditorFactory; the last constructed editor's dialogs are
        // the ones all editors use.
        filePreviewDialog_ = new P2PPFilePreviewDialog(null, "Select File");
        fileSaveDialog_    = new JFileChooser();

        fileSaveDialog_.setLocation(100,100);
        filePreviewDialog_.setLocation(100,100);

        // A single click starts editing, so one click on a file or keyword list cell opens its
        // dialog at once.
        setClickCountToStart(1);
        initKeyListener();
    }


  /**
   * Returns the final value of the editor component.
   * Needed to check for valid input in TextEditor and ComboEditor
   */
  public Object getCellEditorValue()
  {
    if(editorComponent_ instanceof P2PPComboBox)
    {
      if(((P2PPComboBox)editorComponent_).isEditable())
      {

          // The cast holds because an editable combo only ever gets a P2PPComboBoxEditor, whose
          // editor component is a P2PPTextField.
          P2PPTextField edit = (P2PPTextField) ((P2PPComboBox)editorComponent_).getEditor().getEditorComponent();


          if (edit != null)
          {

              String s = edit.getText();

              ((P2PPComboBox)editorComponent_).addItem(s);

              ((P2PPComboBox)editorComponent_).setSelectedItem(s);

              ((KeywordParameter)currParam_).setValue(s);
              ((KeywordParameter)currParam_).setKeywordList();

              // The typed text becomes a known keyword, so keywordEditor and later lookups in
              // comboData_ treat it like any listed entry for this combo.
              comboData_.put(s, s);

              // remove the key listener so that several listeners do not pile up
              edit.removeKeyListener(comboKeyList_);
          }
      }
      // Focus goes back to the table so Tab, Enter and arrow keys keep moving between cells after
      // a combo edit.
      paramTable_.requestFocusInWindow();
    }
   return ((P2PPComponent)editorComponent_).getValue();
  }


  /**
   * Stops the editing and selects the current cell again
   * if a column is set.
   */
  public boolean stopCellEditing()
  {
    boolean stop = super.stopCellEditing();
    // column_ is set by getTableCellEditorComponent, so the selection is only restored after an
    // editor has been built for a cell; without this the table selection could jump away once
    // editing stops.
    if(column_ > -1)
    {
      paramTable_.setRowSelectionInterval(row_, row_);
      paramTable_.setColumnSelectionInterval(column_, column_);
    }
    return stop;
  }



  /**
   * Prepares the editor component when the cell is editable.
   * Always returns true.
   */
   public boolean shouldSelectCell(java.util.EventObject anEvent)
   {

      String type = currParam_.getType();

      // The checks below decide how each type reacts to the click; shouldSelectCell always answers
      // true, so the table always selects the cell.
      if( isCellEditable(anEvent))
      {
        paramTable_.setRowSelectionInterval(row_, row_);
        paramTable_.setColumnSelectionInterval(column_, column_);

        // For a keyword the popup is opened right away so a single click shows the choices.
        if (type.equals( "keyword" ))
        {
          ((P2PPComboBox)editorComponent_).setPopupVisible(true);
          ((P2PPComboBox)editorComponent_).showPopup();
          return true;
        }
        else if (type.equals( "keywordlist" ))
        {
          // Keyword list and file cells do their work in a modal dialog while the editor is built,
          // so editing is stopped at once and the chosen value is committed.
          paramTable_.stopCellEditing();
        }
        if(type.equals("file") ||
           type.equals("filename") ||
           type.equals("paramfile"))
        {
          paramTable_.stopCellEditing();
        }
        if (type.equals( "boolean" ))
        {
          ((P2PPCheckBox)editorComponent_).setValue(currParam_.getValue());
        }

      }
      return true;
   }



  public void setShiftPressed(boolean shiftPressed)
  {
    shiftPressed_ = shiftPressed;
  }

  /**
   * Saves the parameter value to the given file.
   */
  private void saveParamFile(String paramValue, File f)
  {

    // f.getParent() is null for a bare file name; the File constructor then throws, so the save
    // dialog must return a path that has a parent.
    File parent = new File(f.getParent());
    if(!parent.canWrite())
    {
      JOptionPane.showMessageDialog(paramTable_,
        "No write permissions to save file to directory " +
        parent.getName(),
        "No write permissions",
        JOptionPane.ERROR_MESSAGE);
      return;
    }

    if(f.exists())
    {
      int response = JOptionPane.showConfirmDialog(paramTable_, "Do you wish to overwrite "
                              +f.getName()+" ?");
      // Any answer other than Yes, including No, Cancel or closing the dialog, leaves the existing
      // file untouched.
      if(response != JOptionPane.YES_OPTION)
        return;
    }
    try
    {
      FileIOUtils.stringToFile(paramValue, f.getAbsolutePath());
    }
    catch(IOException e)
    {
        ErrorMessages.announceIOError( paramTable_, e );
    }
  }


  /**
   * set the extension of the preview dialog according to the range
   * of the parameter value
   * @param fileRange the range of the parameter
   */
  private void setFilePreviewExtension(String fileRange)
  {

    // A null or empty range shows all files; a range without '*' keeps whatever filters are left,
    // which fileEditor has just removed.
    if(fileRange != null && fileRange.length() >  0)
    {
      int index = fileRange.indexOf('*');
      if(index != -1)
      {
              // Two characters are skipped after '*', so a range of "*.paf" yields the extension
              // "paf".
              String extension = fileRange.substring(index+2);
          WildCardExtensionFileFilter fileFilter = new
                     WildCardExtensionFileFilter(extension, null);

          filePreviewDialog_.setFileFilter(fileFilter);
      }
    }
    else
    {
      filePreviewDialog_.setFileFilter(
        filePreviewDialog_.getAcceptAllFileFilter());
    }
  }

  public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 int row, int column)
  {

    TemplateModel model =(TemplateModel)table.getModel();
    Object obj = model.getDataItem(column);

    paramTable_ = (ODTemplateTable) table;

    row_    = row;
    column_ = column;

    // Columns whose data item is not a TemplateSignature, and rows past the parameter list, get
    // the current editor component back with only the highlight reapplied.
    if(!(obj instanceof TemplateSignature))
      return highlightComponent();

    TemplateSignature ts = (TemplateSignature) obj;

    //get the parameterlist to display
    Parameter plist[] = ts.getDisplayParamList();

    if(plist == null)
      return highlightComponent();

    int rowCount = plist.length;
    if( row >= rowCount)
      return highlightComponent();

    currParam_ = plist[row];

    //Set the Tooltext . Take the range and append the miniHelp line.
        tooltp_ = currParam_.getToolTipText();
        String type = currParam_.getType();
        String miniHelp =  currParam_.getMiniHelp();
        if(miniHelp != null && miniHelp.length() > 0)
        {
          // With a mini help present the tooltip becomes "Range : <range>" and "Help : <help>" on
          // two lines, which the shared MultiLineToolTip can show.
          tooltp_ = "Range : "+tooltp_+"\n"+"Help : "+miniHelp;
        }

    // now edit the cell according to type and range of the parameter
    return editorComponent( type, (String)value, tooltp_);
  }


  private Component editorComponent(String type, String value, String tooltp)
  {

    if( type.equals( "boolean" ))
      return booleanEditor( value );

    else if(  type.equals( "keywordlist" ))
    {
        Frame parentFrame = null;
        // The keyword list dialog needs a Frame owner; inside a JDialog the dialog's own parent is
        // used, which the cast assumes is a Frame.
        Window window = (Window) paramTable_.getTopLevelAncestor();

        if(window instanceof JDialog)
            parentFrame = (Frame)((JDialog)window).getParent();
        else
            parentFrame = (Frame)window;

        return keywordlistEditor(value, parentFrame);
    }
    else if( type.equals( "filename" ))
      return filenameEditor(value);

    else if( type.equals( "file" ))
      return fileEditor( value );

    else if( type.equals( "paramfile" ))
          return paramfileEditor( value );

    else if( type.equals( "keyword" ))
      return keywordEditor( value );
    else if( type.equals( "coord" ))
    return coordEditor( value, tooltp);

    //default editor of type TextField.
    else
    {
        // A fresh text field is made for every edit, and the shared input mask document is then
        // attached to it, so the masks are shared between cells of this editor.
        P2PPTextField textField = new P2PPTextField( value );
        editorComponent_ = textField;

        if(type.equals( "integer" ))
            textField.setDocument(intModel_);
        else if(type.equals( "number" ))
        textField.setDocument( floatModel_);
        else if(type.equals( "numlist" ))
            textField.setDocument( floatListModel_);
        else if(type.equals( "intlist" )||
                type.equals( "pixel")||
                type.equals( "intrect"))
            textField.setDocument( intListModel_);

        else if(type.equals( "string" ))
            textField.setDocument(new PlainDocument());

        // The text is set again after setDocument because a new document starts empty; the value
        // then passes through the input mask.
        textField.setText( value );
        textField.selectAll();
        textField.setToolTipText( tooltp_ );

    }

    return highlightComponent();
  }


  private Component booleanEditor( String value )
  {

    // The box is built with the opposite of the stored value; shouldSelectCell then sets it from
    // the parameter value, so a click on a boolean cell reads as a toggle.
    if( value.equals( "F" ))
      editorComponent_ = new P2PPCheckBox( true );
    else
        editorComponent_ = new P2PPCheckBox( false );

    return highlightComponent();
  }


  private Component filenameEditor( String value )
  {
    // The chooser is modal, so the user has picked or cancelled a file before the text field is
    // built; with no selection the old value stays.
    p2ppFileChooser_ = new P2PPFileChooser( false );
    int chooserResult = p2ppFileChooser_.showDialog( paramTable_, "Select File" );

    editorComponent_ = new P2PPTextField(value);
    String filename = (chooserResult == JFileChooser.APPROVE_OPTION) ? p2ppFileChooser_.getValue() : null;
    JTextField jtf = (JTextField)editorComponent_;
    jtf.setDocument(new PlainDocument());
    if(filename != null && filename.length() > 0)
    {
      jtf.setText( filename );
    }
    else
    {
      jtf.setText( value );
    }
    // File names can only be changed through the chooser, not by typing.
    jtf.setEditable(false);
    return highlightComponent();
  }


  private Component fileEditor(String value) {
      return fileEditor(value, false);
  }
  private Component paramfileEditor(String value) {
      return fileEditor(value, true);
  }
  private Component fileEditor(String value, boolean isParamfile) {

    // Shift plus Enter on a file cell saves the parameter's content to disk instead of opening the
    // chooser.
    if(shiftPressed_)
    {
        savePFileParam(isParamfile, row_, column_, value);
        editorComponent_ = new P2PPTextField( value );

        return editorComponent_;
    }

    // A second request while the preview is open returns the current component, so no second modal
    // dialog is started.
    if(filePreviewDialog_.isVisible())
    {
        return editorComponent_;
    }

    filePreviewDialog_.clearSelection();
    filePreviewDialog_.removeFileFilters();

    setFilePreviewExtension(currParam_.getRange());

    // "NODEFAULT" marks a parameter without a value, so the preview opens with nothing
    // preselected.
    if (value.equals("NODEFAULT"))
        {
            filePreviewDialog_.setValue("");
        }
        else
        {
            filePreviewDialog_.setValue(currParam_.getValue());
        }

    if(!parameterFileDirExists_)
    {
    }

    // setVisible blocks here until the dialog closes, because the code reads its result right
    // after.
    filePreviewDialog_.setVisible(true);

    int returnValue = filePreviewDialog_.getReturnValue();

    // A cancelled or empty choice keeps the old value in a read-only field.
    if (returnValue != JFileChooser.APPROVE_OPTION)
        // the Cancel button was pressed.
        {
            editorComponent_ = new P2PPTextField( value );
            ((JTextField)editorComponent_).setEditable(false);

            return highlightComponent();
        }
        // The OK button was pressed.
        else
        {
            File selected =
            filePreviewDialog_.getSelectedFileHandle();


        // get the path of the file
            if(selected == null )
            {
                editorComponent_ = new P2PPTextField( value );
                ((JTextField)editorComponent_).setEditable(false);

            return highlightComponent();
            }

        String pathname = selected.getAbsolutePath();

        String msg1 = "Error while attaching paramfile\n" +
                        pathname + "\n";
        String msg2 = "\nParamfile was not attached.";

        String msg;


            // if it is not paramfile type (just file as input parameter

            if (!isParamfile)
            {
                // check whether there is not-ASCII characters in it.

                String filetext = filePreviewDialog_.getValue();
            // Only the first 256 characters are checked for printable ASCII; a negative result
            // means no bad character was found there.
            int asciiTestLength = 256;
            int i = TextUtils.isASCIIPrintable( filetext, asciiTestLength );
                if (i >= 0)
                {
                msg = msg1+"The file contains non-ASCII characters (look at char "+i+")"+msg2;
                stdlog_.debug(msg);
                    JOptionPane.showMessageDialog(parentComponent,
                                                  msg,
                                                  "Error in paramfile",
                                                  JOptionPane.ERROR_MESSAGE);
                            editorComponent_ = new P2PPTextField( value );
                            ((JTextField)editorComponent_).setEditable(false);
                            editorComponent_ = highlightComponent();
                return editorComponent_;
                }
                else
                {
                // Set the parameter value and set table cell value.
                currParam_.setValue(filetext);
                            editorComponent_ = new P2PPTextField( filetext );
                    return highlightComponent();
                }
            }


            // paramfile type

        //Verify if the paramfile is ok
            Paramfile paramfile = null;

            try
            {
                // Building the Paramfile parses the file and can fail with NotASCIIException or
                // any other error, each reported and leaving the parameter unchanged.
                paramfile = new Paramfile( pathname );
            }
            catch(NotASCIIException e)
            {
                msg = msg1+"The file contains non-ASCII characters (look "+e.getMessage()+")"+msg2;
                stdlog_.debug(msg);
                JOptionPane.showMessageDialog(parentComponent, msg,
                                 "Error in paramfile",
                                 JOptionPane.ERROR_MESSAGE);
                editorComponent_ = new P2PPTextField( value );
                ((JTextField)editorComponent_).setEditable(false);
                return highlightComponent();
            }
            catch(Exception e)
            {
                msg = msg1+"Exception: "+e.getMessage()+msg2;
                stdlog_.debug(msg);
                JOptionPane.showMessageDialog(parentComponent,  msg,
                                 "Error in paramfile",
                                 JOptionPane.ERROR_MESSAGE);
                editorComponent_ = new P2PPTextField( value );
                ((JTextField)editorComponent_).setEditable(false);
                return highlightComponent();
            }


            // A paramfile without PAF.NAME is rejected because its name becomes the value shown in
            // the cell.
            String paf_name = paramfile.getValue( "PAF.NAME" );

            if(paf_name == null || paf_name.length() == 0)
            {
                msg = msg1+"\"PAF.NAME\" keyword not found."+msg2;
                stdlog_.debug(msg);
                JOptionPane.showMessageDialog(parentComponent,  msg,
                                 "Error in paramfile",
                                 JOptionPane.ERROR_MESSAGE);
                editorComponent_ = new P2PPTextField( value );
                ((JTextField)editorComponent_).setEditable(false);
                return highlightComponent();
            }
            else
            {
                //Validation of the paf is done using a checksum.
                TemplateModel model =(TemplateModel)paramTable_.getModel();
                String errMsg = null;
                boolean isOK = true;

                try
                {
                    String keywordChksum = "PAF.CHCK.CHECKSUM";
                    boolean containsKey = paramfile.containsKeyword(keywordChksum);
                    // Without a PAF.CHCK.CHECKSUM keyword the file is accepted unchecked; an empty
                    // or unparsable checksum counts as a corrupt file.
                    if (containsKey)
                    {
                        String pafChksum =
                            paramfile.getValueOrNull( keywordChksum );

                        if ((pafChksum != null) &&
                            ((pafChksum == null) || (pafChksum.length() != 0)))
                        {
                            long cklongValue = 0;
                            try {
                                cklongValue = Long.parseLong(pafChksum);   // check checksum
                                isOK = CRC32PAFFile.validateChecksum( pathname,cklongValue );
                            }
                            catch(NumberFormatException ex) {
                                stdlog_.error("Can't parse paf checksum: "+pafChksum+" "+ex.getMessage());
                                isOK = false;
                            }
                        }
                        else
                        {
                            isOK = false;
                            stdlog_.debug("!!!!!!!!! Nor computing Checksum");
                        }
                    }
                    if( !isOK )
                    {
                        errMsg = "File is corrupt.\nPlease contact ESO User Support Group.";
                    }
                }
                catch(FileNotFoundException fnf)
                {
                    errMsg = "Can't find file.";
                }
                catch(IOException io)
                {
                    errMsg = "Error reading file.";
                }

                if(errMsg != null)
                {
                    errMsg = msg1+errMsg+msg2;
                    stdlog_.debug(errMsg);
                    JOptionPane.showMessageDialog(parentComponent, errMsg,
                                              "Paramfile Error",
                                              JOptionPane.ERROR_MESSAGE);
                    editorComponent_ = new P2PPTextField( value );
                    ((JTextField)editorComponent_).setEditable(false);
                    return highlightComponent();
                }


                // The parameter keeps the full file text while the cell shows only PAF.NAME.
                ParamFileParameter pfParam  = (ParamFileParameter)currParam_;

                pfParam.setValue( filePreviewDialog_.getValue() );
                pfParam.setFilename( paf_name );
                editorComponent_ = new P2PPTextField(paf_name);

                //If this is an acquisition template we should try to use keywords
                //from the paramfile to update  the AcquisitionModel..

                TemplateSignature ts = (TemplateSignature) model.getDataItem(column_);
                // For acquisition templates the target and constraint data in the observation
                // block are updated from the paramfile; a service failure is reported, but the
                // paramfile stays attached.
                if(ts.getTemplateType().equals("acquisition"))
                {
                    AcquisitionModel am = (AcquisitionModel)model;
                    try
                    {
                        getObsBlockService().updateFromParamfile(am.getObsBlockDocument().getObsBlock(), paramfile);
                        am.getObsBlockDocument().onChangesFinished();
                    }
                    catch(ServiceException e)
                    {
                     msg = msg1+e.getMessage()+"\nTarget RA and/or Dec or Constraint Set info was not updated";
                     stdlog_.debug(msg);
                     JOptionPane.showMessageDialog(parentComponent, msg,
                                              "Error in paramfile",
                                              JOptionPane.ERROR_MESSAGE);
                    }
                }
                return highlightComponent();
            }
        }
  }

  /**
   * returns a P2PPComboBox which should hold all the possible keywords for the
   * specified parameter
   */
  private Component keywordEditor(String value)
  {
    boolean special = false;
    KeywordParameter key = (KeywordParameter)currParam_;
    String keylist[]     = key.getKeywordList();
    P2PPComboBox combo   = new P2PPComboBox(keylist);
    comboData_           = new Hashtable<String, String>();
    editorComponent_     = combo;


    for(int i = 0; i < keylist.length; i++)
    {
      if(keylist[i].equals("Special"))
      {
        special = true;
      }
      else
      {
        comboData_.put(keylist[i], keylist[i]);
      }
    }
    // "Special" is never offered as an item; it only makes the combo editable so a new keyword can
    // be typed.
    combo.removeItem("Special");

    if(special)
    {
      combo.setEditable(true);
      combo.setEditor(new P2PPComboBoxEditor());
    }

    String cp_val = currParam_.getValue();

    // With no value set, the default is preselected, but only when it is among the listed
    // keywords.
    if(cp_val == null)
    {
    cp_val = currParam_.getDefaultValue();
    }

    if(comboData_.contains(cp_val))
      combo.setSelectedItem(cp_val);


    return highlightComponent();
  }


  private Component coordEditor(String value, String tooltp)
  {
    CoordParameter coord   = (CoordParameter)currParam_;
    CoordTextField coordTF = new CoordTextField(value);
    editorComponent_       = coordTF;

    if(coord.getRange().equals("ra"))
      coordTF.setDocument(rightAscensionModel_);
    else
      coordTF.setDocument(declinationModel_);

    // An empty coordinate starts as zero, given in the sexagesimal form the masks accept.
    if(value.equals(""))
    {
      value = "00:00:00.000";
    }
    coordTF.setText( value );
    coordTF.selectAll();
    coordTF.setToolTipText( tooltp );


    return highlightComponent();
  }

  /**
   * Make sure the editorcomponent has a black border
   */
  private Component highlightComponent()
  {
      // Every editor component passes through here, so each edit adds keyListener_ once more to
      // the component it is called with.
      JComponent jc = (JComponent)editorComponent_;

      RendererUtils.setCellPadding(jc);

      // Make black border for the selected cell
      jc.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black, 1), jc.getBorder()));

      editorComponent_.addKeyListener(keyListener_);
      return editorComponent_;
  }

  private void savePFileParam(boolean isParamfile, int row, int column, String value)
  {
    paramTable_.setRowSelectionInterval(row, row);
    paramTable_.setColumnSelectionInterval(column, column);

    fileSaveDialog_.cancelSelection();


    // A "NODEFAULT" value has no content, so nothing is saved; shiftPressed_ is reset in every
    // case so the next Enter edits normally.
    if(!value.equals("NODEFAULT"))
    {
      if(isParamfile)
      {
        File paramFile = null;
        // A paramfile save proposes the current value as the file name in the dialog's current
        // directory.
        paramFile = new File(fileSaveDialog_.getCurrentDirectory()+
                          File.separator+
                          value);



        fileSaveDialog_.setSelectedFile(paramFile);
      }
      int response = fileSaveDialog_.showSaveDialog(null);
      if(response == JFileChooser.APPROVE_OPTION)
      {
        saveParamFile(currParam_.getValue(), fileSaveDialog_.getSelectedFile());
      }
    }

    shiftPressed_ = false;
  }


  /**
   * start the dialog which enables the selection of some name entries. The
   * selected value is shown in a P2PPTextField.
   */
  private Component keywordlistEditor(Object value, Frame window)
  {
    editorComponent_ = new P2PPTextField((String)value);

    KeywordParameter key = (KeywordParameter)currParam_;
    String keylist[]     = key.getKeywordList();
    KeywordListParameter tKLP = (KeywordListParameter)key;

      // While the list dialog is open, further requests only return the text field and do not open
      // another dialog.
      if(keywordListDialog_ != null && keywordListDialog_.isVisible())
    {
        return editorComponent_;
    }

    keywordListDialog_ = new KeywordListDialog(window,
                                               "Select from list",
                                               keylist,
                                               tKLP.getKeywords());
    // The dialog is modal, so getValue below returns what the user chose.
    keywordListDialog_.setVisible(true);

    paramTable_.setRowSelectionInterval(row_, row_);

    ((P2PPTextField)editorComponent_).setText(keywordListDialog_.getValue());

    return editorComponent_;
  }


  /**
   * JFileChooser implementing P2PPComponent interface
   */
  private class P2PPFileChooser extends JFileChooser implements P2PPComponent
  {

	private static final long serialVersionUID = 1L;
	private String currentFile_;

    /**
     * Constructor
     */
    P2PPFileChooser(boolean multiSelectionEnabled)
    {
      setMultiSelectionEnabled(multiSelectionEnabled);
      setFileSelectionMode(JFileChooser.FILES_ONLY);
    }


    public String getValue()
    {
      String value = "";

      if(!isMultiSelectionEnabled())
      {
        File f = getSelectedFile();

        if(f != null)
        {
          value = f.getAbsolutePath();
        }
        else
        {
          value = currentFile_;
        }
      }
      return value;
    }
  }


  /**
   * FilePreviewDialog implementing P2PPComponent interface
   */
  public class P2PPFilePreviewDialog extends FilePreviewDialog implements P2PPComponent
  {

	private static final long serialVersionUID = 1L;

	public P2PPFilePreviewDialog(Frame f, String title)
      {
          super(f, title);

          if(f != null)
          {
              setLocation(f.getLocation());
          }
          else
          {
            setAlwaysOnTop(true);
          }
      }



      public String getValue()
      {
        return super.getValue();
      }

      public FileFilter getAcceptAllFileFilter()
      {
        return chooser.getAcceptAllFileFilter();
      }


  }


  /**
   * JCheckBox implementing P2PPComponent interface
   */
  private class P2PPCheckBox extends JCheckBox implements P2PPComponent
  {

	private static final long serialVersionUID = 1L;

	P2PPCheckBox(boolean state)
  {
                super(null, null, state);

                //Set white opaque background
                this.setBackground(Color.white);
                this.setOpaque(true);

                // key binding are empty so that the control keys move between cells
                this.setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.emptySet());
                this.setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.emptySet());
                this.setFocusTraversalKeys( KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS, Collections.emptySet());

        }

    public JToolTip createToolTip()
    {
        return multiLineToolTip_;
    }


        public void setValue(String value)
    {
      // Only "T" ticks the box; any other text, including "F", leaves it clear.
      if(value.equals("T"))
        setSelected(true);
      else
        setSelected(false);
    }

    public String getValue()
    {
      return isSelected() ? "T" : "F";
    }
  }


  /**
   * JComboBox implementing P2PPComponent interface
   */
  public static class P2PPComboBox extends JComboBox implements P2PPComponent
  {

	private static final long serialVersionUID = 1L;

	P2PPComboBox(Object [] items)
    {
      super(items);
      // key binding are empty so that the control keys move between cells
      this.setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.emptySet());
      this.setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.emptySet());
      this.setFocusTraversalKeys( KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS, Collections.emptySet());
    }



    public JToolTip createToolTip()
    {
      return multiLineToolTip_;
    }

    public String getValue()
    {
      return (String)getSelectedItem();
    }
  }


  private void initKeyListener()
  {
    keyListener_ = new KeyListener() {
      public void keyPressed(KeyEvent evt)
      {
                // the user pressed the tab key, enter key or shift-tab
                if(     evt.getKeyCode()==9 ||
                        KeyEvent.getKeyText(evt.getKeyCode()).equals("Shift-Tab") ||
                        evt.getKeyCode()==10 ||
                        // ESC key
                        evt.getKeyCode()==27)

                {
                    paramTable_.stopCellEditing();
                    paramTable_.processKeyEvent(evt);
                }
      }
      public void keyReleased(KeyEvent evt){};
      public void keyTyped(KeyEvent evt){};
    };
  }


  /**
   * JTextField implementing P2PPComponent interface
   */
  public class P2PPTextField extends JTextField implements P2PPComponent
  {

	private static final long serialVersionUID = 1L;

	P2PPTextField(String value)
  {
    super(value);
        if( value.equals("NODEFAULT"))
        {
          setText("");
        }
        else
        {
          setText(value);
        }
  }


          public JToolTip createToolTip()
      {
      return multiLineToolTip_;
      }

    /**
     * Constructor
     */
    P2PPTextField(String value, InputMaskModel model)
    {
      super(value);
      setDocument(model);

      if( value.equals("NODEFAULT"))
      {
        setText("");
      }
      else
      {
        setText( value );
      }
      // key binding are empty so that the control keys move between cells
      this.setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.emptySet());
      this.setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.emptySet());
      this.setFocusTraversalKeys( KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS, Collections.emptySet());
    }


    // place holder for the constructor of CoordTextField
    P2PPTextField() {};

        public String getValue()
    {
      String text = getText();
        //check for empty string
      if(text.length() == 0)
      {
        // An empty field gives the parameter's default value rather than an empty string.
        return currParam_.getDefaultValue();
      }
      else if( FloatModel.isFloatModel(text) ||
               FloatListModel.isFloatListModel(text))
      {
      // Numbers and number lists are stored with their leading zero trimmed.
      return FloatModel.trimLeadingZero(text);
      }
      else
      {
      return getText();
      }
    }
  }



  /**
   * JTextField which uses the ObjAdaptor to normalize the edited coordinate value
   */
  public class CoordTextField extends P2PPTextField implements P2PPComponent
  {

	private static final long serialVersionUID = 1L;

	CoordTextField(String value)
    {
      super(value);
      setText( value );
    }

    CoordTextField(String value, InputMaskModel model)
    {
      super(value);
      setDocument(model);
      setText( value );
    }

    CoordTextField() { super(); }

    public JToolTip createToolTip()
    {
      return multiLineToolTip_;
    }

    public String getValue()
    {
      String text = getText();

      // A valid coordinate is converted to the target adaptor's form and back, so the stored text
      // is in one normal layout; text that fails verifyValue is kept as typed.
      if(text != null && text.length() > 0 && currParam_.verifyValue(text))
      {
        ObjAdaptor oa = null;
        if(currParam_.getRange().equalsIgnoreCase("dec"))
        {
          oa =
          (ObjAdaptor)AdaptorFactory.getAdaptor(TargetPackage.class,
                                                "Declination");
        }
        else
        {
          oa =
          (ObjAdaptor)AdaptorFactory.getAdaptor(TargetPackage.class,
                                                "RA");
        }

        Object obj = oa.toMetaLevelObject(text);
        text = oa.fromMetaLevelObject(obj);
      }
      if(text == null || text.length() == 0)
      {
        text = currParam_.getDefaultValue();
      }
      return text;
    }
  }


  /**
   * Class which implements an KeyListener
   */
  public class ComboKeyListener implements KeyListener
  {
      public void keyPressed(KeyEvent evt)
      {
                // the user pressed the tab key, enter key or shift-tab
            if(         evt.getKeyCode()==9 ||
                        KeyEvent.getKeyText(evt.getKeyCode()).equals("Shift-Tab") ||
                        evt.getKeyCode()==10 ||
            // ESC key
            evt.getKeyCode()==27)
            {
                // Unlike keyListener_, editing is not stopped here, because getCellEditorValue
                // must still read the typed text from the combo.
                paramTable_.processKeyEvent(evt);
            }
    }
    public void keyReleased(KeyEvent evt){};
    public void keyTyped(KeyEvent evt){};
  };

  /**
   * JComboBox Editor for the keyword-parameters of a template.
   * needs a TextField to give the user the opportunity to enter a new value
   */
  public class P2PPComboBoxEditor extends BasicComboBoxEditor
  {
    public P2PPComboBoxEditor()
    {
      editor = new P2PPTextField("");
      editor.addFocusListener(this);

      // transfer the pressed keys to the table.
      editor.addKeyListener(comboKeyList_);

      // No border allowed around the comboeditor to match correctly the look of a table
      editor.setBorder(null);

                  RendererUtils.setCellPadding(editor);
    }
  }

    public ObsBlockService getObsBlockService() {
        // The service is fetched lazily from the application context and kept for later calls.
        if (obsBlockService == null) {
            obsBlockService = (ObsBlockService) Application.instance().getApplicationContext().getBean( "obsBlockService" );
        }
        return obsBlockService;
    }
}
