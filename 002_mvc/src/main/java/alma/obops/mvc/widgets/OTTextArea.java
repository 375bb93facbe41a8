package alma.obops.mvc.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * <ol>
 * <li>A panel wrapping a read-only JTextArea
 * <li>Includes a Pop-up button to open an OTFileWindow for editing
 * </ol>
 */
public class OTTextArea extends JPanel implements ActionListener {

    private String text = null;

    public static final String EDIT = "Edit";
    protected JTextArea jta = null;
    protected JScrollPane jsp = null;
    protected JButton pop;
    /**
     * Shared by every OTTextArea; the master is set only when the window is created, so the
     * window is recreated whenever a different text area opens it.
     */
    private static OTFileWindow bigbrother;
    private static OTTextArea bigbrotherMaster;
    protected Box buttons;


    public OTTextArea () {
        this("");
    }


    public OTTextArea (String text) {
        // Being a focus cycle root keeps Tab traversal inside this panel's own button and text
        // area.
        this.setFocusCycleRoot(true);

        this.pop = new JButton (OTTextArea.EDIT);
        this.pop.addActionListener(this);
        this.pop.setToolTipText("Pop-up an editor window to edit this text.");

        this.buttons = Box.createVerticalBox();
        this.buttons.add(this.pop);
        this.buttons.add(Box.createVerticalGlue());

        this.jta = new JTextArea(text);
        // Not editable here, so changes come only through the pop-up editor or setText.
        this.jta.setEditable(false);
        this.jta.setFont(new java.awt.Font("Courier",  java.awt.Font.ITALIC, 12));
        this.jsp = new JScrollPane(this.jta);

        this.jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.jsp.setPreferredSize(new java.awt.Dimension(100, 100));
        this.jsp.setOpaque(true);

        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.add(this.buttons);
        this.add(this.jsp);
    }


    /**
     * <p>
     * Creates the FileWindow for this (if it doesn't exist), and initializes it with the current text of thie JTextArea.
     * Then, it is set visible in the JFrame context.
     * @param      anEvent The action event triggered by the pop button.
     */
    public void actionPerformed (ActionEvent anEvent) {
        if(OTTextArea.bigbrother == null || OTTextArea.bigbrotherMaster != this) {
            OTTextArea.bigbrother = new OTFileWindow(null, null, this);
            OTTextArea.bigbrotherMaster = this;
        }

        // The window's text is refreshed on each open, so edits left there by Cancel are replaced
        // with this area's current text.
        OTTextArea.bigbrother.setText(this.getText());
        OTTextArea.bigbrother.setVisible(true);
    }


    /**
     * <p>
     * Returns the current text in the JTextArea.
     * @return      the current text in the JTextArea.
     */
    public String getText () {
        return (this.jta.getText());
    }


    /**
     * <p>
     * Sets the JTextArea back to the beginning of it's text.
     */
    public void scrollToTop() {
        this.jta.setCaretPosition(0);
    }


    /**
     * <p>
     * Sets the JTextArea to the end of it's text.
     */
    public void scrollToBottom() {
        // One before the end keeps the caret on the last line; an empty text stays at 0.
        this.jta.setCaretPosition(Math.max(0, this.jta.getText().length()-1)); // scroll to bottom left
    }


    /**
     * <p>
     * Sets the current text into the JTextArea and scrolls to the top.
     * This is identical to setText(theText, false);
     * @param      theText     Text to be placed in the JTextArea
     */
    public void setText(String theText) {
        this.setText(theText, false);
        return;
    }


    /**
     * <p>
     * Sets the current text into the JTextArea and scrolls to the top.
     * If propertyChangeBroadcast is set, an "Edit" property change is fired.
     * @param      theText     Text to be placed in the JTextArea
     */
    public void setText (String theText, boolean propertyChangeBroadcast) {
        this.jta.setText(theText);
        this.scrollToTop();

        if(propertyChangeBroadcast) {
            // The new text is sent as the old value with null as the new one, so listeners must
            // read it from getOldValue; firePropertyChange skips the event only when both values
            // are equal and non-null, so a null text still fires.
            this.firePropertyChange(OTTextArea.EDIT, theText, null);
        }
    }


    /**
     * <p>
     * Sets the preferred size in pixels of the JScrollPane in this OTTextArea.
     * @param      theWidth The non-border related width of this textarea.
     * @param      theHeight The non-border related heighth of this textarea.
     */
    public void setPreferredSize (int theWidth, int theHeight) {
        this.jsp.setPreferredSize(new java.awt.Dimension(theWidth, theHeight));
    }


    public static void main (String[] args) {

        // The two 80-column rows show a digit ruler for checking the width of the 580-pixel area
        // in the monospaced font.
        String text = "01234567890123456789012345678901234567890123456789012345678901234567890123456789";

        text += "\n";
        text += "0         1         2         3         4         5         6         7         ";

        OTTextArea otta = new OTTextArea();
        otta.setText(text);
        otta.setPreferredSize(580, 100);

        JFrame frame = new JFrame("Test of OTTextArea");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setContentPane(otta);
        frame.pack();
        frame.setVisible(true);
    }
}
