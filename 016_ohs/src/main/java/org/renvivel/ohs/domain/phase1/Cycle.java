package org.renvivel.ohs.domain.phase1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * A generic type that defines a cycle.
 * 
 */
public class Cycle {

	/**
	 * Static class loger
	 */
	private static final Logger LOG = Logger.getLogger(Cycle.class);
	
	/**
	 * This pattern matches a two- or three-digit number
	 * followed by non-digit characters
	 */
	public static final Pattern CYCLE_LABEL_PATTERN = Pattern.compile("(\\d{2,3})\\D+");
	
	// this object is not thread safe
	private static final SimpleDateFormat deadlineFormatter = new SimpleDateFormat("dd MMMM yyyy, '12:00 CEST'"); // 12:00 GMT+02:00
	
	// separates the description from the deadline in the combined description string
	private static final String descriptionSeparator = " (deadline: ";
	
	private Integer id;

	private Steps steps;

	/**
	 * The period of the cycle, expressed as the number of the period
	 */
	private short period;

	/**
	 * The submission period 
	 */
	private byte submission;

	/**
	 * The label
	 */
	private String label;

	/**
	 * The description; might contain SQL-encoded submission deadline for the cycle (e.g. 'dd MMMM yyyy, '12:00 GMT+02:00')
	 */
	private String description;

	/**
	 * The submission deadline as an underlying-database---DB date (i.e. not necessarily a real SQL date) 
	 */
	private Date deadline;

	/**
	 * The counter
	 */
	private int counter;

	/**
	 * The date start
	 */
	private int dateStart;
	
	/**
	 * The end date
	 */
	private int dateEnd;
	
	
	private boolean ddt;

	/**
	 * The special
	 */
	private boolean special;
	
	/**
	 * The visibility
	 */
	private boolean visible;
	
	/**
	 * The packageid
	 */
	private Integer packageid;


	/**
	 * The to be deployed flag
	 */
	private boolean toBeDeployed;

	/**
	 * True if there were modifications to the cycle properties since the 
	 * creation of the last full package set; false otherwise.
	 */
	private boolean propertiesModified;    
	
	

	/**
	 * Hash and equality depend only on id. Two unsaved cycles with null ids compare equal, and
	 * assigning an id changes the hash, which breaks lookups in a hash set that already holds the
	 * cycle.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((this.id == null) ? 0 : this.id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Cycle other = (Cycle) obj;
		if (this.id == null) {
			if (other.id != null)
				return false;
		} else if (!this.id.equals(other.id))
			return false;
		return true;
	}
	
	/**
	 * The Cycle ID
	 * @return The Cycle ID
	 */
	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @return The Cycle Counter
	 */
	public int getCounter() {
		return this.counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public boolean getDdt() {
		return this.ddt;
	}

	public void setDdt(boolean ddt) {
		this.ddt = ddt;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public short getPeriod() {
		return this.period;
	}

	public void setPeriod(short period) {
		this.period = period;
	}

	public boolean isSpecial() {
		return this.special;
	}

	public void setSpecial(boolean special) {
		this.special = special;
	}

	public byte getSubmission() {
		return this.submission;
	}

	public void setSubmission(byte submission) {
		this.submission = submission;
	}

	@Override
	public String toString() {
		return getLabel();
	}

	public Steps getSteps() {
		return this.steps;
	}

	public void setSteps(Steps steps) {
		this.steps = steps;
	}

	public Integer getPackageid() {
		return this.packageid;
	}

	public void setPackageid(Integer packageid) {
		this.packageid = packageid;
	}

	public boolean getVisibility() {
		return visible;
	}

	public void setVisibility(boolean visible) {
		this.visible = visible;
	}

	public boolean isToBeDeployed() {
		return toBeDeployed;
	}

	public void setToBeDeployed(boolean toBeDeployed) {
		this.toBeDeployed = toBeDeployed;
	}

	public Date getDeadline() {
		return deadline;
	}

	public String getFormattedDeadline() {
		return deadline == null ? "" : deadlineFormatter.format(deadline);
	}
	
	public void setDeadline(Date deadline) {
		this.deadline = deadline;
	}

	/**
	 * Get the submission deadline as a string.
	 * In DB it is recorded via the (redundant) deadline field.
	 * Might be in the description in the form "a description (deadline: some valid date)"
	 * @return deadline as string
	 */
	public String getDescriptionDeadline() {
		// For DDT cycles the deadline is never appended, and a null description becomes a single
		// space.
		if(getDdt()) {
			return description == null ? " " : description;
		} else {
			// When not DDT, a null description is concatenated as the text "null". That is why the
			// setter ignores the literal "null".
			return description + (deadline == null ? "" : (descriptionSeparator + deadlineFormatter.format(deadline) + ")"));
		}
	}
	
	
	/**
	 * Set the deadline as underlying-database---DB date.
	 * This value is parsed from the description and loaded into the dedicated field 
	 * (where it is recorded into the DB)
	 * Description format: "a description (deadline: some valid date)" 
	 * @param descriptionDeadline description and deadline as string.
	 */
	public void setDescriptionDeadline(String descriptionDeadline) {
		// the literal string "null" is ignored just like null
		if(descriptionDeadline == null || "null".equals(descriptionDeadline))
			return;
		try {
			// Looks for the first " (deadline: " and treats everything before it as the
			// description.
			int posOfSeparator = descriptionDeadline.indexOf(descriptionSeparator);
			// With no separator, the deadline field is left unchanged and is not cleared.
			if(posOfSeparator == -1) { // no separator, it's probably the first setting
				description = descriptionDeadline; 
			} else { 
				description = descriptionDeadline.substring(0, posOfSeparator);
				
				int start = posOfSeparator + descriptionSeparator.length();
				// Uses the last ")", so a ")" inside the description before the separator is fine.
				// If there is no ")" at all, or it comes before the start, substring throws
				// StringIndexOutOfBoundsException, which is not caught here.
				int end = descriptionDeadline.lastIndexOf(")");
				String deadlineString = descriptionDeadline.substring(start, end);				
				// The deadline must match the formatter pattern exactly, including the literal
				// '12:00 CEST' suffix, which is the format getDescriptionDeadline writes.
				this.deadline = deadlineFormatter.parse(deadlineString); 
			}
		} catch (ParseException e) { 
			// On a parse failure the description has already been updated but the deadline keeps
			// its old value.
			LOG.error("cycle " + this.label + ": couldn't parse the deadline string from description \"" + 
					  descriptionDeadline + "\". Generating packages will fail.");
		}
	}



	public boolean isPropertiesModified() {
		return propertiesModified;
	}

	public void setPropertiesModified(boolean propertiesModified) {
		this.propertiesModified = propertiesModified;
	}	
	
	
	
	public void setDateStart(int dateStart) {
		this.dateStart = dateStart;
	}
	
	public int getDateStart() {
		return dateStart;
	}

	public void setDateEnd(int dateEnd) {
		this.dateEnd = dateEnd;
	}
	
	public int getDateEnd() {
		return dateEnd;
	}
}
