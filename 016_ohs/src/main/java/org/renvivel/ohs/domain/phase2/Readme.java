package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.EmailValidator;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.tree.DefaultElement;
import org.renvivel.ohs.domain.user.Profile;

/**
 * Contains the contents of a Readme file.
 * Note that there is also a database table version of a versioned Readme file,
 * which holds information like the submission date.
 * 
 *
 */
public class Readme implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The possible values for the readme status.
	 */
	public enum Status
	{
		/** Initially. */
		DEFINED('D'),
		/** When it is checked out. */
		CHECKED_OUT('P'),
		/** When it is submitted/accepted - cannot change. */
		ACCEPTED('+'),
		/** If submitted but it has to be redone. */
		REJECTED_STILL_ON_MOUNTAIN('!'),
		/** If it is rejected instead. */
		REJECTED('-');
		
		/** the char rep also used in the database. */
		private char code;
		/**
		 * Each code must be unique, because valueOf(char) returns the first match.
		 */
		private Status(char code)
		{
			this.code = code;
		}
		
		/**
		 * Get the char code.
		 * @return the char.
		 */
		public char toChar()
		{
			return code;
		}
		
		/**
		 * Convert a char value to the enum.
		 * @param code the char.
		 * @return the enum.
		 */
		public static Status valueOf(char code) {
			// Returns null for a char that matches no status, for example a code that is not in
			// this enum.
			Status status = null;
			for (Status nextStatus : values()) {
				if (nextStatus.toChar() == code) {
					status = nextStatus;
					break;
				}
			}
			return status;
		}	
	}
	
	/**
	 * Getters and setters below check isDebugEnabled first, so the log strings are built only when
	 * debugging.
	 */
	private static final Logger LOG = Logger.getLogger(Readme.class);
	
	/** standard readme responses to checklist entries. */
	public static final String YES_VALUE = "YES";
	public static final String NO_VALUE = "NO";
	public static final String NA_VALUE = "N/A";

	/** run ID. */
	private Integer runId;
	/** version of this readme. */
	private Integer version;	
	/** status of this readme. */
    private Status status;
    /** email address from the 'iam' field. */
    private String emailAddress;
	/** PI profile. Transient! */
	private transient Profile piProfile;
	/** date that this was submitted. */
	private Long lastModDate;
	/** version of inst parms used. */
    private BigDecimal ipVersion;    

    /** The data file. */
    private Document document;
    
    /**
     * Getter for the run id.
     * @return the run id.
     */
    public Integer getRunId()
    {
		return runId;
	}
    
    /**
     * Setter for the run id.
     * @param runId new value.
     */
	public void setRunId(Integer runId)
	{
		this.runId = runId;
	}

	/**
	 * Getter for the version.
	 * @return the readme table version.
	 */
	public Integer getVersion()
	{
		return version;
	}
	
	/**
	 * Setter for the version.
	 * @param version the new value.
	 */
	public void setVersion(Integer version)
	{
		this.version = version;
	}
	
	/**
	 * Getter for the status.
	 * @return the status.
	 */
	public Status getStatus()
	{
		return status;
	}
	
	/**
	 * Setter for the status.
	 * @param status the new value. 
	 */
	public void setStatus(Status status)
	{
		this.status = status;
	}
	
	/**
	 * email address getter.
	 * @return email address
	 */
	public String getEmailAddress() {
		
		if (LOG.isDebugEnabled()) { LOG.debug("-> getEmailAddress"); }
		if (LOG.isDebugEnabled()) { LOG.debug("<- getEmailAddress: " + emailAddress); }
		return emailAddress;
	}

	/**
	 * set the email address.
	 * @param emailAddress new email address.
	 */
	public void setEmailAddress(String emailAddress) {
		
		if (LOG.isDebugEnabled()) { LOG.debug("-> setEmailAddress(" + emailAddress + ")"); }
		if (LOG.isDebugEnabled()) { LOG.debug("<- setEmailAddress"); }
		this.emailAddress = emailAddress;
	}

	/**
	 * Getter for the last modified date.
	 * @return the last modification date.
	 */
	public Long getLastModDate()
	{
		return lastModDate;
	}
	
	/**
	 * Setter for the last modified date.
	 * @param newLastModDate the new value.
	 */
	public void setLastModDate(Long newLastModDate)
	{
		lastModDate = newLastModDate;
	}
	
	/**
	 * Getter for the version of the instrument parameters.
	 * @return the instument parameter version.
	 */
	public BigDecimal getIpVersion()
	{	
		return ipVersion;
	}
	
	/**
	 * Setter for the instrument parameter version.
	 * @param ipVersion new version
	 */
	public void setIpVersion(BigDecimal ipVersion)
	{
		this.ipVersion = ipVersion;
	}

	/**
	 * Getter for the XML document that i contain.
	 * @return the dom document.
	 */
	public Document getDocument()
	{
		return document;
	}
	
	/**
	 * Setter for the document.
	 * @param document new value.
	 */
	public void setDocument(Document document)
	{
		this.document = document;
	}
	
	
	/**
	 * Set the text in a field on the readme.
	 * @param key the fieldName.
	 * @param newValue the value.
	 */
	public void set(String key, String newValue)
	{
		// Does nothing if the document has no /Readme/key/Data node, so unknown keys are ignored
		// silently.
		DefaultElement dataElement = getDataElement(key);
		if (dataElement != null)
		{
			dataElement.setText(newValue);
		}
	}
	
	/**
	 * Get the text on a readme field.
	 * @param key the field name.
	 * @return the field text, maybe null.
	 */
	public String get(String key)
	{	
		if (LOG.isDebugEnabled()) { LOG.debug("-> get(" + key + ")"); }
		
		DefaultElement dataElement = getDataElement(key);
		String value = null;
		// Returns null both for a missing field and when the document holds no such element, so
		// callers cannot tell these two cases apart.
		if (dataElement != null) value = dataElement.getText();

		if (LOG.isDebugEnabled()) { LOG.debug("<- get: " + value); }
		return value;
	}
	
	/**
	 * Find the Data element of a readme field.
	 * @param key the field name.
	 * @return the Data element, or null if there is none.
	 */
	private DefaultElement getDataElement(String key)
	{
		// The key is placed directly into the XPath, so it must be a plain element name. The
		// document must not be null here.
		String xpathExpression = "/Readme/" + key + "/Data";
		DefaultElement dataElement;
		dataElement = (DefaultElement) document.selectSingleNode(xpathExpression);
		return dataElement;
	}
	
	/**
	 *  Get a snapshot of the readme validation state.
	 *  This should probably be used only for pending readmes.
	 *  Returns an empty string if the readme is valid.
	 * @param metaData readme metadata.
	 * @return describes validation problems, if any.
	 */
	public String verify(ReadmeMetaData metaData)
	{			
		if (LOG.isDebugEnabled()) { LOG.debug("-> verify"); }
		
		// Uses the platform line separator, so the result differs between operating systems.
		String NL  = System.getProperty("line.separator");
		StringBuilder validationErrors = new StringBuilder();

		// Checks the email taken from the PI profile, so setPrincipalInvestigator must run before
		// this.
		if (!EmailValidator.getInstance().isValid(emailAddress))
		{
			validationErrors.append("invalid pi email: " + emailAddress + NL);
		}

		// check estimated time
		if (get("EstimatedTime") == null || get("EstimatedTime").trim().length() == 0)
		{
			validationErrors.append("estimated time has not been specified: " + emailAddress + NL);
		}

		// check the descriptions
		for (ReadmeMetaData.Description nextDescription : metaData.getDescriptions())
		{
			String propertyValue = get(nextDescription.getName());
			// Unlike the estimated time check, a value made only of blanks counts as present here.
			if (nextDescription.isRequired() && (propertyValue == null || propertyValue.isEmpty()))
			{
				validationErrors.append("missing required field: " + nextDescription.getLabel() + NL);
			}
		}

		// check the questions
		for (ReadmeMetaData.ChecklistQuestion nextQuestion : metaData.getQuestions())
		{
			if (!isAnswered(get(nextQuestion.getKey()))) {
				validationErrors.append("unanswered checklist question: " + nextQuestion.getLabel() + NL);
			}
		}

		if (LOG.isDebugEnabled()) { LOG.debug(validationErrors.toString()); }
		if (LOG.isDebugEnabled()) { LOG.debug("<- verify: " + (validationErrors.length() == 0)); }
		// An empty string means the readme is valid. Any other text lists one problem per line.
		return validationErrors.toString();
	}

	/**
	 * Populate the values from an older readme file.
	 * If the older readme has a field that the user added
	 * to their own readme, and the newest readme template
	 * does not have that field, it will be dropped.
	 * @param oldReadme an older readme file.
	 */
	@SuppressWarnings("unchecked")
	public void populateValuesFrom(Readme oldReadme)
	{	
		// Walks every top-level child of the old readme. Only fields that also exist in this
		// document are copied, and the old value may be null.
		List<DefaultElement> data = (List<DefaultElement>)
			oldReadme.document.selectNodes("/Readme/*");
		for (DefaultElement nextElement : data) {
			String fieldName = nextElement.getName();
			String oldValue = oldReadme.get(fieldName);
			if (hasField(fieldName))
			{
				set(fieldName, oldValue);								
			}
		}
	}
	
	/**
	 * Check if the readme has a specific field.
	 * @param fieldName the field name.
	 * @return true/false.
	 */
	private boolean hasField(String fieldName)
	{			
		if (getDataElement(fieldName) != null) return true;
		return false;
	}

	/**
	 * Is a checklist question answered?
	 * @param key the answer value.
	 */
	public boolean isAnswered(String key) 
	{		
		// The match is exact and case-sensitive, so "yes" or " YES" count as unanswered.
		if (StringUtils.isNotEmpty(key) 
			&& (key.equals(YES_VALUE) || key.equals(NA_VALUE) || key.equals(NO_VALUE)))
		{
			return true;
		}
		return false;
	}
	
	/**
	 *  Get the PI info as "full name &lt;email&gt;".
	 *
	 * @return the string.
	 */
	public String getPiInfo() {

		// Throws if piProfile is null, so setPrincipalInvestigator must be called first.
		return piProfile.getFullName() + " <" + piProfile.getEmailAddress() + ">";
	}

	/**
	 *  Set the pi information on the readme.
	 * Must be used before verify.
	 * @param profile the profile.
	 */
	public void setPrincipalInvestigator(Profile profile) {

		// Keeps the profile, its email and the document's emailaddress field in step. The order
		// matters because getPiInfo reads piProfile.
		piProfile = profile;
		emailAddress = profile.getEmailAddress();
		set("emailaddress", getPiInfo());
	}

	/**
	 *  Get the pi profile.
	 * @return the Profile. Transient.
	 */
	public Profile getPrincipalInvestigator() {

		return piProfile;
	}
	
}
