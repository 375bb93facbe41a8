/*
 * Runs a Report into a temporary file while a progress dialog is shown, then loads that file into
 * a read-only monospaced text area with a File menu (Print, Save As..., Quit) and a Display Size
 * menu. The temporary file named by fileName is the shared state: the constructor writes it, Print
 * and Save As... read it again line by line, and Quit deletes it before the frame is disposed. On
 * success, the column widths the report measured are turned into cumulative character offsets in
 * columnWidths. printString uses these offsets to place tab-separated fields on the printed page.
 */
package org.renvivel.dfslog;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.PrintJob;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ReportViewer extends JFrame implements ActionListener
{
    private String fileName;
    private JTextArea ta;
    private Font printerFont=null;
    private int[] columnWidths=null;

    /**
     * Turns per-column widths in characters into cumulative offsets, with two characters of
     * padding per column. For example, widths {3,5} give {5,12}, so in printString the second
     * field starts 5 characters in and the third starts 12 characters in.
     */
    private void setColumnWidths(int[] widths)
    {
        columnWidths=new int[widths.length];
        int total=0;
        for(int i=0;i<widths.length;i++)
        {
            total+=widths[i]+2; // +2 for white space
            columnWidths[i]=total;
        }
    }

    /**
     * The report is written to the temporary file before any UI is built, so the text area shows
     * whatever the report produced, including partial output after a cancel or an error.
     */
    public ReportViewer(String title, Report rep)
    {
        super(title);
        // The temporary file is created with a unique name so two viewers open at once do not write
        // to the same file; the name stays empty if the file cannot be created.
        fileName="";

        String errorString=null;
        boolean reportCancelled=false;
        try
        {
            fileName=Files.createTempFile("dfsreport",null).toString();
            FileWriter fw=new FileWriter(fileName);
            PrintWriter pw=new PrintWriter(fw,true);
            // The report writes through this PrintWriter while ReportDialog drives the
            // ReportRunner; the outcome is read back from both after run() returns.
            rep.setPrintWriter(pw);
            ReportRunner runner=new ReportRunner(rep);
            ReportDialog runReport=new ReportDialog(this,"Report",
                                  "Generating Report...",
                                  true,runner);
            runReport.run();
            // A cancel takes precedence over the runner's status; the runner's status is only
            // consulted when the user did not cancel.
            reportCancelled=runReport.cancelSelected();
            if (reportCancelled)
            {
                errorString=new String("Report cancelled.");
            }
            else
            {
                if (!runner.reportStatus())
                {
                    errorString=new String("Error generating report.");
                }
                else
                {
                    // Widths are taken only after a successful run; otherwise columnWidths stays
                    // null and printString places every field at the left margin.
                    setColumnWidths(rep.getColumnWidths());
                }
                // Flushing before the file is read back below makes all buffered report text
                // visible to the reader.
                pw.flush();
                pw.close();
            }
        }
        catch(IOException e)
        {
            errorString=new String(
			 "Error generating report: "+e.toString());
        }
        if (errorString!=null)
        {
            // The error is shown, but the viewer still goes on to display the file's contents.
            JOptionPane.showMessageDialog(this,errorString);
        }
        try
        {
            // The whole file is held in memory, and each line is prefixed with a newline, so the
            // displayed text begins with an empty line.
            BufferedReader in=new BufferedReader(new FileReader(fileName));
            StringBuffer text=new StringBuffer();
            String s="";
            while((s=in.readLine())!=null) text.append("\n"+s);
            ta=new JTextArea(text.toString());
            Font taFont=new Font("Courier",Font.PLAIN,10);
            ta.setFont(taFont);
            ta.setEditable(false);
            getContentPane().add(new JScrollPane(ta));
        }
        catch(OutOfMemoryError e)
	{
	    JOptionPane.showMessageDialog(this,
			"Error reading file: "+fileName+"\n"+
		        " the file is too large for display.");
        }
        catch(IOException e)
        {
	    JOptionPane.showMessageDialog(this,
			"Error reading file: "+fileName);
        }
	MenuBar mb=new MenuBar();
	Menu fileMenu=new Menu("File");
	MenuItem printMenuItem=new MenuItem("Print");
	printMenuItem.addActionListener(this);
	fileMenu.add(printMenuItem);
	MenuItem saveAsMenuItem=new MenuItem("Save As...");
	saveAsMenuItem.addActionListener(this);
	fileMenu.add(saveAsMenuItem);
	MenuItem quitMenuItem=new MenuItem("Quit");
	quitMenuItem.addActionListener(this);
	fileMenu.add(quitMenuItem);
	mb.add(fileMenu);
	Menu fontMenu=new Menu("Display Size");
        MenuItem fontItem=new MenuItem("Small");
	fontItem.addActionListener(this);
        fontMenu.add(fontItem);
        fontItem=new MenuItem("Large");
	fontItem.addActionListener(this);
        fontMenu.add(fontItem);
	mb.add(fontMenu);
	setMenuBar(mb);
        // printer font and display font are different.
        printerFont=new Font("Courier",Font.PLAIN,3);
    }

    /**
     * Dispatches on the label of the menu item that fired the event.
     */
    public void actionPerformed(ActionEvent event)
    {
	if (event.getActionCommand()=="Quit")
	{
	    // Both a false return from delete and a SecurityException are reported to the user as a
	    // failed delete.
	    File f=new File(fileName);
	    boolean deleted=true;
	    try
	    {
		deleted=f.delete();
	    }
	    catch(SecurityException e)
	    {
		deleted=false;
	    }

	    if (!deleted)
	    {
		JOptionPane.showMessageDialog(this,
	    		"Failed to delete temporary report file:\n"+fileName);
	    }
	    setVisible(false);
            dispose();
	}
	else if (event.getActionCommand()=="Save As...")
	{
	    // Copies the temporary file to the chosen path; nothing happens if the chooser is
	    // cancelled.
	    JFileChooser fc=new JFileChooser();
            fc.setDialogTitle("Enter tar file name");
            fc.setDialogType(JFileChooser.SAVE_DIALOG);
            String selectedFile=null;
            if(fc.showSaveDialog(this)==JFileChooser.APPROVE_OPTION)
            {
                selectedFile=fc.getSelectedFile().getPath();
            }
            // result of false can be ignored, dialog box issued elsewhere
            if (selectedFile!=null&&saveFile(selectedFile))
            {
                JOptionPane.showMessageDialog(this,
                    		"Report saved to: "+selectedFile);
            }
	}
	else if (event.getActionCommand()=="Print")
	{
	    // These properties request one copy, landscape, on A4 paper.
	    Properties p=new Properties();
	    p.put("awt.print.numCopies",	"1");
	    p.put("awt.print.paperSize",	"A4");
	    p.put("awt.print.destination",	"printer");
	    p.put("awt.print.orientation",	"landscape");
	    p.put("awt.print.printer",		"lp"); 

	    PrintJob pjob=getToolkit().getPrintJob(this,"Test",p);
	    if (pjob!=null)
	    {
		Graphics pg=pjob.getGraphics();
		if (pg!=null)
		{
		    pg.setFont(printerFont);
		    // The line height is ascent plus descent of the printer font, and charWidth is the
		    // width of 'X'; both are in printer Graphics units.
		    int lineHeight=pg.getFontMetrics().getAscent()+
			    pg.getFontMetrics().getDescent();
                    int charWidth=pg.getFontMetrics().charWidth('X');
		    try
		    {
			BufferedReader in=
				new BufferedReader(new FileReader(fileName));
			String s="";
			// Starting at 2 leaves two empty line slots at the top of the first page.
			int lines=2;
                        int pageNum=1;
                        int height=pjob.getPageDimension().height;
			while((s=in.readLine())!=null)
			{
                            lines++;
                            if ((lines+2)*lineHeight>height)
                            {
                                pageNum++;
                                pg.dispose();
                                pg=pjob.getGraphics();
                                pg.setFont(new Font("Courier",Font.PLAIN,3));
                                lines=4;
                                printString("Page: "+pageNum,pg,
                                                2*lineHeight,charWidth);
                            }                                
                            printString(s,pg,lines*lineHeight,charWidth);
			}
		    }
                    catch(IOException e)
		    {
			JOptionPane.showMessageDialog(this,
				"Error reading file: "+fileName);
		    }
		    // Disposing the last page's Graphics and then calling end() sends the job to the
		    // printer.
		    pg.dispose();
		}
		pjob.end();
	    }
	}
        else if (event.getActionCommand()=="Small")
        {
            Font taFont=new Font("Courier",Font.PLAIN,7);
            ta.setFont(taFont);
        }
        else if (event.getActionCommand()=="Large")
        {
            Font taFont=new Font("Courier",Font.PLAIN,10);
            ta.setFont(taFont);
        }
    }

    /**
     * Splits s on tabs and draws each field on the baseline height. The first field is drawn at a
     * 30-pixel margin. Field k (k≥1) is drawn at 30 + columnWidths[k-1]*width. Fields past the end
     * of columnWidths, or all fields when it is null, fall back to the margin.
     */
    private void printString(String s,Graphics pg,int height,int width)
    {
        int fromIndex=0;
        int toIndex=0;
        int colIndex=-1;
        do
        {
            toIndex=s.indexOf('\t',fromIndex);
            String field;
            try
            {
                if (toIndex==-1) field=s.substring(fromIndex);
                else field=s.substring(fromIndex,toIndex);
            }
            catch(StringIndexOutOfBoundsException e)
            {
                // A field that cannot be extracted is skipped, but its column index still
                // advances.
                field=null;
            }
            if (field!=null)
            {
                int offset=30; // initial margin
                if (colIndex>=0&&columnWidths!=null&&
                    colIndex<columnWidths.length)
                {
                    offset+=columnWidths[colIndex]*width;
                }
                pg.drawString(field,offset,height);
            }
            // After the last field, toIndex is -1, so fromIndex resets to 0, but the loop ends on
            // the condition below.
            fromIndex=toIndex+1;
            colIndex++;
        }
        while(toIndex!=-1);
    }

    /**
     * Computes cumulative pixel offsets from a tab-separated line, with one slot per field. Each
     * tab closes a column measured in characters since the previous tab, including that tab after
     * the first column. For example, "ab\tcde\tf" with an X width of 6 gives {12,36,0}; the last
     * slot stays 0.
     */
    private int[] setupColumns(String s,FontMetrics fm)
    {
        int[] columns=null;
        int nCols=1;
        for(int i=0;i<s.length();i++) if (s.charAt(i)=='\t') nCols++;
        columns=new int[nCols];
        int from=0;
        int colIndex=0;
        int total=0;
        for(int i=0;i<s.length();i++)
        {
            if (s.charAt(i)=='\t')
            {
                int columnWidth=fm.stringWidth("X")*(i-from);
                columns[colIndex]=total+columnWidth;
                total+=columnWidth;
                colIndex++;
                from=i;
            }
        }
        return columns;
    }

    /**
     * Copies the temporary report line by line to name; println writes the platform line
     * separator. It returns false for a null name or on an IOException, and the IOException case
     * is reported to the user here.
     */
    boolean saveFile(String name)
    {
        boolean rc=true;
        if (name==null) return false;

        try
        {
            FileWriter fw=new FileWriter(name);
            PrintWriter pw=new PrintWriter(fw);
            FileReader fr=new FileReader(fileName);
            BufferedReader br=new BufferedReader(fr);
            String s=br.readLine();
            while(s!=null)
            {
                pw.println(s);
                s=br.readLine();
            }
            pw.flush();
            pw.close();
        }
        catch(IOException e)
        {
            rc=false;
            JOptionPane.showMessageDialog(this,
                          "Error saving report: "+e.toString());
        }
        return rc;
    }
}
