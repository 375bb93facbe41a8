/*
 * Holds one member of an OPC panel: where they sit (panel letter, subpanel, OPC subpanel), their
 * email and acronym, whether they chair, and three workload counters. Setters for the descriptive
 * fields fire a property-change event. The counters are raised and lowered from ObsProgramme as
 * the referee is attached to or detached from programmes. Loading and saving go through one shared
 * OpcRefereeSql handler, and main prints the entries of panel A, OPC subpanel 1.
 */
package org.renvivel.ohs.phrs;

/*******************************************************************************
 * Data object class which represents an entry in the OPC panel.
 * A specific entry in the panel can be a referee (if the OPC entry is not the
 * chair) or a Panel chair; in this case Chair is 'true'.
 ******************************************************************************/

public class OpcReferee extends EsoUser 
{
    static final long serialVersionUID = -7526074509242805287L;
   
    /** Fields */    
    private char panel_;
    /**
     * subpanel_ and opcSubpanel_ are kept apart; getByOpcPanel filters on opcSubpanel_ (column
     * opc_subpanel), never on subpanel_.
     */
    private int subpanel_;
    private int opcSubpanel_;
    private String email_ = "";
    private String refereeAcronym_ = "";
    private boolean chair_;
    /**
     * ObsProgramme.setPrimaryReferee raises numberOfAssignedAsPrimary_ and removeReferees lowers
     * it; addReferee raises numberOfLargeAssigned_ for programmes flagged large and
     * numberOfAssigned_ for the rest.
     */
    private int numberOfAssignedAsPrimary_ = 0;
    private int numberOfAssigned_ = 0;
    private int numberOfLargeAssigned_;
    
    /**
     * Obtained once when the class loads and shared by every instance and by the static lookups.
     */
    protected static OpcRefereeSql sqlHandler = OpcRefereeSql.getOpcRefereeSql();
    
    public OpcReferee(int id) 
    {
        // The id is handed straight to the EsoUser constructor.
        super(id);
    }
    
    public char getPanel() 
    {
        return panel_;
    }

    public void setPanel(char panel) 
    {
        panel_ = panel;
        // Every descriptive setter stores the value first and then fires the event, so listeners
        // see the new value.
        firePropertyChangeEvent();
    }

    public int getSubpanel() 
    {
        return subpanel_;
    }

    public void setSubpanel(int subpanel) 
    {
        subpanel_ = subpanel;
        firePropertyChangeEvent();
    }
    
    public int getOpcSubpanel() 
    {
        return opcSubpanel_;
    }

    public void setOpcSubpanel(int opcSubpanel) 
    {
        opcSubpanel_ = opcSubpanel;
        firePropertyChangeEvent();
    }
    
    public String getEmail() 
    {
        return email_;
    }

    public void setEmail(String email) 
    {
        email_ = email;
        firePropertyChangeEvent();
    }

    public String getRefereeAcronym() 
    {
        return refereeAcronym_;
    }

    public void setRefereeAcronym(String refereeAcronym) 
    {
        refereeAcronym_ = refereeAcronym;
        firePropertyChangeEvent();
    }

    public boolean getChair() 
    {
        return chair_;
    }

    public void setChair(boolean chair) 
    {
        chair_ = chair;
        firePropertyChangeEvent();
    }

    public int getNumberOfAssignedAsPrimary() 
    {
        return numberOfAssignedAsPrimary_;
    }

    /**
     * The count setters and the incr/decr methods change the value without firing a
     * property-change event. No bound is checked, so a decrement with no matching increment takes
     * a count below zero.
     */
    public void setNumberOfAssignedAsPrimary(int numberOfAssignedAsPrimary) 
    {
        numberOfAssignedAsPrimary_ = numberOfAssignedAsPrimary;
    }

    public void incrNumberOfAssignedAsPrimary() 
    {
        numberOfAssignedAsPrimary_++;
    }

    public void decrNumberOfAssignedAsPrimary() 
    {
        numberOfAssignedAsPrimary_--;
    }

    public int getNumberOfAssigned() 
    {
        return numberOfAssigned_;
    }

    public void setNumberOfAssigned(int numberOfAssigned) 
    {
        numberOfAssigned_ = numberOfAssigned;
    }

    public void incrNumberOfAssigned() 
    {
        numberOfAssigned_++;
    }

    public void decrNumberOfAssigned() 
    {
        numberOfAssigned_--;
    }

    public int getNumberOfLargeAssigned() 
    {
        return numberOfLargeAssigned_;
    }

    public void setNumberOfLargeAssigned(int numberOfLargeAssigned) 
    {
        numberOfLargeAssigned_ = numberOfLargeAssigned;
    }

    public void incrNumberOfLargeAssigned() 
    {
        numberOfLargeAssigned_++;
    }

    public void decrNumberOfLargeAssigned() 
    {
        numberOfLargeAssigned_--;
    }

    public void update() 
    {
        // Persisting is left entirely to the shared handler.
        sqlHandler.update(this);
    }

    public static OpcReferee[] getAll() {
        // An empty clause adds no filter. The cast succeeds only if the handler builds its result
        // as an OpcReferee array.
        return (OpcReferee[])sqlHandler.getByClause("");
    }
    
    public static OpcReferee[] getByOpcPanel(char panel, int opcSubpanel) 
    {
        // For panel 'B', OPC subpanel 2 this gives "AND panel = 'B' AND opc_subpanel = 2 ORDER BY
        // chair desc". Descending order on chair puts the chair ahead of the other referees.
        String where = "AND panel = '" + panel + "' " +
            "AND opc_subpanel = " + opcSubpanel + " " +
            "ORDER BY chair desc\n";
            
        return (OpcReferee[])sqlHandler.getByClause(where);
    }

    public static void main(String[] args) 
    {
        // the database of config/phrs-db.cf, as ProgDistributionManagerImpl's main reads it
        String[] params = ProgDistributionManagerImpl.readDbConfiguration("config/phrs-db.cf");
        // The four configuration entries are passed in order and must be set before the first
        // query.
        PhrsBusinessObjectSql.setConnectionParams(params[0], params[1], params[2], params[3]);
        OpcReferee[] listOfRefs = getByOpcPanel('A', 1);
        int count = 0;
        // A null result is treated as no entries, so the loop runs zero times.
        if(listOfRefs != null)
        {
            count = listOfRefs.length; 
        }
        for (int i = 0; i < count; i++) 
        {
            System.out.println(listOfRefs[i].dumpObject());
        }       
    }
}
