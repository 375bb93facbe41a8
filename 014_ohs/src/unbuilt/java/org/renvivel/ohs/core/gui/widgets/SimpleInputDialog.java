/*
 * Builds modal Swing dialogs that show an optional message above a grid of right-aligned labels
 * and input components, with OK and usually Cancel buttons. Each public constructor first calls
 * the protected two-argument constructor, which makes the dialog modal and borders its content
 * pane, and then calls one initialise overload. That overload builds a new content pane, wires the
 * buttons to store a result in returnValue_ and hide the dialog, binds Enter and Escape, packs the
 * dialog and places it. Because the dialog is modal, setVisible(true) blocks until a button hides
 * it, and only then should the caller read getUserChoice. Shared fields set before initialise runs
 * control button placement and grid shape.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ApplicationUtilities;
import org.renvivel.ohs.core.gui.utilities.ImageUtils;
import org.renvivel.ohs.core.gui.utilities.OvalBorder;

public class SimpleInputDialog extends JDialog {

// This does not refer to the JDK Version, which is the executed JDK version,
// but to changes to the serialized form of this class.
// Only needed but to distinguish versions of the class for serialization.
private static final long serialVersionUID = 1L;

/**
 * Used as component names through setName, so code can find the buttons with getName.
 */
public static final String FID_BTN_CANCEL = new String("dialog_btnCancel");
public static final String FID_BTN_OK = new String("dialog_btnOK");
private static Logger stdlog_ = Logger.getLogger(SimpleInputDialog.class);

/**
 * The value 2 equals JOptionPane.CANCEL_OPTION, which the Cancel handlers also store, so closing
 * the window and pressing Cancel give the same result.
 */
private int returnValue_ = 2; /*
                               * Set this be default to Cancel, so that if a user closes the window
                               * with X it would appear as a cancel
                               */

protected JButton cancelButton_;
/**
 * Reassigned by every initialise overload and by the message-only constructor; Enter handlers and
 * okClicker read this field when the key is pressed, not when they are bound.
 */
protected JButton okJButton;

private Frame frame_;
private Component initialFocusComponent_;

/**
 * Button-placement codes read by initialise; SOUTH and any value outside 0 to 2 both end in the
 * final else branch.
 */
public final static int NORTH = 0;
public final static int WEST = 1;
public final static int EAST = 2;
public final static int SOUTH = 3; // Default

/**
 * Changed only by the six-argument initialise, which must set it before delegating because the
 * layout reads it while building.
 */
private int buttonPosition_ = SOUTH;
/**
 * Passed to new GridLayout(rows, cols) for both the component grid and the button box; the default
 * 1 by 0 means one row with as many columns as needed, so the label column sits left of the
 * component column and the buttons sit side by side.
 */
private int buttonRows_ = 1;
private int buttonCols_ = 0;
/**
 * When true, initialise adds a one-space JLabel between OK and the next button as a spacer; only
 * the six-argument initialise clears it.
 */
private boolean setBlank_ = true;
/**
 * Gates adding the Cancel button in the three-array and four-argument layouts; no shown code
 * changes it.
 */
private boolean cancel = true;


public
        SimpleInputDialog(final Frame   frm,
                          final String  title,
                          final String  message,
                          final JPanel panel)
{
	// The protected constructor must run first so the modal super call and the frame_ field exist
	// before initialise reads frame_ for placement.
	this(frm,title);
	initialise(message,panel);
	// Runs after initialise, so the dialog is already packed and placed when it is handed on with
	// a 500 by 400 size.
	ApplicationUtilities.rememberPositionAndSize(this,new Dimension(500,400));

	// Sets the title as the component name again after initialise.
	setName(title);

}




public
        SimpleInputDialog(Frame frm,String title,String message,
                          String[] labels,Component[] comps)

{
	// Delegates to the icon-button layout, which also adds Cancel and a spacer with the default
	// fields.
	this(frm,title);
	initialise(message,labels,comps);

	setName(title);
}

public
        SimpleInputDialog(Frame frm,String title,String message,
                          String[] labels,Component[] comps,JButton[] jButtons)

{
	// The extra buttons go between OK and Cancel; they get no listeners here, so the caller must
	// wire them.
	this(frm,title);
	initialise(message,labels,comps,jButtons);

	setName(title);
}

/**
 * Useful method if the users wishes to input values but also include their own Cancel and OK
 * buttons
 * 
 * @param frm
 * @param title
 * @param message
 * @param labels
 * @param comps
 * @param cancel button to be considered as NO
 * @param ok button to be considered as YES
 */
public
        SimpleInputDialog(Frame frm,String title,String message,
                          String[] labels,Component[] comps,JButton cancel,JButton ok)

{
	// The caller's buttons are renamed to the standard component names inside initialise and gain
	// the result-setting listeners on top of any listeners they already have.
	this(frm,title);
	initialise(message,labels,comps,cancel,ok);

	setName(title);
}

public
        SimpleInputDialog(Frame frm,String title,String message,
                          String[] labels,Component[] comps,JButton ok)

{
	// Produces a dialog with no Cancel button and no Escape binding, so only OK or closing the
	// window ends it.
	this(frm,title);
	initialise(message,labels,comps,ok);

	setName(title);
}

public
        SimpleInputDialog(final Frame frm,final String title,final String message)

{
	// Builds a read-only message viewer without any initialise overload; its OK button only
	// disposes and never writes returnValue_, so getUserChoice stays at its default.
	this(frm,title);
	Dimension dimension = new Dimension(500,400);

	okJButton = new JButton("OK");
	okJButton.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			dispose();
		}

	});
	okJButton.setName(FID_BTN_OK);

	// A null message shows as empty text instead of reaching the JTextArea constructor.
	JTextArea jTextArea = new JTextArea(message==null?"":message);
	jTextArea.setLineWrap(true);
	jTextArea.setWrapStyleWord(true);
	jTextArea.setEditable(false);
	jTextArea.setSize(dimension);
	// Keeps the current font size and only switches to a monospaced family, so columns of text
	// line up.
	jTextArea.setFont(new Font("Monospaced",Font.PLAIN,jTextArea.getFont().getSize()));

	JScrollPane jScrollPane = new JScrollPane();
	// The vertical bar is shown even for short messages so the viewport width does not change when
	// text grows.
	jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	jScrollPane.setPreferredSize(dimension);

	jScrollPane.getViewport().add(jTextArea);
	JPanel buttonPanel = new JPanel();
	buttonPanel.add(okJButton);

	//Add Panel

	JPanel jPanel = new JPanel();
	jPanel.setLayout(new BoxLayout(jPanel,BoxLayout.Y_AXIS));
	jPanel.add(jScrollPane);
	jPanel.add(buttonPanel);
	getContentPane().add(jPanel);
	setSize(dimension);

	// With a null frame, setLocationRelativeTo(null) centers the dialog on the screen.
	if(frm != null)
	{
		setLocationRelativeTo(frm);
	}
	else
	{
		setLocationRelativeTo(null);
	}

	setName(title);

}

protected
        SimpleInputDialog(Frame frm,String title)
{
	// The true argument makes the dialog modal, which is what lets the caller block on
	// setVisible(true) and then read the result.
	super(frm,title,true);
	this.frame_ = frm;
	if(cancelButton_ != null)
	{
		cancelButton_.setName(FID_BTN_CANCEL);
	}
	if(okJButton != null)
	{
		okJButton.setName(FID_BTN_OK);
	}

	((JPanel) getContentPane()).setBorder(new CompoundBorder(new EmptyBorder(5,5,5,5),
					new OvalBorder(7,7)));


	setName(title);
}

protected void
                initialise(String message,String[] labels,Component[] comps,
                           int bPosition,int rows,int cols)

{
	// These fields must be set before delegating because the three-argument initialise reads them
	// while building its grids.
	buttonPosition_ = bPosition;
	buttonRows_ = rows;
	buttonCols_ = cols;
	// Removes the spacer label so the button box grid holds only OK and Cancel in the chosen rows
	// and columns.
	setBlank_ = false;
	initialise(message,labels,comps);

}

protected void
                initialise(String message,String[] labels,Component[] comps)

{

	// Final because the Enter and Escape bindings are registered on this panel, which becomes the
	// content pane.
	final JPanel panel = new JPanel();
	JPanel componentPanel = new JPanel();
	JPanel leftPanel = new JPanel();
	JPanel rightPanel = new JPanel();

	JTextArea messageArea = null;

	//Create the buttons with their icons

	cancelButton_ = new JButton("Cancel",ImageUtils
					.getIconFromClassLoader("org/renvivel/ohs/icons/buttons/cancel.png"));
	okJButton = new JButton("OK",ImageUtils
					.getIconFromClassLoader("org/renvivel/ohs/icons/buttons/ok.png"));

	cancelButton_.setName(FID_BTN_CANCEL);
	okJButton.setName(FID_BTN_OK);

	// comps must be non-null; an empty array sends first focus to OK instead. addNotify later uses
	// this field.
	initialFocusComponent_ = comps.length > 0?comps[0]:okJButton;

	panel.setLayout(new BorderLayout());

	// One column with as many rows as entries, so label j and component j occupy the same row
	// index when counts match.
	leftPanel.setLayout(new java.awt.GridLayout(0,1));

	rightPanel.setLayout(new java.awt.GridLayout(0,1));

	componentPanel.setLayout(new java.awt.GridLayout(buttonRows_,buttonCols_));

	if(message != null)
	{
		messageArea = new JTextArea(message);
		messageArea.setEditable(false);
		messageArea.setOpaque(false);
		panel.add(messageArea,BorderLayout.NORTH);
	}

	panel.add(componentPanel,BorderLayout.CENTER);

	FocusLnr lnr = new FocusLnr();
	okJButton.addFocusListener(lnr);
	cancelButton_.addFocusListener(lnr);

	// Labels are used only when their count equals the component count; for example two labels
	// with three components drop all labels and show only the component column.
	if(labels != null&&labels.length == comps.length)
	{

		// The label column is added before the component column so it appears on the left.
		componentPanel.add(leftPanel);

		for(int j = 0;j < comps.length;j++)
		{
			JLabel lab = new JLabel(labels[j]);
			lab.setHorizontalAlignment(JLabel.RIGHT);
			leftPanel.add(lab);
			rightPanel.add(comps[j]);

		}

	} // ENDIF
	else
	{

		for(int j = 0;j < comps.length;j++)
		{
			rightPanel.add(comps[j]);

		}

	} // ENDELSE
	// Added after the optional label column, so without labels it is the only cell of the
	// component grid.
	componentPanel.add(rightPanel);

	panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

	// Shares the row and column counts with the component grid, so a two-row setting stacks the
	// buttons as well.
	JPanel buttonBox = new JPanel(new java.awt.GridLayout(buttonRows_,buttonCols_));

	/* Place the panel containing the buttons */

	if(buttonPosition_ == NORTH)
	{
		panel.add(buttonBox,BorderLayout.NORTH);
	}
	else if(buttonPosition_ == WEST)
	{
		panel.add(buttonBox,BorderLayout.WEST);
	}
	else if(buttonPosition_ == EAST)
	{
		panel.add(buttonBox,BorderLayout.EAST);
	}
	else
	{
		// Covers SOUTH and any unrecognised position code.
		panel.add(buttonBox,BorderLayout.SOUTH);
	}

	buttonBox.add(okJButton);

	if(cancel)
	{
		if(setBlank_)
		{
			// With the default one-row grid this gives three equal cells: OK, blank, Cancel.
			buttonBox.add(new JLabel(" "));
		}
		buttonBox.add(cancelButton_);
	}

	ActionListener okClicker = new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			// doClick shows the button pressed for 150 milliseconds and then fires its listeners,
			// so Enter in a text field takes the same path as clicking OK.
			okJButton.doClick(150);
		}
	};

	// Only JTextField instances get this listener; other components do not react to Enter through
	// it.
	for(int j = 0;j < comps.length;j++)
	{
		if(comps[j] instanceof JTextField)
		{
			((JTextField) comps[j]).addActionListener(okClicker);
		}
	}

	okJButton.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			returnValue_ = JOptionPane.YES_OPTION;
			// Hiding the modal dialog returns control to the caller blocked in setVisible(true);
			// the dialog is not disposed, so it can be shown again.
			setVisible(false);

		} // END actionPerformed

	});

	cancelButton_.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			returnValue_ = JOptionPane.CANCEL_OPTION;
			setVisible(false);

		} // END actionPerformed

	});

	// WHEN_IN_FOCUSED_WINDOW makes Enter trigger OK wherever focus is inside the window.
	panel.registerKeyboardAction(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			okJButton.doClick(150);
		} // END actionPerformed

	},KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),JComponent.WHEN_IN_FOCUSED_WINDOW);
	panel.registerKeyboardAction(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			cancelButton_.doClick(150);
		} // END actionPerformed

	},KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),JComponent.WHEN_IN_FOCUSED_WINDOW);

	setContentPane(panel);
	// Packing first gives the dialog its real size, which the centering below needs.
	pack();
	if(frame_ != null)
	{
		this.setLocationRelativeTo(frame_);
	}
	else
	{
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screen = kit.getScreenSize();
		// Centers by halving the free space; on a 1920 by 1080 screen a 400 by 300 dialog is
		// placed at x 760, y 390.
		int x = (screen.width-this.getSize().width)/2;
		int y = (screen.height-this.getSize().height)/2;
		this.setLocation(x,y);

	}
}

protected void
                initialise(String message,JPanel panel)

{

	// The caller's panel is used as it is, with 10 pixels of padding added on each side.
	panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

	okJButton = new JButton("OK");
	okJButton.setName(FID_BTN_OK);

	// The only way to set YES_OPTION here; this handler also disposes the dialog, unlike the other
	// layouts, which only hide it.
	okJButton.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			returnValue_ = JOptionPane.YES_OPTION;
			setVisible(false);
			dispose();

		} // END actionPerformed

	});
	JPanel outerBox = new JPanel();
	outerBox.setLayout(new BoxLayout(outerBox,BoxLayout.Y_AXIS));

	// Enter and Escape are swallowed without action
	panel.registerKeyboardAction(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{

		} // END actionPerformed

	},KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),JComponent.WHEN_IN_FOCUSED_WINDOW);
	panel.registerKeyboardAction(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{

		} // END actionPerformed

	},KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),JComponent.WHEN_IN_FOCUSED_WINDOW);
	// The caller's panel is stacked above a centered row holding the single OK button.
	outerBox.add(panel);

	JPanel jPanel = new JPanel();
	jPanel.add(okJButton);
	outerBox.add(jPanel);

	setContentPane(outerBox);
	pack();
	if(frame_ != null)
	{
		this.setLocationRelativeTo(frame_);
	}
	else
	{
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screen = kit.getScreenSize();
		int x = (screen.width-this.getSize().width)/2;
		int y = (screen.height-this.getSize().height)/2;
		this.setLocation(x,y);

	}
}

protected void
                initialise(String message,String[] labels,Component[] comps,
                           JButton[] jButtons)

{

	final JPanel panel = new JPanel();

	JPanel componentPanel = new JPanel();
	JPanel leftPanel = new JPanel();
	JPanel rightPanel = new JPanel();

	JTextArea messageArea = null;

	// Plain text buttons without icons, unlike the three-array layout.
	cancelButton_ = new JButton("Cancel");

	okJButton = new JButton("OK");

	cancelButton_.setName(FID_BTN_CANCEL);
	okJButton.setName(FID_BTN_OK);

	initialFocusComponent_ = comps.length > 0?comps[0]:okJButton;

	panel.setLayout(new BorderLayout());

	leftPanel.setLayout(new java.awt.GridLayout(0,1));

	rightPanel.setLayout(new java.awt.GridLayout(0,1));

	componentPanel.setLayout(new java.awt.GridLayout(buttonRows_,buttonCols_));

	if(message != null)
	{
		// The anonymous subclass refuses focus so Tab moves between inputs and buttons without
		// stopping on the message.
		messageArea = new JTextArea(message)
		{
			private static final long 
			serialVersionUID = 1L;

			public boolean isFocusable()
			{
				return false;
			} // END isFocusable
		};
		messageArea.setEditable(false);
		messageArea.setOpaque(false);
		// Takes the default font of a fresh JLabel so the message matches the label text.
		messageArea.setFont((new JLabel()).getFont());
		panel.add(messageArea,BorderLayout.NORTH);
	}

	panel.add(componentPanel,BorderLayout.CENTER);

	FocusLnr lnr = new FocusLnr();
	okJButton.addFocusListener(lnr);
	cancelButton_.addFocusListener(lnr);

	if(labels != null&&labels.length == comps.length)
	{

		componentPanel.add(leftPanel);

		for(int j = 0;j < comps.length;j++)
		{
			JLabel lab = new JLabel(labels[j]);
			lab.setHorizontalAlignment(JLabel.RIGHT);
			leftPanel.add(lab);
			rightPanel.add(comps[j]);

		}

	} // ENDIF
	else
	{

		for(int j = 0;j < comps.length;j++)
		{
			rightPanel.add(comps[j]);

		}

	} // ENDELSE
	componentPanel.add(rightPanel);

	panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

	JPanel buttonBox = new JPanel(new java.awt.GridLayout(buttonRows_,buttonCols_));

	/* Place the panel containing the buttons */

	if(buttonPosition_ == NORTH)
	{
		panel.add(buttonBox,BorderLayout.NORTH);
	}
	else if(buttonPosition_ == WEST)
	{
		panel.add(buttonBox,BorderLayout.WEST);
	}
	else if(buttonPosition_ == EAST)
	{
		panel.add(buttonBox,BorderLayout.EAST);
	}
	else
	{
		panel.add(buttonBox,BorderLayout.SOUTH);

	}

	buttonBox.add(okJButton);

	// In this layout the spacer is not tied to the Cancel flag, so it sits between OK and the
	// first extra button.
	if(setBlank_)
	{
		buttonBox.add(new JLabel(" "));
	}

	// Extra buttons keep the caller's order and sit before Cancel.
	for(int i = 0;i < jButtons.length;i++)
	{
		buttonBox.add(jButtons[i]);
	}

	if(cancel)
	{
		buttonBox.add(cancelButton_);
	}

	ActionListener okClicker = new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			okJButton.doClick(150);
		}
	};

	for(int j = 0;j < comps.length;j++)
	{
		if(comps[j] instanceof JTextField)
		{
			((JTextField) comps[j]).addActionListener(okClicker);
		}
	}

	okJButton.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			returnValue_ = JOptionPane.YES_OPTION;
			setVisible(false);

		} // END actionPerformed

	});

	cancelButton_.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			returnValue_ = JOptionPane.CANCEL_OPTION;
			setVisible(false);

		} // END actionPerformed

	});

	panel.registerKeyboardAction(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			okJButton.doClick(150);
		} // END actionPerformed

	},KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),JComponent.WHEN_IN_FOCUSED_WINDOW);
	panel.registerKeyboardAction(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			cancelButton_.doClick(150);
		} // END actionPerformed

	},KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),JComponent.WHEN_IN_FOCUSED_WINDOW);

	// Everything above must be added before this and pack so the packed size includes all buttons.
	setContentPane(panel);
	pack();
	if(frame_ != null)
	{
		this.setLocationRelativeTo(frame_);
	}
	else
	{
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screen = kit.getScreenSize();
		int x = (screen.width-this.getSize().width)/2;
		int y = (screen.height-this.getSize().height)/2;
		this.setLocation(x,y);

	}
}

protected void
                initialise(String message,String[] labels,Component[] comps,JButton cl,
                           JButton ok)

{

	final JPanel panel = new JPanel();

	JPanel componentPanel = new JPanel();
	JPanel leftPanel = new JPanel();
	JPanel rightPanel = new JPanel();

	JTextArea messageArea = null;

	// The caller's buttons replace the fields, so the Enter and Escape handlers below click them.
	cancelButton_ = cl;
	okJButton = ok;

	// Overwrites any names the caller gave these buttons.
	cancelButton_.setName(FID_BTN_CANCEL);
	okJButton.setName(FID_BTN_OK);

	initialFocusComponent_ = comps.length > 0?comps[0]:okJButton;

	panel.setLayout(new BorderLayout());

	leftPanel.setLayout(new java.awt.GridLayout(0,1));

	rightPanel.setLayout(new java.awt.GridLayout(0,1));

	componentPanel.setLayout(new java.awt.GridLayout(buttonRows_,buttonCols_));

	if(message != null)
	{
		messageArea = new JTextArea(message)
		{
			private static final long 
			serialVersionUID = 1L;

			public boolean isFocusable()
			{
				return false;
			} // END isFocusable
		};
		messageArea.setEditable(false);
		messageArea.setOpaque(false);
		messageArea.setFont((new JLabel()).getFont());
		panel.add(messageArea,BorderLayout.NORTH);
	}

	panel.add(componentPanel,BorderLayout.CENTER);

	FocusLnr lnr = new FocusLnr();
	okJButton.addFocusListener(lnr);
	cancelButton_.addFocusListener(lnr);

	if(labels != null&&labels.length == comps.length)
	{

		componentPanel.add(leftPanel);

		for(int j = 0;j < comps.length;j++)
		{
			JLabel lab = new JLabel(labels[j]);
			lab.setHorizontalAlignment(JLabel.RIGHT);
			leftPanel.add(lab);
			rightPanel.add(comps[j]);

		}

	} // ENDIF
	else
	{

		for(int j = 0;j < comps.length;j++)
		{
			rightPanel.add(comps[j]);

		}

	} // ENDELSE
	componentPanel.add(rightPanel);

	// This layout builds no button box, so the supplied buttons are not placed by this method and
	// show only where the caller puts them.
	panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

	ActionListener okClicker = new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			okJButton.doClick(150);
		}
	};

	for(int j = 0;j < comps.length;j++)
	{
		if(comps[j] instanceof JTextField)
		{
			((JTextField) comps[j]).addActionListener(okClicker);
		}
	}

	okJButton.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			returnValue_ = JOptionPane.YES_OPTION;
			setVisible(false);

		} // END actionPerformed

	});

	cancelButton_.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			// Stores CANCEL_OPTION, the same value as the default.
			returnValue_ = JOptionPane.CANCEL_OPTION;
			setVisible(false);

		} // END actionPerformed

	});

	panel.registerKeyboardAction(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			okJButton.doClick(150);
		} // END actionPerformed

	},KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),JComponent.WHEN_IN_FOCUSED_WINDOW);
	panel.registerKeyboardAction(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			cancelButton_.doClick(150);
		} // END actionPerformed

	},KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),JComponent.WHEN_IN_FOCUSED_WINDOW);

	setContentPane(panel);
	pack();
	if(frame_ != null)
	{
		this.setLocationRelativeTo(frame_);
	}
	else
	{
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screen = kit.getScreenSize();
		int x = (screen.width-this.getSize().width)/2;
		int y = (screen.height-this.getSize().height)/2;
		this.setLocation(x,y);

	}
}

protected void
                initialise(String message,String[] labels,Component[] comps,JButton ok)

{

	final JPanel panel = new JPanel();

	JPanel componentPanel = new JPanel();
	JPanel leftPanel = new JPanel();
	JPanel rightPanel = new JPanel();

	JTextArea messageArea = null;

	// Cancel is not created here, so cancelButton_ keeps whatever value it already had.
	okJButton = ok;

	initialFocusComponent_ = comps.length > 0?comps[0]:okJButton;

	panel.setLayout(new BorderLayout());

	leftPanel.setLayout(new java.awt.GridLayout(0,1));

	rightPanel.setLayout(new java.awt.GridLayout(0,1));

	componentPanel.setLayout(new java.awt.GridLayout(buttonRows_,buttonCols_));

	if(message != null)
	{
		messageArea = new JTextArea(message)
		{
			private static final long 
			serialVersionUID = 1L;

			public boolean isFocusable()
			{
				return false;
			} // END isFocusable
		};
		messageArea.setEditable(false);
		messageArea.setOpaque(false);
		messageArea.setFont((new JLabel()).getFont());
		panel.add(messageArea,BorderLayout.NORTH);
	}

	panel.add(componentPanel,BorderLayout.CENTER);

	FocusLnr lnr = new FocusLnr();
	// Only OK gets the focus listener because it is the only button this layout creates listeners
	// for.
	okJButton.addFocusListener(lnr);

	if(labels != null&&labels.length == comps.length)
	{

		componentPanel.add(leftPanel);

		for(int j = 0;j < comps.length;j++)
		{
			JLabel lab = new JLabel(labels[j]);
			lab.setHorizontalAlignment(JLabel.RIGHT);
			leftPanel.add(lab);
			rightPanel.add(comps[j]);

		}

	} // ENDIF
	else
	{

		for(int j = 0;j < comps.length;j++)
		{
			rightPanel.add(comps[j]);

		}

	} // ENDELSE
	componentPanel.add(rightPanel);

	panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

	JPanel buttonBox = new JPanel(new java.awt.GridLayout(buttonRows_,buttonCols_));

	/* Place the panel containing the buttons */

	if(buttonPosition_ == NORTH)
	{
		panel.add(buttonBox,BorderLayout.NORTH);
	}
	else if(buttonPosition_ == WEST)
	{
		panel.add(buttonBox,BorderLayout.WEST);
	}
	else if(buttonPosition_ == EAST)
	{
		panel.add(buttonBox,BorderLayout.EAST);
	}
	else
	{
		panel.add(buttonBox,BorderLayout.SOUTH);

	}

	buttonBox.add(okJButton);

	ActionListener okClicker = new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			okJButton.doClick(150);
		}
	};

	for(int j = 0;j < comps.length;j++)
	{
		if(comps[j] instanceof JTextField)
		{
			((JTextField) comps[j]).addActionListener(okClicker);
		}
	}

	okJButton.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			returnValue_ = JOptionPane.YES_OPTION;
			setVisible(false);

		} // END actionPerformed

	});

	// Only Enter is bound; Escape has no action in this layout.
	panel.registerKeyboardAction(new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			okJButton.doClick(150);
		} // END actionPerformed

	},KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),JComponent.WHEN_IN_FOCUSED_WINDOW);

	setContentPane(panel);
	pack();
	if(frame_ != null)
	{
		this.setLocationRelativeTo(frame_);
	}
	else
	{
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screen = kit.getScreenSize();
		int x = (screen.width-this.getSize().width)/2;
		int y = (screen.height-this.getSize().height)/2;
		this.setLocation(x,y);

	}
}

/**
 * Asks for focus within the window, so it does not take focus from other applications.
 */
protected void
                requestInitialFocus()

{
	if(initialFocusComponent_ != null)
	{
		initialFocusComponent_.requestFocusInWindow();
	}
}

/**
 * addNotify runs when the dialog gets its native peer, during pack or show, which is the first
 * point where a focus request inside it can take effect.
 */
public void
                addNotify()

{
	super.addNotify();
	requestInitialFocus();

}

/**
 * One instance is shared by OK and Cancel in each dialog, so the single border field holds the
 * border of whichever button last gained focus.
 */
public static class FocusLnr implements FocusListener
{
	Border border;

	public void focusGained(FocusEvent ev)
	{

		if(ev.getSource() instanceof JButton)
		{
			JButton btn = (JButton) ev.getSource();

			// Saved before the bevel replaces it so focusLost can restore it; this works when one
			// button loses focus before the other gains it.
			border = btn.getBorder();
			btn.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		}
	}

	public void focusLost(FocusEvent ev)
	{

		if(ev.getSource() instanceof JButton)
		{
			JButton btn = (JButton) ev.getSource();

			btn.setBorder(border);
		}
	}
}

/**
 * Returns JOptionPane.YES_OPTION after OK, CANCEL_OPTION after Cancel or Escape, and the default 2
 * if the window was closed.
 */
public int getUserChoice()
{

	return (this.returnValue_);
}

/**
 * Returns the value just stored, so a call can be used inline.
 */
public int
                setUserChoice(final int choiceDef)

{
	return (this.returnValue_ = choiceDef);
}

public static
               void main(String[] args)

{

	// Two labels and two components match, so the label column is shown, and the JTextField gets
	// Enter-to-OK.
	SimpleInputDialog dlg = new SimpleInputDialog(null,"TITLE","Welcome",new String[] {
				"Username:","Password:",},new Component[] {
				new JLabel("fred"),new JTextField()});

	// Blocks here because the dialog is modal, until OK, Cancel or closing hides it.
	dlg.setVisible(true);

	stdlog_.debug("return value = "+dlg.getUserChoice());

	// Ends the JVM, which otherwise could stay alive while the undisposed dialog exists.
	System.exit(0);

}

/**
 * Returns whichever button the last layout step assigned, including a caller-supplied one.
 */
public JButton
                getOkButton()

{

	return this.okJButton;
}

}
