package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.mail.internet.InternetAddress;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.MailManagement;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * Class for sending remainders to proposal mails
 *
 */
public class SendRemainderToProposalEmail extends ActionSuperclass
{

	private static final String rcsid = "$Id: SendRemainderToProposalEmail.java,v 1.1 2003/08/07 12:42:11 maintainer Exp $";


	/**Logging*/
	protected static Category stdlog_=Category.getInstance(SendRemainderToProposalEmail.class);
	private JFrame parentFrame_;

	/**  Database view from where I will take the data information */
	protected DbbView view_;





	/**Email input dialog
	 */
	JTextField email_;

	/** Email subject */
	JTextField subj_;

	/** Email body */
	JTextArea body_;


	/**
	 * Returns the selected rows, or null after telling the user that nothing usable is selected;
	 * callers must stop on null.
	 */
	protected int[] getValidRows() {
		int[] rows = view_.getSelectedRows();

		// The check only looks at the first selected index, so the rest of the selection is taken
		// as it stands.
		if ( (rows == null) || (rows.length == 0) || (rows[0] > view_.getRows()) ) {

			JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
			return null;
		}
		return rows;
	}

	/** Method that handles the actions */
	public void actionPerformedImpl( ActionEvent evt )  {

		PhrsObjectManager om = PhrsObjectManager.getObjectManager();

		int[] rows = getValidRows();

		if ( rows == null) return ;


		Cursor cursStored = parentFrame_.getCursor();

		parentFrame_.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

		ObsProgramme opId = null;
		int sent = 1;

		try {

			// Create the mailer
			MailManagement mailManager =
				new MailManagement( OHSConfig.getInstance().getSubConfig("phrs.mailConfig") );


			// A set, so a contact address shared by several selected programmes gets one mail
			// rather than one per row.
			Set emails = new HashSet();

			// Add the mails to a set of mails
			for ( int i = 0; i < rows.length; i++) {
				long obsProgId = 0;
				// The "DB ID" column must hold an Integer; any other type throws
				// ClassCastException, which the catch below turns into the generic error dialog.
				obsProgId = ((Integer)view_.getValueAt(rows[i],"DB ID")).longValue();
				stdlog_.debug ( " DB id " + obsProgId );
				ObsProgramme op = (ObsProgramme)om.getBusObjNoRecursive( obsProgId, ObsProgramme.class);
				emails.add (op.getEmailAddr());

			}

			// Get the values from the Set
			Iterator iter = emails.iterator();

			// Create list containing the addresses
			StringBuffer sb = new StringBuffer();

			// Builds a space-separated list of recipients that is shown only for confirmation and
			// not used for sending.
			while (iter.hasNext()) {
				sb.append( (String)(iter.next()) ).append(" ");

			} 

			// Display the recipients and send only if the user accepts
			if( sendDataDialog( parentFrame_, sb.toString() ) && mailManager != null) {

				// Start a fresh iterator, since the first one was used up building the display
				// list.
				iter = emails.iterator();

				InternetAddress[] toAddr = null;
				InternetAddress[] others = null;


				// The CC field is parsed once and the same CC list goes on every mail; a malformed
				// entry throws before any mail is sent.
				others = InternetAddress.parse ( email_.getText() );


				while (iter.hasNext()) {
					// Each address is sent as a separate mail, so recipients do not see each
					// other's addresses.
					toAddr = InternetAddress.parse( (String) (iter.next()) );

					mailManager.postTextPlainMail( toAddr,
												   others,
												   subj_.getText(),
												   body_.getText());


				}
			}

		}
		catch (Exception e) {

			// A failure partway through the loop leaves earlier mails already sent; the dialog
			// does not say how many.
			JOptionPane.showMessageDialog(parentFrame_, "An error occurred while sending the email");
			stdlog_.error("Error sending mail", e );
			return;
		} finally {

			// Runs on every path, including the early return in the catch, so the wait cursor is
			// always cleared.
			parentFrame_.setCursor( cursStored );
		}
	}


	/** Function that pops up a message dialog with the data information which allowes
	 *  for modifications
	 *  @return true if the data are accepted, false its cancel is pressed
	 */
	protected boolean sendDataDialog( JFrame parentFrame, String sentTo  ) {

		JPanel jp = new JPanel();
		jp.setBorder( new EtchedBorder() );
		jp.setLayout ( new BoxLayout(jp, BoxLayout.Y_AXIS) );

		JLabel jupLabel =
			new JLabel( OHSConfig.getInstance().getValue ("phrs.mailConfig.info") );

		JPanel jp1= new JPanel();
		GridLayout gl1 = new GridLayout(2,1);
		jp1.setLayout( gl1);
		jp1.add( jupLabel );
		jp1.add( new JLabel( "  Send to:   " + sentTo ));

		JPanel jp2 = new JPanel();
		GridLayout gl2 = new GridLayout(2,2);
		jp2.setLayout( gl2 );

		jp2.add( new JLabel(" Enter CC  (comma separated adresses)") );
		jp2.add( email_ );

		jp2.add( new JLabel( " Enter Subject     ") );
		jp2.add( subj_ );



		JPanel jp3 = new JPanel();
		jp3.setLayout ( new BoxLayout( jp3, BoxLayout.X_AXIS ) );

		JScrollPane bodyScroll = new JScrollPane( body_ );
		bodyScroll.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
		bodyScroll.setPreferredSize( new Dimension( 500, 250 ) );
		bodyScroll.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder ( "Body" ),
					BorderFactory.createEmptyBorder(5,5,5,5)),
				bodyScroll.getBorder()));

		jp3.add( bodyScroll );

		jp.add( jp1 );
		jp.add( jp2 );
		jp.add( jp3 );


		SimpleInputDialog sid;
		sid = new SimpleInputDialog(
				  parentFrame_,
				  "Enter email",
				  "Enter data : ",
				  null,
				  new Component[] { jp } );

		// Blocks until the dialog closes; the result is read only after that.
		sid.show();

		stdlog_.debug( "SimpleInputDialog show");
		int response = sid.getUserChoice();
		// 0 means the user accepted the dialog
		if( response == 0) {
			return true;
		}
		return false;

	}




	/**
	 * Creates a new instance of SendRemainderToProposalEmail.
	 *
	 * @param owner     JFrame containing the panel
	 * @param view      database view
	 * @param actionCommand name for this action
	 */
	public SendRemainderToProposalEmail( JFrame owner, DbbView view, String actionCommand )  {
		super( owner, actionCommand);
		parentFrame_ = owner;
		email_ = new JTextField( OHSConfig.getInstance().getValue("phrs.mailConfig.mail.recipientCC") );
		subj_ = new JTextField(OHSConfig.getInstance().getValue ("phrs.mailConfig.mail.subject"));

		body_ = new JTextArea();
		view_ = view;
	}
}
