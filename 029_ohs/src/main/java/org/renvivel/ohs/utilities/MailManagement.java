package org.renvivel.ohs.utilities;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Category;

/**
 *    This class manages the sending of emails
 */

public class MailManagement{

    //---------- internal class data ----------//

    private static final String rcsid="$Id: MailManagement.java,v 1.4 2003/10/28 08:20:18 devuser Exp $";

    /** Log4j logger */
    protected static Category stdlog_ =
	Category.getInstance(MailManagement.class);

    private Properties props_; 

    //---------- methods ----------//

    /**
     *     Sets all the necessary mail props in the "props_" Propperties obj
     * This method sets all the properties for sending the emails
     * @param smtpHost SMTP host
     * @param transportProtocol Transport protocol (smtp, ...)
     * @param host host on which send emails (my host, for example)
     * @param user name of user who sends emails
     * @param from from: field for email
     * @param debug yes or no for debug info
     */
    public void setMailProperties(String smtpHost,
				  String transportProtocol,
				  String host,
				  String user, 
				  String from,
				  String debug) {
	// Each call builds a new Properties object, so every earlier setting is discarded.
	props_ = new Properties();
	stdlog_.debug("smtpHost "+smtpHost);
	// Properties rejects null values with a NullPointerException, so all six arguments must be
	// non-null.
	props_.put("mail.smtp.host",smtpHost);
	props_.put("mail.transport.protocol",transportProtocol);
	props_.put("mail.host",host);
	props_.put("mail.user",user);
	props_.put("mail.from",from);
	props_.put("mail.debug",debug);
	stdlog_.debug("mail props  "+props_);
    }

    /**
     *   This method allows to send an email with
     * "Text/plain" MIME format
     * @param toList comma-separated list of recipients
     * @param ccList comma-separated list of cc
     * @param subject subject for this email
     * @param text body text for this email
     * @return the sent message
     */
    public Message postTextPlainMail(String toList,String ccList,
			   String subject,String text) 
	throws MessagingException {
	return postTextPlainMail(InternetAddress.parse(toList),
				 InternetAddress.parse(ccList),
				 subject,text);
    }

    /**
     *   Logs and sends the given message.
     * @param msg the message to send
     */
    protected void sendMsg(Message msg) throws MessagingException{
        stdlog_.debug(msg);
        // The message is sent through the session it was created with.
        Transport.send(msg);
    }

    /**
     *   This method allows to send an email with
     * "Text/plain" MIME format
     * @param toAddrList InternetAddress recipient list
     * @param ccAddrList InternetAddress cc list
     * @param subject subject for this email
     * @param text body text for this email
     * @return the sent message
     */
    public Message postTextPlainMail(InternetAddress toAddrList[],
				  InternetAddress ccAddrList[],
			          String subject,
			          String text) throws MessagingException {
	// A new session is made from this instance's properties, so each call uses the current
	// settings.
	Session ses=Session.getInstance(props_,null);
	Message msg=new MimeMessage(ses);
	// Both arrays are required. An empty cc array is accepted, but a null one is rejected.
	if (toAddrList!=null && ccAddrList!=null) {
	    msg.setRecipients(Message.RecipientType.TO,toAddrList);
	    msg.setRecipients(Message.RecipientType.CC,ccAddrList);
	    sendTextMsg(subject,text,msg);
	    return msg;
	} else {
	    throw new MessagingException("The recipient or the cc is null");
	}
    }

    private void sendTextMsg(String subject,String text,Message msg)
			     throws MessagingException {
	msg.setSubject(subject);
	// Subject and content are set before sending, because the message is sent as it stands.
	msg.setContent(text,"text/plain");
	sendMsg(msg);
    }

    /** 
     *   This method is used to send file as attachments.
     * @param recipient String recipient list for this email
     * @param subject String subject for this email
     * @param msg String message body for this msg
     * @param fileName String name of file to send
     */
    public void sendFile(String recipient,String subject,
			 String msg,File fileName) 
	throws MessagingException {

	stdlog_.info("\n *** recipient *** \n"+recipient+
		     "\n *** subject *** \n"+subject+
		     "\n *** fileName *** \n"+fileName);

        // get a session
	Session ses=Session.getInstance(props_,null);
	// create the message
	MimeMessage mimeMsg=new MimeMessage(ses);
	// recipient list
	InternetAddress[] recipientList = null;
	try {
	    // A malformed list is logged and the same AddressException is rethrown, so nothing is
	    // sent.
	    recipientList=InternetAddress.parse(recipient);
	} catch (AddressException ae) {
	    stdlog_.error("cannot parse address list "+recipient);       
	    stdlog_.error(ae);
	    throw ae;
	}
	mimeMsg.setRecipients(Message.RecipientType.TO,recipientList);
	mimeMsg.setSubject(subject);
	// Create and fill first part
	BodyPart messageBodyPart=new MimeBodyPart();
	messageBodyPart.setText(msg);
	// Create and fill second part
	MimeBodyPart attachPart=new MimeBodyPart();
	// The file is not read here; a missing or unreadable file only fails when the message is sent.
	DataSource source=new FileDataSource(fileName);
	attachPart.setDataHandler(new DataHandler(source));
	// The attachment takes the file's name without its directory part.
	attachPart.setFileName(source.getName());
	// Create the multipart msg and add the parts
	Multipart multipart=new MimeMultipart();
	// Order matters: the text part comes first, then the attachment.
	multipart.addBodyPart(messageBodyPart);
	multipart.addBodyPart(attachPart);
	// Add all the mail parts to the mime msg
	mimeMsg.setContent(multipart);
	// The sent date is set only on attachment mails, not on plain-text ones.
	mimeMsg.setSentDate(new Date());
	Transport.send(mimeMsg);
    }

    //---------- constructors ----------//
    /**
     *   Constructor taking the mail settings explicitly
     * @param smtpHost SMTP host
     * @param transportProtocol Transport protocol (smtp, ...)
     * @param host host on which send emails (my host, for example)
     * @param user name of user who sends emails
     * @param from from: field for email
     * @param debug yes or no for debug info
     */
    public MailManagement(String smtpHost,String transportProtocol,
			  String host,String user,String from,
			  String debug) {
	setMailProperties(smtpHost,transportProtocol,
			  host,user,from,debug);
    }

    /** 
     *   Constructor reading the mail settings from an OHSConfig
     * @param config OHSConfig obj
     */
    public MailManagement(OHSConfig config) throws Exception{
	if (config!=null) {
    	    // getValue returns an empty string for missing keys, so absent settings become ""
    	    // rather than null and never trip the null check in Properties.
    	    setMailProperties(config.getValue("mail.smtp.host"),
			      config.getValue("mail.transport.protocol"),
			      config.getValue("mail.host"),
			      config.getValue("mail.user"),
			      config.getValue("mail.from"),
			      config.getValue("mail.debug"));
	} else {
	    // A null config is rejected before any properties are set.
	    throw new Exception("The OHSConfig obj "+
				" is null");
	}
    }
}
