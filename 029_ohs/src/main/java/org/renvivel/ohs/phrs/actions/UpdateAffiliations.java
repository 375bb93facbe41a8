package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.Affiliation;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * interrogates the table containing the references and affiliations submitted  through the web.
 * It assigns only the last affiliation and country  to the new cycle.
 */
public class UpdateAffiliations extends ActionSuperclass{
    
    /**
     * Prefix on institutions from web updates; stripped before reuse and prepended again, so it is
     * not doubled.
     */
    private static final String  WEB_MARK = "WEB update:";
    private static final String rcsid="$Id: UpdateAffiliations.java,v 1.3 2003/12/12 08:10:58 jdoe Exp $";
    
    /** log4j category for info, warning, debugging. */
    protected static Category stdlog_ =
    Category.getInstance(UpdateAffiliations.class);
    
    /**
     * Config key read in the constructor; the result is not kept.
     */
    private String WEB_KEY = "phrs.letters.affiliation.append";
    
    protected Cycle cycle_;
    /** configuration key of the mail body template */
    public String templateBody = "phrs.letters.mail.body";
    
    protected JFrame parentFrame_;
    
    /** The view with the selected users */
    protected DbbView view_;
    
    JTextField email_;
    JTextField subj_;
    JTextArea body_;
    
    
    /** take the last affiliation  associated and update for the selected cycle.
     * the last affiliation is stripped of its appended string
     */
    public void actionPerformedImpl(ActionEvent e) {
        Cursor c = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try{
            //retrieve the users of the web letters for the cycle
            StorableObject[]objs=getUsers();
            for (int i = 0 ; i<objs.length;i++){
                EsoUser euser = (EsoUser)objs[i];
                //if affiliation is missing for eso user update it
                //with the last affiliation stipped of the string attached
                if(euser.getAffiliation(cycle_.getCycleId())==null){
                    //TBD investigate multiple last_modified field == 1
                    //get the last only affiliation associated.
                    Affiliation a = euser.getLastAffiliation();
                    // Each user without any affiliation gets a modal message, so many such users
                    // mean many dialogs.
                    if(a==null){
                        String message = "The user "+ euser.getSurnameDL()+" having id "+euser.getTableId()+ " " +
                        "has no affiliations. No update";
                        stdlog_.warn(message);
                        //TBD option to continue for all manager
                        JOptionPane.showMessageDialog(parentFrame_,message);
                    } else {
                        //we havea cycle and a affiliation string
                        String tail_stripped_affiliation= a.getInstitution().replaceFirst(WEB_MARK,"");
                        // Copies id and country of the last affiliation into the selected cycle;
                        // the final 0L comes as it stands.
                        Affiliation new_affil = new Affiliation(a.getId(),
                        cycle_.getPeriod(),
                        cycle_.getCycleId(),
                        a.getCountryCode(),
                        WEB_MARK+tail_stripped_affiliation,
                        0L);
                        //confirm it via dialog
                        
                        if(JOptionPane.showConfirmDialog(null,
                        "Confirm creation of missing affiliation for user \""+euser.getSurname()+
                        "\" with id: "+euser.getTableId()+
                        ".\n The affiliation: \""+
                        tail_stripped_affiliation +'\"'+
                        "\n and the country "+a.getCountryCode()+
                        " \n from cycle "+a.getCycleLabel()+
                        " \n is assigned to cycle "+cycle_.getCycleId()+".\n " +
                        "N.B. the new affiliation is:\""+ new_affil.getInstitution()+'"'
                        ,
                        "Confirm update of affiliation",
                        JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
                            //now assign to the euser
                            euser.setAffiliation(new_affil);
                            // Each confirmed user is written on its own, so a later failure leaves
                            // earlier updates stored.
                            OpcDbaseMgr odb = OpcDbaseMgr.getInstance();
                            odb.update(euser,EsoUser.class);
                        }
                    }
                    
                } //end affiliation null
            } //end for
        }catch(ObjectNotFoundException ex){
            // A database error stops the loop for all remaining users, and is only logged.
            stdlog_.error(ex);
        }catch(ObjectIOException ex1){
            stdlog_.error(ex1);
        } finally{
            parentFrame_.setCursor(c);
        }
        
    } //end actionPerformedImpl
    
    /**
     * @return the web letters users of the cycle; users are found by the cycle's period label,
     * while affiliations are keyed by cycle id
     */
    public StorableObject[] getUsers() throws ObjectNotFoundException, ObjectIOException {
        return OpcDbaseMgr.getInstance().getObj(Phase1SelectStmt.wcAllWebLettersUsersTables(),
            Phase1SelectStmt.wcAllWebLettersUsers(cycle_.getPeriod()), EsoUser.class);
    }

    private final void initFields(){
        
        email_ = null;
        subj_ = null;
        body_ = null;
    }
    /** constructor */
    public UpdateAffiliations (JFrame parentFrame, DbbView view,
    String name, Cycle cycle){
        super(parentFrame, name);
        initFields();
        parentFrame_ = parentFrame;
        cycle_ = cycle;
        view_ = view;
        OHSConfig conf = OHSConfig.getInstance();
        String key = conf.getValue(WEB_KEY);
    }

    /**
     * Gives the user, for the cycle, a copy of the user's last affiliation (marked as a web
     * update) once the operator confirms; a user with no affiliation is reported and left as is.
     */
    public static void updateUserAffiliation(Cycle cycle, EsoUser user)
        throws org.renvivel.ohs.core.utilities.ObjectIOException {
        Affiliation last = user.getLastAffiliation();
        if (last == null) {
            String msg = "The user "+user.getSurnameDL()+" having id "+user.getTableId()+" has no affiliations. No update";
            stdlog_.warn(msg);
            JOptionPane.showMessageDialog(null,msg);
        } else {
            String st = last.getInstitution().replaceFirst(WEB_MARK,"");
            Affiliation aff = new Affiliation(last.getId(),cycle.getPeriod(),cycle.getCycleId(),last.getCountryCode(),WEB_MARK+st,0);
            int opt = JOptionPane.showConfirmDialog(null, "Confirm creation of missing affiliation for user \""+
                user.getSurname()+"\" with id: "+user.getTableId()+
                ".\n The affiliation: \""+st+"\"\n and the country "+last.getCountryCode()+" \n from cycle "+last.getCycleLabel()+
                " \n is assigned to cycle "+cycle.getLabel()+
                ".\n N.B. the new affiliation is:\""+aff.getInstitution()+"\"",
                "Confirm update of affiliation", JOptionPane.YES_NO_OPTION);
            if (opt == JOptionPane.YES_OPTION) {
                user.setAffiliation(aff);
                OpcDbaseMgr.getInstance().update(user, EsoUser.class);
            }
        }
    }

    /** constructor, for a view of the core.dbb browsers */
    public UpdateAffiliations (JFrame parentFrame, org.renvivel.ohs.core.dbb.client.DbbView view,
    String name, Cycle cycle){
        this(parentFrame, (DbbView) null, name, cycle);
    }

    /** constructor, for a view of the core.dbb browsers; the cycle is set by a later step */
    public UpdateAffiliations (JFrame parentFrame, org.renvivel.ohs.core.dbb.client.DbbView view,
    String name){
        this(parentFrame, view, name, new Cycle());
    }
}
