/*
 * Describes one panel and subpanel of a cycle together with its referees, which are read from the
 * phase1 database when an instance is built. Static helpers read a cycle's panel letters and
 * subpanel numbers, caching each list in static fields shared by all callers until another cycle
 * is requested. getAllSubPanels builds one instance per panel and subpanel pair. Each constructor
 * call runs its own referee query, so building all subpanels costs one query per pair.
 */
package org.renvivel.ohs.phrs.common;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.ObjectIOException;

public class OpcSubpanel
{
    private static Category stdlog_ =
        Category.getInstance(OpcSubpanel.class.getName());

    protected static final int INTEGER = 0;
    protected static final int STRING = 1;

    private String cycleLabel_;
    private char panel_;
    private int subpanel_;
    private RefereeContainer chairman_ = null;  //First OPC Particpant is supposed to always be chairman
    private RefereeContainer[] referees_ = null;  //Contains all participants (members & observers)
    private RefereeContainer[] opcMembers_ = null; // Contains all OPC Members
    private static char[] panelValues_ = null;
    private static int[] subpanelValues_ = null;
    private static String panelCycle_ = null;     // cycle of panelValues_
    private static String subpanelCycle_ = null;  // cycle of subpanelValues_


    protected OpcSubpanel(String cycleLabel, char panel, int subpanel) throws ObjectIOException, ObjectNotFoundException
    {
        stdlog_.debug("******* new OpcSubpanel Panel: " + panel + " Subpanel: " + subpanel);
        cycleLabel_ = cycleLabel;
        panel_ = panel;
        subpanel_ = subpanel;

        Vector opcMembers = new Vector();

        //read referees
        OpcDbaseMgr server = OpcDbaseMgr.getInstance();
        // Referees for this cycle, panel and subpanel are read and registered with the object
        // manager. The order they come back in decides which one becomes chairman.
        StorableObject[] objArray =
        PhrsObjectManager.getObjectManager().register(
            server.getObj(
        null
        , Phase1SelectStmt.wcReferees(cycleLabel, panel, subpanel)
            , OpcReferee.class));

        stdlog_.debug("referees: " + objArray.length);
        referees_ = new RefereeContainer[objArray.length];
        for (int i=0; i<objArray.length; i++)
        {
            // Every referee is wrapped, and those whose getOpcMember is true are also collected
            // for opcMembers_ in read order.
            referees_[ i] = new RefereeContainer( (OpcReferee) objArray[ i]);
            if( referees_[i].getReferee().getOpcMember())
            {
                opcMembers.addElement( referees_[i] );
            }
        }
        // With no referees both arrays end up empty and chairman_ stays null.
        if (referees_ != null && referees_.length > 0)
            chairman_ = referees_[0];

        opcMembers_ = new RefereeContainer[ opcMembers.size()];
        opcMembers.copyInto( opcMembers_);
    }

    public char getPanel()
    {
        return panel_;
    }
    public int getSubpanel()
    {
        return subpanel_;
    }
    public String getCycle()
    {
        return cycleLabel_;
    }

    public RefereeContainer[] getReferees()
    {
        return referees_;
    }
    public RefereeContainer[] getOpcMembers()
    {
        return opcMembers_;
    }


    /**
     * The result is cached in a static field and read again when a call passes another cycle.
     * Each panel is the first character of its database string, so "AB"
     * becomes 'A'. If the read returns null, nothing is cached and the next call reads again.
     */
    public static char[] getPanelValues(String cycle)
        throws ObjectIOException, ObjectNotFoundException
    {
        stdlog_.debug("getPanelValues method");

        if (panelValues_ == null || !sameCycle(cycle, panelCycle_))
        {
            // Clearing first means a null read leaves the cache empty for the new cycle instead of
            // keeping the previous cycle's letters.
            panelValues_ = null;
            panelCycle_ = cycle;
            String[] panelList = null;
            panelList =
                DBdataHelper.readStringArray(Phase1SelectStmt.selAllPanels(cycle));

            if (panelList != null)
            {
                stdlog_.debug("panelList.length " + panelList.length);
                panelValues_ = new char[panelList.length];
                for (int i = 0; i < panelList.length; i++)
                {
                    // Only the first character is kept, so two database strings with the same
                    // first letter give the same panel twice.
                    panelValues_[i] = panelList[i].charAt(0);
                    stdlog_.debug("panel: " + panelValues_[i]);
                }
            }
        }

        return panelValues_;
    }

    /**
     * Cached in a static field like the panel values, per cycle.
     */
    public static int[] getSubpanelValues(String cycle)
        throws ObjectIOException, ObjectNotFoundException

    {
        stdlog_.debug("getAllSubPanels ");

        if (subpanelValues_ == null || !sameCycle(cycle, subpanelCycle_))
        {
            // The cycle is recorded before the read, and the int array is stored as read, unlike
            // the panel strings, which are reduced to chars.
            subpanelCycle_ = cycle;
            subpanelValues_ =
                DBdataHelper.readIntArray(
                    Phase1SelectStmt.selAllOpcSubpanels(cycle));
            stdlog_.debug(
                "subPanelList.length " + subpanelValues_.length);

        }

        return subpanelValues_;
    }

    public static OpcSubpanel[] getAllSubPanels(String cycle)

    throws ObjectIOException, ObjectNotFoundException

    {
        stdlog_.debug("getAllSubPanels method ");
        Vector retVec = new Vector();

        char[] panelValues = getPanelValues(cycle);
        int[] subpanelValues = getSubpanelValues(cycle);
        // If either list is null the result is an empty array, not null.
        if (panelValues != null && subpanelValues != null)
        {
            for (int i = 0; i < panelValues.length; i++)
            {
                // Pairs are built panel by panel, so panels A and B with subpanels 1, 2 and 3 give
                // six instances in the order A1, A2, A3, B1, B2, B3.
                for (int j = 0; j < subpanelValues.length; j++)
                {
                    retVec.addElement(
                        new OpcSubpanel(cycle, panelValues[i],
                            subpanelValues[j]));
                }

            }

        }
        OpcSubpanel[] retArray = new OpcSubpanel[retVec.size()];
        int i = 0;
        for (Enumeration e = retVec.elements(); e.hasMoreElements();)
        {
            retArray[i++] = (OpcSubpanel) e.nextElement();
        }

        return retArray;
    }


    public static OpcSubpanel getSubpanel(String cycle, char panel, int subpanel)
        throws ObjectIOException, ObjectNotFoundException
    {
        // Always builds a new instance with a fresh database read; nothing is cached per subpanel.
        return new OpcSubpanel(cycle, panel, subpanel);
    }

    private static boolean sameCycle(String a, String b)
    {
        // Two null cycles match, and a null cycle never matches a non-null one.
        return a == null ? b == null : a.equals(b);
    }
}
