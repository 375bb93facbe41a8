package org.renvivel.ohs.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.PhrsDialogue;
import org.renvivel.ohs.core.gui.widgets.Print;
import org.renvivel.ohs.core.utilities.FileIOUtils;

/**
 * This GUI provides a text display
 *
 */
public class TextDisplayDialogue extends JDialog {
	/** Logger */
	private static final Logger LOG =   Logger.getLogger(TextDisplayDialogue.class);
	
	/** ID of the close button */
	public static final String  FID_BTN_CLOSE = new String("btnCloseReport");

	/** ID of the save button */
	public static final String  FID_BTN_SAVE = new String("btnSaveReport");

	/** ID of the report print button */
	public static final String  FID_BTN_PRINT = new String("btnPrintReport");

	/** ID of the report text area */
	public static final String  FID_TXT_REPORT = new String("txtAreaReportContent");

	/**
	 * the inset used for the panels
	 */
	public static int INSET = 15;

    /** Serialisation */
    private static final long serialVersionUID = 1L;

    /** the close button */
    private JButton closeButton;
    /** the save button */
    private JButton saveButton;
    /** print the report */
    private JButton printButton;

    /** The text display area */
    protected JTextArea textArea;
    
    /** The report type */
    private String reportType;
   
    /** The parent frame */
    private JFrame parentFrame;
    /** The icons */
    private Icon saveIcon,
    	printIcon;

    /**
     * Constructor
     * init the components of the dialogue
     *
     * @param frame the parent frame (needed for the modality)
     */
    public TextDisplayDialogue(JFrame frame, Icon printIcon, Icon saveIcon) {
        // Modal: setVisible(true) blocks the caller until the dialogue is hidden.
        super(frame, true);
        parentFrame =   frame;
        JPanel contentPanel = createContentPanel();
        add(contentPanel, BorderLayout.CENTER);
      
        // The icons must be stored before createButtonPanel, which reads these fields when it
        // builds the Save and Print buttons.
        this.saveIcon   = saveIcon;
        this.printIcon = printIcon;
        JPanel buttonsPanel = createButtonPanel();
        add(buttonsPanel, BorderLayout.PAGE_END);
        // Window listener keeping the default closing behaviour
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                super.windowClosing(event);
            }
        });
        pack();
    }

    /**
     * Constructor
     * init the components of the dialogue
     *
     * @param frame the parent frame (needed for the modality)
     */
    public TextDisplayDialogue(JFrame frame, Icon printIcon, Icon saveIcon, JProgressBar progress) {
        // Same as the other constructor, with a progress bar placed above the buttons in an extra
        // bottom panel.
        super(frame, true);
        parentFrame =   frame;
        JPanel contentPanel = createContentPanel();
        add(contentPanel, BorderLayout.CENTER);
        JPanel buttomPanel = new JPanel(new BorderLayout());
        buttomPanel.add(progress, BorderLayout.NORTH);
        // As above, the icons are stored before the buttons are built.
        this.saveIcon   = saveIcon;
        this.printIcon = printIcon;
        JPanel buttonsPanel = createButtonPanel();
        buttomPanel.add(buttonsPanel, BorderLayout.PAGE_END);
        // This replaces the button panel that createButtonPanel put at PAGE_END, since
        // BorderLayout keeps one component per region.
        add(buttomPanel,BorderLayout.PAGE_END);
        // Window listener keeping the default closing behaviour
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                super.windowClosing(event);
            }
        });
        pack();
    }

    /**
     * The text component
     *
     * @return a GUI component for displaying the report
     */
    private JPanel createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(INSET, INSET, INSET, INSET));
        textArea = new JTextArea(20, 80);
        textArea.setName(TextDisplayDialogue.FID_TXT_REPORT);
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));
        textArea.setEditable(false);

        JScrollPane     scrollPane = new JScrollPane(textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        panel.add(scrollPane, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Create the buttons of the dialogue
     *
     * @return a panel for buttons
     */
    private JPanel createButtonPanel() {
    	JPanel				buttonsPanel;
    	JPanel				nestedButtonsPanel;
    	GridLayout			innerLayout;
    	GridBagConstraints	cons;


        buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new GridBagLayout());
        cons    = new GridBagConstraints();
        // Adds the panel to the dialogue directly as well; the caller re-adds it or replaces it
        // afterwards.
        add(buttonsPanel, BorderLayout.PAGE_END);

        nestedButtonsPanel = new JPanel();

        closeButton = new JButton("Close");
        closeButton.setName(TextDisplayDialogue.FID_BTN_CLOSE);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
            	TextDisplayDialogue.this.setVisible(false);
            }
        });
        
        saveButton = new JButton("Save", saveIcon);
        saveButton.setName(FID_BTN_SAVE);
        saveButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent event) {
        		saveReport();
        	}
        });
        
        printButton =   new JButton("Print", printIcon);
        printButton.setName(FID_BTN_PRINT);
        printButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent event) {
        		// The print owner is found from the text area's top-level dialogue; this cast only
        		// succeeds once the area is inside this dialogue and its owner is a JFrame.
        		Print.print((JFrame)((JDialog)textArea.getTopLevelAncestor()).getOwner(), textArea.getText());
        	}
        });

        innerLayout     = new GridLayout();
        innerLayout.setHgap(10);
        nestedButtonsPanel.setLayout(innerLayout);

        nestedButtonsPanel.add(closeButton);
        nestedButtonsPanel.add(saveButton);
        nestedButtonsPanel.add(printButton);

        // These constraints are overwritten below without being used, because no separator is
        // added here.
        cons.weightx = 1.0;
        cons.fill =  GridBagConstraints.HORIZONTAL;
        cons.anchor = GridBagConstraints.LAST_LINE_START;
        cons.insets =   new Insets(0, PhrsDialogue.INSET, 0, PhrsDialogue.INSET);

        cons.fill =  GridBagConstraints.NONE;
        cons.anchor = GridBagConstraints.LAST_LINE_END;
        // Buttons sit in row 1 at their preferred size, bottom-right.
        cons.gridy  = 1;
        cons.insets =   new Insets(PhrsDialogue.INSET, PhrsDialogue.INSET, PhrsDialogue.INSET, PhrsDialogue.INSET);
        buttonsPanel.add(nestedButtonsPanel, cons);

        return buttonsPanel;
    } //createButtonPanel

    /**
     * Allow the user to save the report
     */
    private void saveReport() {
    	File		targetFile;
    	
    	try {
	    	// reportType is null until setReportType is called; a null result means the user
	    	// cancelled and nothing is written.
	    	targetFile =	UiUtils.chooseTextReportFile(parentFrame, reportType);
	    	if (targetFile != null) {
	    		LOG.error(targetFile);
	    		// If the file exists ask for overwrite
	    		int confirmation	=	0;
	    		if (targetFile.exists()) {
	    			// showConfirmDialog returns 0 (YES_OPTION) for Yes; No, Cancel or closing the
	    			// prompt gives another value and skips the write.
	    			confirmation	=	JOptionPane.showConfirmDialog(TextDisplayDialogue.this.getContentPane(), "Do you wish to overwrite file "+targetFile.getName()+" ?");
	    		}
	    		// Confirmation starts at 0, so a file that does not yet exist is always written
	    		// without asking.
	    		if (confirmation == 0) {
	    			FileIOUtils.stringToFile(textArea.getText(), targetFile.getAbsolutePath());
	    		}
	    	}
    	}  catch (Exception exc) {
    		// Any failure while choosing or writing is shown to the user rather than thrown out of
    		// the button handler.
    		UiUtils.displayErrorMessage(parentFrame, "Failed to save the report", exc);
    	}
    } // saveReport

    /**
     * Root pane on which ESCAPE and ENTER hide the dialogue
     */
    protected JRootPane createRootPane() {
        // Called by the JDialog constructor before the fields are set, so the bindings depend only
        // on this dialogue reference.
        JRootPane   rootPane = new JRootPane();
        KeyStroke   stroke = KeyStroke.getKeyStroke("ESCAPE");
        Action      actionListener = new AbstractAction() {
            private static final long    serialVersionUID = 1L;

            public void actionPerformed(ActionEvent actionEvent) {
            	TextDisplayDialogue.this.setVisible(false);
            }
        };
        // WHEN_IN_FOCUSED_WINDOW makes Escape and Enter act regardless of which child has focus.
        InputMap    inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

        inputMap.put(stroke, "ESCAPE");
        rootPane.getActionMap().put("ESCAPE", actionListener);

        actionListener  =
            new AbstractAction() {
                private static final long    serialVersionUID = 1L;

                public void actionPerformed(ActionEvent actionEvent) {
                	TextDisplayDialogue.this.setVisible(false);
                }
            };
        rootPane.getActionMap().put("ENTER-ACTION", actionListener);
        inputMap.put(KeyStroke.getKeyStroke("ENTER"), "ENTER-ACTION");

        return rootPane;
    } // createRootPane

    /**
     * Set the close button icon
     * @param iconName the name of the icon
     */
    public void setCloseButtonIcon(String iconName) {
    	// The name is resolved as a classpath resource; a name that does not resolve fails here
    	// before the button is changed.
    	ImageIcon	imageIcon = new ImageIcon(this.getClass().getClassLoader().getResource(iconName));
    	this.closeButton.setIcon(imageIcon);
    }
    
    /**
     * For testing only
     *
     * @param args not used
     */
    public static void main(String[] args) {
        JFrame fr = new JFrame();
        TextDisplayDialogue tdd = new TextDisplayDialogue(fr, null, null);
        tdd.setName("tdd");
        tdd.setVisible(true);
    }

    public void clearTextArea() {
    	textArea.setText("");
    }
    
    /**
     * Set text content
     * @param content the report content
     */
    public void setText(String content) {
        this.textArea.setText(content);
    }
    
    /**
     * Set the type of report
     * @param reportType the type of report
     */
    public void setReportType(String reportType) {
    	this.setTitle(reportType);	
    	// Title keeps the name as given; the stored form is lower case with hyphens removed, e.g.
    	// "Pre-Check" becomes "precheck", and is passed to the file chooser.
    	this.reportType = reportType.toLowerCase().replaceAll("-", "");
    }
   
}
