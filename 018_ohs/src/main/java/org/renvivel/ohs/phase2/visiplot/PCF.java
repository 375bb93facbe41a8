package org.renvivel.ohs.phase2.visiplot;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Category;

//
// PCF Class
// =========
//
// This is a "piecewise constant function", which can be used to build
// simple PCFs, which are then useful in other applications.
//
// Note: the function is defined for all time, but represented
// by a sequence of PCF points.
//
// See PCFInterval
//
public class PCF {

	/**
	 * Our log4j category.
	 */
	private static Category stdlog_ = Category.getInstance(PCF.class);

	/**
	 * Ordered by start date. The first point always starts at NegativeInfinity, and each point's
	 * value holds until the next point's start.
	 */
	protected Vector pcf_ = new Vector();

	/**
	 * Long.MAX_VALUE and epoch zero serve as infinity markers; a real date of 1970-01-01 00:00 UTC
	 * is treated as negative infinity.
	 */
	public static final Date PositiveInfinity = new Date( Long.MAX_VALUE );
	public static final Date NegativeInfinity = new Date( 0 );
	public static final double DefaultValue = 0.0;

	// We initialize with default value to have always one interval
	//
	// Constructor
	// 
	// Default Value for the new interval
	//
	public PCF( double value ) {
		pcf_.addElement( new PCFPoint( NegativeInfinity, value ) );
	}

	// Constructor
	// 
	// with no value => always no target
	//
	public PCF() {
		pcf_.addElement( new PCFPoint( NegativeInfinity, DefaultValue ) );
	}

	//
	// Specify the interval and its value
	// return:
	// - true if ok
	// - false else
	// 
	// UPDATES the PCF by adding one or modifying one interval with a new value
	//
	public boolean addInterval( Date start, Date end, double value ) {
		boolean result = true;
		int startIndex;
		int endIndex;
		// Only used for the point whose value is read below.
		int i = 1; // make java happy
		PCFPoint point;

		// Reject empty or reversed intervals
		if( end.before( start ) || end.equals( start ) ) {
			return false;
		}

		// Find insertion points.
		startIndex = findInsertionIndex( start, false ); // start not inclusive
		// Inclusive search, so an end equal to the next point's start stays in the same interval.
		endIndex = findInsertionIndex( end, true ); // end is inclusive

		// Check 1: make sure that start and end fall into the same interval.
		if( startIndex != endIndex ) {
			return false;
		}

		// Check 2: if the interval end is not pos inf and it is before
		// the next start OR the next start is at the end then
		// add a new point
		if( ( !( dateIsPositiveInfinity( end ) ) )
				&& ( ( endIndex == pcf_.size() ) || ( end.before( ( ( PCFPoint )pcf_
						.elementAt( endIndex ) ).getStart() ) ) ) ) {
			point = null;

			// take the value of the preceding point, or of the first
			// point when inserting at the front
			if( endIndex == 0 ) {
				point = new PCFPoint( end, ( ( PCFPoint )pcf_
						.elementAt( endIndex ) ).getValue() );
			} else {
				point = new PCFPoint( end, ( ( PCFPoint )pcf_
						.elementAt( endIndex - 1 ) ).getValue() );
			}

			// add the new point
			pcf_.insertElementAt( point, endIndex );
		}

		// Set/Modify start value or insert A New Point
		point = null;
		// The point that owns the interval being split is just before the insertion index.
		i = endIndex;
		if( i != 0 ) {
			i = endIndex - 1;
		}

		point = ( PCFPoint )pcf_.elementAt( i );

		// If exists a value with the same Date? Replaces it
		if( start.equals( point.getStart() ) ) {
			point.setValue( value );
		} 
		else { // insert new PCFPoint
			point = new PCFPoint( start, value );
			pcf_.insertElementAt( point, endIndex );
		}

		return result;
	}

	//
	// Adds the given PCFInterval.
	//
	public boolean addInterval( PCFInterval interval ) {
		return addInterval( interval.getStart(), interval.getEnd(), interval
							.getValue() );
	}

	//
	// Specify the interval and its value
	// return:
	// - true if ok
	// - false else
	// 
	// UPDATES the PCF by adding one or modifying one interval with a new value
	//
	public boolean addInterval( Date start, double value ) {
		return addInterval( start, PositiveInfinity, value );
	}

	// if we specify the point to append it checks if it is possible or not
	public boolean appendInterval( Date start, double value ) {
		return ( addInterval( ( ( PCFPoint )pcf_.elementAt( pcf_.size() - 1 ) )
				.getStart(), start, value ) );
	}

	// This method performs a linear search on the PCF and finds the point of
	// insertion for
	// the interval.
	//
	public int findInsertionIndex( Date date, boolean endInclusive ) {
		Enumeration e = pcf_.elements();
		int index = 0;

		// Assumes pcf_ is never empty; every constructor adds one point. A date after all points
		// returns size().
		do {
			PCFPoint point = ( PCFPoint )e.nextElement();

			if( ( date.before( point.getStart() ) )
					|| ( ( endInclusive ) && ( date.equals( point.getStart() ) ) ) ) {
				// We have found the interval that the point lies inside.
				break;
			}

			index++;
		} while( e.hasMoreElements() );

		return ( index );
	}

	//
	// Pack function
	//
	// Removes consecutive points having the same value.
	//
	public void pack() {
		double value = 0.0;
		double lastValue = 0.0; // make compiler happy.
		PCFPoint point;
		int index = 0;

		// Needs at least one point, which the constructors guarantee. Equal neighbours merge into
		// the earlier point, which keeps its start date.
		do {
			if( index == 0 ) {
				point = ( PCFPoint )pcf_.elementAt( index );
				lastValue = point.getValue();
				index++;
			} else {
				point = ( PCFPoint )pcf_.elementAt( index );
				value = point.getValue();

				if( lastValue == value ) { // Remove this point.
					pcf_.removeElementAt( index );
				} else {
					lastValue = value;
					index++;
				}
			}
		} while( index < pcf_.size() );

	}

	// Returns the value of the PCF at this time coordinate
	//
	public double getValueAt( Date at ) {
		// Find the Interval at this location
		// by quering the Interval Index
		PCFPoint point;
		int index = findInsertionIndex( at, false );

		// A date before the first point takes the first point's value.
		if( index != 0 ) {
			index--;
		}

		point = ( PCFPoint )pcf_.elementAt( index );

		return point.getValue();
	}

	/**
	 * 
	 * @return the number of PCFPoints in the PCF.
	 */
	public int getIntervalCount() {
		return pcf_.size();
	}

	/**
	 * Get the n-PCFPoint
	 * 
	 * @param n
	 */
	public PCFPoint getPointAt( int n ) {
		return ( PCFPoint )pcf_.elementAt( n );
	}

	/**
	 * Get the n-interval
	 * 
	 * @param n
	 */
	public PCFInterval getIntervalAt( int n ) {
		Date endDate;
		PCFPoint point = ( PCFPoint )pcf_.elementAt( n );
		Date date = point.getStart();
		double value = point.getValue();

		n++;
		point = null;

		// The last point's interval runs to PositiveInfinity.
		if( n < pcf_.size() ) {
			point = ( PCFPoint )pcf_.elementAt( n );
			endDate = point.getStart();
		} else {
			endDate = PositiveInfinity;
		}

		return new PCFInterval( date, endDate, value );
	}

	//
	// set the specified interval
	// return: 
	// - true if ok
	// - false else
	//
	public boolean setInterval( PCFInterval interval ) {
		return setInterval( interval.getStart(), interval.getEnd(), interval
					.getValue() );
	}

	//
	// Sets the target to the specified interval.
	//
	public boolean setInterval( Date start, Date end, double value ) {
		boolean result = true;
		int endIndex;
		int startIndex;
		int i; // make java happy

		if( end.before( start ) )
		{
			return false;
		}

		// Find intervals, including the partial first and last one.
		startIndex = findInsertionIndex( start, true );
		endIndex = findInsertionIndex( end, false );

		// The interval spans more then one already defined interval. These
		// intervals need
		// to be removed.
		if( startIndex != endIndex ) {
			// The last covered point is moved to end so it keeps its value after end; points from
			// startIndex up to it are removed.
			endIndex--;
			( ( PCFPoint )pcf_.elementAt( endIndex ) ).setStart( end );

			// Remove these intervals.
			while( endIndex > startIndex ) {
				pcf_.removeElementAt( startIndex );
				endIndex--;
			}
		}

		result = addInterval( start, end, value );
		return result;
	}

	//
	// normalize the function by setting divider to 1
	//
	public void normalize() {
		normalize( 1, DefaultValue );
	}

	//
	// normalize the function by setting divider value
	//
	public void normalize( double multiplier ) {
		normalize( multiplier, DefaultValue );
	}

	//
	// normalize the function by setting divider and offset values
	//
	public void normalize( double multiplier, double offset ) {
		// Zero is skipped to avoid dividing by zero; the function is then left unchanged. Offset 1
		// and multiplier 2 turn 5 into 2.
		if( multiplier != 0 ) {
			Enumeration enumeration = pcf_.elements();
			PCFPoint point;
			double value;

			while( enumeration.hasMoreElements() ) {
				point = ( PCFPoint )enumeration.nextElement();
				value = point.getValue();
				value -= offset;
				value /= multiplier;
				point.setValue( value );
			}
		}
	}

	//
	// get a String representation
	//
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Enumeration e = pcf_.elements();
		PCFPoint p;

		sb.append( "Time\t\tValue\n" );

		while( e.hasMoreElements() ) {
			p = ( PCFPoint )e.nextElement();

			if( dateIsPositiveInfinity( p.getStart() ) ) {
				sb.append( "+ve inf" );
			} 
			else {
				if( dateIsNegativeInfinity( p.getStart() ) ) {
					sb.append( "-ve inf" );
				} else {
					sb.append( "" + p.getStart() );
				}
			}

			sb.append( "\t\t" + p.getValue() + "\n" );
		}

		return ( sb.toString() );
	}

	/**
	 * The PCF package uses PositiveInfinity to represent the end of a period.
	 */
	public static boolean dateIsPositiveInfinity( Date date ) {
		return date.equals( PositiveInfinity );
	}

	/**
	 * The PCF package uses NegativeInfinity to represent the start of a period.
	 */
	public static boolean dateIsNegativeInfinity( Date date ) {
		return date.equals( NegativeInfinity );
	}

	// 
	// Exclude a given PCF. i.e. the new PCF becomes a PCF which takes 
	// into account the old PCF and the excluded one
	// default value = 0
	//
	public void exclude( PCF excluded ) {
		filter( excluded, true /* Exclusion */);
	}

	//
	// Exclude a given PCF. i.e. the new PCF becomes a PCF which takes 
	// into account the old PCF and the excluded one
	//
	public void exclude( PCF excluded, double replacement ) {
		filter( excluded, true /* Exclusion */, replacement );
	}

	//
	// Confine to a given PCF. i.e. the new PCF becomes a PCF which takes 
	// into account the old PCF and the confine one
	// default value = 0
	//
	public void confine( PCF excluded ) {
		filter( excluded, false /* Confinement */);
	}

	//
	// Confine to a given PCF. i.e. the new PCF becomes a PCF which takes 
	// into account the old PCF and the confine one
	//
	public void confine( PCF excluded, double replacement ) {
		filter( excluded, false /* Confinement */, replacement );
	}

	//
	// Filters the PCF for exclude or confinement.
	//
	private void filter( PCF filter, boolean exclusion /*true for exclusion,
	 false for
	 confinement*/
	) {
		filter( filter, exclusion, DefaultValue );
	}

	//
	// Filters the PCF for exclude or confinement.
	//
	private void filter( PCF filter, boolean exclusion /*true for
	 exclusion, false for confinement*/
										  , double replacement ) {
		// Exclusion overwrites where the filter is non-zero; confinement overwrites where it is
		// zero.
		for( int i = 0; i < filter.getIntervalCount(); i++ ) {
			PCFInterval interval = filter.getIntervalAt( i );

			if( ( exclusion && interval.getValue() != 0 )
					|| ( !exclusion && interval.getValue() == 0 ) ) {
				setInterval( interval.getStart(), interval.getEnd(), replacement );
			}
		}
	}

	//
	// set to 0 all the intervals whose value is at most the given value
	//
	public void filter( double max_value ) {
		// The count is read again each pass because setInterval can remove or add points.
		for( int i = 0; i < getIntervalCount(); i++ ) {
			PCFInterval interval = getIntervalAt( i );

			if( interval.getValue() <= max_value ) {
				setInterval( interval.getStart(), interval.getEnd(), 0.0 );
			}
		}
	}

	/**
	 * Rebuilt through addInterval, so a subclass's filtering does not apply; the copy is always a
	 * plain PCF.
	 */
	public Object clone() {
		PCF pcf = new PCF();

		for( int i = 0; i < getIntervalCount(); i++ ) {
			pcf.addInterval( getIntervalAt( i ) );
		}

		return pcf;
	}
}
