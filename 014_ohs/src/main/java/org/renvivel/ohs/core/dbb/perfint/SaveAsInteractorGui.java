package org.renvivel.ohs.core.dbb.perfint;

import alma.obops.perfint.Performer;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.renvivel.ohs.core.dbb.client.DbbView;

/** Swing implementation of the SaveAsInteractor: asks the user where and in which
 *  format (tab or comma delimited) the table data of a DbbView should be saved.
 */

public class SaveAsInteractorGui implements SaveAsInteractor
{
  /** Constructs the interactor for a DbbView.
   * @param parentFrame is a GUI frame.
   * @param view the view whose table data is saved.
   */
  public SaveAsInteractorGui(JFrame parentFrame, DbbView view)
  {
    this.parentFrame = parentFrame;
    this.view = view;
    setFileChooser(new JFileChooser());
  }

  public boolean isGUI()
  {
    return true;
  }

  public void setPerformer(Performer performer)
  {
  }


  /**
   * Replaced in the constructor by a chooser that has the txt and csv filters set up.
   */
  JFileChooser fileChooser = new JFileChooser();
  private JFrame parentFrame;
  private DbbView view;

  public JFileChooser getFileChooser() {
			return fileChooser;
	}

 private void setFileChooser(JFileChooser chooser) {
			fileChooser = chooser;
			FileFilter filterTxt = new FilterFiles(SaveOptions.EXCEL_FORMAT, SaveOptions.EXCEL_FORMAT_DESC);
			FileFilter filterCsv = new FilterFiles(SaveOptions.CSV_FORMAT, SaveOptions.CSV_FORMAT_DESC);
			// With the accept-all filter off, the chosen filter always names a format, so
			// getSaveOptions can pick the type from its description.
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.setFileFilter(filterTxt);
			// The filter set last is the one selected when the dialog opens, so CSV is the default
			// format.
			fileChooser.setFileFilter(filterCsv);
		}

  private final class FilterFiles extends FileFilter {
			private String format;

			private String format_desc;

			public FilterFiles(String format, String format_desc) {
				this.format = format;
				this.format_desc = format_desc;
			}

			/**
			 * Directories are always accepted so the user can still browse into them.
			 */
			public boolean accept(File file) {
				if (file.isDirectory())
					return true;
				    if (file != null && file.exists() && file.getName().endsWith(format)) {
						return true;
			    }
				return false;
			}

			public String getDescription() {
				return format_desc;
			}
		}


  public String[][] getTextDataArray()
  {
    return view.getArrayTable();
  }

   /**
    * Asks the user for the file to save to and its format.
    * @return the chosen options; the command result is the cancel value if the
    *         user cancelled, gave no file name or refused to overwrite.
    */
	public SaveOptions getSaveOptions() {
			// Blocks until the user closes the dialog.
			int returnVal = fileChooser.showSaveDialog(parentFrame);
			SaveOptions options = new SaveOptions();
			FileFilter filter = fileChooser.getFileFilter();
			File fFile = fileChooser.getSelectedFile();
			File fileExtension = null;
			// A cancelled dialog returns at once with no type or file name set.
			if (returnVal == JFileChooser.CANCEL_OPTION) {
				options.setCmdResult(returnVal);
				return options;
			} else {
				if (fFile == null) {
					returnVal = JFileChooser.CANCEL_OPTION;
					JOptionPane.showMessageDialog(parentFrame, "Empty File Name");
				} else {
				  // The format comes from the selected filter's description, not from the typed
				  // file name.
				  if (filter.getDescription().equals(SaveOptions.CSV_FORMAT_DESC )) {
					  options.setType(SaveOptions.CSV_FORMAT);
					  // The extension is added only when missing, so "data" becomes "data.csv" and
					  // "data.csv" stays as it is.
					  if (fFile.getAbsolutePath().endsWith(SaveOptions.CSV_FORMAT ))
					  	fileExtension = fFile;
					  else
					    fileExtension = new File(fFile.getAbsolutePath() + SaveOptions.CSV_FORMAT);
				  } else {
					  options.setType(SaveOptions.EXCEL_FORMAT);
					fileExtension = fFile.getAbsolutePath().endsWith(SaveOptions.EXCEL_FORMAT) ? fFile : new File(fFile.getAbsolutePath() + SaveOptions.EXCEL_FORMAT);
				  }

				// The overwrite check uses the name with the extension added, because that is the
				// file that will be written.
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					if (fileExtension.exists()) {
						int response = JOptionPane.showConfirmDialog(parentFrame,
								"Overwrite existing file?", "Confirm Overwrite",
								JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (response != JOptionPane.OK_OPTION) {
							// Abort chooser and return.
							returnVal = JFileChooser.CANCEL_OPTION;
						}
					}
				}
				  // The file name is set even when the user refused to overwrite; callers must
				  // check the command result first.
				  options.setFileName(fileExtension.getAbsolutePath());

			}
				options.setCmdResult(returnVal);
			}

			return options;
		}

  /**
   * Warn the user with the given message.
   * @param message the message to be shown to the user.
   */
  public void warnUser(String message)
  {
    // Shown with no parent frame, so the message is not tied to the chooser's window.
    JOptionPane.showMessageDialog(null,message);
  }

}
