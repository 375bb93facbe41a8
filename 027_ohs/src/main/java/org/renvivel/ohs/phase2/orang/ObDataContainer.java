/*
 * Bundles what the filters need about one observation block: its target and constraint info,
 * calendar and sidereal time intervals, a scheduling run, run properties and the last computed
 * wind distance. A container is built either around an existing ObTargetConstraintInfo or by
 * copying fields out of an ObservationBlock. Its identity is the OB database id, so equals and
 * hashCode ignore all other state. Interval getters return an empty array rather than null, and
 * the add methods grow the arrays by copying.
 */
package org.renvivel.ohs.phase2.orang;

import org.renvivel.ohs.dfs.ObTargetConstraintInfo;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.RunProperties;
import org.renvivel.ohs.dfs.SchedRun;
import org.renvivel.ohs.dfs.TimeInterval;

/**
 * A data container of complex objects to be used for further functions.
 *
 *
 */
public class ObDataContainer
{
   /**
    * Sentinel held by windDegreeDistance when no wind distance is set. setWindDistance cannot
    * store it because it rejects negative values.
    */
   public final static double INVALID_WIND_DIST = -1.0 ;

   private ObTargetConstraintInfo obInfo_ = null ;
   private TimeInterval[] timeIntervals_ = null ;
   private TimeInterval[] siderealTimeIntervals_ = null ;
   private SchedRun schedRun_ = null ;
   /**
    * Stays null until setRunProperties is called; neither constructor sets it.
    */
   private RunProperties runProp = null ; 
   
   /**
    * The distance in degree between the wind direction and the azimuth of the OB.  -1 means that the wind constraint has not been enabled. 
    */
   private double windDegreeDistance = INVALID_WIND_DIST ; 

   /**
    * Only obInfo_ is set here. The schedule run and intervals stay null until set or added, and
    * getSchedRun returns null until then.
    */
   public ObDataContainer(ObTargetConstraintInfo obInfo )
   {
      obInfo_ = obInfo ;
   }

   /**
    * Copies each field from the block, its target, constraint set and run into a new info object.
    * The schedule run receives only the rank class. The block's interval arrays are kept as
    * returned; the add methods replace them rather than modify them.
    */
   public ObDataContainer(ObservationBlock ob)
   {
	   ObTargetConstraintInfo info = new ObTargetConstraintInfo() ;
	   info.setAirmass( ob.getConstraintSet().getAirmass() ) ;
	   info.setCloneParentId( ob.getCloneParentId() ) ;
	   info.setCreationDate( ob.getCreationDate() ) ;
	   info.setDbaseId( ob.getDbaseId() ) ;
	   info.setDec( ob.getTarget().getDeclination() ) ;
	   info.setDiffDec( ob.getTarget().getDiffDecDouble() ) ;
	   info.setDiffRA( ob.getTarget().getDiffRADouble() ) ;
	   info.setExecutionTime( ob.getExecutionTime() ) ;
	   info.setFractionalLunarIllumination( ob.getConstraintSet().getFractionalLunarIllumination() ) ;
	   info.setId( ob.getId() ) ;
	   info.setIsNew( ob.isNew() ) ;
	   info.setLastModifiedDate( ob.getLastModifiedDate() ) ;
	   info.setLineNumber( ob.getLineNumber() ) ;
	   info.setMoonAngularDistance( ob.getConstraintSet().getMoonAngularDistance() ) ;
	   info.setName( ob.getName() ) ;
	   info.setOwnerId( ob.getOwnerId() ) ;
	   info.setPropDec( ob.getTarget().getProperDeclinationDouble() ) ;
	   info.setRa( ob.getTarget().getRA() ) ;
	   info.setRunId( (int) ob.getObsRun().getRunId() ) ;
	   info.setSeeing( ob.getConstraintSet().getSeeing() ) ;
	   info.setSkyTransparency( ob.getConstraintSet().getSkyTransparency() ) ;
	   info.setStatus( ob.getStatus() ) ;
	   info.setStrehlRatio( ob.getConstraintSet().getStrehlRatio() ) ;
	   info.setType( ob.getType() ) ;
	   info.setUserPriority( ob.getUserPriority() ) ;
       obInfo_ = info ;
	   schedRun_ = new SchedRun() ;
	   schedRun_.setRankClass( ob.getObsRun().getRankClass() ) ;
       timeIntervals_ = ob.getTimeIntervals() ;
	   siderealTimeIntervals_ = ob.getSTTimeIntervals() ;
   }
   
   public static ObDataContainer[] createContainers( ObservationBlock[] obs )
   {
	   // Builds one container per block in the same order; an empty input gives an empty result.
	   ObDataContainer[] res = new ObDataContainer[obs.length] ;
	   for ( int i = 0 ; i < res.length ; i++ )
	   {
		   res[i] = new ObDataContainer( obs[i] ) ;
	   }
	   return res ;
   }

   public ObTargetConstraintInfo getObInfo()
   {
      return obInfo_ ;
   }

   public TimeInterval[] getTimeIntervals()
   {
      // A null field yields a fresh empty array, but a set field is returned as the array itself,
      // so writes into it change this container.
      if( timeIntervals_ == null )
      {
         return new TimeInterval[0] ;
      }
      return timeIntervals_ ;
   }

   public TimeInterval[] getSiderealTimeIntervals()
   {
        if( siderealTimeIntervals_ == null )
        {
           return new TimeInterval[0] ;
        }
        return siderealTimeIntervals_ ;
   }
   
   public SchedRun getSchedRun()
   {
        return schedRun_ ;
   }

   public void setSchedRun( SchedRun schedRun )
   {
        schedRun_ = schedRun ;
   }
   
   public void addSiderealTimeInterval( TimeInterval ti )
   {
      if( siderealTimeIntervals_ != null )
      {
        // Each add allocates an array one longer and copies into it. For example, with two
        // intervals a length-3 array receives them at 0 and 1 and ti at 2. ti is stored even when
        // it is null.
        TimeInterval[] newTi = new TimeInterval[siderealTimeIntervals_.length + 1] ;
        for( int i  = 0 ; i < siderealTimeIntervals_.length ; i ++ )
        {
           newTi[i] = siderealTimeIntervals_[i] ;
        }
        newTi[newTi.length - 1] = ti ;
        siderealTimeIntervals_ = newTi ;
      }
      else
      {
        siderealTimeIntervals_ = new TimeInterval[1] ;
        siderealTimeIntervals_[0] = ti ;
      }
   }

   public void addTimeInterval( TimeInterval ti )
   {
      if( timeIntervals_ != null )
      {
        // Grows the calendar intervals the same way addSiderealTimeInterval grows the sidereal
        // ones.
        TimeInterval[] newTi = new TimeInterval[timeIntervals_.length + 1] ;
        for( int i  = 0 ; i < timeIntervals_.length ; i ++ )
        {
           newTi[i] = timeIntervals_[i] ;
        }
        newTi[newTi.length - 1] = ti ;
        timeIntervals_ = newTi ;
      }
      else
      {
        timeIntervals_ = new TimeInterval[1] ;
        timeIntervals_[0] = ti ;
      }
   }

    public String toString()
    {
        StringBuffer buf = new StringBuffer() ;
        // Requires obInfo_ to be set. The raw interval fields, possibly null, are passed as held
        // rather than through the getters.
        buf.append( obInfo_.getRunId() + " (OB Id=" + obInfo_.getDbaseId() + ") " ) ;
        buf.append( "\n" ) ;
        buf.append( " RA: ").append( obInfo_.getRa() ).append( ", " ) . append( "Dec: " ) . append( obInfo_.getDec() ) ;
        ObservationBlock.fillTimeInterval( buf, timeIntervals_ ) ;
        ObservationBlock.fillTimeInterval( buf, siderealTimeIntervals_ ) ;
        if( schedRun_ != null )
        {   
            buf.append( "Run ID: " ).append( schedRun_.getRunId() ) ;
        }
        else
        {
            buf.append( "Run ID: null " ) ;
        }
        buf.append( "\n" ) ;
        
        return buf.toString() ;
    }
    
    public void setRunProperties( RunProperties runProp )
    {
        this.runProp = runProp ;
    }
    
    public RunProperties getRunProperties()
    {
        return runProp ;
    }

	public long getObId()
	{
		return obInfo_.getDbaseId() ; 
	}

   /**
    * Two containers are equal when they refer to the same OB database id.
    */
   public boolean equals( Object obj )
   {
      boolean result = false ; 
      
      if( obj != null && obj instanceof ObDataContainer )
      {
         ObDataContainer currentOb = (ObDataContainer) obj ; 
         // Only the database id is compared, so two containers for the same OB with different
         // intervals or run data are equal.
         result = getObId() == currentOb.getObId() ; 
      }
     

      return result ; 
   }

   public int hashCode()
   {
      // Hashes the same id that equals compares, which keeps the two consistent in hash-based
      // collections.
      return Long.valueOf( getObId() ).hashCode() ; 
   }

   public void setWindDistance( double angularDistance )
   {
      // Zero is accepted and any negative value throws, which reserves -1 for clearWindDistance.
      if( angularDistance < 0.0 )
      {
         throw new IllegalArgumentException( "the angular distance must be a positive degree value") ; 
      }
      
      windDegreeDistance = angularDistance ; 
   }
   
   public void clearWindDistance()
   {
      windDegreeDistance = INVALID_WIND_DIST ; 
   }

   public double getWindDistance()
   {
     // Returns INVALID_WIND_DIST when the distance was cleared or never set, so callers must test
     // for it before using the value as an angle.
     return windDegreeDistance ; 
   }
   
}
