package org.renvivel.ohs.phrs;

import java.util.Vector;

/**
   This class implements the encapsulation of 
   the OPC subpanel system.
   The refereeing occurs in user's panel,
   and the OPC distributes the proposals<br>
   between<br>
   <li>normal and large proposals
   <li>different groups of referees.
   <br>
   This class implements the methods 
   that are necessary to set the opc subpanel values
   for the ObsProgrammes.<br>
   Note that there is a one-to-many relationship between an 
   OpcSubpanel and ObsProgrammes, thus this class is currently implemented
   in terms of static methods that operate on ObsProgramme objects.<br>
 */
public class OpcSubpanel extends PhrsBusinessObject
{
    public static boolean DEBUG = true;

  /* Valid panel values  */

    private static char[] oldPanelValues_ = {'O','N','P','I','H','L','S'};
    private static char[] newPanelValues_ = {'A','B','C','D'};
    private static char[] panelValues_    = {'A','B','C','D'};

    /* Valid opc_subpanel values  */
    private static int[] opcSubpanelValues_ = {1,2};

    private char           panel_;
    private int            opcSubpanel_;
    private OpcReferee[]   referees_;
    private OpcReferee     chairman_;

 /* Static caching of the OpcSubpanels */
    private static Vector  list_ = new Vector();

/** 
    Creates a new OpcSubpanel. The OpcSubpanel
    is constructed from the two keys.
    The first referee of the subpanel becomes its chairman.
    No database serialization is foreseen.
*/

    private OpcSubpanel(char p,int n) {
	super();
	this.panel_ = p;
	this.opcSubpanel_ = n;
	// Referees are looked up once per subpanel at construction and cached with it.
	referees_ = OpcReferee.getByOpcPanel(p, n);
	if (referees_ !=null && referees_.length > 0) {
	    this.chairman_ = referees_[0];
	}
    }

    private static int getListCount() {
	// Built lazily on first use from the current panelValues_ and opcSubpanelValues_; later
	// changes to those arrays never rebuild the cache.
	if (list_.size() <= 0) {
	    int n = panelValues_.length;
	    for (int i = 0; i < n; i++) {
		for (int j = 0; j < opcSubpanelValues_.length; j++) {
		    list_.addElement(new OpcSubpanel(panelValues_[i],
						     opcSubpanelValues_[j]));
		}
	    }
	}
	return list_.size();
    }	

	//opc_subpanel attributes 

    /**
	Sets the opc_subpanel attribute value for an array of OPC programmes 
	and updates them on the data-base. 
	Values to be distributed are taken in turn from the opcSubpanelValues_ field.
	Typically programmes are selected already by panel in 
	getByPanelAndPeriod().
    */

    private static void distributeProposals(ObsProgramme[] p) {
	int count = 0;
	// Round-robin index: with values {1,2}, programmes get 1,2,1,2,... in array order, and every
	// call restarts at the first value.
	int max   = opcSubpanelValues_.length - 1;

	if(p!=null) {
	    for (int i = 0; i < p.length; i++) {
		
		// Throws if opcSubpanelValues_ has been set to an empty array.
		int value = opcSubpanelValues_[count];

		p[i].setOpcSubpanel(value);
		if(DEBUG) {
		    System.out.println(new StringBuffer("Proposal: ").append(p[i].getProposalID())
				       .append(" opc_subpanel: ").append(p[i].getOpcSubpanel())
				       .append(" is large: ").append(p[i].getLarge()).toString());
		}
		// Each programme is written to the database one by one as it is assigned.
		p[i].update();
		if(count<max) {
		    count = count + 1;
		} else {
		    count = 0;
		}
		
	    }
	}
    }
    
    public char getPanel(){
	return panel_;
    }

    public void setPanel(char c){
	panel_ = c;
    }

    public int getOpcSubpanel(){
	return opcSubpanel_;
    }

    public void setOpcSubpanel(int n){
	opcSubpanel_ = n;
    }

    public OpcReferee[] getReferees() {
	return referees_;
    }

    public void setReferees(OpcReferee[] r) {
	referees_ = r;
    }

    public OpcReferee getChairman(){
	return chairman_;
    }

    public void setChairman(OpcReferee r){
	chairman_ = r;
    }    

    public static char[] getPanelValues(){
	return panelValues_;
    }

    public static void setPanelValues(char[] c){
	panelValues_ = c;
    }


    public static int[] getOpcSubpanelValues(){
	return opcSubpanelValues_;
    }

    public static void setOpcSubpanelValues(int[] c){
	opcSubpanelValues_ = c;
    }


    /**
     * Panel matching uses the cached list, so subpanels for panels added after the first call are
     * not found.
     */
    public static OpcSubpanel[] getOpcSubpanelsByPanel(char p) {
	Vector v = new Vector();
	for (int i = 0; i < getListCount(); i++) {
	    OpcSubpanel s = (OpcSubpanel)list_.elementAt(i);
	    if (s.getPanel() == p) {
		v.addElement(s);
	    }
	}
	OpcSubpanel a[] = new OpcSubpanel[v.size()];
	v.copyInto(a);
	return a;
    }

    public static OpcSubpanel getOpcSubpanel(char p, int n) {
	OpcSubpanel a[] = getOpcSubpanelsByPanel(p);
	OpcSubpanel out = null;
	if (a != null) {
	    for (int i = 0; i < a.length; i++) {
		// If several subpanels share the value, the last match wins; null when none matches.
		if (a[i].getOpcSubpanel() == n) {
		    out = a[i];
		}
	    }
	}
	return out;
    }

    public static OpcSubpanel[] getOpcSubpanels() {
	OpcSubpanel[] a = new OpcSubpanel
	    [getListCount()];
	list_.copyInto(a);
	return a;
    }	

    /**
       Distributes all the programmes, including large ones,
       in each panel, to opc subpanels, for a given period. Also
       sets the opc subpanel attribute and update the programmes.
    */
    public static void distributeToOpcSubpanels(int period) {

	//for each User's subpanel distribute ordinary, then large proposals
	for (int i = 0; i < panelValues_.length; i++) {
		// Normal and large programmes are distributed separately so each group restarts the
		// round-robin at the first value.
		ObsProgramme[] p = 
		    ObsProgramme.getByPanelAndPeriod(panelValues_[i], period, false);
		// a failed query gives null, which the output skips and distributeProposals ignores
		if(DEBUG && p != null) {
		    System.out.println(new StringBuffer("Distribute ").append(p.length)
				       .append(" normal programmes").toString());
		}
		
		distributeProposals(p);

		ObsProgramme[] large = 
		    ObsProgramme.getByPanelAndPeriod(panelValues_[i], period, true);
		if(DEBUG && large != null) {
		    System.out.println(new StringBuffer("Distribute ").append(large.length)
				       .append(" large programmes").toString());
		}
		
		distributeProposals(large);
	}
    }

    /**
       Distributes all the programmes, including large ones,
       in each panel, to opc subpanels, for a given period. Also
       sets the opc subpanel attribute and update the programmes.
       Selects incl. gto proposals.
    */
    public static void distributeToOpcSubpanels(int period, boolean incl_gto) {

	//for each User's subpanel distribute ordinary, then large proposals
	for (int i = 0; i < panelValues_.length; i++) {
		ObsProgramme[] p = 
		    ObsProgramme.getByPanelAndPeriod(panelValues_[i], period, false, incl_gto);
		if(DEBUG && p != null) {
		    System.out.println(new StringBuffer("Distribute ").append(p.length)
				       .append(" normal programmes").toString());
		}
		
		distributeProposals(p);

		ObsProgramme[] large = 
		    ObsProgramme.getByPanelAndPeriod(panelValues_[i], period, true, incl_gto);
		if(DEBUG && large != null) {
		    System.out.println(new StringBuffer("Distribute ").append(large.length)
				       .append(" large programmes").toString());
		}
		
		distributeProposals(large);
	}
    }


    /**
     * Swaps the active panel set; it affects the subpanel cache only if called before the cache is
     * first built.
     */
    public static void setOldPanelValues(){
	panelValues_ = oldPanelValues_;
    }

    public static void test1()
    {
	OpcSubpanel[] s = getOpcSubpanels();
	if (s != null)
	    {
		int n = s.length;
		System.out.println(n);
		for (int i = 0; i < n; i++)
		    {
			System.out.println(s[i].dumpObject());
			OpcReferee[] r = s[i].getReferees();
			if (r != null)
			    {  
				for (int j = 0; j < r.length; j++)
				    {
					System.out.println("---Referee: " + r[j].dumpObject());
				    }
			    }
		    }
	    }
    }

    public static void main(String[] a) {

	// The database of config/phrs-db.cf, as ProgDistributionManagerImpl reads it.
	String[] db = ProgDistributionManagerImpl.readDbConfiguration("config/phrs-db.cf");
	PhrsBusinessObjectSql.setConnectionParams(db[0], db[1], db[2], db[3]);
	int period = 64;

	// The second run overwrites the assignments of the first for any programme both selections
	// contain.
	distributeToOpcSubpanels(period, true);
	distributeToOpcSubpanels(period, false);
    }



}
