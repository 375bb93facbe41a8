/*
 * Sends plain-text mails and mails with a file attached over SMTP through JavaMail, and its main
 * method runs an endless reminder loop driven by OHSConfig. Every send builds a MimeMessage on a
 * Session made from props_, so a constructor with arguments or setMailProperties must fill props_
 * first. The text overloads all funnel into sendTextMsg and then sendMsg, which logs the
 * recipients and hands the message to Transport. The reminder loop reads a list of user, recipient
 * and date entries and fills a body template for each one. It mails the entries whose date falls
 * inside the warning window and remembers each sent line so it goes out only once per process.
 */
package org.renvivel.ohs.core.utilities.javamail;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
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

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.NotASCIIException;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * This class provides some useful methods to send e-mails. The e-mail
 * transport system is using SMTP.
 */
public class MailManagement {

    /** The Internet E-mail address of container issuing the message */
    private InternetAddress recipientFROM_;
    protected static Logger stdlog_ = Logger.getLogger(MailManagement.class);
    /**
     * Mail settings from which every Session is built; it stays null until a constructor with
     * arguments or one of the setters fills it.
     */
    private Properties props_;

    /** Creates a new instance of MailManagement */
    public MailManagement() {
    }

    /**
     * Uses the given parameters for the smtp server properties.
     */
    public MailManagement(String smtpHost, String transportProtocol,
            String host, String user, String from, String debug) {

        setMailProperties(smtpHost, transportProtocol, host, user, from, debug);
    }

    /**
     * Uses the given parameters for the smtp server properties.
     */

    public void setMailProperties(String smtpHost, String transportProtocol,
            String host, String user, String from, String debug) {

        // A new Properties replaces any earlier one, so keys set by an earlier call are dropped,
        // not merged.
        props_ = new Properties();

        props_.put("mail.smtp.host", smtpHost);
        props_.put("mail.transport.protocol", transportProtocol);
        props_.put("mail.host", host);
        props_.put("mail.user", user);
        props_.put("mail.from", from);
        props_.put("mail.debug", debug);

    }

    /**
     * Replaces the smtp server properties with only the given smtp host.
     */
    public void setSmtpHost(String smtpHost) {
        // Discards all other mail settings; afterwards only mail.smtp.host is set.
        props_ = new Properties();
        props_.put("mail.smtp.host", smtpHost);
    }

    /**
     * Reminder loop: reads a list of user/recipient/date entries and sends a
     * reminder mail to each entry whose date falls within the warning limit.
     */
    public static void main (String args[])
    {        
        // Load config
        OHSConfig config = OHSConfig.getInstance();
        // Raw entry lines already mailed in this run. The list only grows, and an entry whose text
        // changes in any way counts as a new entry.
        Vector<String> listSent = new Vector<>();       
        
        try
        {
            // A load failure is only printed. If the required mail keys are then absent, the
            // MailManagement(OHSConfig) constructor throws ObjectIOException, which ends main.
            config.addParamfile("mailConfig.cf");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        } catch (NotASCIIException e) {
            e.printStackTrace();
        }
        
        try {
            String D_MMM_YY_DATE_FORMAT = OHSConfig.getInstance().getValue("mail.date.format");          
            // This formatter parses the date column of every entry in every pass.
            SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat(D_MMM_YY_DATE_FORMAT);
            // Configure:
            MailManagement mailMgmt = new MailManagement(config);
            
            String recipientCC = OHSConfig.getInstance().getValue("mail.recipientCC");
            String subject = OHSConfig.getInstance().getValue("mail.subject");
  
            String lineSeparator = OHSConfig.getInstance().getValue("mail.reminder.list.separator");
            // Entries are split on ';' unless a separator is configured.
            if ((lineSeparator == null)||(lineSeparator.length()==0))
                lineSeparator = ";";
            String columnSeparator = OHSConfig.getInstance().getValue("mail.reminder.column.separator");
            
            // Columns within an entry are split on ',' unless a separator is configured.
            if ((columnSeparator == null)||(columnSeparator.length()==0))
                columnSeparator = ",";
            
            // Runs until a checked exception escapes the per-entry handler or the sleep is
            // interrupted. The list, window and template are reread each pass, so edits to them
            // take effect on the next pass.
            while (true)
            {
                // After each pass the loop sleeps time.wait.loop minutes, default 1440, which is
                // one day in milliseconds once multiplied by 60*1000.
                String emailDatePair =  OHSConfig.getInstance().getValue("mail.file.reminder.list");
                String mailDatePair = FileIOUtils.fileToString(emailDatePair);  
                
                // Converts the warning window from minutes to milliseconds; the default 1440
                // minutes gives 1440*60*1000 = 86,400,000 ms, one day.
                long timeToWait = OHSConfig.getInstance().getInteger("time.warning.limit", 60*24)*60*1000;
               
                String emailMsg = OHSConfig.getInstance().getValue("mail.file.reminder.body");
                String msgTemplate= FileIOUtils.fileToString(emailMsg);                
             
                // Split string from file:
                String[] mailPairList = TextUtils.stringToStringArray(mailDatePair, lineSeparator, true);
                
                // One reference instant per pass, so every entry in a pass is measured against the
                // same time.
                Date currDate = Calendar.getInstance().getTime();
                System.out.println("Current time: " + currDate);
                for (int i=0; i< mailPairList.length; i++)
                {
                    // Blank entries are skipped silently.
                    if ((mailPairList[i] != null) && (mailPairList[i].trim().length() != 0))
                    {
                        // Columns are 0 user, 1 recipient and 2 date, then an optional password
                        // and up to four extra variables.
                        String[] userDataArray = TextUtils.stringToStringArray(mailPairList[i], columnSeparator, true);
                        
                        if ((userDataArray != null) && (userDataArray.length >= 3))
                        {
                          // Parse and send failures are caught per entry, so one bad date or
                          // failed send does not stop the pass. A failed send is never recorded in
                          // listSent, so that entry is tried again on the next pass.
                          try {
                            String user = userDataArray[0];
                            String recipient = userDataArray[1];
                            String date = userDataArray[2];
                            
                            Date dvdDate = SHORT_DATE_FORMAT.parse(date);
                            // Positive when the date lies ahead. With the one-day default, a date
                            // 10 hours ahead gives 36,000,000 ms, under 86,400,000, so it is sent.
                            // One 3 days ahead gives 259,200,000 and waits. A past date gives a
                            // negative value and is never sent.
                            long diffTime = (dvdDate.getTime()-currDate.getTime());
                            
                            // The duplicate check compares the whole raw line and runs before the
                            // window test, so after an entry is sent, every later pass reports it
                            // as already sent.
                            if (!listSent.contains(mailPairList[i]))
                            {
                                if (diffTime < timeToWait && diffTime >= 0)
                                {
                                    // Each entry starts from the unmodified template, so one
                                    // entry's values never appear in the next entry's mail.
                                    String msg = msgTemplate;
                                    
                                    if (userDataArray.length >= 3)
                                    {   
                                        // StringUtils.replace swaps every occurrence of a
                                        // placeholder. A placeholder with no matching column stays
                                        // in the text as written.
                                        msg = StringUtils.replace(msg, "$user", user);
                                        msg = StringUtils.replace(msg, "$date", date);
                                        msg = StringUtils.replace(msg, "$email", recipient);
                                    }
                                    
                                    // Later columns fill $password and then $variable1 to
                                    // $variable4, each only when the entry has that many columns.
                                    if (userDataArray.length >= 4)
                                    {                            
                                        String passwd = userDataArray[3];   
                                        msg = StringUtils.replace(msg, "$password", passwd);                                
                                    }
                                    
                                    if (userDataArray.length >= 5)
                                    {                            
                                        String var = userDataArray[4];   
                                        msg = StringUtils.replace(msg, "$variable1", var);                                
                                    }
                                    if (userDataArray.length >= 6)
                                    {                            
                                        String var = userDataArray[5];   
                                        msg = StringUtils.replace(msg, "$variable2", var);                                
                                    }
                                    if (userDataArray.length >= 7)
                                    {                            
                                        String var = userDataArray[6];   
                                        msg = StringUtils.replace(msg, "$variable3", var);                                
                                    }
                                    if (userDataArray.length >= 8)
                                    {                            
                                        String var = userDataArray[7];   
                                        msg = StringUtils.replace(msg, "$variable4", var);                                
                                    }
                                    
                                    
                                    // Both values are parsed as address lists. A recipient column
                                    // can hold several comma-separated addresses only when the
                                    // column separator is not ','.
                                    mailMgmt.postTextPlainMail(recipient, recipientCC,
                                            subject, msg);

                                    
                                    System.out.println("SEND:  recipient " + recipient  + 
                                            " date: " +date  + " user: " + user);
                                    
                                    // Reached only after a successful send, because a
                                    // MessagingException jumps to the catch below first.
                                    listSent.add(mailPairList[i]);
                                }
                                else if ((diffTime < 0))
                                {
                                    System.out.println("NOT SEND: the time is in the past:  " + dvdDate);
                                }
                                else
                                {
                                    System.out.println("NOT SEND: time to wait is  " + timeToWait + " still  " + diffTime + " milliseconds ");
                                }
                            } 
                            else
                            {
                                System.out.println("NOT SEND: mail was already sent to " + recipient  + 
                                        " date: " +date  + " user: " + user);
                            }
                          } catch (ParseException | MessagingException e) {
                            e.printStackTrace();
                          }
                        }
                        else
                            System.out.println("line " + i + " wrong format.: \"" + mailPairList[i] + "\"");
                    }
                }
                // Wait for the next loop:
                Thread.sleep(OHSConfig.getInstance().getInteger("time.wait.loop", 60*24)*60*1000);
            }
        } catch (AddressException e) {
           // Printing the trace is the only handling here; reaching any of these catches ends the
           // reminder process.
           e.printStackTrace();
        } catch (ObjectIOException e) {
            e.printStackTrace();
        } catch (IOException e) {
           e.printStackTrace();
        } catch (MessagingException e) {
           e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fails with ObjectIOException before touching props_ unless the config and all six mail keys
     * are present.
     */
    public MailManagement(OHSConfig config) throws ObjectIOException, AddressException
    {
        if ((config == null) || (config.getValue("mail.smtp.host") == null) || (config.getValue("mail.transport.protocol") == null) 
                || (config.getValue("mail.host") == null) || (config.getValue("mail.user") == null) || (config.getValue("mail.from") == null)
                
                || (config.getValue("mail.debug") == null))
        {
            throw new ObjectIOException("Configuration Object or data are null");            
        }
        this.setMailProperties(config.getValue("mail.smtp.host"), config.getValue("mail.transport.protocol"), 
                config.getValue("mail.host"), config.getValue("mail.user"), config.getValue("mail.from"),                
                config.getValue("mail.debug"));
        
        // Keeps the first address of mail.from for the two-argument postTextPlainMail. If parsing
        // yields no address, recipientFROM_ stays unset.
        InternetAddress[] recipientListFrom = InternetAddress.parse(config.getValue("mail.from"));        
        if (recipientListFrom.length > 0)
            recipientFROM_ = recipientListFrom[0];
    }

    /**
     * Parses both strings as comma-separated address lists and delegates to the array overload. An
     * unparsable address raises AddressException, itself a MessagingException, before any session
     * is used.
     */
    public synchronized Message postTextPlainMail(String recipients,
            String recipientCC, String subject, String message)
            throws MessagingException {

        InternetAddress[] recipientArray = InternetAddress.parse(recipients);
        InternetAddress[] recipientsCC = InternetAddress.parse(recipientCC);

        Message msg = postTextPlainMail(recipientArray, recipientsCC, subject,
                message);

        return msg;
    }

    /**
     * Sends the msg to MTA.
     * 
     * @param msg
     * @throws MessagingException
     */
    protected void sendMsg(Message msg) throws MessagingException {
        // format logging
        StringBuffer recipients = new StringBuffer();
        // getAllRecipients covers TO, CC and BCC, so the debug line lists every address the
        // message is sent to.
        for (Address address : msg.getAllRecipients()) {
            recipients.append(address + " ");
        }

        stdlog_.debug("Subject:'" + msg.getSubject() + "'  RECIPIENTS:"
                + recipients.toString());
        // Transport.send connects with the message's session settings, sends, and closes the
        // connection; failures reach the caller as MessagingException.
        Transport.send(msg);
    }

    /**
     * This method is sending a text/plain email to the configured sender
     * address. The RecipientType.TO field will be the first address of the
     * "mail.from" configuration value.
     * 
     * @param subject
     *            The subject of the message.
     * @param message
     *            The text of the message.
     * 
     * @return Message the message sent out in the email.
     */
    public synchronized Message postTextPlainMail(String subject,
            String message) throws MessagingException {
        // getDefaultInstance returns the process-wide default session, which is built from the
        // properties passed on the first call in the JVM. The null authenticator supplies no
        // login.
        Session session = Session.getDefaultInstance(props_, null);
        Message msg = new MimeMessage(session);

        // Addresses the mail to the configured sender address itself, taken from mail.from.
        msg.setRecipient(Message.RecipientType.TO, recipientFROM_);

        sendTextMsg(subject, message, msg);

        return msg;
    }

    /**
     * This method is sending a text/plain email to a list of Internet addresses
     * 
     * @param recipients
     *            The Internet addresses of the recipients
     * 
     * @return Message the message sent out in the email.
     */
    public synchronized Message postTextPlainMail(
            InternetAddress[] recipients, InternetAddress[] recipientsCC,
            String subject, String message) throws MessagingException {

        Session session = Session.getDefaultInstance(props_, null);
        Message msg = new MimeMessage(session);
        // TO and CC must both be arrays, not null; the message is built first but nothing is sent
        // before this check passes.
        if ((recipients == null) || (recipientsCC == null)) {
            throw new MessagingException("The recipient or the cc is null");
        }

        msg.setRecipients(Message.RecipientType.TO, recipients);
        msg.setRecipients(Message.RecipientType.CC, recipientsCC);

        sendTextMsg(subject, message, msg);

        return msg;
    }

    /**
     * This method is sending a text/plain email to a list of Internet addresses
     * 
     * @param recipients
     *            The Internet addresses of the recipients
     * 
     * @return Message the message sent out in the email.
     */
    public synchronized Message postTextPlainMail(
            InternetAddress[] recipients, InternetAddress[] recipientsCC,
            InternetAddress[] recipientsBCC, String subject, String message)
            throws MessagingException {

        Session session = Session.getDefaultInstance(props_, null);
        Message msg = new MimeMessage(session);
        if ((recipients == null) || (recipientsCC == null)) {
            throw new MessagingException("The recipient or the cc is null");
        }

        msg.setRecipients(Message.RecipientType.TO, recipients);
        msg.setRecipients(Message.RecipientType.CC, recipientsCC);
        // BCC addresses are included in Transport.send through getAllRecipients, but the written
        // message leaves out the Bcc header.
        msg.setRecipients(Message.RecipientType.BCC, recipientsBCC);

        sendTextMsg(subject, message, msg);

        return msg;
    }

    /**
     * Sends a text message.
     * 
     * @param subject
     * @param message
     * @param msg
     * 
     * @throws MessagingException
     */
    private void sendTextMsg(String subject, String message, Message msg)
            throws MessagingException {

        msg.setSubject(subject);

        // A null body becomes an empty string, so setContent always receives text.
        if (message == null)
            message = "";

        msg.setContent(message, "text/plain");

        // Routing through sendMsg gives every text mail the debug recipient log.
        sendMsg(msg);
    }

    /**
     * This method is sending the file passes as argument as an email.
     * 
     * @param recipient
     *            The recipient of the message.
     * @param subject
     *            The title of the message.
     * @param message
     *            The text of the message
     * @param fileName
     *            The file to be sent.
     */
    public synchronized void sendFile(String recipient, String subject,
            String message, File fileName) throws MessagingException {
        // Logged at info level before any parsing, so even a send that fails later leaves a trace.
        stdlog_.info("\n *** recipient *** \n" + recipient
                + "\n *** subject *** \n" + subject + "\n *** fileName *** \n"
                + fileName);
        Session session = Session.getDefaultInstance(props_, null);
        MimeMessage msg = new MimeMessage(session);

        InternetAddress[] address = null;
        try {
            // A bad recipient list is logged with its stack trace and rethrown unchanged, so the
            // caller still receives the AddressException.
            address = InternetAddress.parse(recipient);
        } catch (AddressException e) {
            stdlog_.error("cannot parse address list " + recipient);
            stdlog_.error("", e);
            throw (e);
        }

        msg.setRecipients(Message.RecipientType.TO, address);
        msg.setSubject(subject);

        // create and fill the first message part
        MimeBodyPart mbp1 = new MimeBodyPart();
        mbp1.setText(message);

        // create second body part
        MimeBodyPart mbp2 = new MimeBodyPart();

        // attach the file to the message
        FileDataSource fds = new FileDataSource(fileName);
        // The DataHandler reads the file when the message is written during the send, so the file
        // must stay readable until Transport.send returns.
        mbp2.setDataHandler(new DataHandler(fds));
        // The attachment is named after the file's last path element, not its full path.
        mbp2.setFileName(fds.getName());

        // create the Multipart
        Multipart mp = new MimeMultipart();
        // The text part is added before the attachment, so it comes first in the multipart.
        mp.addBodyPart(mbp1);
        mp.addBodyPart(mbp2);

        // add the Multipart to the message
        msg.setContent(mp);

        // set the Date: header
        msg.setSentDate(new Date());

        // Sent directly, not through sendMsg, so this path skips the debug recipient log.
        Transport.send(msg);

    }

}
