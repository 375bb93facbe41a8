/*
 * Builds a modal dialog with an optional read-only prompt, a column of right-aligned labels beside
 * a column of input components, and OK and Cancel buttons. Construction has two phases. The
 * protected constructor sets layout defaults and the owner frame. An initialise overload then
 * builds the content pane, wires the buttons, text fields and the Enter and Escape keys, and packs
 * and centres the dialog. OK or Cancel records JOptionPane.OK_OPTION or CANCEL_OPTION and hides
 * the dialog, which releases the blocking show call so the caller can read getUserChoice.
 * Subclasses override requestInitialFocus, which addNotify calls once the dialog is displayable.
 */
package org.renvivel.ohs.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import org.apache.log4j.Category;

/**
 * SimpleInputDialog is a customised version of JDialog so as to enable
 * the use of a simple prompt with a set of labelled input fields or
 * components. The dialog can be closed with the "OK" button / ENTER key,
 * a closing of the actual window frame or an explicit "Cancel" button /
 * ESCAPE key.
 */

public class SimpleInputDialog extends JDialog
{
    //===========
    // variables
    //===========

    private static Category stdlog_ = Category.getInstance
        (SimpleInputDialog.class);

    /**
     * These are button-panel positions read by the three-argument initialise, normally set through
     * the six-argument one; any other value puts the buttons at the south.
     */
    public static final int NORTH = 0;
    public static final int WEST  = 1;
    public static final int EAST  = 2;
    public static final int SOUTH = 3;

    /**
     * Holds JOptionPane.OK_OPTION or CANCEL_OPTION. It starts as CANCEL_OPTION, so closing the
     * window frame without pressing a button leaves it as cancel.
     */
    private int returnValue_;
    /**
     * The owner is used only to centre the dialog; null centres it on the screen instead.
     */
    private Frame frame_;

    /**
     * Holds the first input component, or the OK button when there are no components.
     */
    private Component initialFocusComponent_;

    protected JButton cancelButton_;
    protected JButton okButton_;

    private int buttonPosition_;

    /**
     * These rows and columns feed the GridLayout of both the fields panel and the button panel;
     * the defaults 1 and 0 give a single row with one column per child.
     */
    private int buttonRows_;
    private int buttonCols_;

    /**
     * When true, a blank label spaces OK from Cancel. It is true by default and becomes false
     * after the six-argument initialise.
     */
    private boolean setBlank_;

    //=========================================================================
    // public methods
    //=========================================================================

    protected void requestInitialFocus() {
        // Called from addNotify, so an initialise overload must already have set the field.
        initialFocusComponent_.requestFocus();
    }

    // -------------------------------------------------------------------------

    public void addNotify()
    {
        // The native peer must exist before focus can be requested, so super.addNotify runs first;
        // the pack inside initialise is what normally triggers this.
        super.addNotify();
        requestInitialFocus();
    }

//---------------------------------------------------------------------------

    public int getUserChoice() {
        // Returns the value recorded by the OK or Cancel listener; it is meaningful once the modal
        // show has returned.
        return returnValue_;
    }

    //=========================================================================
    // static methods
    //=========================================================================

    /**
     * Testing method of the constructor
     */

    public static void main(String[] args)
    {
        SimpleInputDialog dialog;

        dialog = new SimpleInputDialog
            (null,
             "TITLE",
             "Welcome",
             new String[] { "Username:", "Password:" },
             new Component[] { new JLabel("fred"), new JTextField() });

        // The dialog is modal, so show blocks and the log line runs only after OK, Cancel, Enter,
        // Escape or a window close.
        dialog.show();

        stdlog_.debug("return value = " + dialog.getUserChoice());

        // The exit is explicit because hiding the dialog does not stop the AWT event thread.
        System.exit(0);
    }

//---------------------------------------------------------------------------

    protected void initialise(String question, String[] labels,
                              Component[] components, int buttonPosition,
                              int buttonRows, int buttonColumns)
    {
        // These fields must be set before delegating, because the three-argument initialise reads
        // them when it builds both grids. For example, rows 0 and columns 1 stack OK above Cancel,
        // and also stack the labels panel above the components panel.
        buttonPosition_ = buttonPosition;
        buttonRows_ = buttonRows;
        buttonCols_ = buttonColumns;
        setBlank_ = false;
        initialise(question,labels,components);
    }

    //=========================================================================
    // protected methods
    //=========================================================================

    // -------------------------------------------------------------------------

    protected void initialise(String question,
                              String[] labels,
                              Component[] components)
    {
        JPanel contentPanel      = new JPanel();
        JPanel fieldsPanel       = new JPanel();
        JPanel labelsPanel       = new JPanel();
        JPanel componentsPanel   = new JPanel();
        JPanel bottomButtonPanel = null;

        // Fresh buttons are created on each call, and the listeners attached below belong to these
        // instances.
        cancelButton_            = new JButton("Cancel");
        okButton_                = new JButton("OK");

        // This is the focus target used by addNotify; with no components, the OK button takes
        // focus.
        initialFocusComponent_ = (components.length>0)?
                                  components[0] : okButton_;

        //========

        contentPanel.setLayout(new BorderLayout());
        // Both panels use one column with unlimited rows, so label i lines up with component i as
        // long as both panels hold the same count.
        labelsPanel.setLayout(new GridLayout(0,1));
        componentsPanel.setLayout(new GridLayout(0,1));
        fieldsPanel.setLayout(new GridLayout(buttonRows_,buttonCols_));

        //========

        if (question != null)
        {
            // The prompt is a JTextArea so that line breaks in the question show as separate
            // lines. Keeping it out of focus traversal lets Tab move between the inputs and
            // buttons only.
            JTextArea qpanel = new JTextArea(question) {
                public final boolean isFocusable() {
                    return false;
                }
            };

            qpanel.setEditable(false);
            qpanel.setOpaque(false);
            JLabel tmpLabel = new JLabel();
            // Borrows the default label font so the prompt matches the field labels.
            qpanel.setFont(tmpLabel.getFont());

            contentPanel.add(qpanel,BorderLayout.NORTH);
        }

        contentPanel.add(fieldsPanel, BorderLayout.CENTER);

         //==========

         //----- FOCUS FOR BUTTONS ----------

         FocusLnr bevel;
         // A single listener instance serves both buttons and shows a raised bevel on whichever
         // button has focus.
         bevel = new FocusLnr();
         okButton_.addFocusListener(bevel);
         cancelButton_.addFocusListener(bevel);

         //----------------------------------

         if (labels != null && labels.length == components.length)
         {
             // Labels appear only when they are non-null and there is one per component; otherwise
             // components are added alone and the labels panel is left out. The three-argument
             // constructor passes two empty arrays, whose lengths match, so an empty labels panel
             // is added.
             fieldsPanel.add(labelsPanel);

             for(int i=0; i<components.length; i++)
             {
                 JLabel tmpLabel = new JLabel(labels[i]);
                 tmpLabel.setHorizontalAlignment(JLabel.RIGHT);
                 labelsPanel.add(tmpLabel);
                 componentsPanel.add(components[i]);
             }
         } else {
             for(int i=0; i<components.length; i++)
                 componentsPanel.add(components[i]);
         }

         // Added after the labels panel, so labels sit left of the components with the default
         // single row, or above them with a single column.
         fieldsPanel.add(componentsPanel);

         //=============

         contentPanel.setBorder
             (BorderFactory.createEmptyBorder(10,10,10,10));

        //==============

        bottomButtonPanel = new JPanel(new GridLayout(buttonRows_, buttonCols_));

        // Any value other than NORTH, WEST or EAST falls through to SOUTH.
        if(buttonPosition_ == NORTH)
        {
            contentPanel.add(bottomButtonPanel,BorderLayout.NORTH);
        } else
            if(buttonPosition_==WEST)
            {
                contentPanel.add(bottomButtonPanel,BorderLayout.WEST);
            } else
                if(buttonPosition_ == EAST)
                {
                    contentPanel.add(bottomButtonPanel,BorderLayout.EAST);
                } else {
                    contentPanel.add(bottomButtonPanel,BorderLayout.SOUTH);
                }

        bottomButtonPanel.add(okButton_);

        // The blank label takes a grid cell of its own, so with the default single row the buttons
        // read OK, gap, Cancel.
        if (setBlank_)
             bottomButtonPanel.add(new JLabel(" "));

        bottomButtonPanel.add(cancelButton_);

        //========

        ActionListener enterListener = new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                // doClick(150) shows OK pressed for 150 milliseconds and then fires its action
                // listeners, so Enter in a text field takes the same path as a mouse click.
                okButton_.doClick(150);
            }
        };

        // Only JTextField components, including subclasses such as JPasswordField, get the Enter
        // listener; other components rely on the window-level binding below.
        for(int i=0; i<components.length; i++)
        {
            if (components[i] instanceof JTextField)
                ((JTextField)components[i]).addActionListener(enterListener);
        }

        okButton_.addActionListener
            (new ActionListener(){
                    public final void actionPerformed(ActionEvent e)
                    {
                        // The value is recorded before hiding because setVisible(false) releases
                        // the modal show, and the caller reads the choice right after.
                        returnValue_ = JOptionPane.OK_OPTION;
                        setVisible(false);
                    }
                });

        cancelButton_.addActionListener
            (new ActionListener(){
                    public final void actionPerformed(ActionEvent e)
                    {
                        returnValue_ = JOptionPane.CANCEL_OPTION;
                        setVisible(false);
                    }
                });

        //========

        //ENTER == press OK
        contentPanel.registerKeyboardAction
            (new ActionListener(){
                    public final void actionPerformed(ActionEvent e)
                    {
                        // Registered WHEN_IN_FOCUSED_WINDOW, so Enter presses OK from anywhere in
                        // the dialog unless the focused component handles Enter itself.
                        okButton_.doClick(150);
                    }
                },
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

        //ESC == press cancel
        contentPanel.registerKeyboardAction
            (new ActionListener(){
                    public final void actionPerformed(ActionEvent e)
                    {
                        // Escape goes through the Cancel button, so it records CANCEL_OPTION and
                        // hides the dialog.
                        cancelButton_.doClick(150);
                    }
                },
             KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),
             JComponent.WHEN_IN_FOCUSED_WINDOW);


        //========

        setContentPane(contentPanel);
        // pack sizes the dialog to its content and makes it displayable, which triggers addNotify
        // and the initial focus request.
        pack();

        if (frame_ != null) {
            setLocationRelativeTo(frame_);
        } else {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // This centres the dialog on the screen; for example, a 1280 by 1024 screen and a 300
            // by 200 dialog give the location (490, 412).
            setLocation((screenSize.width -getSize().width)/2,
                        (screenSize.height -getSize().height)/2);
        }
    }

    // -------------------------------------------------------------------------

    protected void initialise(String question,
            String[] labels,
            Component[] components,
            JButton cancelButton,
            JButton okButton)
    {
        JPanel contentPanel      = new JPanel();
        JPanel fieldsPanel       = new JPanel();
        JPanel labelsPanel       = new JPanel();
        JPanel componentsPanel   = new JPanel();
        JPanel bottomButtonPanel = null;

        // Same layout and wiring as the three-argument overload, but with caller-supplied buttons.
        // No button panel is built, so this method attaches listeners and focus borders to the
        // buttons without adding them to the content pane.
        cancelButton_            = cancelButton;
        okButton_                = okButton;
        initialFocusComponent_ = (components.length>0)?
        components[0] : okButton_;

        //========

        contentPanel.setLayout(new BorderLayout());
        labelsPanel.setLayout(new GridLayout(0,1));
        componentsPanel.setLayout(new GridLayout(0,1));
        // The current row and column fields still shape the fields panel here.
        fieldsPanel.setLayout(new GridLayout(buttonRows_,buttonCols_));

        //========

        if (question != null)
        {
            JTextArea qpanel = new JTextArea(question) {
                public final boolean isFocusable() {
                    return false;
                }
            };

            qpanel.setEditable(false);
            qpanel.setOpaque(false);
            JLabel tmpLabel = new JLabel();
            qpanel.setFont(tmpLabel.getFont());

            contentPanel.add(qpanel,BorderLayout.NORTH);
        }

        contentPanel.add(fieldsPanel, BorderLayout.CENTER);

        //==========

        //----- FOCUS FOR BUTTONS ----------

        FocusLnr bevel;
        bevel = new FocusLnr();
        okButton_.addFocusListener(bevel);
        cancelButton_.addFocusListener(bevel);

        //----------------------------------

        if (labels != null && labels.length == components.length)
        {
            fieldsPanel.add(labelsPanel);

            for(int i=0; i<components.length; i++)
            {
                JLabel tmpLabel = new JLabel(labels[i]);
                tmpLabel.setHorizontalAlignment(JLabel.RIGHT);
                labelsPanel.add(tmpLabel);
                componentsPanel.add(components[i]);
            }
        } else {
            for(int i=0; i<components.length; i++)
                componentsPanel.add(components[i]);
        }

        fieldsPanel.add(componentsPanel);

        //=============

        contentPanel.setBorder
        (BorderFactory.createEmptyBorder(10,10,10,10));

        //==============

        //========

        ActionListener enterListener = new ActionListener()
        {
            public final void actionPerformed(ActionEvent e)
            {
                okButton_.doClick(150);
            }
        };

        for(int i=0; i<components.length; i++)
        {
            if (components[i] instanceof JTextField)
                ((JTextField)components[i]).addActionListener(enterListener);
        }

        okButton_.addActionListener
        (new ActionListener(){
            public final void actionPerformed(ActionEvent e)
            {
                returnValue_ = JOptionPane.OK_OPTION;
                setVisible(false);
            }
        });

        cancelButton_.addActionListener
        (new ActionListener(){
            public final void actionPerformed(ActionEvent e)
            {
                returnValue_ = JOptionPane.CANCEL_OPTION;
                setVisible(false);
            }
        });

        //========

        //ENTER == press OK
        contentPanel.registerKeyboardAction
        (new ActionListener(){
            public final void actionPerformed(ActionEvent e)
        {
            okButton_.doClick(150);
        }
        },
        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);

        //ESC == press cancel
        contentPanel.registerKeyboardAction
        (new ActionListener(){
            public final void actionPerformed(ActionEvent e)
        {
            cancelButton_.doClick(150);
        }
        },
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);


        //========

        setContentPane(contentPanel);
        pack();

        if (frame_ != null) {
            setLocationRelativeTo(frame_);
        } else {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation((screenSize.width -getSize().width)/2,
            (screenSize.height -getSize().height)/2);
        }
    }

    // -------------------------------------------------------------------------
    // The above is a variation of the same method but with predefined Cancel
    // and OK buttons

    //=========================================================================
    //
    //=========================================================================

    public static class FocusLnr implements FocusListener
    {
        /**
         * Holds the border of the button that most recently gained focus, for restoring on focus
         * loss; it is shared by every button using this listener.
         */
        Border bd;

        //--------------------------------------------------------------------

        public void focusGained(FocusEvent e)
        {
            if(e.getSource() instanceof JButton)
            {
                JButton bt = (JButton)e.getSource();
                // The border is saved before being replaced so that focusLost can put it back.
                bd = bt.getBorder();
                bt.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            }
        }

        //--------------------------------------------------------------------
        public void focusLost(FocusEvent e)
        {
            if(e.getSource() instanceof JButton)
            {
                JButton bt = (JButton)e.getSource();
                bt.setBorder(bd);
            }
        }
    }

    //=========================================================================
    // constructors
    //=========================================================================

    private final void initFields()
    {
        // Every constructor gets these defaults before any initialise runs.
        returnValue_       = JOptionPane.CANCEL_OPTION;
        buttonPosition_    = SOUTH;
        buttonRows_        = 1;
        // A column count of 0 lets GridLayout add as many columns as there are children in the
        // single row.
        buttonCols_        = 0;
        setBlank_          = true;
    }

    //-------------------------------------------------------------------------

    public SimpleInputDialog(Frame       frame,
                             String      title,
                             String      question,
                             String[]    labels,
                             Component[] components)
    {
        // this(frame, title) runs first so the defaults and frame_ are in place before initialise
        // reads them.
        this(frame, title);
        initialise(question,labels,components);
    }

    //-------------------------------------------------------------------------

    public SimpleInputDialog(Frame       frame,
                             String      title,
                             String      question,
                             String[]    labels,
                             Component[] components,
                             JButton     cancelButton,
                             JButton     okButton)
    {
        this(frame, title);
        initialise(question,labels, components, cancelButton,okButton);
    }

    // -------------------------------------------------------------------------

    public SimpleInputDialog(Frame frame, String title, String question)
    {
        this(frame, title);
        // With two empty arrays there are no inputs, so focus goes to OK and only the prompt, the
        // empty panels and the buttons show.
        initialise(question,new String[0],new Component[0]);
    }

    // -------------------------------------------------------------------------

    protected SimpleInputDialog(Frame frame, String title)
    {
        // The true flag makes the dialog modal, so show blocks until a button or window close
        // hides it.
        super(frame, title, true);

        initFields();

        // Stored after the defaults and before any initialise, which reads it to choose between
        // centring on the owner and centring on the screen.
        frame_ = frame;
    }
}
