/*
 * Declares column label strings and a set of row holder classes for night report tables, all
 * nested in an interface that extends Interactor. NightReportData carries the fields common to a
 * report row, and VerifyConcatenationData, TimeCriticalData and FailedOBsData extend it with extra
 * values, each passing its base fields through the nine-argument NightReportData constructor.
 * VerifyNightData and OBEventData stand alone. Two of the subclasses define a natural order, by
 * concatenation id and by execute-before string, while the interface also holds one shared static
 * instance of each holder class.
 */
package org.renvivel.ohs.gui.obreport;

import alma.obops.perfint.Interactor;

import org.renvivel.ohs.dfs.phase2.SkyTransparency;
import org.renvivel.ohs.domain.phase2.ObReport;

public interface OpenNightReportInteractor extends Interactor
{
	/**
	 * Column label strings; as interface fields they are implicitly public, static and final, so
	 * each is a single shared constant.
	 */
	static final String ID 				= "Id";
	static final String NAME 			= "Name";
	static final String CONTAINER_ID 		= "Container Id";
	static final String INSTRUMENT 			= "Instrument";
	static final String STATUS 			= "Status";
	static final String TARGET 			= "Target";
	static final String TIME_RANK 		= "Time rank";
	static final String EXEC_AFTER 		= "Execute after";
	static final String EXEC_BEFORE 		= "Execute before";

	// time critical extra rows
	static final String RUN_ID 			= "Prog.ID";
	static final String PI_LAST_NAME 		= "PI Last Name";
	static final String FLI 				= "FLI";
	static final String MOON_DIST 		= "Moon distance";
	static final String SKY 				= "Sky Transparency";
	static final String AIRMASS 			= "Airmass";
	static final String SEEING 			= "Seeing";

	/**
	 * One mutable instance of each holder, created when the interface is initialised; because
	 * interface fields are static, every user sees the same object, and a setter call on it
	 * changes the state seen by all of them.
	 */
	static public NightReportData NightReportData = new NightReportData();
	static public VerifyNightData verifyNightData = new VerifyNightData();
	static public OBEventData obEventData = new OBEventData();
	static public VerifyConcatenationData verifyConcatenationData = new VerifyConcatenationData();
	static public TimeCriticalData timeCriticalData = new TimeCriticalData();
	static public FailedOBsData failedOBsData = new FailedOBsData();

	/**
	 * Base row holder whose fields start as null; the three subclasses below reuse it and reach
	 * its fields only through these getters and setters.
	 */
	static class NightReportData
	{
		private Integer id = null;
		private String name = null;
		private String container = null;
		private String startTimeString = null;
		private String instrument = null;
		private String status = null;
		private String grpContributionScore = null;
		private String userPriority = null;
		private String targetItemName = null;
		private String qcGrade = null;
		private Integer parentId = null;
		private String piName = null;
	        
		/**
		 * Leaves every field null, unlike the nine-argument form, which sets the score, priority
		 * and grade fields to empty strings.
		 */
		public NightReportData()
		{
			super();
		}
		
		/**
		 * Delegates to the full constructor with empty strings for grpContributionScore,
		 * userPriority and qcGrade, so rows built this way return "" rather than null from those
		 * getters; all three subclasses use this path.
		 */
		public NightReportData(Integer id, String name, String container, String startTimeString, String instrument,
				String status, String targetItemName, Integer parentId, String piName)
		{
			this(id, name, container, startTimeString, instrument, status, "", "", targetItemName, "", parentId, piName);
		}	
		
		/**
		 * Stores each argument as given, with no checks, so null arguments stay null.
		 */
		public NightReportData(Integer id, String name, String container, String startTimeString, String instrument,
				String status, String grpContributionScore, String userPriority, String targetItemName,
				String qcGrade, Integer parentId, String piName)
		{
			super();
	        this.id = id;
	        this.name = name;
	        this.container = container;
	        this.startTimeString = startTimeString;
	        this.instrument = instrument;
	        this.status = status;
	        this.grpContributionScore = grpContributionScore;
	        this.userPriority = userPriority;
	        this.targetItemName = targetItemName;
	        this.qcGrade = qcGrade;
	        this.parentId = parentId;
	        this.piName = piName;
	    }
	    
	    public String getContainer()
	    {
	        return container;
	    }
	
	    public void setContainer(String container)
	    {
	        this.container = container;
	    }
	
	    public Integer getId()
	    {
	        return id;
	    }
	
	    public void setId(Integer id)
	    {
	        this.id = id;
	    }
	
	    public String getInstrument()
	    {
	        return instrument;
	    }
	
	    public void setInstrument(String instrument)
	    {
	        this.instrument = instrument;
	    }
	
	    public String getName()
	    {
	        return name;
	    }
	
	    public void setName(String name)
	    {
	        this.name = name;
	    }
	
	    public String getStatus()
	    {
	        return status;
	    }
	
	    public void setStatus(String status)
	    {
	        this.status = status;
	    }
	
	    public String getStartTimeString()
	    {
	        return startTimeString;
	    }
	
	    public void setStartTimeString(String startTimeString)
	    {
	        this.startTimeString = startTimeString;
	    }
	
	    /**
	     * Returns "" for rows built through the nine-argument constructor and null for rows built
	     * with the no-argument one.
	     */
	    public String getGrpContibutionScore()
	    {
	        return grpContributionScore;
	    }
	
	    public void setGrpContibutionScore(String grpContributionScore)
	    {
	        this.grpContributionScore = grpContributionScore;
	    }
	
	    public String getUserPriority()
	    {
	        return userPriority;
	    }
	
	    public void setUserPriority(String userPriority)
	    {
	        this.userPriority = userPriority;
	    }
	
	    public String getTargetItemName()
	    {
	        return targetItemName;
	    }
	
	    public void setTargetItemName(String targetItemName)
	    {
	        this.targetItemName = targetItemName;
	    }
	
	    public String getQCGrade()
	    {
	        return qcGrade;
	    }
	
	    public void setQCGrade(String qcGrade)
	    {
	        this.qcGrade = qcGrade;
	    }
	
	    public Integer getParentId()
	    {
	        return parentId;
	    }
	
	    public void setParentId(Integer parentId)
	    {
	        this.parentId = parentId;
	    }
	
	    public String getPiName()
	    {
	        return piName;
	    }
	
	    public void setPiName(String piName)
	    {
	        this.piName = piName;
	    }
	}
	
	/**
	 * Holds the same eight fields as the first eight-field subset of NightReportData but is not a
	 * subclass of it, so it cannot be passed where a NightReportData is expected.
	 */
	static class VerifyNightData
	{
		private Integer id = null;
		private String name = null;
		private String container = null;
		private String startTimeString = null;
		private String instrument = null;
		private String status = null;
		private String targetItemName = null;
		private Integer parentId = null;
	        
		public VerifyNightData()
		{
			super();
		}
		
		public VerifyNightData(Integer id, String name, String container, String startTimeString, String instrument,
				String status, String targetItemName, Integer parentId)
		{
			super();
	        this.id = id;
	        this.name = name;
	        this.container = container;
	        this.startTimeString = startTimeString;
	        this.instrument = instrument;
	        this.status = status;
	        this.targetItemName = targetItemName;
	        this.parentId = parentId;
	    }
	    
	    public String getContainer()
	    {
	        return container;
	    }
	
	    public void setContainer(String container)
	    {
	        this.container = container;
	    }
	
	    public Integer getId()
	    {
	        return id;
	    }
	
	    public void setId(Integer id)
	    {
	        this.id = id;
	    }
	
	    public String getInstrument()
	    {
	        return instrument;
	    }
	
	    public void setInstrument(String instrument)
	    {
	        this.instrument = instrument;
	    }
	
	    public String getName()
	    {
	        return name;
	    }
	
	    public void setName(String name)
	    {
	        this.name = name;
	    }
	
	    public String getStatus()
	    {
	        return status;
	    }
	
	    public void setStatus(String status)
	    {
	        this.status = status;
	    }
	
	    public String getStartTimeString()
	    {
	        return startTimeString;
	    }
	
	    public void setStartTimeString(String startTimeString)
	    {
	        this.startTimeString = startTimeString;
	    }
	
	    public String getTargetItemName()
	    {
	        return targetItemName;
	    }
	
	    public void setTargetItemName(String targetItemName)
	    {
	        this.targetItemName = targetItemName;
	    }
	
	    public Integer getParentId()
	    {
	        return parentId;
	    }
	
	    public void setParentId(Integer parentId)
	    {
	        this.parentId = parentId;
	    }
	}

	/**
	 * Holds one event of a row together with an ObReport; the internal and public comment getters
	 * read straight from that ObReport rather than from a field of their own.
	 */
	static class OBEventData implements Comparable<OBEventData>
	{
		private Integer eventId = null;
		private String status = null;
		private String grade = null;
		private String time = null;
		private String template = null;
		private String hostname = null;
		private String username = null;
		private String application = null;
		private ObReport obreport;
		
		public OBEventData()
		{
			super();
		}
		
		/**
		 * The argument order puts application before username, which differs from the field order
		 * above, so callers must match this signature rather than the field list.
		 */
		public OBEventData(final Integer eventId, final String status, final String grade,
				final String time, final String template, final String hostname,
				final String application, final String username,
				final ObReport obreport)
		{
			super();
	        this.eventId = eventId;
	        this.status = status;
	        this.grade = grade;
	        this.time = time;
	        this.hostname = hostname;
	        this.template = template;
	        this.username = username;
	        this.application = application;
	        // Substitutes an empty ObReport for null so that getInternalComment and
	        // getPublicComment can dereference obreport; the no-argument constructor skips this
	        // and leaves obreport null.
	        if (obreport == null)
	        	this.obreport = new ObReport();
	        else
	        	this.obreport = obreport;
		}

		public String getHostname()
		{
			return hostname;
		}

		/**
		 * Includes only eventId, status and time; the other fields and the ObReport are left out
		 * of the text.
		 */
		@Override
		public String toString()
		{
			return "OBEventData [eventId=" + eventId + ", status=" + status
					+ ", time=" + time + "]";
		}


		public Integer getEventId()
	    {
	        return eventId;
	    }
	    
	    public void setEventId(Integer eventId)
	    {
	    	this.eventId = eventId;
	    }
		
	    /**
	     * Needs an instance built through the full constructor, since the no-argument constructor
	     * leaves obreport null and this call would then throw NullPointerException.
	     */
	    public String getInternalComment()
	    {
	    	return obreport.getInternalComment();
	    }

	    public String getPublicComment()
	    {
	    	return obreport.getPublicComment();
	    }

	    public String getStatus()
	    {
	        return status;
	    }
	    
	    public void setStatus(String status)
	    {
	    	this.status = status;
	    }
		
	    public String getTemplate()
	    {
	        return template;
	    }
	    
	    public void setTemplate(String template)
	    {
	    	this.template = template;
	    }
		
	    public String getTime()
	    {
	        return time;
	    }
	    
	    public void setTime(String time)
	    {
	    	this.time = time;
	    }
	    
		public String getGrade()
		{
			return grade;
		}
	
		public void setGrade(String grade)
		{
			this.grade = grade;
		}

		public String getUsername()
		{
			return username;
		}
	
		public String getApplication()
		{
			return application;
		}
	
		@Override
		public int compareTo(OBEventData o)
		{
			return 0;
		}
		
		public ObReport getObReport()
		{
			return obreport;
		}

	}
	
	/**
	 * Adds concatenation grouping to a report row; the no-argument constructor keeps the defaults
	 * 0, false and 0 for concatenationId, switchColor and noOfConcatenations.
	 */
	public static class VerifyConcatenationData extends NightReportData implements Comparable<VerifyConcatenationData>
	{
        private Integer concatenationId = 0;
        private Boolean switchColor = false;
        private Integer noOfConcatenations = 0;

		public VerifyConcatenationData()
		{
			super();
		}

		/**
		 * Passes the base fields through the nine-argument NightReportData constructor, so the
		 * score, priority and grade fields become empty strings.
		 */
		public VerifyConcatenationData(final Integer id, final String name, final String container, final String startTimeString, final String instrument,
				final String status, final String targetItemName, final Integer concatenationId, final Boolean switchColor,
				final Integer noOfConcatenations, final Integer parentId, final String piName)
		{
			super(id, name, container, startTimeString, instrument, status, targetItemName, parentId, piName);
	        this.concatenationId = concatenationId;
	        this.switchColor = switchColor;
	        this.noOfConcatenations = noOfConcatenations;
	    }

	    /**
		 * @return the concatenationId
		 */
		public Integer getConcatenationId()
		{
			return concatenationId;
		}

		/**
		 * @param concatenationId the concatenationId to set
		 */
		public void setConcatenationId(Integer concatenationId)
		{
			this.concatenationId = concatenationId;
		}

		/**
		 * @return the switchColor
		 */
		public Boolean isSwitchColor()
		{
			return switchColor;
		}

		/**
		 * @param switchColor the switchColor to set
		 */
		public void setSwitchColor(Boolean switchColor)
		{
			this.switchColor = switchColor;
		}

		/**
		 * @return the noOfConcatenations
		 */
		public Integer getNoOfConcatenations()
		{
			return noOfConcatenations;
		}

		/**
		 * @param noOfConcatenations the noOfConcatenations to set
		 */
		public void setNoOfConcatenations(Integer noOfConcatenations)
		{
			this.noOfConcatenations = noOfConcatenations;
		}


		/**
		 * Orders by concatenationId alone: ids 3 and 5 give -1, 5 and 5 give 0, 7 and 5 give +1.
		 * Both ids must be non-null, since the comparisons unbox them.
		 */
		@Override
		public int compareTo(final VerifyConcatenationData other)
		{
			if (concatenationId < other.concatenationId)
			{
				return -1;
			}
			else if (concatenationId.intValue() == other.concatenationId.intValue())
			{
				return 0;
			}
			else
			{
				return +1;
			}
		}
		
	}
	
	/**
	 * Adds the time-critical columns to a report row; apart from timeRank and executedBefore, the
	 * extra values have no setters and are fixed by the constructor.
	 */
	public static class TimeCriticalData extends NightReportData implements Comparable<TimeCriticalData>
	{
		private String timeRank = null;
		private String executedBefore = null;
		private String executeAfter = null;
		private String progIdString;
		private String pi;
		private Float fli;
		private Integer moond;
		private String sky;
		private Float airmass;
		private Float seeing;

		public String getProgId()
		{
			return progIdString;
		}

		public String getPi()
		{
			return pi;
		}

		public Float getFli()
		{
			return fli;
		}

		public Integer getMoond()
		{
			return moond;
		}

		/**
		 * Converts the stored sky value with SkyTransparency.userViewFromDb for display, while
		 * getSky returns the raw stored string.
		 */
		public String getSkyView()
		{
			return SkyTransparency.userViewFromDb(sky);
		}

		public String getSky()
		{
			return sky;
		}

		public Float getAirmass()
		{
			return airmass;
		}

		public Float getSeeing()
		{
			return seeing;
		}

		public TimeCriticalData()
		{
			super();
		}

		/**
		 * executeAfter comes fifth, between startTimeString and instrument, unlike its position
		 * among the fields, and piName comes last; the base fields go through the nine-argument
		 * parent constructor.
		 */
		public TimeCriticalData(final Integer id, final String name, final String container, final String startTimeString, final String executeAfter, final String instrument,
				final String status, final String targetItemName, final String timeRank, final String executedBefore,
				final Integer parentId, final String progIdString, final String pi, final Float fli,
				final Integer moond, final String sky, final Float airmass, final Float seeing, final String piName)
		{
			super(id, name, container, startTimeString, instrument, status, targetItemName, parentId, piName);
			this.timeRank = timeRank;
			this.executedBefore = executedBefore;
			this.executeAfter = executeAfter;
			this.pi = pi;
			this.fli = fli;
			this.moond = moond;
			this.sky = sky;
			this.airmass = airmass;
			this.seeing = seeing;
			this.progIdString = progIdString;
	    }

	    public String getTimeRank()
	    {
	        return timeRank;
	    }
	
	    public void setTimeRank(String timeRank)
	    {
	        this.timeRank = timeRank;
	    }
	
	    public String getExecutedBefore()
	    {
	        return executedBefore;
	    }
	
	    public void setExecutedBefore(String executedBefore)
	    {
	        this.executedBefore = executedBefore;
	    }
	
	    public String getExecutedAfter()
	    {
	        return executeAfter;
	    }

		/**
		 * Orders by executedBefore as plain string comparison, so both values must be non-null,
		 * and time order holds only for equal-width text: "09:00" sorts before "10:30", but "9:00"
		 * sorts after "10:30" because '9' is greater than '1'.
		 */
		@Override
		public int compareTo(TimeCriticalData timeCriticalData)
		{
			return this.executedBefore.compareTo(timeCriticalData.getExecutedBefore());
		}
	}
	
	/**
	 * Adds the time of failure to a report row, with the base fields set through the nine-argument
	 * parent constructor, so the score, priority and grade fields become empty strings.
	 */
	public static class FailedOBsData extends NightReportData
	{
		private String timeOfFailure = null;
		
		public FailedOBsData()
		{
			super();
		}

		public FailedOBsData(final Integer id, final String name, final String container, final String startTimeString, final String instrument,
				final String status, final String targetItemName, final String timeOfFailure, final Integer parentId,
				final String piName)
		{
			super(id, name, container, startTimeString, instrument, status, targetItemName, parentId, piName);
			this.timeOfFailure = timeOfFailure;
	    }

	    public String getTimeOfFailure()
	    {
	        return timeOfFailure;
	    }
	
	    public void setTimeOfFailure(String timeOfFailure)
	    {
	        this.timeOfFailure = timeOfFailure;
	    }
	}
}
