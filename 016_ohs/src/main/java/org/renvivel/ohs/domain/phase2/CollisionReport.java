package org.renvivel.ohs.domain.phase2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.renvivel.ohs.core.utilities.CalendarWrapper;

/**
 *  The collision report class contains all the relevant information of the collision detection service. <br>
 *  This includes the status of the request, the time the request was made (which needs to be compared with the container last update time), the collisions, 
 * if any, the replies from LTCS and also the exact requests made.
 */
public class CollisionReport {
	
	public static final String NO_COLLISION = "NO COLLISION";
	public static final String ONGOING_COLLISION = "COLLISION NOW";
	public static final String PREDICTED_COLLISION = "PREDICTED COLLISION(s)";
	public static final String UNKNOWN_COLLISION = "Unknown";
	public static final String UNCHECKED_COLLISION = "No collision check done on this OB";
	public static final String LTCS_DOWN = "LTCS SYSTEM PROCESSES DOWN";
	public static final String WRONG_INPUT = "WRONG INPUT";
	public static final String NONE = "NONE";
	 
	public static final int NO_SEVERITY = 0;
	public static final int MEDIUM_SEVERITY = 1;
	public static final int UNKNOWN_SEVERITY = 2;
	public static final int MAXIMUM_SEVERITY = 3;
	
	/**
	 * Severity orders the statuses: PREDICTED is the highest at 3, an unknown result sits at 2
	 * above an ongoing collision at 1, and NONE and UNCHECKED share 0.
	 */
	public enum CollisionStatus {
		NONE (NO_COLLISION, NO_SEVERITY),
		COLLISION (ONGOING_COLLISION, MEDIUM_SEVERITY),
		PREDICTED (PREDICTED_COLLISION, MAXIMUM_SEVERITY),
		UNKOWN (UNKNOWN_COLLISION, UNKNOWN_SEVERITY),
		UNCHECKED (UNCHECKED_COLLISION, NO_SEVERITY);
		
		
		private final String desc;
		private final int severity;

		CollisionStatus(String desc, int severity) {
			this.desc = desc;
			this.severity = severity;
		}
		
		public String getDesc() {
			return desc;
		}
		
		public int getSeverity() {
			return severity;
		}

		@Override
	    public String toString() {
			return desc;
		}

	}
	
	
	List<String> requests = new ArrayList<String>();
	List<String> replies = new ArrayList<String>();
	Date timeStamp;	
	CollisionStatus status; // The status of the request
	CollisionStatus containerStatus; // The status of the container
	Integer obId; //the ob
	Integer containerId; //the enclosing container
	Set<Collision> collisions;
	int timeBuffer;
	
	/**
	 * Keeps the given lists and set as passed in, so later changes by the caller show up in this
	 * report.
	 */
	public CollisionReport(Integer obId, Integer containerId, CollisionStatus status, Set<Collision> collisions, List<String> replies, List<String> requests, int timeBuffer) {
		this.obId = obId;
		this.containerId = containerId;
		this.replies = replies;
		this.collisions = collisions;
		this.status = status;
		// The timestamp is taken when the report is built; it is meant to be compared with the
		// container's last update time.
		Calendar calendar = CalendarWrapper.getNewStartCalendar();
		this.timeStamp = calendar.getTime();
		this.timeBuffer = timeBuffer;
		this.requests = requests;
	}


	/**
	 * Single-reply form: starts from the field's empty lists and adds one reply and one request;
	 * collisions stay null and timeBuffer stays 0.
	 */
	public CollisionReport(Integer obId, Integer containerId, CollisionStatus status, String reply, String request) {
		this.obId = obId;
		this.containerId = containerId;
		this.replies.add(reply);
		this.status = status;
		
		Calendar calendar = CalendarWrapper.getNewStartCalendar();
		this.timeStamp =  calendar.getTime();
		this.requests.add(request);
	}

	
	public Integer getObId() {
		return obId;
	}

	public Integer getContainerId() {
		return containerId;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public List<String> getReplies() {
		return replies;
	}

	public CollisionStatus getStatus() {
		return status;
	}
	
	public List<String> getRequests() {
		return requests;
	}
	
	public void setContainerStatus(CollisionStatus containerStatus) {
		this.containerStatus = containerStatus;
	}
	
	public CollisionStatus getContainerStatus() {
		return containerStatus;
	}
	
	public Set<Collision> getCollisions() {
		return collisions;
	}
		
	
	/*
	 *  For the time being this method returns the first collision, maybe there must be some check of priorities
	 */
	public Collision getFirstCollision() {
		Collision firstCollision = null;
		
		// Set order decides which collision is first, so for a hash-based set the pick is not
		// stable; returns null when the set is empty, and a null set throws.
		Iterator<Collision> it = collisions.iterator();
		if(it.hasNext()) {
			firstCollision = it.next();
			
		}
		return firstCollision;
	}
	
	
	/**
	 * For any status other than COLLISION this needs at least one collision, since a null from
	 * getFirstCollision makes the next step throw.
	 */
	public String getTimeToCollision() {		
		if(CollisionStatus.COLLISION.equals(this.getStatus()))
			return "NOW";
			
		Date now = CalendarWrapper.getCalendarTime();
			
		Long ttc =  this.getFirstCollision().getStartTime().getTime() - now.getTime();
		// The difference in milliseconds is formatted as total hours, minutes and seconds; e.g.
		// 5,400,000 ms formats as 01h30m00s, and a gap of a day or more keeps counting hours.
		Date d = new Date(ttc);
		SimpleDateFormat dFormatter = new SimpleDateFormat("mm'm'ss's'");
		dFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String time = String.format("%02dh", ttc / 3600000) + dFormatter.format(d);
		return "in " + time;
	}

	/* 
	 * A report to info to the users (in the phase 2 gui -> container node)
	 */
	public String toString() {
	
		StringBuffer rep = new StringBuffer();
		rep.append("Collision checked on: ");
		rep.append(this.timeStamp +"\n");
		rep.append("OB collision status: " +this.status +"\n");
		//if there is a container status
		if(this.getContainerStatus() != null) {
			rep.append("Global container collision status "+this.getContainerId() +" : " +this.getContainerStatus() +"\n");
		}
		rep.append(this.getCollisionInfo());
		// Only the first reply is shown; an empty replies list throws IndexOutOfBoundsException
		// here.
		rep.append("\nReply: "+this.replies.get(0)+"\n");
		
		return rep.toString();		
	}
	
	
	private String getCollisionInfo() {
		StringBuffer info = new StringBuffer();
		// Null and empty collision sets both leave this section out of the report.
		if (this.collisions != null && !this.collisions.isEmpty()) {
			info.append("\n----------- COLLISIONS ----------- \n");
			for (Iterator<Collision> it = collisions.iterator(); it.hasNext();) {
				Collision c = it.next();
				
				info.append("\n    Laser Telescope: " +c.getLaserTelescope());
	    		info.append("\n    Telescope: " +c.getTelescope());
	    		info.append("\n    Priority: " +c.getPriority());
	    		info.append("\n    Start: " +c.getStartTime());
	    		info.append("\n    End: " +c.getEndTime());
	    		info.append("\n");
	    	}
			info.append("---------------------------------- \n");
		}	
		return info.toString();
	}
	

}
