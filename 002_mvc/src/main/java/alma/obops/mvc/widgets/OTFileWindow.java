package alma.obops.mvc.widgets;

import alma.obops.mvc.v2.utils.GUIUtilities;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Stand-alone editor frame; OK pushes the text back to the master OTTextArea with a property
 * change, while Cancel only hides the frame and leaves the master unchanged.
 */
public class OTFileWindow extends JFrame implements ActionListener {

    private static final String CANCEL = "Cancel";
    private static final String DONE = "OK";
    private static final String IMPORT = "Import";
    private static final String EXPORT = "Export";

    private JTextArea jta = null;
    private JFileChooser fchooser;
    private JScrollPane jsp = null;
    private OTTextArea master = null;

    public OTFileWindow (String title) {
      this(title, null, null);
    }


    public OTFileWindow (String title, String text) {
      this(title, text, null);
    }


    /**
     * <p>
     * Instantiates a new OTFileWindow.
     *
     * @param      theTitle  The title of the editing JFrame
     * @param      theText The initial text of the editor
     * @param      theMaster The master OTTextArea object, which provoked the instantiation of this OTFileWindow, which is used on any commitments from the user.
     */
    public OTFileWindow(String theTitle, String theText, OTTextArea theMaster) {
        super(theTitle);
        this.master = theMaster;
        Container pane = this.getContentPane();

        this.jta = new JTextArea(theText);
        this.jta.setFont(new java.awt.Font("Courier",  java.awt.Font.PLAIN, 12));
        this.jsp = new JScrollPane(this.jta);

        this.jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        this.jsp.setPreferredSize(new java.awt.Dimension(580, 750));
        this.jsp.setOpaque(true);
        pane.add(this.jsp, java.awt.BorderLayout.CENTER);

        JButton done = new JButton(DONE);
        done.addActionListener(this);
        done.setToolTipText("Close this editor; any changes you made are preserved.");

        JButton cancel = new JButton(CANCEL);
        cancel.addActionListener(this);
        cancel.setToolTipText("Close this editor, discarding all changes.");

        JButton save = new JButton(EXPORT);
        save.addActionListener(this);
        save.setToolTipText ("Save the current text to an external file.");

        JButton load = new JButton(IMPORT);
        load.addActionListener(this);
        load.setToolTipText ("Replace the current text with the contents of an external file.");

        Box buttonbox = Box.createHorizontalBox();
        buttonbox.add(Box.createGlue());
        buttonbox.add(done);
        buttonbox.add(Box.createGlue());
        buttonbox.add(cancel);
        buttonbox.add(Box.createGlue());
        buttonbox.add(save);
        buttonbox.add(Box.createGlue());
        buttonbox.add(load);
        buttonbox.add(Box.createGlue());

        pane.add(buttonbox, java.awt.BorderLayout.SOUTH);

        this.pack();
    }


    /**
     * <p>
     * Listen for OK, Cancel, Export and Import events.
     *
     * @param      anEvent The event passed to this listener.
     */
    public void actionPerformed (ActionEvent anEvent) {

        // One chooser is kept for the window's lifetime, so its last directory carries over
        // between Import and Export.
        if(this.fchooser == null) {
            this.fchooser = new JFileChooser();
        }

        String cmd = anEvent.getActionCommand();
        try {
            // Cancel and OK are tested with separate ifs, not else-if; this works only because the
            // command strings differ.
            if(cmd.equals(this.CANCEL)) {
                this.setVisible(false);
            }

            if(cmd.equals(this.DONE)) {
                this.doOk(anEvent);
            }

            if(cmd.equals(EXPORT)) {
                this.doExport(anEvent);
            } else if(cmd.equals(IMPORT)) {
                this.doImport(anEvent);
            }
        } catch(IOException e) {
            // Only IOException is reported in a dialog; the window stays open with its text
            // unchanged.
            GUIUtilities.error(null, e);
        }
    }

    /**
     * Writes the current text to a file chosen by the user, asking before
     * replacing an existing file.
     */
    public void doExport (ActionEvent anEvent) throws IOException {

        this.fchooser.setDialogTitle("Export");
        this.fchooser.setApproveButtonText("Export");
        // An open dialog is reused for saving, with its title and button text changed, so a file
        // name that does not yet exist may also be entered.
        int ret = this.fchooser.showOpenDialog(this);
        if(ret != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = this.fchooser.getSelectedFile();
        String path = file.getCanonicalPath();

        // The user is asked before an existing file is overwritten; declining returns without
        // writing.
        if(file.exists()) {

            String msg = "File " + path + " already exists.";
            msg += "\nDo you want to replace it?";
            boolean replace = GUIUtilities.confirm(msg);
            if(!replace) {
                return;
            }
        }

        // The second argument false truncates the file instead of appending to it.
        FileWriter w = new FileWriter(file, false);
        w.write(this.getText());
        w.close();
    }

    /**
     * Replaces the current text with the contents of a file chosen by the user.
     */
    public void doImport (ActionEvent anEvent) throws IOException {

        this.fchooser.setDialogTitle("Import");
        this.fchooser.setApproveButtonText("Import");
        int ret = this.fchooser.showOpenDialog(this);

        System.out.println(">>> ret=" + ret);

        if(ret != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = this.fchooser.getSelectedFile();
        System.out.println("Loading: " + file.getName());

        BufferedReader r =  new BufferedReader(new FileReader(file));
        StringBuffer buf = new StringBuffer();
        String line;
        while(true) {
            line = r.readLine();
            // readLine strips line endings, so each line is rewritten with '\n'; a file whose last
            // line lacks a newline gets one added.
            if(line == null) {
                break;
            }
            buf.append(line);
            buf.append('\n');
        }
        // The text is replaced only after the whole file is read, so a read error partway leaves
        // the editor's contents as they were.
        this.setText(buf.toString());
        r.close();
        this.scrollToTop();
    }


    /**
     * Sets the enclosing OTTextArea's text to be the text in this OTFileWindow's JTextArea,
     * if there is one. It then sets its text to blank and makes itself invisible.
     */
    public void doOk (ActionEvent anEvent) {

        // Without a master the edited text is simply dropped; in both cases the editor is cleared
        // and hidden.
        if(this.master != null) {
            this.master.setText(this.getText(), true);
        }
        this.setText(null);
        this.setVisible(false);
    }


    /**
     * <p>
     * Returns the current text in the TextArea.
     * @return      the current text in the TextArea.
     */
    public String getText () {
        return (this.jta.getText());
    }


    /**
     * <p>
     * Sets the current text in the TextArea.
     * @param      theText     Text to be placed in the TextArea
     */
    public void setText (String theText) {
        this.jta.setText(theText);
    }


    /**
     * <p>
     * Sets the preferred size in pixels of the JScrollPane in this OTFileWindow.
     * @param      theWidth The non-border related width of this textarea.
     * @param      theHeight The non-border related heighth of this textarea.
     */
    public void setPreferredSize (int theWidth, int theHeight) {
        this.jsp.setPreferredSize(new java.awt.Dimension(theWidth, theHeight));
    }


    /**
     * <p>
     * Scrolls the OTFileWindow's JTextArea to the top of the text.
     *
     */
    public void scrollToTop() {
        this.jta.setCaretPosition(0);
    }


    /**
     * <p>
     * Scrolls the OTFileWindow's JScrollPane, when possible, to the bottom ot the text.
     *
     */
    public void scrollToBottom() {
        // One before the end is used so the caret stays on the last line; for an empty text max
        // keeps it at 0.
        this.jta.setCaretPosition(Math.max(0, this.jta.getText().length()-1)); // scroll to bottom left
    }
}
