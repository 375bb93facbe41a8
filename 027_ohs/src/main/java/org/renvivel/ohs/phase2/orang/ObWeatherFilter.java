/*
 * Selects from a held array of OB containers those whose seeing, sky transparency and wind
 * exposure suit the given conditions, keeping input order. An OB is kept only when every enabled
 * check passes. The wind check computes the target's azimuth at the given date from site
 * coordinates in AppConfig and records the wind distance on the container, or clears it when the
 * check is off. Progress is reported through an inner ProgressModelDefault, raised by one per OB.
 * The OB array must be supplied by the constructor or setObDataArray before filtering.
 */
package org.renvivel.ohs.phase2.orang;

import com.mhuss.AstroLib.AstroOps;

import java.util.Date;
import java.util.Vector;

import org.renvivel.ohs.core.gui.widgets.ProgressModel;
import org.renvivel.ohs.core.gui.widgets.ProgressModelDefault;
import org.renvivel.ohs.core.gui.widgets.ProgressModelListener;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.Seeing;
import org.renvivel.ohs.dfs.SkyTransparency;
import org.renvivel.ohs.dfs.WeatherConstraint;
import org.renvivel.ohs.dfs.WindInfo;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.phase2.visibility.VisibilityCalcUtils;

/**
 * A filter that has the task of removing OBs that do not match the weather constraints ....
 */
public class ObWeatherFilter implements ProgressModel
{
   /**
    * The property name 
    */
   private static final String WIND_ANGLE = "ORANG.WIND.CONSTRAINT.ANGLE";
   
   
   /**
    * Widens both seeing bounds so that a value equal to a bound, within floating-point error,
    * still passes.
    */
   private final static double TOLERANCE = 0.0001 ; 
    
    private ObDataContainer[] obDataArray_ ;
    
    private ProgressModelDefault progressModel ; 

    public ObWeatherFilter( ObDataContainer[] obList )
    {
        // obList must not be null, because its length sizes the progress range.
        setObDataArray(obList) ; 
    }

    public ObWeatherFilter()
    {
        obDataArray_ = new ObDataContainer[0] ;
        progressModel = new ProgressModelDefault( 1, 1, "Filtering by weather..." ); 
    }

    /**
     * Makes a new progress model on every call, with range 1 to the OB count, or 1 to 1 when the
     * array is empty. Listeners added to the old model are not carried over.
     */
    public void setObDataArray( ObDataContainer[] obList )
    {
        obDataArray_ = obList ;

        int max = 1 ; 
        
        if( obList.length > 0 )
        {
           max = obList.length ; 
        }
        
        progressModel = new ProgressModelDefault( 1, max, "Filtering by weather..." );  
    }

    public ObDataContainer[] filterObArray( ConstraintSet weatherConditions, Date startDate )
    {        
        Seeing min = new Seeing( weatherConditions.getSeeing() ) ; 
        Seeing max = new Seeing( weatherConditions.getMaxSeeing() ) ; 
        				     
        WindInfo wind = new WindInfo( weatherConditions.getWindAngle() ) ;
        SkyTransparency sky = new SkyTransparency( weatherConditions.getCurrDbSkyTransparency() ) ; 
        
        WeatherConstraint currentConstraint = new WeatherConstraint( min, max, sky, wind ) ;
        
        // Resets progress to 1 before the loop raises it once per OB. The WeatherConstraint
        // overload does no reset, so calling it directly continues from the current value.
        setValue( 1 ) ;             
        
        ObDataContainer[] obArray = filterObArray( currentConstraint, startDate ) ;
        
        return obArray ;
    }
    
    public ObDataContainer[] filterObArray( WeatherConstraint currentConstraint, Date startDate )
    {        
        Vector<ObDataContainer> obDataVector = new Vector<ObDataContainer>() ;
        
        for( int i = 0; i < obDataArray_.length; i ++ )
        {
        	ObDataContainer currentOb = obDataArray_[i];
            
            setValue( getValue() + 1 ) ; 
            
            /*
             * Apply the seeing constraint
             */
            
            boolean seeingOk = true ;
            boolean skyOk = true ;
            boolean windOk = true ;
            
            if( currentConstraint.isSeeingEnable() )
            {
              // Both bounds are exclusive but widened by TOLERANCE. With min 0.8 and max 1.2, an
              // OB seeing of 1.2 passes because 1.2 < 1.2001, while 1.3 fails.
              if( currentConstraint.getMinSeeing() .doubleValue() - TOLERANCE < currentOb.getObInfo().getSeeing() &&  currentConstraint.getMaxSeeing().doubleValue() + TOLERANCE > currentOb.getObInfo().getSeeing() )
              {
                  seeingOk = true;
              }
              else
              {
                  seeingOk = false;
              }
            }
            else
            {
               seeingOk = true ; 
            }
            
            /*
             * Apply sky condition
             */
            if( currentConstraint.isSkyEnable() )
            {
              String skyString = currentOb.getObInfo().getSkyTransparency();
              
              // The OB passes when the constraint's sky value compares less than or equal to the
              // OB's string, so the compareTo ordering of those strings decides the result.
              if( currentConstraint.getSky().get().compareTo( skyString ) <= 0 )
              {
                  skyOk = true ;
              }
              else
              {
                  skyOk = false ;
              }
           }
           else
           {
              skyOk = true ; 
           }
           
           /*
            * Apply wind constraint
            */
           if( currentConstraint.isWindEnable() )
           {
               double currentAzimuthAngle = getAzimuth(currentOb, startDate);
               
               double angularDistance = getWindDirectionDistance(currentAzimuthAngle, currentConstraint.getWind() ) ; 
			   // The distance is stored even when the OB is then rejected, so it can be read from
			   // every container that was checked.
			   currentOb.setWindDistance( angularDistance );

               if( isWindAngleOk( angularDistance ) )
               {
                  windOk = true ;
               }
               else
               {
                  windOk = false ;
               }
           }  
           else
           {
              // Clearing removes any distance left from an earlier run, so no stale value is read
              // while the wind check is off.
              currentOb.clearWindDistance(); 
              windOk = true ;
           }
          
           /*
            * Assign the OB if all the weather constraints are passed succesfully
            */
           if( windOk && skyOk && seeingOk )
           { 
              obDataVector.addElement(currentOb);       
           }
         }
          
         // Accepted OBs keep input order; empty input or no passing OB gives an empty array.
         return obDataVector.toArray( new ObDataContainer[obDataVector.size()] ) ;
    }
    
   private boolean isWindAngleOk( double angularDistance )
   {
	  boolean result = false ; 
	  // The limit comes from the WIND_ANGLE property, defaulting to 90. An OB passes only when its
	  // distance lies strictly between the limit and 360 minus it, i.e. (90, 270) by default.
	  // Distances near 0 and near 360 both lie close to the wind direction and fail.
	  int lowerLimit = AppConfig.getAppConfig().getInteger( WIND_ANGLE, 90 ) ;
	  
	  int upperLimit = 360 - lowerLimit ; 
	   
	  if( angularDistance > lowerLimit && angularDistance < upperLimit )
	  {
		  result = true ; 
	  }
     else
     {
		  result = false ; 
     }

	  return result;
}

	/**
	 * A negative wind angle is shifted once by 360, so -30 becomes 330. The azimuth is converted
	 * from radians to degrees and shifted the same way when negative. The absolute difference is
	 * then taken without wrapping: azimuth -90° becomes 270, and with wind 330 the distance is 60,
	 * which fails the default limit.
	 */
	private double getWindDirectionDistance(double currentAzimuthAngle, WindInfo wind) 
	{
	    //make sure that the wind angle is between 0 and 360 degrees.
		int windAngle = wind.getWindAngle() ; 
		
		if( windAngle < 0.0 )
		{
			windAngle = 360 + windAngle ; 
		}
		
		double azDegree = Math.toDegrees( currentAzimuthAngle ) ; 				
		
		if( azDegree < 0.0 )
		{
			azDegree = 360.0 + azDegree ; 
		}
		
		//calculate the distance; 
		double angularDistance = Math.abs( azDegree - windAngle ); 
	    return angularDistance;
	}

    /**
     * @param ob The OB from which taking the coordinates
     * @param startDate The date for which the azimuth is computed
     * @return The Azimuth angle in radians
     */
    private double getAzimuth( ObDataContainer ob, Date startDate )
    {
        double dbRA = ob.getObInfo().getRa() ;
        double dbDEC = ob.getObInfo().getDec() ;
        
        // The stored RA is converted from milliseconds and the Dec from milliarcseconds into
        // radians before the azimuth is computed.
        double targetRA = VisibilityCalcUtils.millisecsToRadians(dbRA);
        double targetDEC = VisibilityCalcUtils.milliarcsecsToRadians(dbDEC);
        double jdate = VisibilityCalcUtils.getJulianDate(startDate,0,0);
        double gmst = AstroOps.greenwichSiderealTime(jdate);
                    
        gmst=AstroOps.normalizeRadians(gmst);
             
        double longitude = AppConfig.getAppConfig().getLongitude() ;
        double lat = AppConfig.getAppConfig().getLatitude() ;
                                            
        // Local sidereal time is GMST minus the configured longitude in radians, so the longitude
        // must be in radians and in the sign this subtraction expects. The result is not
        // normalized again.
        Double lst = new Double(gmst-longitude); 
        double  azimuth=VisibilityCalcUtils.getAzimuth(targetRA,targetDEC,lat,lst.doubleValue());
        
        return azimuth ;
    }

	/**
	 * These ProgressModel methods delegate to the current progressModel, which setObDataArray
	 * replaces on every call.
	 */
	public int getMaximum()
	{
		return progressModel.getMaximum() ;  
	}

	public int getMinimum()
	{
		return progressModel.getMinimum() ;  
	}

	public int getValue()
	{
		return progressModel.getValue() ;  
	}

	public void setMaximum( int max )
	{
		progressModel.setMaximum( max ); 
	}

	public void setMinimum( int min )
	{
		progressModel.setMinimum( min ); 
	}

	public void setValue( int value )
	{
		progressModel.setValue( value ) ; 
	}

	public String getMsg()
	{
		return progressModel.getMsg() ; 
	}

	public void setMsg( String msg )
	{
		progressModel.setMsg( msg ) ; 
	}

	public void addChangeListener( ProgressModelListener l )
	{
		progressModel.addChangeListener( l ); 
	}

	public void removeChangeListener( ProgressModelListener l )
	{
		progressModel.removeChangeListener( l ) ; 
	}
}
