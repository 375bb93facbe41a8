/*
 * A top-level window, kept above other windows, that shows a read-only monospaced report with
 * Close, Save and Print buttons. The icon fields load from Configuration during field
 * initialisation, before the constructor body builds the button panel that uses them. Close,
 * ESCAPE and ENTER only hide the window, so the same instance can be filled again through setText
 * and shown again. Save asks UiUtils for a target file based on the reportType stored by
 * setReportType, asks before overwriting, and writes the text with FileIOUtils. Print hands the
 * text and this frame to Print.
 */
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
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.PhrsDialogue;
import org.renvivel.ohs.core.gui.widgets.Print;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.dal.utils.configuration.Configuration;

/**
 * This GUI provides a text display
 *
 */
public class TextDisplayReport extends JFrame {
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
   
    /** The icons */
    private ImageIcon saveIcon =   (ImageIcon)Configuration.getImage("save.icon"),
    	printIcon =( ImageIcon)Configuration.getImage("print.icon");

    /**
     * Constructor
     * init the components of the frame
     */
    public TextDisplayReport() {
        // The field initialisers, including the icon casts to ImageIcon, run right after super().
        // A configured image that is not an ImageIcon therefore fails construction with
        // ClassCastException.
        super();
        JPanel contentPanel = createContentPanel();
        add(contentPanel, BorderLayout.CENTER);
      
        JPanel buttonsPanel = createButtonPanel();
        add(buttonsPanel, BorderLayout.PAGE_END);
        // Window listener keeping the default closing behaviour
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                super.windowClosing(event);
            }
        });
        // Keeps the report window above other windows, including the application's main frame.
        setAlwaysOnTop( true );
        // Packs to preferred sizes, which the 20 by 80 text area mostly sets.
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
        textArea.setName(TextDisplayReport.FID_TXT_REPORT);
        // Keeps the default font's size but uses the monospaced family, so column-aligned report
        // lines stay aligned.
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));
        textArea.setEditable(false);

        // Scrollbars appear only when the text exceeds the 20 by 80 viewport.
        JScrollPane     scrollPane = new JScrollPane(textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        panel.add(scrollPane, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Create the buttons of the report window
     *
     * @return a panel for buttons
     */
    private JPanel createButtonPanel() {
    	JPanel				buttonsPanel;
    	JPanel				nestedButtonsPanel;
    	GridLayout			innerLayout;
    	GridBagConstraints	cons;


        // The button panel uses GridBagLayout so that its single row of buttons can be anchored to
        // the trailing corner.
        buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new GridBagLayout());
        cons    = new GridBagConstraints();
        add(buttonsPanel, BorderLayout.PAGE_END);

        nestedButtonsPanel = new JPanel();

        closeButton = new JButton("Close");
        closeButton.setName(TextDisplayReport.FID_BTN_CLOSE);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
            	// Hides rather than disposes, so the text and reportType stay in place for the
            	// next show.
            	TextDisplayReport.this.setVisible(false);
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
        		// The text area sits inside this frame, so its top-level ancestor is this JFrame
        		// and the cast holds.
        		Print.print((JFrame)textArea.getTopLevelAncestor(), textArea.getText());
        	}
        });

        // One row of equal-width cells, 10 pixels apart, so the three buttons share the widest
        // one's width.
        innerLayout     = new GridLayout();
        innerLayout.setHgap(10);
        nestedButtonsPanel.setLayout(innerLayout);

        nestedButtonsPanel.add(closeButton);
        nestedButtonsPanel.add(saveButton);
        nestedButtonsPanel.add(printButton);

        cons.weightx = 1.0;
        cons.fill =  GridBagConstraints.HORIZONTAL;
        cons.anchor = GridBagConstraints.LAST_LINE_START;
        cons.insets =   new Insets(0, PhrsDialogue.INSET, 0, PhrsDialogue.INSET);

        // Only the constraint values in place at the add call below matter: fill NONE, anchor
        // LAST_LINE_END, gridy 1, these insets, and weightx 1.0 carried over from above.
        cons.fill =  GridBagConstraints.NONE;
        cons.anchor = GridBagConstraints.LAST_LINE_END;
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
	    	// reportType is null until setReportType has been called; a null result from the
	    	// chooser skips saving.
	    	targetFile =	UiUtils.chooseTextReportFile(null, reportType);
	    	if (targetFile != null) {
	    		LOG.error(targetFile);
	    		// If the file exists ask for overwrite
	    		int confirmation	=	0;
	    		// confirmation stays 0 for a new file, so it is written without asking; for an
	    		// existing file, showConfirmDialog returns 0 only for Yes.
	    		if (targetFile.exists()) {
	    			confirmation	=	JOptionPane.showConfirmDialog(TextDisplayReport.this.getContentPane(), "Do you wish to overwrite file "+targetFile.getName()+" ?");
	    		}
	    		// Only 0 writes. For example, an existing file and a click on No give 1, Cancel
	    		// gives 2 and closing the prompt gives -1, and in each case the file is left
	    		// untouched.
	    		if (confirmation == 0) {
	    			FileIOUtils.stringToFile(textArea.getText(), targetFile.getAbsolutePath());
	    		}
	    	}
    	}  catch (Exception exc) {
    		// Any exception from choosing or writing is shown in an error dialog with no parent
    		// and is not rethrown, so the window stays open.
    		UiUtils.displayErrorMessage(null, "Failed to save the report", exc);
    	}
    } // saveReport

    /**
     * Root pane on which ESCAPE and ENTER hide the window
     */
    protected JRootPane createRootPane() {
        // JFrame calls createRootPane while it is being constructed, so these bindings are in
        // place before the panels are added.
        JRootPane   rootPane = new JRootPane();
        KeyStroke   stroke = KeyStroke.getKeyStroke("ESCAPE");
        Action      actionListener = new AbstractAction() {
            private static final long    serialVersionUID = 1L;

            public void actionPerformed(ActionEvent actionEvent) {
            	TextDisplayReport.this.setVisible(false);
            }
        };
        // WHEN_IN_FOCUSED_WINDOW makes the keys work whichever component inside the frame has
        // focus.
        InputMap    inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

        inputMap.put(stroke, "ESCAPE");
        rootPane.getActionMap().put("ESCAPE", actionListener);

        actionListener  =
            new AbstractAction() {
                private static final long    serialVersionUID = 1L;

                // ENTER, like ESCAPE, only hides the frame.
                public void actionPerformed(ActionEvent actionEvent) {
                	TextDisplayReport.this.setVisible(false);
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
    	// iconName is looked up as a classpath resource through the class loader. The button
    	// exists only after construction, so this call must follow it.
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
    	// Empties the report text and leaves the title and stored reportType as they were.
    	textArea.setText("");
    }
    
    /**
     * Set text content
     * @param content the report content
     */
    public void setText(String content) {
        // Replaces the entire report text.
        this.textArea.setText(content);
    }
    
    /**
     * Set the type of report
     * @param reportType the type of report
     */
    public void setReportType(String reportType) {
    	// The title keeps the raw string, while the stored value is lowercased with hyphens
    	// removed; for example "Verification-Report" becomes "verificationreport", which
    	// saveReport passes to the file chooser.
    	this.setTitle(reportType);	
    	this.reportType = reportType.toLowerCase().replaceAll("-", "");
    }
   
}
