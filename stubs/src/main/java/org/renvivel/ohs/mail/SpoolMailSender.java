/*
 * Stand-in for the mail server the repository's services send their mail through, which this
 * machine does not have: each message is written as a text file to a spool folder.
 */
package org.renvivel.ohs.mail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

import org.springframework.mail.MailSendException;
import org.springframework.mail.MailSender;
import org.springframework.mail.SimpleMailMessage;

/**
 * Writes each message (From, To, Subject, then the text) to the file mail-NNN.txt of the folder.
 */
public class SpoolMailSender implements MailSender {

    private File folder = new File("mail");

    public void setFolder(File folder) {
        this.folder = folder;
    }

    public synchronized void send(SimpleMailMessage message) {
        folder.mkdirs();
        File file = new File(folder, "mail-" + (folder.list().length + 1) + ".txt");
        try {
            Writer out = new FileWriter(file);
            try {
                // Only From, To, Subject and text are written; the message's Cc, Bcc and Reply-To
                // are dropped, where a real mail server would deliver or keep them.
                out.write("From: " + message.getFrom() + "\nTo: " + Arrays.toString(message.getTo())
                        + "\nSubject: " + message.getSubject() + "\n\n" + message.getText() + "\n");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new MailSendException("could not write " + file, e);
        }
    }

    public void send(SimpleMailMessage[] messages) {
        for (SimpleMailMessage message : messages) {
            send(message);
        }
    }
}
