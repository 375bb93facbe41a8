package org.renvivel.ohs.persistence.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.dfs.phase1.CycleProperties;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * Read-only lookups of cycles and their name/value properties, driven by named queries declared in
 * the Hibernate mapping.
 */
public class CyclePropertiesDAOHibernate implements CyclePropertiesDAO 
{
	private HibernateTemplate hibernateTemplate;

	public HibernateTemplate getHibernateTemplate() 
	{
		return hibernateTemplate;
	}
	
	public void setHibernateTemplate(HibernateTemplate hibernateTemplate)
	{
		this.hibernateTemplate = hibernateTemplate;
	}

	/**
	 * getCycleList() retrieves all cycles available in the system
	 * @return a List with the results of the named query "getCycleList"
	 * @throws DataAccessException
	 */
	public List getCycleList() throws DataAccessException
	{
		// The empty list is always replaced by the query result.
		List result = new ArrayList();

		result = hibernateTemplate.findByNamedQuery("getCycleList");
				
		return result;
	}

	/**
	 * getCyclePropertiesName() looks up all properties name for the given cycleCode
	 * and returns them as a List of String.
	 * @param cycleCode the cycle whose properties must be returned
	 * @return a List of String instances containing all properties for the selected cycle
	 * @throws DataAccessException
	 */
	public List getCyclePropertiesName(String cycleCode) throws DataAccessException
	{
		// Null is rejected here rather than passed to the named query as a parameter.
		if ( cycleCode == null ) {
			throw new IllegalArgumentException
				(MsgManager.errPrecondition("cycleCode is null"));
		}
		
		List result = new ArrayList();
		Object[] paramArray = new Object[1];
		paramArray[0] = cycleCode;

		result = hibernateTemplate.findByNamedQuery("getAttributesNameForCycle",paramArray);
		
		return result;
	}
	
	/**
	 * getCycleProperty() returns the property value corresponding to
	 * propertyName for the cycle identified by cycleCode
	 * @param cycleCode the cycle for which we want the property 
	 * @param propertyName the name of the property
	 * @return a String containing the property value
	 * @throws DataAccessException
	 */
	public String getCycleProperty(String cycleCode, String propertyName) throws DataAccessException
	{
		if ( cycleCode == null ) {
			throw new IllegalArgumentException
				(MsgManager.errPrecondition("cycleCode is null"));
		}
		
		if ( propertyName == null ) {
			throw new IllegalArgumentException
				(MsgManager.errPrecondition("propertyName is null"));
		}
		
		String result = "";
		Object[] paramArray = new Object[2];
		paramArray[0] = cycleCode;
		paramArray[1] = propertyName;

		List l = hibernateTemplate.findByNamedQuery("getAttributeValue",paramArray);
		
		// An empty string is returned both when the property is missing and when the query matches
		// more than one row.
		if (l.size() == 1) {
			result = (String) l.get(0);
		}
		
		return result;
	}

	/**
	 * getAttributesForCycle() returns an HashMap containing all property values
	 * for the cycle identified by cycleCode
	 * @param cycleCode the cycle for which we want the properties
	 * @return an HashMap containing the pairs propertyName-propertyValue for the given cycleCode
	 * @throws DataAccessException
	 */
	public HashMap<String,String> getAttributesForCycle(String cycleCode){
		if ( cycleCode == null ) {
			throw new IllegalArgumentException
				(MsgManager.errPrecondition("cycleCode is null"));
		}
		
		HashMap<String,String> result = new HashMap<String,String>();
		List attributesNameList = getCyclePropertiesName(cycleCode);
		
		Iterator i = attributesNameList.iterator();
		while ( i.hasNext() ) {
			String propName = (String)i.next();
			String propValue = getCycleProperty(cycleCode,propName);
			result.put(propName,propValue);
		}		
		return result;
	}	

	/**
	 * getNormalCyclesList() retrieves all normal cycles available in the system
	 * @return a List with the results of the named query "getNormalCycleList"
	 * @throws DataAccessException
	 */
	public List<Integer> getNormalCyclesList() throws DataAccessException
	{
		List<Integer> result = new ArrayList<Integer>();

		result = hibernateTemplate.findByNamedQuery("getNormalCycleList");
				
		return result;
	}

	/**
	 * getDDTCyclesList() retrieves all DDT cycles available in the system
	 * @return a List with the results of the named query "getDDTCycleList"
	 * @throws DataAccessException
	 */
	public List<Integer> getDDTCyclesList() throws DataAccessException
	{
		List<Integer> result = new ArrayList<Integer>();

		result = hibernateTemplate.findByNamedQuery("getDDTCycleList");
				
		return result;
	}

	@Override
	public void create(CycleProperties cycleProperties) throws DataAccessException
	{
		hibernateTemplate.saveOrUpdate(cycleProperties);
	}
	
	/**
	 * Same as the cycleCode overload, but keyed by numeric cycle ID; both pass their key as the
	 * single parameter of the same named queries.
	 */
	public HashMap<String,String> getAttributesForCycle(Integer cycleID) throws DataAccessException
	{
		if ( cycleID == null ) {
			throw new IllegalArgumentException
				(MsgManager.errPrecondition("cycleID is null"));
		}
		
		HashMap<String,String> result = new HashMap<String,String>();
		List attributesNameList = getCyclePropertiesName(cycleID);
		
		Iterator i = attributesNameList.iterator();
		while ( i.hasNext() ) {
			String propName = (String)i.next();
			String propValue = getCycleProperty(cycleID,propName);
			result.put(propName,propValue);
		}		
		return result;
	}	
	
	/**
	 * Shares the "getAttributeValue" named query with the cycleCode overload, so that query must
	 * accept either key type in its first position.
	 */
	public String getCycleProperty(Integer cycleID, String propertyName) throws DataAccessException
	{
		if ( cycleID == null ) {
			throw new IllegalArgumentException
				(MsgManager.errPrecondition("cycleID is null"));
		}
		
		if ( propertyName == null ) {
			throw new IllegalArgumentException
				(MsgManager.errPrecondition("propertyName is null"));
		}
		
		String result = "";
		Object[] paramArray = new Object[2];
		paramArray[0] = cycleID;
		paramArray[1] = propertyName;

		List l = hibernateTemplate.findByNamedQuery("getAttributeValue",paramArray);
		
		if (l.size() == 1) {
			result = (String) l.get(0);
		}
		
		return result;
	}
	
	public List getCyclePropertiesName(Integer cycleID) throws DataAccessException
	{
		if ( cycleID == null ) {
			throw new IllegalArgumentException
				(MsgManager.errPrecondition("cycleID is null"));
		}
		
		List result = new ArrayList();
		Object[] paramArray = new Object[1];
		paramArray[0] = cycleID;

		result = hibernateTemplate.findByNamedQuery("getAttributesNameForCycle",paramArray);
		
		return result;
	}
	
	/**
	 * Returns the next free ID within the period's block, one above the current maximum; past
	 * <period>99 the value spills into the next period's block, since nothing here caps it.
	 */
	public Integer getNextIDForPeriod(String stringPeriod)
	{
		if ( stringPeriod == null ) {
			throw new IllegalArgumentException
			(MsgManager.errPrecondition("stringPeriod is null"));
		}

		if ( stringPeriod.length() == 0 ) {
			throw new IllegalArgumentException
				(MsgManager.errPrecondition("stringPeriod is empty"));
		}
		
		Integer result = null;
		
		// IDs of a period range from <period>00 to <period>99
		Integer fromID = Integer.valueOf(stringPeriod + "00");
		// IDs of one period form a block of 100; for period "85" this gives fromID 8500 and toID
		// 8599.
		Integer toID = new Integer(fromID+100-1);
		Object[] paramArray = new Object[2];
		paramArray[0] = fromID;
		paramArray[1] = toID;
		
		List l = hibernateTemplate.findByNamedQuery("getMaxIDforPeriod",paramArray);
		
		// The named query yields a single row holding the highest ID in the range, or null when
		// the period has no rows yet, so the first ID issued is fromID.
		if ( l.get(0) != null ) {
			if (((Integer)l.get(0)).intValue() >= toID.intValue()) {
				throw new IllegalStateException("no free id left for period " + stringPeriod);
			}
			result = new Integer(((Integer)l.get(0)).intValue()+1);
		}
		else {
			result = fromID;
		}
		
		return result;
	}
}
