/*
 * Emails each DDT referee a notice of a newly arrived proposal, carrying that referee's own login
 * and password. The constructor reads the subject, the CC list and a template key from OHSConfig.
 * sendDdtNotificationTo then builds a MailManagement from the phrs.mailConfig sub-config, turns
 * the referees into LettersContainer entries that each hold a parsed address, and sends one
 * plain-text mail per entry, with the body from buildBody. Referees whose addresses fail to parse
 * are gathered into a single report that is mailed separately. getBody loads a template and
 * replaceString does pattern substitution.
 */
package org.renvivel.ohs.phrs.common;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Category;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.javamail.MailManagement;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.persistence.PhrsObjectManager;

/**
 * 
 * Sends email notifications to referees
 */

public class SendLetterToReferees {


    private String templateBody_;
    private String body_;
    private String subj_;
    private String emailCC_;

    private static final String rcsid = "$Id: SendLetterToReferees.java,v 1.8 2004/03/02 15:56:00 devuser Exp $";

    /** application wide logging */
    protected static Category stdlog_ = Category.getInstance( SendLetterToReferees.class);

    public SendLetterToReferees()
    {
        // templateBody_ holds a config value that getBody uses as a further config key, so the
        // template path is resolved in two lookups.
        templateBody_ = OHSConfig.getInstance().getValue("phrs.mailConfig.mail.template");
        subj_= OHSConfig.getInstance().getValue("phrs.web.mail.subject");

        emailCC_ = OHSConfig.getInstance().getValue("phrs.web.mail.cc");

        body_ = ""+
            "Dear DDT referee, a ddt has arrived.\n" +
            "\n" +
            "Proposal id: %proposalId%\n" +
            "Title      : %title%\n" +
            "\n" +
            "Please check it  connecting to:\n" +
            "\n" +
            "http://www.observatory.example/observing/refDdt\n" +
            "\n" +
            "Login: %login%\n" +
            "Password: %passwd%\n" +
            "\n" +
            "\n" +
            "Kind Regards,\n" +
            "Proposal Office";

    }

    /**
     * Returns null when reading fails; the IOException is logged, not rethrown, so callers must
     * handle a null body.
     */
    private String getBody()
    {
        String templateBody=null;

        try
        {
            templateBody=FileIOUtils.fileToString(OHSConfig.getInstance().getValue(templateBody_));
        }
        catch( java.io.IOException e)
        {
            stdlog_.error( "Error reading File", e);
        }

        stdlog_.debug( "Body of template is: "+templateBody);

        return templateBody;
    }


    public void sendDdtNotificationTo(OpcReferee[] referees, String proposalId, String title, String piName) 
    {
        PhrsObjectManager pom = PhrsObjectManager.getObjectManager();

        int i;
        Object notSent=null;

        MailManagement mailMan=null;
        try
        {

            // If the mail manager cannot be built, the error is logged and nobody receives
            // anything, including the address report.
            mailMan=new MailManagement(OHSConfig.getInstance().getSubConfig("phrs.mailConfig")); 
        }
        catch( Exception e)
        {
            stdlog_.error( "Error: ",e); 
            return;
        }
        // Entries go into a HashSet, so each LettersContainer is sent once as judged by its equals
        // and hashCode, and the send order is not fixed.
        Set set = new HashSet();
        StringBuffer res1 = new StringBuffer();
        for( i=0; i < referees.length; i++)
        { 
            OpcReferee referee = referees[i];

            EsoUser eu = referee.getUser();
            LettersContainer lc=null;
            try {
                // A malformed address skips this referee and adds one line to res1 naming the
                // referee's surname, id and the bad address.
                InternetAddress email= new InternetAddress( referee.getEmail());
                lc = new LettersContainer( email, eu);
                set.add(lc);

            }catch( javax.mail.internet.AddressException e) {
                res1.append("Referee '").append(eu.getSurnameDL()).append("' with id ").append(eu.getTableId()).append(":wrong format for email '").append(referee.getEmail()).append("'\n");	
                stdlog_.error( " Error : ", e);
            }	    

        } // end For over referees


        if( mailMan != null)
        {
            Iterator it = set.iterator();
            InternetAddress ccEmail[] = null;
            try {
                // If the CC list does not parse, ccEmail stays null and the referee mails are
                // still sent, only without copies.
                ccEmail = InternetAddress.parse( emailCC_);
            } catch( AddressException aex) {
                stdlog_.error( "CC address wrong: "+ emailCC_);
                stdlog_.error( "Error: ", aex);
            }  

            if( res1.length() > 0) {

                try { 
                    // The report goes out through the two-argument postTextPlainMail, which takes
                    // no recipient, and it is sent before any referee mail.
                    mailMan.postTextPlainMail( subj_ , res1.toString()); 
                } catch( javax.mail.MessagingException mex ) {
                    stdlog_.error( mex);
                }
            }

            while (it.hasNext()) 
            {
                LettersContainer mf =(LettersContainer)  it.next();

                InternetAddress address[]={mf.getEmail()};

                String res = buildBody( proposalId, title, mf, piName);

                try { 
                    // A failed send is logged and the loop moves on, so one bad delivery does not
                    // stop the rest; the subject reads "DDT Proposal <proposalId> - <piName>".
                    mailMan.postTextPlainMail( address, ccEmail, "DDT Proposal "+proposalId + " - "+piName+"", res); 
                } catch( javax.mail.MessagingException mex )
                {
                    stdlog_.error( mex);
                }
            }

        }


    }


    /* vanilla builder */
    private String buildBody( String proposalId, String title, LettersContainer mf, String piName )
    {
        // Values are concatenated as given, so a null title, for example, appears as the text
        // "null".
        String body = "Dear DDT referee, a ddt has arrived.\n" +
            "\n" +
            "Proposal id: " + proposalId + "\n" +
            "Title      : " + title + "\n" +
            "PI         : " + piName + "\n" + "\n" +
            "Please check it  connecting to:\n"+
            "\n"+
            "http://www.observatory.example/observing/refDdt\n" +
            "\n" +
            "Login: "+ mf.getUser().getTableId() + "\n" +
            "Password: " + mf.getUser().getPassword() + "\n" +
            "\n" +
            "Kind Regards,\n" +
            "Proposal Office";


        // the body holds the password, so only the login is logged
        stdlog_.debug( "Body built for login " + mf.getUser().getTableId());
        return body;
    }


    /* this is a sed-like utility*/
    private String replaceString( Pattern p, String replacee, String replacer)
    {
        // A null replacee is returned as null without the pattern being applied.
        String ret=replacee;
        String tmp=replacee;
        Matcher m;

        stdlog_.debug( "Template is: "+replacee);
        stdlog_.debug( "Substitute is: "+replacer);

        if( replacee !=null)
        {	    
            m = p.matcher(replacee);
            // replaceAll treats $ and backslash in replacer as group references and escapes; for
            // example, the pattern %title% on "Title: %title%" with replacer "M31" gives "Title:
            // M31".
            tmp = m.replaceAll(replacer);
            ret=tmp;
        }

        return ret;
    }

}
