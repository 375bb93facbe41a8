package org.renvivel.ohs.domain.phase2;

import java.util.List;

/**
 * The readme metadata: field descriptions, checklist questions
 * and pre-imaging information.
 * 
 *
 */
public class ReadmeMetaData {

	private List<Description> descriptions;

	private List<ChecklistQuestion> questions;
	
	private PreImaging preImaging;
	

	/**
	 * 
	 * readme field description.
	 *
	 */
	public static class Description {

		private String key;

		private String label;
		
		private String clickToAddText;

		private boolean isRequired;

		private int maxLength;

		private String tooltipText;

		/**
		 *  Field description for the readme.
		 * @param name the field name.
		 * @param key the label.
		 * @param clickToAddText the click to add text.
		 * @param tooltipText the tooltip text.
		 * @param isRequired is the field required?
		 * @param maxLength max number of chars.
		 */
		public Description(String name, String key, String clickToAddText, String tooltipText, boolean isRequired, int maxLength) {

			// The first argument becomes the key that getName returns. The second becomes the
			// label.
			this.key = name;
			this.label  = key;
			this.clickToAddText = clickToAddText;
			this.tooltipText = tooltipText;
			this.isRequired = isRequired;
			this.maxLength = maxLength;
		}

		/**
		 * Is the field required?
		 *
		 * @return true/false.
		 */
		public boolean isRequired() {

			return isRequired;
		}

		/**
		 *  Getter for the key.
		 *
		 * @return Returns the key.
		 */
		public String getName() {

			return key;
		}

		/**
		 * Get the max number of chars for the field.
		 * @return length.
		 */
		public int getMaxLength() {
			return maxLength;
		}

		/**
		 * Produce a display string.
		 */
		@Override
		public String toString() {

			// The label, tooltip and click-to-add text are left out of this display string.
			return "Description (" + key + ", maxLength: " + maxLength + ", compulsory: " + isRequired + ")";
		}

		/**
		 * getter for the label.
		 * @return the label.
		 */
		public String getLabel() {

			return label;
		}

		/**
		 * getter for the tooltip text.
		 * @return the tooltip.
		 */
		public String getTooltipText() {

			return tooltipText;
		}

		/**
		 * setter for the tooltip text.
		 * @param tooltipText the new value.
		 */
		public void setTooltipText(String tooltipText) {

			this.tooltipText = tooltipText;
		}

		/**
		 * getter for the add text.
		 * @return the add text.
		 */
		public String getClickToAddText() {
			return clickToAddText;
		}

		/**
		 *  Setter for the click to add text.
		 * @param clickToAddText the new value.
		 */
		public void setClickToAddText(String clickToAddText) {
			this.clickToAddText = clickToAddText;
		}

	}

	/**
	 *  A yes/no/na checklist item.
	 *
	 */
	public static class ChecklistQuestion	{
		
		private String key;
		private String label;
		private int numOptions;

		public ChecklistQuestion(String key, String type, String label)
		{
			this.key = key;
			// Any type other than the exact "FourStateBooleanType", including null, gives 3
			// options.
			this.numOptions = "FourStateBooleanType".equals(type) ? 4 : 3;
			this.label = label;
		}	
		
		/**
		 *  Getter for the key.
		 * @return the key
		 */
		public String getKey()
		{
			return key;
		}

		/**
		 *  Getter for the label.
		 * @return label.
		 */
		public String getLabel()
		{
			return label;
		}


		/**
		 * Is there a no option? If so, then return true.
		 * @return true/false.
		 */
		public boolean hasNoOption() 
		{			
			// Only the four-option type reports a no option. The three-option type returns false.
			if (numOptions == 4) return true;
			return false;
		}
	}
	
	/**
	 * Pre-imaging information for the readme.
	 */
	public static class PreImaging
	{
		/**
		 * Field names for pre-imaging entries in the readme document.
		 */
		public static class Keys
		{
			// is the top 'is pre imaging' value.
			public static final String IS_PRE_IMAGING = "IsPreImaging";
			// the checklist options
			public static final String SOURCES = "SourcePreimaging";
			// the other option
			public static final String OTHER_SOURCES = "PreImageOptions";
			// the requirements
			public static final String REQUIREMENTS = "PreImagingRequirements";			
		}
		
		private String requirements;
		/**
		 * These limits are fixed defaults, and no setter changes them.
		 */
		private int requirementsMaxLength = 800;
		private boolean isPreImaging;
		private String otherOptions;
		private int otherOptionsMaxLength = 80;
		private List<String> options;
		private boolean otherOptionsPresent;

		/**
		 * The list is stored as given, so later changes to it by the caller show up here. The
		 * requirements, otherOptions and isPreImaging fields keep their defaults.
		 */
		public PreImaging(List<String> multilistOptions, boolean otherOptionsPresent)
		{
			options = multilistOptions;
			this.otherOptionsPresent = otherOptionsPresent;
		}
		
		public String getRequirements() {
			return requirements;
		}

		public int getRequirementsMaxLength() {
			return requirementsMaxLength;
		}

		public boolean isPreImaging() {
			return isPreImaging;
		}

		public String getOtherOptions() {
			return otherOptions;
		}

		public int getOtherOptionsMaxLength() {
			return otherOptionsMaxLength;
		}

		public List<String> getOptions() {
			return options;
		}
		
		public boolean isOtherOptionsPresent()
		{
			return otherOptionsPresent;
		}
		
	}

	/**
	 * @param descriptions the field descriptions.
	 * @param questions the checklist questions.
	 * @param preImaging the pre-imaging info.
	 */
	public ReadmeMetaData(List<Description> descriptions, 
			List<ChecklistQuestion> questions, PreImaging preImaging) 
	{
		// The lists are stored without copying, and verify iterates them directly, so they must
		// not be null.
		this.descriptions = descriptions;
		this.questions = questions;
		this.preImaging = preImaging;
	}
	

	/**
	 *  Getter for the questions
	 * @return the questions;
	 */
	public List<ChecklistQuestion> getQuestions()
	{
		return questions;
	}
	
	/**
	 * Return all readme descriptions.
	 * @return the descriptions.
	 */
	public List<Description> getDescriptions() {
		return descriptions;
	}

	/**
	 * Get the preimaging info for the readme.
	 * @return the preimaging info.
	 */
	public PreImaging getPreImaging()
	{
		return preImaging;
	}
	
}
