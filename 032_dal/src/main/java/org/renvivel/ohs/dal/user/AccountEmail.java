/*
 * Builds one plain-text SimpleMailMessage per call and hands it to the injected MailSender. The
 * three shorter overloads fill in defaultFrom and/or a null reply-to and end in the five-argument
 * one.
 */
package org.renvivel.ohs.dal.user;

import org.renvivel.ohs.domain.user.Profile;
import org.springframework.mail.MailSender;
import org.springframework.mail.SimpleMailMessage;

/**
 * Sends e-mails to the owner of an account, at the e-mail address of the given profile, through
 * the mail sender set on it. Without a sender of its own a mail goes out from the default sender
 * address.
 */
public class AccountEmail {

    private MailSender mailSender;

    /**
     * Set by injection; while it is unset, the overloads without a from argument pass null as the
     * sender.
     */
    private String defaultFrom;

    public void sendAccountEmail(Profile profile, String subject, String text) {
        sendAccountEmail(defaultFrom, profile, subject, text, null);
    }

    public void sendAccountEmail(String from, Profile profile, String subject, String text) {
        sendAccountEmail(from, profile, subject, text, null);
    }

    public void sendAccountEmail(Profile profile, String subject, String text, String replyTo) {
        sendAccountEmail(defaultFrom, profile, subject, text, replyTo);
    }

    public void sendAccountEmail(String from, Profile profile, String subject, String text,
            String replyTo) {
        SimpleMailMessage message = new SimpleMailMessage();
        message.setFrom(from);
        // The profile's address is the only recipient; a null profile throws NullPointerException.
        message.setTo(profile.getEmailAddress());
        // Reply-to is set only when given, so a null leaves the message without one.
        if (replyTo != null) {
            message.setReplyTo(replyTo);
        }
        message.setSubject(subject);
        message.setText(text);
        // mailSender must be set first or this throws NullPointerException; Spring's MailException
        // from send is unchecked and passes to the caller.
        mailSender.send(message);
    }

    public MailSender getMailSender() {
        return mailSender;
    }

    public void setMailSender(MailSender mailSender) {
        this.mailSender = mailSender;
    }

    public String getDefaultFrom() {
        return defaultFrom;
    }

    public void setDefaultFrom(String defaultFrom) {
        this.defaultFrom = defaultFrom;
    }
}
